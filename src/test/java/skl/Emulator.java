package skl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/** Starts the packaged SKL-Weather JAD in MicroEmulator (headless, RMS in memory) and drives it as a user would. */
public final class Emulator {
    /**
     * Key codes as passed to the display by key(); the soft keys open a screen's pop-up menu.
     */
    public static final int LEFT_SOFT = -6, RIGHT_SOFT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    private Emulator() {
    }

    /** The JAD that the build wrote beside the MIDlet jar. */
    public static File jad() {
        // The system property "midlet.jad" overrides the default path.
        return new File(System.getProperty("midlet.jad", "target/skl-weather.jad"));
    }

    /** The stand-in server (stubs/server), started by startServer. */
    public static Object server;
    /**
     * Set by startServer and start; null until then.
     */
    public static File mailDir, photos;

    /** Starts the stand-in server on a free HTTP port (SMTP on 2525) and points the JVM's HTTP proxy at it. */
    public static void startServer() throws Exception {
        // Each run gets its own mail folder, since mail() reads every file in it.
        mailDir = new File("target/test-mail-" + System.nanoTime());
        mailDir.mkdirs();
        Class c = Class.forName("standin.Server");
        // HTTP port 0 lets the server choose a free port, which is read back through httpPort once
        // it has started.
        server = c.getConstructor(int.class, int[].class, int[].class, File.class, File.class)
            .newInstance(0, new int[] {2525}, new int[] {1080}, mailDir, null);
        c.getMethod("start").invoke(server);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(c.getMethod("httpPort").invoke(server)));
    }

    /** The requests the stand-in server received, as "GET host/path?query". */
    public static java.util.List requests() throws Exception {
        return (java.util.List) server.getClass().getMethod("requests").invoke(server);
    }

    /** Starts MicroEmulator's headless Main with a JAD; the emulator's files live in a new folder under target. */
    public static void start(String jadPath) throws Exception {
        // A new home folder for every start, so RMS and files begin empty.
        File home = new File("target/emulator-home-" + System.nanoTime());
        // The photos folder is created before launch, so it exists when the MIDlet first lists it
        // or writes to it.
        photos = new File(home, ".microemulator/filesystem/c/photos");
        photos.mkdirs();
        // MicroEmulator keeps its files under user.home, so this must be set before launch.
        System.setProperty("user.home", home.getAbsolutePath());
        // The JSR-75 photos folder, mapped onto the c/photos folder created above.
        System.setProperty("fileconn.dir.photos", "file:///c/photos/");
        launch(jadPath);
    }

    private static String lastJad;

    private static void launch(String jadPath) throws Exception {
        // Kept for restart(), which launches the same JAD again.
        lastJad = jadPath;
        // RMS in files under this start's own home folder: clean at start, kept across restart()
        org.microemu.app.Headless.main(new String[] {"--rms", "file", "--impl", "org.microemu.cldc.file.FileSystem", jadPath});
    }

    /** Ends the MIDlet as the phone would, then starts it again with the same RMS and files. */
    public static void restart() throws Exception {
        MIDlet old = midlet();
        if (MIDletBridge.getMIDletAccess() != null) { // not ended by the MIDlet itself
            MIDletBridge.getMIDletAccess().destroyApp(true);
            MIDletBridge.notifyDestroyed();
        }
        launch(lastJad);
        // Waits up to 10 s for a new MIDlet instance; it does not fail on timeout.
        for (int i = 0; i < 100 && (midlet() == old || midlet() == null); i++)
            Thread.sleep(100);
    }

    public static MIDlet midlet() {
        return MIDletBridge.getCurrentMIDlet();
    }

    public static DisplayAccess display() {
        // Needs a running MIDlet: once it has ended, getMIDletAccess is null, as restart() checks.
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    public static Displayable current() {
        return display().getCurrent();
    }

    /** Presses and releases a key, then gives the MIDlet time to react. */
    public static void key(int code) throws InterruptedException {
        display().keyPressed(code);
        display().keyReleased(code);
        // Every key waits 300 ms, so loops of key presses pace themselves.
        Thread.sleep(300);
    }

    /** Opens the soft key's pop-up menu (LEFT_SOFT or RIGHT_SOFT) on the current screen and picks the entry so labelled. */
    public static void menu(int softKey, String label) throws Exception {
        Object screen = current();
        // a key pressed while the screen is still busy (a slide, a repaint) can be lost: check each step took
        for (int attempt = 0; !(Boolean) get(screen, "inMenu"); attempt++) {
            if (attempt == 3)
                throw new AssertionError("no pop-up menu on " + call(screen, "getTitle"));
            key(softKey);
        }
        Object menu = get(screen, "menu");
        String[] items = (String[]) get(menu, "items");
        // The label must match an item exactly, trailing spaces included.
        int i = java.util.Arrays.asList(items).indexOf(label), n = items.length;
        if (i < 0)
            throw new AssertionError("'" + label + "' not in the menu " + java.util.Arrays.toString(items));
        // Bounded at 2n presses. Forward distance (i - sel + n) % n; e.g. n = 8, sel = 6, i = 1
        // gives 3 ≤ 4, so three DOWN presses: 6, 7, 0, 1.
        for (int steps = 0; steps < 2 * n && (Integer) get(menu, "selectedIndex") != i; steps++)
            key((i - (Integer) get(menu, "selectedIndex") + n) % n <= n / 2 ? DOWN : UP); // the menu wraps around
        // FIRE is repeated up to 3 times until the menu closes or another screen replaces this
        // one.
        for (int attempt = 0; attempt < 3 && (Boolean) get(screen, "inMenu") && current() == screen; attempt++)
            key(FIRE);
    }

    /** On the current form, moves the focus with DOWN to entry `entry` of the check/radio group and presses FIRE on it. */
    public static void tick(Object group, int entry) throws Exception {
        focus(group, entry);
        // focus() does not fail when it misses, so the entry is checked here before FIRE.
        if ((Integer) call(group, "getSelectedIndex") != entry)
            throw new AssertionError("entry " + entry + " of the group not reached");
        key(FIRE);
    }

    /** On the letter keyboard of "Альт.ввод" (the list А..Я), picks the letters of the word with DOWN and FIRE. */
    public static void typeLetters(String word) throws Exception {
        // 32 letters with no Ё; the word may only use these.
        String letters = "АБВГДЕЖЗИЙКЛМНОПРСТУФХЦЧШЩЪЫЬЭЮЯ";
        Object keyboard = current();
        for (char c : word.toUpperCase().toCharArray()) {
            // Adding 32 keeps the remainder non-negative; e.g. from Я (31) to Б (1): (1 - 31 + 32)
            // % 32 = 2 DOWN presses.
            int steps = (letters.indexOf(c) - (Integer) call(keyboard, "getSelectedIndex") + 32) % 32;
            for (int i = 0; i < Math.min(steps, 32 - steps); i++)
                key(steps <= 16 ? DOWN : UP); // the list wraps around
            key(FIRE);
        }
    }

    /** Starts the stand-in server and the MIDlet, accepts the first-run notice; returns the location form. */
    public static Displayable locationForm() throws Exception {
        startServer();
        start(jad().getAbsolutePath());
        waitForTitle("ВНИМАНИЕ!!!", 10000);
        // The notice has a single right-hand command, so the soft key accepts it directly.
        key(RIGHT_SOFT); // "Принять"
        waitForTitle("Укажите местоположение", 10000);
        return current();
    }

    /** Starts server and MIDlet, accepts the first-run notice and saves the location form's default town
     *  ("Украина,Кременчуг"); returns the lines of the weather widget then shown on the main screen. */
    public static String[] firstTown() throws Exception {
        locationForm();
        menu(LEFT_SOFT, "Сохранить");
        // With null, any filled widget counts.
        return weather(null, 20000);
    }

    /** From the main screen, adds a town typed on the letter keyboard through the city editor ("Города", "Добавить");
     *  returns the lines of its weather widget then shown on the main screen. */
    public static String[] addTown(String name) throws Exception {
        menu(RIGHT_SOFT, "Города");
        waitForTitle("Редактор", 5000);
        menu(RIGHT_SOFT, "Добавить");
        waitForTitle("Укажите местоположение", 5000);
        menu(RIGHT_SOFT, "Альт.ввод");
        // Lets the letter keyboard appear before its selection is read.
        Thread.sleep(500);
        typeLetters(name);
        menu(RIGHT_SOFT, "Ввод");
        waitForTitle("Укажите местоположение", 5000);
        menu(LEFT_SOFT, "Сохранить");
        return weather(null, 20000);
    }

    /** From the main screen, opens "Настройки" and ticks the entry of its "Основные" (the form stays open). */
    public static void option(int entry) throws Exception {
        menu(RIGHT_SOFT, "Настройки");
        waitForScreen("settingsForm", 5000);
        tick(get(midlet(), "mainOptions"), entry);
    }

    /** "Назад" on the settings form: the options are saved and applied; returns the main screen then shown. */
    public static Object saveOptions() throws Exception {
        command("Назад");
        return waitForScreen("mainMenu", 10000);
    }

    /** Waits until the main screen "Погода" shows a weather widget other than the one given; returns its text lines. */
    public static String[] weather(Object old, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Object w = get(midlet(), "weatherView");
            // Only a new widget, shown on the main screen and already holding text, counts.
            if (w != null && w != old && current() == get(midlet(), "mainMenu")
                && ((String[]) get(w, "info")).length > 0)
                return (String[]) get(w, "info");
            Thread.sleep(100);
        }
        throw new AssertionError("no new weather on the main screen; current: " + call(current(), "getTitle"));
    }

    /** Moves the focus of the form on the current screen with DOWN onto the item; in a choice group then onto its entry (-1: none). */
    public static void focus(Object item, int entry) throws Exception {
        Object form = current();
        // At most 60 DOWN presses; no error if the item is never reached.
        for (int i = 0; i < 60 && ((Object[]) get(form, "items"))[(Integer) get(form, "selectedIndex")] != item; i++)
            key(DOWN);
        // With entry -1 the focus stays on the item itself.
        for (int i = 0; i < 60 && entry >= 0 && (Integer) get(item, "focusIndex") != entry; i++)
            key((Integer) get(item, "focusIndex") < entry ? DOWN : UP);
    }

    /** Waits until the screen that main holds in the field is the current one; returns it. */
    public static Object waitForScreen(String mainField, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(100)) {
            Object screen = get(midlet(), mainField);
            // Identity, not equality: the field's own screen must be the current one; then 300 ms
            // to settle.
            if (screen != null && screen == current()) {
                Thread.sleep(300);
                return screen;
            }
        }
        throw new AssertionError("main." + mainField + " not shown; current: " + current());
    }

    /** Waits until the current screen's title contains the text; returns that title. */
    public static String waitForTitle(String text, long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        String title = null;
        while (System.currentTimeMillis() < end) {
            Displayable d = current();
            title = d == null ? null : String.valueOf(call(d, "getTitle"));
            if (title != null && title.indexOf(text) >= 0)
                return title;
            Thread.sleep(100);
        }
        throw new AssertionError("screen '" + text + "' not reached; current title: " + title);
    }

    /** Reads a field (of the class or a superclass) of an object of the MIDlet's class loader. */
    public static Object get(Object o, String name) throws Exception {
        // Given a Class, the field is read as a static one.
        Class c = o instanceof Class ? (Class) o : o.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a method without arguments (public or not, of the class or a superclass). */
    public static Object call(Object o, String name) throws Exception {
        Class c = o instanceof Class ? (Class) o : o.getClass();
        for (; c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod(name);
                m.setAccessible(true);
                return m.invoke(o instanceof Class ? null : o);
            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** A class of the MIDlet, loaded by MicroEmulator's MIDlet class loader. */
    public static Class midletClass(String name) throws Exception {
        // Loaded through the MIDlet's loader, so statics read through it are the ones the running
        // MIDlet uses.
        return Class.forName(name, true, midlet().getClass().getClassLoader());
    }

    /** Gives the command so labelled on the current screen: its soft key when it is alone there, else the pop-up menu. */
    public static void command(String label) throws Exception {
        int left = 0, right = 0, anchor = 0;
        for (Object c : (Object[]) get(current(), "commands")) {
            // Anchor 1 is the left soft key, 2 the right one; other values and null slots count
            // for neither side.
            int a = c == null ? 0 : (Integer) get(c, "anchor");
            left += a == 1 ? 1 : 0;
            right += a == 2 ? 1 : 0;
            if (c != null && label.equals(call(c, "getLabel")))
                anchor = a;
        }
        if (anchor != 1 && anchor != 2)
            throw new AssertionError("no soft-key command '" + label + "' on " + call(current(), "getTitle"));
        // A command alone on its side is given by the soft key; with several there, the key opens
        // a menu instead.
        if ((anchor == 1 ? left : right) == 1)
            key(anchor == 1 ? LEFT_SOFT : RIGHT_SOFT);
        else
            menu(anchor == 1 ? LEFT_SOFT : RIGHT_SOFT, label);
    }

    /** Focuses the text field of the current form, opens the phone's text box with FIRE, types the text and presses "Ok". */
    public static void typeText(Object field, String text) throws Exception {
        Object form = current();
        focus(field, -1);
        key(FIRE);
        // Fails with a ClassCastException if FIRE did not open a text box.
        javax.microedition.lcdui.TextBox box = (javax.microedition.lcdui.TextBox) current();
        box.setString(text);
        display().commandAction((javax.microedition.lcdui.Command) get(box, "okCommand"), box);
        // Waits up to 5 s for the form to return; it does not fail on timeout.
        for (int i = 0; i < 50 && current() != form; i++)
            Thread.sleep(100);
    }

    /** Waits until a mail received by the stand-in server holds the text; returns that mail (quoted-printable soft breaks joined). */
    public static String mail(String text, long millis) throws Exception {
        String mail = "";
        // Soft line breaks ("=" before the newline) are removed, so a text split across lines
        // still matches.
        for (long end = System.currentTimeMillis() + millis; mail.indexOf(text) < 0 && System.currentTimeMillis() < end; Thread.sleep(100))
            for (File f : mailDir.listFiles())
                mail = new String(java.nio.file.Files.readAllBytes(f.toPath()), "UTF-8").replace("=\r\n", "").replace("=\n", "");
        return mail;
    }

    /** Waits until the photos folder holds a PNG whose name starts with the prefix; returns those PNGs (none after millis). */
    public static File[] shots(String prefix, long millis) throws Exception {
        File[] shots = new File[0];
        // Gives an empty array when none turns up in time; callers assert on the length.
        for (long end = System.currentTimeMillis() + millis; shots.length == 0 && System.currentTimeMillis() < end; Thread.sleep(100))
            shots = photos.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".png"));
        return shots;
    }

    /** Waits until no message of main.showError is up (it shows no new one meanwhile). */
    public static void waitNoMessage() throws Exception {
        // main.showError shows nothing while an earlier message (e.g. the start's changelog) is up, up to 10 s
        for (int i = 0; i < 150 && (Boolean) get(midlet(), "alertShowing"); i++)
            Thread.sleep(100);
    }

    /** Waits for the phone's own alert (lcdui Alert of main.showError) and closes it with its "Done" key; returns title and text. */
    public static String dismissAlert(long millis) throws Exception {
        // Fails once millis have passed with no alert on screen.
        for (long end = System.currentTimeMillis() + millis; !(current() instanceof javax.microedition.lcdui.Alert); Thread.sleep(100))
            if (System.currentTimeMillis() > end)
                throw new AssertionError("no alert; current: " + call(current(), "getTitle"));
        javax.microedition.lcdui.Alert alert = (javax.microedition.lcdui.Alert) current();
        // The same as pressing the alert's "Done" key.
        display().commandAction(javax.microedition.lcdui.Alert.DISMISS_COMMAND, alert);
        Thread.sleep(500);
        return alert.getTitle() + ": " + alert.getString();
    }
}
