/*
 * Runs a date-tools menu and a date-sorted event list on a J2ME display. The menu goes through
 * handleCommand, which either opens a calculator screen seeded from today's date or shows the
 * event list. The list, the detail form and the entry form send lcdui commands to commandAction.
 * Events exist only as list strings of the form name (dd.mm.yyyy), so viewing, editing and sorting
 * all re-read dates from that text through parseEvent, which leaves its result in shared fields.
 * The fields eventCount, listEmpty, selectedIndex and editing must stay in step with the list
 * contents across add, edit and delete.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.DateField;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * Has two listener roles: CommandHandler receives the project's MenuCommand from menuList, and
 * CommandListener receives lcdui Commands from eventList, eventView and eventForm.
 */
public final class EventsScreen implements CommandHandler, CommandListener {

    private Display display;

    private Displayable parentScreen;

    /**
     * Number of real events in eventList; the placeholder row is not counted, so this can be 0
     * while the list still has one row.
     */
    private int eventCount = 0;

    private CalendarModel calc;

    private CalendarCanvas eternalScreen;

    private DateCalcScreen dateCalcScreen;

    private DayOfWeekScreen dayOfWeekScreen;

    private DatePlusDaysScreen datePlusDaysScreen;

    private int pendingIndex = 0;

    /**
     * True while eventList holds only the "Список пуст" placeholder; view, edit and delete are
     * ignored then, because parseEvent cannot read that row.
     */
    private boolean listEmpty = true;

    /**
     * Set when the entry form is opened by edit and cleared by add; save uses it to replace the
     * row at selectedIndex instead of adding one.
     */
    private boolean editing = false;

    /**
     * One {day, month, year} row per calculator seed, with the month 0-based as in Calendar; the
     * constructor replaces these values with today's date.
     */
    public int[][] defaultDates = {{1, 0, 2001}, {1, 0, 2001}, {1, 0, 2001}, {1, 0, 2001}, {1, 0, 2001}, {1, 0, 2001}};

    /**
     * This field and the three below are outputs of parseEvent and are overwritten on every call,
     * including each step of the sorting scan in save.
     */
    private String eventName;

    private int eventDay;

    private int eventMonth;

    private int eventYear;

    private int menuChoice = 0;

    /**
     * Row last viewed, edited or deleted; save relies on it when editing is set.
     */
    private int selectedIndex = -1;

    private MenuCommand backAction = new MenuCommand("Назад", null, 2);

    private Command toMenuCommand = new Command("Назад", Command.ITEM, 1);

    /**
     * Shared by the detail view and the entry form, returning to eventList without changing
     * anything.
     */
    private Command toListCommand = new Command("Назад", Command.ITEM, 1);

    private Command addCommand = new Command("Добавить", Command.ITEM, 3);

    private Command viewCommand = new Command("Смотреть", Command.ITEM, 3);

    private Command editCommand = new Command("Изменить", Command.ITEM, 3);

    private Command deleteCommand = new Command("Удалить", Command.ITEM, 3);

    private Command saveCommand = new Command("Ввод", Command.ITEM, 1);

    private String[] menuItems = {
        "Калькулятор дат",
        "Номер дня/недели",
        "Дата + дни",
        "Вечный календарь",
        "События",
        };

    private ChoiceList menuList = new ChoiceList("Дата и время", 3, menuItems, null);

    /**
     * Starts with a single placeholder row, which matches listEmpty being true and eventCount
     * being zero.
     */
    private List eventList = new List("События", List.IMPLICIT, new String[] {"Список пуст"}, null);

    private Form eventView = new Form("Событие");

    private StringItem
        eventLabel,
        dayCountLabel,
        diffLabel;

    private Form eventForm = new Form("Ввод события");

    private DateField eventDate;

    private TextField descriptionField;

    /**
     * Shows menuList immediately, then builds the event list and both forms; backAction later
     * returns to prev.
     */
    public EventsScreen(Displayable prev) {

        parentScreen = prev;
        menuList.addCommand(backAction);
        menuList.setHandler(this);
        display = AppMain.display;
        display.setCurrent(menuList);
        calc = new CalendarModel();

        // Set default date values to the current date
        Calendar cal = Calendar.getInstance();
        // Each row gets today's day, 0-based month and year, so every calculator opens on the
        // current date.
        defaultDates = new int[][] {
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)},
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)},
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)},
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)},
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)},
            {cal.get(Calendar.DAY_OF_MONTH), cal.get(Calendar.MONTH), cal.get(Calendar.YEAR)}
        };

        refreshTitle();

        eventList.addCommand(toMenuCommand);
        eventList.addCommand(viewCommand);
        eventList.addCommand(addCommand);
        eventList.addCommand(editCommand);
        eventList.addCommand(deleteCommand);
        eventList.setCommandListener(this);

        eventLabel = new StringItem("Событие:", "");
        dayCountLabel = new StringItem("Число дней:", "");
        diffLabel = new StringItem("Разница дат:", "");
        eventView.append(eventLabel);
        eventView.append(dayCountLabel);
        eventView.append(diffLabel);
        eventView.addCommand(toListCommand);
        eventView.setCommandListener(this);

        eventDate = new DateField("Дата события", DateField.DATE);
        // Descriptions are limited to 16 characters.
        descriptionField = new TextField("Описание события", null, 16, TextField.ANY);
        eventForm.append(eventDate);
        eventForm.append(descriptionField);
        eventForm.addCommand(toListCommand);
        eventForm.addCommand(saveCommand);
        eventForm.setCommandListener(this);

    }

    final ChoiceList getMenuList() {
        return menuList;
    }

    private void refreshTitle() {
        menuList.setTitle(calc.getTitleText());
    }

    // Entries look like "name (dd.mm.yyyy)"
    private void parseEvent(int idx) {
        String label = eventList.getString(idx).trim();
        int datePos = label.lastIndexOf('(');
        String dateStr = label.substring(datePos + 1);
        eventDay = Integer.parseInt(dateStr.substring(0, 2));
        eventMonth = Integer.parseInt(dateStr.substring(3, 5)) - 1;
        eventYear = Integer.parseInt(dateStr.substring(6, 10));
        eventName = label.substring(0, datePos).trim();
    }

    /**
     * Reads the selected row, then fills three labels: the formatted date, the daysBetween count
     * from today to the event, and the difference text. Only after that does it show eventView.
     */
    private void showEventDetails() {
        selectedIndex = eventList.getSelectedIndex();
        parseEvent(selectedIndex);

        eventLabel.setText(eventName + " (" + calc.formatDate(eventDay, eventMonth, eventYear) + ")");
        int daysDiff = calc.daysBetween(calc.currentDay(), calc.currentMonth(),
                                  calc.currentYear(), eventDay, eventMonth, eventYear);
        dayCountLabel.setText(daysDiff + "");
        diffLabel.setText(calc.differenceText(calc.currentDay(), calc.currentMonth(),
                                  calc.currentYear(), eventDay, eventMonth, eventYear));
        display.setCurrent(eventView);
    }

    /**
     * Acts only on menuList commands. Back returns to the constructor's prev screen. OK opens the
     * screen whose label equals the selected item's text, so menuItems and these string
     * comparisons must stay identical.
     */
    public final void handleCommand(MenuCommand c, CommandCanvas cc) {

        if (c == backAction) {
            display.setCurrent(parentScreen);
        } else if (c == ChoiceList.okCommand && cc == menuList) {

            menuChoice = menuList.getSelectedIndex();
            String choice = menuList.getString(menuChoice);

            if (choice.equals("Калькулятор дат")) {
                // The date calculator is seeded from rows 0 and 1, one row per date.
                dateCalcScreen = new DateCalcScreen(this, menuItems[0],
                    defaultDates[0][0], defaultDates[0][1], defaultDates[0][2],
                    defaultDates[1][0], defaultDates[1][1], defaultDates[1][2]);
                display.setCurrent(dateCalcScreen);
            }

            // Day of week uses row 2, and date plus days below uses row 5.
            if (choice.equals("Номер дня/недели")) {
                dayOfWeekScreen = new DayOfWeekScreen(this, menuItems[1],
                    defaultDates[2][0], defaultDates[2][1], defaultDates[2][2]);
                display.setCurrent(dayOfWeekScreen);
            }

            if (choice.equals("Дата + дни")) {
                datePlusDaysScreen = new DatePlusDaysScreen(this, menuItems[2],
                    defaultDates[5][0], defaultDates[5][1], defaultDates[5][2]);
                display.setCurrent(datePlusDaysScreen);
            }

            if (choice.equals("Вечный календарь")) {
                // The calendar takes only month and year from row 4.
                eternalScreen = new CalendarCanvas(this,
                    defaultDates[4][1], defaultDates[4][2]);
                display.setCurrent(eternalScreen);
            }

            if (choice.equals("События")) {
                display.setCurrent(eventList);
            }

        }

    }

    public final void commandAction(Command c, Displayable d) {

        // The title is refreshed on every lcdui command before it is dispatched.
        refreshTitle();

        if (c == toMenuCommand) {
            pendingIndex = 0;
            display.setCurrent(menuList);
            return;
        }

        if (c == toListCommand) {
            display.setCurrent(eventList);
            return;
        }

        // View, edit and delete do nothing while the list is empty, but add works in any state.
        if (c == viewCommand && !listEmpty) {
            showEventDetails();
        } else if (c == editCommand && !listEmpty) {
            selectedIndex = eventList.getSelectedIndex();
            parseEvent(selectedIndex);
            // Loads the parsed date and name into the form so that save can rebuild the entry.
            eventDate.setDate(calc.toDate(eventDay, eventMonth, eventYear));
            descriptionField.setString(eventName);
            editing = true;
            display.setCurrent(eventForm);
        } else if (c == addCommand) {
            // New entries default to today's date with an empty description.
            eventDate.setDate(calc.toDate(calc.currentDay(), calc.currentMonth(), calc.currentYear()));
            descriptionField.setString("");
            editing = false;
            display.setCurrent(eventForm);
        } else if (c == deleteCommand && !listEmpty) {
            selectedIndex = eventList.getSelectedIndex();
            // The count is decremented first; if it is zero afterwards, the last real row is the
            // one being removed.
            eventCount--;
            if (eventCount > 0) {
                eventList.delete(selectedIndex);
                // Keeps selectedIndex at or below the new last row; index 0 stays 0.
                if (selectedIndex > 0) {
                    --selectedIndex;
                }
                display.setCurrent(eventList);
            } else {
                listEmpty = true;
                eventCount = 0;
                // Empties the list row by row, restores the placeholder and returns to the menu,
                // leaving the same state the constructor creates.
                do {
                    if (eventList.size() > 0) {
                        eventList.delete(0);
                    } else {
                        break;
                    }
                } while (true);
                eventList.append("Список пуст", null);
                pendingIndex = 0;
                display.setCurrent(menuList);
            }
        } else if (c == saveCommand) {

            // Parts 0, 1 and 2 are read as day, month and year, the order formatDate and
            // compareDates take.
            int enteredDay = calc.dateFieldPart(0, eventDate);
            int enteredMonth = calc.dateFieldPart(1, eventDate);
            int enteredYear = calc.dateFieldPart(2, eventDate);

            String enteredName = descriptionField.getString().trim();
            // A blank description becomes "Событие", so every entry has text before the
            // parenthesis.
            if (enteredName.compareTo("") == 0)
                enteredName = "Событие";

            String entry = enteredName + " (" + calc.formatDate(
                enteredDay, enteredMonth, enteredYear) + ")";

            int idx = 0;

            if (!listEmpty) {

                // Keep the list sorted by date
                for (; idx < eventCount; ++idx) {
                    // Linear scan: idx stops at the first row for which compareDates returns zero
                    // or less, or reaches eventCount if none does. When editing, the old row is
                    // still in the list and is scanned too.
                    parseEvent(idx);
                    if (CalendarModel.compareDates(enteredDay,
                        enteredMonth, enteredYear,
                        eventDay, eventMonth, eventYear) <= 0)
                        break;
                }

                if (!editing) {
                    if (idx >= eventCount)
                        eventList.append(entry, null);
                    else
                        eventList.insert(idx, entry, null);
                } else {
                    // When editing, the entry keeps its slot if the scan lands on it. Otherwise
                    // the old row is removed first and the target index is shifted.
                    if (idx == selectedIndex)
                        eventList.set(idx, entry, null);
                    else {
                        eventList.delete(selectedIndex);
                        if (idx == eventCount)
                            eventList.append(entry, null);
                        else {
                            // Removing a row above the target moves later rows up by one. For
                            // example, editing row 1 with idx 3 in a four-row list puts the entry
                            // at 2, just before the row that was at 3.
                            if (idx > selectedIndex) --idx;
                            eventList.insert(idx, entry, null);
                        }
                    }
                }

            } else {
                // The first entry replaces the placeholder row rather than adding a second row.
                idx = selectedIndex = 0;
                listEmpty = false;
                eventList.set(idx, entry, null);
            }

            // Edits replace a row, so only new entries raise the count.
            if (!editing) {
                ++eventCount;
            }

            // Keeps the selection in range. For example, when an edit removes a row and then
            // appends, idx equals eventCount, one past the last row, and is pulled back to size
            // minus one.
            if (idx < 0) {
                idx = 0;
            } else if (idx >= eventList.size()) {
                idx = eventList.size() - 1;
            }
            eventList.setSelectedIndex(idx, true);
            display.setCurrent(eventList);

        }

    }

}
