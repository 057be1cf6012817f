package unnamed;

import javax.microedition.lcdui.Image;

final class Frame2
{
    public Image image;
}
