/*
 * Provides an abstract full-screen canvas that draws a title bar, a bottom soft-key bar and a
 * popup command menu around content drawn by a subclass, and turns keys, touch and speech into
 * commands. Commands are registered with addCommand and sorted into left and right soft-key lists
 * by their anchor. A soft key runs its only command or opens the popup listing several, while
 * other keys run the first command with a matching anchor code and are then passed on to
 * onCommandCode. Touch taps and swipes and recognized speech are all converted into simulated key
 * presses or command dispatches that go through the same paths. Subclasses supply drawContent,
 * onCommandCode, reset, pause and resume, and showNotify and hideNotify drive the poll thread and
 * the pause and resume calls.
 */
package unnamed;

import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;

/**
 * Runnable is implemented for the key-repeat loop in run(), which keyRepeated starts on a thread
 * of its own.
 */
public abstract class CommandCanvas extends GameCanvas implements Runnable {
    /**
     * Created in showNotify at minimum priority and dropped in hideNotify; a null value is what
     * lets the next showNotify start a fresh one.
     */
    private PollThread ticker;
	boolean visible = true;
    /**
     * Twelve key codes laid out three per row over four rows, so a cell's index is row * 3 +
     * column. Swipes reuse the same indexes: 0, 2, 6 and 8 for diagonals, 3 and 5 for horizontal,
     * 1 and 7 for vertical.
     */
    private int[] digitKeys;
    /**
     * Drag anchor: set on pointer press and moved to the current point after every recognized
     * swipe, so a long drag can yield several key presses.
     */
    private int x;
    private int y;
    /**
     * Reset to zero each time a swipe is recognized.
     */
    private int dragSteps;
    /**
     * Absolute distances from the anchor during a drag; pointerReleased overwrites them with
     * signed differences.
     */
    private int dx;
    private int dy;
    /**
     * Swipe threshold, one tenth of the canvas width.
     */
    private int action;
    private int lastKey = 0;
    /**
     * Touch-grid geometry, recomputed on every paint. For example, a 240x320 canvas gives 80x80
     * cells.
     */
    private int canvasWidth = 0;
    private int canvasHeight = 0;
    private int columnWidth = 0;
    private int rowHeight = 0;

    /**
     * Holds the key image for the grid cell currently being drawn.
     */
    private Image image = null;

    /**
     * While true, paint draws a banner with the heard phrase. runVoiceCommand sets it when nothing
     * matched, and a helper thread clears it three seconds later.
     */
    private boolean showSaid = false;
    private String say = "Вы сказали...";
    /**
     * Width of the banner heading in the text font plus 2; the banner's left edge is width /
     * sayLen / 2.
     */
    private int sayLen = 0;
    /**
     * Clip size captured at the start of paintChrome, before the clip is narrowed to the content
     * area, and handed to drawContent.
     */
    private int clipWidth = 0;
    private int clipHeight = 0;
    /**
     * Key being held for auto-repeat. Zero means none, and keyReleased resets it.
     */
    private int repeatKey = 0;
    private Thread repeatThread = null;
    /**
     * Volatile because the repeat thread reads it in its loop while the event thread clears it in
     * keyReleased.
     */
    private volatile boolean repeating = false;

    /**
     * Guards the FIRE-hold voice toggle in keyRepeated, so a held key that keeps repeating does
     * not restart recording on every repeat.
     */
    boolean busy = false;
    
    /**
     * True while speech recording is running; each qualifying FIRE repeat flips it.
     */
    public boolean voice = false;

    public CommandCanvas() {
        // Passing false keeps normal key event delivery, so keyPressed, keyRepeated and
        // keyReleased are called.
        super(false);
        this.setFullScreenMode(true);
        theme = AppMain.getPalette();
        title = "";
        width = this.getWidth();
        height = this.getHeight();

        font = theme.barFont;
        fontHeight = font.getHeight();
        smallFont = theme.smallFont;
        barHeight = theme.barHeight;
        smallFontSize = theme.smallFontSize;
        // Content height leaves room for the top and bottom bars, for example 320 - 2 * 20 = 280.
        contentHeight = height - (barHeight << 1);

        sayLen = theme.getTextFont().stringWidth(say) + 2;


        // Created empty. Its items are set by showMenu, and its size is refreshed on every paint.
        menu = new ScrollMenu(null, null, this.getWidth(), this.getHeight());
        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        columnWidth = canvasWidth / 3;
        rowHeight = canvasHeight / 4;

        // touch grid cells map to these keys, row by row
        digitKeys = new int[]{Canvas.KEY_NUM1, Canvas.KEY_NUM2, Canvas.KEY_NUM3, Canvas.KEY_NUM4,
                Canvas.KEY_NUM5, Canvas.KEY_NUM6, Canvas.KEY_NUM7, Canvas.KEY_NUM8,
                Canvas.KEY_NUM9, AppMain.softKeyLeft, Canvas.KEY_NUM0, AppMain.softKeyRight};


    }
	
	/**
	 * The handler receives every dispatched command and is called without a null check, so it must
	 * be set before any command can fire.
	 */
	public final void setHandler(CommandHandler commandHandler) {
        handler = commandHandler;
    }

    public final void setListener(CommandHandler commandHandler) {
        setHandler(commandHandler);
    }
	
	/**
	 * When non-null, the overlay replaces the scene or gradient background in paintChrome.
	 */
	public final void setOverlay(Overlay newOverlay) {
        overlay = newOverlay;
    }
	
	public void setTitle(String h) {
        // A null title is stored as an empty string, so the bar never draws null.
        if (h == null) {
            title = "";
            return;
        }
        title = h;
    }
	
	public String getTitle() {
        return title;
    }
	
	/**
	 * A command already present, by equals, is ignored. Anchor 1 also lists it on the left soft
	 * key and anchor 2 on the right. Every command stays in commands, which anchor lookup, voice
	 * matching and menu selection all search.
	 */
	public final void addCommand(MenuCommand command) {
        if (!contains(commands, command)) {
            commands = appendItem(commands, command);
            if (command.anchor == 1) {
                leftCommands = appendItem(leftCommands, command);
            } else if (command.anchor == 2) {
                rightCommands = appendItem(rightCommands, command);
            }
        }
    }
	
	/**
	 * Removes the command from the side list chosen by its anchor and from the full list. Removing
	 * the last element leaves that array null rather than empty.
	 */
	public final void removeCommand(MenuCommand command) {
        if (command.anchor == 1) {
            leftCommands = removeItem(leftCommands, command);
        } else if (command.anchor == 2) {
            rightCommands = removeItem(rightCommands, command);
        }
        commands = removeItem(commands, command);
    }
	
	public final void setBarsHidden(boolean hidden) {
        // paint recomputes contentHeight from this flag anyway, so the change also holds after a
        // canvas resize.
        barsHidden = hidden;
        if (!hidden) {
            contentHeight = height - (barHeight << 1);
        } else {
            contentHeight = height;
        }
    }
	
	private static void drawText(Graphics g, String s, int x, int y, int anchor, int fontColor) {
        g.setColor(fontColor);
        ThemeRenderer.drawOutlinedString(g, s, x, y, anchor);
    }

    /**
     * Sizes are re-read on every paint so a size change takes effect at once. Layers are drawn in
     * order: chrome with content, then the popup when inMenu is set, then the voice banner, then
     * the touch grid on top of everything.
     */
    public void paint(Graphics g) {

        setFullScreenMode(true);

        width = this.getWidth();
        height = this.getHeight();
        if(!barsHidden) {
            contentHeight = height - (barHeight << 1);
        } else {
            contentHeight = height;
        }

        canvasWidth = this.getWidth();
        canvasHeight = this.getHeight();
        columnWidth = canvasWidth / 3;
        rowHeight = canvasHeight / 4;

        menu.WIDTH = width;
        menu.HEIGHT = height;

        if (inMenu) {
            paintChrome(g);

            // popup menu drawn over the chrome
            if (menu.items != null) {
                // The popup box is drawn first, then the selection bar at lastY. The bar is made
                // narrower by the scroll-bar width when there are more items than fit.
                int count = menu.items.length;
                int lineHeight = menu.lineHeight;
                if (count >= 0) {
                    g.setFont(menu.font);
                    menu.theme.fillGradient(g, menu.posX, menu.posY, menu.boxWidth, menu.totalHeight - 1, false, Theme.backgroundTop, Theme.backgroundBottom);
                    g.setColor(menu.theme.borderColor);
                    g.drawRect(menu.posX - 1, menu.posY - 1, menu.boxWidth, menu.totalHeight + 1);
                    if (count > 0) {
                        if (count > menu.visibleItemCount) {
                            menu.theme.fillGradient(g, menu.posX, menu.lastY, menu.boxWidth - menu.scrollBarWidth, lineHeight - 1, true, menu.theme.selectionTop, menu.theme.selectionBottom);
                            g.setColor(menu.theme.selectionBorder);
                            g.drawRect(menu.posX, menu.lastY, menu.boxWidth - menu.scrollBarWidth, lineHeight - 1);
                        } else {
                            menu.theme.fillGradient(g, menu.posX, menu.lastY, menu.boxWidth - 2, lineHeight - 1, true, menu.theme.selectionTop, menu.theme.selectionBottom);
                            g.setColor(menu.theme.selectionBorder);
                            g.drawRect(menu.posX, menu.lastY, menu.boxWidth - 2, lineHeight - 1);
                        }
                    }
                    // Drawing starts at scrollOffset and stops after visibleItemCount rows. An
                    // icon is drawn only if it is at most 30 wide and at most lineHeight + 5 tall;
                    // it then pushes the text right, for example a 16-wide icon puts the text at
                    // posX + 20. The offset returns to 2 for the next row.
                    int itemY = menu.posY;
                    int drawn = 0;
                    int textOffset = 2;
                    for (int i = menu.scrollOffset; i < count; i++) {
                        g.setColor(menu.theme.menuText);
                        if (i == menu.selectedIndex) {
                            g.setColor(menu.theme.menuSelectedText);
                        }
                        if (menu.icons[i] != null) {
                            int imageWidth = menu.icons[i].getWidth();
                            int imageHeight = menu.icons[i].getHeight();
                            if (imageWidth <= 30 && imageHeight <= lineHeight + 5) {
                                ThemeRenderer.drawCachedImage(g, menu.icons[i], menu.posX + 2, itemY + lineHeight / 2, 6);
                                textOffset = imageWidth + 2 + 2;
                            }
                        }
                        ThemeRenderer.drawOutlinedString(g, menu.items[i], menu.posX + textOffset, itemY + 1, 0);
                        itemY += lineHeight;
                        drawn++;
                        textOffset = 2;
                        if (drawn == menu.visibleItemCount) {
                            break;
                        }
                    }
                    int total;
                    // The scroll bar appears only when the items overflow. The thumb is pinned to
                    // the exact top on the first item and the exact bottom on the last, whatever
                    // value scrollProgress has built up.
                    if (menu.items != null && (total = menu.items.length) > menu.visibleItemCount) {
                        if (menu.selectedIndex == 0) {
                            menu.startY = menu.posY;
                        }
                        if (menu.selectedIndex == total - 1) {
                            menu.startY = menu.totalHeight - menu.scrollBarLength - 1 + menu.posY;
                        }
                        menu.theme.fillGradient(g, menu.posX + menu.boxWidth - menu.scrollBarWidth, menu.posY + 1, menu.scrollBarWidth - 1, menu.totalHeight - 2, false,
                                menu.theme.trackTop, menu.theme.trackBottom);
                        menu.theme.fillGradient(g, menu.posX + menu.boxWidth - menu.scrollBarWidth + 1, menu.startY + 1, menu.scrollBarWidth - 2, menu.scrollBarLength - 2, false,
                                menu.theme.thumbTop, menu.theme.thumbBottom);
                        g.setColor(menu.theme.thumbBorder);
                        g.drawRect(menu.posX + menu.boxWidth - menu.scrollBarWidth, menu.startY + 1, menu.scrollBarWidth - 1, menu.scrollBarLength - 2);
                    }
                }
            }
        } else {
            paintChrome(g);
        }

        // The banner sits at three quarters of the height. The heading is centred there and the
        // spoken text is drawn two text-line heights below it.
        if (showSaid) {
            System.out.print("ping pong");

            theme.fillGradient(g, width / sayLen / 2, (height * 3) / 4, width - (width / sayLen / 2), ((height * 3) / 4) + (theme.getTextFont().getHeight() << 1) + theme.getTextFont().getHeight() + 2, true, Theme.backgroundTop, ThemeRenderer.contrastColor(Theme.backgroundBottom));

            g.setColor(Theme.promptColor);

            ThemeRenderer.drawOutlinedString(g, say, width / 2, (height * 3) / 4, 17);


            ThemeRenderer.drawOutlinedString(g, AppMain.spokenText, width / 2, ((height * 3) / 4) + (theme.getTextFont().getHeight() << 1), 17);

        }

		// The grid draws the right and bottom border lines, three vertical and four horizontal
		// lines, then each cell's image from keyImages[row][column], centred in the cell (anchor 3
		// is HCENTER | VCENTER).
		if (AppMain.isPointerEvents()) {
            g.setColor(theme.borderColor);
            g.drawLine(0, canvasHeight - 1, canvasWidth, canvasHeight - 1);
            g.drawLine(canvasWidth - 1,0, canvasWidth - 1, canvasHeight);
            for (int i = 0; i < 3; i++)
                g.drawLine(i * columnWidth, 0, i * columnWidth, canvasHeight);
            for (int j = 0; j < 4; j++)
                g.drawLine(0, j * rowHeight, canvasWidth, j * rowHeight);

            for (int i = 0; i < 3; i++) {
                for (int j = 0; j < 4; j++) {

                    if (AppMain.keyImages != null) {
                        image = AppMain.keyImages[j][i];
                    }
                    if (image != null) {
                        g.drawImage(image, (i * columnWidth) + (columnWidth / 2), (j * rowHeight) + (rowHeight / 2), 3);
                    }

                }
            }

        }

    }

    /**
     * The background comes from the overlay if one is set, else from the current scene, else from
     * a gradient. Bars and labels are drawn next. The clip is then narrowed to the content band
     * and the origin moved to its top-left, so drawContent draws from 0,0; afterwards the shift
     * and the clip are undone.
     */
    private void paintChrome(Graphics g) {
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        int i = width;
        int j = barHeight;


        if (overlay == null) {
            if (AppMain.getCurrentScene() != null) {
                AppMain.getCurrentScene().paint(g);
            } else {
                theme.fillGradient(g, 0, 0, i, height, true, Theme.backgroundTop, Theme.backgroundBottom);
            }
        } else {
            overlay.paint(g);

        }
        if (!barsHidden) {
            theme.fillGradient(g, 0, 0, i, j, true, theme.barTop, theme.barBottom);
            g.setColor(theme.barBorder);
            g.drawRect(0, 0, i - 1, j - 1);
            g.setFont(font);
            // Anchors 20, 17 and 24 are TOP with LEFT, HCENTER and RIGHT, chosen by titleAlignment
            // values 4, 1 and anything else.
            if (titleAlignment == 4) {
                drawText(g, title, 2, 1, 20, theme.barText);
            } else if (titleAlignment == 1) {
                drawText(g, title, i / 2, 1, 17, theme.barText);
            } else {
                drawText(g, title, i, 1, 24, theme.barText);
            }
        
            // Top edge of the bottom bar.
            int k1 = height - j;

            theme.fillGradient(g, 0, k1, i, j, true, theme.barTop, theme.barBottom);
            g.setColor(theme.barBorder);
            g.drawRect(0, k1, i - 1, j - 1);

            // A side with one command shows that command's name. A side with several shows a label
            // chosen by AppMain.locale, since pressing that key opens the popup instead.
            if (commands != null && commands.length > 0) {
                
                if (leftCommands != null && leftCommands.length == 1) {
                    MenuCommand c = (MenuCommand) leftCommands[0];
                    drawText(g, c.name, 1, k1 + 1, 0, theme.barText);
                } else if (leftCommands != null && leftCommands.length > 1) {
                    String s = "";
                    if (AppMain.locale.equals("ru")) {
                        s = "Меню";
                    } else {
                        s = "Menu";
                    }
                    drawText(g, s, 1, k1 + 1, 0, theme.barText);
                }
                if (rightCommands != null && rightCommands.length == 1) {
                    MenuCommand c = (MenuCommand) rightCommands[0];
                    drawText(g, c.name, i - 1, k1 + 1, 24, theme.barText);
                } else if (rightCommands != null && rightCommands.length > 1) {
                    String s = "";
                    if (AppMain.locale.equals("ru")) {
                        s = "Опции";
                    } else {
                        s = "Options";
                    }
                    drawText(g, s, i - 1, k1 + 1, 24, theme.barText);
                }
            }
        } else {
            // With bars hidden the content band starts at the top of the screen.
            j = 0;
        }
        // The clip starts at x = 0, so only the vertical shift j has to be undone after
        // drawContent.
        g.setClip(0, j, i - 2, contentHeight - 1);
        g.translate(g.getClipX(), g.getClipY());
        drawContent(g, clipWidth, clipHeight);
        g.translate(0, -j);
        g.setClip(0, 0, i, height);
		
    }

    /**
     * Routes a simulated key through keyPressed exactly like a real key, then records it in
     * lastKey and keyDown.
     */
    protected void pressKey(int keyCode) {
        keyPressed(keyCode);
        lastKey = keyCode;
        keyDown = true;
    }

    /**
     * Picks the grid cell by comparing against thirds of the width and quarters of the height. For
     * example, on a 240x320 canvas a tap at (200,250) has y ≥ 240 and x ≥ 160, so it is index 11,
     * the right soft key.
     */
    protected void pointerPressed(int px, int py) {
        // a drag is measured from here
        x = px;
        y = py;
        int w = this.getWidth();
        int h = this.getHeight();
        if (py < h / 4) {
            if (px < w / 3) {
                pressKey(digitKeys[0]);
            } else if (px < (w / 3) << 1) {
                pressKey(digitKeys[1]);
            } else {
                pressKey(digitKeys[2]);
            }
        } else if (py < (h / 4) << 1) {
            if (px < w / 3) {
                pressKey(digitKeys[3]);
            } else if (px < (w / 3) << 1) {
                pressKey(digitKeys[4]);
            } else {
                pressKey(digitKeys[5]);
            }
        } else if (py < (h / 4) * 3) {
            if (px < w / 3) {
                pressKey(digitKeys[6]);
            } else if (px < (w / 3) << 1) {
                pressKey(digitKeys[7]);
            } else {
                pressKey(digitKeys[8]);
            }
        } else {
            if (px < w / 3) {
                pressKey(digitKeys[9]);
            } else if (px < (w / 3) << 1) {
                pressKey(digitKeys[10]);
            } else {
                pressKey(digitKeys[11]);
            }
        }
    }

    public int abs(int i) {
        if (i >= 0) {
            return i;
        } else {
            return -i;
        }
    }

    /**
     * Three kinds of swipe are recognized. A diagonal needs |dx - dy| ≤ 7 and a mean travel above
     * action - action / 2. A straight swipe needs travel above action along one axis and at most
     * action / 2 across. For example, at width 240 the action is 24, and a drag from (100,100) to
     * (85,86) gives dx 15 and dy 14 with a mean of 14 > 12, which is up-left and presses
     * digitKeys[0].
     */
    protected void pointerDragged(int px, int py) {
        dx = abs(x - px);
        dy = abs(y - py);
        action = (getWidth() / 10);
        // diagonal swipe
        if (abs(dx - dy) <= 7 & ((dx + dy) / 2) > action - (action / 2)) {
            if (x > px & y > py) {
                pressKey(digitKeys[0]);
            } else if (x < px & y > py) {
                pressKey(digitKeys[2]);
            } else if (x > px & y < py) {
                pressKey(digitKeys[6]);
            } else if (x < px & y < py) {
                pressKey(digitKeys[8]);
            }
            // Moving the anchor to the current point and returning prevents a diagonal from also
            // counting as a straight swipe; the next press needs a fresh threshold of travel.
            x = px;
            y = py;
            dragSteps = 0;
            return;
        } else if (dx > dy & dx > action & dy <= (action / 2)) {

            if (x > px) {
                pressKey(digitKeys[3]);
            } else if (x < px) {
                pressKey(digitKeys[5]);
            }
            x = px;
            y = py;
            dragSteps = 0;
        }
        // This test cannot also pass after the horizontal one, because it needs dx < dy where the
        // horizontal test needed dx > dy.
        if (dx < dy & dy > action & dx <= (action / 2)) {

            if (y > py) {
                pressKey(digitKeys[1]);
            } else if (y < py) {
                pressKey(digitKeys[7]);
            }
            x = px;
            y = py;
            dragSteps = 0;
        }
    }

    /**
     * Presses no key. It only stores the signed displacement from the last anchor, and only when
     * the release lies above the bottom seventh of the screen.
     */
    protected void pointerReleased(int px, int py) {
        int h = this.getHeight();

        if (py < (h / 7) * 6) {
            dx = x - px;
            dy = y - py;
        }
    }

    /**
     * The phrase is normalized and trimmed, then commands are tried in insertion order. A command
     * matches when its name contains the whole phrase or, for a phrase with spaces, any single
     * word of it. The first match is announced through ss and dispatched. Fixed phrases are tried
     * only when no command matched, so a command whose name contains a direction word takes
     * precedence over it.
     */
    public final void runVoiceCommand(String cmd) {
        cmd = StringUtil.normalize(cmd).trim();
        for (int i = 0; commands != null && i < commands.length; i++) {
            MenuCommand c = (MenuCommand) commands[i];
            String n = c.name;
            n = StringUtil.normalize(n).trim();
            if (n.indexOf(cmd) != -1) {
                ss.setText("Команда " + ((MenuCommand) commands[i]).name + " выполняеться. ", "Команда " + ((MenuCommand) commands[i]).name + " выполняеться. ");
                ss.play();            
                handler.handleCommand((MenuCommand) commands[i], this);
                return;
            }
            if (cmd.indexOf(" ") != -1) {
                String[] words = StringUtil.split(cmd, " ");
                for (int j = 0; j < words.length; j++) {
                    if (n.indexOf(words[j]) != -1) {
                        ss.setText("Команда " + ((MenuCommand) commands[i]).name + " выполняеться. ", "Команда " + ((MenuCommand) commands[i]).name + " выполняеться. ");
                        ss.play();            
                        handler.handleCommand((MenuCommand) commands[i], this);
                        return;
                    }
                }
            }
        }

        // Each fixed-phrase group maps to a soft key, a direction or FIRE, and the groups are
        // tested in this order, so the first group whose word appears in the phrase wins.
        if (cmd.indexOf("левый софт") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.softKeyLeft);
        } else if (cmd.indexOf("правый софт") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.softKeyRight);
        } else if (cmd.indexOf("вниз") != -1 || cmd.indexOf("низ") != -1 || cmd.indexOf("ниже") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.DOWN);
        } else if (cmd.indexOf("вверх") != -1 || cmd.indexOf("верх") != -1 || cmd.indexOf("выше") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.UP);
        } else if (cmd.indexOf("влево") != -1 || cmd.indexOf("левее") != -1 || cmd.indexOf("лево") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.LEFT);
        } else if (cmd.indexOf("вправо") != -1 || cmd.indexOf("правее") != -1 || cmd.indexOf("право") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();            
            onCommandCode(AppMain.RIGHT);
        } else if (cmd.indexOf("выбрать") != -1 || cmd.indexOf("выбор") != -1) {
            ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
            ss.play();
            onCommandCode(AppMain.FIRE);
        } else {
            // Digits are passed on as a raw key code, so the spoken number has to equal a code
            // that onCommandCode handles. Any other text lands in the catch block.
            try {
                int key = Integer.parseInt(cmd);

                ss.setText("Команда " + cmd + " выполняеться. ", "Команда " + cmd + " выполняеться. ");
                ss.play();            
                onCommandCode(key);
            } catch (Exception e) {
                //Not a number: show what was heard
                showSaid = true;
                repaint();
                AlertType.ERROR.playSound(AppMain.display);
                AppMain.display.vibrate(100);
                new Thread() { public void run() { // the banner's 3 s pass off the caller's thread (the key events')
                try {
                    Thread.sleep(3000);

                } catch (Exception ex) {
                }
                // Clears the banner after the wait, on the helper thread.
                showSaid = false;
                repaint();
                } }.start();
            }
        }

    }
    
    /**
     * The clear key and the green key save a screenshot and vibrate for 300 ms when the save
     * succeeds. Every other key is handled as input and followed by a repaint.
     */
    public void keyPressed(int keyCode) {
        if (keyCode != AppMain.clearKey && keyCode != AppMain.GREEN) {

            // Zero toggles touch mode only on devices with pointer events. It is then still
            // handled below as an ordinary key.
            if (keyCode == Canvas.KEY_NUM0){
                if (hasPointerEvents()) {
                    AppMain.setPointerEvents(!AppMain.isPointerEvents());
                }
            }
            // Outside the menu, each soft key either runs its single command or opens the popup
            // and returns early. Other keys look up anchors 3 to 19: LEFT, RIGHT, UP, DOWN, FIRE,
            // 0, then 1 to 9, with 18 for star and 19 for pound. Every path that does not open the
            // popup also reaches onCommandCode.
            if (!inMenu) {
                if (keyCode == AppMain.softKeyLeft) {
                    if (leftCommands != null
                            && leftCommands.length == 1) {
                        MenuCommand i2 = (MenuCommand) (this.leftCommands[0]);
                        handler.handleCommand(i2, CommandCanvas.this);
                    } else if (leftCommands != null
                            && leftCommands.length > 1) {
                        inMenu = true;
                        showMenu(leftCommands, 1);
                        repaint();
                        return;
                    }
                } else if (keyCode == AppMain.softKeyRight) {
                    if (rightCommands != null
                            && rightCommands.length == 1) {
                        MenuCommand i3 = (MenuCommand) (this.rightCommands[0]);
                        handler.handleCommand(i3, CommandCanvas.this);
                    } else if (rightCommands != null
                            && rightCommands.length > 1) {
                        inMenu = true;
                        showMenu(rightCommands, -1);
                        repaint();
                        return;
                    }
                } else if (keyCode == AppMain.LEFT) {
                    int index = 0;
                    if ((index = findByAnchor(3)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == AppMain.RIGHT) {
                    int index = 0;
                    if ((index = findByAnchor(4)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == AppMain.UP) {
                    int index = 0;
                    if ((index = findByAnchor(5)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == AppMain.DOWN) {
                    int index = 0;
                    if ((index = findByAnchor(6)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == AppMain.FIRE) {
                    int index = 0;
                    if ((index = findByAnchor(7)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM0) {
                    int index = 0;
                    if ((index = findByAnchor(8)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM1) {
                    int index = 0;
                    if ((index = findByAnchor(9)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM2) {
                    int index = 0;
                    if ((index = findByAnchor(10)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM3) {
                    int index = 0;
                    if ((index = findByAnchor(11)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM4) {
                    int index = 0;
                    if ((index = findByAnchor(12)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM5) {
                    int index = 0;
                    if ((index = findByAnchor(13)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM6) {
                    int index = 0;
                    if ((index = findByAnchor(14)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM7) {
                    int index = 0;
                    if ((index = findByAnchor(15)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM8) {
                    int index = 0;
                    if ((index = findByAnchor(16)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_NUM9) {
                    int index = 0;
                    if ((index = findByAnchor(17)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_POUND) {
                    int index = 0;
                    if ((index = findByAnchor(19)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                } else if (keyCode == Canvas.KEY_STAR) {
                    int index = 0;
                    if ((index = findByAnchor(18)) != -1) {
                        handler.handleCommand((MenuCommand) commands[index], this);
                    }
                }
                onCommandCode(keyCode);
            } else {
                // Inside the menu, the left soft key, FIRE, or 5 in key mode selects an item. The
                // selected name is matched against commands by equals, and the first command with
                // that name closes the menu and is dispatched.
                if ((((keyCode == AppMain.softKeyLeft)
                        || (keyCode == AppMain.FIRE)) || ( AppMain.isKeyMode() && (keyCode == Canvas.KEY_NUM5)))) {
                    String selectedCommand = null;

                    if (menu.selectedIndex >= 0 && menu.selectedIndex < menu.items.length) {
                        selectedCommand = menu.items[menu.selectedIndex];
                    }


                    for (int i = 0; i < commands.length; i++) {
                        MenuCommand i2 = (MenuCommand) commands[i];
                        if ((i2.name).equals(selectedCommand)) {
                            inMenu = false;
                            handler.handleCommand(i2, CommandCanvas.this);
                            break;
                        }
                    }
                }

                // The right soft key closes the menu without running anything.
                if (keyCode == AppMain.softKeyRight) {
                    inMenu = false;
                }

                // DOWN wraps from the last item to the first and resets all scroll state.
                // Otherwise the list scrolls only when the selection bar already sits in the
                // bottom visible slot. For example, with posY 100, lineHeight 20 and 4 visible
                // items, that slot is at lastY 160, and each further DOWN raises scrollOffset
                // while lastY stays put.
                if ((keyCode == AppMain.DOWN) || AppMain.isKeyMode()&&(keyCode == Canvas.KEY_NUM8)) {
                    if ((menu.items != null)) {
                        int end = 0;
                        end = menu.items.length;
                        if (end > 1) {
                            if (menu.selectedIndex == end - 1) {
                                menu.lastY = menu.posY;
                                menu.startY = menu.posY;
                                menu.scrollProgress = 0.0;
                                menu.selectedIndex = 0;
                                menu.scrollOffset = 0;
                            } else {
                                if (menu.selectedIndex >= menu.visibleItemCount - 1 && menu.lastY == (menu.posY + (menu.visibleItemCount - 1) * menu.lineHeight)) {
                                    menu.scrollOffset++;
                                    menu.selectedIndex++;
                                    menu.scrollProgress += menu.scrollStep;
                                    menu.startY = ((int) menu.scrollProgress) + menu.posY;
                                } else {
                                    menu.lastY += menu.lineHeight;
                                    menu.selectedIndex++;
                                }
                            }
                        }
                    }
                }

                // UP from the first item wraps to the last, putting the bar in the bottom slot and
                // the offset at end - visibleItemCount; for example, 6 items with 4 visible gives
                // offset 2. From the top slot the list scrolls back, and otherwise only the bar
                // moves up.
                if ((keyCode == AppMain.UP) || AppMain.isKeyMode() &&(keyCode == Canvas.KEY_NUM2)) {
                    if ((menu.items != null)) {
                        int end = 0;
                        end = menu.items.length;
                        if (end > 1) {
                            if (menu.selectedIndex == 0) {
                                menu.selectedIndex = end - 1;
                                menu.lastY = menu.posY + (menu.visibleItemCount - 1) * menu.lineHeight;
                                menu.startY = menu.totalHeight - menu.scrollBarLength;
                                menu.scrollProgress = menu.startY;
                                menu.scrollOffset = end - menu.visibleItemCount;
                            } else if (menu.lastY == menu.posY) {
                                menu.selectedIndex--;
                                menu.scrollOffset--;
                                menu.scrollProgress -= menu.scrollStep;
                                menu.startY = ((int) menu.scrollProgress) + menu.posY;
                            } else {
                                menu.selectedIndex--;
                                menu.lastY -= menu.lineHeight;
                            }
                        }
                    }
                }
            }
            repaint();
        } else {
            int r = AppMain.saveScreenshot();
            if (r != -1) {
                AppMain.display.vibrate(300);
            }
        }
    }

    /**
     * A held FIRE, or 5 in key mode, toggles speech capture instead of auto-repeating. A repeat
     * that finds busy false starts recording and marks busy. The stop branch runs when a repeat
     * finds busy false while voice is true: it ends recording, confirms with a sound and a
     * vibration, stores the result in AppMain.spokenText and hands non-empty text to
     * runVoiceCommand.
     */
    public void keyRepeated(int keyCode) {
        repeatKey = keyCode;
        if ((repeatKey == AppMain.FIRE) || (AppMain.isKeyMode() && repeatKey == Canvas.KEY_NUM5)) {
            if (!busy) {
                busy = true;
                if (!voice) {
                    voice = true;
                    //Start recording voice to get command

                    try {
                        AppMain.display.vibrate(250);
                    } catch (Exception e) {
                    }
                    sr.start();
                    KeyRepeatThread t = new KeyRepeatThread(this);
                    t.start();

                } else {
                    voice = false;
                    //Voice recognition

                    sr.end();
                    busy = false;
                    try {
                        AlertType.CONFIRMATION.playSound(AppMain.display);
                        AppMain.display.vibrate(100);
                    } catch (Exception e) {
                    }
                    AppMain.spokenText = sr.getResult();
                    if (!AppMain.isEmptyValue(AppMain.spokenText)) {
                        runVoiceCommand(AppMain.spokenText);
                    }
                }
                return;
            }
            // FIRE held while recording: not a repeat
            return;
        }
        // For any other key, only one repeat thread runs at a time. The null check and the flag
        // stop each later repeat event from starting another.
        if (repeatThread == null && !repeating && repeatKey != 0) {
            repeating = true;
            repeatThread = new Thread(this);
            repeatThread.start();
        }
    }

    /**
     * Any key release stops auto-repeat. The loop ends after its current sleep, and a later
     * keyRepeated may start a new thread.
     */
    public void keyReleased(int keyCode) {
        repeatKey = 0;
        repeating = false;
        repeatThread = null;
    }

    /**
     * Re-sends the held key every 50 ms, about 20 presses per second, through the same keyPressed
     * path as real keys.
     */
    public void run() {
        // repeat the held key until it is released
        while (repeating) {
            keyPressed(repeatKey);
            try {
                Thread.sleep(50L);
            } catch (Exception exception) {
            }
        }
    }

    /**
     * The item names and images are copied into parallel arrays for the menu. p selects the side:
     * 1 for the left soft key, -1 for the right. The box's bottom edge rests on the bottom bar, or
     * on the screen edge when the bars are hidden; for example, 320 - 20 - 100 puts it at y 200.
     */
    private void showMenu(Object[] items, int p) {
        String names[] = new String[items.length];
        Image images[] = new Image[items.length];
        for (int i = 0; i < items.length; i++) {
            MenuCommand c = (MenuCommand) items[i];
            names[i] = c.name;
            images[i] = c.image;
        }
        menu.setItems(names, images);

        if (p == 1) {
            menu.setX(-2000);

            if (!barsHidden) {
                menu.setY((getHeight() - barHeight - menu.computeContentHeight()));
            } else {
                menu.setY((getHeight() - menu.computeContentHeight()));
            }
        } else if (p == -1) {
            menu.setX(-3000);

            if (!barsHidden) {
                menu.setY((getHeight() - barHeight - menu.computeContentHeight()));
            } else {
                menu.setY((getHeight() - menu.computeContentHeight()));
            }

        }
    }

    /**
     * Compares with equals and returns false when the item or the array is null. The array's
     * elements must be non-null.
     */
    static boolean contains(Object[] array, Object item) {
        if ((item != null) && (array != null)) {
            int l = array.length;
            if (l > 0) {
                int i = 0;
                while (i < l) {
                    if (array[i].equals(item)) {
                        return true;
                    }
                    i++;
                }
            }

        }
        return false;
    }

    /**
     * Returns a new array one element longer with the item appended, or a one-element array when
     * the array is null. A null item yields null.
     */
    static Object[] appendItem(Object[] array, Object item) {
        if (item != null) {
            if (array == null) {
                Object[] newArray = new Object[1];
                newArray[0] = item;
                array = newArray;
            } else {
                Object[] newArray = new Object[array.length + 1];
                System.arraycopy(array, 0, newArray, 0, array.length);
                newArray[array.length] = item;
                array = newArray;
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Removes only the first element equal to the item. When nothing is equal, the same array
     * comes back.
     */
    private Object[] removeItem(Object[] array, Object item) {
        if (array != null) {
            int length = array.length;
            for (int i = 0; i < length; i++) {
                if (array[i].equals(item)) {
                    array = removeAt(array, i);
                    break;
                }
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Copies every element except index i, so [a, b, c] with i = 1 becomes [a, c]. An index out of
     * range, or an array of length one, yields null.
     */
    static Object[] removeAt(Object[] array, int i) {
        if (array != null) {
            int length = array.length;
            if (((i >= 0) && (i < length)) && (length > 1)) {
                Object newArray[] = new Object[length - 1];
                int j = 0;
                for (int n = 0; n < length; n++) {
                    if (n == i) {
                        continue;
                    } else {
                        newArray[j] = array[n];
                        j++;
                        continue;
                    }
                }
                array = newArray;
            } else {
                array = null;
            }
        } else {
            array = null;
        }
        return array;
    }

    /**
     * Returns the index of the first command in insertion order with that anchor, or -1 when none
     * has it.
     */
    private int findByAnchor(int code) {
        if (commands != null) {
            int l = commands.length;
            for (int i = 0; i < l; i++) {
                MenuCommand c = (MenuCommand) commands[i];
                if (c.anchor == code) {
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Re-reads the theme fonts and calls reset only when a font has actually changed. If both
     * fonts changed, reset runs twice.
     */
    final void refresh() {
        width = this.getWidth();
        height = this.getHeight();
        if (!font.equals(theme.barFont)) {
            font = theme.barFont;
            fontHeight = font.getHeight();
            barHeight = theme.barHeight;
            if(!barsHidden) {
                contentHeight = height - (barHeight << 1);
            } else {
                contentHeight = height;
            }
            reset();
        }
        if (!smallFont.equals(theme.smallFont)) {
            smallFont = theme.smallFont;
            smallFontSize = theme.smallFontSize;
            reset();
        }
        repaint();
    }

    /**
     * Pausing here and dropping the ticker lets the next showNotify create a fresh poll thread.
     */
    protected void hideNotify() {
        if (isShown()) // made current again while shown (MicroEmulator hides it after showing it): it goes on
            return;
        visible = false;
        ticker = null;
        pause();
    }

    protected void showNotify() {
        visible = true;
        if (ticker == null) {
            ticker = new PollThread(this);
            ticker.setPriority(Thread.MIN_PRIORITY);
            ticker.start();
        }
        // resume runs on every show, even when a ticker already exists.
        resume();
    }

    /**
     * Taken from AppMain.getPalette() in the constructor. The fonts and bar height are copied out
     * of it and refreshed by refresh().
     */
    Theme theme = null;
	CommandHandler handler = null;
    String title = null;
	int width;
	int height;
	int contentHeight;
	int barHeight;
	/**
	 * Set by pressKey.
	 */
	private boolean keyDown;
	Font font;
	int fontHeight;
	Font smallFont;
    int smallFontSize;
	private Overlay overlay = null;
	/**
	 * All registered commands in insertion order. leftCommands and rightCommands hold the anchor 1
	 * and anchor 2 subsets of the same objects.
	 */
	private Object[] commands = null;
	Object[] leftCommands = null;
	Object[] rightCommands = null;
	/**
	 * True while the popup menu owns navigation keys; set when a soft key opens it and cleared on
	 * select or on the right soft key.
	 */
	private boolean inMenu = false;
	private ScrollMenu menu;
	private boolean barsHidden = false;
    /**
     * Called with the origin at the content band's top-left and the clip limited to that band. The
     * sizes passed are the clip of the whole paint call.
     */
    abstract void drawContent(Graphics g, int clipWidth, int clipHeight);

    /**
     * Receives raw key codes from real keys, touch cells and swipes, auto-repeat and spoken
     * phrases, after any matching command has run.
     */
    abstract void onCommandCode(int code);

    /**
     * Called by refresh after a theme font change.
     */
    abstract void reset();

    /**
     * Called from showNotify on every show, and pause from hideNotify when the canvas is really
     * hidden.
     */
    abstract void resume();

    abstract void pause();

    /**
     * Read by paintChrome: 4 left-aligns the title, 1 centres it, and any other value right-aligns
     * it.
     */
    private int titleAlignment = 1;
    /**
     * Recorder started and ended by the FIRE-hold toggle in keyRepeated; ss speaks the
     * confirmation for each voice command.
     */
    public SpeechRecorder sr = new SpeechRecorder();
    public SpeechPlayer ss = new SpeechPlayer();
}
