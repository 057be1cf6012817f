/*
 * Plain record for one tree entry; the owner argument is not stored.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class TreeNode {

	String name;
	boolean open;
	Image icon;
	String parentPath;

	TreeNode(FileTree owner, String name, String parentPath, Image icon,
			boolean open) {
		this.name = name;
		this.parentPath = parentPath;
		this.icon = icon;
		this.open = open;
	}
}
