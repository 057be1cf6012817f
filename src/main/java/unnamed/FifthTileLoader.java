package unnamed;

/**
 * Заранее загружает в кэш карту вокруг показанной: тот же участок на масштаб меньше.
 */
final class FifthTileLoader extends TileRenderThread {

  FifthTileLoader(MapCanvas owner){
    super(owner, 0, 0, -1);
  }

}
