package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class CalendarCanvas extends Canvas {

    /*--------------------------------------------------------------
     MIDP structures
     --------------------------------------------------------------*/
    private EventsScreen parent;     // The "Дата и время" menu
    private Display display;         // The display

    /*--------------------------------------------------------------
     Main parameters
     --------------------------------------------------------------*/
    private CalendarModel calendar;    // Calendar logic
    private static int weekendColor = 0xFF0000;
    private static int paddingX = 1;  // Cell margin
    private static int paddingY = 1;  // Cell margin
    private int month;             // Requested month
    private int year;              // Requested year

    private int cellWidth;         // Width of a calendar cell
    private int cellHeight;        // Height of a calendar cell
    private int originX;           // X position on canvas of the grid
    private int originY;           // Y position on canvas of the grid

    /**
     * Creates the calendar view for the given month and year.
     */
    public CalendarCanvas(EventsScreen parent, int month, int year) {
        // Full-screen mode is set first so the getWidth and getHeight calls below measure the
        // whole screen.
        setFullScreenMode(true);

        this.parent = parent;                       // Keep a reference to the menu
        this.display = AppMain.display;

        display.getCurrent();

        Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

        // Calculate the table cell height and width (font is the default)

        cellWidth = 2 * font.charWidth('0') + 2 * paddingX;
        cellHeight = font.getHeight() + 2 * paddingY;
        // The grid is 7 columns by 7 rows (a weekday header and up to six weeks), centred on the
        // canvas.
        originX = (getWidth() - 7 * (cellWidth)) / 2;
        originY = (getHeight() - 7 * cellHeight) / 2;
        // -- Create another instance of the calendar logic
        calendar = new CalendarModel();

        this.month = month;
        this.year = year;
    }

    /**
     * Called when a key is pressed
     *
     * @param keycode the code of the key pressed
     */
    protected final void keyPressed(int keycode) {
        // The right soft key writes the shown month and year into row 4 of parent.defaultDates and
        // returns to the menu list.
        if (keycode == AppMain.softKeyRight) {
            System.out.print(keycode);
            parent.defaultDates[4][1] = month;
            parent.defaultDates[4][2] = year;
            display.setCurrent(parent.getMenuList());
        }
        // Month stays within 0..11 and year within 0..9999; at year 0, going left from January
        // still wraps to December without changing the year.
        if (keycode == AppMain.LEFT || keycode == Canvas.KEY_NUM4) {
            if (month > 0) {
                month--;
            } else {
                month = 11;
                if (year > 0) {
                    year--;
                }
            }
            repaint();
        }
        if (keycode == AppMain.RIGHT || keycode == Canvas.KEY_NUM6) {
            if (month < 11) {
                month++;
            } else {
                month = 0;
                if (year < 9999) {
                    year++;
                }
            }
            repaint();
        }
        if (keycode == AppMain.DOWN || keycode == Canvas.KEY_NUM8) {
            if (year > 0) {
                year--;
            }
            repaint();
        }
        if (keycode == AppMain.UP || keycode == Canvas.KEY_NUM2) {
            if (year < 9999) {
                year++;
            }
            repaint();
        }
    }

    /**
     * Called to paint the frame
     */
    protected final void paint(Graphics g) {
        int step;

        AppMain.getPalette().drawBackground(g, 0, 0, getWidth(), getHeight(), true, Theme.backgroundPrimary, Theme.backgroundSecondary);

        // Draw table grid and dates according to the current calendar
        // ---------------------------------------------------------------
        {
            // Draw grid lines -----------------------------------------------
            g.setColor(AppMain.getPalette().gridColor);
            for (int i = 0; i < 8; i++) {
                g.drawLine(originX + i * cellWidth, originY, originX + i * cellWidth, originY + cellHeight * 7);
            }

            for (int i = 0; i < 8; i++) {
                g.drawLine(originX, originY + i * cellHeight, originX + cellWidth * 7, originY + i * cellHeight);
            }

            // Draw weekday names --------------------------------------------
            g.setColor(Theme.textColor);

            // Names 1..6 fill the first six columns and name 0 goes in the seventh, so the week
            // starts on Monday.
            for (int i = 1; i < 7; i++) {
                g.drawString(this.calendar.dayNames[i], (originX + paddingX + (i - 1) * cellWidth),
                            originY + paddingY, Graphics.TOP | Graphics.LEFT);
            }

            ThemeRenderer.drawOutlinedString(g, calendar.dayNames[0], originX + paddingX + 6 * cellWidth,
                        originY + paddingY, Graphics.TOP | Graphics.LEFT);

            // These locals shadow the fields, so moving January and February into the previous
            // year below never changes this.year.
            int month = this.month;
            // The year is set before monthLengths is read so the lengths belong to the shown year.
            calendar.setYear(this.year);
            int monthL = calendar.monthLengths[month];
            int year = this.year;

            // Day of the week of the first day of the month (1 = Monday ... 7 = Sunday)
            int target = month + 1;
            int s = target;          // month counted from March
            s += (target < 3) ? 10 : -2;
            year -= (s > 10) ? 1 : 0;  // January and February belong to the previous year
            // Adding 777 (a multiple of 7) keeps the sum non-negative before the modulo. Example,
            // March 2024: s = 1, 6 + 5 + 24 + 2 + 1 - 40 + 777 = 775, and 775 % 7 = 5, a Friday.
            step = ((year % 100) / 4 + (year / 100) / 4 + (year % 100) + (s * 26 - 2) / 10 + 1 - 2 * (year / 100) + 777) % 7;
            // A result of 0 is Sunday, which is moved to 7 to match the Monday-first columns.
            if (step == 0) {
                step = 7;
            }
            int CellY = originY + cellHeight + paddingY;
            int CellX = originX + paddingX;
            // The first day is shifted right by one column for each weekday before it.
            for (int i = 0; i < step - 1; i++) {

                CellX = CellX + cellWidth;
            }

            for (int i1 = 1; i1 <= monthL; i1++) { // step:1-monday...7-sunday
                // Steps 6 and 7 are Saturday and Sunday.
                if (step > 5) {
                    g.setColor(weekendColor);
                } else {
                    g.setColor(Theme.textColor);
                }
                ThemeRenderer.drawOutlinedString(g, "" + i1, CellX, CellY, Graphics.TOP | Graphics.LEFT);
                step++;
                CellX += cellWidth;
                // After Sunday the next date starts a new row in the first column.
                if (step > 7) {
                    step = 1;
                    CellX = originX + paddingX;
                    CellY += cellHeight;
                }
            }
            g.setColor(Theme.textColor);
            // The month is drawn 1-based in the bottom-right corner.
            ThemeRenderer.drawOutlinedString(g, CalendarModel.formatMonth(this.month + 1) + "/" + CalendarModel.formatYear(this.year), getWidth(), getHeight(), Graphics.BOTTOM | Graphics.RIGHT);
        }


    }
}
