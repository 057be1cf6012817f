package unnamed;

/**
 * WeatherWidget's name of SkyCanvas (the sun and moon over the widget).
 */
final class MoonPhaseView extends SkyCanvas {
    MoonPhaseView(boolean fullScreen) {
        super(fullScreen);
    }
}
