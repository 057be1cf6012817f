package unnamed;

public interface CommandHandler {
   void handleCommand( Command2 command, CommandCanvas canvas );
}
