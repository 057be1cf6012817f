package unnamed;

/**
 * Заранее загружает в кэш карту вокруг показанной: соседний слева.
 */
final class FirstTileLoader extends TileRenderThread {

  FirstTileLoader(MapCanvas owner){
    super(owner);
  }

}
