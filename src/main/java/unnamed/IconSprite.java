/*
 * Pairs an image with the x and y coordinates it is placed at.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class IconSprite {
	// Icon sprite.
	Image icon;
	int x, y;

	IconSprite(FileTree owner, Image icon, int x, int y) {
		this.icon = icon;
		this.x = x;
		this.y = y;
	}
}
