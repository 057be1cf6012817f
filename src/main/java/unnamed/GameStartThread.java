package unnamed;

final class GameStartThread extends Thread {
    GameStartThread() {
        AppMain.gameView.start();
        AppMain.setCurrent(AppMain.gameView); // under a message that is up
    }

    public final void run() {}
}
