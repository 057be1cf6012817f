/*
 * Runs one user command on a worker thread. The constructor copies the midlet's pending command
 * and the screen it came from. run() then compares that pair by reference with the midlet's
 * command and screen fields to choose a handler. Handlers build forms and lists, call the
 * GeoService, WeatherService and RemoteData helpers for network data and stored records, and wrap
 * slow work in AppMain.startBackgroundTask and endBackgroundTask. The handlers are plain if blocks
 * tested in order, and state passes between commands through midlet fields such as inputField,
 * helpForm, returnScreen, listEntries and selectedIndex, and through stored records such as list,
 * last, start and finish.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * One instance serves one command. Create it only after the midlet has stored pendingCommand and
 * pendingScreen, then start it. It keeps no state of its own beyond the three fields, so a new
 * thread is needed for every command.
 */
final class CommandThread extends Thread
{

    /**
     * The command being handled, copied once from midlet.pendingCommand. If a later command
     * overwrites the midlet field, this thread still works on the value it copied at construction.
     */
    private MenuCommand command;
    /**
     * The screen the command came from. Most handlers below fire only for a specific command on a
     * specific screen, so both values are matched, always by reference.
     */
    private CommandCanvas displayable;
    final main midlet;

    /**
     * Reads both pending values from the midlet exactly once. Nothing else is set up here, so the
     * midlet must already hold the pair this thread is meant to serve.
     */
    CommandThread(main main)
    {
        midlet = main;
        command = midlet.pendingCommand;
        displayable = midlet.pendingScreen;
    }

    /**
     * The blocks before the try (translation, speech check, voice, extras selection, keyboard,
     * message OK, reset and back navigation) are outside its catch. An exception thrown there ends
     * the thread without the fallback that shows the previous screen. Blocks that neither return
     * nor break let every later test run. Those tests compare against other commands or screens,
     * so usually one handler acts per run.
     */
    public final void run()
    {
        // Debug trace built from the class name, the screen title and the command label. It calls
        // getTitle on displayable, so the pending screen must be non-null before the thread
        // starts.
        main.print(getClass().getName() + ":" + displayable.getTitle() + "/" + command.getLabel());
        // destroyApp is called without a return after it, so the tests below still run against the
        // same command after the exit request.
        if(command == midlet.exitCommand || command == midlet.exitItem)
            midlet.destroyApp(true);
        // Translation from the translator form. The source language is fixed to "auto" and the
        // target is the language ticked in languageChoice. Input that trims to nothing does
        // nothing at all: no dialog and no request.
        if(command == midlet.translateCommand)
        {
            String s = "auto";
            String s1;
            if((s1 = midlet.inputField.getString().trim()).length() > 0)
            {
                boolean aflag[] = midlet.languageChoice.getFlags();
                int k;
                // The empty loop stops at the first set flag, so it assumes at least one language
                // is selected. That index names the display string, which
                // langTable.languageCodes() maps to the language code used in the record key and
                // the request.
                for(k = 0; !aflag[k]; k++);
                // Translations are cached in GeoService records keyed by the trimmed text with the
                // target code appended: text "Привет" and code "en" give the key "Приветen". On a
                // hit, the stored translation goes straight into resultField with a 100 ms
                // vibration, and run() returns before any network call.
                if(GeoService.hasRecord(s1 + (String)midlet.langTable.languageCodes().get(midlet.languageChoice.getString(k))))
                {
                    midlet.resultField.setString(GeoService.readRecord((new StringBuffer()).append(s1).append((String)midlet.langTable.languageCodes().get(midlet.languageChoice.getString(k))).toString()));
                    AppMain.display.vibrate(100);
                    return;
                }
                // On a cache miss, the text, "auto" and the target code go to
                // RemoteData.startWorker, and a NotifyThread holding this thread is started. No
                // return follows, so control falls through to the later tests.
                RemoteData.startWorker(s1, s, (String)midlet.langTable.languageCodes().get(midlet.languageChoice.getString(k)));
                (new NotifyThread(this)).start();
            }
        }
        // Pronunciation check against the text already in resultField. When that field trims to
        // empty there is nothing to compare, and an error dialog is shown instead of recording.
        if(command == midlet.checkSpeechCommand)
        {
            String s;
            String s2;
            if((s2 = midlet.resultField.getString().trim()).length() > 0)
            {
                // Each sound and vibration is wrapped in its own empty catch, so a device that
                // lacks either one still goes on to record.
                try
                {
                    AlertType.CONFIRMATION.playSound(AppMain.display);
                    AppMain.display.vibrate(100);
                }
                catch(Exception exception)
                {
                }
                midlet.speechRecorder.start();
                // The recording window is a fixed 5000 ms sleep between start() and end(). An
                // interrupt only shortens the wait; end() is still called afterwards.
                try
                {
                    Thread.sleep(5000L);
                }
                catch(InterruptedException interruptedexception)
                {
                }
                midlet.speechRecorder.end();
                try
                {
                    AlertType.CONFIRMATION.playSound(AppMain.display);
                    AppMain.display.vibrate(100);
                }
                catch(Exception exception1)
                {
                }
                // Same first-selected-flag scan as for translation. The recognizer gets the
                // selected language's code, so the check uses the language the result text is in.
                boolean aflag1[] = midlet.languageChoice.getFlags();
                int l;
                for(l = 0; !aflag1[l]; l++);
                // A blank recognition result is reported as a failed check and not as a mismatch,
                // so silence never shows the "wrong" dialog.
                if(!AppMain.isBlank(s = midlet.speechRecorder.recognize((String)midlet.langTable.languageCodes().get(midlet.languageChoice.getString(l))).trim()))
                {
                    String s3 = StringUtil.normalize(s2);
                    String s4;
                    // Both strings pass through StringUtil.normalize before equals, so only
                    // differences that survive normalization count as mistakes. Both dialogs show
                    // the normalized forms, not the raw input.
                    if((s4 = StringUtil.normalize(s)).equals(s3))
                        midlet.showError("Поздравляю!!!", (new StringBuffer("Вы правильно произнесли: ")).append(s4).toString());
                    else
                        midlet.showError("К сожалению Вы ошиблись", (new StringBuffer("Правильно: ")).append(s3).append("\n Вы сказали :").append(s4).toString());
                } else
                {
                    midlet.showError("Ошибка", "Не удалось проверить");
                }
            } else
            {
                midlet.showError("Ошибка", "Не с чем сравнивать");
            }
        }
        // Reads resultField aloud in the selected language. prepare receives the text twice plus
        // the language code, and then play() starts it. An empty result only shows an error
        // dialog.
        if(command == midlet.voiceCommand)
        {
            String s5;
            if((s5 = midlet.resultField.getString().trim()).length() > 0)
            {
                boolean aflag2[] = midlet.languageChoice.getFlags();
                int i1;
                for(i1 = 0; !aflag2[i1]; i1++);
                WeatherService.speechPlayer.prepare(s5, s5, (String)midlet.langTable.languageCodes().get(midlet.languageChoice.getString(i1)));
                try
                {
                    AppMain.display.vibrate(100);
                }
                catch(Exception exception2)
                {
                }
                WeatherService.speechPlayer.play();
            } else
            {
                midlet.showError("Ошибка", "Нечего озвучивать");
            }
        }
        // lastStep is a breadcrumb that the final catch writes into the error log. Clearing it
        // here means a logged failure shows only the steps recorded during this command.
        midlet.lastStep = "";
        // Selection in the extras list. The label text picks the feature, so these literals must
        // match exactly the strings that extrasCommand puts into the list. returnScreen is pointed
        // at the extras list first, so screens opened from here can come back to it.
        if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.extrasList)
        {
            main.print("lst");
            // This start covers every branch below. Several branches call it again, and each one
            // calls endBackgroundTask before showing its screen.
            AppMain.startBackgroundTask();
            int j = midlet.extrasList.getSelectedIndex();
            String s6 = midlet.extrasList.getString(j);
            midlet.lastStep = s6;
            midlet.returnScreen = midlet.extrasList;
            // Address prefill has three levels. The built-in default text is replaced by the
            // stored "start" record, and that is replaced again by the current country, region,
            // city and street when GeoService reports a location. geocodeCommand handles the
            // submit.
            if(s6.equals("Геокодер"))
            {
                AppMain.startBackgroundTask();
                midlet.helpForm = new ScrollableForm("Геокодер");
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    // The four location parts are joined with commas as
                    // country,region,city,street. For example, parts "A", "B", "C" and "D" give
                    // "A,B,C,D".
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.region().concat(",")) + String.valueOf(GeoService.city().concat(",")) + String.valueOf(GeoService.street()));
                }
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addCommand(midlet.geocodeCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            }
            // The source group starts with one default feed. restoreSources runs after the group
            // is assigned to midlet.sourcesChoice and before the group is added to the form.
            // NewsLoader is given the midlet, so it can reach that field.
            if(s6.equals("Новости"))
            {
                midlet.helpForm = new ScrollableForm("Новости");
                midlet.inputField = new TextFieldComponent("Введите адрес источника", "http://www.anekdot.ru/rss/export.xml", 500, 0);
                midlet.helpForm.addItem(midlet.inputField);
                midlet.sourcesChoice = new ChoiceGroupItem("Источники", 2, new String[] {
                    "http://www.anekdot.ru/rss/export.xml"
                }, null);
                // The loader is created on the first visit only and kept afterwards.
                // readNewsCommand later replaces it with a fresh instance.
                if(midlet.newsLoader == null)
                    midlet.newsLoader = new NewsLoader(midlet, (byte)0);
                midlet.newsLoader.restoreSources();
                midlet.helpForm.addItem(midlet.sourcesChoice);
                midlet.helpForm.addCommand(midlet.addSourceCommand);
                midlet.helpForm.addCommand(midlet.removeSourceCommand);
                midlet.helpForm.addCommand(midlet.readNewsCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            }
            // Same three-level address prefill as the geocoder. The submit goes to
            // streetViewCommand, which resolves coordinates the same way geocodeCommand does.
            if(s6.equals("Google StreetView"))
            {
                AppMain.startBackgroundTask();
                midlet.helpForm = new ScrollableForm("Google StreetView");
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.region().concat(",")) + String.valueOf(GeoService.city().concat(",")) + String.valueOf(GeoService.street()));
                }
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addCommand(midlet.streetViewCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            }
            // Hands the extras list to a new EventsScreen and returns right away. That screen is
            // responsible for what is shown next.
            if(s6.equals("Калькулятор дат"))
            {
                main.print(s6);
                new EventsScreen(midlet.extrasList);
                return;
            }
            // The fetched text is shown as a single alert line. The return means the final else
            // below is not reached for this label.
            if(s6.equals("Космическая погода"))
            {
                AppMain.startBackgroundTask();
                midlet.showAlertLines(new String[] {
                    RemoteData.getGeomagneticForecast()
                }, true);
                AppMain.endBackgroundTask();
                return;
            }
            if(s6.equals("Графики"))
            {
                AppMain.startBackgroundTask();
                // Two charts with identical layout are built: a screenWidth square with grid,
                // legend, values and the same margins and font. The first collects minimum
                // temperatures and the second maximum ones. They differ only in their colours.
                Chart loChart;
                (loChart = new Chart("Температура")).setShowGrid(true);
                loChart.setFont(64, 0, 8);
                loChart.setShowLegend(true);
                loChart.setPreferredSize(midlet.screenWidth, midlet.screenWidth);
                loChart.setMargins(5, 3, 10, 15);
                loChart.setShowValues(true);
                loChart.setGridColor(20, 20, 20);
                loChart.setColor(0, 255, 0);
                loChart.prepare();
                Chart hiChart;
                (hiChart = new Chart("Температура")).setShowGrid(true);
                hiChart.setFont(64, 0, 8);
                hiChart.setShowLegend(true);
                hiChart.setPreferredSize(midlet.screenWidth, midlet.screenWidth);
                hiChart.setMargins(5, 3, 10, 15);
                hiChart.setShowValues(true);
                hiChart.setGridColor(20, 20, 20);
                hiChart.setColor(0, 0, 255);
                hiChart.prepare();
                // city name -> record key prefix (hash of the name)
                Hashtable hashtable = new Hashtable();
                // Parses the stored "list" record, whose lines read "name=hash". Appending "\n="
                // ensures the last real line is also followed by a newline, and leaves a lone "="
                // that has no newline and ends the loop. Example: "A=1 \nB=2 \n" becomes "A=1
                // \nB=2 \n\n=", which yields "A=1 " and then "B=2 ", and stops at "=".
                String s15 = "=";
                String s9;
                if(!WeatherService.isBlank(s9 = (new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString()))
                {
                    int k1;
                    while((k1 = s9.indexOf("\n")) != -1) 
                    {
                        String s13 = s9.substring(0, k1);
                        s9 = s9.substring(k1, s9.length()).trim();
                        int j1;
                        if((j1 = s13.indexOf(s15)) > 0)
                        {
                            String s10 = s13.substring(0, j1).trim();
                            // The value stored is recomputed from the trimmed name's hashCode
                            // rather than read from the record. This matches how weather record
                            // keys are built when a city is saved.
                            hashtable.put(s10, (new StringBuffer()).append(s10.trim().hashCode()).toString());
                        }
                    }
                }
                // All four range trackers start at 0, so both chart ranges always include zero.
                // For example, maxima of 12 and 18 give i2 = 18 and j2 = 0.
                int i2 = 0;
                int j2 = 0;
                int k2 = 0; // the minimum chart's range, from the minima (field 8)
                int l2 = 0;
                for(int j1 = 0; j1 < midlet.listEntries.length; j1++)
                {
                    // Each list entry has the form "city_date", where the date is year.month.day,
                    // the same order updateWeather receives it in elsewhere in this class. The
                    // weather record key is the city's hash, "_" and that date. The day part
                    // labels the x axis.
                    String as[] = WeatherService.split(midlet.listEntries[j1], "_");
                    String s8;
                    if(WeatherService.exists(s8 = (new StringBuffer()).append((String)hashtable.get(as[0])).append("_").append(as[1]).toString()))
                        try
                        {
                            String as1[] = WeatherService.split(WeatherService.read(s8).trim(), "\n");
                            loChart.addPoint(WeatherService.split(as[1], ".")[2], Integer.parseInt(as1[8]), 0, 0, 255);
                            hiChart.addPoint(WeatherService.split(as[1], ".")[2], Integer.parseInt(as1[7]), 255, 0, 0);
                            i2 = Math.max(Integer.parseInt(as1[7]), i2);
                            j2 = Math.min(Integer.parseInt(as1[7]), j2);
                            k2 = Math.max(Integer.parseInt(as1[8]), k2);
                            l2 = Math.min(Integer.parseInt(as1[8]), l2);
                        }
                        catch(Throwable throwable) { }
                }

                midlet.cachedWeather = null;
                loChart.setMaxValue(k2);
                loChart.setMinValue(l2);
                hiChart.setMaxValue(i2);
                hiChart.setMinValue(j2);
                // Each chart is painted into its own off-screen image of screenWidth square. The
                // alert form is then cleared and shows the maximum chart first and the minimum
                // chart second.
                Image image = Image.createImage(midlet.screenWidth, midlet.screenWidth);
                loChart.paint(image.getGraphics(), 0, midlet.screenWidth);
                Image image1 = Image.createImage(midlet.screenWidth, midlet.screenWidth);
                hiChart.paint(image1.getGraphics(), 0, midlet.screenWidth);
                midlet.alertForm.deleteAll();
                midlet.alertForm.append("Макс.температура");
                midlet.alertForm.addImage(image1);
                midlet.alertForm.append("Мин.температура");
                midlet.alertForm.addImage(image);
                AppMain.setDisplayable(midlet.alertForm);
                AppMain.endBackgroundTask();
                return;
            }
            // Downloads a text file named after today's month and day, each passed through
            // main.twoDigits, with ".txt" appended. The bytes are decoded as UTF-8 and shown as
            // one alert line per text line. If the fetch fails, the exception leaves run(),
            // because this block is outside the try.
            if(s6.equals("События"))
            {
                AppMain.startBackgroundTask();
                String as2[] = GeoService.split(WeatherService.today(), ".");
                StringBuffer buffer = (new StringBuffer("http://www.sibstrin.ru/everydaynotes/")).append(main.twoDigits(Integer.parseInt(as2[1])));
                String as3[] = GeoService.split(StringUtil.decode(GeoService.fetchBytes(buffer.append(main.twoDigits(Integer.parseInt(as2[2]))).append(".txt").toString()), "UTF-8"), "\n");
                midlet.showAlertLines(as3, false);
                AppMain.endBackgroundTask();
                return;
            }
            // The translator form holds the input text, the language choice built from langTable's
            // display names, and the result field. langTable is created once and reused.
            // translateCommand, voiceCommand and checkSpeechCommand all read the selected language
            // from languageChoice.
            if(s6.equals("Переводчик"))
            {
                midlet.helpForm = new ScrollableForm("Переводчик");
                midlet.inputField = new TextFieldComponent("Введите текст", "Привет мир", 500, 0);
                midlet.helpForm.addItem(midlet.inputField);
                if(midlet.langTable == null)
                    midlet.langTable = new LangTable();
                midlet.languageChoice = new ChoiceGroupItem("", 4, midlet.langTable.languageNames(), null);
                midlet.helpForm.addItem(midlet.languageChoice);
                midlet.resultField = new TextFieldComponent("Результат", "", 500, 0);
                midlet.helpForm.addItem(midlet.resultField);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.addCommand(midlet.translateCommand);
                midlet.helpForm.addCommand(midlet.voiceCommand);
                midlet.helpForm.addCommand(midlet.checkSpeechCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            } else
            if(s6.equals("Астролаборатория"))
            {
                midlet.helpForm = new ScrollableForm("Астролаборатория");
                AstroReport imagescaler = new AstroReport();
                double ad[] = new double[2];
                // The coordinates for the current town are resolved here. Saved list lines that
                // start with the town name supply the name before "=", and the last match wins.
                // The coordinates are cached as "lat,lon" under that name's hashCode, and are
                // geocoded and stored on a miss. Any failure leaves both values at 0.0.
                String s17 = WeatherService.town;
                try
                {
                    String as4[] = GeoService.split((new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString(), "\n");
                    for(int i = 0; i < as4.length; i++)
                        if(as4[i].startsWith(s17))
                            s17 = as4[i].substring(0, as4[i].indexOf("="));

                    if(WeatherService.exists((new StringBuffer()).append(s17.hashCode()).toString()))
                    {
                        String as5[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s17.hashCode()).toString()), ",");
                        ad[0] = Double.parseDouble(as5[0]);
                        ad[1] = Double.parseDouble(as5[1]);
                    } else
                    {
                        String as6[] = GeoService.geocode(s17);
                        ad[0] = Double.parseDouble(as6[0]);
                        ad[1] = Double.parseDouble(as6[1]);
                        WeatherService.write((new StringBuffer()).append(s17.hashCode()).toString(), (new StringBuffer()).append(ad[0]).append(",").append(ad[1]).toString());
                    }
                }
                catch(Exception exception) { }
                imagescaler.lat = ad[0];
                imagescaler.lon = ad[1];
                midlet.helpForm.append((new StringBuffer()).append(s17).append("\n").toString());
                midlet.helpForm.append((new StringBuffer("Широта ")).append(imagescaler.lat).append(", долгота ").append(imagescaler.lon).append("\n").toString());
                // AstroReport.fillLines fills a 17-line array, which is appended line by line.
                // setDate receives the year, a zero-based month (hence the minus one) and the day,
                // all taken from today's year.month.day string.
                String as7[] = new String[17];
                String as9[] = GeoService.split(WeatherService.today(), ".");
                imagescaler.setDate(Integer.parseInt(as9[0]), Integer.parseInt(as9[1]) - 1, Integer.parseInt(as9[2]));
                imagescaler.fillLines(as7);
                for(int l2 = 0; l2 < as7.length; l2++)
                    midlet.helpForm.append((new StringBuffer()).append(as7[l2]).append("\n").toString());

                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            } else
            if(s6.equals("Гороскоп"))
            {
                // The fetched items are copied into horoscopeItems, which the midlet keeps so that
                // selecting a title later can find its text. The vector itself is emptied after
                // the copy.
                AppMain.startBackgroundTask();
                Vector vector = RemoteData.getHyraxNews();
                midlet.horoscopeItems = new String[vector.size()];
                vector.copyInto(midlet.horoscopeItems);
                vector.removeAllElements();
                // The list shows only titles, from even indices below length - 1, so every listed
                // title has its text at the next index. With five items, titles 0 and 2 are listed
                // and the unpaired last item is left out.
                midlet.horoscopeList = new ChoiceList("Гороскоп", 3, null, null);
                // items come as title/text pairs
                for(int k2 = 0; k2 < midlet.horoscopeItems.length - 1; k2++)
                    if(k2 % 2 == 0)
                        midlet.horoscopeList.addEntry(midlet.horoscopeItems[k2], null);

                midlet.horoscopeList.addCommand(midlet.backCommand);
                midlet.horoscopeList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.horoscopeList, 0);
            } else
            if(s6.equals("Финансы"))
            {
                // Three informer image addresses are passed as alert lines with the false flag, as
                // the events and description screens also do.
                midlet.showAlertLines(new String[] {
                    "http://www.ukrbanks.info/static/informer/nbu/composite_flag.png", "http://www.rusbanks.info/informer/cbr/cbr_informer_160x139.jpg", "http://www.ukrbanks.info/static/informer/nbu/composite_base.png"
                }, false);
                AppMain.endBackgroundTask();
            } else
            if(s6.equals("Карты"))
            {
                // The location is refreshed first so that the map canvas, sized to the full
                // screen, is built after it. endBackgroundTask runs before show() hands the
                // display to the canvas.
                main.updateLocation();
                midlet.mapCanvas = new MapCanvas(17, 0, "jpg", midlet.screenWidth, midlet.screenHeight);
                AppMain.endBackgroundTask();
                midlet.mapCanvas.show();
            } else
            if(s6.equals("Поиск мест"))
            {
                // Places search form with the address, a radius in metres and a query.
                // searchCommand is created anew on every visit, so the identity test for it
                // further down matches only the instance made on the latest visit.
                main.updateLocation();
                midlet.searchForm = new ScrollableForm("Поиск");
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.region().concat(",")) + String.valueOf(GeoService.city().concat(",")) + String.valueOf(GeoService.street()));
                }
                midlet.searchForm.addItem(midlet.inputField);
                // The radius field allows at most 10 characters, uses constraint 2 and defaults to
                // 500. Its text is passed unchanged to the place and panorama queries.
                midlet.radiusField = new TextFieldComponent("Радиус (м)", "500", 10, 2);
                midlet.queryField = new TextFieldComponent("Что ищем?", "Кафе", 500, 0);
                midlet.searchCommand = new MenuCommand("Искать", 1);
                midlet.searchForm.addItem(midlet.radiusField);
                midlet.searchForm.addItem(midlet.queryField);
                midlet.searchForm.addCommand(midlet.backCommand);
                midlet.searchForm.addCommand(midlet.searchCommand);
                midlet.searchForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.searchForm, 0);
            } else
            if(s6.equals("Панорамы"))
            {
                main.updateLocation();
                // Panorama form with the address and a radius. As with the places search,
                // findCommand is a fresh object each time, and the handler below matches it by
                // reference.
                midlet.searchForm = new ScrollableForm("Панорамы");
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.region().concat(",")) + String.valueOf(GeoService.city().concat(",")) + String.valueOf(GeoService.street()));
                }
                midlet.searchForm.addItem(midlet.inputField);
                midlet.radiusField = new TextFieldComponent("Радиус (м)", "500", 10, 2);
                midlet.findCommand = new MenuCommand("Найти", 1);
                midlet.searchForm.addItem(midlet.radiusField);
                midlet.searchForm.addCommand(midlet.backCommand);
                midlet.searchForm.addCommand(midlet.findCommand);
                midlet.searchForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.searchForm, 0);
            } else
            if(s6.equals("Маршруты"))
            {
                main.updateLocation();
                // The start field uses the same three-level prefill. The destination starts with
                // the default address and is replaced by the stored "finish" record. routeCommand
                // saves both fields back as "start" and "finish".
                midlet.inputField = new TextFieldComponent("Точка старта", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.region().concat(",")) + String.valueOf(GeoService.city().concat(",")) + String.valueOf(GeoService.street()));
                }
                midlet.resultField = new TextFieldComponent("Точка назначения", "Украина,Полтавская область,Кременчуг,Садовая,1", 500, 0);
                if(GeoService.hasRecord("finish"))
                    midlet.resultField.setString(GeoService.readRecord("finish"));
                midlet.routeForm = new ScrollableForm("Маршрут");
                midlet.routeForm.addCommand(midlet.backCommand);
                midlet.routeForm.addCommand(midlet.routeCommand);
                midlet.routeForm.setListener(main.instance);
                midlet.routeForm.addItem(midlet.inputField);
                midlet.routeForm.addItem(midlet.resultField);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.routeForm, 0);
            } else
            if(s6.equals("Банкоматы"))
            {
                // The location is refreshed, then a BankFinder built with the extras list is
                // shown. That list is presumably where it returns; no endBackgroundTask call is
                // made in this branch.
                main.updateLocation();
                (new BankFinder(midlet.extrasList)).show();
            } else
            {
                // Reached for any label outside this else-if chain. That includes the geocoder,
                // news and StreetView branches above, because they are separate if statements that
                // do not return.
                AppMain.endBackgroundTask();
            }
        }
        // The keyboard list's title is the text being typed. Backspace drops its last character
        // only when the title is non-empty, and clear empties it.
        if(command == midlet.backspaceCommand && midlet.keyboardList.getTitle().length() > 0)
            midlet.keyboardList.setTitle(midlet.keyboardList.getTitle().substring(0, midlet.keyboardList.getTitle().length() - 1));
        if(command == midlet.clearCommand)
            midlet.keyboardList.setTitle("");
        if(command == midlet.altInputCommand)
        {
            // Letter picker built from upperLetters, with backspace, clear, apply and back
            // attached. applyCommand later copies the title into inputField.
            midlet.keyboardList = new ChoiceList("", 3, midlet.upperLetters, null);
            midlet.keyboardList.addCommand(midlet.backspaceCommand);
            midlet.keyboardList.addCommand(midlet.clearCommand);
            midlet.keyboardList.addCommand(midlet.applyCommand);
            midlet.keyboardList.addCommand(midlet.backCommand);
            midlet.keyboardList.setListener(main.instance);
            main.showWithEffect(midlet.keyboardList, 0);
        }
        if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.keyboardList)
        {
            String s19 = midlet.keyboardList.getTitle();
            String s20 = midlet.keyboardList.getString(midlet.keyboardList.getSelectedIndex());
            // The first letter is taken as listed. Later letters are lower-cased, and an entry
            // that toLowerCase leaves unchanged is replaced by the entry at the same index in
            // lowerLetters. Example: picking "К" and then "И" makes the title "К" and then "Ки".
            if(s19.length() > 0)
                if(midlet.keyboardList.getString(midlet.keyboardList.getSelectedIndex()).equals(midlet.keyboardList.getString(midlet.keyboardList.getSelectedIndex()).toLowerCase()))
                    s20 = midlet.lowerLetters[midlet.keyboardList.getSelectedIndex()];
                else
                    s20 = midlet.keyboardList.getString(midlet.keyboardList.getSelectedIndex()).toLowerCase();
            midlet.keyboardList.setTitle((new StringBuffer()).append(s19).append(s20).toString());
        }
        // This match is by label, not by identity, so any command labelled like
        // AlertScreen.OK_COMMAND closes the message form. The app then returns to
        // AppMain.previousScreen(), or to the main menu when that is null.
        if(command.getLabel().equals(AlertScreen.OK_COMMAND.getLabel()) && displayable == midlet.messageForm)
        {
            AppMain.playEffect("100v");
            midlet.messageForm = null;
            midlet.alertShowing = false;
            if(AppMain.previousScreen() != null)
                main.show(AppMain.previousScreen());
            else
                main.show(midlet.mainMenu);
            midlet.alertShowing = false;
            return;
        }
        // Deletes every record store the MIDlet can list, then ends the application. Each deletion
        // has its own try, so a failure is printed and the remaining stores are still deleted.
        // With no stores at all, it returns without ending. lastStep tells the outer catch which
        // step failed.
        if(command == midlet.resetCommand)
        {
            try
            {
                midlet.lastStep = "get list";
                String as8[];
                if((as8 = RecordStore.listRecordStores()) == null || as8.length == 0)
                    return;
                midlet.lastStep = "open";
                midlet.lastStep = "del list";
                for(int i3 = 0; i3 < as8.length; i3++)
                    try
                    {
                        main.print((new StringBuffer("del ")).append(as8[i3]).toString());
                        RecordStore.deleteRecordStore(as8[i3]);
                    }
                    catch(Throwable throwable2)
                    {
                        main.print((new StringBuffer("del error ")).append(throwable2.toString()).toString());
                    }

            }
            catch(Throwable throwable1)
            {
                main.print((new StringBuffer()).append(midlet.lastStep).append("_").append(throwable1.toString()).toString());
            }
            midlet.notifyDestroyed();
            return;
        }
        // Back from the help list always returns to the main menu, using the back transition
        // effect.
        if(command == midlet.backCommand && displayable == midlet.helpList)
        {
            main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
            return;
        }
        // Reads the midlet's live pendingCommand and pendingScreen, not this thread's copies, so
        // it acts on whatever pair the midlet holds when this line runs.
        if(midlet.pendingCommand == midlet.backCommand && midlet.pendingScreen == midlet.messageForm)
        {
            main.show(AppMain.previousScreen());
            return;
        }
        // Back navigation
        checks:
        {
            // The first matching rule decides the back target. Four rules test helpForm in this
            // order: returnScreen is savedList, returnScreen is locationForm, extrasList is set,
            // extrasList is null. Without a stored "last" location the helpForm is shown again.
            // The break then moves on into the try block instead of returning.
            if(command == midlet.backCommand && displayable == midlet.helpForm && midlet.returnScreen == midlet.savedList)
            {
                if(!WeatherService.exists("last"))
                {
                    main.showWithEffect(midlet.helpForm, AppMain.backTransition);
                    break checks;
                }
                main.showWithEffect(midlet.savedList, AppMain.backTransition);
                break checks;
            }
            // Back from the letter picker drops it and returns to the form without copying the
            // typed title into inputField.
            if(command == midlet.backCommand && displayable == midlet.keyboardList)
            {
                midlet.keyboardList = null;
                main.showWithEffect(midlet.helpForm, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.helpForm && midlet.returnScreen == midlet.locationForm)
            {
                // pendingList is cleared and the location form that opened this form is shown
                // again.
                midlet.pendingList = null;
                main.showWithEffect(midlet.returnScreen, AppMain.backTransition);
                return;
            }
            // Back to the extras list. The shared query results are emptied and set to null, the
            // geo cache is emptied, and helpForm is dropped, so the next visit builds everything
            // again.
            if(command == midlet.backCommand && displayable == midlet.helpForm && midlet.extrasList != null)
            {
                if(RemoteData.results != null)
                {
                    RemoteData.results.removeAllElements();
                    RemoteData.results = null;
                }
                if(GeoService.cache != null)
                    GeoService.cache.removeAllElements();
                midlet.helpForm = null;
                main.showWithEffect(midlet.extrasList, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.helpForm && midlet.extrasList == null)
            {
                // With no extras list, back from the form goes to the saved-cities list if one
                // exists, otherwise to the main menu, without the back effect.
                if(midlet.savedList != null)
                {
                    main.show(midlet.savedList);
                    return;
                } else
                {
                    main.show(midlet.mainMenu);
                    return;
                }
            }
            // Same release of shared results and geo cache as above. The route form is dropped,
            // and the next visit builds it again from the stored start and finish.
            if(command == midlet.backCommand && displayable == midlet.routeForm)
            {
                if(RemoteData.results != null)
                {
                    RemoteData.results.removeAllElements();
                    RemoteData.results = null;
                }
                if(GeoService.cache != null)
                    GeoService.cache.removeAllElements();
                midlet.routeForm = null;
                main.showWithEffect(midlet.extrasList, AppMain.backTransition);
                return;
            }
            // The places results list is released together with the shared results, and the extras
            // list is shown again.
            if(command == midlet.backCommand && displayable == midlet.placesList)
            {
                if(RemoteData.results != null)
                {
                    RemoteData.results.removeAllElements();
                    RemoteData.results = null;
                }
                if(GeoService.cache != null)
                    GeoService.cache.removeAllElements();
                midlet.placesList = null;
                main.showWithEffect(midlet.extrasList, AppMain.backTransition);
                return;
            }
            // The search and panorama form is dropped after the shared results and the cache are
            // cleared.
            if(command == midlet.backCommand && displayable == midlet.searchForm)
            {
                if(RemoteData.results != null)
                {
                    RemoteData.results.removeAllElements();
                    RemoteData.results = null;
                }
                if(GeoService.cache != null)
                    GeoService.cache.removeAllElements();
                midlet.searchForm = null;
                main.showWithEffect(midlet.extrasList, AppMain.backTransition);
                return;
            }
            // The step detail form is dropped. The route form, which still holds its step choice,
            // is shown again.
            if(command == midlet.backCommand && displayable == midlet.routeDetailForm)
            {
                midlet.routeDetailForm = null;
                main.showWithEffect(midlet.routeForm, AppMain.backTransition);
                return;
            }
            // Besides the shared release, the horoscope list is emptied before its reference is
            // dropped.
            if(command == midlet.backCommand && displayable == midlet.horoscopeList)
            {
                if(RemoteData.results != null)
                {
                    RemoteData.results.removeAllElements();
                    RemoteData.results = null;
                }
                if(GeoService.cache != null)
                    GeoService.cache.removeAllElements();
                midlet.horoscopeList.deleteAll();
                midlet.horoscopeList = null;
                main.showWithEffect(midlet.extrasList, AppMain.backTransition);
                return;
            }
            // The extras list is dropped here and rebuilt from the current flags the next time
            // extrasCommand runs.
            if(command == midlet.backCommand && displayable == midlet.extrasList)
            {
                midlet.extrasList = null;
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
            // Leaving settings applies and saves them. The file browser is released, the path is
            // stored in the "path" record, and the option flags are copied into midlet and helper
            // fields before the screens are rebuilt.
            if(command == midlet.backCommand && displayable == midlet.settingsForm)
            {
                midlet.fileBrowser = null;
                AppMain.startBackgroundTask();
                try
                {
                    WeatherService.write("path", midlet.pathField.getString());
                    boolean aflag3[];
                    // mainOptions flags by index: 1 WeatherService.soundEnabled, 2 lightInterface,
                    // 3 voiceEnabled, 4 autoUpdateCheck, 5 inverted into outlineText, 6
                    // shortikiEnabled, 7 apply the stored user theme, 8 notifyEnabled, 9
                    // midlet.soundEnabled, 10 inverted into updatesEnabled, 14 brightness, 15
                    // backgroundFromFiles. The array must hold at least 16 entries.
                    WeatherService.soundEnabled = (aflag3 = midlet.mainOptions.getFlags())[1];
                    midlet.lightInterface = aflag3[2];
                    WeatherService.voiceEnabled = aflag3[3];
                    midlet.autoUpdateCheck = aflag3[4];
                    midlet.shortikiEnabled = aflag3[6];
                    ThemeRenderer.outlineText = !aflag3[5];
                    // In test mode, windowed rendering is switched on exactly when the light
                    // interface is off.
                    if(midlet.testMode)
                    {
                        if(!midlet.lightInterface)
                            ThemeRenderer.setWindowed(true);
                        else
                            ThemeRenderer.setWindowed(false);
                    }
                    if(aflag3[7] && WeatherService.exists("user_theme"))
                        AppMain.applyTheme(WeatherService.read("user_theme"));
                    midlet.backgroundFromFiles = aflag3[15];
                    midlet.notifyEnabled = aflag3[8];
                    midlet.soundEnabled = aflag3[9];
                    midlet.updatesEnabled = !aflag3[10];
                    // applySettings, rebuild and init run before the brightness and pause fields
                    // are parsed. A bad number there keeps the options already applied; the
                    // exception is logged and only the remaining steps are skipped.
                    midlet.applySettings();
                    midlet.rebuild();
                    midlet.init();
                    if(aflag3[14])
                    {
                        if(midlet.backlight == null)
                            midlet.backlight = Backlight.getInstance(main.instance);
                        // The brightness field is inverted and wrapped modulo 255. Field "100"
                        // gives 155, "0" and "255" both give 255, and "300" gives 210.
                        midlet.backlight.setBrightness(255 - Integer.parseInt(midlet.brightnessField.getString()) % 255);
                    }
                    // Math.abs keeps the pause non-negative: "-200" and "200" both give 200.
                    WeatherService.speechPlayer.pause = Math.abs(Long.parseLong(midlet.pauseField.getString()));
                    // The notifier and the calendar export are created only when enabled and not
                    // yet present. Nothing here removes them when the option is switched off.
                    if(midlet.soundEnabled && midlet.backgroundNotifier == null)
                        midlet.backgroundNotifier = new BackgroundNotifier(main.instance);
                    if(midlet.notifyEnabled && midlet.calendarExport == null)
                        midlet.calendarExport = new CalendarExport();
                    // Weather is refreshed for the current town with the current hour, day,
                    // one-based month (Calendar.MONTH counts from 0, hence +1) and year, all
                    // passed as strings.
                    int j2 = midlet.calendar.get(Calendar.HOUR_OF_DAY);
                    int k2 = midlet.calendar.get(Calendar.DAY_OF_MONTH);
                    midlet.updateWeather(WeatherService.town, (new StringBuffer()).append(j2).toString(), (new StringBuffer()).append(k2).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.MONTH) + 1).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.YEAR)).toString());
                }
                catch(Exception exception3)
                {
                    midlet.logError((new StringBuffer("ex3sett ")).append(exception3.toString()).toString());
                }
                // saveSettings runs even after a caught failure, so the options applied before the
                // failure are still saved.
                midlet.saveSettings();
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.helpForm)
            {
                midlet.helpForm = null;
                if(midlet.savedList == null)
                {
                    midlet.notifyDestroyed();
                    return;
                }
                main.showWithEffect(midlet.savedList, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.cacheList)
            {
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.locationForm)
            {
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
            if(command == midlet.backCommand && displayable == midlet.savedList)
            {
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
            // Accepting the alert form empties the theme image cache and the form itself, leaves a
            // single empty item in it, and returns to returnScreen.
            if(command == midlet.acceptItem && displayable == midlet.alertForm)
            {
                if(!ThemeRenderer.imageCache.isEmpty())
                    ThemeRenderer.imageCache.clear();
                if(midlet.alertForm.size() > 0)
                    midlet.alertForm.deleteAll();
                midlet.alertForm.append("");
                main.showWithEffect(midlet.returnScreen, AppMain.backTransition);
                return;
            }
            if(command == midlet.acceptCommand)
            {
                // First-run path: with no "last" location there is nothing to show yet, so a
                // location prompt opens with exit in place of back.
                if(!WeatherService.exists("last"))
                {
                    AppMain.startBackgroundTask();
                    midlet.helpForm = new ScrollableForm("Укажите местоположение");
                    midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Кременчуг", 500, 0);
                    if(GeoService.hasRecord("start"))
                        midlet.inputField.setString(GeoService.readRecord("start"));
                    if(GeoService.isLocationAvailable())
                    {
                        GeoService.updateLocation();
                        // In this prompt the location prefill uses only country and city, e.g.
                        // parts "A" and "C" give "A,C".
                        midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.city()));
                    }
                    midlet.helpForm.addItem(midlet.inputField);
                    midlet.helpForm.addCommand(midlet.altInputCommand);
                    midlet.helpForm.addCommand(midlet.geocodeCommand);
                    midlet.helpForm.addCommand(midlet.saveLocationCommand);
                    midlet.helpForm.addCommand(midlet.exitCommand);
                    midlet.helpForm.setListener(main.instance);
                    AppMain.endBackgroundTask();
                    main.showWithEffect(midlet.helpForm, 0);
                    return;
                }
                // With a location stored, cached screens and the mail sender are released, so each
                // is rebuilt the next time it is opened.
                midlet.savedList = null;
                midlet.pendingList = null;
                midlet.cacheList = null;
                midlet.extraScreen = null;
                midlet.mailSender = null;
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
                return;
            }
        }
        // Everything from here on is inside a try whose catch logs the failure and shows the
        // previous screen. The return at the end of the try keeps that fallback from running after
        // a handler succeeds.
        main.print("thread");
        try
        {
            if(command == midlet.infoCommand)
            {
                main.show(midlet.mainMenu);
                // Free memory is also shown as a percentage, using long arithmetic: 512000 free of
                // 2048000 total gives 512000 * 100 / 2048000 = 25.
                main.instance.showError("Информация", (new StringBuffer("Трафик: ")).append(Units.toKilobytes(GeoService.traffic)).append(" кБайт\nДоступно памяти: ").append(Units.toKilobytes(midlet.runtime.freeMemory())).append(" кБайт (").append((midlet.runtime.freeMemory() * 100L) / midlet.runtime.totalMemory()).append("%)").toString());
            }
            if(command == midlet.lastTestCommand && displayable == midlet.settingsForm)
                try
                {
                    // Opens the test build's descriptor under serverUrl through the platform. A
                    // failure is swallowed and nothing is shown.
                    midlet.platformRequest((new StringBuffer()).append(midlet.serverUrl).append("/Skl-Weather_test.jad").toString());
                }
                catch(Throwable throwable3) { }
            if(command == midlet.checkCommand && displayable == midlet.settingsForm)
                try
                {
                    HttpConnection httpconnection;
                    (httpconnection = (HttpConnection)Connector.open((new StringBuffer()).append(main.instance.serverUrl).append("/Skl-Weather.jad").toString())).setRequestMethod("GET");
                    httpconnection.setRequestProperty("User-Agent", (new StringBuffer()).append(System.getProperty("microedition.platform")).append("/").append(Math.abs((new Random()).nextInt())).toString());
                    httpconnection.setRequestProperty("Accept-Language", "ru-ru,ru;");
                    if(httpconnection.getResponseCode() == HttpConnection.HTTP_OK)
                    {
                        InputStream inputstream = httpconnection.openInputStream();
                        ByteArrayOutputStream bytearrayoutputstream = new ByteArrayOutputStream();
                        int j3;
                        // The body is read one byte at a time until read() returns a negative
                        // value, then decoded as UTF-8 and split into lines.
                        while((j3 = inputstream.read()) >= 0) 
                            bytearrayoutputstream.write(j3);
                        inputstream.close();
                        httpconnection.close();
                        String s21 = StringUtil.decode(bytearrayoutputstream.toByteArray(), "UTF-8");
                        String as10[] = GeoService.split(s21, "\n");
                        // The first line starting with "MIDlet-Version" is split on ":". Field 1,
                        // trimmed, is shown next to this app's own MIDlet-Version property, and
                        // the loop stops.
                        for(int k3 = 0; k3 < as10.length; k3++)
                            if(as10[k3].startsWith("MIDlet-Version"))
                            {
                                String as11[] = GeoService.split(as10[k3], ":");
                                midlet.showError("Информация о версиях", (new StringBuffer("Ваша версия: ")).append(midlet.getAppProperty("MIDlet-Version").trim()).append("\nПоследняя версия: ").append(as11[1].trim()).toString());
                                break;
                            }

                    }
                }
                catch(Throwable throwable4)
                {
                    midlet.logError((new StringBuffer()).append(getClass().getName()).append(":version ").append(throwable4.toString()).toString());
                }
            if(command == midlet.updateCommand)
            {
                try
                {
                    String s22;
                    // The update descriptor is chosen by whether the alert form reports pointer
                    // events. If a particular 3D API class can be loaded, a third descriptor
                    // replaces either choice. When GeoService.j2me is false, AppControl.exit
                    // follows the request.
                    if(midlet.alertForm.hasPointerEvents())
                        s22 = "http://downloads.example/Skl-Weather.jad";
                    else
                        s22 = "http://downloads.example/Skl-Weather_old.jad";
                    try
                    {
                        Class.forName("com.mascotcapsule.micro3d.v3.ActionTable");
                        s22 = "http://downloads.example/Skl-Weather_se.jad";
                    }
                    catch(Throwable throwable6) { }
                    midlet.platformRequest(s22);
                    if(!GeoService.j2me)
                        AppControl.exit();
                }
                catch(Throwable throwable5) { }
            }
            if(command == midlet.mapCommand && displayable == midlet.locationForm)
            {
                // Static map request sized to the location form, with one marker at
                // GeoService.latitude and longitude. The URL is passed as the second of two alert
                // lines, after an empty first line.
                midlet.returnScreen = midlet.locationForm;
                AppMain.startBackgroundTask();
                String s23 = (new StringBuffer("http://maps.google.com/maps/api/staticmap?&maptype=hybrid&zoom=17&size=")).append(main.instance.locationForm.getWidth()).append("x").append(main.instance.locationForm.getHeight()).toString();
                String s24 = (new StringBuffer()).append(s23).append("&markers=color:red%7Clabel:A%7C").append(GeoService.latitude).append(",").append(GeoService.longitude).toString();
                String s28 = (new StringBuffer()).append(s24).append("&sensor=false").toString();
                midlet.showAlertLines(new String[] {
                    "", s28
                }, true);
                AppMain.endBackgroundTask();
                return;
            }
            if(command == midlet.whereCommand && displayable == midlet.mainMenu)
            {
                // The cell data and location are refreshed before the form is filled. Commands are
                // added before deleteAll, which clears only the form's items.
                AppMain.startBackgroundTask();
                GeoService.refreshCellInfo();
                GeoService.updateLocation();
                midlet.locationForm = new ScrollableForm("Местоположение");
                midlet.locationForm.addCommand(midlet.backCommand);
                midlet.locationForm.addCommand(midlet.currentPlaceCommand);
                midlet.locationForm.addCommand(midlet.mapCommand);
                midlet.locationForm.setListener(main.instance);
                midlet.locationForm.deleteAll();
                // The cell block appears only when cellId is non-empty, and its signal strength
                // line only when Settings reports one.
                if(!GeoService.isEmpty(GeoService.cellId))
                {
                    if(!GeoService.isEmpty(Settings.signalStrength()))
                        midlet.locationForm.append("Нетмонитор: \nКод страны: " + String.valueOf(GeoService.countryCode) + " \n" + "Код сети: " + String.valueOf(GeoService.networkCode) + " \n" + "Код соты: " + String.valueOf(GeoService.cellId) + " \n" + "Код БС: " + String.valueOf(GeoService.baseStationId) + " \n" + "Сила сигнала: " + Settings.signalStrength() + " \n");
                    else
                        midlet.locationForm.append("Нетмонитор: \nКод страны: " + String.valueOf(GeoService.countryCode) + " \n" + "Код сети: " + String.valueOf(GeoService.networkCode) + " \n" + "Код соты: " + String.valueOf(GeoService.cellId) + " \n" + "Код БС: " + String.valueOf(GeoService.baseStationId) + " \n");
                }
                String s25;
                // Operator, network type, home network, battery, network and IMEI lines are each
                // appended only when non-empty.
                if(!GeoService.isEmpty(s25 = Settings.operatorInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s25).append("\n").toString());
                String s26;
                if(!GeoService.isEmpty(s26 = Settings.networkTypeInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s26).append("\n").toString());
                String s27;
                if(!GeoService.isEmpty(s27 = Settings.homeNetworkInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s27).append("\n").toString());
                String s29;
                if(!GeoService.isEmpty(s29 = Settings.batteryInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s29).append("\n").toString());
                String s30;
                if(!GeoService.isEmpty(s30 = Settings.networkInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s30).append("\n").toString());
                String s31;
                if(!GeoService.isEmpty(s31 = Settings.imeiInfo()))
                    midlet.locationForm.append((new StringBuffer()).append(s31).append("\n").toString());
                // Street, city, region, country, longitude, latitude and elevation are always
                // appended, each followed by a space and a newline.
                midlet.locationForm.append("Улица: ".concat(String.valueOf(GeoService.street().concat(" \n"))));
                midlet.locationForm.append("Город: ".concat(String.valueOf(GeoService.city().trim().concat(" \n"))));
                midlet.locationForm.append("Область: ".concat(String.valueOf(GeoService.region().concat(" \n"))));
                midlet.locationForm.append("Страна: ".concat(String.valueOf(GeoService.country().concat(" \n"))));
                midlet.locationForm.append("Долгота: ".concat(String.valueOf(GeoService.getLongitudeText().concat(" \n"))));
                midlet.locationForm.append("Широта: ".concat(String.valueOf(GeoService.getLatitudeText().concat(" \n"))));
                midlet.locationForm.append("Высота над у.м.: ".concat(String.valueOf(GeoService.getElevationText().concat(" м \n"))));
                String s32;
                // The step count is shown only when the sensor API version property is set, and
                // the reading is neither null nor empty nor "null" nor "0".
                if((s32 = System.getProperty("microedition.sensor.version")) != null && s32.length() != 0 && !s32.equals("null"))
                {
                    String s33;
                    if((s33 = StepCounter.read(3)) != null && s33.length() != 0 && !s33.equals("null") && !s33.equals("0"))
                        midlet.locationForm.append((new StringBuffer("Сегодня пеших шагов: ")).append(String.valueOf(s33)).append(" \n").toString());
                }
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.locationForm, 0);
                // onLocationShown is called after the form is already on screen.
                midlet.onLocationShown();
            }
            // Builds the extras menu from extraSettings flags. Each flag index adds one label, and
            // the list order differs from the index order: flag 0 comes first and flag 1 comes
            // last. These labels must match the strings tested in the extras selection handler.
            // With no flag set, the main menu returns with a warning.
            if(command == midlet.extrasCommand)
            {
                AppMain.startBackgroundTask();
                Vector vector1 = new Vector();
                boolean aflag3[];
                if((aflag3 = midlet.extraSettings.getFlags())[0])
                    vector1.addElement("Космическая погода");
                if(aflag3[13])
                    vector1.addElement("События");
                if(aflag3[14])
                    vector1.addElement("Графики");
                if(aflag3[15])
                    vector1.addElement("Переводчик");
                if(aflag3[2])
                    vector1.addElement("Астролаборатория");
                if(aflag3[3])
                    vector1.addElement("Гороскоп");
                if(aflag3[4])
                    vector1.addElement("Финансы");
                if(aflag3[5])
                    vector1.addElement("Поиск мест");
                if(aflag3[6])
                    vector1.addElement("Панорамы");
                if(aflag3[7])
                    vector1.addElement("Маршруты");
                if(aflag3[8])
                    vector1.addElement("Карты");
                if(aflag3[9])
                    vector1.addElement("Калькулятор дат");
                if(aflag3[10])
                    vector1.addElement("Банкоматы");
                if(aflag3[11])
                    vector1.addElement("Геокодер");
                if(aflag3[12])
                    vector1.addElement("Google StreetView");
                if(aflag3[1])
                    vector1.addElement("Новости");
                if(vector1.isEmpty())
                {
                    AppMain.endBackgroundTask();
                    main.show(midlet.mainMenu);
                    midlet.showError("Внимание", "Добавьте в Настройках новые пункты");
                    return;
                }
                String as12[] = new String[vector1.size()];
                vector1.copyInto(as12);
                // The list is titled with the extraSettings label and uses type 3, like the other
                // selection lists built here.
                midlet.extrasList = new ChoiceList(midlet.extraSettings.getLabel(), 3, as12, null);
                midlet.extrasList.addCommand(midlet.backCommand);
                midlet.extrasList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.extrasList, 0);
            }
            if(command == midlet.streetViewCommand)
            {
                // returnScreen is set to the current form, so accepting the alert that shows the
                // results returns to this form.
                midlet.returnScreen = midlet.helpForm;
                AppMain.startBackgroundTask();
                double ad1[] = new double[2];
                String s34 = midlet.inputField.getString();
                GeoService.writeRecord("start", midlet.inputField.getString());
                boolean flag = false;
                try
                {
                    // Input counts as coordinates when its first comma-separated field parses as a
                    // double. "49.07,33.42" gives latitude 49.07 and longitude 33.42, while a text
                    // address goes to the geocoding path. Coordinate input needs a second field;
                    // otherwise the index fails and the outer catch takes over.
                    Double.parseDouble(GeoService.split(s34, ",")[0]);
                    flag = true;
                }
                catch(Exception exception1) { }
                if(flag)
                {
                    ad1[0] = Double.parseDouble(GeoService.split(s34, ",")[0]);
                    ad1[1] = Double.parseDouble(GeoService.split(s34, ",")[1]);
                } else
                {
                    // coordinates of known addresses are cached under the address hash
                    try
                    {
                        if(WeatherService.exists((new StringBuffer()).append(s34.hashCode()).toString()))
                        {
                            String as15[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s34.hashCode()).toString()), ",");
                            ad1[0] = Double.parseDouble(as15[0]);
                            ad1[1] = Double.parseDouble(as15[1]);
                        } else
                        {
                            // On a cache miss the address is geocoded, and "lat,lon" is stored
                            // under the address hash. Any failure leaves 0.0,0.0, which is still
                            // sent to the query.
                            String as16[] = GeoService.geocode(s34);
                            ad1[0] = Double.parseDouble(as16[0]);
                            ad1[1] = Double.parseDouble(as16[1]);
                            WeatherService.write((new StringBuffer()).append(s34.hashCode()).toString(), (new StringBuffer()).append(ad1[0]).append(",").append(ad1[1]).toString());
                        }
                    }
                    catch(Exception exception2) { }
                }
                Vector vector2;
                // The returned URLs are copied into an array, the vector is emptied, and the URLs
                // are shown as alert lines with the true flag.
                String as13[] = new String[(vector2 = RemoteData.getStreetViewUrls((new StringBuffer()).append(ad1[0]).toString(), (new StringBuffer()).append(ad1[1]).toString())).size()];
                vector2.copyInto(as13);
                vector2.removeAllElements();
                midlet.showAlertLines(as13, true);
                AppMain.endBackgroundTask();
                return;
            }
            if(command == midlet.addSourceCommand)
            {
                AppMain.startBackgroundTask();
                // Adding a source copies every entry of the group, since the flag array's length
                // equals the entry count, and appends the input text. There is no duplicate check.
                // A new group and form are built, and the sources are stored after the form is
                // shown.
                boolean aflag4[] = midlet.sourcesChoice.getFlags();
                Vector vector3 = new Vector();
                for(int l3 = 0; l3 < aflag4.length; l3++)
                    vector3.addElement(midlet.sourcesChoice.getString(l3));

                vector3.addElement(midlet.inputField.getString());
                String as17[] = new String[vector3.size()];
                vector3.copyInto(as17);
                midlet.sourcesChoice = new ChoiceGroupItem("Источники", 2, as17, null);
                midlet.helpForm = new ScrollableForm("Новости");
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addItem(midlet.sourcesChoice);
                midlet.helpForm.addCommand(midlet.addSourceCommand);
                midlet.helpForm.addCommand(midlet.removeSourceCommand);
                midlet.helpForm.addCommand(midlet.readNewsCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
                if(midlet.newsLoader == null)
                    midlet.newsLoader = new NewsLoader(midlet, (byte)0);
                midlet.newsLoader.storeSources();
                return;
            }
            if(command == midlet.removeSourceCommand)
            {
                AppMain.startBackgroundTask();
                boolean aflag5[] = midlet.sourcesChoice.getFlags();
                Vector vector4 = new Vector();
                for(int i4 = 0; i4 < aflag5.length; i4++)
                    vector4.addElement(midlet.sourcesChoice.getString(i4));

                // Removes the selected entry from the copied list. The group and form are rebuilt
                // in the same way, and the shorter list is stored.
                vector4.removeElementAt(midlet.sourcesChoice.getSelectedIndex());
                String as18[] = new String[vector4.size()];
                vector4.copyInto(as18);
                midlet.sourcesChoice = new ChoiceGroupItem("Источники", 2, as18, null);
                midlet.helpForm = new ScrollableForm("Новости");
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addItem(midlet.sourcesChoice);
                midlet.helpForm.addCommand(midlet.addSourceCommand);
                midlet.helpForm.addCommand(midlet.removeSourceCommand);
                midlet.helpForm.addCommand(midlet.readNewsCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
                if(midlet.newsLoader == null)
                    midlet.newsLoader = new NewsLoader(midlet, (byte)0);
                midlet.newsLoader.storeSources();
                return;
            }
            if(command == midlet.readNewsCommand)
            {
                midlet.returnScreen = midlet.helpForm;
                AppMain.startBackgroundTask();
                // Only ticked sources are collected. A one-line empty alert is shown first. A
                // fresh loader then stores the sources before setSources receives the ticked ones,
                // and start() begins loading.
                boolean aflag6[] = midlet.sourcesChoice.getFlags();
                Vector vector5 = new Vector();
                for(int l4 = 0; l4 < aflag6.length; l4++)
                    if(aflag6[l4])
                        vector5.addElement(midlet.sourcesChoice.getString(l4));

                midlet.showAlertLines(new String[] {
                    ""
                }, false);
                midlet.newsLoader = null;
                midlet.newsLoader = new NewsLoader(midlet, (byte)0);
                midlet.newsLoader.storeSources();
                midlet.newsLoader.setSources(vector5);
                midlet.newsLoader.start();
                AppMain.endBackgroundTask();
                return;
            }
            if(command == midlet.geocodeCommand)
            {
                AppMain.startBackgroundTask();
                double ad2[] = new double[2];
                // Geocodes in either direction. The typed text is stored as "start", coordinates
                // are detected as in the StreetView handler, and the result lines and a map image
                // are appended to the current form.
                String s35 = midlet.inputField.getString();
                GeoService.writeRecord("start", midlet.inputField.getString());
                boolean flag1 = false;
                try
                {
                    Double.parseDouble(GeoService.split(s35, ",")[0]);
                    flag1 = true;
                }
                catch(Exception exception3) { }
                if(flag1)
                {
                    ad2[0] = Double.parseDouble(GeoService.split(s35, ",")[0]);
                    ad2[1] = Double.parseDouble(GeoService.split(s35, ",")[1]);
                    // Coordinate input is reverse-geocoded. The resulting address is appended
                    // first, and the typed coordinates after it.
                    String s36 = GeoService.reverseGeocode((new StringBuffer()).append(ad2[0]).toString(), (new StringBuffer()).append(ad2[1]).toString());
                    midlet.helpForm.append((new StringBuffer()).append(s36).append("\n").toString());
                    midlet.helpForm.append((new StringBuffer()).append(s35).append("\n").toString());
                } else
                {
                    try
                    {
                        if(WeatherService.exists((new StringBuffer()).append(s35.hashCode()).toString()))
                        {
                            String as20[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s35.hashCode()).toString()), ",");
                            ad2[0] = Double.parseDouble(as20[0]);
                            ad2[1] = Double.parseDouble(as20[1]);
                        } else
                        {
                            String as21[] = GeoService.geocode(s35);
                            ad2[0] = Double.parseDouble(as21[0]);
                            ad2[1] = Double.parseDouble(as21[1]);
                            WeatherService.write((new StringBuffer()).append(s35.hashCode()).toString(), (new StringBuffer()).append(ad2[0]).append(",").append(ad2[1]).toString());
                        }
                        // A text address appends itself and then the resolved "lat,lon" line.
                        // These appends sit inside the try, so a geocoding failure adds neither
                        // line.
                        midlet.helpForm.append((new StringBuffer()).append(s35).append("\n").toString());
                        midlet.helpForm.append((new StringBuffer()).append(ad2[0]).append(",").append(ad2[1]).append("\n").toString());
                    }
                    catch(Exception exception4) { }
                }
                // Static map request sized to the help form with one marker at the resolved point.
                // A fetched image is added as a SplashScreen item; a null image is only logged.
                String s37 = (new StringBuffer("http://maps.google.com/maps/api/staticmap?&maptype=hybrid&zoom=17&size=")).append(main.instance.helpForm.getWidth()).append("x").append(main.instance.helpForm.getHeight()).toString();
                String s38 = (new StringBuffer()).append(s37).append("&markers=color:red%7Clabel:A%7C").append(ad2[0]).append(",").append(ad2[1]).toString();
                String s39 = (new StringBuffer()).append(s38).append("&sensor=false").toString();
                main.print((new StringBuffer()).append(getClass().getName()).append(":").append(s39).toString());
                Image image2;
                if((image2 = BankFinder.fetchImage(s39, true)) != null)
                {
                    midlet.helpForm.addItem(new SplashScreen(image2));
                } else
                {
                    midlet.logError((new StringBuffer("im for geocode not created, ")).append(s39).toString());
                }
                AppMain.endBackgroundTask();
                return;
            }
            if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.horoscopeList)
            {
                midlet.returnScreen = midlet.horoscopeList;
                AppMain.startBackgroundTask();
                // The selected title is matched against even indices of horoscopeItems. The last
                // match supplies the title and its text. With no match, two empty lines are shown.
                int k4 = midlet.horoscopeList.getSelectedIndex();
                String s41 = midlet.horoscopeList.getString(k4);
                String as22[] = {
                    "", ""
                };
                for(int j5 = 0; j5 < midlet.horoscopeItems.length - 1; j5++)
                    if(j5 % 2 == 0 && s41.equals(midlet.horoscopeItems[j5]))
                    {
                        as22[0] = midlet.horoscopeItems[j5];
                        as22[1] = midlet.horoscopeItems[j5 + 1];
                    }

                midlet.showAlertLines(as22, true);
                AppMain.endBackgroundTask();
            }
            if(command == midlet.routeCommand)
            {
                AppMain.startBackgroundTask();
                // The route is requested between the two typed points with option 0. Both points
                // are stored as "start" and "finish", and a new route form replaces the input
                // form.
                midlet.routeSteps = GeoService.loadDirections(midlet.inputField.getString(), midlet.resultField.getString(), 0);
                GeoService.writeRecord("start", midlet.inputField.getString());
                GeoService.writeRecord("finish", midlet.resultField.getString());
                midlet.routeForm = new ScrollableForm("Маршрут");
                midlet.routeForm.addCommand(midlet.detailCommand);
                midlet.routeForm.addCommand(midlet.routeMapCommand);
                midlet.routeForm.addCommand(midlet.backCommand);
                midlet.routeForm.setListener(main.instance);
                if(!midlet.routeSteps.isEmpty())
                {
                    // the last element holds the route summary
                    String as23[] = (String[])midlet.routeSteps.elementAt(midlet.routeSteps.size() - 1);
                    // Summary layout: fields 0 and 1 are shown with fields 2 and 3 in parentheses,
                    // field 4 under the time label and field 5 under the distance label.
                    midlet.routeForm.append((new StringBuffer()).append(String.valueOf(as23[0])).append(" (").append(String.valueOf(as23[2])).append(") \n").toString());
                    midlet.routeForm.append((new StringBuffer()).append(String.valueOf(as23[1])).append(" (").append(String.valueOf(as23[3])).append(") \n").toString());
                    midlet.routeForm.append("Время: ".concat(String.valueOf(as23[4])).concat(" \n"));
                    midlet.routeForm.append("Расстояние: ".concat(String.valueOf(as23[5])).concat(" \n"));
                    // Step count is size - 1, because the summary is the last element. Three steps
                    // give choices "Шаг: 1" to "Шаг: 3", which map to elements 0 to 2.
                    midlet.routeForm.append("Шагов: ".concat(String.valueOf(midlet.routeSteps.size() - 1)).concat(" \n"));
                    String as24[] = new String[midlet.routeSteps.size() - 1];
                    for(int k5 = 0; k5 < as24.length; k5++)
                        as24[k5] = "Шаг: ".concat(String.valueOf(k5 + 1));

                    midlet.stepChoice = new ChoiceGroupItem("", 1, as24, null);
                    midlet.routeForm.addItem(midlet.stepChoice);
                }
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.routeForm, 0);
            }
            if(command == midlet.detailCommand)
            {
                AppMain.startBackgroundTask();
                midlet.routeDetailForm = new ScrollableForm("Маршрут");
                midlet.routeDetailForm.addCommand(midlet.backCommand);
                midlet.routeDetailForm.setListener(main.instance);
                try
                {
                    // The choice index is used directly as the routeSteps index. Fields 4 and 6
                    // are shown joined by "/", then field 5, which is also spoken when voice
                    // output is enabled.
                    int l5 = midlet.stepChoice.getSelectedIndex();
                    String as25[] = (String[])midlet.routeSteps.elementAt(l5);
                    midlet.routeDetailForm.append("Шаг: ".concat(String.valueOf(l5 + 1)).concat(" \n"));
                    midlet.routeDetailForm.append((new StringBuffer()).append(String.valueOf(as25[4])).append("/").append(String.valueOf(as25[6])).append(" \n").toString());
                    midlet.routeDetailForm.append(String.valueOf(as25[5]).concat(" \n"));
                    if(WeatherService.voiceEnabled)
                    {
                        WeatherService.speechPlayer.setText(as25[5], as25[5]);
                        WeatherService.speechPlayer.play();
                    }
                    AppMain.endBackgroundTask();
                    main.showWithEffect(midlet.routeDetailForm, 0);
                }
                catch(Throwable throwable7)
                {
                    AppMain.endBackgroundTask(); // no route or no step: the route form again
                }
            }
            if(command == midlet.routeMapCommand)
            {
                midlet.returnScreen = midlet.routeForm;
                AppMain.startBackgroundTask();
                // The map request carries one path point per step, taken from field 2 written as
                // "lat,lon" and appended as "lon,lat,". Steps "49.1,33.4" and "49.2,33.5" give
                // "pl=33.4,49.1,33.5,49.2,".
                String s42 = (new StringBuffer("http://static-maps.yandex.ru/1.x/?key=")).append(GeoService.yandexKey).append("&l=map&size=").append(midlet.routeForm.getWidth()).append(",").append(midlet.routeForm.getHeight()).append("&pl=").toString();
                for(int i6 = 0; i6 < midlet.routeSteps.size() - 1; i6++)
                {
                    String as26[];
                    String as27[] = GeoService.split((as26 = (String[])midlet.routeSteps.elementAt(i6))[2], ",");
                    s42 = (new StringBuffer()).append(s42).append(as27[1]).append(",").append(as27[0]).append(",").toString();
                }

                // Drops the trailing comma from the path. With no steps the string ends in "pl=",
                // and this cut drops the "=" instead.
                String s43 = s42.substring(0, s42.length() - 1);
                midlet.alertForm.addItem(new SplashScreen(BankFinder.fetchImage(s43, true)));
                midlet.alertForm.setImageMode(true);
                midlet.alertForm.deleteAll();
                midlet.alertForm.setTitle("Map");
                midlet.alertForm.append("");
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.alertForm, 0);
            }
            if(command == midlet.findCommand)
            {
                // Panorama search. The point is resolved like the other address inputs and written
                // to GeoService.latitude and longitude. The query itself receives only the radius
                // string.
                midlet.returnScreen = midlet.searchForm;
                AppMain.startBackgroundTask();
                double ad3[] = new double[2];
                String s44 = midlet.inputField.getString();
                GeoService.writeRecord("start", midlet.inputField.getString());
                boolean flag2 = false;
                try
                {
                    Double.parseDouble(GeoService.split(s44, ",")[0]);
                    flag2 = true;
                }
                catch(Exception exception5) { }
                if(flag2)
                {
                    ad3[0] = Double.parseDouble(GeoService.split(s44, ",")[0]);
                    ad3[1] = Double.parseDouble(GeoService.split(s44, ",")[1]);
                } else
                {
                    try
                    {
                        if(WeatherService.exists((new StringBuffer()).append(s44.hashCode()).toString()))
                        {
                            String as29[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s44.hashCode()).toString()), ",");
                            ad3[0] = Double.parseDouble(as29[0]);
                            ad3[1] = Double.parseDouble(as29[1]);
                        } else
                        {
                            String as30[] = GeoService.geocode(s44);
                            ad3[0] = Double.parseDouble(as30[0]);
                            ad3[1] = Double.parseDouble(as30[1]);
                            WeatherService.write((new StringBuffer()).append(s44.hashCode()).toString(), (new StringBuffer()).append(ad3[0]).append(",").append(ad3[1]).toString());
                        }
                    }
                    catch(Exception exception6) { }
                }
                GeoService.latitude = (new StringBuffer()).append(ad3[0]).toString();
                GeoService.longitude = (new StringBuffer()).append(ad3[1]).toString();
                Vector vector6;
                String as28[] = new String[(vector6 = RemoteData.getPanoramioPhotos(midlet.radiusField.getString())).size()];
                vector6.copyInto(as28);
                vector6.removeAllElements();
                midlet.showAlertLines(as28, true);
                AppMain.endBackgroundTask();
            }
            if(command == midlet.searchCommand)
            {
                // Place search. The point is resolved as in the other handlers and stored in the
                // shared GeoService fields. The query gets the radius and the query text, and
                // field 0 of each result is kept for the distance step.
                AppMain.startBackgroundTask();
                double ad4[] = new double[2];
                String s45 = midlet.inputField.getString();
                GeoService.writeRecord("start", midlet.inputField.getString());
                boolean flag3 = false;
                try
                {
                    Double.parseDouble(GeoService.split(s45, ",")[0]);
                    flag3 = true;
                }
                catch(Exception exception7) { }
                if(flag3)
                {
                    ad4[0] = Double.parseDouble(GeoService.split(s45, ",")[0]);
                    ad4[1] = Double.parseDouble(GeoService.split(s45, ",")[1]);
                } else
                {
                    try
                    {
                        if(WeatherService.exists((new StringBuffer()).append(s45.hashCode()).toString()))
                        {
                            String as32[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s45.hashCode()).toString()), ",");
                            ad4[0] = Double.parseDouble(as32[0]);
                            ad4[1] = Double.parseDouble(as32[1]);
                        } else
                        {
                            String as33[] = GeoService.geocode(s45);
                            ad4[0] = Double.parseDouble(as33[0]);
                            ad4[1] = Double.parseDouble(as33[1]);
                            WeatherService.write((new StringBuffer()).append(s45.hashCode()).toString(), (new StringBuffer()).append(ad4[0]).append(",").append(ad4[1]).toString());
                        }
                    }
                    catch(Exception exception8) { }
                }
                GeoService.latitude = (new StringBuffer()).append(ad4[0]).toString();
                GeoService.longitude = (new StringBuffer()).append(ad4[1]).toString();
                Vector vector7;
                String as31[] = new String[(vector7 = RemoteData.runParallelQueries(midlet.radiusField.getString(), midlet.queryField.getString())).size()];
                for(int k6 = 0; k6 < vector7.size(); k6++)
                    as31[k6] = ((String[])vector7.elementAt(k6))[0];

                // placeDetails is rebuilt for this result set. The origin is the point just
                // stored, or 0,0 when either GeoService field is empty.
                midlet.placeDetails.clear();
                GeoPoint geopoint1 = new GeoPoint(0.0D, 0.0D);
                if(!GeoService.isEmpty(GeoService.latitude) && !GeoService.isEmpty(GeoService.longitude))
                    geopoint1 = new GeoPoint(Double.parseDouble(GeoService.latitude.trim()), Double.parseDouble(GeoService.longitude.trim()));
                // distance times the count plus the index (places at one distance keep keys of their own) -> list label, used to order the results by distance
                Hashtable hashtable1 = new Hashtable();
                int ai1[] = new int[as31.length];
                // The sort key is distance times the result count plus the index. Three results at
                // 120, 45 and 120 m give keys 360, 136 and 362; in increasing key order they list
                // as results 1, 0, 2.
                for(int l6 = 0; l6 < as31.length; l6++)
                    try
                    {
                        String as35[];
                        double d2 = Double.parseDouble((as35 = GeoService.split(as31[l6], ","))[0]);
                        double d3 = Double.parseDouble(as35[1]);
                        GeoPoint geopoint2 = new GeoPoint(d2, d3);
                        String s46 = (new StringBuffer()).append((int)GeoPoint.distance(geopoint1, geopoint2)).toString();
                        ai1[l6] = (int)GeoPoint.distance(geopoint1, geopoint2) * as31.length + l6;
                        String as34[] = (String[])vector7.elementAt(l6);
                        // The label is the whole-metre distance, " м " and the second-to-last
                        // field of the result. The variant with " м БС: " is used only when fields
                        // 0 and 1 each parse as a number on their own.
                        as31[l6] = "".concat(String.valueOf(s46)).concat(" м ").concat(String.valueOf(as34[as34.length - 2]).concat(""));
                        try
                        {
                            Double.parseDouble(as34[0].trim());
                            Double.parseDouble(as34[1].trim());
                            as31[l6] = "".concat(String.valueOf(s46)).concat(" м БС: ").concat(String.valueOf(as34[as34.length - 2]).concat(""));
                        }
                        catch(Throwable throwable13) { }
                        hashtable1.put(String.valueOf(ai1[l6]), as31[l6]);
                        // Labels double as keys into placeDetails, so two results with the same
                        // label keep only the later one's details.
                        midlet.placeDetails.put(as31[l6], as34);
                    }
                    catch(Throwable throwable12)
                    {
                        // coordinates that do not parse: the place is listed last, by its title
                        String as34[] = (String[])vector7.elementAt(l6);
                        // Keys count down from Integer.MAX_VALUE by index, so unparsed places sort
                        // after every measured one, and among themselves in reverse arrival order.
                        hashtable1.put(String.valueOf(ai1[l6] = Integer.MAX_VALUE - l6), as31[l6] = String.valueOf(as34[as34.length - 2]));
                        midlet.placeDetails.put(as31[l6], as34);
                    }

                // The labels are read back from hashtable1 in the order of the keys that
                // main.shellSort returns. The table is then cleared, because only the ordered
                // array is needed.
                int ai2[] = main.shellSort(ai1);
                for(int i7 = 0; i7 < as31.length; i7++)
                    as31[i7] = (String)hashtable1.get((new StringBuffer()).append(ai2[i7]).toString());

                hashtable1.clear();
                midlet.placesList = new ChoiceList("Найдено: ".concat(String.valueOf(as31.length)), 3, as31, null);
                midlet.placesList.setTitle("Найдено: ".concat(String.valueOf(as31.length)));
                midlet.placesList.addCommand(midlet.backCommand);
                midlet.placesList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.placesList, 0);
            }
            if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.placesList)
            {
                midlet.returnScreen = midlet.placesList;
                AppMain.startBackgroundTask();
                // Details are looked up by the list label. The coordinates come from field 0 as
                // "lat,lon", or else from fields 0 and 1 separately, and stay at 0,0 when neither
                // parses.
                String as36[] = (String[])midlet.placeDetails.get(midlet.placesList.getString(midlet.placesList.getSelectedIndex()));
                double d4 = 0.0D;
                double d5 = 0.0D;
                try
                {
                    String as38[];
                    d4 = Double.parseDouble((as38 = GeoService.split(as36[0], ","))[0]);
                    d5 = Double.parseDouble(as38[1]);
                }
                catch(Exception exception9)
                {
                    try
                    {
                        d4 = Double.parseDouble(as36[0]);
                        d5 = Double.parseDouble(as36[1]);
                    }
                    catch(Exception exception10) { }
                }
                String s47 = (new StringBuffer("http://maps.google.com/maps/api/staticmap?&maptype=hybrid&zoom=17&size=")).append(main.instance.placesList.getWidth()).append("x").append(main.instance.placesList.getHeight()).toString();
                String s48 = (new StringBuffer()).append(s47).append("&markers=color:red%7Clabel:A%7C").append(d4).append(",").append(d5).toString();
                String s49 = (new StringBuffer()).append(s48).append("&sensor=false").toString();
                // The detail lines are shown first. The alert is then titled, and the map image is
                // added only when fetching it succeeded.
                midlet.showAlertLines(as36, true);
                midlet.alertForm.setTitle("Места");
                Image image4;
                if((image4 = BankFinder.fetchImage(s49, true)) != null)
                {
                    midlet.alertForm.addItem(new SplashScreen(image4));
                }
                AppMain.endBackgroundTask();
            }
            if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.savedList)
            {
                AppMain.startBackgroundTask();
                int j7 = midlet.savedList.getSelectedIndex();
                String s51 = midlet.savedList.getString(j7);
                // Selecting a city stores it as the "last" record in the "name=hash" form. Weather
                // is then loaded for the current hour, day, one-based month and year.
                WeatherService.write("last", (new StringBuffer()).append(s51).append("=").append(s51.hashCode()).toString());
                midlet.updateWeather(s51, (new StringBuffer()).append(midlet.calendar.get(Calendar.HOUR_OF_DAY)).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.DAY_OF_MONTH)).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.MONTH) + 1).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.YEAR)).toString());
                // selectedIndex moves to the entry "city_" plus today's year.month.day. The last
                // match wins; with no match, the index keeps its previous value.
                for(int k7 = 0; k7 < midlet.listEntries.length; k7++)
                    if(midlet.listEntries[k7].equals((new StringBuffer()).append(s51).append('_').append(WeatherService.today()).toString()))
                        midlet.selectedIndex = k7;

                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
            }
            if(command == midlet.saveLocationCommand && displayable == midlet.helpForm)
            {
                AppMain.startBackgroundTask();
                // step numbers and lastStep texts mark progress for the error log written by the
                // final catch. The println calls echo the same progress to the console.
                midlet.step = 1;
                String s65;
                // One trailing comma is removed, so "A,B," becomes "A,B". Input that is empty
                // after that returns at once.
                if((s65 = midlet.inputField.getString().trim()).endsWith(","))
                    s65 = s65.substring(0, s65.length() - 1);
                if(GeoService.isEmpty(s65))
                {
                    AppMain.endBackgroundTask();
                    return;
                }
                double ad6[] = new double[2];
                String s53 = s65;
                GeoService.writeRecord("start", s65);
                boolean flag4 = false;
                try
                {
                    Double.parseDouble(GeoService.split(s53, ",")[0]);
                    flag4 = true;
                }
                catch(Exception exception11) { }
                if(flag4)
                {
                    ad6[0] = Double.parseDouble(GeoService.split(s53, ",")[0]);
                    ad6[1] = Double.parseDouble(GeoService.split(s53, ",")[1]);
                    // For coordinate input, the reverse-geocoded place name replaces the
                    // coordinates, so the name is what gets saved in the lists.
                    s65 = GeoService.reverseGeocode((new StringBuffer()).append(ad6[0]).toString(), (new StringBuffer()).append(ad6[1]).toString());
                } else
                {
                    try
                    {
                        if(WeatherService.exists((new StringBuffer()).append(s53.hashCode()).toString()))
                        {
                            String as39[] = WeatherService.split(WeatherService.read((new StringBuffer()).append(s53.hashCode()).toString()), ",");
                            ad6[0] = Double.parseDouble(as39[0]);
                            ad6[1] = Double.parseDouble(as39[1]);
                        } else
                        {
                            String as40[] = GeoService.geocode(s53);
                            ad6[0] = Double.parseDouble(as40[0]);
                            ad6[1] = Double.parseDouble(as40[1]);
                            WeatherService.write((new StringBuffer()).append(s53.hashCode()).toString(), (new StringBuffer()).append(ad6[0]).append(",").append(ad6[1]).toString());
                        }
                    }
                    catch(Exception exception12) { }
                }
                // "list2" and "list" each hold lines of the form "name=hash \n". A line is
                // appended only when its "name=hash" text is not already there. A name "N" with
                // hashCode 123 adds "N=123 \n".
                if(!WeatherService.exists("list2"))
                {
                    WeatherService.write("list2", (new StringBuffer()).append(s65).append("=").append(s65.hashCode()).append(" \n").toString());
                } else
                {
                    String s54;
                    if(!GeoService.isEmpty(s54 = WeatherService.read("list2")) && s54.indexOf((new StringBuffer()).append(s65).append("=").append(s65.hashCode()).toString()) == -1)
                        WeatherService.write("list2", WeatherService.read("list2").concat((new StringBuffer()).append(s65).append("=").append(s65.hashCode()).append(" \n").toString()));
                }
                midlet.lastStep = (new StringBuffer("add ")).append(s65).append(" to list").toString();
                if(!WeatherService.exists("list"))
                {
                    WeatherService.write("list", (new StringBuffer()).append(s65).append("=").append(s65.hashCode()).append(" \n").toString());
                } else
                {
                    String s55;
                    if(!GeoService.isEmpty(s55 = WeatherService.read("list")) && s55.indexOf((new StringBuffer()).append(s65).append("=").append(s65.hashCode()).toString()) == -1)
                        WeatherService.write("list", WeatherService.read("list").concat((new StringBuffer()).append(s65).append("=").append(s65.hashCode()).append(" \n").toString()));
                }
                System.out.println(WeatherService.read("list"));
                System.out.println(midlet.lastStep);
                midlet.step = 3;
                midlet.lastStep = "set last opened";
                // "last" is deleted first when present and then written, so it always holds only
                // the newly saved city.
                if(s65 != null)
                    if(WeatherService.exists("last"))
                    {
                        WeatherService.delete("last");
                        WeatherService.write("last", (new StringBuffer()).append(s65).append("=").append(s65.hashCode()).toString());
                    } else
                    {
                        WeatherService.write("last", (new StringBuffer()).append(s65).append("=").append(s65.hashCode()).toString());
                    }
                System.out.println(WeatherService.read("last"));
                System.out.println(midlet.lastStep);
                midlet.step = 4;
                midlet.lastStep = "reload list";
                // listEntries is reloaded before rebuild(), so the rebuilt screens already include
                // the new city.
                midlet.listEntries = null;
                midlet.listEntries = WeatherService.list();
                midlet.rebuild();
                System.out.println(midlet.lastStep);
                midlet.lastStep = "update weather";
                if(s65 != null)
                    midlet.updateWeather(s65, (new StringBuffer()).append(midlet.calendar.get(Calendar.HOUR_OF_DAY)).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.DAY_OF_MONTH)).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.MONTH) + 1).toString(), (new StringBuffer()).append(midlet.calendar.get(Calendar.YEAR)).toString());
                System.out.println(midlet.lastStep);
                midlet.step = 5;
                midlet.step = 6;
                midlet.lastStep = "check  number";
                // Points selectedIndex at the new city's entry for today. It falls back to 0 only
                // when listEntries or the name is null.
                if(midlet.listEntries != null && s65 != null)
                {
                    for(int l7 = 0; l7 < midlet.listEntries.length; l7++)
                        if(midlet.listEntries[l7].equals((new StringBuffer()).append(s65).append('_').append(WeatherService.today()).toString()))
                            midlet.selectedIndex = l7;

                } else
                {
                    midlet.selectedIndex = 0;
                }
                System.out.println(midlet.lastStep);
                midlet.step = 7;
                midlet.lastStep = "ok";
                System.out.println(midlet.lastStep);
                AppMain.endBackgroundTask();
                // The main menu is shown before init() runs, and init() runs last.
                main.show(midlet.mainMenu);
                main.print("all good");
                midlet.init();
                return;
            }
            if(command == midlet.deleteCityCommand && displayable == midlet.savedList)
            {
                // The last remaining city cannot be deleted, so the list record always keeps at
                // least one entry.
                if(midlet.savedList.size() == 1)
                {
                    midlet.showError("Ошибка", "Список не может быть пустым");
                    return;
                }
                int i8 = midlet.savedList.getSelectedIndex();
                String s56 = midlet.savedList.getString(i8);
                // Removes the city's exact "name=hash \n" text from the list record. The editor
                // list is then rebuilt from the stored record instead of being edited in place.
                String s66 = WeatherService.replace(WeatherService.read("list"), (new StringBuffer()).append(s56).append("=").append(s56.hashCode()).append(" \n").toString(), "");
                AppMain.startBackgroundTask();
                WeatherService.write("list", s66);
                midlet.savedList = null;
                // When no newline remains in the record, no complete line is left to list, and the
                // handler returns without rebuilding the editor.
                if(WeatherService.read("list").indexOf("\n") == -1)
                    return;
                Image image5 = null;
                try
                {
                    // If the icon resource cannot be loaded, the entries are simply listed without
                    // an icon.
                    image5 = BankFinder.fetchImage("/res/commands/building.png", false);
                }
                catch(Exception exception13) { }
                midlet.savedList = new ChoiceList("Редактор", 3, null, null);
                String s57 = "=";
                // Same "name=hash" parsing as in the charts handler. Each name before "=" becomes
                // one entry, in stored order.
                if(!WeatherService.isBlank(s66 = (new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString()))
                {
                    int l8;
                    while((l8 = s66.indexOf("\n")) != -1) 
                    {
                        String s60 = s66.substring(0, l8);
                        s66 = s66.substring(l8, s66.length()).trim();
                        int j8;
                        if((j8 = s60.indexOf(s57)) > 0)
                        {
                            String s59 = s60.substring(0, j8).trim();
                            midlet.savedList.addEntry(s59.trim(), image5);
                        }
                    }
                }
                midlet.listEntries = WeatherService.list();
                midlet.savedList.addCommand(midlet.addCityCommand);
                midlet.savedList.addCommand(midlet.deleteCityCommand);
                midlet.savedList.addCommand(midlet.backCommand);
                midlet.savedList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.savedList, 0);
            }
            if(command == midlet.citiesCommand && displayable == midlet.mainMenu)
            {
                // A failure to start the background indicator is marked by appending "work" to the
                // main menu, and the editor still opens.
                try
                {
                    AppMain.startBackgroundTask();
                }
                catch(Exception exception14)
                {
                    midlet.mainMenu.append("work");
                }
                midlet.savedList = null;
                if(WeatherService.read("list").indexOf("\n") == -1)
                    return;
                Image image6 = null;
                try
                {
                    image6 = BankFinder.fetchImage("/res/commands/building.png", false);
                }
                catch(Exception exception15) { }
                midlet.savedList = new ChoiceList("Редактор", 3, null, null);
                String s68 = "=";
                String s67;
                if(!WeatherService.isBlank(s67 = (new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString()))
                {
                    int i9;
                    while((i9 = s67.indexOf("\n")) != -1) 
                    {
                        String s70 = s67.substring(0, i9);
                        s67 = s67.substring(i9, s67.length()).trim();
                        int j9;
                        if((j9 = s70.indexOf(s68)) > 0)
                        {
                            String s71 = s70.substring(0, j9).trim();
                            midlet.savedList.addEntry(s71.trim(), image6);
                        }
                    }
                }
                midlet.savedList.addCommand(midlet.addCityCommand);
                midlet.savedList.addCommand(midlet.deleteCityCommand);
                midlet.savedList.addCommand(midlet.backCommand);
                midlet.savedList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.savedList, 0);
            }
            if(command == midlet.helpCommand && displayable == midlet.mainMenu)
            {
                midlet.helpForm = null;
                midlet.helpVisible = false;
                // The help list has three fixed entries. The selection handler below picks by
                // index: 0 shows help, 1 the author form and 2 the description.
                midlet.helpList = new ChoiceList("Справка", 3, null, null);
                midlet.helpList.addEntry("FAQ", null);
                midlet.helpList.addEntry("От автора", null);
                midlet.helpList.addEntry("Описание", null);
                midlet.helpList.addCommand(midlet.backCommand);
                midlet.helpList.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpList, 0);
            }
            if(command == midlet.locatorCommand && displayable == midlet.mainMenu)
            {
                // The locator state persists as the presence of the "lbs" record: it is written
                // empty when enabled and deleted when disabled.
                if(midlet.locatorEnabled)
                    midlet.locatorEnabled = false;
                else
                    midlet.locatorEnabled = true;
                midlet.mainMenu.removeCommand(midlet.locatorCommand);
                if(midlet.locatorEnabled)
                {
                    // A new command carries the state in its label. Because the field is updated,
                    // later identity tests still match the command that is on the menu.
                    midlet.locatorCommand = new MenuCommand("Локатор: вкл", 1);
                    WeatherService.write("lbs", "");
                } else
                {
                    midlet.locatorCommand = new MenuCommand("Локатор: выкл", 1);
                    WeatherService.delete("lbs");
                }
                midlet.mainMenu.addCommand(midlet.locatorCommand);
                midlet.mainMenu.setListener(main.instance);
            }
            if(command == midlet.themeEditorCommand && displayable == midlet.settingsForm)
            {
                // The theme controller is created once and kept, so later visits show the same
                // theme screen.
                if(midlet.themeController == null)
                    midlet.themeController = new ThemeController();
                main.showWithEffect(midlet.themeController.theme, 0);
            }
            if(command == midlet.fileManagerCommand && displayable == midlet.settingsForm)
            {
                // A new browser is built on each visit. Leaving settings sets it to null again.
                midlet.fileBrowser = new FileBrowser();
                AppMain.setScreen(midlet.fileBrowser.menu);
            }
            if(command == midlet.settingsCommand && displayable == midlet.mainMenu)
            {
                // Settings form built from the midlet's existing field and choice items, so values
                // edited earlier are still in them when the form is rebuilt.
                midlet.settingsForm = new ScrollableForm(midlet.settingsTitle);
                midlet.settingsForm.addItem(midlet.pathField);
                midlet.settingsForm.addItem(midlet.mainOptions);
                midlet.settingsForm.addItem(midlet.brightnessField);
                midlet.settingsForm.addItem(midlet.pauseField);
                midlet.settingsForm.addItem(midlet.themeChoice);
                midlet.settingsForm.addItem(midlet.extraSettings);
                midlet.settingsForm.addCommand(midlet.checkCommand);
                if(midlet.testMode)
                {
                    Image image7 = null;
                    try
                    {
                        // The icon load is optional; on failure the test command is created with a
                        // null image.
                        image7 = BankFinder.fetchImage("/res/commands/download.png", false);
                    }
                    catch(Exception exception17) { }
                    midlet.lastTestCommand = new MenuCommand("Последний тест", image7, 1);
                    midlet.settingsForm.addCommand(midlet.lastTestCommand);
                }
                midlet.settingsForm.addCommand(midlet.fileManagerCommand);
                midlet.settingsForm.addCommand(midlet.subscribeCommand);
                midlet.settingsForm.addCommand(midlet.updateCommand);
                midlet.settingsForm.addCommand(midlet.themeEditorCommand);
                midlet.settingsForm.addCommand(midlet.backCommand);
                midlet.settingsForm.addCommand(midlet.resetCommand);
                midlet.settingsForm.setListener(main.instance);
                main.showWithEffect(midlet.settingsForm, 0);
            }
            // After a successful platform request the handler returns. A failure is swallowed, and
            // the remaining tests run.
            if(command == midlet.supportCommand)
                try
                {
                    midlet.platformRequest("http://waple.ru/advpage.php?sub=YOUR_SUB_ID");
                    return;
                }
                catch(Throwable throwable8) { }
            if(command == midlet.minimizeCommand && displayable == midlet.mainMenu)
            {
                // k8 stays -1 when neither probe succeeds. It is 0 when the first device class
                // loads, and 1 when both later classes load, which overrides 0.
                int k8 = -1;
                try
                {
                    Class.forName("com.siemens.mp.io.file.FileConnection");
                    k8 = 0;
                }
                catch(Throwable throwable9) { }
                try
                {
                    Class.forName("com.siemens.mp.game.Light");
                    Class.forName("javax.microedition.io.file.FileConnection");
                    k8 = 1;
                }
                catch(Throwable throwable10) { }
                if(k8 == 0)
                    try
                    {
                        midlet.platformRequest("native:ELSE_STR_MYMENU");
                    }
                    catch(Throwable throwable11) { }
                else
                if(k8 == 1)
                    try
                    {
                        midlet.platformRequest("native:NAT_MAIN_MENU");
                    }
                    catch(Throwable throwable14) { }
                else
                    AppMain.display.setCurrent(null);
            }
            if(command == midlet.applyCommand && displayable == midlet.keyboardList)
            {
                // The typed title becomes the input field's text, and the form that opened the
                // keyboard is shown again.
                midlet.inputField.setString(midlet.keyboardList.getTitle());
                main.showWithEffect(midlet.helpForm, 0);
            }
            if(command == midlet.addCityCommand && displayable == midlet.savedList)
            {
                AppMain.startBackgroundTask();
                // returnScreen is set to the saved list, so the back rule for helpForm with that
                // returnScreen leads back to the list.
                midlet.returnScreen = midlet.savedList;
                midlet.helpForm = new ScrollableForm("Укажите местоположение");
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", "Украина,Кременчуг", 500, 0);
                if(GeoService.hasRecord("start"))
                    midlet.inputField.setString(GeoService.readRecord("start"));
                if(GeoService.isLocationAvailable())
                {
                    GeoService.updateLocation();
                    midlet.inputField.setString("".concat(String.valueOf(GeoService.country().concat(","))) + String.valueOf(GeoService.city()));
                }
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addCommand(midlet.altInputCommand);
                midlet.helpForm.addCommand(midlet.geocodeCommand);
                midlet.helpForm.addCommand(midlet.saveLocationCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            }
            if(command == midlet.weatherCommand && displayable == midlet.mainMenu)
                midlet.showCacheList();
            if(command == midlet.deleteRecordCommand && displayable == midlet.cacheList)
            {
                // Deletes one cached weather record. The map is keyed by the text after the last
                // comma of each saved name: "A,B=1" maps "B" to the hashCode of "A,B". A name
                // without a comma is keyed by itself.
                int l9 = midlet.cacheList.getSelectedIndex();
                String s72 = midlet.cacheList.getString(l9);
                Hashtable hashtable3 = new Hashtable();
                String s78 = "=";
                String s76;
                if(!WeatherService.isBlank(s76 = (new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString()))
                {
                    int j10;
                    while((j10 = s76.indexOf("\n")) != -1) 
                    {
                        String s79 = s76.substring(0, j10);
                        s76 = s76.substring(j10, s76.length()).trim();
                        int k9;
                        if((k9 = s79.indexOf(s78)) > 0)
                        {
                            String s80 = s79.substring(0, k9).trim();
                            hashtable3.put(s80.substring(s80.lastIndexOf(",") + 1, s80.length()), (new StringBuffer()).append(s80.trim().hashCode()).toString());
                        }
                    }
                }
                String as41[] = WeatherService.split(s72, "_");
                // The record key is the mapped hash, "_" and the date. A city name not found in
                // the map produces "null_" plus the date.
                WeatherService.delete((new StringBuffer()).append((String)hashtable3.get(as41[0])).append("_").append(as41[1]).toString());
                midlet.showCacheList();
            }
            if(command == midlet.deleteAllCommand && displayable == midlet.cacheList)
            {
                // Unlike the single delete, this map is keyed by the full saved name. listEntries
                // is loaded when null, and every entry's record is deleted.
                Hashtable hashtable4 = new Hashtable();
                String s81 = "=";
                midlet.step = 1;
                String s74;
                if(!WeatherService.isBlank(s74 = (new StringBuffer()).append(WeatherService.read("list")).append("\n=").toString()))
                {
                    int k10;
                    while((k10 = s74.indexOf("\n")) != -1) 
                    {
                        String s82 = s74.substring(0, k10);
                        s74 = s74.substring(k10, s74.length()).trim();
                        int i10;
                        if((i10 = s82.indexOf(s81)) > 0)
                        {
                            String s83 = s82.substring(0, i10).trim();
                            hashtable4.put(s83, (new StringBuffer()).append(s83.trim().hashCode()).toString());
                        }
                    }
                }
                midlet.step = 2;
                if(midlet.listEntries == null)
                    midlet.listEntries = WeatherService.list();
                for(int l10 = 0; l10 < midlet.listEntries.length; l10++)
                {
                    String as42[] = WeatherService.split(midlet.listEntries[l10], "_");
                    String s84 = (new StringBuffer()).append((String)hashtable4.get(as42[0])).append("_").append(as42[1]).toString();
                    main.print((new StringBuffer()).append(getClass().getName()).append(":del ").append(midlet.listEntries[l10]).append(" = ").append(s84).toString());
                    WeatherService.delete(s84);
                }

                // The cached weather is cleared after all deletions, and the list shown next
                // reflects the now empty cache.
                midlet.cachedWeather = null;
                midlet.step = 3;
                midlet.showCacheList();
            }
            if(command == midlet.refreshCommand && displayable == midlet.mainMenu)
            {
                AppMain.startBackgroundTask();
                // resetCache runs while the background indicator is active, and the main menu is
                // shown afterwards without an effect.
                midlet.resetCache();
                AppMain.endBackgroundTask();
                main.show(midlet.mainMenu);
            }
            if(command == midlet.rightCommand && displayable == midlet.mainMenu || command == midlet.key6Command && displayable == midlet.mainMenu)
            {
                // With nothing loaded, the user gets a notice, plus the "info" sound when sound is
                // enabled.
                if(midlet.listEntries == null || midlet.listEntries.length == 0)
                {
                    midlet.showError("Недоступно", "Данные еще не загрузились");
                    if(WeatherService.soundEnabled)
                        WeatherService.sounds.play("info");
                } else
                {
                    midlet.selectedIndex++;
                    // Moving forward wraps around: with three entries, index 2 goes to 0.
                    if(midlet.selectedIndex > midlet.listEntries.length - 1)
                        midlet.selectedIndex = 0;
                    // An entry without "_" has no date part. The handler returns without updating
                    // the weather.
                    if(midlet.listEntries[midlet.selectedIndex].indexOf("_") == -1)
                        return;
                    String as43[];
                    String as44[] = WeatherService.split((as43 = WeatherService.split(midlet.listEntries[midlet.selectedIndex], "_"))[1], ".");
                    // Hour is passed as "0". The entry's year.month.day parts are reversed into
                    // the day, month and year arguments.
                    midlet.updateWeather(as43[0], "0", as44[2], as44[1], as44[0]);
                }
            }
            if(command == midlet.leftCommand && displayable == midlet.mainMenu || command == midlet.key4Command && displayable == midlet.mainMenu)
            {
                if(midlet.listEntries == null || midlet.listEntries.length == 0)
                {
                    midlet.showError("Недоступно", "Данные еще не загрузились");
                    if(WeatherService.soundEnabled)
                        WeatherService.sounds.play("info");
                } else
                {
                    midlet.selectedIndex--;
                    if(midlet.selectedIndex < 0)
                        midlet.selectedIndex = midlet.listEntries.length - 1;
                    if(midlet.listEntries[midlet.selectedIndex].indexOf("_") == -1)
                        return;
                    String as45[];
                    String as46[] = WeatherService.split((as45 = WeatherService.split(midlet.listEntries[midlet.selectedIndex], "_"))[1], ".");
                    midlet.updateWeather(as45[0], "0", as46[2], as46[1], as46[0]);
                }
            }
            if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.helpList)
            {
                if(midlet.helpList.getSelectedIndex() == 0)
                {
                    midlet.showHelp();
                } else
                if(midlet.helpList.getSelectedIndex() == 1)
                {
                    // Static author page built from text lines and contact icons. Each icon is
                    // loaded in its own try, so a missing resource leaves out only that icon.
                    midlet.aboutForm = new ScrollableForm("От автора");
                    midlet.aboutForm.append("Разработчик: Иван Петров. \nУкраина, Кременчуг, 2012 год\n");
                    midlet.aboutForm.append("\n");
                    midlet.aboutForm.append("Выражаю в первую очередь огромное спасибо прекрасной девушке Ане, которая поддерживает меня вот уже который год, как словом так и делом, не позволяет делать глупости и ради (благодаря) которой этот проект жив и развивается))) \n");
                    midlet.aboutForm.append("Так же громадное спасибо пользователям форумов waper.ru, seclub.org и прочих ресурсов за свежие идеи и поиск багов. Благодаря Вам реализовано 3/4 функционала программы))) \n");
                    midlet.aboutForm.append("\n");
                    midlet.aboutForm.append("Выражаю благодарность NightOwl за исходники HomePlanet, которые сэкономили мне не один человеко-час. \n");
                    midlet.aboutForm.append("\n");
                    midlet.aboutForm.append("Предоставляемые данные являются собственностью нижеперечисленых ресурсов. Владельцы ресурсов могут без согласия пользователей и автора программы вносить изменения в процесс доступа к своим данным либо прекращать доступ вовсе. Автор не несет никакой ответственности за любые ошибки или прочие неточности, принесенный моральный, материальный или иной вред. Используйте полученные данные на свой страх и риск. \n");
                    midlet.aboutForm.append("\n");
                    midlet.aboutForm.append("Карты, местоположение и навигация: GoogleMaps и YandexMaps\n");
                    midlet.aboutForm.append("Погода: worldweatheronline.com \n");
                    midlet.aboutForm.append("Панорамы: panoramia.com\n");
                    midlet.aboutForm.append("Места: altergeo.ru и wikimapia.org \n");
                    midlet.aboutForm.append("Гороскопы: www.hyrax.ru \n");
                    midlet.aboutForm.append("Шортики: shortiki.com\n");
                    midlet.aboutForm.append("Финансы: ukrbanks.info\n");
                    midlet.aboutForm.append("Банкоматы: gdebankomat.com\n");
                    midlet.aboutForm.append("\n");
                    midlet.aboutForm.append("C\u0432\u044f\u0437\u0430\u0442\u044c\u0441\u044f со мной можно по: \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/icq.png"));
                    }
                    catch(Exception exception19) { }
                    midlet.aboutForm.append("123456789 \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/mail_ru.png"));
                    }
                    catch(Exception exception20) { }
                    midlet.aboutForm.append("author@mail.example \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/gmail.png"));
                    }
                    catch(Exception exception21) { }
                    midlet.aboutForm.append("author@gmail.example \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/yandex.png"));
                    }
                    catch(Exception exception22) { }
                    midlet.aboutForm.append("author@ya.example \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/gp.png"));
                    }
                    catch(Exception exception23) { }
                    midlet.aboutForm.append("author@gmail.example \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/vk.png"));
                    }
                    catch(Exception exception24) { }
                    midlet.aboutForm.append("author_vk \n");
                    midlet.aboutForm.append("page.example/public000000 \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/fb.png"));
                    }
                    catch(Exception exception25) { }
                    midlet.aboutForm.append("author.fb \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/skype.png"));
                    }
                    catch(Exception exception26) { }
                    midlet.aboutForm.append("author.skype \n");
                    try
                    {
                        midlet.aboutForm.addImage(Image.createImage("/res/social/habr.png"));
                    }
                    catch(Exception exception27) { }
                    midlet.aboutForm.append("AuthorHabr \n");
                    midlet.aboutForm.addCommand(midlet.acceptCommand);
                    midlet.aboutForm.addCommand(midlet.supportCommand);
                    midlet.aboutForm.setListener(main.instance);
                    main.showWithEffect(midlet.aboutForm, 0);
                } else
                {
                    midlet.returnScreen = midlet.mainMenu;
                    AppMain.startBackgroundTask();
                    try
                    {
                        // The description resource is read byte by byte, decoded as UTF-8 and
                        // shown as one alert line. The alert form is shown even if reading failed,
                        // in which case the error is only printed.
                        InputStream inputstream1 = getClass().getResourceAsStream("/res/description.txt");
                        ByteArrayOutputStream bytearrayoutputstream1 = new ByteArrayOutputStream();
                        int j11;
                        while((j11 = inputstream1.read()) >= 0) 
                            bytearrayoutputstream1.write(j11);
                        inputstream1.close();
                        main.print((new StringBuffer()).append(bytearrayoutputstream1.size()).toString());
                        String s87 = StringUtil.decode(bytearrayoutputstream1.toByteArray(), "UTF-8");
                        midlet.showAlertLines(new String[] {
                            s87
                        }, false);
                    }
                    catch(Exception exception18)
                    {
                        main.print(exception18.toString());
                    }
                    AppMain.endBackgroundTask();
                    main.showWithEffect(midlet.alertForm, 0);
                }
            }
            if(command == ChoiceList.SELECT_COMMAND && displayable == midlet.cacheList)
            {
                if(midlet.cacheList.size() <= 0)
                    return;
                AppMain.startBackgroundTask();
                // The cache list index is used directly as a listEntries index, so both lists must
                // hold entries in the same order. An empty cache list returns before the
                // background task starts.
                String s88 = midlet.listEntries[midlet.selectedIndex = midlet.cacheList.getSelectedIndex()];
                String as48[] = WeatherService.split(s88, "_");
                String as47[] = WeatherService.split(as48[1], ".");
                midlet.updateWeather(as48[0], "0", as47[2], as47[1], as47[0]);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.mainMenu, AppMain.backTransition);
            }
            if(command == midlet.bugCommand && displayable == midlet.mainMenu)
            {
                // The mail form is opened with mode 0 from the main menu. The settings handler
                // below uses mode 1.
                midlet.mailSender = new SupportMailSender(0);
                main.showWithEffect(midlet.mailSender.form, 0);
            }
            if(command == midlet.subscribeCommand && displayable == midlet.settingsForm)
            {
                midlet.mailSender = new SupportMailSender(1);
                main.showWithEffect(midlet.mailSender.form, 0);
            }
            if(command == midlet.currentPlaceCommand && displayable == midlet.locationForm)
            {
                AppMain.startBackgroundTask();
                midlet.returnScreen = midlet.locationForm;
                midlet.helpForm = new ScrollableForm("Укажите местоположение");
                // The prompt is prefilled with the current country and city, joined by a comma.
                // There is no stored "start" fallback here.
                midlet.inputField = new TextFieldComponent("Введите адрес или координаты", String.valueOf(GeoService.country().concat(",")) + String.valueOf(GeoService.city()), 500, 0);
                midlet.helpForm.addItem(midlet.inputField);
                midlet.helpForm.addCommand(midlet.altInputCommand);
                midlet.helpForm.addCommand(midlet.geocodeCommand);
                midlet.helpForm.addCommand(midlet.saveLocationCommand);
                midlet.helpForm.addCommand(midlet.backCommand);
                midlet.helpForm.setListener(main.instance);
                AppMain.endBackgroundTask();
                main.showWithEffect(midlet.helpForm, 0);
            }
            // Successful handling ends here, so the lines after the catch run only when a
            // Throwable was caught.
            return;
        }
        catch(Throwable throwable)
        {
            throwable.printStackTrace();
            // The log entry records the command label, the live pending screen's title, the
            // lastStep breadcrumb, the exception and the step counter, so the failing stage can be
            // found.
            midlet.logError((new StringBuffer("commandAction: ")).append(command.getLabel()).append(' ').append(midlet.pendingScreen.getTitle()).append(' ').append(midlet.lastStep).append(' ').append(throwable.toString()).append(" step ").append(midlet.step).toString());
        }
        // The background indicator is stopped and the previous screen is shown, so a failed
        // handler does not leave the user on a screen that is still busy.
        AppMain.endBackgroundTask();
        main.show(AppMain.previousScreen());
    }
}
