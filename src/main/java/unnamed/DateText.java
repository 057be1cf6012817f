/*
 * Builds Russian-language date and time strings from java.util.Calendar. Each method that reads a
 * date calls Calendar.getInstance() again and stores the result in the shared calendar field, so
 * no call depends on an earlier one. The private getters also save the current time parts in
 * fields as a side effect. Months are zero-based throughout, as in Calendar, and weekday indexes
 * run from 0 for Sunday to 6 for Saturday, matching the order of the name arrays.
 */
package unnamed;

import java.util.Calendar;
import java.util.Date;

final class DateText {
    private Calendar calendar;
    private int     year, month, dayOfMonth, dayOfWeek, hour, minute, second;

    /**
     * Indexed by the result of dayOfWeek, so position 0 must stay the Sunday name; dayNamesShort
     * follows the same order.
     */
    public String[]     dayNames       = { "Воскресенье", "Понедельник", "Вторник", "Среда", "Четверг", "Пятница", "Суббота" };
    /**
     * Month names indexed by zero-based month, so formatDate needs month in 0..11 or it throws
     * ArrayIndexOutOfBoundsException.
     */
    private String[]    monthNames     = { "Января", "Февраля", "Марта", "Апреля", "Мая", "Июня", "Июля", "Августа", "Сентября", "Октября", "Ноября", "Декабря"};
    private String[]    dayNamesShort  = { "Вс", "Пн", "Вт", "Ср", "Чт", "Пт", "Сб"};

    /**
     * Joins the short day name, the unpadded day number, the month name and the year; the weekday
     * comes from dayOfWeek, so month is zero-based here too.
     */
    public final String formatDate(int dayOfMonth, int month, int year) {
        return new StringBuffer().append(dayNamesShort[dayOfWeek(dayOfMonth, month, year)]).append(", ").append(dayOfMonth).append(" ").append(monthNames[month]).append(" ").append(year).toString();
    }

    public final int dayOfWeek(int dayOfMonth, int month, int year) {
        // A fresh instance starts at the current moment and only the date fields are replaced; the
        // leftover time of day does not change the weekday.
        calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        // Calendar.SUNDAY is 1 and SATURDAY is 7, so subtracting one gives 0..6 for the name
        // arrays.
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    /**
     * Adds one leading zero below ten, so 7 becomes 07, while 12 and 123 stay as they are.
     */
    private static String twoDigits(int val) {
        if (val < 10) {
            return new String(new StringBuffer("0").append(val).toString());
        }
        else {
            return new String(new StringBuffer().append(val).toString());
        }
    }

    private String getFormattedTime() {
        String time;
        calendar = Calendar.getInstance();
        second = calendar.get(Calendar.SECOND);
        minute = calendar.get(Calendar.MINUTE);
        // HOUR_OF_DAY runs 0..23, so the result is a 24-hour HH:MM:SS string.
        hour = calendar.get(Calendar.HOUR_OF_DAY);

        time = new StringBuffer()
                .append(twoDigits(hour))
                .append(":")
                .append(twoDigits(minute))
                .append(":")
                .append(twoDigits(second))
                .toString();
        return time;
    }

    private String getFormattedDate () {
        String time;
        calendar = Calendar.getInstance();
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);
        dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)-1;
        // The field keeps the raw zero-based value, and the printed date adds one to it.
        month = calendar.get(Calendar.MONTH);
        // In the padding chain below, 5 gives 0005, 123 gives 0123, -5 gives -005 and -42 gives
        // -042; from -100 down, the plain number is used.
        year  = calendar.get(Calendar.YEAR);

        // year is padded to four digits, negative years keep their sign
        time = new StringBuffer()
                .append(dayNamesShort[dayOfWeek])
                .append(", ")
                .append(twoDigits(dayOfMonth))
                .append(".")
                .append(twoDigits(month+1))
                .append(".")
                .append(year < -99 ? new StringBuffer().append(year).toString() :
                        (year < -9 ? new StringBuffer().append("-0").append(-year).toString() :
                        (year < 0  ? new StringBuffer().append("-00").append(-year).toString() :
                        (year < 10 ? new StringBuffer().append("000").append(year).toString() :
                        (year < 100 ? new StringBuffer().append("00").append(year).toString() :
                        (year < 1000 ? new StringBuffer().append("0").append(year).toString() :
                        new StringBuffer().append(year).toString()
                        )))))
                )

                .toString();
        return time;
    }


    public DateText()
      {
        int[]        monthlen = {
                                31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31
                        };

        Date date = new Date(0);


        // The return values are discarded; these calls only fill the time and date fields with the
        // current moment.
        getFormattedTime();
        getFormattedDate();
      }


}
