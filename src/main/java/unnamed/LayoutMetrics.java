/*
 * Holds a caption, an order value and a width, height and depth for one layout entry. Each getter
 * returns the owner ScreenMetrics dimension while fromParent is set, and the constructor's value
 * otherwise.
 */
package unnamed;

public final class LayoutMetrics {
  public int order;
  private int defaultWidth;
  private int defaultHeight;
  private int defaultDepth;
  public String caption;
  private boolean fromParent;
  private final ScreenMetrics owner;

  public LayoutMetrics(ScreenMetrics owner, String str, int val, int layoutWidth, int layoutHeight, int layoutDepth) {
    this.owner = owner;
    defaultWidth = 0;
    defaultHeight = 0;
    defaultDepth = 0;
    fromParent = true;
    order = val;
    defaultWidth = layoutWidth;
    defaultHeight = layoutHeight;
    defaultDepth = layoutDepth;
    caption = str;
    // Construction ends with fromParent false, so the getters return layoutWidth, layoutHeight and
    // layoutDepth instead of the owner's values.
    fromParent = false;
  }

  public final int getWidth() {
    if (fromParent) {
      return owner.width;
    }

    return defaultWidth;
  }

  public final int getHeight() {
    if (fromParent) {
      return owner.height;
    }

    return defaultHeight;
  }

  public final int getDepth() {
    if (fromParent) {
      return owner.depth;
    }

    return defaultDepth;
  }
}
