/*
 * Scrollable single-column list canvas. Items are strings with optional thumbnails, kept in
 * parallel arrays of texts, images, enabled flags and selected flags. setContents rebuilds these
 * arrays together and ends with reset, which recomputes the page size, the scrollbar thumb and the
 * focus position. Key handling moves focus by keeping focusIndex, focusY and topIndex in step,
 * wrapping at both ends and skipping disabled items, while scrollAccum tracks the thumb.
 * drawContent reads that shared state to paint the focus bar, the visible rows and the scrollbar.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ChoiceList extends CommandCanvas {

	/** OK command. */
	public static final MenuCommand okCommand = new MenuCommand("OK", 1);
	/**
	 * Alias of okCommand: the same object, so either name matches commands passed to a handler.
	 */
	public static final MenuCommand SELECT_COMMAND = okCommand;

	// Model
	private boolean[] enabled; // Enable flags.
	/**
	 * Parallel to items and null while the list is empty, because createFlags returns null for
	 * zero items.
	 */
	private boolean[] selected; // Select flags.
	/**
	 * Entries may be null; an image wider than 30 px or more than 5 px taller than the font is not
	 * drawn.
	 */
	private Image[] images; // Thumbnail images.
	private String[] items; // Item strings.
	/**
	 * Equals items.length, or 0 when items is null; every loop takes its bound from here, not from
	 * the arrays.
	 */
	private int itemCount; // Item count.
	/**
	 * Holds a Choice constant and is assigned only in the constructor, so it is always IMPLICIT.
	 */
	private int type; // Choice type.
	/**
	 * Index into items of the focused row; -1 when reset finds no enabled item.
	 */
	private int focusIndex;
	/**
	 * Pixel top of the focus bar inside the content area, a multiple of the font height while
	 * focus is on screen.
	 */
	private int focusY;

	// View
	private boolean allDisabled = false;
	/**
	 * Index of the first item drawn, so the focused row sits focusIndex - topIndex rows down.
	 */
	private int topIndex;
	/**
	 * Rows actually drawn: the smaller of pageSize and itemCount.
	 */
	private int visibleRows;
	private int pageSize;
	private int thumbHeight;
	private int minThumbHeight = 15;
	private int scrollbarWidth = 5;
	/**
	 * Thumb top in pixels: the truncated scrollAccum, except at the first and last item, where
	 * drawContent pins it.
	 */
	private int scrollOffset;
	/**
	 * Exact thumb position kept as a double, so fractional scrollStep values are not rounded away
	 * one step at a time.
	 */
	private double scrollAccum;
	/**
	 * Pixels the thumb moves for each scrolled row.
	 */
	private double scrollStep;

	public ChoiceList(String title, int type, String[] stringElements,
			Image[] imageElements) {
		super.title = title;
		// The type argument is not used; every list is implicit.
		int listType = Choice.IMPLICIT;
		// Maps Choice constants to the same numbers (MULTIPLE 2, EXCLUSIVE 1, else 3); with
		// listType fixed, 3 is always stored.
		if (listType == Choice.MULTIPLE)
			this.type = 2;
		else if (listType == Choice.EXCLUSIVE)
			this.type = 1;
		else
			this.type = 3;
		if (stringElements != null) {
			stringElements = StringUtil.cleanItems(stringElements, false, true,
					true);
		}
		// Images are kept only when their count equals the item count after cleaning; setContents
		// then resets focus.
		setContents(stringElements, imageElements, null, null);
		addCommand(okCommand);
	}

	final void resume() {
	}

	final void pause() {
	}

	/**
	 * Returns itemCount copies of flag, or null for an empty list, so itemCount must be set before
	 * calling.
	 */
	private boolean[] createFlags(boolean flag) {
		int n;
		if ((n = itemCount) > 0) {
			boolean[] temp = new boolean[n];
			for (int i = 0; i < n; i++) {
				temp[i] = flag;
			}
			return temp;
		}
		return null;
	}

	/**
	 * Replaces images with all-null entries, one per item; with no items the old array is left as
	 * it is.
	 */
	private void createImages() {
		int n;
		if ((n = itemCount) > 0) {
			images = new Image[n];
			for (int i = 0; i < n; i++) {
				images[i] = null;
			}
		}
	}

	/**
	 * Recomputes rows and scrollbar, then puts focus on the first enabled item at the top.
	 * Example: contentHeight 200 and font 20 give pageSize 10; with 12 items the thumb is 200 -
	 * 20*2 = 160 px and each row moves it 20 px, covering the 40 px of track exactly.
	 */
	final void reset() {
		// Set visible rows according to if the item count is greater than page
		// size.
		int height = contentHeight;
		pageSize = height / smallFontSize;
		if (itemCount >= pageSize) {
			visibleRows = pageSize;
		} else {
			visibleRows = itemCount;
		}

		focusY = 0;
		scrollOffset = 0;
		focusIndex = 0;
		topIndex = 0;
		scrollAccum = 0;

		int n;
		if ((n = itemCount) > 0) {
			thumbHeight = height - smallFontSize * (n - visibleRows);
			// A thumb of 15 px or less is clamped (e.g. 25 items: 200 - 20*15 = -100); the 185 px
			// left are split into 15 + 1 = 16 steps of 11.5625 px.
			if (thumbHeight <= minThumbHeight) {
				thumbHeight = minThumbHeight;
				scrollStep = ((double) (height - thumbHeight))
						/ ((n - visibleRows) + 1);
			} else {
				scrollStep = smallFontSize;
			}
		}

		int i;
		int n1 = itemCount;
		int Max;

		// Skips leading disabled items: focusIndex advances with j, scrolling the window once
		// focus passes the visible rows, and stops at the first enabled item.
		if (enabled == null) {
			i = 0;
		} else {
			i = enabled.length;
		}
		if (n1 > 0) {
			for (int j = 0; j < i; j++) {
				Max = n1;
				if (enabled[j]) {
					break;
				}
				// The last item still disabled means none is enabled: focus becomes -1 and the bar
				// moves below the content area.
				if (focusIndex == Max - 1) {
					focusIndex = -1;
					focusY = height + 10;
					scrollOffset = 0;
					scrollAccum = 0;
					break;
				}
				if (focusIndex > visibleRows - 1) {
					focusIndex++;
					topIndex++;
					scrollAccum += scrollStep;
					scrollOffset = (int) scrollAccum;
				} else {
					focusIndex++;
					focusY += smallFontSize;
				}
			}
		}
	}

	/**
	 * Paints the focus bar first so the text lands on top of it, then up to visibleRows items from
	 * topIndex, then the scrollbar when not all items fit.
	 */
	final void drawContent(Graphics g, int w, int h) {

		int n = itemCount;
		int fontHeight = smallFontSize;

		if (n > 0) {
			// Draw focused gradient box
			if (n > visibleRows) {
				theme.fillGradient(g, 0, focusY, w - scrollbarWidth - 1,
						fontHeight, true, theme.focusStartColor,
						theme.focusEndColor);
				g.setColor(theme.focusBorderColor);
				g.drawRect(0, focusY, w - scrollbarWidth - 1, fontHeight);
			} else {
				theme.fillGradient(g, 0, focusY, w - 1, fontHeight, true,
						theme.focusStartColor, theme.focusEndColor);
				g.setColor(theme.focusBorderColor);
				g.drawRect(0, focusY, w - 1, fontHeight);
			}
		}
		int y = 0;
		int count = 0;
		int x = 2;

		g.setFont(smallFont);

		// Draw the items.
		Image[] menuImages = AppMain.getMenuImages();
		for (int i = topIndex; i < n; i++) {
			boolean selectFlag = selected[i];
			Image image = images[i];
			int half = y + fontHeight / 2;
			// Markers use fixed menu image slots: 2 and 3 for an unselected and a selected radio,
			// 0 and 1 for a checkbox; an oversized marker is skipped and the text stays at x = 2.
			if (type == 1) {
				// Radio
				if (menuImages != null) {
					int menuW = menuImages[2].getWidth();
					int menuH = menuImages[2].getHeight();
					if (menuW > 30 || menuH > fontHeight) {
						// Invalid image
					} else {
						if (selectFlag)
							ThemeRenderer.drawCachedImage(g,
									menuImages[3], 2, half,
									Graphics.VCENTER | Graphics.LEFT);
						else
							ThemeRenderer.drawCachedImage(g,
									menuImages[2], 2, half,
									Graphics.VCENTER | Graphics.LEFT);
						x = (2 + menuW) + 2;
					}
				}
			} else if (type == 2) {
				// Checkbox.
				if (menuImages != null) {
					int menuW = menuImages[0].getWidth();
					int menuH = menuImages[0].getHeight();
					if (menuW > 30 || menuH > fontHeight) {
						// do nothing
					} else {
						if (selectFlag)
							ThemeRenderer.drawCachedImage(g,
									menuImages[1], 2, half,
									Graphics.VCENTER | Graphics.LEFT);
						else
							ThemeRenderer.drawCachedImage(g,
									menuImages[0], 2, half,
									Graphics.VCENTER | Graphics.LEFT);
						x = (2 + menuW) + 2;
					}
				}
			}
			// Draw the image.
			if (image != null) {
				int imageW = image.getWidth();
				int imageH = image.getHeight();
				if (imageW > 30 || imageH > fontHeight + 5) {
					// do nothing
				} else {
					ThemeRenderer.drawCachedImage(g, image, x, half,
							Graphics.VCENTER | Graphics.LEFT);
					x = x + imageW + 2;
				}
			}

			// Draw the text.
			// Set pen color.
			g.setColor(theme.textColor);
			// Disabled color.
			if (!enabled[i]) {
				g.setColor(theme.disabledTextColor);
			}
			// Focused color.
			if (i == focusIndex) {
				// Applied last, so a focused disabled item is shown in the focus color.
				g.setColor(theme.focusTextColor);
			}
			ThemeRenderer.drawOutlinedString(g, items[i], x, y + 2, 0);
			y += fontHeight;
			count++;
			// x goes back to 2 because markers and images push it right for the row just drawn
			// only.
			x = 2;
			if (count == visibleRows) {
				break;
			}
		}
		// Scrollbar.
		int drawY = 0;

		n = itemCount;

		int SCROLLBAR_W = scrollbarWidth;

		// The thumb is pinned at the first and last item to absorb truncation drift: 15 steps of
		// 11.5625 give 173, while the pinned bottom with h 200 and thumb 15 is 184.
		if (n > visibleRows) {
			if (focusIndex == 0)
				scrollOffset = 0;
			if (focusIndex == n - 1)
				scrollOffset = (h - thumbHeight) - 1;
			theme.fillGradient(g, w - SCROLLBAR_W, drawY, SCROLLBAR_W, h - 1,
					false, theme.trackStartColor, theme.trackEndColor);
			theme.fillGradient(g, w - SCROLLBAR_W + 1, drawY + scrollOffset,
					SCROLLBAR_W - 1, thumbHeight - 1, false,
					theme.thumbStartColor, theme.thumbEndColor);
			g.setColor(theme.thumbBorderColor);
			g.drawRect(w - SCROLLBAR_W + 1, drawY + scrollOffset,
					SCROLLBAR_W - 1, thumbHeight - 1);
		}
	}

	/**
	 * The number keys count only when AppMain.isKeyMode() is true. UP and DOWN move focus one item
	 * with wraparound, then keep going in the same direction past disabled items.
	 */
	final void onCommandCode(int keyCode) {
		if ((keyCode == AppMain.DOWN)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM8)) {
			int n = itemCount;
			int fontHeight = smallFontSize;
			// offset is the index of the last visible row; focus on it with focusY at its top
			// means the window scrolls instead of the bar moving.
			int offset = visibleRows - 1;
			if (n > 1 && !allDisabled) {
				if (focusIndex == n - 1) {
					focusY = 0;
					scrollOffset = 0;
					scrollAccum = 0;
					focusIndex = 0;
					topIndex = 0;
				} else if (focusIndex >= offset
						&& focusY == offset * fontHeight) {
					topIndex++;
					focusIndex++;
					scrollAccum += scrollStep;
					scrollOffset = (int) scrollAccum;
				} else {
					focusY += fontHeight;
					focusIndex++;
				}
				// Jump disabled items
				if (n > 0) {
					// Repeats the same step until an enabled item is reached, so the loop needs
					// some item to be enabled, which the allDisabled check guards.
					while (true) {
						if (enabled[focusIndex]) {
							break;
						}

						if (focusIndex == n - 1) {
							focusIndex = 0;
							topIndex = 0;
							focusY = 0;
							scrollOffset = 0;
							scrollAccum = 0;
						} else if (focusIndex >= offset
								&& focusY == offset * fontHeight) {
							focusIndex++;
							topIndex++;
							scrollAccum += scrollStep;
							scrollOffset = (int) scrollAccum;
						} else {
							focusIndex++;
							focusY += fontHeight;
						}
					}
				}
			}
		}
		if ((keyCode == AppMain.UP)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM2)) {
			int n = itemCount;
			int fontHeight = smallFontSize;
			int offset = visibleRows;
			if (n > 1 && !allDisabled) {
				// Wraps to the last item on the bottom row, showing the final visibleRows items;
				// e.g. 25 items with 10 visible give topIndex 15 and focusY 9 * font height.
				if (focusIndex == 0) {
					focusIndex = (n - 1);
					focusY = (offset - 1) * fontHeight;
					scrollOffset = (contentHeight - thumbHeight);
					// Synced so later upward steps subtract from the bottom position.
					scrollAccum = scrollOffset;
					topIndex = n - offset;
				} else if (focusY == 0) {
					focusIndex--;
					topIndex--;
					scrollAccum -= scrollStep;
					scrollOffset = (int) scrollAccum;
				} else {
					focusIndex--;
					focusY -= fontHeight;
				}

				// Jump disabled items
				if (n > 0) {
					while (true) {
						if (enabled[focusIndex]) {
							break;
						}
						if (focusIndex == 0) {
							focusIndex = (n - 1);
							focusY = (offset - 1) * fontHeight;
							scrollOffset = (contentHeight - thumbHeight) - 1;
							scrollAccum = scrollOffset;
							topIndex = n - offset;
						} else if (focusY == 0) {
							focusIndex--;
							topIndex--;
							scrollAccum -= scrollStep;
							scrollOffset = (int) scrollAccum;
						} else {
							focusIndex--;
							focusY -= fontHeight;
						}
					}
				}
			}
		}
		if ((keyCode == AppMain.FIRE)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM5)) {
			// With type always IMPLICIT, the default case runs and okCommand goes to the handler,
			// which can read getSelectedIndex.
			switch (type) {
			case Choice.EXCLUSIVE:
				int selectedIndex = getSelectedIndex();
				setSelected(selectedIndex, true);
				break;
			case Choice.MULTIPLE:
				if (selected[getSelectedIndex()]) {
					setSelected(getSelectedIndex(), false);
				} else {
					setSelected(getSelectedIndex(), true);
				}
				break;
			// default type is IMPLICIT
			default:
				handler.handleCommand(okCommand, this);
				break;
			}
		}
	}

	/**
	 * Image, enabled and selected arrays are used only when their length matches itemCount;
	 * otherwise defaults are made (no images, all enabled, none selected). Null strings empty the
	 * list. Ends in reset, so focus and scrolling go back to the top.
	 */
	private void setContents(String[] stringElements,
			Image[] imageElements, boolean[] enabledFlags, boolean[] selectFlags) {
		if (stringElements == null) {
			itemCount = 0;
			enabled = createFlags(true);
			selected = createFlags(false);
			createImages();
		} else {
			itemCount = stringElements.length;
		}
		items = stringElements;
		if (imageElements == null || imageElements.length != itemCount) {
			createImages();
		} else {
			images = imageElements;
		}
		if (enabledFlags == null || enabledFlags.length != itemCount) {
			enabled = createFlags(true);
		} else {
			enabled = enabledFlags;
			// allDisabled becomes true only when every passed flag is false, which blocks the UP
			// and DOWN keys.
			int counter = 0;
			for (int i = 0; i < enabledFlags.length; i++) {
				if (enabledFlags[i] == false) {
					counter++;
				}
			}
			if (counter == enabledFlags.length) {
				allDisabled = true;
			} else {
				allDisabled = false;
			}
		}

		if (selectFlags == null || selectFlags.length != itemCount
				|| type == Choice.IMPLICIT) {
			selected = createFlags(false);
			if (type == Choice.EXCLUSIVE) {
				setSelected(0, true);
			}
		} else {
			// For EXCLUSIVE the passed array itself is rewritten so that only item 0 is selected.
			if (type == Choice.EXCLUSIVE) {
				for (int i = 0; i < itemCount; i++) {
					selectFlags[i] = false;
				}
				selectFlags[0] = true;
			}
			selected = selectFlags;
		}
		reset();
	}

	/**
	 * Copies the four parallel arrays into ones longer by one and adds the item enabled and
	 * unselected; a null string is ignored. setContents resets the view afterwards.
	 */
	public final void append(String stringItem, Image imageItem) {
		int n = itemCount;
		if (stringItem != null) {
			String[] stringElements = new String[n + 1];
			Image[] imageElements = new Image[n + 1];
			boolean[] enabledFlags = new boolean[n + 1];
			boolean[] selectFlags = new boolean[n + 1];
			for (int i = 0; i < n; i++) {
				stringElements[i] = items[i];
				imageElements[i] = images[i];
				enabledFlags[i] = enabled[i];
				selectFlags[i] = selected[i];
			}
			stringElements[n] = stringItem;
			imageElements[n] = imageItem;
			enabledFlags[n] = true;
			selectFlags[n] = false;
			setContents(stringElements, imageElements, enabledFlags, selectFlags);
		}
	}

	public final void addEntry(String stringItem, Image imageItem) {
		append(stringItem, imageItem);
	}

	/**
	 * Returns the focused index, not a selected flag: -1 for an empty list, and also -1 when every
	 * item is disabled.
	 */
	public final int getSelectedIndex() {
		int n = itemCount;
		if (n > 0) {
			return focusIndex;
		}
		return -1;
	}

	public final String getString(int elementNumber) {
		String result = null;
		if (elementNumber >= 0 && elementNumber < itemCount) {
			result = items[elementNumber];
		}
		return result;
	}

	public final int size() {
		return itemCount;
	}

	public final void deleteAll() {
		setContents(null, null, null, null);
	}

	/**
	 * Ignores out-of-range indices and IMPLICIT lists. EXCLUSIVE has no break, so after clearing
	 * every flag it falls into the MULTIPLE case and sets only this item.
	 */
	private void setSelected(int elementNumber, boolean selectedFlag) {
		int n = itemCount;
		if (elementNumber >= 0 && elementNumber < n) {
			switch (type) {
			case Choice.IMPLICIT:
				return;
			case Choice.EXCLUSIVE:
				for (int i = 0; i < n; i++) {
					selected[i] = false;
				}
			case Choice.MULTIPLE:
				selected[elementNumber] = selectedFlag;
			}
		}
	}
}
