package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ScrollableForm extends CommandCanvas {
	private Object[] items = null;

	private boolean[] selectedFlags;

	private int selectedIndex;

	private int paintIndex;

	private int paintY; // top offset for contents
	private int thumbOffset, thumbHeight, thumbStep; // offset top, height and step of scrollbar widget
	private int itemsHeight = 0; // total pixelHeight of displayed content
	private int scrollBarWidth = 5; // scrollbar width in pixels
	private int minThumbHeight = 15; // min height of scrollbar thumb widget
	private int scrollOffset = 0;
	private int scrollUnit = 15;
	private int selectedTop = 0;
	private int selectedItemHeight = 0;
	private boolean paintEnabled = true;
	private boolean wrapToTop = true;
	private boolean wrapToBottom = true;
	private boolean fitToContent = false;
	private Overlay image = null; // picture shown behind the items (a map, the weather widget)

	/**
	 * Creates a new instance of ScrollableForm
	 */
	public ScrollableForm(String title){
		super.setTitle(title);
		this.thumbStep = 5;
		this.paintIndex = 0;
		this.paintY = 0;
		this.thumbOffset = 0;
		this.thumbHeight = 0;
		// Starts with an empty text item so there is always an item to select and to merge text
		// into.
		append("");
	}

	/**
	 * Enables painting.
	 */
	protected final void resume() {
		paintEnabled = true;
	}

	protected final void pause() {
		// painting stays on: a hidden form is still captured for the slide transition
	}

	/**
	 * Reset paint state variables and enable painting if disabled via pause.
	 *
	 * @see #pause
	 */
	final void reset() {
		this.scrollOffset = 0;
		this.selectedItemHeight = 0;
		this.selectedTop = 0;
		itemsHeight = 0;
		thumbHeight = 0;
		thumbOffset = 0;
		paintEnabled = true;
	}

	/*
	 * Paint form or item(s) in it.
	 */
	final void drawContent(Graphics g, int w, int h) {

		if (paintEnabled) {
			TextWidget item;
			int len = 0, h2 = 0, pad = 0;
			if (items != null)
				len = items.length;
			if (len > 0) {
				for (int i = 0; i < len; i++) {
					boolean b = false;
					item = (TextWidget) items[i];
					pad = paintY + scrollOffset;
					b = selectedFlags[i];
					if (b)
						h2 = (item.paint(g, 0, pad, w - scrollBarWidth, h, b) + 5);
					else
						h2 = (item.paint(g, 0, pad, w - scrollBarWidth, h, b) + 5);
					// Kept for key handling, which needs the selected item's on-screen top and
					// height.
					if (b) {
						selectedTop = pad+1;
						selectedItemHeight = h2 - 2;
					}
					paintY += h2;
					// Counts only items up to the one that passed contentHeight, since the loop
					// stops there.
					itemsHeight = paintY;
					// we have filled display with contents
					if (pad > contentHeight) {
						break;
					}
				} //  end for loop render items in queue
			} // end items len
			paintY = 0; // reset top position
			// draw scrollbar
			int startX = (w + 1) - scrollBarWidth;
			int startY = 0;
			// The thumb loses thumbStep pixels per scrollUnit of overflow: h 200 and itemsHeight
			// 350 give 10 steps and a 150-pixel thumb, which 10 presses move 50 pixels to the end
			// of the track.
			if (itemsHeight > h) {
				// calc thumb height
				thumbHeight = h - (thumbStep * ((itemsHeight - h) / scrollUnit));

				if (thumbHeight < minThumbHeight) {
					thumbHeight = minThumbHeight;
					// Below the minimum, the step is spread over the free track: itemsHeight 800
					// and h 200 give 40 steps, a 15-pixel thumb and a step of 185 / 40 = 4.
					// thumbStep keeps this value for later paints.
					thumbStep = (h - thumbHeight) / ((itemsHeight - h) / scrollUnit);
				}

				// draw scrollbar track
				theme.drawGradientRect(g,startX, startY, scrollBarWidth, h, false, theme.trackColorStart, theme.trackColorEnd);

				// draw thumb
				// keep inside track
				if (thumbOffset < 0)
					thumbOffset = 0;
				if ((thumbOffset + thumbHeight) > h)
					thumbOffset = h - thumbHeight - 1;
				theme.drawGradientRect(g,startX, thumbOffset, scrollBarWidth, thumbHeight - 1, false, theme.thumbColorStart, theme.thumbColorEnd);
				// draw thumb outline
				g.setColor(theme.thumbBorderColor);
				g.drawRect(startX, thumbOffset, scrollBarWidth, thumbHeight - 1);

			}
		}

	}

	/**
	 * respond to keypresses. List can wrap to top from bottom, and vice versa
	 */
	final void onCommandCode(int keyCode) {
		// get selected item index
		// get selected item overall height.
		// if selectedtop+itemheight <= lh)
		// then selected endy within bounds:dont scroll, change selected
		// if selectedtop+itemheight > lh)
		// then selected endy outside bounds, scroll display, or change selected?
		if (items == null)
			return;
		// The selected item handles the key first; the form then moves the selection or scrolls,
		// using selectedTop, selectedItemHeight and itemsHeight from the previous paint.
		TextWidget t = (TextWidget) items[selectedIndex];
		boolean isChoiceG = false;
		ChoiceGroupItem cp = null;
		t.handleKey(keyCode);
		// A selected choice group other than type 4 keeps up and down for its own entries; the
		// form acts only at its first or last entry or when scrolling is needed.
		if (t.getTypeName().equals("GUIChoiceGroup")) {
			if (selectedFlags[selectedIndex]) {
				cp = (ChoiceGroupItem) t;
				if (cp.type != 4) {
					isChoiceG = true;
				} else {
					isChoiceG = false;
				}
			}
		}
		if (keyCode == AppMain.DOWN || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM8) {
			if (!isChoiceG) {
				if ((selectedTop + selectedItemHeight <= contentHeight)) {
					moveSelection( true);
				} else if (selectedItemHeight > contentHeight) {
					// scroll to show next slot of this item
					if ((-scrollOffset) <= (itemsHeight - contentHeight)) {
						scrollOffset -= scrollUnit;
						thumbOffset += thumbStep;
					}
				} else { // selected outside bounds, and is correct height
					if ((-scrollOffset) <= (itemsHeight - contentHeight)) {
						scrollOffset -= scrollUnit;
						thumbOffset += thumbStep;
					}

				} // end of scroll check
			} else {
				if ((selectedTop + selectedItemHeight <= contentHeight)) {
					// choice group: check if last item selected
					if (cp.getSelectedIndex() == cp.itemCount - 1) {
						wrapToBottom = true;
						// The toggle makes presses on the last entry alternate: with wrapToTop
						// set, the first press stays in the group and the next one leaves for the
						// following item.
						wrapToTop =!wrapToTop;
						if (wrapToTop) // wrap it to top of list
							moveSelection( true);
					}
				} else if (selectedItemHeight > contentHeight) {
					if ((-scrollOffset) <= (itemsHeight - contentHeight)) {
						scrollOffset -= scrollUnit;
						thumbOffset += thumbStep;
					}
				} else {
					if ((-scrollOffset) <= (itemsHeight - contentHeight)) {
						scrollOffset -= scrollUnit;
						thumbOffset += thumbStep;
					}
				}
			}
		} // end down
		if (keyCode == AppMain.UP || AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM2) {
			if (!isChoiceG) {
				// The selected item starts above the screen, so the view scrolls back one unit
				// before the selection may move up.
				if (selectedTop < 0) {
					if (scrollOffset < 0) {
						scrollOffset += scrollUnit;
						thumbOffset -= thumbStep;
					}
				} else {
					moveSelection( false);
				}
			} else {
				if (selectedTop < 0) {
					if (scrollOffset < 0) {
						scrollOffset += scrollUnit;
						thumbOffset -= thumbStep;
					}
				} else if (cp.getSelectedIndex() == 0) {
					// choice group: first item selected
					wrapToTop = true;
					wrapToBottom = !wrapToBottom;
					if (wrapToBottom) // wrap it to bottom of list
						moveSelection( false);
				}
			}
		}
	}

	public final void addItem(TextWidget item) {
		// Duplicates are ignored. Each new item puts the selection back on the first item and
		// scrolls to the top.
		if (!CommandCanvas.contains(items, item)) {
			items = CommandCanvas.appendItem(items,item);
			// first entry is the selected one
			boolean b[] = null;
			int ind = 0;
			if (items != null) {
				b = new boolean[items.length];
				for (int i = 0; i < b.length; i++)
					b[i] = false;
				b[ind] = true;
				selectedIndex = ind;
			}
			selectedFlags = b;
			reset();
		}
	}

	public final void append(String text) { // text belongs to list, wrap it
											// into an item
		CachedTextItem s = new CachedTextItem(text);

		TextWidget t ;
		int ind = -1;
		
		// Text of kind 0 anchored LEFT is merged into the last item, so the empty item made by the
		// constructor takes the first appended text.
		if (items != null && (t = (TextWidget) items[items.length - 1]).getKind() == 0 && t.anchor == Graphics.LEFT) { 
			// merge text: replace the last item with one holding its text plus the new text
			ind = items.length - 1;
			t = new CachedTextItem(new StringBuffer().append(t.text).append(text).toString());
			
			if (items != null) {
				int len = items.length;
				if (ind >= 0 && ind < len) {
					items[ind] = t;
					reset();
					return;
				}
			}
			return;
		}
		addItem(s);

	}

	public final void appendImage(Image img) {
		if (img != null) {
			addItem(new ImageComponent(img));
		}
	}

	public final void appendImageAligned(Image img, int alignment) {
		if (img != null) {
			addItem(new ImageComponent(img, alignment));
		}
	}

	public final void addImage(Image img) {
		appendImage(img);
	}

	public final void appendImage(Image img, int alignment) {
		appendImageAligned(img, alignment);
	}

	/**
	 * Shows a picture behind the items (a static map).
	 */
	public final void addItem(Overlay picture) {
		image = picture;
		setOverlay(picture);
	}

	/**
	 * Shows the weather widget behind the items.
	 */
	public final void setWidget(Overlay widget) {
		addItem(widget);
	}

	/**
	 * Shows (true) or hides (false) the picture given with addItem(Overlay).
	 */
	public final void setImageMode(boolean shown) {
		// Hiding keeps the stored picture, so passing true shows it again.
		setOverlay(shown ? image : null);
	}

	/**
	 * false drops the picture of the previous use of the form (before it is refilled).
	 */
	public final void setActive(boolean shown) {
		setImageMode(shown);
	}

	/**
	 * Sets the wrap flags of choice-group navigation (leaving a group past its last or first entry).
	 */
	public final void setWrap(boolean wrap) {
		wrapToTop = wrap;
		wrapToBottom = wrap;
	}

	public final void setItemListener(ItemListener listener) {
	}

	public final void deleteAll() {
		items = null;
		reset();
	}

	public final int size() {
		if (items != null)
			return items.length;
		else
			return 0;
	}
	/**
	 * true moves to the next index, false to the previous one; at either end the selection stays.
	 */
	private void moveSelection(boolean up) {
		// loop over checking flags
		int len = this.selectedFlags.length;
		// clear one flag and set another to true
		boolean bb[] = this.selectedFlags;
		for (int x = 0; x < len; x++) {
			if (bb[x] == true) {
				if (up) {
					if (x < len - 1) {
						bb[x]=false;
						bb[x + 1]=true;
						selectedIndex = x+1;
						// Without the break, the loop would reach the flag just set at x + 1 and
						// move it on again.
						break;
					}
				} else { // move up
					if (x > 0) {
						bb[x]=false;
						bb[x - 1]=true;
						selectedIndex = x -1;
						break;
					}
				} 
			} // end flag true found
		} // end look for set flag
		this.selectedFlags = bb;
	}

}
