/*
 * Date arithmetic on day, month and year triples. Dates are turned into a count of days since 1
 * January 1970 and back, and weekdays, differences and "dd.mm.yyyy" text are derived from that
 * count. The current date comes from the phone's Calendar. The monthLengths array is the only
 * mutable state: the constructor fits it to the current year, and setYear refits it, while the
 * static monthLength works without it.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

import javax.microedition.lcdui.DateField;

/**
 * Calendar arithmetic of the date tools. Months are 0-based, except in formatMonth.
 */
final class CalendarModel {

    /**
     * Indexed by dayOfWeek, so index 0 is Sunday.
     */
    public String[] dayNames = {"Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"};

    /**
     * February's entry is set by setYear.
     */
    public int[] monthLengths = {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31};

    CalendarModel() {
        setYear(currentYear());
    }

    // February gets 29 days in a leap year
    public final void setYear(int year) {
        monthLengths[1] = isLeapYear(year) ? 29 : 28;
    }

    static boolean isLeapYear(int year) {
        return (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
    }

    static int monthLength(int month, int year) {
        return (month == 1 && isLeapYear(year)) ? 29 : new int[] {31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31}[month];
    }

    // Days since 1 January 1970 (proleptic Gregorian calendar)
    static int dayNumber(int day, int month, int year) {
        // The count runs from March, so January and February join the previous year and a leap day
        // falls at the end of that year. For example, 1 January 1970 gives m 1, year 1969,
        // dayOfYear 306, dayOfEra 135080 and era 4, which yields 584388 + 135080 - 719468 = 0.
        int m = month + 1;
        if (m <= 2) {
            year--;
        }
        // Rounds the era down for negative years, because Java's division truncates toward zero.
        int era = (year >= 0 ? year : year - 399) / 400;
        int yearOfEra = year - era * 400;
        int dayOfYear = (153 * ((m + 9) % 12) + 2) / 5 + day - 1;
        int dayOfEra = yearOfEra * 365 + yearOfEra / 4 - yearOfEra / 100 + dayOfYear;
        return era * 146097 + dayOfEra - 719468;
    }

    // {day, month, year} of a day number
    static int[] dateOf(int dayNumber) {
        // Inverse of dayNumber. The month comes out 0-based: mp counts from March, so mp 0 becomes
        // 2 and mp 10 becomes 0.
        int z = dayNumber + 719468;
        int era = (z >= 0 ? z : z - 146096) / 146097;
        int dayOfEra = z - era * 146097;
        int yearOfEra = (dayOfEra - dayOfEra / 1460 + dayOfEra / 36524 - dayOfEra / 146096) / 365;
        int dayOfYear = dayOfEra - (365 * yearOfEra + yearOfEra / 4 - yearOfEra / 100);
        int mp = (5 * dayOfYear + 2) / 153;
        int month = mp < 10 ? mp + 2 : mp - 10;
        int year = yearOfEra + era * 400 + (month <= 1 ? 1 : 0);
        return new int[] {dayOfYear - (153 * mp + 2) / 5 + 1, month, year};
    }

    // 0 = Sunday ... 6 = Saturday
    static int dayOfWeek(int day, int month, int year) {
        // Day 0 was a Thursday, so (0 + 11) % 7 = 4. Adding 11 also lifts the negative remainders
        // of days before 1970 into a range of 5 to 11.
        return ((dayNumber(day, month, year) % 7) + 11) % 7;
    }

    public final String getTitleText() {
        return dayNames[dayOfWeek(currentDay(), currentMonth(), currentYear())] + ", "
                + formatDate(currentDay(), currentMonth(), currentYear());
    }

    // "dd.mm.yyyy"
    public final String formatDate(int day, int month, int year) {
        return (day < 10 ? "0" : "") + day + "." + formatMonth(month + 1) + "." + formatYear(year);
    }

    public static String formatMonth(int month) {
        return (month < 10 ? "0" : "") + month;
    }

    // The year padded to four digits, a negative year keeps its sign
    public static String formatYear(int year) {
        if (year < 0) {
            // The sign counts toward the four characters above -1000. For example, -5 becomes
            // "-005" and -1234 stays "-1234".
            return "-" + formatYear(-year).substring(year < -999 ? 0 : 1);
        }
        return (year < 10 ? "000" : year < 100 ? "00" : year < 1000 ? "0" : "") + year;
    }

    // Signed number of days from the first date to the second
    public final int daysBetween(int d1, int m1, int y1, int d2, int m2, int y2) {
        return dayNumber(d2, m2, y2) - dayNumber(d1, m1, y1);
    }

    public static int compareDates(int d1, int m1, int y1, int d2, int m2, int y2) {
        if (y1 != y2) {
            return y1 - y2;
        }
        if (m1 != m2) {
            return m1 - m2;
        }
        return d1 - d2;
    }

    // The distance between two dates in years, months and days
    public final String differenceText(int d1, int m1, int y1, int d2, int m2, int y2) {
        // Puts the earlier date first, so the result is never negative.
        if (compareDates(d1, m1, y1, d2, m2, y2) > 0) {
            return differenceText(d2, m2, y2, d1, m1, y1);
        }
        // Whole months are counted, one fewer when the end day is before the start day. The days
        // are then counted from the start moved by those months, with its day capped at that
        // month's length. For example, 31 Jan 2023 to 1 Mar 2023 gives 1 month. The day is capped
        // to 28 Feb, which leaves 1 day, so the text reads "0 г. 1 мес. 1 дн.".
        int months = (y2 - y1) * 12 + m2 - m1 - (d2 < d1 ? 1 : 0);
        int month = (m1 + months) % 12;
        int year = y1 + (m1 + months) / 12;
        int days = dayNumber(d2, m2, y2) - dayNumber(Math.min(d1, monthLength(month, year)), month, year);
        return months / 12 + " г. " + months % 12 + " мес. " + days + " дн.";
    }

    public final int currentDay() {
        return Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
    }

    public final int currentMonth() {
        return Calendar.getInstance().get(Calendar.MONTH);
    }

    public final int currentYear() {
        return Calendar.getInstance().get(Calendar.YEAR);
    }

    // Midday of the date, so that a DateField shows the same day in any time zone offset
    public final Date toDate(int day, int month, int year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month);
        c.set(Calendar.DAY_OF_MONTH, day);
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTime();
    }

    // part 0 = day, 1 = month, 2 = year of the date in the field
    public final int dateFieldPart(int part, DateField field) {
        Calendar c = Calendar.getInstance();
        // An empty field counts as the current date.
        c.setTime(field.getDate() == null ? new Date() : field.getDate());
        return c.get(part == 0 ? Calendar.DAY_OF_MONTH : part == 1 ? Calendar.MONTH : Calendar.YEAR);
    }
}
