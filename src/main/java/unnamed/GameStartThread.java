package unnamed;

final class GameStartThread extends Thread {
    GameStartThread() {
        AppMain.gameView.start();
        AppMain.display.setCurrent(AppMain.gameView);
    }

    public final void run() {}
}
