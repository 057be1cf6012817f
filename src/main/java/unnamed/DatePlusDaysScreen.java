/*
 * A form that adds a signed day count to a date and shows the weekday and date of the result. It
 * converts the date to a CalendarModel day number, adds the days and converts back. Each
 * calculation writes the date into parent.defaultDates[5], and every command recomputes before
 * Назад returns to the parent's menu list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * "Дата + дни": the date that lies a number of days (negative: before) after a date.
 */
final class DatePlusDaysScreen extends Form implements CommandListener {

    private EventsScreen parent;

    private CalendarModel calc = new CalendarModel();

    private DateField dateField = new DateField("Дата", DateField.DATE);

    private TextField daysField = new TextField("Число дней", "0", 7, TextField.NUMERIC);

    private StringItem resultLabel = new StringItem("Результат:", "");

    private Command calcCommand = new Command("Вычислить", Command.SCREEN, 1);

    private Command backCommand = new Command("Назад", Command.BACK, 1);

    DatePlusDaysScreen(EventsScreen parent, String title, int day, int month, int year) {
        super(title);
        this.parent = parent;
        dateField.setDate(calc.toDate(day, month, year));
        append(dateField);
        append(daysField);
        append(resultLabel);
        addCommand(calcCommand);
        addCommand(backCommand);
        setCommandListener(this);
        calculate();
    }

    // Shows the result and keeps the date for the next visit
    private void calculate() {
        int[] date = parent.defaultDates[5];
        for (int i = 0; i < 3; i++) {
            date[i] = calc.dateFieldPart(i, dateField);
        }
        // Empty or non-numeric input, such as a lone minus sign, leaves days at 0, so the result
        // is the date itself.
        int days = 0;
        try {
            days = Integer.parseInt(daysField.getString().trim());
        } catch (NumberFormatException e) {
        }
        // Adding to the day number rather than to the day of the month lets the sum cross month
        // and year ends.
        int[] result = CalendarModel.dateOf(CalendarModel.dayNumber(date[0], date[1], date[2]) + days);
        resultLabel.setText(calc.dayNames[CalendarModel.dayOfWeek(result[0], result[1], result[2])] + ", "
                + calc.formatDate(result[0], result[1], result[2]));
    }

    public final void commandAction(Command c, Displayable d) {
        // Calculating first stores the date even when the user leaves with Назад.
        calculate();
        if (c == backCommand) {
            AppMain.display.setCurrent(parent.getMenuList());
        }
    }
}
