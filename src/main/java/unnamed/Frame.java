package unnamed;

public final class Frame {

    public int delay;
    public int offsetX;
    public int offsetY;
    public int width;
    public int height;
}
