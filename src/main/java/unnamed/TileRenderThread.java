package unnamed;

final class TileRenderThread extends Thread {

  /**
   * Экран, для которого загружается карта.
   */
  private final MapCanvas owner;

  /**
   * Какой участок загружается заранее: сдвиг в шагах карты по x и y, изменение масштаба
   * (по умолчанию: соседний слева).
   */
  private int dx = -1, dy = 0, dz = 0;

  TileRenderThread(MapCanvas owner){
    this.owner = owner;
  }

  TileRenderThread(MapCanvas owner, int dx, int dy, int dz){
    this.owner = owner;
    this.dx = dx;
    this.dy = dy;
    this.dz = dz;
  }

  public final void run() {
    // The offset uses tileStep as it was before this run resets it below.
    int x = MapCanvas.tileX + dx * owner.tileStep, y = MapCanvas.tileY + dy * owner.tileStep;
    // на масштаб меньше тот же участок имеет вдвое меньшие номера (как при нажатии 7)
    if (dz < 0) {x >>= 1; y >>= 1;}
    TileBounds bounds = owner.tileBounds(x, y, MapCanvas.zoom + dz);
    int screenH = owner.getHeight(), screenW = owner.getWidth();

    // Размер запрашиваемой карты подбирается по размеру экрана
    if(screenH < 256 && screenW < 256) {screenH = 256; screenW = 256; owner.tileStep = 1;}
    else if (screenH < 512 && screenW < 512) {screenH = 512; screenW = 512; owner.tileStep = 2;}
    else if(screenH < 768 && screenW < 768) {screenH = 768; screenW = 768; owner.tileStep = 3;}
    else if(screenH < 1024 && screenW < 1024) {screenH = 1024; screenW = 1024; owner.tileStep = 3;}

    // Requests the image centred on the middle of the target area's bounds.
    MapTileLoader.getMapImage((bounds.north + bounds.south) / 2.0, (bounds.west + bounds.east) / 2.0, MapCanvas.zoom + dz, MapCanvas.mapTypeNames[MapCanvas.type], MapCanvas.imageFormat, screenW, screenH);
    main.print(MapCanvas.mapImage.getHeight() + " /" + MapCanvas.mapImage.getWidth());
  }

}
