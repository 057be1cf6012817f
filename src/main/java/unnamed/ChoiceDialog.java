/*
 * A full-screen list for picking an entry of a ChoiceGroupItem; it handles its own commands, and
 * any command marks the highlighted entry in owner and returns to the previous screen.
 */
package unnamed;

import javax.microedition.lcdui.Image;

final class ChoiceDialog extends ChoiceList implements CommandHandler {
   private ChoiceGroupItem owner;

   ChoiceDialog( ChoiceGroupItem source, ChoiceGroupItem owner, String title, String[] items, Image[] icons ) {
      super( title, 3, items, icons );
      this.owner = owner;
      this.handler = this;
   }

   public final void handleCommand( MenuCommand command, CommandCanvas canvas ) {
      this.owner.setItemSelected( super.getSelectedIndex(), true );
      AppMain.setDisplayable( AppMain.getPreviousDisplayable() );
   }
}
