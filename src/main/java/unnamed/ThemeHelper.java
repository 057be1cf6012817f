package unnamed;

/**
 * Backlight control (option "Управление подсветкой"): keeps the level asked for, 0..255.
 */
public final class ThemeHelper {
    private static ThemeHelper instance;
    int level = 255;

    private ThemeHelper() {
    }

    public static ThemeHelper getInstance(main midlet) {
        if (instance == null) {
            instance = new ThemeHelper();
        }
        return instance;
    }

    public final void setBrightness(int level) {
        this.level = level;
    }
}
