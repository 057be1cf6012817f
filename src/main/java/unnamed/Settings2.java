package unnamed;

/**
 * Screen metrics that a LayoutMetrics takes from its owner when it has none of its own.
 */
public final class Settings2 {
    public int width;
    public int height;
    public int depth;
}
