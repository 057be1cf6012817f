package unnamed;

final class TileRenderThread extends Thread {

  /**
   * Экран, для которого загружается карта.
   */
  private final MapCanvas owner;

  TileRenderThread(MapCanvas contextCanvas_){
    owner = contextCanvas_;
  }

  public final void run() {
    Bounds bounds = owner.tileBounds(MapCanvas.tileX - owner.tileStep, MapCanvas.tileY, MapCanvas.zoom);
    int screenH = owner.getHeight(), screenW = owner.getWidth();

    // Размер запрашиваемой карты подбирается по размеру экрана
    if(screenH < 256 && screenW < 256) {screenH = 256; screenW = 256; owner.tileStep = 1;}
    else if (screenH < 512 && screenW < 512) {screenH = 512; screenW = 512; owner.tileStep = 2;}
    else if(screenH < 768 && screenW < 768) {screenH = 768; screenW = 768; owner.tileStep = 3;}
    else if(screenH < 1024 && screenW < 1024) {screenH = 1024; screenW = 1024; owner.tileStep = 3;}

    MapTileLoader.getMapImage((bounds.x1 + bounds.x2) / 2.0, (bounds.y2 + bounds.y1) / 2.0, MapCanvas.zoom, MapCanvas.type, MapCanvas.mapLanguage, screenW, screenH);
    main.print(MapCanvas.mapImage.getHeight() + " /" + MapCanvas.mapImage.getWidth());
  }

}
