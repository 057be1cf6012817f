package unnamed;

/**
 * Заранее загружает в кэш карту вокруг показанной: соседний справа.
 */
final class SecondTileLoader extends TileRenderThread {

  SecondTileLoader(MapCanvas owner){
    super(owner, 1, 0, 0);
  }

}
