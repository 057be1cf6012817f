package unnamed;

final class HeliAnimationThread extends Thread {

  /**
   * Указатель на экран, который это запустил
   */
  private final MapCanvas owner;

  HeliAnimationThread(MapCanvas mapCanvas){
    owner = mapCanvas;
  }

  // Пока экран работает, каждые 150 мс обновляет его в режиме heliMode
  public final void run() {
    // The loop ends once owner.running is false. While heliMode is off it only sleeps.
    while (owner.running) {
      if(owner.heliMode) owner.refresh();
      // Interruptions are ignored, so only running stops the thread.
      try {Thread.sleep(150);} catch(Exception e) {}
    }
  }

}
