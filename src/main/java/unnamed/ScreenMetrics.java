package unnamed;

/**
 * Screen metrics that a LayoutMetrics takes from its owner when it has none of its own.
 */
public final class ScreenMetrics {
    /**
     * Values a LayoutMetrics falls back on. All of them start at 0.
     */
    public int width;
    public int height;
    public int depth;
}
