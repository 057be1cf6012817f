/*
 * Draws one image as a form item, aligned left, right or centered from its top edge, and returns
 * the image height as the item's height whether or not it was drawn.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageComponent extends TextWidget {
     private Image image;
     private int imageHeight;
     private int alignment = 0;

    ImageComponent(Image image) {
         super("");
         this.image = image;
         imageHeight = image.getHeight();
         alignment = anchor;
     }

     ImageComponent(Image image, int alignment) {
         super("");
         this.image = image;
         anchor = alignment;
         imageHeight = image.getHeight();
         this.alignment = alignment;
     }

     final String getTypeName() {
         return "ImageComponent";
     }

     final int getKind() {
         return 6;
     }

    final int paint(Graphics graphics, int xOrigin, int yOrigin, int width, int height, boolean focused) {
         int widthOffset, heightOffset;
         // 4 and 8 are Graphics.LEFT and RIGHT, and any other value centers. OR-ing in 0x10,
         // Graphics.TOP, anchors the image's top at yOrigin.
         if (alignment == 4) {
             widthOffset = xOrigin;
         } else if (alignment == 8) {
             widthOffset = xOrigin + width;
         } else {
             widthOffset = xOrigin + width / 2;
             anchor = Graphics.HCENTER;
         }

         heightOffset = yOrigin + imageHeight;
         // draw only while the image is at least partly visible
         if (heightOffset > 0 && heightOffset < height + imageHeight) {
             ThemeRenderer.drawCachedImage(graphics, image, widthOffset, yOrigin, (alignment | 0x10));
         }

         return imageHeight;
     }

    final void handleKey(int keyCode) {}
}
