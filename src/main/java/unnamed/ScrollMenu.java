/*
 * Lays out a popup list of text items with optional icons. setItems measures the widest entry,
 * limits the shown rows by the screen height, derives the scroll bar length and step, and centers
 * the box. setX and setY then place it, either by special codes or by absolute values. setY reads
 * totalHeight and setX reads boxWidth, so both depend on setItems, which calls them itself with
 * the centering code.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

public final class ScrollMenu {
    String[] items;
    int WIDTH;
    int HEIGHT;
    private int visibleRows;
    private int visibleHeight;
    int boxWidth;
    int totalHeight;
    int visibleItemCount;
    int posY;
    int posX;
    int scrollOffset;
    int lastY;
    int selectedIndex;
    int startY;
    int scrollBarLength;
    private int minScrollLength = 15;
    int scrollSpeed = 6;
    double scrollProgress;
    double scrollStep;
    Font font;
    int lineHeight;
    Image[] icons = null;
    int scrollBarWidth = 5;

    Theme theme = null;
    
    public ScrollMenu(String[] items, Image[] icons, int width, int height) {
        theme = AppMain.getPalette();
        WIDTH = width;
        HEIGHT = height;
        this.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
        this.lineHeight = this.font.getHeight();
        setItems(items, icons);
    }

    /**
     * Returns count × lineHeight capped at visibleHeight. As a side effect, it sets
     * visibleItemCount to the smaller of count and visibleRows.
     */
    public final int computeContentHeight() {
        int totalHeight = 0;
        if (items != null) {
            int count = items.length;
            totalHeight += count * lineHeight;

            if (totalHeight > visibleHeight) {
                totalHeight = visibleHeight;
            }

            if (count >= visibleRows) {
                visibleItemCount = visibleRows;
            } else {
                visibleItemCount = count;
            }
        }

        return totalHeight;
    }

    public final void setItems(String[] items, Image[] icons) {
        // A null list is ignored and leaves every earlier value in place; a non-null one resets
        // selection and scroll to the top.
        if (items != null) {
            this.items = items;

            // Icons are used only when there is one per item; otherwise each item gets a null
            // icon, so icons[i] can be read in the width loop below.
            if (icons != null && icons.length == this.items.length) {
                this.icons = icons;
            } else {
                if (this.items != null) {
                    int length = this.items.length;
                    if (length > 0) {
                        this.icons = new Image[length];
                        for (int i = 0; i < length; i++) {
                            this.icons[i] = null;
                        }
                    }
                }
            }

            // HEIGHT 320 and lineHeight 20 give (290 / 20) - 3 = 11 rows and a visibleHeight of
            // 220.
            this.visibleRows = ((this.HEIGHT - 30) / lineHeight) - 3;
            this.visibleHeight = this.visibleRows * lineHeight;

            int menuWidth = 0;
            int itemWidth;

            if (this.items != null) {
                for (int i = 0; i < this.items.length; i++) {
                    itemWidth = this.font.stringWidth(this.items[i]);

                    if (this.icons[i] != null) {
                        int iconWidth = this.icons[i].getWidth();
                        int iconHeight = this.icons[i].getHeight();
                        // An icon adds its width plus 4 only when it is at most 30 wide and at
                        // most lineHeight + 5 tall.
                        if (iconWidth <= 30 && iconHeight <= this.lineHeight + 5) {
                            itemWidth += iconWidth + 4;
                        }
                    }

                    if (itemWidth > menuWidth) menuWidth = itemWidth;
                }
            }

            // Adds 30 pixels of padding and keeps the box narrower than the screen.
            if (menuWidth > 0) menuWidth += 30;
            if (menuWidth > this.WIDTH) menuWidth = this.WIDTH - 1;
            this.boxWidth = menuWidth;
            this.totalHeight = this.computeContentHeight();
            this.lastY = this.posY;
            this.startY = this.posY;
            this.selectedIndex = 0;
            this.scrollOffset = 0;
            this.scrollProgress = 0;

            int length;
            if (this.items != null && (length = this.items.length) > 0) {
                // The bar shrinks by one line per hidden item. With 20 items, 11 rows and
                // lineHeight 20: 220 - 20 × 9 = 40, so each step moves a full line. With 30 items,
                // 220 - 380 falls below the 15-pixel minimum, so the bar is 15 long and the step
                // is (220 - 15) / 20 = 10.25.
                this.scrollBarLength = this.totalHeight - (this.lineHeight * (length - this.visibleItemCount));
                if (this.scrollBarLength <= minScrollLength) {
                    this.scrollBarLength = minScrollLength;
                    this.scrollStep = this.totalHeight - this.scrollBarLength;
                    this.scrollStep /= (length - this.visibleItemCount + 1);
                } else {
                    this.scrollStep = this.lineHeight;
                }

            }

            setX(-1000);
            setY(-1000);
        }
    }

    // -5000: bottom, -4000: top, -1000: centered, otherwise an absolute position
    public final void setY(int value) {
        int menuHeight = this.totalHeight;

        switch(value) {
            case -5000:
                this.posY = this.HEIGHT - menuHeight;
                break;
            case -4000:
                this.posY = 0;
                break;
            case -1000:
                this.posY = (this.HEIGHT - menuHeight) / 2;
                break;
            default:
                this.posY = value;
                break;
        }

        this.lastY = this.posY;
        this.startY = this.posY;
    }

    // -3000: right, -2000: left, -1000: centered, otherwise an absolute position
    public final void setX(int value) {
        switch (value) {
            case -3000:
                this.posX = this.WIDTH - this.boxWidth;
                break;
            case -2000:
                this.posX = 0;
                break;
            case -1000:
                this.posX = (this.WIDTH - this.boxWidth) / 2;
                break;
            default:
                this.posX = value;
        }
    }
}
