/*
 * A callback that is handed a menu command together with a canvas.
 */
package unnamed;

public interface CommandHandler {
   void handleCommand( MenuCommand command, CommandCanvas canvas );
}
