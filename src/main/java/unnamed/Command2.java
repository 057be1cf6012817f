package unnamed;

import javax.microedition.lcdui.Image;

public class Command2 {
   String name;
   int   anchor;
   Image image = null;

   public Command2( String name, int anchor ) {
      this.name = name;
      this.anchor = anchor;
   }

   public Command2( String name, Image image, int anchor ) {
      this.image = image;
      this.name = name;
      this.anchor = anchor;
   }

   public final String getLabel() {
      return this.name;
   }
}
