/*
 * Paints a line chart of labelled integer points. The points build up in three parallel vectors
 * through addPoint, and prepare empties them. The settings and the value range are plain fields
 * that must be set before paint, which scales each value between minValue and maxValue. Paint
 * fills the background, then draws the optional legend and grid, the axes, the line joining the
 * points, and finally the dots and labels on top.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A line chart of labelled values ("Графики": the temperatures of the cached days), painted into an image.
 */
final class Chart {
	private final String title;
	private Font font = Font.getDefaultFont();
	private boolean showGrid = false;
	private boolean showLegend = false;
	private boolean showValues = false;
	private int width = 0;
	private int height = 0;
	private int marginLeft = 0;
	private int marginRight = 0;
	private int marginTop = 0;
	private int marginBottom = 0;
	private int gridColor = 0xC0C0C0;
	private int color = 0;
	private int maxValue = 0;
	private int minValue = 0;
	/**
	 * Holds one entry per point, at the same index as values and colors.
	 */
	private final Vector labels = new Vector();
	private final Vector values = new Vector();
	private final Vector colors = new Vector();

	Chart(String title) {
		this.title = title;
	}

	final void setShowGrid(boolean show) {
		showGrid = show;
	}

	final void setFont(int face, int style, int size) {
		font = Font.getFont(face, style, size);
	}

	/** the title above the chart and the value range beside the axis */
	final void setShowLegend(boolean show) {
		showLegend = show;
	}

	final void setPreferredSize(int w, int h) {
		width = w;
		height = h;
	}

	final void setMargins(int left, int right, int top, int bottom) {
		marginLeft = left;
		marginRight = right;
		marginTop = top;
		marginBottom = bottom;
	}

	/** each point's value written beside it */
	final void setShowValues(boolean show) {
		showValues = show;
	}

	final void setGridColor(int r, int g, int b) {
		gridColor = (r << 16) | (g << 8) | b;
	}

	/** the colour of the axes and of the line through the points */
	final void setColor(int r, int g, int b) {
		color = (r << 16) | (g << 8) | b;
	}

	/** drops the points */
	final void prepare() {
		labels.removeAllElements();
		values.removeAllElements();
		colors.removeAllElements();
	}

	final void addPoint(String label, int value, int r, int g, int b) {
		labels.addElement(label);
		values.addElement(new Integer(value));
		colors.addElement(new Integer((r << 16) | (g << 8) | b));
	}

	final void setMaxValue(int value) {
		maxValue = value;
	}

	final void setMinValue(int value) {
		minValue = value;
	}

	/** paints the chart in w x h at (0,0); 0 stands for the preferred size */
	final void paint(Graphics g, int w, int h) {
		if (w <= 0)
			w = width;
		if (h <= 0)
			h = height;
		g.setFont(font);
		int fh = font.getHeight();
		g.setColor(0xFFFFFF);
		g.fillRect(0, 0, w, h);
		int left = marginLeft;
		int top = marginTop;
		int right = w - marginRight;
		// Keeps one font line below the axis for the point labels.
		int bottom = h - marginBottom - fh;
		if (showLegend) {
			g.setColor(color);
			g.drawString(title, w / 2, 0, Graphics.TOP | Graphics.HCENTER);
			top += fh;
			// Moves the axis right past the wider of the two range numbers, plus 2 pixels, so
			// those numbers fit to its left.
			left += Math.max(font.stringWidth(String.valueOf(maxValue)), font.stringWidth(String.valueOf(minValue))) + 2;
		}
		int range = maxValue - minValue;
		// Guards the division in the y formula when the maximum equals the minimum.
		if (range == 0)
			range = 1;
		int n = values.size();
		// Each point gets an equal column and sits at its centre. For example, with left 20, right
		// 220 and 5 points, step is 40 and x runs 40, 80, 120, 160, 200.
		int step = n > 0 ? (right - left) / n : 0;
		if (showGrid) {
			g.setColor(gridColor);
			for (int i = 0; i <= 4; i++) {
				// Draws five horizontal lines, at the bottom, at each quarter and at the top.
				int y = bottom - (bottom - top) * i / 4;
				g.drawLine(left, y, right, y);
			}
			for (int i = 0; i < n; i++)
				g.drawLine(left + step * i + step / 2, top, left + step * i + step / 2, bottom);
		}
		g.setColor(color);
		g.drawLine(left, top, left, bottom);
		g.drawLine(left, bottom, right, bottom);
		if (showLegend) {
			g.drawString(String.valueOf(maxValue), left - 2, top, Graphics.TOP | Graphics.RIGHT);
			g.drawString(String.valueOf(minValue), left - 2, bottom, Graphics.BOTTOM | Graphics.RIGHT);
		}
		int lastX = 0;
		int lastY = 0;
		for (int i = 0; i < n; i++) {
			int value = ((Integer) values.elementAt(i)).intValue();
			int x = left + step * i + step / 2;
			// Values map linearly onto the plot height. For example, with top 10, bottom 110, a
			// minimum of -10 and a maximum of 30, the value 10 lands at 110 - 100 * 20 / 40 = 60.
			// Values outside the range fall outside the box.
			int y = bottom - (bottom - top) * (value - minValue) / range;
			if (i > 0) {
				g.setColor(color);
				g.drawLine(lastX, lastY, x, y);
			}
			lastX = x;
			lastY = y;
		}
		// Drawn in a second pass so that the dots lie over the connecting line. Each value's text
		// takes the point's own colour, and its label takes the chart colour.
		for (int i = 0; i < n; i++) {
			int value = ((Integer) values.elementAt(i)).intValue();
			int x = left + step * i + step / 2;
			int y = bottom - (bottom - top) * (value - minValue) / range;
			g.setColor(((Integer) colors.elementAt(i)).intValue());
			// A 5-pixel disc centred on the point.
			g.fillArc(x - 2, y - 2, 5, 5, 0, 360);
			if (showValues)
				g.drawString(String.valueOf(value), x, y - 3, Graphics.BOTTOM | Graphics.HCENTER);
			g.setColor(color);
			g.drawString((String) labels.elementAt(i), x, bottom + 1, Graphics.TOP | Graphics.HCENTER);
		}
	}
}
