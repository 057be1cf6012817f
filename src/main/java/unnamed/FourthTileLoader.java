package unnamed;

/**
 * Заранее загружает в кэш карту вокруг показанной: соседний снизу.
 */
final class FourthTileLoader extends TileRenderThread {

  FourthTileLoader(MapCanvas owner){
    super(owner, 0, 1, 0);
  }

}
