/*
 * Static UI state for the whole MIDlet, shared through static fields. initialize runs once with
 * the MIDlet: it loads the menu and keypad images, picks the handset's key codes by probing which
 * file API class exists, and finds a writable picture folder, which it remembers in a record
 * store. Screen switches go through setDisplayable, setScreen or setScreenWithTransition; each
 * ends a running wait screen, moves the current screen into previousDisplayable and shows the new
 * one through setCurrent. showTransition instead shows an alert over a darkened capture without
 * touching that pair. saveScreenshot and saveImage write PNG files into saveFolder through
 * fileStore, and vibrate plays a pattern string. initialize must run before any method that uses
 * display, waitScreen or palette.
 */
package unnamed;

import java.io.DataOutputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class AppMain {
    public static String spokenText = "ping pong";
    public static SlideTransition transitionCanvas = null;

    public static int NEXT = 0;

    public static int startMode = 1;

    /** The slide mode of going back. */
    public static int backTransition = startMode;

    public static SplashCanvas waitScreen;

    private static Theme palette;

    public static Display display;

    /**
     * Together with currentDisplayable this is a one-step history: every switch moves the current
     * screen here before replacing it, and TextInputBox returns through it.
     */
    private static Displayable previousDisplayable;
    private static Displayable currentDisplayable;

    private static Image[] menuImages;

    private static Overlay currentScene = null;

    /**
     * Shade buffer for captureScreen, built on first use and then reused for every transition
     * capture.
     */
    private static int[] argbBuffer;

    private static boolean keyMode = false;

    /**
     * Volatile, so a value written by setPointerEvents on one thread is seen by readers on other
     * threads.
     */
    private static volatile boolean pointerEvents = false;

    public static Image[][] keyImages = null;

    public static FileAccess fileStore = FileStorageFactory.getInstance();

    /**
     * Default key codes; initialize may overwrite these and the codes on the next line, depending
     * on which file API class it finds.
     */
    public static int clearKey = -8, GREEN = -10;

    public static int softKeyLeft = -6, softKeyRight = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;

    private static boolean initialized = false;

    private static MIDlet midlet = null;

    /**
     * Empty when no writable folder was found; otherwise it ends with '/', so a file name can be
     * appended directly. Both save methods refuse to write while it counts as empty.
     */
    public static String saveFolder = "";

    /** The folder of screenshots and exported pictures. */
    public static String APPDIR = "";

    public static String locale = "ru";

    public static void initialize(MIDlet midlet) {
        // The flag is set first, so every later call, including those made through setMidlet,
        // returns here.
        if (initialized) return;
        initialized = true;

        if (midlet == null) throw new IllegalArgumentException();

        AppMain.midlet = midlet;

        display = Display.getDisplay(midlet);

        // If any one menu image fails to load, the whole array becomes null rather than partly
        // filled, and getMenuImages then returns null.
        try {
            menuImages = new Image[6];
            menuImages[0] = Image.createImage("/com/gui/res/mn.png");
            menuImages[1] = Image.createImage("/com/gui/res/my.png");
            menuImages[2] = Image.createImage("/com/gui/res/en.png");
            menuImages[3] = Image.createImage("/com/gui/res/ey.png");
            menuImages[4] = Image.createImage("/com/gui/res/cl.png");
            menuImages[5] = Image.createImage("/com/gui/res/op.png");
        } catch (Exception exception) {
            menuImages = null;
        }

        waitScreen = new SplashCanvas();
        palette = new Theme();
        pointerEvents = waitScreen.hasPointerEvents();

        // Keypad images load only on touch screens. The last row holds null at both ends, and a
        // load failure leaves keyImages null.
        if (keyImages == null && waitScreen.hasPointerEvents()) {
            try {
                keyImages = (new Image[][]{{Image.createImage("/com/gui/key/1.png"), Image.createImage("/com/gui/key/2.png"), Image.createImage("/com/gui/key/3.png")}, {Image.createImage("/com/gui/key/4.png"), Image.createImage("/com/gui/key/5.png"), Image.createImage("/com/gui/key/6.png")}, {Image.createImage("/com/gui/key/7.png"), Image.createImage("/com/gui/key/8.png"), Image.createImage("/com/gui/key/9.png")}, {null, Image.createImage("/com/gui/key/0.png"), null}});
            } catch (Throwable ignored) {

            }
        }

        // test for motorola
        try {
            // The probes run in order and the first class found decides the key codes; if none is
            // found, the values from the field initializers stay.
            Class.forName("com.motorola.io.file.FileConnection");

            softKeyLeft = 21;
            softKeyRight = 22;
            UP = 1;
            DOWN = 6;
            LEFT = 2;
            RIGHT= 5;
            FIRE = 20;
        } catch (Throwable throwable) {

            // Test for the other Motorola file API
            try {
                Class.forName("com.motorola.io.FileConnection");

                softKeyLeft = -21;
                softKeyRight = -22;
                UP = -1;
                DOWN = -6;
                LEFT = -2;
                RIGHT= -5;
                FIRE = -20;
            } catch (Throwable throwable1) {

                // Test on Siemens
                try {
                    Class.forName("com.siemens.mp.io.file.FileConnection");

                    softKeyLeft = -1;
                    softKeyRight = -4;
                    UP = -59;	// Up arrow
                    DOWN = -60;	// Down arrow
                    LEFT = -61;	// Left arrow
                    RIGHT= -62;	// Right arrow
                    FIRE = -26;	// Center select key
                    GREEN = -11;
                    clearKey = -11;
                } catch (Throwable throwable2) {
                    // Test on other
                    try {
                        // Sets the same values the fields already start with.
                        Class.forName("javax.microedition.io.file.FileConnection");

                        softKeyLeft = -6;
                        softKeyRight = -7;
                        UP = -1;
                        DOWN = -2;
                        LEFT = -3;
                        RIGHT = -4;
                        FIRE = -5;
                        clearKey = -8;
                        GREEN = -10;
                    } catch (Throwable throwable3) {
                        // keep the default key codes
                    }
                }
            }
        }

        // Try to get a path to a writable folder

        // Look in storage for saved folder name (from a previous run)
        if (AppMain.hasRecordStore("folder")) {
            // A folder saved by an earlier run takes priority, so the detection below only runs
            // while no result has been stored yet.
            AppMain.saveFolder = AppMain.readRecord("folder");
            APPDIR = saveFolder;
            return;
        }
        String folder = System.getProperty("com.siemens.mp.systemfolder.pictures");
        if (!AppMain.isEmptyValue(folder))
        {
            try {
                // The property's path loses everything up to its first '/' and gets the "4:/"
                // root. The rewritten path is kept only if it exists; otherwise the raw property
                // value goes on to the general part.
                fileStore.open("4:/" + folder.substring(folder.indexOf('/') + 1, folder.length()), 1);
                if (fileStore.exists())
                    folder = "4:/" + folder.substring(folder.indexOf('/') + 1, folder.length());
                fileStore.close();
            } catch (Exception ignored) {}
        } else {
            folder = System.getProperty("fileconn.dir.photos");
            if (!AppMain.isEmptyValue(folder))
            {
                if (folder.startsWith("file:///"))
                    folder = folder.substring(8, folder.length());
                String prefix = System.getProperty("fileconn.dir.memorycard");
                if (!AppMain.isEmptyValue(prefix)) {
                    prefix = prefix.substring(8, prefix.length());

                    try {
                        fileStore.open(prefix + folder.substring(folder.indexOf('/') + 1, folder.length()));
                        if (fileStore.exists())
                            folder = prefix + folder.substring(folder.indexOf('/') + 1, folder.length());
                        fileStore.close();
                    } catch (Exception ignored) {}
                }
            }
        }
        // General part
        if (folder != null) {
            // Any usable result gets a trailing '/'. A value isEmptyValue rejects, such as null,
            // "0" or blanks, becomes "" and turns saving off.
            folder = folder.trim();
        }
        if (!AppMain.isEmptyValue(folder)) {
            if (!folder.endsWith("/")) {
                folder = folder + "/";
            }
        } else {
            folder = "";
        }

        AppMain.saveFolder = folder;
        APPDIR = saveFolder;
        // Stored even when empty, so later runs skip detection and reuse this value.
        AppMain.writeRecord("folder", AppMain.saveFolder);
    }

    public static void setMidlet(MIDlet midlet) {
        initialize(midlet);
    }

    /**
     * Store names are the decimal hashCode of the given name, the same mapping readRecord and
     * writeRecord use. Opening without create throws when the store is missing, so any failure,
     * not only a missing store, reports false.
     */
    public static boolean hasRecordStore(String storeName) {
        try {
            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore(String.valueOf(storeName.hashCode()), false);
            if (recordStore != null)
                recordStore.closeRecordStore();
            return true;
        } catch (Throwable throwable) {
            return false;
        }
    }

    /**
     * Reads only record 1 and decodes it as UTF-8. writeRecord's delete-then-add keeps that record
     * as the only one in the store. Any failure yields "".
     */
    public static String readRecord(String recordName) {
        String record = "";
        RecordStore recordStore = null;
        try {
            recordStore = RecordStore.openRecordStore(String.valueOf(recordName.hashCode()), false);
            byte[] bytes = recordStore.getRecord(1);
            if (recordStore != null)
                recordStore.closeRecordStore();
            record = new String(bytes, "UTF-8");
        } catch (Throwable ignored) {
            try {
                recordStore.closeRecordStore(); // record 1 missing or unreadable: the store was left open
            } catch (Throwable notOpen) {}
        }
        return record;
    }

    public static void writeRecord(String recordName, String data) {
        try {
            RecordStore recordStore = null;
            // Opening with create and then deleting drops the whole old store, so the add below
            // starts a new store whose single record is the one readRecord reads.
            recordStore = RecordStore.openRecordStore(String.valueOf(recordName.hashCode()), true);
            recordStore.closeRecordStore();
            RecordStore.deleteRecordStore(String.valueOf(recordName.hashCode()));
        } catch (Throwable throwable) {}
        // Failures in either step are swallowed, so the caller gets no sign that the value was not
        // stored.
        try {
            byte[] bytes = data.getBytes("UTF-8");
            RecordStore recordStore = null;
            recordStore = RecordStore.openRecordStore(String.valueOf(recordName.hashCode()), true);
            recordStore.addRecord(bytes, 0, bytes.length);
            if (recordStore != null)
                recordStore.closeRecordStore();
        } catch (Throwable ignored) {}
    }

    /**
     * Checks if a value should be regarded as empty
     * (null, "null", "0", "0.0", blank).
     */
    public static boolean isEmptyValue(String str) {
        // A stored "0" or "null" counts as empty, just like null or whitespace; for example, "  "
        // trims to length 0 and returns true.
        if (null == str) return true;
        try {
            if (str.equals("null")) return true;
        } catch (Exception ignored) {}
        try {
            if (str.equals("0")) return true;
        } catch (Exception ignored) {}
        try {
            if (str.equals("0.0")) return true;
        } catch (Exception ignored) {}
        try {
            if (str.trim().length() == 0) return true;
        } catch (Exception ignored) {}
        return false;
    }

    public static boolean isBlank(String str) {
        return isEmptyValue(str);
    }

    /**
     * Pads only to two characters: "7" becomes "07", while a four-digit year passes unchanged.
     */
    private static String padTwoDigits(String str) {
        if (str.length() < 2) {
            str = "0" + str;
        }
        return str;
    }

    /**
     * Returns 0 when the current screen is not a CommandCanvas, -1 when saveFolder is empty or any
     * step throws, and 1 after a PNG of that screen is written.
     */
    public static int saveScreenshot() {
        if (currentDisplayable instanceof CommandCanvas) {
            DataOutputStream outputStream = null;
            try {
                if (AppMain.isEmptyValue(saveFolder)) return -1;
                Calendar calendar = Calendar.getInstance();
                // Calendar fields 11, 12, 13, 5, 2 and 1 are hour of day, minute, second, day of
                // month, month and year. The month is zero-based, hence the +1, so month index 2
                // is written as "03".
                String hours = padTwoDigits(calendar.get(11) + "");
                String minutes = padTwoDigits(calendar.get(12) + "");
                String seconds = padTwoDigits(calendar.get(13) + "");
                String day = padTwoDigits(calendar.get(5) + "");
                String month = padTwoDigits((calendar.get(2) + 1) + "");
                String year = padTwoDigits(calendar.get(1) + "");
                String date = hours + "." + minutes + "." + seconds + '_' + day + "." + month + "." + year;
                String title = ((CommandCanvas) currentDisplayable).getTitle();
                // Keeps the title a single file name part: '/' and '\' become '-', and ':' becomes
                // '.'.
                title = StringUtil.replace(title, "/", "-");
                title = StringUtil.replace(title, "\\", "-");
                title = StringUtil.replace(title, ":", ".");
                // The name is folder + MIDlet-Name attribute + "_" + title + "_" + time "HH.MM.SS"
                // + "_" + date "DD.MM.YYYY" + ".png".
                String fileName = saveFolder + midlet.getAppProperty("MIDlet-Name") + "_" + title + "_" + date + ".png";
                // Delete old file
                fileStore.open(fileName);
                if (fileStore.exists()) {
                    fileStore.delete();
                    fileStore.create();
                } else {
                    fileStore.create();
                }
                // Open the output stream
                outputStream = fileStore.openDataOutputStream();
                // Encode the png file and save it
                ImageEncoder.encode(
                        captureScreen((CommandCanvas) currentDisplayable, false),
                        outputStream, 3, -1, null
                );
                outputStream.flush();
                outputStream.close();
                fileStore.close();
                return 1;
            } catch (Throwable throwable) {
                System.out.println(throwable.toString());
                // outputStream is still null when the failure came before it was opened; the
                // resulting exception is ignored and fileStore is closed anyway.
                try {
                    outputStream.close();
                } catch (Throwable notOpen) {}
                fileStore.close();
                return -1;
            }
        } else {
            return 0;
        }
    }

    /**
     * Same flow and return codes as saveScreenshot, minus the 0 case. The name gets saveFolder in
     * front and ".png" after, and an existing file is deleted before the new one is created.
     */
    public static int saveImage(Image image, String fileName) {
        DataOutputStream outputStream = null;
        try {
            if (AppMain.isEmptyValue(saveFolder)) return -1;
            fileName = saveFolder + fileName + ".png";
            // Delete old file
            fileStore.open(fileName);
            if (fileStore.exists()) {
                fileStore.delete();
                fileStore.create();
            } else {
                fileStore.create();
            }
            // Open the output stream
            outputStream = fileStore.openDataOutputStream();
            // Encode the png file and save it
            ImageEncoder.encode(image, outputStream, 3, -1, null);
            outputStream.flush();
            outputStream.close();
            fileStore.close();
            return 1;
        } catch (Throwable throwable) {
            System.out.println(throwable.toString());
            try {
                outputStream.close();
            } catch (Throwable notOpen) {}
            fileStore.close();
            return -1;
        }
    }

    /**
     * The wait thread starts only over a CommandCanvas; over any other screen nothing happens.
     */
    public static void startBackgroundTask() {
        if (currentDisplayable instanceof CommandCanvas) {
            new WaitScreenThread().start();
        }
    }

    /**
     * Puts the remembered current screen back on the display before stopping the wait screen.
     */
    public static void endBackgroundTask() {
        setCurrent(currentDisplayable);
        waitScreen.end();
    }

    public static Theme getPalette() {
        return palette;
    }

    public static void applyTheme(String theme) {
        palette.applyText(theme);
    }

    public static void applyBuiltInTheme(int number) {
        palette.applyBuiltIn(number);
    }

    /**
     * Ends a running wait screen first, then moves current into previous and shows the new screen
     * through setCurrent.
     */
    public static void setDisplayable(Displayable displayable) {
        if (AppMain.waitScreen.running) {
            AppMain.waitScreen.end();
        }
        previousDisplayable = currentDisplayable;
        currentDisplayable = displayable;
        setCurrent(displayable);
    }

    public static void setScreenWithTransition(CommandCanvas screen, int mode) {
        if (AppMain.waitScreen.running) {
            AppMain.waitScreen.end();
        }
        boolean doTransition = false;
        // The check reads the outgoing screen before it is replaced. The slide runs only when
        // leaving a CommandCanvas with ThemeRenderer's cache on; otherwise the switch is
        // immediate, as in setScreen. The new screen is recorded as current even while the
        // SlideTransition is what the display shows.
        if (AppMain.currentDisplayable instanceof CommandCanvas) {
            doTransition = true;
        }
        previousDisplayable = currentDisplayable;
        currentDisplayable = screen;
        if (doTransition && ThemeRenderer.isCacheEnabled()) {
            transitionCanvas = null;
            transitionCanvas = new SlideTransition(screen, mode);
            setCurrent(transitionCanvas);
        } else {
            setCurrent(screen);
        }
    }

    public static void setScreen(CommandCanvas displayable) {
        if (AppMain.waitScreen.running) {
            AppMain.waitScreen.end();
        }
        previousDisplayable = currentDisplayable;
        currentDisplayable = displayable;

        setCurrent(displayable);
    }

    // a screen made current while a message of main.showError is up goes under the message: it stays up
    // until its timeout or its command (MicroEmulator applies the calls in order)
    static void setCurrent(Displayable displayable) {
        display.setCurrent(displayable);
        if (main.instance != null && main.instance.alertScreen != null)
            display.setCurrent(main.instance.alertScreen);
        else if (main.instance != null && main.instance.messageForm != null) // the message drawn by the program itself
            display.setCurrent(main.instance.messageForm);
    }

    /**
     * Leaves currentDisplayable and previousDisplayable unchanged and calls display.setCurrent
     * directly, so the message check in setCurrent does not apply. The alert gets a darkened
     * capture of the canvas as its background and the canvas as its next screen.
     */
    public static void showTransition(AlertScreen alertScreen, CommandCanvas commandCanvas) {
        if (AppMain.waitScreen.running) {
            AppMain.waitScreen.end();
        }
        // repaint only queues a paint; the capture below draws the canvas itself by calling paint
        // on the image's Graphics.
        commandCanvas.repaint();
        Image screenCapture = AppMain.captureScreen(commandCanvas, true);
        alertScreen.setBackgroundAndNext(screenCapture, commandCanvas);
        display.setCurrent(alertScreen);
    }

    public static Displayable getCurrentDisplayable() {
        return currentDisplayable;
    }

    public static Displayable getPreviousDisplayable() {
        return previousDisplayable;
    }

    /**
     * The screen to go back to from an alert drawn over it (showTransition does not
     * change the current screen).
     */
    public static Displayable previousScreen() {
        return currentDisplayable;
    }

    static Image[] getMenuImages() {
        return menuImages;
    }

    public static void setCurrentScene(Overlay overlay) {
        currentScene = overlay;
    }

    public static Overlay getCurrentScene() {
        return currentScene;
    }

    public static void setPointerEvents(boolean pointerEvents) {
        AppMain.pointerEvents = pointerEvents;
    }

    public static boolean isPointerEvents() {
        return pointerEvents;
    }

    public static void setKeyMode(boolean keyMode) {
        AppMain.keyMode = keyMode;
    }

    public static boolean isKeyMode() {
        return keyMode;
    }

    /**
     * With transition false the result is a plain copy of what paint draws; with true, a black
     * shade is drawn over that copy.
     */
    public static Image captureScreen(CommandCanvas canvas, boolean transition) {
        Image screenCapture = Image.createImage(canvas.getWidth(), canvas.getHeight());

        if (canvas != null) {
            Graphics g = screenCapture.getGraphics();
            canvas.paint(g);

            if (transition) {
                // The buffer is sized once from a ScrollableForm's full width and height and
                // filled with 0x9F000000. Alpha 0x9F is 159 of 255, so the shade is roughly 62%
                // opaque black.
                if (argbBuffer == null) {
                    ScrollableForm scrollableForm = new ScrollableForm("");
                    argbBuffer = new int[scrollableForm.getWidth() * scrollableForm.getHeight()];
                    for (int i = 0, c = argbBuffer.length; i < c; i++) {
                        // semi-transparent black shade
                        argbBuffer[i] = 0x9F000000;
                    }
                }

                // The scanline length is the canvas width, so the buffer must hold at least width
                // × height of this canvas. Alpha processing is on, so the shade blends over the
                // copy.
                g.drawRGB(argbBuffer, 0, canvas.getWidth(),
                        0, 0, canvas.getWidth(), canvas.getHeight(),
                        true);
            }
        }
        return screenCapture;
    }

    /**
     * Pauses run through Thread.sleep, so the calling thread is blocked for their sum. For
     * example, "200v100p300v" vibrates 200, sleeps 100, then vibrates 300. A 'v' with no 'p' after
     * it leaves the offset just past the 'v'. A leading 'v' or any unparsable number ends the
     * pattern quietly, keeping the steps already played.
     */
    public static void vibrate(String vibrateData) {
        if (vibrateData == null || vibrateData.equals("")) return;

        try {
            // format: <duration>v[<pause>p]...
            int offset = 0;
            int vibIndex;
            int timeout = 0;

            while ((vibIndex = vibrateData.indexOf('v', offset)) != -1) {
                if (vibIndex == 0) {
                    break;
                }

                String vibString = vibrateData.substring(offset, vibIndex);
                int vibration = Integer.parseInt(vibString);

                display.vibrate(vibration);

                offset = vibIndex + 1;
                int pauseIndex = vibrateData.indexOf('p', offset);

                if (pauseIndex != -1) {
                    String timeString = vibrateData.substring(offset, pauseIndex);
                    timeout = Integer.parseInt(timeString);

                    Thread.sleep(timeout);

                    offset = pauseIndex + 1;
                }
            }
        } catch (Exception ignored) {}
    }

    public static void playEffect(String vibrateData) {
        vibrate(vibrateData);
    }
}
