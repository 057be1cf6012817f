/*
 * Shows a scrollable map screen: a downloaded map image is drawn with a pointer sprite on top, and
 * keys, touches or drags move the sprite, scroll the image and, at its edges, fetch the
 * neighbouring tile. Static fields hold the map position, image and tile indices, so a later
 * MapCanvas can resume the state the previous one left. Every move ends in updateCoordinates,
 * which redraws the image with the rotated sprite into mapBuffer, works out the latitude and
 * longitude under the sprite and repaints. paint then composes that buffer, a compass, labels and
 * an optional touch grid onto a full-screen frame. show starts a thread that replays the held key,
 * and downloadTile fetches a new image and starts background loaders; tile indices and edges use
 * the Web Mercator tile formulas with series versions of log, exp and pow.
 */
package unnamed;

import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MapCanvas extends Canvas implements Runnable {
    /**
     * Text for the Lon/Lat labels; updateCoordinates fills it with the position under the sprite
     * plus a hemisphere suffix.
     */
    private String latitude = "";
    private String longitude = "";

    /**
     * When true, the sprite is the helicopter, moves are one pixel per step and the weather
     * overlay is painted and scrolled along with the map.
     */
    boolean heliMode = false;

    /**
     * Last key sent through simulateKey; keyHeld is set alongside it.
     */
    private int key = 0;
    private boolean keyHeld;

    private int viewWidth = 0;
    private int viewHeight = 0;

    /**
     * Size of one cell of the 3x4 touch grid; paint recomputes it from the current screen size.
     */
    private int cellWidth = 0;
    private int cellHeight = 0;


    /**
     * A 1x1 static image, so mapBuffer, bufferGraphics and markersImage have something to point at
     * before the constructor loads the scaled pointer or a half of the helicopter into it.
     */
    private static Image sprite = Image.createImage(1, 1);

    static {
        Calendar.getInstance();
    }

    private static Thread thread;

    /**
     * Sprite position in screen pixels; adding the absolute map offsets gives its position on the
     * map image.
     */
    private static int spriteX = 0;
    private static int spriteY = 0;

    /**
     * Screen position of the map image's top-left corner, zero or negative while the image is
     * larger than the screen; e.g. a 512-pixel image centred on a 240-pixel screen starts at 120 -
     * 256 = -136.
     */
    private static int offsetX = 0;
    private static int offsetY = 0;

    /**
     * Pixels moved per key press: 5 with the pointer, 1 in heli mode.
     */
    public static int step = 5;

    /**
     * Image last returned by MapTileLoader; while it is null, updateCoordinates only repaints.
     */
    static Image mapImage = null;

    private Image keyImage = null;
    private static Font font = Font.getFont(0, 0, 0);

    /**
     * Current map centre in degrees. The pan handlers write each new position into both pairs, and
     * the constructor falls back to prevLat/prevLon when zoom is neither 0 nor 17.
     */
    private static double centerLat = 0.0;
    private static double centerLon = 0.0;
    private static double prevLat = 0.0;
    private static double prevLon = 0.0;
    /**
     * Zoom level, kept within 1..17 by keys 7 and 9; 0 means no map has been set up yet, which the
     * constructor treats like 17.
     */
    static int zoom = 0;

    /**
     * Map style names indexed by type and passed to MapTileLoader; keys 1 and 3 step through them.
     */
    static String[] mapTypeNames = {
        "Google hybrid", "Google roadmap", "Google satellite", "Google mobile",
        "NokiaOviMaps", "NokiaOviMaps satellite", "NokiaOviMaps map", "NokiaOviMaps hybrid"
    };
    static int type = 0;
    /**
     * Web Mercator column and row of the loaded tile at the current zoom.
     */
    static int tileX = 0;
    static int tileY = 0;

    /**
     * Size of mapImage, taken in the constructor and used as the scroll limits.
     */
    private static int imageWidth = 0;
    private static int imageHeight = 0;
    /**
     * Lengths of the touch grid lines, taken from the constructor's width and height arguments.
     */
    private static int gridWidth = 0;
    private static int gridHeight = 0;
    static String imageFormat = "";

    /**
     * Twelve key codes in keypad order, row by row: 1 to 9, left soft key, 0, right soft key;
     * pointer presses and drags index into it.
     */
    private int[] keyCodes;

    /**
     * Where the current touch began, or where the last drag step fired; drag distances are
     * measured from here.
     */
    private int anchorX;
    private int anchorY;

    /**
     * Copy of mapImage with the rotated sprite drawn on it, redrawn by updateCoordinates and shown
     * by paint at offsetX, offsetY.
     */
    private static Image mapBuffer = sprite;
    private static Graphics bufferGraphics = sprite.getGraphics();
    /**
     * Off-screen frame the size of the screen, filled by paint and copied to the screen in one
     * drawImage call.
     */
    private Image frameImage;
    private Graphics frameGraphics;

    /**
     * Distances of the latest drag from the anchor, and the distance that counts as a drag step.
     */
    private int dragTicks;
    private int dragDx;
    private int dragDy;
    private int dragThreshold;

    /**
     * Tile indices seen by the last constructor run; zero means none yet.
     */
    private static int lastTileX = 0;
    private static int lastTileY = 0;
    /**
     * Weather overlay, painted and scrolled only in heli mode and rebuilt on each toggle.
     */
    private WeatherWidget heliOverlay;

    /**
     * Keeps run looping; set by show and cleared by the soft keys.
     */
    boolean running = false;

    /**
     * Transform applied to the sprite image, using the MIDP Sprite constants: 0 none (up), 3
     * rotate 180 (down), 5 rotate 90 (right), 6 rotate 270 (left).
     */
    private int moveDirection = 0;
    /**
     * Set while a tile reload is under way; the move handlers return early while it is set, and
     * downloadTile clears it whether or not the download succeeds.
     */
    private static boolean reloading = false;
    private Image rotatedSprite = null;
    private Image heliImage = null;
    /**
     * Which half of the helicopter strip is shown; flipped on each updateCoordinates call in heli
     * mode.
     */
    private boolean heliLeftHalf = true;

    /**
     * Key code held down, set by keyRepeated and cleared by keyReleased; run replays it.
     */
    private int repeatKey = 0;

    /**
     * Latitude and longitude edges of the current tile, set by downloadTile.
     */
    static TileBounds bounds;
    /**
     * Number of tile indices a pan moves when it runs off the image; downloadTile sets it from the
     * requested image size.
     */
    int tileStep = 1;

    /**
     * Tile indices of the last download request.
     */
    private static int downloadX;
    private static int downloadY;

    public MapCanvas(int pointerOverlay, int keyTimeout, String format, int width, int height) {
        int[] animationDelay = new int[] {
            0, 5, 3, 6
        };
        moveDirection = 0;
        rotatedSprite = null;
        heliImage = null;
        heliLeftHalf = true;
        repeatKey = 0;
        tileStep = 1;
        setFullScreenMode(true);
        try {
            // Exact double comparison of the static centre with GeoService's parsed strings; a
            // string that does not parse throws into the catch below.
            if ((centerLat == Double.parseDouble(GeoService.latitude)) && (centerLon == Double.parseDouble(GeoService.longitude)) && (zoom == 17)) {
                // the map is kept as it is; this screen still needs the keys of its touch grid
                keyCodes = new int[]{KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, AppMain.softKeyLeft, KEY_NUM0, AppMain.softKeyRight};
                return;
            }

            // Zoom 17 or 0 means the default view, so the map starts at GeoService's position; any
            // other zoom resumes from the last panned position.
            if ((zoom == 17) || (zoom == 0)) {
                centerLat = Double.parseDouble(GeoService.latitude);
                centerLon = Double.parseDouble(GeoService.longitude);
            } else {
                centerLat = prevLat;
                centerLon = prevLon;
            }

            zoom = 17;
            type = 0;
            imageFormat = format;
            gridWidth = width;
            gridHeight = height;
            viewWidth = getWidth();
            viewHeight = getHeight();
            frameImage = Image.createImage(viewWidth, viewHeight);
            frameGraphics = frameImage.getGraphics();

            // E.g. a 240x320 screen gives 80x80 cells.
            cellWidth = viewWidth / 3;
            cellHeight = viewHeight / 4;

            keyCodes = new int[]{KEY_NUM1, KEY_NUM2, KEY_NUM3, KEY_NUM4, KEY_NUM5, KEY_NUM6, KEY_NUM7, KEY_NUM8, KEY_NUM9, AppMain.softKeyLeft, KEY_NUM0, AppMain.softKeyRight};

            // Fraction of 360 degrees times 2^zoom; longitude 0 at zoom 17 gives 180 / 360 ×
            // 131072 = 65536.
            tileX = (int)Math.floor((centerLon + 180.0D) / 360.0D * (1 << zoom));

            // Row from ln(tan φ + sec φ): at latitude 0 that is ln(1) = 0, so the row is 1/2 ×
            // 131072 = 65536, and rows grow towards the south.
            tileY = (int)Math.floor((1.0D - logarithm(Math.tan(Math.toRadians(centerLat)) + 1.0D / Math.cos(Math.toRadians(centerLat))) / Math.PI) / 2.0D * (1 << zoom));

            // When an earlier instance left tile indices and the tile has changed, only the new
            // tile is downloaded, and the constructor returns here before the sprite images,
            // buffer and offsets below are set up.
            if ((lastTileX != 0) && (lastTileY != 0) && ((tileX != lastTileX) || (tileY != lastTileY))) {
                downloadTile(tileX, tileY);

                lastTileX = tileX;
                lastTileY = tileY;
                return;
            }

            sprite = Image.createImage("/res/pointer.png");
            sprite = scaleImage(sprite);

            markersImage = Image.createImage("/res/markers.png");
            markersImage = scaleImage(markersImage);

            heliImage = Image.createImage("/res/game/heli.png");
            heliImage = scaleImage(heliImage);

            // A download happens here only when the static field holds no image.
            if (mapImage == null) {
                downloadTile(tileX, tileY);
            }

            lastTileX = tileX;
            lastTileY = tileY;

            int n = step;
            if (mapImage != null) {
                imageWidth = mapImage.getWidth();
                imageHeight = mapImage.getHeight();

                // The buffer has the map's size, so the sprite can be drawn at map coordinates;
                // without an image the previous buffer stays.
                mapBuffer = Image.createImage(imageWidth, imageHeight);
                bufferGraphics = mapBuffer.getGraphics();
            }

            // Centres the map image and the sprite on the screen.
            offsetX = getWidth() / 2 - imageWidth / 2;
            offsetY = getHeight() / 2 - imageHeight / 2;

            spriteX = getWidth() / 2 - sprite.getWidth() / 2;
            spriteY = getHeight() / 2 - sprite.getHeight() / 2;

            // Draws the first buffer and fills the coordinate labels.
            updateCoordinates();
        } catch (Exception ex) {
            // Any failure, such as a bad GeoService string or a missing resource, is only printed,
            // leaving the fields set so far.
            main.print("MapCanvas constructor: " + ex.toString() + "\n");
        }
    }

    /**
     * Puts main.instance.mapCanvas on screen and starts a fresh key-repeat thread plus a
     * HeliAnimationThread; running must be true before the thread starts or run would end at once.
     */
    public final void show() {
        AppMain.setDisplayable(main.instance.mapCanvas);
        running = true;

        thread = null;
        thread = new Thread(this);
        thread.start();

        HeliAnimationThread motion = new HeliAnimationThread(this);
        motion.start();
    }

    // Images are drawn for a 240x320 screen and scaled to the actual one
    private Image scaleImage(Image Img)
    {
        // E.g. a 24x24 pointer on a 480x640 screen becomes 48x48.
        return ImageScaler.scale(Img, Img.getWidth() * getWidth() / 240, Img.getHeight() * getHeight() / 320);
    }

    /**
     * Creates the frame anew at the current screen size on every paint, so a size change after
     * construction is picked up.
     */
    public final void paint(Graphics parent) {
        setFullScreenMode(true);
        viewWidth = getWidth();
        viewHeight = getHeight();

        cellWidth = viewWidth / 3;
        cellHeight = viewHeight / 4;
        frameImage = Image.createImage(viewWidth, viewHeight);
        frameGraphics = frameImage.getGraphics();

        // White background shows wherever the map image does not cover the screen.
        frameGraphics.setColor(16777215);
        frameGraphics.fillRect(0, 0, getWidth(), getHeight());

        if (mapBuffer != null) {
            // Anchor 20 is TOP|LEFT, so offsetX, offsetY is the image's top-left corner.
            frameGraphics.drawImage(mapBuffer, offsetX, offsetY, 20);
        }

        frameGraphics.setColor(0, 0, 255);
        // A blue triangle from the middle of the right edge up to a quarter of the height, with N
        // above it; a red one below reaches three quarters of the height, with S under it.
        frameGraphics.fillTriangle(getWidth() - font.charWidth('N') / 2 - 3, getHeight() / 4, getWidth() - font.charWidth('N') - 3, getHeight() / 2, getWidth() - 2, getHeight() / 2);

        frameGraphics.drawChar('N', getWidth() - font.charWidth('N') - 2, getHeight() / 4 - font.getHeight() - 3, 20);

        frameGraphics.setColor(255, 0, 0);
        frameGraphics.fillTriangle(getWidth() - font.charWidth('S') / 2 - 3, getHeight() * 3 / 4, getWidth() - font.charWidth('S') - 3, getHeight() / 2, getWidth() - 2, getHeight() / 2);

        frameGraphics.drawChar('S', getWidth() - font.charWidth('S') - 3, getHeight() * 3 / 4 + 2, 20);
        ThemeRenderer.drawOutlinedString(frameGraphics, "Zoom: " + zoom + " " + mapTypeNames[type], 2, 2, 20);
        ThemeRenderer.drawOutlinedString(frameGraphics, "Lon: " + longitude, 2, font.getHeight() + 2, 20);
        ThemeRenderer.drawOutlinedString(frameGraphics, "Lat: " + latitude, 2, (font.getHeight() << 1) + 2, 20);

        // The grid and key images are drawn only while pointer events are on; the bottom-middle
        // cell toggles this.
        if (AppMain.isPointerEvents()) {
            frameGraphics.setColor(AppMain.getPalette().gridColor);

            frameGraphics.drawLine(0, viewHeight - 1, viewWidth, viewHeight - 1);

            frameGraphics.drawLine(viewWidth - 1, 0, viewWidth - 1, viewHeight);

            for (int x = 0; x < 3; x++) {
                frameGraphics.drawLine(x * cellWidth, 0, x * cellWidth, gridHeight);
            }

            for (int y = 0; y < 4; y++) {
                frameGraphics.drawLine(0, y * cellHeight, gridWidth, y * cellHeight);
            }

            for (int col = 0; col < 3; col++) {
                for (int row = 0; row < 4; row++) {
                    if (AppMain.keyImages != null) {
                        keyImage = AppMain.keyImages[row][col];
                    }
                    if (keyImage != null) {
                        // Anchor 3 is HCENTER|VCENTER, centring each key image in its cell.
                        frameGraphics.drawImage(keyImage, col * cellWidth + cellWidth / 2, row * cellHeight + cellHeight / 2, 3);
                    }
                }
            }
        }

        if (heliMode) {
            // Set to true on every heli-mode paint before the overlay draws itself into the frame.
            heliOverlay.hideOverlay = heliMode;
            heliOverlay.paint(frameGraphics);
        }

        parent.drawImage(frameImage, 0, 0, 0);
    }

    public final void refresh() {
        updateCoordinates();
    }

    /**
     * Redraws mapBuffer from the clean mapImage, stamps the sprite and converts the sprite's map
     * pixel to degrees for the labels.
     */
    private void updateCoordinates() {
        if (mapImage != null) {
            bufferGraphics.drawImage(mapImage, 0, 0, 20);

            if (heliMode) {
                // Alternate between the two halves of the helicopter sprite
                // (heliImage is already scaled to the screen)
                heliLeftHalf = (!heliLeftHalf);
                if (heliLeftHalf)
                    sprite = Image.createImage(heliImage, 0, 0, heliImage.getWidth() / 2, heliImage.getHeight(), 3);
                else {
                    // Both halves are cut with transform 3, a 180-degree rotation, before the
                    // direction transform below is applied.
                    sprite = Image.createImage(heliImage, heliImage.getWidth() / 2, 0, heliImage.getWidth() / 2, heliImage.getHeight(), 3);
                }

            }

            // Turns the sprite to face the last move direction.
            rotatedSprite = Image.createImage(sprite, 0, 0, sprite.getWidth(), sprite.getHeight(), moveDirection);
            // The offsets are zero or negative, so adding their absolute values turns screen
            // coordinates into buffer coordinates; e.g. spriteY 148 with offsetY -96 lands at
            // buffer row 244.
            bufferGraphics.drawImage(rotatedSprite, spriteX + Math.abs(offsetX), spriteY + Math.abs(offsetY), 20);

            // Linear interpolation between the tile edges using the sprite's top-left pixel: row 0
            // gives (0 - h/2)·(s - n)/2/(h/2) = -(s - n)/2, so the centre plus that equals the
            // north edge, and row h gives the south edge.
            String lat = "" + ((bounds.north + bounds.south) / 2.0D + (spriteY + Math.abs(offsetY) - mapImage.getHeight() / 2) * (bounds.south - bounds.north) / 2.0D / (mapImage.getHeight() / 2));

            // Positive values get °N; zero or negative ones pass through GeoService.replaceText
            // with "-" and get °S.
            latitude = GeoService.isBlank(lat) ? "0.0" : (Double.parseDouble(lat.trim()) > 0.0D ? lat + ' ' + "°N" : GeoService.replaceText(lat, "-", "") + ' ' + "°S");

            // Same interpolation across the columns: column 0 is the west edge and the full width
            // the east edge.
            String lon = "" + ((bounds.west + bounds.east) / 2.0D + (spriteX + Math.abs(offsetX) - mapImage.getWidth() / 2) * (bounds.east - bounds.west) / 2.0D / (mapImage.getWidth() / 2));

            longitude = GeoService.isBlank(lon) ? "0.0" : (Double.parseDouble(lon.trim()) > 0.0D ? lon + ' ' + "°E" : GeoService.replaceText(lon, "-", "") + ' ' + "°W");
        }

        repaint();
    }

    /**
     * Moves the sprite down one step; at the bottom edge the map scrolls instead, and once the
     * map's scroll limit is reached the next tile row is loaded and the view restarts at the top
     * of it.
     */
    private void panDown() {
        if (reloading) {
            return;
        }

        if (heliMode) {
            heliOverlay.scrollDown();
        }

        moveDirection = 3;
        try {
            spriteY += step;
            if (spriteY + sprite.getHeight() / 2 + 2 >= getHeight()) {
                spriteY = getHeight() - sprite.getHeight() / 2 - 2;
                offsetY -= step;
                // Limit is the screen height minus the image height plus one sprite height; e.g.
                // 320 - 512 + 24 = -168.
                if (offsetY <= getHeight() - imageHeight + sprite.getHeight()) {
                    offsetY = getHeight() - imageHeight + sprite.getHeight();
                    spriteY = getHeight() - sprite.getHeight() / 2 + 2;
                    // Blocks all moves until downloadTile clears the flag.
                    reloading = true;

                    tileY += tileStep;
                    downloadTile(tileX, tileY);

                    // The new image is shown from its top, with the sprite half above the screen
                    // edge.
                    spriteY = -sprite.getHeight() / 2;
                    offsetY = 0;
                }
            }
        } catch (Exception ex) {
            main.print("MapCanvas down(): " + ex.toString() + " " + ex.getMessage() + "\n");
        }

        try {
            // GeoConverter gets the tile centre and the sprite centre's pixel distance from the
            // image centre; if bounds or mapImage is missing, the exception is ignored and the old
            // centre stays.
            double[] latLon = GeoConverter.tileToLatLon((bounds.north + bounds.south) / 2.0D, (bounds.west + bounds.east) / 2.0D, mapImage.getWidth() / 2 - (sprite.getWidth() / 2 + spriteX + Math.abs(offsetX)), mapImage.getHeight() / 2 - (sprite.getHeight() / 2 + spriteY + Math.abs(offsetY)), zoom);

            centerLat = prevLat = latLon[0];
            centerLon = prevLon = latLon[1];
        } catch (Exception ignored) {
        }
    }

    /**
     * Mirror of panDown: at the top limit the row tileStep above is loaded and the view jumps to
     * the bottom of the new image.
     */
    private void panUp() {
        if (reloading) {
            return;
        }

        moveDirection = 0;

        if (heliMode) {
            heliOverlay.scrollUp();
        }

        try {
            spriteY -= step;
            if (spriteY <= -sprite.getHeight() / 2) {
                spriteY = -sprite.getHeight() / 2;
                offsetY += step;
                if (offsetY >= 0) {
                    spriteY = -sprite.getHeight() / 2;
                    offsetY = 0;
                    reloading = true;

                    tileY -= tileStep;
                    downloadTile(tileX, tileY);

                    // Places the view at the bottom scroll limit, with the sprite just below the
                    // screen edge, so moving on continues from the south end of the new image.
                    offsetY = getHeight() - imageHeight + sprite.getHeight();
                    spriteY = getHeight() - sprite.getHeight() / 2 + 2;
                }
            }
        } catch (Exception ex) {
            main.print("MapCanvas left(): " + ex.toString() + " " + ex.getMessage() + "\n");
        }

        try {
            double[] latLon = GeoConverter.tileToLatLon((bounds.north + bounds.south) / 2.0D, (bounds.west + bounds.east) / 2.0D, mapImage.getWidth() / 2 - (sprite.getWidth() / 2 + spriteX + Math.abs(offsetX)), mapImage.getHeight() / 2 - (sprite.getHeight() / 2 + spriteY + Math.abs(offsetY)), zoom);

            centerLat = prevLat = latLon[0];
            centerLon = prevLon = latLon[1];
        } catch (Exception ignored) {
        }
    }

    /**
     * Handles hardware keys, keys from touches and the repeat loop alike; it always ends in
     * updateCoordinates, even after an exception, which is what redraws and repaints.
     */
    public final void keyPressed(int keyCode) {
        try {
            // After the toggle the key code still runs through the branches below.
            if ((keyCode == KEY_NUM5) || (keyCode == AppMain.FIRE)) {
                heliMode = (!heliMode);
                if (heliMode) {
                    // The old overlay is stopped and cleared before a new one replaces it.
                    if (heliOverlay != null) {
                        heliOverlay.hideOverlay = false;
                        heliOverlay.animating = false;
                    }

                    if (heliOverlay != null) {
                        heliOverlay.clear();
                    }
                    heliOverlay = null;

                    main.instance.calendar.get(11);
                    // Weather for today's date: Calendar fields 5 (day of month), 2 (month,
                    // zero-based, hence +1) and 1 (year).
                    WeatherService.load(WeatherService.town, "" + main.instance.calendar.get(5), "" + (main.instance.calendar.get(2) + 1), "" + main.instance.calendar.get(1));

                    String iconIndex = WeatherService.getIconIndex();
                    String precipFlag = WeatherService.getPrecipFlag();
                    String conditionText = WeatherService.getConditionText();
                    String stormFlag = WeatherService.getStormFlag();
                    String conditionCode = WeatherService.getConditionCode();
                    String windDirection = WeatherService.getWindDirection();

                    heliOverlay = new WeatherWidget(iconIndex, precipFlag, stormFlag, windDirection);

                    heliImage = Image.createImage("/res/game/heli.png");
                    heliImage = scaleImage(heliImage);

                    // The helicopter moves one pixel per step.
                    step = 1;
                } else {
                    if (heliOverlay != null) {
                        heliOverlay.hideOverlay = false;
                        heliOverlay.animating = false;
                    }

                    if (heliOverlay != null) {
                        heliOverlay.clear();
                    }
                    heliOverlay = null;

                    sprite = Image.createImage("/res/pointer.png");
                    sprite = scaleImage(sprite);

                    step = 5;
                }
                repaint();
            }

            // Soft keys leave for extrasList and stop the run loop.
            if ((keyCode == AppMain.softKeyLeft) || (keyCode == AppMain.softKeyRight)) {
                AppMain.setDisplayable(main.instance.extrasList);
                running = false;
            } else if ((keyCode == KEY_NUM2) || (keyCode == AppMain.UP)) {
                panUp();
            } else if ((keyCode != KEY_NUM8) && (keyCode != AppMain.DOWN)) {

                if ((keyCode == KEY_NUM4) || (keyCode == AppMain.LEFT)) {
                    if (!reloading) {
                        // Horizontal counterpart of panUp, done inline: the sprite moves left,
                        // then the map scrolls, then the tile to the west is loaded.
                        moveDirection = 6;

                        if (heliMode) {
                            heliOverlay.scrollLeft();
                        }

                        try {
                            spriteX -= step;
                            if (spriteX <= -sprite.getWidth() / 2) {
                                spriteX = -sprite.getWidth() / 2;
                                offsetX += step;
                                if (offsetX >= 0) {
                                    spriteX = -sprite.getWidth() / 2;
                                    offsetX = 0;
                                    reloading = true;

                                    tileX -= tileStep;
                                    downloadTile(tileX, tileY);

                                    // After the western tile loads, the view jumps to its right
                                    // end with the sprite at the right edge.
                                    offsetX = getWidth() - imageWidth + sprite.getWidth();
                                    spriteX = getWidth() - sprite.getWidth() / 2 + 2;
                                }
                            }
                        } catch (Exception ex) {
                            main.print("MapCanvas left(): " + ex.toString() + " " + ex.getMessage() + "\n");
                        }

                        try {
                            double[] latLon = GeoConverter.tileToLatLon((bounds.north + bounds.south) / 2.0D, (bounds.west + bounds.east) / 2.0D, mapImage.getWidth() / 2 - (sprite.getWidth() / 2 + spriteX + Math.abs(offsetX)), mapImage.getHeight() / 2 - (sprite.getHeight() / 2 + spriteY + Math.abs(offsetY)), zoom);

                            centerLat = prevLat = latLon[0];
                            centerLon = prevLon = latLon[1];
                        } catch (Exception ignored) {
                        }
                    }

                } else if ((keyCode == KEY_NUM6) || (keyCode == AppMain.RIGHT)) {
                    if (!reloading) {
                        if (heliMode) {
                            heliOverlay.scrollRight();
                        }

                        // Horizontal counterpart of panDown: the sprite moves right, then the map
                        // scrolls, then the tile to the east is loaded and shown from its left
                        // end.
                        moveDirection = 5;
                        try {
                            spriteX += step;
                            if (spriteX + sprite.getWidth() / 2 + 2 >= getWidth()) {
                                spriteX = getWidth() - sprite.getWidth() / 2 - 2;
                                offsetX -= step;
                                if (offsetX <= getWidth() - imageWidth + sprite.getWidth()) {
                                    offsetX = getWidth() - imageWidth + sprite.getWidth();
                                    spriteX = getWidth() - sprite.getWidth() / 2 + 2;

                                    reloading = true;

                                    tileX += tileStep;
                                    downloadTile(tileX, tileY);

                                    spriteX = -sprite.getWidth() / 2;
                                    offsetX = 0;
                                }
                            }
                        } catch (Exception ex) {
                            main.print("MapCanvas right(): " + ex.toString() + " " + ex.getMessage() + "\n");
                        }

                        try {
                            double[] latLon = GeoConverter.tileToLatLon((bounds.north + bounds.south) / 2.0D, (bounds.west + bounds.east) / 2.0D, mapImage.getWidth() / 2 - (sprite.getWidth() / 2 + spriteX + Math.abs(offsetX)), mapImage.getHeight() / 2 - (sprite.getHeight() / 2 + spriteY + Math.abs(offsetY)), zoom);

                            centerLat = prevLat = latLon[0];
                            centerLon = prevLon = latLon[1];
                        } catch (Exception ignored) {
                        }
                    }
                }
                else if (keyCode == KEY_NUM7) {
                    // Zoom out, not below 1.
                    zoom -= 1;
                    if (zoom <= 1) {
                        zoom = 1;
                    }

                    // Recentres on the middle of the current tile and computes its tile at the new
                    // zoom.
                    centerLat = (bounds.north + bounds.south) / 2.0D;
                    centerLon = (bounds.west + bounds.east) / 2.0D;

                    tileX = (int)Math.floor((centerLon + 180.0D) / 360.0D * (1 << zoom));

                    tileY = (int)Math.floor((1.0D - logarithm(Math.tan(Math.toRadians(centerLat)) + 1.0D / Math.cos(Math.toRadians((bounds.north + bounds.south) / 2.0D))) / Math.PI) / 2.0D * (1 << zoom));

                    downloadTile(tileX, tileY);

                    // Moving the sprite up and back down by one step reruns the position
                    // calculation against the new bounds; at a scroll limit it can also trigger a
                    // tile reload.
                    panUp();
                    panDown();
                } else if (keyCode == KEY_NUM9) {
                    // Zoom in, not above 17, then the same recentring as for key 7.
                    zoom += 1;
                    if (zoom >= 17) {
                        zoom = 17;
                    }

                    centerLat = (bounds.north + bounds.south) / 2.0D;
                    centerLon = (bounds.west + bounds.east) / 2.0D;

                    tileX = (int)Math.floor((centerLon + 180.0D) / 360.0D * (1 << zoom));

                    tileY = (int)Math.floor((1.0D - logarithm(Math.tan(Math.toRadians(centerLat)) + 1.0D / Math.cos(Math.toRadians((bounds.north + bounds.south) / 2.0D))) / Math.PI) / 2.0D * (1 << zoom));

                    downloadTile(tileX, tileY);

                    panUp();
                    panDown();
                } else if (keyCode == KEY_NUM1) {
                    // Previous map style, not below index 0.
                    type -= 1;
                    if (type <= 0) {
                        type = 0;
                    }

                    downloadTile(tileX, tileY);

                    panUp();
                    panDown();
                } else if (keyCode == KEY_NUM3) {
                    // Next map style, not past the last of the eight names.
                    type += 1;
                    if (type >= mapTypeNames.length - 1) {
                        type = mapTypeNames.length - 1;
                    }

                    downloadTile(tileX, tileY);

                    panUp();
                    panDown();
                }
            } else {
                panDown();
            }
        } catch (Exception ex) {
            main.print("MapCanvas keypressed: " + ex.toString() + " " + ex.getMessage() + "\n");
        }

        updateCoordinates();
    }

    /**
     * Feeds a key from the touch screen into keyPressed and records it as the held key.
     */
    private void simulateKey(int key) {
        int prevKey = this.key;
        boolean prevHeld = keyHeld;

        keyPressed(key);

        this.key = key;
        keyHeld = true;
    }


    // The screen is split into a 3x4 grid that mirrors the phone keypad
    protected final void pointerPressed(int x, int y) {
        // On 240x320, columns split at x = 80 and 160 and rows at y = 80, 160 and 240; w / 3 << 1
        // parses as (w / 3) × 2 because division binds tighter than a shift.
        int w = getWidth();
        int h = getHeight();
        // a drag that follows is measured from here
        anchorX = x;
        anchorY = y;

        if (y < h / 4) {
            if (x < w / 3) {
                simulateKey(keyCodes[0]);
            }
            else if (x < w / 3 << 1) {
                simulateKey(keyCodes[1]);
            }
            else {
                simulateKey(keyCodes[2]);
            }
        }
        else
        if (y < h / 4 << 1) {
            if (x < w / 3) {
                simulateKey(keyCodes[3]);
            }
            else if (x < w / 3 << 1) {
                simulateKey(keyCodes[4]);
            }
            else {
                simulateKey(keyCodes[5]);
            }
        }
        else
        if (y < h / 4 * 3) {
            if (x < w / 3) {
                simulateKey(keyCodes[6]);
            }
            else if (x < w / 3 << 1) {
                simulateKey(keyCodes[7]);
            }
            else {
                simulateKey(keyCodes[8]);
            }
        }
        else {
            if (x < w / 3) {
                simulateKey(keyCodes[9]);
            }
            else if (x < w / 3 << 1) {
                simulateKey(keyCodes[10]);
                // The bottom-middle cell also flips pointer events, hiding or showing the grid;
                // touches are still handled either way, since this method does not check the flag.
                AppMain.setPointerEvents((AppMain.isPointerEvents() != true));
            } else {
                simulateKey(keyCodes[11]);
            }
        }
    }

    private static int abs(int d) {
        if (d < 0) d = -d;
        return d;
    }

    protected final void pointerDragged(int x, int y) {
        dragDx = abs(anchorX - x);
        dragDy = abs(anchorY - y);
        // E.g. 24 pixels on a 240-pixel-wide screen.
        dragThreshold = getWidth() / 10;

        // Diagonal drag
        if (((abs(dragDx - dragDy) <= 7 ? 1 : 0) & ((dragDx + dragDy) / 2 > dragThreshold - dragThreshold / 2 ? 1 : 0)) != 0) {
            // Each diagonal maps to the keypad corner it points to: up-left 1, up-right 3,
            // down-left 7, down-right 9.
            if (((anchorX > x ? 1 : 0) & (anchorY > y ? 1 : 0)) != 0) {
                simulateKey(keyCodes[0]);
            } else if (((anchorX < x ? 1 : 0) & (anchorY > y ? 1 : 0)) != 0) {
                simulateKey(keyCodes[2]);
            } else if (((anchorX > x ? 1 : 0) & (anchorY < y ? 1 : 0)) != 0) {
                simulateKey(keyCodes[6]);
            } else if (((anchorX < x ? 1 : 0) & (anchorY < y ? 1 : 0)) != 0) {
                simulateKey(keyCodes[8]);
            }

            // Moving the anchor means each further threshold's worth of drag fires another key.
            anchorX = x;
            anchorY = y;
            dragTicks = 0;
            return;
        }
        else if (((dragDx > dragDy ? 1 : 0) & (dragDx > dragThreshold ? 1 : 0) & (dragDy <= dragThreshold / 2 ? 1 : 0)) != 0) {
            if (anchorX > x) {
                simulateKey(keyCodes[3]);
            } else if (anchorX < x) {
                simulateKey(keyCodes[5]);
            }
            anchorX = x;
            anchorY = y;
            dragTicks = 0;
        }

        // Not chained to the branch above, but needing dx < dy rules out the horizontal case, so
        // one drag event fires at most one key.
        if (((dragDx < dragDy ? 1 : 0) & (dragDy > dragThreshold ? 1 : 0) & (dragDx <= dragThreshold / 2 ? 1 : 0)) != 0) {
            if (anchorY > y) {
                simulateKey(keyCodes[1]);
            }
            else if (anchorY < y) {
                simulateKey(keyCodes[7]);
            }
            anchorX = x;
            anchorY = y;
            dragTicks = 0;
        }
    }

    protected final void pointerReleased(int x, int y) {
        int w = getWidth();
        int h = getHeight();

        if (key != 0) {
            boolean heldOld = keyHeld;
        }

        if (y < h / 7 * 6) {
            dragDx = anchorX - x;
            dragDy = anchorY - y;

            int abs_dx = dragDx;
            int abs_dy = dragDy;
        }
    }

    public final void keyReleased(int keyCode) {
        repeatKey = 0;
    }

    public final void keyRepeated(int keyCode) {
        repeatKey = keyCode;
    }

    /**
     * Replays the held key five times per 50 ms pause; with no key held, repeatKey is 0 and each
     * call still ends in updateCoordinates, which redraws the buffer and, in heli mode, flips the
     * helicopter half.
     */
    public final void run() {
        while (running) {
            for (int i = 0; i < 5; i++) {
                keyPressed(repeatKey);
                repaint();
            }

            try {
                Thread.sleep(50L);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Starts as the 1x1 placeholder; the constructor replaces it with the scaled marker art.
     */
    static Image markersImage = sprite;

    /**
     * Loads the image for tile (x, y) at the current zoom and style, starts background loaders and
     * clears reloading; returns false when anything throws.
     */
    private boolean downloadTile(int x, int y)
    {
        downloadX = x;
        downloadY = y;
        try {
            // Bounds are set before the download, so they already describe the new tile even if
            // the download fails.
            bounds = tileBounds(downloadX, downloadY, zoom);
            int w = getWidth();
            int h = getHeight();
            // Requests the smallest square of 256, 512, 768 or 1024 pixels larger than both screen
            // sides; e.g. 240x320 gives 512 with tileStep 2. A screen with a side of 1024 or more
            // keeps its own size and the previous tileStep.
            if ((h < 256) && (w < 256)) {
                h = 256;
                w = 256;
                tileStep = 1;
            } else
            if ((h < 512) && (w < 512)) {
                h = 512;
                w = 512;
                tileStep = 2;
            } else
            if ((h < 768) && (w < 768)) {
                h = 768;
                w = 768;
                tileStep = 3;
            } else
            if ((h < 1024) && (w < 1024)) {
                h = 1024;
                w = 1024;
                tileStep = 3;
            }

            // The image is requested around the tile's centre.
            mapImage = MapTileLoader.getMapImage((bounds.north + bounds.south) / 2.0D, (bounds.west + bounds.east) / 2.0D, zoom, mapTypeNames[type], imageFormat, w, h);

            // the areas around it are loaded into the cache in the background:
            // left, right, above, below, and the same area one zoom level out
            TileRenderThread worker = new TileRenderThread(this);
            worker.start();

            TileRenderThread worker2 = new TileRenderThread(this, 1, 0, 0);
            worker2.start();
            TileRenderThread worker3 = new TileRenderThread(
                this, 0, -1, 0);
            worker3.start();
            TileRenderThread worker4 = new TileRenderThread(
                this, 0, 1, 0);
            worker4.start();
            TileRenderThread worker5 = new TileRenderThread(
                this, 0, 0, -1);
            worker5.start();

            reloading = false;
            return true;
        } catch (Exception ex) {
            main.print("MapCanvas download(): " + ex.toString() + " " + ex.getMessage() + "\n");
        }
        reloading = false;
        return false;
    }

    // CLDC has no Math.log, so the natural logarithm is computed by series
    private static double logarithm(double x) {
        // Gives NaN for zero, negative or NaN input, since the negated comparison is also true for
        // NaN.
        if (!(x > 0.0D)) return (0.0D / 0);
        if (x == 1.0D) return 0.0D;
        // ln x = -ln(1/x) keeps naturalLog's argument within (0, 1]; e.g. 4 becomes
        // -naturalLog(0.25).
        if (x > 1.0D)
        {
            double inv = 1.0D / x;
            return -naturalLog(inv);
        }

        return naturalLog(x);
    }

    /**
     * Scales u into (0.5, 1] by doubling, takes the series there, then subtracts ln 2 per
     * doubling. E.g. 0.25 doubles to 2 (three times), is halved back to 1 (count 2), gives a
     * series of 0, and ends at -2 ln 2 ≈ -1.386 = ln 0.25.
     */
    private static double naturalLog(double u) {
        if (u <= 0.0D) return (0.0D / 0);

        double result = 0.0D;
        int powerOf2 = 0;
        while (u > 0.0D) {
            if (u > 1.0D) break;
            u *= 2.0D;
            powerOf2++;
        }

        u /= 2.0D;
        powerOf2--;

        // ln u = 2 atanh((u - 1)/(u + 1)), summed over the 25 odd powers up to y^49; with u in
        // (0.5, 1], |y| is at most 1/3.
        double y = (u - 1.0D) / (u + 1.0D);
        double yp = y;
        double ym = y;
        double y2 = y * y;

        for (long n = 1L; n < 50L; n += 2L) {
            result += ym / n;
            ym *= y2;
        }

        result *= 2.0D;

        // Subtract ln(2) once per doubling done above
        for (int i = 0; i < powerOf2; i++) {
            result += -0.6931471805599453D;
        }
        return result;
    }

    /**
     * North is the top of the row and south the top of the next row; west and east come from the
     * column and the next column.
     */
    final TileBounds tileBounds(int col, int row, int zoom)
    {
        TileBounds b = new TileBounds(this);
        b.north = tileLat(row, zoom);
        b.south = tileLat(row + 1, zoom);

        b.west = tileLon(col, zoom);
        b.east = tileLon(col + 1, zoom);

        return b;
    }

    private static double tileLon(int xtile, int zoom) {
        // E.g. column 65536 at zoom 17 gives 65536 / 131072 × 360 - 180 = 0.
        double x = xtile / pow(2.0D, zoom) * 360.0D - 180.0D;
        return x;
    }

    private static double tileLat(int ytile, int zoom) {
        // Row 2^(zoom-1) gives n = 0 and latitude 0; row 0 gives n = π, about 85.05 degrees north.
        double n = Math.PI - 6.283185307179586D * ytile / pow(2.0D, zoom);
        // atan(sinh(n)) converted to degrees
        double y = Math.toDegrees(ImageScaler.atan((exp(n) - exp(-n)) / 2.0D));
        return y;
    }

    // Series expansion of e^x, since CLDC has no Math.exp
    private static double exp(double x) {
        // Taylor series up to x^48/48!; a negative argument is computed as 1/e^|x|, so every term
        // added is positive.
        if (x == 0.0D) return 1.0D;
        boolean negative = x < 0.0D;
        if (negative) {
            x = -x;
        }

        double y = 1.0D;
        double xn = x;

        long n = 2L;
        while (n < 50L) {
            y += xn;
            xn = xn * x / n;
            n += 1L;
        }

        return negative ? 1.0D / y : y;
    }

    /**
     * The exponent is an int, so the value comes from repeated multiplication; e.g. pow(2, 17)
     * multiplies 16 more times to reach 131072, and a negative exponent returns the reciprocal.
     */
    private static double pow(double x, int y) {
        if (y == 0.0D) return 1.0D;
        if (y == 1.0D) return x;
        if (x == 0.0D) return 0.0D;
        if (x == 1.0D) return 1.0D;

        long intPart = (long)Math.floor(y);
        boolean isInt = y == intPart;

        if (isInt) {
            boolean negative = y < 0.0D;

            double result = x;

            long i = 1L;
            while (i < (negative ? -intPart : intPart)) {
                result *= x;
                i += 1L;
            }
            return negative ? 1.0D / result : result;
        }

        if (x > 0.0D) {
            return exp(y * logarithm(x));
        }
        return (0.0D / 0);
    }
}
