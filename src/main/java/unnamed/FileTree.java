/*
 * Shows a file-system-like tree held as one flat array of TreeNode records, each keyed by its name
 * plus the parent path it sits under. A full path is parentPath + name, and directory names end in
 * '/'. Each paint walks the array recursively from the root path "" and draws the children of open
 * nodes indented below them. It also rebuilds paths, the drawn rows in screen order, which key
 * handling and getSelectedPath index with selectedIndex. Opening a node with FIRE sends okCommand
 * to the handler.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileTree extends CommandCanvas {

	public static final MenuCommand okCommand = new MenuCommand("OK", 7);

	// Flat nodes container.
	private Object[] nodes = null;

	// Graph view
	private int indent = 10;
	/**
	 * Pixel y of the next row, shared through drawTree's recursion so nested levels continue below
	 * their parent.
	 */
	private int rowY = 0;
	/**
	 * Counts open nodes descended into during the current paint; drawContent sets it back to 0.
	 */
	private int count = 0;
	/**
	 * Full path of each drawn row in draw order; null until a paint has drawn something.
	 */
	private Object[] paths = null;
	private Object[] iconHits = null;
	/**
	 * Rows drawn so far in the current paint; compared with selectedIndex to pick the highlighted
	 * row.
	 */
	private int rowCount;
	/**
	 * Screen y of the highlighted row from the last paint; the UP and DOWN keys use it to decide
	 * on scrolling.
	 */
	private int selectedRowY;
	private int selectedIndex = 0;
	private int scrollY = 0;
	private int scrollX = 0;
	/**
	 * Scroll increment, set to the font height on each paint.
	 */
	private int STEP;

	public FileTree(String title) {
		setTitle(title);
		addCommand(okCommand);
	}

	/**
	 * Adds one closed node per non-null name under parentPath, skipping names already present
	 * under that parent; icons, when given, is read in step with names.
	 */
	public final void addNodes(String[] names, String parentPath, Image[] icons) {
		if (names == null || parentPath == null) {
			return;
		}
		int len = names.length;
		for (int i = 0; i < len; i++) {
			Image icon;
			if (icons == null) {
				icon = null;
			} else {
				icon = icons[i];
			}
			String name = names[i];
			if (name != null) {
				TreeNode node = new TreeNode(this, name, parentPath, icon, false);
				if (indexOfNode(nodes, name, parentPath) == -1) {
					nodes = appendItem(nodes, node);
				}
			}
		}
	}

	/**
	 * For a directory, every node whose parent is its full path is removed first, recursively, so
	 * no descendants are left behind.
	 */
	private void removeNode(String name, String parentPath) {
		if (name == null || parentPath == null) {
			return;
		}
		int index = indexOfNode(nodes, name, parentPath);
		if (index == -1) {
			return;
		}
		if (name.endsWith("/")) {
			Object[] children = childrenOf(nodes, parentPath + name);
			if (children != null) {
				for (int i = 0; i < children.length; i++) {
					TreeNode node = (TreeNode) children[i];
					removeNode(node.name, parentPath + name);
				}
			}
		}
		nodes = removeAt(nodes, index);
	}

	public final String getSelectedPath() {
		if (paths != null)
			return (String) paths[selectedIndex];
		return null;
	}

	/**
	 * Takes the selected row's last segment, e.g. "a/b/" gives "b/" since the search starts before
	 * the trailing slash. For a directory it removes all children and descendants, but keeps the
	 * directory node.
	 */
	public final void collapse() {
		String s;
		Object[] children;
		if (paths != null) {
			String s1 = (String) paths[selectedIndex];
			int k = s1.lastIndexOf('/', s1.length() - 2);
			if (k != -1) {
				s = s1.substring(k + 1);
			} else {
				s = s1;
			}
		} else {
			s = null;
		}
		if (s != null && s.endsWith("/")) {
			String s2 = getSelectedPath();
			if ((children = childrenOf(nodes, s2)) != null) {
				int len = children.length;
				for (int i = 0; i < len; i++) {
					TreeNode node2 = (TreeNode) children[i];
					removeNode(node2.name, s2);
				}
			}
		}
	}

	/**
	 * rowCount, paths and iconHits start empty each paint, so key handling always sees the rows of
	 * the last paint.
	 */
	final void drawContent(Graphics g, int w, int h) {

		g.setFont(smallFont);

		g.setColor(theme.textColor);

		STEP = smallFontSize;

		rowCount = 0;
		paths = null;
		iconHits = null;

		drawTree(g, scrollX + 5, scrollY, "");

		g.setStrokeStyle(Graphics.SOLID);
		count = 0;
	}

	final void onCommandCode(int keyCode) {
		if (paths == null) {
			return;
		}
		if ((keyCode == AppMain.DOWN)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM8)) {
			// Scrolls up one row when the selection is within two rows of the bottom and another
			// row follows.
			if ((selectedRowY > (contentHeight - (2 * smallFontSize)))
					&& (selectedIndex < rowCount - 1))
				scrollY -= STEP;
			if (selectedIndex < rowCount - 1)
				selectedIndex++;
		} else if ((keyCode == AppMain.UP)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM2)) {
			if (scrollY < 0) {
				if (selectedRowY < smallFontSize)
					scrollY += STEP;
			}
			if (selectedIndex > 0)
				selectedIndex--;
		} else if ((keyCode == AppMain.RIGHT)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM6)) {
			// Shifts the tree one step left; scrollX goes back to 0 only when it is STEP or more.
			if (scrollX < STEP)
				scrollX -= STEP;
			else
				scrollX = 0;
		} else if ((keyCode == AppMain.LEFT)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM4)) {
			if (scrollX < 0)
				scrollX += STEP;
		} else if ((keyCode == AppMain.FIRE)
				|| (AppMain.isKeyMode() && keyCode == Canvas.KEY_NUM5)) {
			// Splits at the slash before the last segment: "docs/a.txt" gives parent "docs/" and
			// name "a.txt", while "music/" keeps parent "".
			String parentPath = "";
			String nodeName;
			String path = (String) paths[selectedIndex];
			int i = path.lastIndexOf('/', path.length() - 2);
			if (i != -1) {
				parentPath = path.substring(0, i + 1);
				nodeName = path.substring(i + 1);
			} else {
				nodeName = path;
			}

			int index = indexOfNode(nodes, nodeName, parentPath);
			if (index != -1) {
				TreeNode treenode = (TreeNode) nodes[index];
				// Closing only clears open, so drawTree stops descending while the children stay
				// in nodes.
				if (treenode.open) {
					treenode.open = false;
				} else {
					treenode.open = true;
					handler.handleCommand(FileTree.okCommand, this);
				}
				Object[] list = nodes;
				TreeNode temp = treenode;
				if (list != null && temp != null) {
					if (index >= 0 && index < list.length)
						list[index] = temp;
				} else {
					list = null;
				}
				nodes = list;
			}
		}
	}

	/**
	 * Draws the children of path in array order, recursing into open ones indent + h further
	 * right; rowCount numbers rows across the whole recursion in the order they join paths.
	 */
	private void drawTree(Graphics g, int x, int y, String path) {
		int h = smallFontSize;
		int startx = x + h;
		rowY = y;
		int iconw = 0;
		Object[] children;

		if ((children = childrenOf(nodes, path)) != null) {
			int l1 = children.length;
			for (int i = 0; i < l1; i++) {
				TreeNode node = (TreeNode) children[i];
				String nodeName = node.name;
				// With a single node in the whole tree, it is drawn at x, always highlighted, and
				// drawing stops.
				if (nodes.length == 1) {
					if (node.icon != null) {
						ThemeRenderer.drawCachedImage(g, node.icon,
								x, rowY + h / 2, Graphics.VCENTER
										| Graphics.LEFT);
						iconw = node.icon.getWidth();
					}
					selectedRowY = rowY;
					theme.fillGradient(g, x + iconw + 2, selectedRowY,
							smallFont.stringWidth(nodeName), h, true,
							theme.focusStartColor, theme.focusEndColor);
					g.setColor(theme.focusTextColor);
					ThemeRenderer.drawOutlinedString(g,
							nodeName.endsWith("/") ? nodeName.replace('/', ' ')
									: nodeName, x + iconw + 2, rowY + 2, 0);
					paths = appendItem(paths, node.parentPath + nodeName);
					return;
				}
				if (node.icon != null) {
					ThemeRenderer.drawCachedImage(g, node.icon,
							startx, rowY + h / 2, Graphics.VCENTER
									| Graphics.LEFT);
					iconw = node.icon.getWidth();
				}

				int startxf = startx + iconw;

				paths = appendItem(paths, node.parentPath + nodeName);
				// The row numbered selectedIndex gets the focus gradient behind its text, and its
				// y is saved for scrolling.
				if (selectedIndex == rowCount) {
					selectedRowY = rowY;
					g.setStrokeStyle(Graphics.SOLID);
					theme.fillGradient(g, startxf, selectedRowY,
							smallFont.stringWidth(nodeName), h, true,
							theme.focusStartColor, theme.focusEndColor);
					g.setColor(theme.focusTextColor);
				} else {
					g.setColor(theme.textColor);
				}
				ThemeRenderer.drawOutlinedString(g,
						nodeName.endsWith("/") ? nodeName.replace('/', ' ')
								: nodeName, startxf, rowY + 2, 0);
				g.setColor(theme.lineColor);
				g.setStrokeStyle(Graphics.DOTTED);
				rowCount++;

				// Dotted connectors: a stub to each row except a lone top-level child, a joint
				// upward for a first child once any node was descended into, and for the last
				// child a line back to this level's first row.
				if (count != 0 || l1 != 1) {
					g.drawLine(startxf - h - iconw, rowY + h / 2, startxf - iconw, rowY
							+ h / 2);
				}
				if (i == 0 && count > 0)
					g.drawLine(startxf - h - iconw, rowY + h / 2, startxf - h - iconw,
							rowY - 2);

				if (i == l1 - 1)
					g.drawLine(startxf - h - iconw, y + h / 2, startxf - h - iconw,
							rowY + h / 2);

				startx = x + h;
				rowY += h;

				// Recursively calls tree for children
				if (node.open) {
					String newpath = path + nodeName;
					count++;
					// Menu image 5 marks an open node that has children, image 4 a closed one.
					if (childrenOf(nodes, newpath) != null) {
						g.drawLine(startx - h, y + h / 2, startx, y
								+ h / 2);
						iconHits = appendItem(
								iconHits,
								new IconSprite(this, AppMain.getMenuImages()[5],
										startx - h - 4, rowY - h + 3));
					}
					drawTree(g, indent + startx, rowY, newpath);
					startx = x + h;
				} else {
					if (childrenOf(nodes, path + nodeName) != null) {
						g.drawLine(startx - h, y + h / 2, startx, y
								+ h / 2);
						iconHits = appendItem(
								iconHits,
								new IconSprite(this,
										AppMain.getMenuImages()[4], startx - h - 4,
										rowY - h + 3));
					}
				}
			}
			// Markers are drawn after this level's lines so they sit on top; the list is cleared
			// only per paint, so earlier markers are drawn again.
			if (iconHits != null) {
				for (int i = 0, len = iconHits.length; i < len; i++) {
					IconSprite hit = (IconSprite) iconHits[i];
					ThemeRenderer.drawCachedImage(g, hit.icon,
							hit.x, hit.y, 0);
				}
			}
		}
	}

	// Returns the nodes in theArray whose parent path equals parent.
	private Object[] childrenOf(Object[] theArray, String parent) {
		// A linear scan in array order that gives null, not an empty array, when nothing matches.
		int count;
		Object[] children;
		if (parent == null || theArray == null) {
			return null;
		}
		for (children = null, count = 0; count < theArray.length; count++) {
			TreeNode temp = (TreeNode) theArray[count];
			if (temp.parentPath.equals(parent)) {
				children = appendItem(children, temp);
			}
		}
		return children;
	}

	private static int indexOfNode(Object[] ary, String name, String parent) {
		int i;
		if (ary == null || name == null || parent == null) {
			return -1;
		}
		for (i = 0; i < ary.length; i++) {
			TreeNode temp = (TreeNode) ary[i];
			if (temp.name.equals(name) && temp.parentPath.equals(parent)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns the view to the top-left with the first row selected; nodes are kept.
	 */
	final void reset() {
		scrollY = 0;
		scrollX = 0;
		selectedIndex = 0;
	}

	final void resume() {

	}

	final void pause() {
	}
}
