package unnamed;

final class PollThread2 extends Thread {

  /**
   * Указатель на экран, который это запустил
   */
  private final MapCanvas owner;

  PollThread2(MapCanvas mapCanvas_){
    owner = mapCanvas_;
  }

  // Пока экран работает, каждые 150 мс обновляет его в режиме heliMode
  public final void run() {
    while (owner.running) {
      if(owner.heliMode) owner.refresh();
      try {Thread.sleep(150);} catch(Exception e) {}
    }
  }

}
