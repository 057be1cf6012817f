/*
 * A form showing a date's weekday name, its day of the year and its ISO week number, all derived
 * from CalendarModel day numbers. The date starts from the constructor's arguments. Each
 * calculation writes it into parent.defaultDates[2]. Every command recomputes, and Назад then
 * returns to the parent's menu list.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

/**
 * "Номер дня/недели": the day of the week, the day of the year and the week of the year (ISO 8601) of a date.
 */
final class DayOfWeekScreen extends Form implements CommandListener {

    private String[] dayNames = {"Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота"};

    private EventsScreen parent;

    private CalendarModel calc = new CalendarModel();

    private DateField dateField = new DateField("Дата", DateField.DATE);

    private StringItem dayOfWeekLabel = new StringItem("День недели:", "");

    private StringItem dayOfYearLabel = new StringItem("Номер дня:", "");

    private StringItem weekLabel = new StringItem("Номер недели:", "");

    private Command calcCommand = new Command("Вычислить", Command.SCREEN, 1);

    private Command backCommand = new Command("Назад", Command.BACK, 1);

    DayOfWeekScreen(EventsScreen parent, String title, int day, int month, int year) {
        super(title);
        this.parent = parent;
        dateField.setDate(calc.toDate(day, month, year));
        append(dateField);
        append(dayOfWeekLabel);
        append(dayOfYearLabel);
        append(weekLabel);
        addCommand(calcCommand);
        addCommand(backCommand);
        setCommandListener(this);
        calculate();
    }

    // Shows the result and keeps the date for the next visit
    private void calculate() {
        int[] date = parent.defaultDates[2];
        for (int i = 0; i < 3; i++) {
            date[i] = calc.dateFieldPart(i, dateField);
        }
        int day = CalendarModel.dayNumber(date[0], date[1], date[2]);
        // Month index 0 is January here, so subtracting the day number of 1 January and adding 1
        // gives 1 for 1 January.
        int dayOfYear = day - CalendarModel.dayNumber(1, 0, date[2]) + 1;
        // Sunday, index 0 of dayNames, becomes (0 + 6) % 7 + 1 = 7.
        int weekDay = (CalendarModel.dayOfWeek(date[0], date[1], date[2]) + 6) % 7 + 1; // 1 = Monday ... 7 = Sunday
        // An ISO week is the week holding its Thursday; for example, day 1 falling on a Friday
        // (weekDay 5) gives (1 - 5 + 10) / 7 = 0, so it belongs to the previous year's last week.
        int week = (dayOfYear - weekDay + 10) / 7;
        if (week < 1) {
            week = weeksInYear(date[2] - 1);
        } else if (week > weeksInYear(date[2])) {
            week = 1;
        }
        dayOfWeekLabel.setText(dayNames[CalendarModel.dayOfWeek(date[0], date[1], date[2])]);
        dayOfYearLabel.setText("" + dayOfYear);
        weekLabel.setText("" + week);
    }

    // A year has 53 weeks when it starts on Thursday, or on Wednesday in a leap year
    private static int weeksInYear(int year) {
        int firstDay = CalendarModel.dayOfWeek(1, 0, year);
        return (firstDay == 4 || (firstDay == 3 && CalendarModel.isLeapYear(year))) ? 53 : 52;
    }

    public final void commandAction(Command c, Displayable d) {
        calculate();
        if (c == backCommand) {
            AppMain.display.setCurrent(parent.getMenuList());
        }
    }
}
