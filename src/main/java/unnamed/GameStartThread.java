package unnamed;

final class GameStartThread extends Thread {
    GameStartThread() {
        AppMain.display.setCurrent(AppMain.gameView);
        AppMain.gameView.start();
    }

    public final void run() {}
}
