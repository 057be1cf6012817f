/*
 * Holds a menu entry's label, an anchor value and an optional picture; the two-argument
 * constructor leaves the picture null.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public class MenuCommand {
   String name;
   int   anchor;
   Image image = null;

   public MenuCommand( String name, int anchor ) {
      this.name = name;
      this.anchor = anchor;
   }

   public MenuCommand( String name, Image image, int anchor ) {
      this.image = image;
      this.name = name;
      this.anchor = anchor;
   }

   public final String getLabel() {
      return this.name;
   }
}
