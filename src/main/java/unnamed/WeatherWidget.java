/*
 * Shows an animated weather screen. The constructor turns WeatherService data into text lines,
 * picks a font that fits them, and loads a background. From the cloud and precipitation codes it
 * loads cloud, rain or snow images, then starts its own run() thread and, for lightning, a
 * LightningThread. Both threads change the shared cloud and drop coordinate arrays, and paint()
 * reads them without locking to draw the gradient, background, sky, clouds, drops and text.
 * clear() ends both threads by resetting their loop flags and drops the images and arrays; paint()
 * returns at once when active is false.
 */
package unnamed;

import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class WeatherWidget extends Overlay implements Runnable {

    /**
     * Set by LightningThread. While it is true, paint() fills the whole area white and returns
     * before drawing anything else.
     */
    boolean flash = false;

    // false once main has replaced the widget: it is no longer painted
    public boolean active = true;


    /**
     * Indexed by the wind direction code parsed in the constructor: 0 is calm and 1 to 8 go
     * clockwise from north in 45-degree steps. A code outside 0..8 throws and ends the constructor
     * at that point.
     */
    public static String[] windDirections = {"Штиль",
                                             "Северный",
                                             "Северо-восточный",
                                             "Восточный",
                                             "Юго-восточный",
                                             "Южный",
                                             "Юго-западный",
                                             "Западный",
                                             "Северо-западный"};


    // шрифт текста
    private Font font;

    /**
     * Loop flag of LightningThread: that thread sets it true when it starts, and clear() sets it
     * false.
     */
    public boolean animating = false;

    // состояние анимации
    private boolean running = false;

    // облака
    private Image cloudImg;

    // падает капля (или снежинка)
    private Image precipImg;

    // капли дождя
    private Image dropImg;

    // список координат облаков
    private int cloudX[];
    private int cloudY[];

    // список координат капель
    private int droplX[];
    private int droplY[];

    // количество облаков
    private int cloudCount = 0;

    // интенсивность дождя и снега
    private int rain = 0;
    private int snow = 0;

    /**
     * Drawing size, first taken from the current screen in the constructor; paint() replaces it
     * with the clip size whenever the clip width changes.
     */
    private int width = 0;
    private int height = 0;

    /**
     * Bounds the animation threads use to wrap clouds and drops; paint() copies them from width
     * and height on every call.
     */
    private int areaWidth = 0;
    private int areaHeight = 0;

    // вспомогательные переменные
    private volatile int reservedValue = 0;
    private volatile int reservedCount = 0;

    // генератор случайных чисел
    Random random;


    // имеются ли блики?
    private int blinks = 0;

    // изображес бликов
    private Image blickImg;

    /**
     * Background photo scaled to the full drawing size; it is not loaded in light interface mode.
     */
    private Image back;

    // ширина и высота капли
    private int dropWidth = 0;
    private int dropHeight = 0;

    // высота строки текста
    private int lineHeight = 0;

    /**
     * Text drawn over the animation, built once by the constructor: town, date, two moon lines,
     * the condition, then label and value lines.
     */
    private String[] info = new String[0];

    // убрать все с экрана
    public boolean hideOverlay = false;

    /**
     * paint() recreates it from the current date key if it is null, for example after clear().
     */
    SkyCanvas sky = null;

    /**
     * X position of each text line. It starts at half the width as a centre anchor; for lines
     * wider than the screen it becomes a left edge that paint() moves 2 pixels left on each call,
     * so the line scrolls.
     */
    private int[] infoWidths;

    // скорость ветра
    private int windSpeed;

    // ширина облака
    private int cloudWidth;

    // тип осадков, затем множитель количества капель
    private int precipType;


    /**
     * Resources are drawn for a 240x320 screen, so each axis is scaled by the current size over
     * that. For example, a 60x40 cloud on a 480x640 area becomes 120x80.
     */
    private Image scaleImage(Image image) {
        int newWidth = image.getWidth() * this.width / 240;
        int newHeight = image.getHeight() * this.height / 320;
        return ImageScaler.scale(image, newWidth, newHeight);
    }



    /**
     * Drawing order: a lightning flash ends the call after the white fill. Otherwise the gradient
     * and background, sky, clouds and drops (skipped when GeoService.j2me is set), then the text.
     * step keeps the last stage reached so the error log shows where a failure happened.
     */
    public final void paint(Graphics graphics) {
        int step = 0;
        if (!this.active) return;
        try {
            // Only a change of clip width counts as a new size. Text positions are then reset to
            // the centre and the background is reloaded and rescaled.
            if (this.width != graphics.getClipWidth()) {
                this.width = graphics.getClipWidth();
                this.height = graphics.getClipHeight();
                this.infoWidths = new int[this.info.length];

                // сразу устанавливаем левые координаты для смещения
                for (int index = 0; index < info.length; index++) this.infoWidths[index] = this.width / 2;

                // загрузка фона
                if (!main.instance.lightInterface) {
                    back = null;

                    // загрузить картинку с телефона
                    if (main.instance.backgroundFromFiles) back = BankFinder.loadImage(AppMain.APPDIR + (main.instance.selectedIndex % 5) + ".jpg", false);

                    // нет своей картинки в телефоне? взять стандартную
                    if (back == null) back = BankFinder.loadImage(main.instance.serverUrl + "/res/weather/" + (main.instance.selectedIndex % 5) + ".jpg", true);

                    // соответствие размеров фона? нет? значит поменять
                    if (back.getWidth() != this.width || back.getHeight() != this.height) back = ImageScaler.scale(back, this.width, this.height);
                }
            }

            // The threads wrap clouds and drops within these bounds, so they follow the latest
            // size.
            this.areaHeight = this.height;
            this.areaWidth = this.width;
            
              step = 10;
            if (this.flash) {
                graphics.setColor(0xffFFff);
                graphics.fillRect(0, 0, this.width, this.height);
                return;
            }

            if (!this.hideOverlay) {
                graphics.setColor(Theme.bgTop);
                // The gradient goes down first, so it shows only where the background image is
                // missing.
                AppMain.getPalette().drawGradient(graphics, 0, 0, this.width, this.height, true, Theme.bgTop, Theme.bgBottom);
 
  step = 1;
                graphics.setColor(Theme.textColor);
                if (back != null) graphics.drawImage(back, 0, 0, Graphics.TOP | Graphics.LEFT);
 
  step = 1002;
                if (this.sky != null) {
                    sky.paint(graphics);
                } else {
                    String date = WeatherService.getDateKey();
                    String[] parts = GeoService.splitString(date, ".");
                    this.sky = new SkyCanvas(false);
                    // The date key is split on dots into three numeric fields; the middle one is
                    // reduced by one to make a zero-based month.
                    sky.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
                    sky.paint(graphics);
                }
                step = 100;
            }

            if (!GeoService.j2me) {
              // вывод на экран... облака, капли дождя
              
                // если существуют облака
              step = 11;
                try {
                    // Clouds are drawn up to cloudCount, but only while the index is also below
                    // the drop array length. Each cloud gets its flash overlay and precipitation
                    // overlay at the same position.
                    if (this.cloudCount > 0) for (int index = 0; index < this.cloudCount; index++)
                        if (index < this.droplX.length) {
                            if (this.cloudImg != null) graphics.drawImage(cloudImg, cloudX[index], this.cloudY[index], Graphics.TOP | Graphics.LEFT);
                            if (this.blinks != 0 && this.blickImg != null) graphics.drawImage(blickImg, cloudX[index], this.cloudY[index], Graphics.TOP | Graphics.LEFT);
                            if (this.precipImg != null) graphics.drawImage(precipImg, cloudX[index], this.cloudY[index], Graphics.TOP | Graphics.LEFT);
                        }

                    if (this.dropImg != null) for (int index = 0; index < this.droplX.length; index++) {
                        // Drops are drawn shifted left by their own width from their stored x.
                        if (droplX.length > index && droplY.length > index) graphics.drawImage(dropImg, this.droplX[index] - this.dropWidth, this.droplY[index], Graphics.TOP | Graphics.LEFT);
                    }
                } catch (Throwable ex) {
                    // Caught here so a drawing failure still lets the text below be drawn.
                    main.instance.print("rain " + ex.toString());
                }
            }
            if (this.font != null) graphics.setFont(this.font);

            step = 123;
            if (!this.hideOverlay && this.info != null) for (int index = 0; index < this.info.length; index++) {
                step = 123000;
                // иначе отъедет
                
                if (this.font.stringWidth(this.info[index]) > this.width) {
                    // Example: width 240 and a 300-pixel line. x starts at 120 and drops by 2 per
                    // paint. Once x - 300 < -600, that is x < -300 and the line is fully off the
                    // left edge, x jumps to 240 and the line re-enters from the right edge.
                    infoWidths[index] -= 2;
                    step = 1239999;
                    if (infoWidths[index] - this.font.stringWidth(this.info[index]) < 0 - (this.font.stringWidth(this.info[index]) << 1)) infoWidths[index] = this.width;
                    step = 1237777;
                    // Lines are spread evenly over the height minus two line heights. Example:
                    // height 320, lineHeight 16 and 13 lines give a first y of 288*1/14 + 8 = 28
                    // and a last y of 288*13/14 + 8 = 275.
                    ThemeRenderer.drawOutlinedString(graphics, this.info[index], infoWidths[index], ((this.height - (this.lineHeight << 1)) * (index + 1) / (info.length + 1)) + this.lineHeight / 2, Graphics.TOP | Graphics.LEFT);

                    step = 123555555;
                } else 
                    {
                    step = 1233333336;
                    // Lines that fit are centred on their x, which stays at half the width.
                    ThemeRenderer.drawOutlinedString(graphics, this.info[index], infoWidths[index], ((this.height - (this.lineHeight << 1)) * (index + 1) / (info.length + 1)) + this.lineHeight / 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
        } catch (Throwable ignored) {
            main.instance.logError(getClass().getName() + "//" + ignored.toString() + "//" + step);
        }

    }

    // скоролл вверх
    public final void scrollUp() {
        // облака
        for (int index = 0; index < this.cloudY.length; index++) this.cloudY[index] -= MapCanvas.step;

        // капли
        for (int index = 0; index < droplY.length; index++) this.droplY[index] -= MapCanvas.step;
    }

    // скоролл вниз
    public final void scrollDown() {
        // облака
        for (int index = 0; index < this.cloudY.length; index++) this.cloudY[index] += MapCanvas.step;

        // капли
        for (int index = 0; index < droplY.length; index++) this.droplY[index] += MapCanvas.step;
    }

    // скоролл влево
    public final void scrollLeft() {
        // облака
        for (int index = 0; index < this.cloudX.length; index++) cloudX[index] -= MapCanvas.step;

        // капли
        for (int index = 0; index < droplX.length; index++) this.droplX[index] -= MapCanvas.step;
    }

    // скоролл вправо
    public final void scrollRight() {
        // облака
        for (int index = 0; index < this.cloudX.length; index++) cloudX[index] += MapCanvas.step;

        // капли
        for (int index = 0; index < droplX.length; index++) this.droplX[index] += MapCanvas.step;
    }

    // сдвиг облаков ветром
    public final void moveClouds() {
        try {
            // Returns quietly once clear() has dropped this state, because LightningThread and
            // run() may still call it afterwards.
            if (this.random == null) return;
            if (this.cloudX == null) return;
            if (this.cloudY == null) return;

            try {
                // облака движутся вправо с ветром
                if (this.windSpeed != 0) {
                    for (int index = 0, temp = 0; index < cloudCount; index++) {
                        // Each cloud's step depends on its index, so clouds drift apart. With
                        // windSpeed 4, cloud 0 moves 2+1=3, cloud 4 moves 2+0=2 and cloud 12 moves
                        // 2+2=4 pixels per call.
                        temp = this.windSpeed / 2 + Math.abs(index - windSpeed) / 4;
                        this.cloudX[index] = this.cloudX[index] + temp;

                        if (this.cloudX[index] > this.areaWidth) {
                            // Past the right edge, a cloud restarts fully off-screen on the left,
                            // up to one more cloud width further out, at a random height in the
                            // upper half.
                            this.cloudX[index] = -this.cloudWidth - (Math.abs(random.nextInt(this.cloudWidth)));
                            this.cloudY[index] = Math.abs(this.random.nextInt(this.areaHeight)) / 2;
                        }
                    } // for
                } // if
            } catch (Throwable ignored) {
                main.instance.logError(getClass().getName() + "//repaint:" + ' ' + ignored);
            }

        } catch (Throwable ignored) {
            main.instance.logError(getClass().getName() + "//repaint " + ignored.toString());
        }

    } // метод moveClouds


    /**
     * Body of the thread the constructor starts. Each pass advances every drop, then the clouds,
     * then sleeps fps*3 ms, until running becomes false.
     */
    public final void run() {
        try {
            int temp = 0;
            int tempb = 0;

            // The base fall step is the precipitation intensity; snow takes precedence when both
            // are set.
            if (rain > 0) temp = rain;
            if (snow > 0) temp = snow;

            while (this.running) {
                // идет ли дождь или снег?
                if ((this.rain != 0 || this.snow != 0) && this.dropHeight != 0) for (int index = 0, tempa = 0; index < droplX.length; index++) {
                    // шаг падения
                    
                    tempa = temp + Math.abs(index - temp) / 4;

                    // ветер
                    if (windSpeed != 0) {
                        // Wind pushes a drop right by the base step while it lies between -width/2
                        // and width+dropHeight. A drop outside that band is marked as below the
                        // area, so the check further down respawns it.
                        if (this.droplX[index] <= this.width + this.dropHeight && this.droplX[index] >= -this.width / 2) this.droplX[index] = this.droplX[index] + temp;
                         else                    // повторное добавление, когда капля остается где-нибудь в углу
                        this.droplY[index] = this.areaHeight + 1;
                    }

                    // смещение по вертикали
                    this.droplY[index] = this.droplY[index] + tempa;

                    // Respawn: x is random in 0 to 1.2 times the width, minus up to two drop
                    // heights. y is set one to two drop heights above the top edge, so the drop
                    // falls into view.
                    if (this.droplY[index] > this.areaHeight) {
                        // горизонталь случайно
                        this.droplX[index] = Math.abs(random.nextInt(this.areaWidth + (this.areaWidth / 5))) - this.dropHeight - Math.abs(random.nextInt(this.dropHeight));

                        // вертикаль на случайное числ выше границы
                        this.droplY[index] = -this.dropHeight - Math.abs(random.nextInt(this.dropHeight));
                    }
                } // for

                // Clouds move in the same tick as the drops, so one thread drives both.
                this.moveClouds();

                try {
                    // fps is used as a scale for the pause, e.g. 10 gives a 30 ms tick.
                    Thread.sleep(main.instance.fps * 3L);
                } catch (Throwable ignored) {
                }
            } // while
        } catch (Throwable ignored) {
            main.instance.logError(getClass().getName() + "//run:" + ' ' + ignored);
        }

    } // метод run


    // очистка
    public final void clear() {
        // Clearing the two flags ends the run() loop and the LightningThread loop after their
        // current pass; the other fields are dropped. The constructor also calls this first.
        try {
            this.animating = false;
            this.running = false;
            this.sky = null;
            this.cloudImg = null;
            this.precipImg = null;
            this.dropImg = null;
            this.cloudX = null;
            this.cloudY = null;
            this.droplX = null;
            this.droplY = null;
            this.random = null;
            this.blickImg = null;
            this.back = null;
        } catch (Throwable ignored) {
            main.instance.logError("clear: " + ignored.toString());
        }
    }


    /**
     * code is the cloud level, precip the precipitation intensity, showBlinks "1" forces
     * lightning, and showWind "0" turns wind off; all are parsed as trimmed integers.
     */
    public WeatherWidget(String code, String precip, String showBlinks, String showWind) {
        Runtime.getRuntime();
        this.windSpeed = 0;
        this.cloudWidth = 0;
        this.precipType = 0;

        int step = 0;
        try {


            this.clear();

            // Sixteen slots fit a cloud code of up to 4, because the count is multiplied by four
            // below.
            this.cloudX = new int[16];
            this.cloudY = new int[16];

            step = 110;
            this.running = false;
            this.animating = false;


            // высота полосы показа на канвасе
            if (main.instance.alertForm != null) {
                // The size comes from the first screen object that exists, falling back to the
                // stored screen size.
                this.width = main.instance.alertForm.getWidth();
                this.height = main.instance.alertForm.getHeight();
            } else if (main.instance.mainMenu != null) {
                this.width = main.instance.mainMenu.getWidth();
                this.height = main.instance.mainMenu.getHeight();
            } else {
                this.width = main.instance.screenWidth;
                this.height = main.instance.screenHeight;
            }

            step = 220;
            // скорость ветра как разница верхней и нижней границ
            try {
                // Wind strength is the spread between the high and low forecast values, e.g. 7 and
                // 3 give 4; unparsable values give 1.
                this.windSpeed = Integer.parseInt(WeatherService.getWindHigh()) - Integer.parseInt(WeatherService.getWindLow());
            } catch (Exception ule) {
                this.windSpeed = 1;
            }

            step = 222;

            // отображение погоды
            String info = WeatherService.getConditionText();

            step = 13;
            Vector infoArray = new Vector();


            // информация о погоде
            infoArray.addElement(WeatherService.town);

            String date = WeatherService.getDateKey();

            step = 131;
            String[] parts = GeoService.splitString(date, ".");
            step = 1323;
            DateText dt = new DateText();

            // formatDate gets the three date fields in the reverse order of setDate below.
            String datePrint = dt.formatDate(Integer.parseInt(parts[2]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[0]));
            step = 213;
            infoArray.addElement(datePrint);
            // The sky built here supplies the moon phase and illumination lines and is reused by
            // paint().
            this.sky = new SkyCanvas(false);
            sky.setDate(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));

            step = 313;
            infoArray.addElement(this.sky.phaseText);
            infoArray.addElement(this.sky.illuminationText);


            step = 5613;
            infoArray.addElement(info + "");
            infoArray.addElement("Давление: ");
            infoArray.addElement(WeatherService.getPressureLow() + "..." + WeatherService.getPressureHigh() + " мм.рт.ст");

            infoArray.addElement("Температура: ");
            infoArray.addElement(WeatherService.getTempLow() + "..." + WeatherService.getTempHigh() + " °С");

            infoArray.addElement("Ветер: ");
            infoArray.addElement(windDirections[Integer.parseInt(WeatherService.getWindDirection())] + ", " + WeatherService.getWindLow() + "..." + WeatherService.getWindHigh() + " м/с");
            infoArray.addElement("Влажность: ");
            infoArray.addElement(WeatherService.getHumidityLow() + "..." + WeatherService.getHumidityHigh() + " %");
            this.info = new String[infoArray.size()];
            // The Vector is copied into a fixed array so paint() indexes plain strings.
            infoArray.copyInto(this.info);
            infoArray.removeAllElements();

            this.infoWidths = new int[this.info.length];

            // сразу устанавливаем левые координаты для смещения
            for (int index = 0; index < this.info.length; index++) this.infoWidths[index] = this.width / 2;

            // The font steps down from large to medium to small while (lines + 1) line heights
            // exceed the height minus one line and 4 pixels. Example: 13 lines, height 320 and
            // large height 24 give 292 < 336, so medium is tried; at 18 it is 298 < 252, which is
            // false, so medium stays.
            this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_LARGE);
            this.lineHeight = this.font.getHeight();

            // не влазит
            if (height - this.lineHeight - 4 < (this.info.length + 1) * this.lineHeight) {
                this.font = null;
                this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
                this.lineHeight = this.font.getHeight();
                // не влазит и здесь
                if (height - this.lineHeight - 4 < (this.info.length + 1) * this.lineHeight) {
                    this.font = null;
                    this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD, Font.SIZE_SMALL);
                    this.lineHeight = this.font.getHeight();
                }
            }

            int mirror = 1;
            step = 2;

            // Set here too because the threads start before the first paint().
            this.areaHeight = this.height;
            this.areaWidth = this.width;

            // A failed background load is swallowed and leaves the gradient as the backdrop.
            try {
                // загрузка фона
                if (!main.instance.lightInterface) {
                    back = null;

                    // загрузить картинку с телефона
                    if (main.instance.backgroundFromFiles) back = BankFinder.loadImage(AppMain.APPDIR + (main.instance.selectedIndex % 5) + ".jpg", false);

                    // нет своей картинки в телефоне? взять стандартную
                    if (back == null) back = BankFinder.loadImage(main.instance.serverUrl + "/res/weather/" + (main.instance.selectedIndex % 5) + ".jpg", true);

                    // соответствие размеров фона? нет? значит поменять
                    if (back.getWidth() != this.width || back.getHeight() != this.height) back = ImageScaler.scale(back, this.width, this.height);
                } // lightInterface
            } catch (Throwable ignored) {
            }
          step = 3;
            if (WeatherService.refreshHours > 6) {
                int hours = WeatherService.refreshHours;
            }

            step = 4;


            try {
                // Selected built-in themes are applied in index order. Then, if option 7 is set
                // and a stored user theme exists, that one is applied.
                boolean[] mainFlags = main.instance.mainOptions.getSelectedFlags();
                boolean[] themeFlags = main.instance.themeChoice.getSelectedFlags();
                // применение заставки
                for (int index = 0; index < themeFlags.length; index++) {

                    if (themeFlags[index]) AppMain.applyBuiltInTheme(index + 1);
                }

                // использовать личный символ из кэша
                if (mainFlags[7]) if (WeatherService.exists("user_theme")) AppMain.applyTheme(WeatherService.readRecord("user_theme"));
            } catch (Throwable ignored) {
            }

              step = 5;

            step = 6;

            this.cloudCount = 0;
            this.rain = 0;
            this.snow = 0;


            this.random = new Random();

            this.blinks = 0;
            this.animating = false;
            this.running = false;

          step = 7;

            // задаем случайные облака по координатам в границах экрана
            for (int index = 0; index < this.cloudX.length; index++) this.cloudX[index] = Math.abs(this.random.nextInt() % this.width) >>> 1;

            // Clouds start in the left half of the width and the upper quarter of the height.
            for (int index = 0; index < this.cloudY.length; index++) this.cloudY[index] = (Math.abs(this.random.nextInt() % this.height) >>> 1) / 2;

            step = 8;
            try {
                // облака и их колиечесвто
                this.cloudCount = Integer.parseInt(code.trim());
                if (this.cloudCount > 0) {
                    // The cloud picture is chosen by the code itself, before the count is
                    // multiplied.
                    this.cloudImg = scaleImage(Image.createImage("/weather/c" + String.valueOf(this.cloudCount) + ".png"));

                    this.cloudWidth = this.cloudImg.getWidth();
                    // Four clouds per code level, e.g. code 2 gives 8 clouds.
                    this.cloudCount <<= 2;
                } // if
            } catch (Throwable ignored) {
                main.instance.print("clouds " + ignored.toString());
            }


            // отображение осадков
            step = 9;
            try {step = 91;
                this.rain = Integer.parseInt(precip.trim());

                // восстановить тип осадков по данным с иконки
                step = 92;
                // The icon code picks the kind of precipitation; 10 suppresses all precipitation
                // images and drop sizing.
                this.precipType = Integer.parseInt(WeatherService.iconCode.trim());

                // при коде 10 осадки не рисуются
                if (this.precipType != 10) {

                    // дождь
                    step = 93;
                    // Cases 4 and 5 are rain of rising strength, 6 and 7 snow, and 8 heavy rain
                    // with lightning. Snow is the precip value plus 1 or 3, while rain keeps the
                    // raw value. Any other code loads no images.
                    switch (this.precipType) {
                    case 4:
                        this.rain += 1;
                        this.precipImg = Image.createImage("/weather/r1.png");
                        this.dropImg = Image.createImage("/weather/drop_1.png");
                        break;
                    case 5:
                        this.rain += 3;
                        this.precipImg = Image.createImage("/weather/r2.png");
                        this.dropImg = Image.createImage("/weather/drop_1.png");
                        break;
                    case 6:
                        this.snow = this.rain + 1;
                        this.precipImg = Image.createImage("/weather/s2.png");

                        this.dropImg = Image.createImage("/weather/snow_2.png");
                        break;
                    case 7:
                        this.snow = this.rain + 3;
                        this.precipImg = Image.createImage("/weather/s3.png");

                        this.dropImg = Image.createImage("/weather/snow_2.png");
                        break;
                    case 8:
                        this.rain += 3;
                        this.precipImg = Image.createImage("/weather/r3.png");
                        this.dropImg = Image.createImage("/weather/drop_2.png");

                        // инициализация вспышек
                        this.blinks = 1;
                        this.blickImg = Image.createImage("/weather/st.png");
                        break;
                    } // switch
                    
                    main.instance.print("prec " + this.precipType);

                    // Scaled after the switch so that every case is resized the same way.
                    if (this.precipImg != null) this.precipImg = scaleImage(this.precipImg);
                    if (this.dropImg != null) this.dropImg = scaleImage(this.dropImg);

              step = 94;

                    main.instance.print("prec " + this.precipType);

                    // принудительное включение вспышек
                    if (Integer.parseInt(showBlinks.trim()) == 1) {
                        // Forcing lightning reloads and scales the overlay even when case 8
                        // already loaded it.
                        this.blinks = 1;
                        this.blickImg = scaleImage(Image.createImage("/weather/st.png"));
                    }

              step = 95;

                    // Started once, after both the icon code and showBlinks have had a chance to
                    // turn lightning on.
                    if (blinks == 1) new LightningThread(this).start();

              step = 96;
                    
                    // считываем размеры иконки капли
                    if (this.dropImg != null) {
                        // Read after scaling, so offsets in run() and paint() match the drawn
                        // size. When no drop image exists, dropHeight stays 0 and run() leaves
                        // drops still.
                        this.dropHeight = this.dropImg.getHeight();
                        this.dropWidth = this.dropImg.getWidth();
                    }

              step = 97;
                } // if prec != 10
            } catch (Throwable ignored) {
                main.instance.print("ex " + step + " " + ignored.toString());
            }

            // отображение ветра
              step = 10;
            try {
                // Zero wind stops both cloud drift and sideways drop motion; an unparsable value
                // keeps the computed wind.
                if (Integer.parseInt(showWind.trim()) == 0) this.windSpeed = 0;
            } catch (Throwable ignored) {
            }

            // количество капель зависит от интенсивности осадков
            this.precipType = 1;
            // precipType is reused here as a drop multiplier: the count is width*multiplier/8. For
            // example, width 240 and rain 4 give 120 drops, and no precipitation gives 30.
            if (rain > 1) this.precipType = rain;
            if (snow > 1) this.precipType = snow;
            this.droplX = new int[this.width * this.precipType / 8];
            this.droplY = new int[this.width * this.precipType / 8];

            step = 11;
            // Drops start in the left half and upper half; they respawn above the top once they
            // fall past the bottom.
            for (int index = 0; index < this.droplX.length; index++) this.droplX[index] = Math.abs(this.random.nextInt() % this.width) >>> 1;

            for (int index = 0; index < this.droplY.length; index++) this.droplY[index] = Math.abs(this.random.nextInt() % this.height) >>> 1;

            int stage = 12;
              step = 15;
            // Set before the thread starts so its first loop check passes.
            this.running = true;
            // запускаем вывод
            Thread rainThread;
            rainThread = new Thread(this);
            rainThread.setPriority(Thread.MAX_PRIORITY);
            rainThread.start();
            step = 16;

            boolean temper = GeoService.j2me;
        } catch (Throwable ex) {
            // Stage 13 is reported with the date key, because the date parsing comes right after
            // it.
            if (step == 13) main.instance.logError("weathe constructor: " + WeatherService.getDateKey() + ' ' + ex.toString());
              else main.instance.logError("weathe constructor: " + step + ' ' + ex.toString());
        };
    }

}
