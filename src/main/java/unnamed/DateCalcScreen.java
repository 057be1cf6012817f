/*
 * A form with two date fields that shows the day count and the years, months and days between
 * them, both computed by CalendarModel. The fields start from the constructor's dates. Every
 * command recomputes and writes the fields' day, month and year into parent.defaultDates rows 0
 * and 1. After that, Назад returns to the parent's menu list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * "Калькулятор дат": the number of days and the years, months and days between two dates.
 */
final class DateCalcScreen extends Form implements CommandListener {

    private EventsScreen parent;

    private CalendarModel calc = new CalendarModel();

    private DateField firstDate = new DateField("Первая дата", DateField.DATE);

    private DateField secondDate = new DateField("Вторая дата", DateField.DATE);

    private StringItem dayCountLabel = new StringItem("Число дней:", "");

    private StringItem diffLabel = new StringItem("Разница дат:", "");

    private Command calcCommand = new Command("Вычислить", Command.SCREEN, 1);

    private Command backCommand = new Command("Назад", Command.BACK, 1);

    DateCalcScreen(EventsScreen parent, String title, int d1, int m1, int y1, int d2, int m2, int y2) {
        super(title);
        this.parent = parent;
        firstDate.setDate(calc.toDate(d1, m1, y1));
        secondDate.setDate(calc.toDate(d2, m2, y2));
        append(firstDate);
        append(secondDate);
        append(dayCountLabel);
        append(diffLabel);
        addCommand(calcCommand);
        addCommand(backCommand);
        setCommandListener(this);
        // Filling the labels here means the form opens with a result, and it also writes the
        // starting dates into parent.defaultDates.
        calculate();
    }

    // Shows the result and keeps both dates for the next visit
    private void calculate() {
        // first and second are the parent's own arrays, overwritten in place, in the order
        // daysBetween and differenceText read them.
        int[] first = parent.defaultDates[0];
        int[] second = parent.defaultDates[1];
        for (int i = 0; i < 3; i++) {
            first[i] = calc.dateFieldPart(i, firstDate);
            second[i] = calc.dateFieldPart(i, secondDate);
        }
        dayCountLabel.setText("" + calc.daysBetween(first[0], first[1], first[2], second[0], second[1], second[2]));
        diffLabel.setText(calc.differenceText(first[0], first[1], first[2], second[0], second[1], second[2]));
    }

    public final void commandAction(Command c, Displayable d) {
        // Recomputing before the back check keeps the edited dates even when the user leaves
        // without pressing Вычислить.
        calculate();
        if (c == backCommand) {
            AppMain.display.setCurrent(parent.getMenuList());
        }
    }
}
