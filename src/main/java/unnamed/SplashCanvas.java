/*
 * Shows a busy screen: a rotating ring, two lines of text on a panel and, when touch mode is on, a
 * 3 by 4 grid of key images. start waits two tick delays, then runs a thread that repaints every
 * delay until running is cleared by end or keyPressed. Taps and drags become key codes from
 * customKeys and go through keyPressed, where 5 or FIRE stops the thread and calls
 * AppMain.endBackgroundTask, and 0 toggles touch mode. The static tickFps counter also supplies
 * frame delays to other screens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas implements Runnable
{

    private String waitText = "Ждите...";
    boolean running = false;
    private Thread thread;
    private int w;
    private int h;
    private int x;
    private int y;
    private int dragState;
    private int dx;
    private int dy;
    private int th;
    private int key;
    private boolean keyQueued;
    private int xSteps;
    private int ySteps;
    private int cellWidth;
    private int cellHeight;
    private Image cellImage;
    private Theme theme;
    /**
     * Counter state for tickFps is static, shared by all callers rather than kept per instance.
     */
    private static long lastFpsTime;
    private static long fpsAccumulator;
    private static int last_fps;
    private static int frames;
    private int spinAngle;
    private int waitTextWidth;
    
    private String cancelText;
    
    private int tickCount = 0;
    private int spinnerColor = 0x00FFFFFF;
    private long timeout;
    /**
     * Key codes in grid order, row by row at index row*3+column, with the left soft key, 0 and the
     * right soft key in the bottom row.
     */
    private int[] customKeys;

    public SplashCanvas()
    {
        Font.getFont(0, 1, 8);
        waitTextWidth = 0;
        cancelText = "Отмена - 5";
        cellImage = null;
        theme = null;
        setFullScreenMode(true);
        w = getWidth();
        h = getHeight();
        xSteps = getWidth();
        ySteps = getHeight();
        cellWidth = xSteps / 3;
        cellHeight = ySteps / 4;
        // Calls tickFps four times before the delay is taken.
        int i = 0;
        do
        {
            if (i >= 4)
            {
                break;
            }
            SplashCanvas.tickFps();
            repaint();
            i++;
        } while (true);
        // Delay in milliseconds between repaints, ten times the calls-per-second count.
        timeout = (SplashCanvas.tickFps() * 10L);
        int ai[] = new int[12];
        ai[0] = Canvas.KEY_NUM1;
        ai[1] = Canvas.KEY_NUM2;
        ai[2] = Canvas.KEY_NUM3;
        ai[3] = Canvas.KEY_NUM4;
        ai[4] = Canvas.KEY_NUM5;
        ai[5] = Canvas.KEY_NUM6;
        ai[6] = Canvas.KEY_NUM7;
        ai[7] = Canvas.KEY_NUM8;
        ai[8] = Canvas.KEY_NUM9;
        ai[9] = AppMain.softKeyLeft;
        ai[10] = Canvas.KEY_NUM0;
        ai[11] = AppMain.softKeyRight;
        customKeys = ai;
    }

    public final void start()
    {
        theme = AppMain.getPalette();
        waitTextWidth = theme.getFont().stringWidth(waitText) + 2;
        running = false;
        try
        {
            // Waits two delays before the repaint thread begins.
            Thread.sleep(timeout << 1);
        }
        catch (Exception exception) { }
        thread = null;
        running = true;
        thread = new Thread(this);
        thread.start();
    }

    public final void run()
    {

        for (; running; )
        {
            if (running)
            {
                repaint();
            }
            try
            {
                Thread.sleep(timeout);
            }
            catch (Exception exception) { }
        }

    }

    /**
     * Counts its own calls and returns the count from the last span of at least 1000 ms; the value
     * changes only when a span closes. On the very first call lastFpsTime is still 0, so the gap
     * is the whole clock value, the span closes at once and 1 is returned.
     */
    public static int tickFps()
    {
        long l;
        long l1;
        fpsAccumulator += (l1 = (l = System.currentTimeMillis()) - lastFpsTime);
        lastFpsTime = l;
        frames++;
        if (fpsAccumulator >= 1000L)
        {
            fpsAccumulator = 0L;
            last_fps = frames;
            frames = 0;
        }
        return last_fps;
    }

    /**
     * The thread stops after its current sleep, when it next checks running.
     */
    public final void end()
    {
        running = false;
        thread = null;
    }

    public final void paint(Graphics graphics)
    {
        // Sizes are read on each paint, so the grid and ring follow a change of screen size.
        setFullScreenMode(true);
        w = getWidth();
        h = getHeight();
        xSteps = getWidth();
        ySteps = getHeight();
        cellWidth = xSteps / 3;
        cellHeight = ySteps / 4;
        graphics.setFont(theme.getFont());
        graphics.setColor(Theme.backgroundColor);
        graphics.fillRect(0, 0, w, h);
        // Anything thrown while drawing the ring is swallowed, so the panel and texts are still
        // drawn.
        try
        {
            int centerX;
            int centerY;
            int arcSize;
            int offsetY;
            int offsetX;
            int ringWidth;
            // In portrait the ring has diameter w/2, sits at w/4,h/4 and has a band one font
            // height plus 2 thick. In landscape it has diameter w/4, sits at 3w/8,h/4 and has half
            // that band.
            if (w < h)
            {
                centerX = w / 2;
                centerY = h / 2;
                arcSize = centerX;
                offsetY = centerY / 2;
                offsetX = centerX / 2;
                ringWidth = theme.getFont().getHeight() + 2;
            }
            else
            {
                centerX = w / 2;
                centerY = h / 2;
                arcSize = centerX / 2;
                offsetY = centerY / 2;
                offsetX = centerX / 4;
                ringWidth = (theme.getFont().getHeight() + 2) / 2;
            }
            // Draws 36 segments, each 15 degrees wide at 10-degree steps, so neighbouring segments
            // overlap.
            for (int j = 0; j < 360; j += 10)
            {
                // fade runs from 360 at j 0 down to 9 at j 350, so the first segment is black and
                // the later ones are near the full spinner colour, forming a tail.
                int fade = 360 * (359 - j) / 359;
                // Shade each segment between black and the spinner colour
                graphics.setColor(((spinnerColor >> 16 & 255) * (360 - fade)) / 360 << 16
                                  | ((spinnerColor >> 8 & 255) * (360 - fade)) / 360 << 8
                                  | ((spinnerColor & 255) * (360 - fade)) / 360);
                graphics.fillArc(centerX - offsetX, centerY - offsetY, arcSize, arcSize, spinAngle + j, 15);
                graphics.setColor(Theme.backgroundColor);
                // Filling the inner disc with the background after each segment leaves only a
                // ring.
                graphics.fillArc(centerX - offsetX + ringWidth, centerY - offsetY + ringWidth,
                                 arcSize - (ringWidth << 1), arcSize - (ringWidth << 1), 0, 360);
                // Advances 36 degrees per paint, so the ring turns as the thread repaints.
                spinAngle++;
                if (spinAngle > 360)
                {
                    spinAngle = 0;
                }
            }

        }
        catch (Exception exception)
        {
        }
        theme
        .drawPanel(graphics, w / waitTextWidth / 2, h * 3 / 4, w
                - w / waitTextWidth / 2, theme.getFont().getHeight()
                * 3 + 2, true, Theme.backgroundColor,
               ThemeRenderer.contrastColor(Theme.frameColor));
        graphics.setColor(ThemeRenderer.contrastColor(Theme.textColor));
        // Anchor 17 is TOP|HCENTER; the second text sits two font heights lower.
        ThemeRenderer.drawOutlinedString(graphics, waitText, w / 2, h * 3 / 4, 17);
        ThemeRenderer.drawOutlinedString(graphics, cancelText, w / 2, h * 3 / 4
                                         + (theme.getFont().getHeight() << 1), 17);
        // The grid and key images appear only while touch mode is on.
        if (AppMain.isPointerEvents())
        {
            graphics.setColor(theme.gridColor);
            graphics.drawLine(0, ySteps - 1, xSteps, ySteps - 1);
            graphics.drawLine(xSteps - 1, 0, xSteps - 1, ySteps);
            int i = 0;
            for (; i < 3; i++)
            {
                graphics.drawLine(i * cellWidth, 0, i * cellWidth, ySteps);
            }
            i = 0;
            for (; i < 4; i++)
            {
                graphics.drawLine(0, i * cellHeight, xSteps, i * cellHeight);
            }
            i = 0;
            for (; i < 3; i++)
            {
                int j = 0;
                for (; j < 4; j++)
                {
                    if (AppMain.keyImages != null)
                    {
                        // keyImages is indexed by row first, then column.
                        cellImage = AppMain.keyImages[j][i];
                    }
                    if (cellImage != null)
                    {
                        graphics.drawImage(cellImage, i * cellWidth + cellWidth / 2, j * cellHeight
                                           + cellHeight / 2, 3);
                    }
                }
            }

        }
    }

    /**
     * Passes the key straight to keyPressed and records it as the last synthesized key.
     */
    private void pressKey(int key)
    {
        
        keyPressed(key);
        this.key = key;
        keyQueued = true;
    }

    protected final void pointerPressed(int i, int j)
    {
        // a drag is measured from here
        x = i;
        y = j;
        int k = getWidth();
        int l = getHeight();
        // Rows are quarters of the height and columns thirds of the width. On a 240x320 screen, a
        // tap at 200,100 falls in row 1 (80..159) and column 2 (160 and up), giving index 5,
        // KEY_NUM6.
        if (j < l / 4)
        {
            if (i < k / 3)
            {
                pressKey(customKeys[0]);
            }
            else if (i < k / 3 << 1)
            {
                pressKey(customKeys[1]);
            }
            else
            {
                pressKey(customKeys[2]);
            }
        }
        else if (j < l / 4 << 1)
        {
            if (i < k / 3)
            {
                pressKey(customKeys[3]);
            }
            else if (i < k / 3 << 1)
            {
                pressKey(customKeys[4]);
            }
            else
            {
                pressKey(customKeys[5]);
            }
        }
        else if (j < l / 4 * 3)
        {
            if (i < k / 3)
            {
                pressKey(customKeys[6]);
            }
            else if (i < k / 3 << 1)
            {
                pressKey(customKeys[7]);
            }
            else
            {
                pressKey(customKeys[8]);
            }
        }
        else if (i < k / 3)
        {
            pressKey(customKeys[9]);
        }
        else if (i < k / 3 << 1)
        {
            pressKey(customKeys[10]);
        }
        else
        {
            pressKey(customKeys[11]);
        }
    }

    private static int abs(int i)
    {
        if (i < 0)
        {
            i = -i;
        }
        return i;
    }

    /**
     * Turns a drag into a key once it is long enough, measured from the press or from where the
     * previous gesture fired.
     */
    protected final void pointerDragged(int i, int j)
    {
        dx = abs(x - i);
        dy = abs(y - j);
        // The threshold is a tenth of the width: 24 on a 240-pixel screen.
        th = getWidth() / 10;
        // A drag is diagonal when both distances are within 7 of each other and their mean passes
        // about half the threshold; the direction then picks corner key 1, 3, 7 or 9.
        boolean dxy = (abs(dx - dy) <= 7) & ((dx + dy) / 2 > th - th / 2);
        if (dxy)
        {
            if ((x > i) & (y > j))
            {
                pressKey(customKeys[0]);
            }
            else if ((x < i) & (y > j))
            {
                pressKey(customKeys[2]);
            }
            else if ((x > i) & (y < j))
            {
                pressKey(customKeys[6]);
            }
            else if ((x < i) & (y < j))
            {
                pressKey(customKeys[8]);
            }
            // Moving the origin lets one long drag fire repeatedly.
            x = i;
            y = j;
            dragState = 0;
            return;
        }
        // A horizontal drag is mostly sideways, past the threshold, and within half of it
        // vertically. From 100,100 to 60,105 on a 240-wide screen, dx is 40 and dy is 5, so it is
        // not diagonal, and moving left gives customKeys[3], KEY_NUM4.
        dxy = ((dx > dy) & (dx > th)) & (dy <= th / 2);
        if (dxy)
        {
            if (x > i)
            {
                pressKey(customKeys[3]);
            }
            else if (x < i)
            {
                pressKey(customKeys[5]);
            }
            x = i;
            y = j;
            dragState = 0;
        }
        // Vertical drags work the same way with the axes swapped: up gives key 2 and down gives
        // key 8.
        dxy = ((dx < dy) & (dy > th)) & (dx <= th / 2);
        if (dxy)
        {
            if (y > j)
            {
                pressKey(customKeys[1]);
            }
            else if (y < j)
            {
                pressKey(customKeys[7]);
            }
            x = i;
            y = j;
            dragState = 0;
        }
    }

    protected final void pointerReleased(int i, int j)
    {
        int k = getWidth();
        int l = getHeight();
        if (key != 0)
        {
            boolean key_queued = keyQueued;
        }
        if (j < l / 7 * 6)
        {
            dx = x - i;
            dy = y - j;
        }
    }

    public final void keyPressed(int i)
    {
        // Key 0 toggles touch mode only on devices that report pointer support.
        if (i == Canvas.KEY_NUM0 && hasPointerEvents())
        {
            boolean enabled = AppMain.isPointerEvents();
            AppMain.setPointerEvents(!enabled);
        }
        // 5 or FIRE cancels the wait.
        if (i == Canvas.KEY_NUM5 || i == AppMain.FIRE)
        {
            running = false;
            thread = null;
            // back to the screen the wait started on
            AppMain.endBackgroundTask();
        }
    }
}
