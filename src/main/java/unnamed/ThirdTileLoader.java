package unnamed;

/**
 * Заранее загружает в кэш карту вокруг показанной: соседний сверху.
 */
final class ThirdTileLoader extends TileRenderThread {

  ThirdTileLoader(MapCanvas owner){
    super(owner, 0, -1, 0);
  }

}
