/*
 * Guides the user from a region, city and bank choice to a list of that bank's ATMs, and can show
 * them on a static map image. The constructor builds the region and search-mode lists, and show()
 * picks the first screen by whether cell info is complete. handleCommand records each command, and
 * run() acts on it on a new thread by matching the command and its source screen against the
 * stored list fields. loadAtms geocodes addresses or reads cached coordinates, fills the shared
 * markers vector and orders the entries. fetchImage and loadImage turn a resource, URL or file
 * path into an image no wider than the screen.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Every list and form created here gets this object as its handler, so all their commands return
 * through handleCommand.
 */
public final class BankFinder implements CommandHandler, Runnable {
    private MenuCommand mapCommand;
    private MenuCommand backCommand;

    private ChoiceList bankList;
    private ChoiceList cityList;
    private ChoiceList regionList;
    private ChoiceList searchModeList;

    /**
     * Screen that Back from bankList returns to: searchModeList after a nearby search, cityList
     * after a manual one.
     */
    private ChoiceList previousList;

    private ScrollableForm atmList;
    private ScrollableForm atmMapForm;

    private CommandCanvas parentScreen;

    /**
     * True when ATMs are located relative to the phone's own position; this adds an own-position
     * map marker and orders the ATM list by distance instead of by name.
     */
    private boolean nearbySearch = false;

    /**
     * Static, so shared by every instance; each element is a two-string array of latitude then
     * longitude for one ATM, rebuilt by loadAtms and read when the map URL is built.
     */
    private static Vector markers = new Vector();

    /**
     * The last chosen bank and city; run compares a new choice against these to decide whether the
     * next list must be rebuilt or can be reused as it is.
     */
    private String bankName = "";
    private String city = "";

    /**
     * sortLength and sortArray are the working state of quickSort, which reaches the array through
     * this static field rather than a parameter, so sortStrings must set both first.
     */
    private static int sortLength;

    private String region = "";
    /**
     * lastCommand and lastScreen are written by handleCommand and read by run on the new thread,
     * since Runnable.run takes no arguments.
     */
    private MenuCommand lastCommand;
    private String[] regions;
    private static String[] sortArray;
    private CommandCanvas lastScreen;

    /**
     * Only the region and search-mode lists exist from the start; cityList, bankList, atmList and
     * atmMapForm stay null until a choice first needs them.
     */
    public BankFinder(final CommandCanvas parentScreen) {
        this.backCommand = new MenuCommand(AppMain.locale.equals("ru") ? "Назад" : "Back", 2);
        this.mapCommand = new MenuCommand(AppMain.locale.equals("ru") ? "Карта" : "Map", 1);

        // The array is shared with BankRepository, not copied, so the region list shows its
        // entries in that order.
        this.regions = BankRepository.regions;

        (this.regionList = new ChoiceList(AppMain.locale.equals("ru") ? "Область" : "Location", 3, this.regions, null)).addCommand(this.backCommand);
        this.regionList.setHandler(this);

        this.searchModeList = new ChoiceList(AppMain.locale.equals("ru") ? "Режим поиска" : "Search mode", 3, new String[]{AppMain.locale.equals("ru") ? "Найти рядом" : "Find desibe", AppMain.locale.equals("ru") ? "Выбрать вручную" : "Choose manually"}, null);
        this.parentScreen = parentScreen;

        this.searchModeList.addCommand(this.backCommand);
        this.searchModeList.setHandler(this);
    }

    /**
     * Cell info is refreshed before the check so the choice reflects the current position;
     * nearbySearch is preset to true because the search-mode list offers the nearby search first.
     */
    public final void show() {
        GeoService.refreshCellInfo();
        if (GeoService.hasCompleteCellInfo()) {
            AppMain.setScreenWithTransition(this.searchModeList, 0);
            this.nearbySearch = true;
        } else {
            AppMain.setScreenWithTransition(this.regionList, 0);
        }
    }

    @Override
    public final void handleCommand(final MenuCommand lastCommand, final CommandCanvas lastScreen) {
        // Each command starts its own thread, so the lookups and network requests in run do not
        // block the screen that sent it.
        this.lastCommand = lastCommand;
        this.lastScreen = lastScreen;
        new Thread(this).start();
    }

    /**
     * A chain of separate checks, each matching one command together with the screen it came from;
     * Back always moves one step up the chain atmMapForm, atmList, bankList, cityList, regionList,
     * searchModeList, parent.
     */
    public final void run() {
        if (this.lastCommand == this.backCommand && this.lastScreen == this.searchModeList) {
            AppMain.setScreenWithTransition(this.parentScreen, AppMain.startMode);
        }
        if (this.lastCommand == this.backCommand && this.lastScreen == this.cityList) {
            AppMain.setScreenWithTransition(this.regionList, AppMain.startMode);
        }
        if (this.lastCommand == this.backCommand && this.lastScreen == this.regionList) {
            // Mirrors show(): the search-mode list only exists as a step when cell info was
            // complete.
            if (GeoService.hasCompleteCellInfo()) {
                AppMain.setScreenWithTransition(this.searchModeList, AppMain.startMode);
            } else {
                AppMain.setScreenWithTransition(this.parentScreen, AppMain.startMode);
            }
        }
        if (this.lastCommand == this.backCommand && this.lastScreen == this.bankList) {
            // Clearing the remembered bank means choosing the same bank again reloads its ATMs
            // instead of reusing the old form.
            this.bankName = "";
            AppMain.setScreenWithTransition(this.previousList, AppMain.startMode);
        }
        if (this.lastCommand == this.backCommand && this.lastScreen == this.atmMapForm) {
            AppMain.setScreenWithTransition(this.atmList, AppMain.startMode);
        }
        // The map request is sized to the screen, for a 240x320 screen it starts with
        // size=240x320, and adds a red A marker for the own position in nearby mode plus one green
        // B marker per entry in markers; %7C is the URL-encoded vertical bar.
        if (this.lastCommand == this.mapCommand && this.lastScreen == this.atmList) {
            try {
                AppMain.startBackgroundTask();
                String s = "http://maps.google.com/maps/api/staticmap?&size=" + main.instance.screenWidth + "x" + main.instance.screenHeight;
                if (this.nearbySearch) {
                    s = s + "&markers=color:red%7Clabel:A%7C" + GeoService.latitude + "," + GeoService.longitude;
                }
                for (int i = 0; i < BankFinder.markers.size(); ++i) {
                    final String[] marker = (String[]) BankFinder.markers.elementAt(i);
                    s = s + "&markers=color:green%7Clabel:B%7C" + marker[0] + "," + marker[1];
                }
                (this.atmMapForm = new ScrollableForm(AppMain.locale.equals("ru") ? "Банкоматы" : "ATMs")).setWrap(true);
                this.atmMapForm.addCommand(this.backCommand);
                this.atmMapForm.setHandler(this);
                // The URL ends in sensor=false rather than an image extension, so fetchImage
                // caches it under the hash code of the URL.
                this.atmMapForm.addItem(new SplashScreen(fetchImage(s + "&sensor=false", true)));
                AppMain.endBackgroundTask();
                AppMain.setScreenWithTransition(this.atmMapForm, 0);
            } catch (Exception ex) {
                main.instance.logError("map: " + ex.toString());
            }
        }
        if (this.lastCommand == this.backCommand && this.lastScreen == this.atmList) {
            AppMain.setScreenWithTransition(this.bankList, AppMain.startMode);
        }
        // The chosen mode is identified by comparing its displayed text with the localized manual
        // label, so any other entry starts a nearby search.
        if (this.lastCommand == ChoiceList.okCommand && this.lastScreen == this.searchModeList) {
            final int selectedIndex = this.searchModeList.getSelectedIndex();
            if (this.searchModeList.getString(selectedIndex).equals(AppMain.locale.equals("ru") ? "Выбрать вручную" : "Choose manually")) {
                this.nearbySearch = false;
                AppMain.setScreenWithTransition(this.regionList, 0);
            } else {
                AppMain.startBackgroundTask();
                // Region and city come from the detected position instead of the lists, and
                // previousList makes Back from the bank list return to the search-mode list.
                this.region = GeoService.region;
                this.city = GeoService.city;
                this.nearbySearch = true;
                this.previousList = this.searchModeList;
                final Vector banks = BankRepository.findBanks(this.region, this.city);
                (this.bankList = new ChoiceList(AppMain.locale.equals("ru") ? "Банк" : "Bank", 3, null, null)).addCommand(this.backCommand);
                this.bankList.setHandler(this);
                this.bankList.setTitle(AppMain.locale.equals("ru") ? "Банк" : ("Bank" + ": (" + String.valueOf(banks.size()) + ")"));
                this.bankList.deleteAll();
                final String[] bankNames = new String[banks.size()];
                // copyInto needs every element of the vector to be a String, otherwise it throws
                // ArrayStoreException.
                banks.copyInto(bankNames);
                for (int i = 0; i < banks.size(); ++i) {
                    this.bankList.append(bankNames[i], null);
                }
                AppMain.endBackgroundTask();
                AppMain.setScreenWithTransition(this.bankList, 0);
            }
        }
        if (this.lastCommand == ChoiceList.okCommand && this.lastScreen == this.regionList) {
            final int selectedIndex = this.regionList.getSelectedIndex();
            // Choosing the region already loaded reuses the existing city list without asking the
            // repository again.
            if (this.region.equals(this.regionList.getString(selectedIndex))) {
                AppMain.setScreenWithTransition(this.cityList, 0);
            } else {
                AppMain.startBackgroundTask();
                this.region = this.regionList.getString(selectedIndex);
                final Vector cities = BankRepository.findCities(this.region);
                (this.cityList = new ChoiceList(AppMain.locale.equals("ru") ? "Город" : "City", 3, null, null)).addCommand(this.backCommand);
                this.cityList.setHandler(this);
                this.cityList.deleteAll();
                this.cityList.setTitle(AppMain.locale.equals("ru") ? "Город" : ("City" + ": (" + String.valueOf(cities.size()) + ")"));
                final String[] cityNames = new String[cities.size()];
                cities.copyInto(cityNames);
                // City names are shown sorted case-insensitively, while bank names keep the order
                // the repository returns.
                final String[] sortedCities = sortStrings(cityNames);
                for (int j = 0; j < cities.size(); ++j) {
                    this.cityList.append(sortedCities[j], null);
                }
                AppMain.endBackgroundTask();
                AppMain.setScreenWithTransition(this.cityList, 0);
            }
        }
        if (this.lastCommand == ChoiceList.okCommand && this.lastScreen == this.cityList) {
            // Set before the reuse check so Back from the bank list always comes back to the city
            // list after a manual choice.
            this.previousList = this.cityList;
            final int selectedIndex = this.cityList.getSelectedIndex();
            if (this.city.equals(this.cityList.getString(selectedIndex))) {
                AppMain.setScreenWithTransition(this.bankList, 0);
            } else {
                AppMain.startBackgroundTask();
                this.city = this.cityList.getString(selectedIndex);
                final Vector banks2 = BankRepository.findBanks(this.region, this.city);
                (this.bankList = new ChoiceList(AppMain.locale.equals("ru") ? "Банк" : "Bank", 3, null, null)).addCommand(this.backCommand);
                this.bankList.setHandler(this);
                this.bankList.setTitle(AppMain.locale.equals("ru") ? "Банк" : ("Bank" + ": (" + String.valueOf(banks2.size()) + ")"));
                this.bankList.deleteAll();
                final String[] bankNames = new String[banks2.size()];
                banks2.copyInto(bankNames);
                for (int k = 0; k < banks2.size(); ++k) {
                    this.bankList.append(bankNames[k], null);
                }
                AppMain.endBackgroundTask();
                AppMain.setScreenWithTransition(this.bankList, 0);
            }
        }
        if (this.lastCommand == ChoiceList.okCommand && this.lastScreen == this.bankList) {
            // The same bank as last loaded reuses the existing ATM form; any other bank gets a new
            // form with Back and Map commands.
            if (this.bankName.equals(this.bankList.getString(this.bankList.getSelectedIndex()))) {
                AppMain.setScreenWithTransition(this.atmList, 0);
            } else {
                (this.atmList = new ScrollableForm(AppMain.locale.equals("ru") ? "Банкоматы" : "ATMs")).addCommand(this.backCommand);
                this.atmList.addCommand(this.mapCommand);
                this.atmList.setHandler(this);
                this.loadAtms();
                AppMain.setScreenWithTransition(this.atmList, 0);
            }
        }
    }

    /**
     * Fills atmList with the chosen bank's ATMs and rebuilds markers; every failure lands in the
     * catch at the end, and the form is still shown afterwards.
     */
    private void loadAtms() {
        AppMain.startBackgroundTask();
        try {
            this.bankName = this.bankList.getString(this.bankList.getSelectedIndex());
            final Vector atms = BankRepository.findAtms(this.region, this.city, this.bankName);
            final String[] addresses = new String[atms.size()];
            atms.copyInto(addresses);
            atms.removeAllElements();
            GeoPoint origin = null;
            final int[] distances = new int[addresses.length];
            final Hashtable hashtable = new Hashtable();
            // The own position is parsed from the location strings only in nearby mode; a
            // malformed value throws here and ends the whole load.
            if (this.nearbySearch) {
                origin = new GeoPoint(Double.parseDouble(GeoService.latitude.trim()), Double.parseDouble(GeoService.longitude.trim()));
            }
            // In manual mode coordinates may come from a record keyed latlon-city-bank, looked up
            // first under the chosen city and then under the detected city; a hit skips geocoding
            // for every ATM.
            String[] cachedCoords = new String[addresses.length];
            boolean cached = false;
            if (!this.nearbySearch) {
                if (GeoService.hasRecord("latlon-" + this.cityList.getString(this.cityList.getSelectedIndex()) + "-" + this.bankList.getString(this.bankList.getSelectedIndex()))) {
                    cachedCoords = GeoService.splitString(GeoService.readRecord("latlon-" + this.cityList.getString(this.cityList.getSelectedIndex()) + "-" + this.bankList.getString(this.bankList.getSelectedIndex())), "\n");
                    cached = true;
                } else if (GeoService.hasRecord("latlon-" + GeoService.city + "-" + this.bankList.getString(this.bankList.getSelectedIndex()))) {
                    cachedCoords = GeoService.splitString(GeoService.readRecord("latlon-" + GeoService.city + "-" + this.bankList.getString(this.bankList.getSelectedIndex())), "\n");
                    cached = true;
                }
            }
            // Region names past the first list entry get the suffix " область" once, so the
            // geocoding query reads as a full region name.
            if (this.regionList.getSelectedIndex() > 0 && !this.region.endsWith(" область")) {
                this.region += " область";
            }
            BankFinder.markers.removeAllElements();
            String s = "";
            for (int i = 0; i < addresses.length; ++i) {
                String[] coords = {"0.0", "0.0"};
                if (cached) {
                    try {
                        // the cache holds a latitude line and a longitude line per ATM
                        coords = new String[2];
                        coords[0] = cachedCoords[2 * i].trim();
                        coords[1] = cachedCoords[2 * i + 1].trim();
                        markers.addElement(coords);
                    } catch (Exception ex2) {
                        this.atmList.append(ex2.toString() + "\n");
                    }
                } else {
                    // The query is the country, the region and the address with "г.", "с." and
                    // "пгт" removed and double spaces made single, in that order; for "г. Одесса,
                    // ул. Мира 1" the address part becomes " Одесса, ул. Мира 1".
                    coords = GeoService.geocode("Украина," + this.region + "," + GeoService.replaceText(GeoService.replaceText(GeoService.replaceText(GeoService.replaceText(addresses[i] + "", "г.", ""), "с.", ""), "  ", " "), "пгт", ""));
                    // A point record is written once per location, keyed by the second coordinate
                    // then the first, and holds that key, a label with the bank name and the query
                    // text.
                    if (!GeoService.hasRecord(coords[1].trim() + "," + coords[0].trim())) {
                        GeoService.writeRecord(coords[1].trim() + "," + coords[0].trim(), coords[1].trim() + "," + coords[0].trim() + "\n" + "Банкомат \"" + this.bankName + "\"" + "\n" + "Украина," + this.region + "," + GeoService.replaceText(GeoService.replaceText(GeoService.replaceText(GeoService.replaceText(addresses[i] + "", "г.", ""), "с.", ""), "  ", " "), "пгт", ""));
                    }
                    // Collects the same two-lines-per-ATM layout that the cache branch reads back;
                    // it stays empty when coordinates came from the cache.
                    s = s + coords[0].trim() + "\n" + coords[1].trim() + "\n";
                    markers.addElement(coords);
                    GeoService.savePoi("Банкомат \"" + this.bankName + "\"", coords[0], coords[1], 0);
                }
                // The entry text is prefixed with the whole distance and " м"; a distance of 350.7
                // gives "350 м" followed by a newline and the address.
                if (this.nearbySearch) {
                    final double lat = Double.parseDouble(coords[0]);
                    final double lon = Double.parseDouble(coords[1]);
                    final GeoPoint atmPoint = new GeoPoint(lat, lon);
                    distances[i] = (int) GeoPoint.distance(origin, atmPoint);
                    addresses[i] = (String.valueOf(new StringBuffer().append((int) GeoPoint.distance(origin, atmPoint)).toString()) + " м\n" + addresses[i] + "");
                    // entries are looked up by distance after sorting
                    // (an ATM at the same distance as another is kept under the key with a space added)
                    String key = new StringBuffer().append(distances[i]).toString();
                    // Equal distances get one extra space per repeat, so two ATMs at 350 are
                    // stored under "350" and "350 ".
                    while (hashtable.containsKey(key)) {
                        key = key + " ";
                    }
                    hashtable.put(key, addresses[i]);
                }
            }
            // The coordinate record is written only if none exists yet: under the chosen city in
            // manual mode and under the detected city in nearby mode.
            if (!this.nearbySearch && !GeoService.hasRecord("latlon-" + this.cityList.getString(this.cityList.getSelectedIndex()) + "-" + this.bankList.getString(this.bankList.getSelectedIndex()))) {
                GeoService.writeRecord("latlon-" + this.cityList.getString(this.cityList.getSelectedIndex()) + "-" + this.bankList.getString(this.bankList.getSelectedIndex()), s);
            } else if (this.nearbySearch && !GeoService.hasRecord("latlon-" + GeoService.city + "-" + this.bankList.getString(this.bankList.getSelectedIndex()))) {
                GeoService.writeRecord("latlon-" + GeoService.city + "-" + this.bankList.getString(this.bankList.getSelectedIndex()), s);
            }
            if (!this.nearbySearch) {
                // Manual mode sorts the addresses in place by name, ignoring case.
                sortStrings(addresses);
            } else {
                // Nearby mode sorts the distances, then takes each entry back out of the table;
                // removing the key lets the next equal distance find the spaced key, so for [350,
                // 120, 350] the order becomes 120, "350", "350 ".
                final int[] sortedDistances = sortInts(distances);
                for (int j = 0; j < addresses.length; ++j) {
                    String key = new StringBuffer().append(sortedDistances[j]).toString();
                    while (!hashtable.containsKey(key)) {
                        key = key + " ";
                    }
                    addresses[j] = (String) hashtable.remove(key);
                }
                hashtable.clear();
            }
            this.atmList.setTitle("Банкоматы: (" + String.valueOf(addresses.length) + ")");
            // The form is cleared before filling, which also drops any per-ATM error text appended
            // in the loop above.
            this.atmList.deleteAll();
            for (int k = 0; k < addresses.length; ++k) {
                this.atmList.append(addresses[k] + "\n");
            }
        } catch (Exception ex) {
            main.instance.print(this.getClass().getName() + ":download bankomats: " + ex.toString());
        }
        AppMain.endBackgroundTask();
        AppMain.setScreen(this.atmList);
    }

    // shell sort, ascending
    private static int[] sortInts(final int[] array) {
        // The gap starts at half the length, then shrinks by a factor of 2.2, with 2 forced to 1
        // so the last pass is a plain insertion sort; for length 10 the gaps are 5, 2, 1.
        int gap = array.length / 2;
        while (gap > 0) {
            for (int i = gap; i < array.length; ++i) {
                final int value = array[i];
                int j;
                // Each step swaps value one gap back, so the array holds every element at all
                // times; the array is sorted in place and the same array is returned.
                for (j = i; j >= gap && array[j - gap] > value; j -= gap) {
                    array[j] = array[j - gap];
                    array[j - gap] = value;
                }
            }
            gap = ((gap == 2) ? 1 : ((int) Math.floor(gap / 2.2)));
        }
        return array;
    }

    /**
     * Sorts in place case-insensitively and returns the same array; an empty array gives right =
     * -1, so quickSort does nothing.
     */
    private static String[] sortStrings(final String[] array) {
        BankFinder.sortArray = array;
        sortLength = array.length;
        quickSort(0, BankFinder.sortLength - 1, true);
        return BankFinder.sortArray;
    }

    /**
     * The middle index is the first pivot, left 0 and right 5 give 2; after partitioning, the
     * range up to the pivot is sorted by recursion and the part after it by the loop.
     */
    private static void quickSort(int left, int right, final boolean ignoreCase) {
        while (left < right) {
            int low = left;
            int high = right;
            int pivot = left - (left - right) / 2;
            while (low < high) {
                // elements equal to the pivot are passed over (swapping two equal ones would never end)
                while (low < pivot && !compareStrings(BankFinder.sortArray[low], BankFinder.sortArray[pivot], ignoreCase)) {
                    ++low;
                }
                // Stops at an element that sorts before the pivot, just as the scan above stops at
                // one that sorts after it.
                while (high > pivot && !compareStrings(BankFinder.sortArray[pivot], BankFinder.sortArray[high], ignoreCase)) {
                    --high;
                }
                if (low < high) {
                    final String s = BankFinder.sortArray[low];
                    BankFinder.sortArray[low] = BankFinder.sortArray[high];
                    BankFinder.sortArray[high] = s;
                    // The pivot is tracked by index, so when the pivot element itself is swapped
                    // its index moves with it.
                    if (low == pivot) {
                        pivot = high;
                    } else if (high == pivot) {
                        pivot = low;
                    }
                }
            }
            quickSort(left, pivot, ignoreCase);
            left = pivot + 1;
        }
    }

    /**
     * True only when first sorts strictly after second; with ignoreCase, "b" against "A" compares
     * "b" with "a" and gives true.
     */
    private static boolean compareStrings(final String first, final String second, final boolean ignoreCase) {
        String left = first;
        String right = second;
        if (ignoreCase) {
            left = first.toLowerCase();
            right = second.toLowerCase();
        }
        if (left.compareTo(right) > 0) {
            return true;
        }
        return false;
    }


    /**
     * Static and synchronized on the class, so this and loadImage never run at the same time. A
     * path starting with "/" is an application resource scaled to the small font size, "http" goes
     * through the tile cache or a direct fetch, and anything else is read from the file system.
     * Any exception gives null.
     */
    public static synchronized Image fetchImage(final String url, final boolean cached) {
        // Vertical bars are encoded so URLs built with a plain bar match the encoded form used
        // elsewhere.
        final String path = GeoService.replaceText(url.trim(), "|", "%7C");
        try {
            if (path.startsWith("/")) {
                if (!main.instance.updatesEnabled) {
                    return null;
                }
                final InputStream inputStream = main.instance.getClass().getResourceAsStream(path);
                Image scale = ImageScaler.scale(Image.createImage(inputStream), AppMain.getPalette().smallFontSize, AppMain.getPalette().smallFontSize);
                inputStream.close();
                return scale;
            }
            byte[] data;
            if (path.startsWith("http")) {
                if (cached) {
                    // cache under the image's own file name, or the URL's hash
                    String fileName = path.hashCode() + ".img";
                    final String lowerCase = path.toLowerCase();
                    if (lowerCase.endsWith(".png") || lowerCase.endsWith(".gif") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".bmp")) {
                        // 47 is the character code of '/', so the file name is the text after the
                        // last slash; ".../icons/bank.png" is cached as "bank.png".
                        fileName = path.substring(path.lastIndexOf(47) + 1, path.length());
                    }
                    data = MapTileLoader.loadTileBytes(fileName, path);
                    if (data == null) {
                        main.instance.logError("get from http Googlemaps.get: null");
                    }
                }
                else {
                    data = GeoService.fetchBytes(path);
                    if (data == null) {
                        main.instance.logError("get from http Location.get: null");
                    }
                }
            }
            else {
                final FileAccess fileService = FileStorageFactory.getInstance();
                fileService.open(path, 1);
                final InputStream is = fileService.openInputStream();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                // Reads one byte at a time until read returns -1 at the end of the stream.
                while ((read = is.read()) >= 0) {
                    byteArrayOutputStream.write(read);
                }
                is.close();
                data = byteArrayOutputStream.toByteArray();
                fileService.close();
                main.instance.print("get from fs");
            }
            if (data == null) {
                return null;
            }
            final Image image = MapTileLoader.decodeImage(data);
            main.instance.print("decode image " + (image == null));
            Image scaled = null;
            // Only images wider than the screen are shrunk, keeping the aspect ratio; a 480x320
            // image on a 240 wide screen becomes 240x160.
            if (image.getWidth() > main.instance.screenWidth) {
                scaled = ImageScaler.scale(image, main.instance.screenWidth, main.instance.screenWidth * image.getHeight() / image.getWidth());
            }
            else {
                scaled = image;
            }
            return scaled;
        }
        catch (Exception ex) {
            main.instance.print("getImage " + ex.toString());
            return null;
        }
    }

    /**
     * Loads the same way as fetchImage but returns null when decoding yields no image, and reports
     * the step reached when an exception occurs.
     */
    public static synchronized Image loadImage(final String url, final boolean cached) {
        final String path = GeoService.replaceText(url.trim(), "|", "%7C");
        Image image = null;
        byte[] data = null;
        // progress marker reported on failure
        int step = 0;
        try {
            if (path.startsWith("/")) {
                step = 1;
                if (!main.instance.updatesEnabled) {
                    return null;
                }
                final InputStream inputStream = main.instance.getClass().getResourceAsStream(path);
                image = ImageScaler.scale(Image.createImage(inputStream), AppMain.getPalette().smallFontSize, AppMain.getPalette().smallFontSize);
                inputStream.close();
                step = 2;
                return image;
            }
            if (path.startsWith("http")) {
                step = 3;
                if (cached) {
                    String fileName = path.hashCode() + ".img";
                    final String lowerCase = path.toLowerCase();
                    step = 4;
                    if (lowerCase.endsWith(".png") || lowerCase.endsWith(".gif") || lowerCase.endsWith(".jpg") || lowerCase.endsWith(".jpeg") || lowerCase.endsWith(".bmp")) {
                        fileName = path.substring(path.lastIndexOf(47) + 1, path.length());
                    }
                    step = 5;
                    data = MapTileLoader.loadTileBytes(fileName, path);
                }
                else {
                    step = 6;
                    data = GeoService.fetchBytes(path);
                }
            }
            else {
                final FileAccess fileService = FileStorageFactory.getInstance();
                fileService.open(path, 1);
                final InputStream is = fileService.openInputStream();
                final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                int read;
                while ((read = is.read()) >= 0) {
                    byteArrayOutputStream.write(read);
                }
                is.close();
                data = byteArrayOutputStream.toByteArray();
                fileService.close();
            }
            step = 7;
            image = MapTileLoader.decodeImage(data);
            if (image == null) {
                return null;
            }
            step = 8;
            if (image.getWidth() > main.instance.screenWidth) {
                image = ImageScaler.scale(image, main.instance.screenWidth, main.instance.screenWidth * image.getHeight() / image.getWidth());
            }
        } catch (Exception ex) {
            main.instance.print(path);
            // The log line holds the step, whether data and image are still null, the exception
            // and the path.
            main.instance.logError("getImage2 " + step + "/" + (data == null) + "/" + (image == null) + ex.toString() + "/" + path);
            return null;
        }
        step = 9;
        return image;
    }
}
