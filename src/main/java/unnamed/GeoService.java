/*
 * Finds the device's position and street address and caches what it learns on the device. When the
 * class is first used, it reads the cell identity from CellLookup and builds an Accept-Language
 * value from the device locale. updateLocation then looks for coordinates in this order: JSR-179
 * through LocationProvider, a per-cell record, CellLookup lookups, and finally geocoding the last
 * searched address again. It then turns the coordinates into country, region, city, street and
 * elevation, and caches that per position. Every HTTP request goes through fetchBytes, and every
 * cached value goes through the hashCode-named record stores, whose keys are listed in the "rl"
 * store. The same class also parses driving directions into routeSteps and keeps points of
 * interest in the "poi" record.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

/**
 * All state is held in static fields shared by every caller, and none of the methods synchronize.
 * The static initializer fills the cell fields and acceptLanguage the first time the class is
 * touched.
 */
public final class GeoService {
    public static Random random = new Random();
    /**
     * Size in bytes of the last body that fetchBytes read, whether it came from a 200 reply or an
     * error reply.
     */
    public static int lastDataLength = 0;
    /**
     * Bytes received over the network since start ("Трафик" in the info screen).
     */
    public static long traffic = 0;
    /**
     * Holds progress text while a distance element is parsed in loadDirections. If parsing throws,
     * its last value is stored as the distance instead, for example "distance 12/-1" when the
     * closing tag is missing.
     */
    private static String distanceDebug = "";
    /**
     * Cell identity of the current network, filled by refreshCellInfo().
     */
    public static String mcc = "", mnc = "", cellId = "", lac = "";
    /**
     * The same cell identity under the netmonitor names: country = mcc, network = mnc, base station = lac.
     */
    public static String countryCode = "", networkCode = "", baseStationId = "";
    /**
     * Current location, recomputed by updateLocation().
     */
    public static String longitude = "", latitude = "";
    /**
     * Elevation as text. updateLocation resets it to "0.0", which isBlank treats as missing.
     * fetchElevation then fills it with a whole number or "0".
     */
    private static String elevation = "";
    /**
     * The address of the current location (region is the oblast; street holds the street and house).
     */
    private static String country = "";
    public static String city = "";
    public static String region = "";
    private static String street = "";
    /**
     * Read by isLocationAvailable as one of the three signs that a position can be obtained.
     */
    public static boolean ready;
    /**
     * Filled by loadDirections with one String[8] per route step followed by one summary array. It
     * is emptied at the start of every call, so it only ever holds the latest route.
     */
    public static Vector routeSteps = new Vector();
    /**
     * The results kept for the screen being shown (the same Vector as routeSteps), cleared on Back.
     */
    public static Vector cache = routeSteps;
    /**
     * In-memory copy of the newline-separated key index kept in the "rl" record store. It starts
     * empty and is loaded from storage only by a readRecord that finds both the key and the index.
     * writeRecord appends to it and deleteRecord prunes it.
     */
    private static String recordList = "";
    /**
     * Created, started and joined on the first updateLocation that takes the JSR-179 path. Later
     * calls read its last coordinates again without restarting it.
     */
    private static LocationProvider locator;
    /**
     * True only when the platform property is exactly "j2me".
     */
    public static boolean j2me = false;
    /**
     * Accept-Language header value derived from the device locale.
     */
    public static String acceptLanguage = "en-us,en;";
    /**
     * Progress marker for fetchBytes, moved forward at each request step. After a failure it holds
     * "__get file", the exception text and, when a body was read, that body decoded as UTF-8.
     */
    public static String lastStatus = "";
    /**
     * Content type of the last reply that fetchBytes gave (the speech player hands it to MMAPI).
     */
    public static String lastType = "";
    /**
     * The address last passed to geocode. updateLocation geocodes it again when neither GPS nor
     * the cell lookups gave coordinates.
     */
    private static String lastQuery = "";
    private static String[] apiKeys = {
        "YOUR_GOOGLE_MAPS_KEY_1",
        "YOUR_GOOGLE_MAPS_KEY_2",
        "YOUR_GOOGLE_MAPS_KEY_3",
        ""
    };
    private static int keyIndex = 0;
    private static String[] yandexKeys = {
        "YOUR_YANDEX_MAPS_KEY_1",
        "YOUR_YANDEX_MAPS_KEY_2",
        "YOUR_YANDEX_MAPS_KEY_3"
    };
    /**
     * Sent as the key parameter on both geocoder requests, forward and reverse. It starts as the
     * first entry of yandexKeys.
     */
    public static String yandexKey = yandexKeys[0];
    /**
     * Points of interest loaded by list().
     */
    private static Vector poiList = new Vector();
    
    static {
        new Vector();
        // fill cell data
        refreshCellInfo();
        // change language by device
        String locale = System.getProperty("microedition.locale");
        System.out.println("locale " + locale);
        // a phone may tell no locale, or write it "ru_RU" or as a language alone ("ru", "fil")
        locale = isBlank(locale) ? "en-us" : locale.replace('_', '-');
        // A locale with no region tag, such as "ru", gives "ru-ru,ru;".
        if (locale.indexOf("-") < 0) {
            acceptLanguage = locale + "-" + locale + "," + locale + ";";
        } else {
            // A tagged locale keeps its full tag and adds the bare language. For example, "en-GB"
            // gives "en-GB,en;", which is lowercased below to "en-gb,en;".
            acceptLanguage = locale + "," + locale.substring(0, locale.indexOf("-")) + ";";
        }
        acceptLanguage = acceptLanguage.toLowerCase();
        if (System.getProperty("microedition.platform").equals("j2me")) {
            j2me = true;
        }
    }

    /**
     * Downloads the body of an HTTP GET and returns it, or returns null on any failure. A 301 or
     * 302 reply is followed by calling itself on the new URL. A 200 reply with an empty body, and
     * any other status code, are turned into exceptions so that every failure ends in the catch.
     * The catch records the error in lastStatus. When the error text mentions "port", it retries
     * the request once with ":80" inserted after the host.
     */
    public static byte[] fetchBytes(String location) {
        byte[] buffer = null;
        lastStatus = "try";
        try {
            HttpConnection c = null;
            InputStream is = null;
            c = (HttpConnection) Connector.open(location);
            lastStatus = "http open";
            c.setRequestMethod(HttpConnection.GET);
            lastStatus = "set GET";
            // Headers depend on the host. The weather host gets only Accept-Language. The
            // earthquake host gets a fixed desktop browser User-Agent, English and no-cache. Every
            // other host gets the platform name as User-Agent plus the device language.
            if (location.indexOf("worldweatheronline.com") != -1) {
                lastStatus = "set UA";
                c.setRequestProperty("Accept-Language", GeoService.acceptLanguage);
                lastStatus = "set Locale";
            } else if (location.indexOf("www.emsc-csem.org") != -1) {
                c.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                c.setRequestProperty("Accept-Language", "en");
                c.setRequestProperty("Cache-Control", "no-cache");
            } else {
                c.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                lastStatus = "set UA";
                c.setRequestProperty("Accept-Language", GeoService.acceptLanguage);
                lastStatus = "set Locale";
            }
            // The request is sent here, so every header must be set before this call.
            int code = c.getResponseCode();
            lastStatus = "get response";
            System.out.println("__url " + location);
            System.out.println("__resp code " + code);
            // Only 301 and 302 are followed. Any other 3xx code falls through to the error branch.
            if (code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_MOVED_PERM) {
                lastStatus = "302";
                String ref;
                ref = c.getHeaderField("Location");
                if (ref.startsWith("/")) {
                    // a path on the same host: after the scheme and host of the URL asked
                    ref = location.substring(0, location.indexOf('/', location.indexOf("//") + 2)) + ref;
                }
                c.close();
                System.out.println(ref);
                // Each redirect hop is a fresh call with its own port retry. lastStatus, lastType
                // and traffic end up describing the final hop only.
                return fetchBytes(ref);
            } else if (code == HttpConnection.HTTP_OK) {
                lastStatus = "200";
                // The MIME type of the reply is saved before reading, so a caller can pass it to a
                // media player together with the bytes.
                lastType = c.getType();
                is = c.openInputStream();
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                int ch, total = 0;
                // The body is read one byte at a time until read returns -1, so the whole reply
                // must fit in memory.
                while ((ch = is.read()) >= 0) {
                    s.write(ch);
                }
                s.flush();
                lastStatus = "readed done";
                buffer = s.toByteArray();
                is.close();
                // Both counters are updated before the empty-body check, so a zero-length reply
                // still sets lastDataLength to 0.
                lastDataLength = buffer.length;
                traffic += buffer.length;
                c.close();
                // An empty 200 body is treated as a failure, so the caller receives null rather
                // than an empty array.
                if (buffer.length == 0) {
                    throw new Exception("file not loaded");
                }
                lastStatus = "done. all fine";
                return buffer;
            } else {
                lastStatus = "fucking truble";
                is = c.openInputStream();
                ByteArrayOutputStream s = new ByteArrayOutputStream();
                int ch, total = 0;
                while ((ch = is.read()) >= 0) {
                    s.write(ch);
                }
                s.flush();
                buffer = s.toByteArray();
                is.close();
                c.close();
                lastDataLength = buffer.length;
                traffic += buffer.length;
                throw new Exception("Invalid response code " + code + " from url " + location);
            }
        } catch (Exception ex) {
            lastStatus = "try";
            // The single retry happens only when the exception text contains "port". Every other
            // failure goes straight to the logging branch.
            if (ex.toString().indexOf("port") != -1) {
                // retry with the explicit port 80
                try {
                    String host = location.substring(location.indexOf("http://") + "http://".length(), location.indexOf("/", location.indexOf("http://") + "http://".length() + 1));
                    location = "http://" + host + ":80" + location.substring(host.length() + "http://".length(), location.length());
                    System.out.println(location);
                    HttpConnection c = null;
                    InputStream is = null;
                    c = (HttpConnection) Connector.open(location);
                    lastStatus = "http open";
                    c.setRequestMethod(HttpConnection.GET);
                    lastStatus = "set GET";
                    if (location.indexOf("worldweatheronline.com") != -1) {
                        lastStatus = "set UA";
                        c.setRequestProperty("Accept-Language", GeoService.acceptLanguage);
                        lastStatus = "set Locale";
                    } else if (location.indexOf("www.emsc-csem.org") != -1) {
                        c.setRequestProperty("User-Agent", "Opera/9.80 (Windows NT 6.1; U; en) Presto/2.8.131 Version/11.10");
                        c.setRequestProperty("Accept-Language", "en");
                        c.setRequestProperty("Cache-Control", "no-cache");
                    } else {
                        c.setRequestProperty("User-Agent", System.getProperty("microedition.platform"));
                        lastStatus = "set UA";
                        c.setRequestProperty("Accept-Language", GeoService.acceptLanguage);
                        lastStatus = "set Locale";
                    }
                    int code = c.getResponseCode();
                    lastStatus = "get response";
                    System.out.println("__url " + location);
                    System.out.println("__resp code " + code);
                    // Handled the same way as the first attempt. A redirect here starts fetchBytes
                    // over, so the new URL can also get a port retry of its own.
                    if (code == HttpConnection.HTTP_MOVED_TEMP || code == HttpConnection.HTTP_MOVED_PERM) {
                        lastStatus = "302";
                        String ref;
                        ref = c.getHeaderField("Location");
                        if (ref.startsWith("/")) {
                            ref = location.substring(0, location.indexOf('/', location.indexOf("//") + 2)) + ref;
                        }
                        c.close();
                        System.out.println(ref);
                        return fetchBytes(ref);
                    } else if (code == HttpConnection.HTTP_OK) {
                        lastStatus = "200";
                        lastType = c.getType();
                        is = c.openInputStream();
                        ByteArrayOutputStream s = new ByteArrayOutputStream();
                        int ch, total = 0;
                        while ((ch = is.read()) >= 0) {
                            s.write(ch);
                        }
                        s.flush();
                        lastStatus = "readed done";
                        buffer = s.toByteArray();
                        is.close();
                        lastDataLength = buffer.length;
                        traffic += buffer.length;
                        c.close();
                        if (buffer.length == 0) {
                            throw new Exception("file not loaded");
                        }
                        lastStatus = "done. all fine";
                        return buffer;
                    } else {
                        lastStatus = "fucking truble";
                        is = c.openInputStream();
                        ByteArrayOutputStream s = new ByteArrayOutputStream();
                        int ch, total = 0;
                        while ((ch = is.read()) >= 0) {
                            s.write(ch);
                        }
                        s.flush();
                        buffer = s.toByteArray();
                        is.close();
                        c.close();
                        lastDataLength = buffer.length;
                        traffic += buffer.length;
                        throw new Exception("Invalid response code " + code + " from url " + location);
                    }
                } catch (Exception e) {
                    // A failure during the retry is only logged. The method then falls through to
                    // return null.
                    System.out.println("__get file " + e.toString());
                    lastStatus = "__get file " + e.toString() + " ";
                    try {
                        // When no body was read, buffer is null, decoding it fails, and lastStatus
                        // keeps the shorter message set on the line before.
                        lastStatus = "__get file " + e.toString() + " " + StringUtil.decode(buffer, "UTF-8");
                    } catch (Exception ea) {
                        // ignore
                    }
                }
            } else {
                System.out.println("__get file " + ex.toString());
                lastStatus = "__get file " + ex.toString() + " ";
                try {
                    lastStatus = "__get file " + ex.toString() + " " + StringUtil.decode(buffer, "UTF-8");
                } catch (Exception ea) {
                    // ignore
                }
            }
            // Every failure path reaches this point, so callers must check for null before
            // decoding.
            return null;
        }
    }

    /**
     * True only for text that Integer.parseInt accepts. "12" and "-3" pass, while "1.5", "", null
     * and values outside int range fail.
     */
    private static boolean isNumeric(String number) {
        try {
            Integer.parseInt(number);
            return true;
        } catch (Throwable __unused) {
            return false;
        }
    }

    /**
     * Each key is stored in its own record store, named by the decimal hashCode of the key.
     * Opening without create throws when that store is missing, and that failure, like any other,
     * gives false. Keys with the same hashCode share one store.
     */
    public static boolean hasRecord(String url) {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore("" + url.hashCode(), false);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns record 1 of the key's store decoded as UTF-8, or "" on any failure. As a side effect
     * it reloads recordList from the "rl" store. If the key is missing, nothing is reloaded. If
     * only "rl" is missing, the value is still returned.
     */
    public static String readRecord(String url) {
        String value = "";
        try {
            byte[] buffer;
            RecordStore rs = null;
            rs = RecordStore.openRecordStore("" + url.hashCode(), false);
            buffer = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            value = new String(buffer, "UTF-8");
            rs = RecordStore.openRecordStore("" + "rl".hashCode(), false);
            buffer = rs.getRecord(1);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            recordList = new String(buffer, "UTF-8");
        } catch (Throwable t) {
            // ignore
        }
        return value;
    }

    /**
     * Replaces the stored value. Deleting the store first makes the new record the only one, so it
     * gets ID 1, which is the record readRecord reads. The key is then added to recordList and the
     * whole index is rewritten to "rl". All errors are swallowed.
     */
    public static void writeRecord(String url, String value) {
        deleteRecord(url);
        try {
            byte[] buffer = value.getBytes("UTF-8");
            RecordStore rs = null;
            // write data stream
            rs = RecordStore.openRecordStore("" + url.hashCode(), true /* create */);
            rs.addRecord(buffer, 0, buffer.length);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            deleteRecord("rl");
            // The index always begins with a newline. For example, "" plus "a" gives "\na", and
            // then adding "b" gives "\na\nb".
            if (recordList.length() == 0) {
                recordList = "\n" + url;
            } else {
                recordList = recordList + "\n" + url;
            }
            buffer = recordList.getBytes("UTF-8");
            rs = RecordStore.openRecordStore("" + "rl".hashCode(), true /* create */);
            rs.addRecord(buffer, 0, buffer.length);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Opening with create before deleting makes sure deleteRecordStore finds a store even when the
     * key was never written. The key text is then cut out of recordList, and the doubled newline
     * left behind is collapsed, so "\na\nb" without "a" becomes "\nb".
     */
    public static void deleteRecord(String url) {
        try {
            RecordStore rs = null;
            rs = RecordStore.openRecordStore("" + url.hashCode(), true /* create */);
            if (rs != null) {
                rs.closeRecordStore();
                rs = null;
            }
            RecordStore.deleteRecordStore("" + url.hashCode());
            recordList = StringUtil.replace(recordList, url, "");
            recordList = StringUtil.replace(recordList, "\n\n", "\n");
        } catch (Throwable t) {
            // do nothing
        }
    }

    /**
     * Trims the value, keeps only the first space-separated token, and drops leading zeros one at
     * a time, calling itself while another zero remains. "007 x" gives "7", while "0" and "00"
     * both give "". An all-zero identity therefore becomes empty, and hasCompleteCellInfo rejects
     * it.
     */
    private static String stripLeadingZeros(String val) {
        val = val.trim();
        String[] parts = splitString(val, " ");
        String first = parts[0];
        if (first.startsWith("0")) {
            first = first.substring(1, first.length());
        }
        if (first.startsWith("0")) {
            first = stripLeadingZeros(first);
        }

        return first;
    }

    /**
     * Runs from the static initializer and can be called again to pick up a new cell. The
     * netmonitor-named fields are copied from the normalized values, so they always match.
     */
    public static void refreshCellInfo() {
        mcc = CellLookup.getMcc();
        mcc = stripLeadingZeros(mcc);
        mnc = CellLookup.getMnc();
        mnc = stripLeadingZeros(mnc);
        lac = CellLookup.getLac();
        lac = stripLeadingZeros(lac);
        cellId = refreshCellId();
        countryCode = mcc;
        networkCode = mnc;
        baseStationId = lac;
    }

    /**
     * Updates the cellId field and also returns it, so refreshCellInfo's assignment stores the
     * same value twice.
     */
    public static String refreshCellId() {
        cellId = CellLookup.getCellId();
        cellId = stripLeadingZeros(cellId);
        return cellId;
    }

    /**
     * Counts null, the literal "null", "0", "0.0" and whitespace-only text as blank. A coordinate
     * of exactly "0.0" is therefore treated as missing, while "0.00" or "0.000" is not.
     */
    public static boolean isBlank(String text) {
        if (text == null) {
            return true;
        }
        try {
            if (text.equals("null")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        try {
            if (text.equals("0")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        try {
            if (text.equals("0.0")) {
                return true;
            }
        } catch (Exception ignored) {
        }
        try {
            if (text.trim().length() == 0) {
                return true;
            } else {
                return false;
            }
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * True only when all four identity strings are non-null, not the literal "null" and not empty.
     * Unlike isBlank, it accepts "0", though stripLeadingZeros already turns "0" into "".
     */
    public static boolean hasCompleteCellInfo() {
        try {
            if (mcc == null) {
                return false;
            }
            if (mnc == null) {
                return false;
            }
            if (cellId == null) {
                return false;
            }
            if (lac == null) {
                return false;
            }
            if (mcc.equals("null")) {
                return false;
            }
            if (mnc.equals("null")) {
                return false;
            }
            if (cellId.equals("null")) {
                return false;
            }
            if (lac.equals("null")) {
                return false;
            }
            if (mcc.length() == 0) {
                return false;
            }
            if (mnc.length() == 0) {
                return false;
            }
            if (cellId.length() == 0) {
                return false;
            }
            if (lac.length() == 0) {
                return false;
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Resets the position, then fills it from the first source that works: JSR-179 (only when the
     * cell identity is incomplete), the cached "bs-" record for this cell, the configured
     * CellLookup source, CellLookup.locate, and finally geocoding lastQuery again. Any coordinates
     * found are then resolved to an address and elevation, using a record keyed "lat,lng" when one
     * exists. The method blocks during GPS waits and network calls.
     */
    public static void updateLocation() {
        // "0.0" is the blank marker, so every later stage sees no position until a source supplies
        // one.
        elevation = "0.0";
        longitude = "0.0";
        latitude = "0.0";
        // With no JSR-179 version property, the "jsr179" record is written. Because that record
        // persists in the record store, GPS is skipped on this and every later run.
        if (isBlank(System.getProperty("microedition.location.version"))) {
            writeRecord("jsr179", "not supported");
        }
        // GPS is tried only when it has not been marked unsupported and the cell identity is
        // incomplete.
        if (!hasRecord("jsr179") && !hasCompleteCellInfo()) {
            try {
                if (locator == null) {
                    locator = new LocationProvider();
                    locator.start();
                    // wait for the first fix (getLocation gives up after 120 s), then read it below
                    locator.join();
                }
                {
                    latitude = locator.getLatitude();
                    longitude = locator.getLongitude();
                    // Cuts the value to five decimal places. For "55.7558261", the dot is at index
                    // 2, and 2 + 6 = 8 is less than 10, so the value becomes "55.75582".
                    if (latitude.indexOf(".") + 6 < latitude.length()) {
                        latitude = latitude.substring(0, latitude.indexOf(".") + 6);
                    }
                    if (longitude.indexOf(".") + 6 < longitude.length()) {
                        longitude = longitude.substring(0, longitude.indexOf(".") + 6);
                    }
                    if (isBlank(latitude)) {
                        writeRecord("jsr179", "not supported");
                    }
                    if (isBlank(longitude)) {
                        writeRecord("jsr179", "not supported");
                    }
                }
                // Equal coordinates with no fractional part, such as both "0.0" or both "12.0",
                // are taken as a dummy fix. The API is marked unsupported and the position is
                // reset. An empty string makes parseDouble throw, which also leads to the
                // unsupported mark.
                if (latitude.equals(longitude) && (Math.abs(Double.parseDouble(latitude)) - Math.abs((double) (int) Double.parseDouble(latitude))) == 0) {
                    writeRecord("jsr179", "not supported");
                    latitude = "0.0";
                    longitude = "0.0";
                }
            } catch (Throwable lle) {
                lle.printStackTrace();
                writeRecord("jsr179", "not supported");
            }
        }
        // The per-cell record is keyed "bs-mcc-mnc-lac-cellId", for example "bs-250-1-7700-12345".
        // Its value is "lat\nlng", and a cached entry is used before any lookup.
        if (hasCompleteCellInfo()) {
            // if we have Base Stations IDs - present our location in return
            if (hasRecord("bs-" + mcc + "-" + mnc + "-" + lac + "-" + cellId)) {
                String str = readRecord("bs-" + mcc + "-" + mnc + "-" + lac + "-" + cellId).trim();

                String[] parts = splitString(str, "\n");
                try {
                    latitude = parts[0];
                    longitude = parts[1];
                    if (latitude.indexOf(".") + 6 < latitude.length()) {
                        latitude = latitude.substring(0, latitude.indexOf(".") + 6);
                    }
                    if (longitude.indexOf(".") + 6 < longitude.length()) {
                        longitude = longitude.substring(0, longitude.indexOf(".") + 6);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
            // The position is still missing or zero. The source chosen in Settings is asked first,
            // unless that setting is "0". CellLookup.locate is the fallback. A zero coordinate
            // from either never overwrites the current value.
            if (isBlank(longitude) || longitude.equals("0.0") || isBlank(latitude)) {
                if (isBlank(longitude) || longitude.equals("0.0") || isBlank(latitude)) {
                    try {
                        if (!Settings.getLocationSource().equals("0")) {
                            // parseInt throws on a non-numeric identity. The catch then skips this
                            // stage quietly.
                            double[] coords = CellLookup.locateFrom(Integer.parseInt(cellId),
                                    Integer.parseInt(lac),
                                    Integer.parseInt(mcc),
                                    Integer.parseInt(mnc), Settings.getLocationSource());
                            if (coords[0] != 0) {
                                latitude = "" + coords[0];
                            }
                            if (coords[1] != 0) {
                                longitude = "" + coords[1];
                            }
                            if (latitude.indexOf(".") + 6 < latitude.length()) {
                                latitude = latitude.substring(0, latitude.indexOf(".") + 6);
                            }
                            if (longitude.indexOf(".") + 6 < longitude.length()) {
                                longitude = longitude.substring(0, longitude.indexOf(".") + 6);
                            }
                        }
                    } catch (Exception lloo) {
                    }
                }
                if (isBlank(longitude) || longitude.equals("0.0") || isBlank(latitude)) {
                    try {
                        double[] coords = CellLookup.locate(Integer.parseInt(cellId),
                                Integer.parseInt(lac),
                                Integer.parseInt(mcc),
                                Integer.parseInt(mnc));
                        if (coords[0] != 0) {
                            latitude = "" + coords[0];
                        }
                        if (coords[1] != 0) {
                            longitude = "" + coords[1];
                        }
                        if (latitude.indexOf(".") + 6 < latitude.length()) {
                            latitude = latitude.substring(0, latitude.indexOf(".") + 6);
                        }
                        if (longitude.indexOf(".") + 6 < longitude.length()) {
                            longitude = longitude.substring(0, longitude.indexOf(".") + 6);
                        }
                    } catch (Exception lloo) {
                    }
                }
                // The cell record is rewritten after each lookup round. A cached "0.0" pair is
                // blank, so the next call for this cell runs the lookups again.
                writeRecord("bs-" + mcc + "-" + mnc + "-" + lac + "-" + cellId, latitude + "\n" + longitude);
            }
        }
        // get from last found
        if (isBlank(latitude) && isBlank(longitude) && !isBlank(lastQuery)) {
            // geocode returns either {lat, lng} or {error text, reply}. The parse below tells the
            // two apart.
            String[] coords = geocode(lastQuery);
            latitude = coords[0];
            longitude = coords[1];
            try {
                Double.parseDouble(latitude.trim());
                Double.parseDouble(longitude.trim());
            } catch (Exception ex) {
                // the lookup failed: it gave its error text and the reply, not a position
                latitude = "0.0";
                longitude = "0.0";
            }
        }
        // if we have location data - acquire address from it
        if (!isBlank(latitude) && !isBlank(longitude)) {
            try {
                // The position record has seven lines: lat, lng, country, region, city, street and
                // elevation. If the third line parses as an integer, it is skipped and every later
                // field shifts down one line.
                if (hasRecord(latitude + "," + longitude)) {
                    String str = readRecord(latitude + "," + longitude).trim();

                    String[] parts = splitString(str, "\n");
                    try {
                        latitude = parts[0];
                        longitude = parts[1];

                        if (isNumeric(parts[2])) {
                            country = parts[3];
                            region = parts[4];
                            city = parts[5];
                            street = parts[6];
                            elevation = parts[7];
                        } else {
                            country = parts[2];
                            region = parts[3];
                            city = parts[4];
                            street = parts[5];
                            elevation = parts[6];
                        }
                        // A record without an elevation gets one fetched now and is rewritten in
                        // the seven-line layout.
                        if (elevation.length() == 0) {
                            elevation = fetchElevation(latitude, longitude);
                            str = latitude + "\n" + longitude + "\n" + country + "\n" + region + "\n" + city + "\n" + street + "\n" + elevation;
                            writeRecord(latitude + "," + longitude, str);
                        }
                    } catch (Throwable lle) {
                        // A record with too few lines ends the method here. Fields assigned before
                        // the missing line keep their new values.
                        return;
                    }
                } else {
                    // refresh elevation
                    if (isBlank(elevation)) {
                        elevation = fetchElevation(latitude, longitude);
                    }
                    // refresh address
                    String[] parts = splitString(reverseGeocode(latitude, longitude), ",");
                    try {
                        country = parts[0];
                        region = parts[1];
                        city = parts[2];
                        street = "";
                        // Any parts after the fourth are put in front of the street. For example,
                        // parts ending "Tverskaya","7" give "7,Tverskaya". With only three parts,
                        // street stays "".
                        street = parts[3].trim();
                        for (int i = 4; i < parts.length; i++) {
                            street = parts[i].trim() + "," + street;
                        }
                    } catch (Throwable t) {
                        // do nothing
                    }
                    // Caches the address under the exact "lat,lng" text used as the key. The same
                    // position written with different rounding gets a separate record.
                    String str = latitude + "\n" + longitude + "\n" + country + "\n" + region + "\n" + city + "\n" + street + "\n" + elevation;
                    writeRecord(latitude + "," + longitude, str);
                }
            } catch (Throwable t) {
                return;
            }
        }
    }

    /**
     * Cuts the text that follows the "elevation" key. It skips the nine-letter key plus three
     * characters, keeps everything up to the first '.', and trims it. For example, "elevation" :
     * 153.25 gives "153". A value with no dot, or any failure, leaves "0".
     */
    private static String fetchElevation(String latitude, String longitude) {
        String elevation = "0";
        try {
            String url = "http://maps.googleapis.com/maps/api/elevation/json?locations=" + latitude + "," + longitude + "&sensor=false";
            String p = StringUtil.decode(fetchBytes(url), "UTF-8");
            String value = p.substring(p.indexOf("elevation") + 9 + 3, p.length());
            value = value.substring(0, value.indexOf("."));
            elevation = value.trim();
        } catch (Throwable afe) {
            // keep the default
        }
        return elevation;
    }

    /**
     * A positive value gets "°E", so "37.61" gives "37.61 °E". Zero or a negative value has its
     * minus signs removed and gets "°W", so "-0.12" gives "0.12 °W". Text that is not a number
     * throws NumberFormatException to the caller.
     */
    public static String getLongitudeText() {
        if (!isBlank(longitude)) {
            if (Double.parseDouble(longitude.trim()) > 0) {
                return longitude + ' ' + "\u00b0E";
            } else {
                return StringUtil.replace(longitude, "-", "") + ' ' + "\u00b0W";
            }
        } else {
            return "0.0";
        }
    }

    public static String getLatitudeText() {
        if (!isBlank(latitude)) {
            if (Double.parseDouble(latitude.trim()) > 0) {
                return latitude + ' ' + "\u00b0N";
            } else {
                return StringUtil.replace(latitude, "-", "") + ' ' + "\u00b0S";
            }
        } else {
            return "0.0";
        }
    }

    /**
     * Drops the fractional part, so "153.9" gives "153". A blank value, including the reset "0.0",
     * gives "0.0".
     */
    public static String getElevationText() {
        if (!isBlank(elevation)) {
            return "" + ((int) Double.parseDouble(elevation));
        } else {
            return "0.0";
        }
    }

    /**
     * The address getters map blank values such as "0" or "null" to "". street only replaces null.
     */
    public static String country() {
        if (!isBlank(country)) {
            return country;
        } else {
            return "";
        }
    }

    public static String region() {
        if (!isBlank(region)) {
            return region;
        } else {
            return "";
        }
    }

    public static String city() {
        if (!isBlank(city)) {
            return city;
        } else {
            return "";
        }
    }

    public static String street() {
        if (street != null) {
            return street;
        } else {
            return "";
        }
    }

    /**
     * Empty pieces are kept: "a,,b" gives ["a","","b"] and "a," gives ["a",""]. An empty string or
     * empty separator gives a one-element array holding the input, and null input gives null.
     */
    public static String[] splitString(String totalStr, String splitStr) {
        if (totalStr == null) {
            return null;
        }
        if ((totalStr.length() == 0) || (splitStr == null) || (splitStr.length() == 0)) {
            return new String[]{totalStr};
        }
        Vector vector = new Vector();
        int offset = 0;
        int point = 0;
        while (point != -1) {
            point = totalStr.indexOf(splitStr, offset);
            if (point == -1) {
                vector.addElement(totalStr.substring(offset));
            } else {
                vector.addElement(totalStr.substring(offset, point));
            }
            offset = point + splitStr.length();
        }

        String[] stringArray = new String[vector.size()];
        vector.copyInto(stringArray);
        vector = null;
        return stringArray;
    }

    public static String encodeParam(String arg) {
        return UrlEncoder.encode(arg);
    }

    public static String replaceText(String source, String oldPart, String newPart) {
        return StringUtil.replace(source, oldPart, newPart);
    }

    /**
     * The query is saved in lastQuery before any request, so updateLocation can retry it later. On
     * success the result is {lat, lng}. On any failure it is {error text, reply}, so callers must
     * check that both values parse as numbers.
     */
    public static String[] geocode(String address) {
        lastQuery = address;
        String url = null;
        String buf = "";
        try {
            buf = StringUtil.decode(fetchBytes(url = "http://maps.googleapis.com/maps/api/geocode/xml?address=" + UrlEncoder.encode(address) + "&sensor=false&language=" + AppMain.locale), "UTF-8");
            // Apostrophes become spaces, and all spaces and newlines are then removed. This lets
            // the tag pairs below match as one unbroken string.
            buf = buf.replace('\'', ' ');
            buf = StringUtil.replace(buf, " ", "");
            buf = StringUtil.replace(buf, "\n", "");
            if (buf.indexOf("<location><lat>") != -1) {
                // 15 is the length of "<location><lat>". The text after it, up to
                // "</lng></location>", looks like "55.75</lat><lng>37.61".
                buf = buf.substring(buf.indexOf("<location><lat>") + 15,
                        buf.length());
            } else {
                throw new Exception("String is not valid: " + buf);
            }
            if (buf.indexOf("</lng></location>") != -1) {
                buf = buf.substring(0, buf.indexOf("</lng></location>"));
            } else {
                throw new Exception("String is not valid: " + buf);
            }
            String result[] = splitString(buf, "</lat><lng>");
            // A coordinate of "0" or "0.0" counts as blank and sends the query to the second
            // geocoder.
            if (isBlank(result[0]) || isBlank(result[1])) {
                return geocodeYandex(address);
            }
            return result;
        } catch (Throwable t) {
            return new String[]{t.toString(), buf};
        }
    }

    /**
     * Reads the first position tag in the reply. A reply without "</pos>" throws and returns the
     * {error text, reply} pair. A zero position gives {"0","0"}.
     */
    private static String[] geocodeYandex(String address) {
        String url = null;
        String buf = "";
        try {
            buf = StringUtil.decode(fetchBytes(
                    url = "http://geocode-maps.yandex.ru/1.x/?format=xml&geocode=" + UrlEncoder.encode(address) + "&key=" + yandexKey), "UTF-8");

            buf = buf.substring(buf.indexOf("<pos>") + "<pos>".length(), buf.length());
            buf = buf.substring(0, buf.indexOf("</pos>"));

            // "37.61 55.75" splits into two parts and is swapped to {"55.75","37.61"}, so the
            // caller always gets latitude first.
            String[] arguments = splitString(buf, " ");
            // the position is given as "longitude latitude"
            arguments = new String[]{arguments[1], arguments[0]};

            String result[] = arguments;
            if (isBlank(result[0]) || result[0].equals("0.0")
                    || result[1] == null || result[1].equals("null") || result[1].length() == 0 || result[1].equals("0.0")) {
                result = new String[]{"0", "0"};
            }
            return result;
        } catch (Throwable t) {
            return new String[]{t.toString(), buf};
        }
    }

    /**
     * Takes the first formatted_address value, up to the next quote-comma pair. Quotes and colons
     * become spaces, the value is split on commas, and the parts are rejoined in reverse order.
     * For "Tverskaya 7, Moscow, Russia, 125009", the numeric last part is dropped and the result
     * is "Russia,Moscow,Tverskaya 7". If the result is blank, the second geocoder is asked.
     */
    public static String reverseGeocode(String latitude, String longitude) {
        String buf = "";
        try {
            String url = "http://maps.googleapis.com/maps/api/geocode/json?address=" + latitude.trim() + "," + longitude.trim() + "&sensor=false&language=" + AppMain.locale;
            buf = StringUtil.decode(fetchBytes(url), "UTF-8");
            if (buf.indexOf("formatted_address") != -1) {
                buf = buf.substring(buf.indexOf("formatted_address") + "formatted_address".length(), buf.length());
            }
            if (buf.indexOf("\",") != -1) {
                buf = buf.substring(0, buf.indexOf("\","));
            }
            buf = buf.replace('"', ' ');
            buf = buf.replace(':', ' ');
            buf = buf.trim();
            String result[] = splitString(buf, ",");
            try {
                int skip;
                if (result[result.length - 1].trim().length() == 0 || isNumeric(result[result.length - 1].trim())) {
                    // last part is empty or numeric, start from the one before it
                    skip = 2;
                } else {
                    skip = 1;
                }
                // If the split array is too short, the exception is swallowed and buf keeps the
                // cleaned but unreversed text.
                buf = result[result.length - skip].trim();
                // append the remaining parts in reverse order
                for (int i = result.length - skip - 1; i >= 0; i--) {
                    buf = buf + "," + result[i].trim();
                }
            } catch (Throwable t) {
                // nothing happens
            }
        } catch (Throwable t) {
            // do nothing
        }
        if (isBlank(buf)) {
            // trying yandex
            buf = reverseGeocodeYandex(latitude, longitude);
        }
        return buf;
    }

    /**
     * Sends longitude first, at house level, and reads the first text element. The result is
     * rebuilt from parts 0 to 2 plus the last two parts, with those last two trimmed. Five parts
     * "Russia, Moscow obl, Moscow, Tverskaya, 7" keep their order, apart from leading spaces. With
     * fewer than three parts, appending stops at the first missing index.
     */
    private static String reverseGeocodeYandex(String latitude, String longitude) {
        String buf = "";
        try {
            String url = "http://geocode-maps.yandex.ru/1.x/?format=xml&geocode=" + longitude.trim() + "," + latitude.trim() + "&kind=house&plng=" + AppMain.locale + "&key=" + yandexKey;
            buf = StringUtil.decode(fetchBytes(url), "UTF-8");
            if (buf.indexOf("<text>") != -1) {
                buf = buf.substring(buf.indexOf("<text>") + "<text>".length(), buf.length());
            }
            if (buf.indexOf("</text>") != -1) {
                buf = buf.substring(0, buf.indexOf("</text>"));
            }
            String[] result = splitString(buf, ",");
            try {
                buf = result[0];
                buf = buf + "," + result[1];
                buf = buf + "," + result[2];
                buf = buf + "," + result[result.length - 2].trim();
                buf = buf + "," + result[result.length - 1].trim();
            } catch (Throwable t) {
                // nothing happens
            }
        } catch (Throwable t) {
            // do nothing
        }
        if (isBlank(buf)) {
            return "";
        }
        return buf;
    }

    public static Vector loadDirections(String from, String to, int id) {
        routeSteps.removeAllElements();
        String buffer = null;
        String url = "http://maps.googleapis.com/maps/api/directions/xml?"
                + "origin=" + encodeParam(from)
                + "&destination=" + encodeParam(to)
                + encodeParam("")
                + "&mode=" + "driving"
                + "&language=" + AppMain.locale
                + "&sensor=false";
        try {
            buffer = StringUtil.decode(fetchBytes(url), "UTF-8");
            // Each pass cuts from the first "&lt;" to the first "&gt;" and puts a space in its
            // place. "Turn &lt;b&gt;left&lt;/b&gt;" becomes "Turn  left ", and the double space is
            // collapsed later.
            if (buffer.indexOf("&lt") != -1) {
                while (buffer.indexOf("&lt") != -1) {
                    buffer = buffer.substring(0, buffer.indexOf("&lt;")) + " "
                            + buffer.substring(buffer.indexOf("&gt;")
                            + "&gt;".length(), buffer.length());
                }
            }
            // English route phrases and their Russian replacements
            String[] englishWords = {
                "to follow",
                "copyrights",
                "Destination will be on the left",
                "Destination will be on the right",
                "Head",
                "northwest",
                "northeast",
                "southwest",
                "southeast",
                "north",
                "west",
                "east",
                "south",
                "toward",
                "Take the 1st",
                "right", "left",
                "onto",
                "Turn",
                "Continue",
                "to stay on",
                "Slight",
                " on ",
                "at the roundabout",
                " exit ",
                " keep ",
                "at the fork",
                "straight",
                "go through",
                "roundabout",
                " at the ",
                "At the ",
                "take the 1st",
                "ул."
            };
            // The two lists are paired by index and must stay the same length, because the loop
            // runs over englishWords.length. Replacements run in array order, so a longer phrase
            // must come before any shorter phrase it contains, as "northwest" comes before
            // "north".
            String[] russianWords = {
                "по",
                "copyrights",
                "Пункт назначения будет слева",
                "Пункт назначения будет справа",
                "Следуйте на",
                "северо-запад",
                "северо-восток",
                "юго-запад",
                "юго-восток",
                "север",
                "запад",
                "восток",
                "юг",
                "в сторону",
                "Возьмите сначала",
                "направо",
                "налево", "на",
                "Поверните",
                "Продолжайте двигаться",
                "чтобы оставаться на",
                "Плавный поворот",
                " по ",
                "на перекрестке с круговым движением",
                " на выезд ",
                " держите ",
                "на развилке",
                "прямой",
                "двигайтесь через",
                "кольцо",
                " на ",
                "На ",
                "возьмите сначала",
                ""
            };
            // Each pass cuts the first step element out of buffer. When no step is left, buffer
            // holds only the route-level remainder, which is parsed for the summary.
            if (buffer.indexOf("<step>") != -1) {
                while (true) {
                    if (buffer.indexOf("<step>") != -1) {
                        String[] vv = new String[8];
                        String doc = buffer.substring(buffer.indexOf("<step>") + "<step>".length(), buffer.indexOf("</step>") + "</step>".length());
                        buffer = buffer.substring(buffer.indexOf("</step>") + "</step>".length(), buffer.length());
                        if (doc.indexOf("<travel_mode>") != -1) {
                            try {
                                vv[0] = doc.substring(doc.indexOf("<travel_mode>") + "<travel_mode>".length(), doc.indexOf("</travel_mode>"));
                            } catch (Throwable tb) {
                                // do nothing
                            }
                        }
                        if (doc.indexOf("<start_location>") != -1) {
                            try {
                                // A location element such as "<lat>55.75</lat><lng>37.61</lng>" is
                                // stored as "55.75,37.61".
                                String str = doc.substring(doc.indexOf("<start_location>") + "<start_location>".length(), doc.indexOf("</start_location>") + "</start_location>".length());
                                String lat = str.substring(str.indexOf("<lat>") + "<lat>".length(), str.indexOf("</lat>"));
                                vv[1] = lat + "," + str.substring(str.indexOf("<lng>") + "<lng>".length(), str.indexOf("</lng>"));
                            } catch (Throwable t) {
                                // do nothing
                            }
                        }
                        if (doc.indexOf("<end_location>") != -1) {
                            try {
                                String str = doc.substring(doc.indexOf("<end_location>") + "<end_location>".length(), doc.indexOf("</end_location>") + "</end_location>".length());
                                String lat = str.substring(str.indexOf("<lat>") + "<lat>".length(), str.indexOf("</lat>"));
                                vv[2] = lat + "," + str.substring(str.indexOf("<lng>") + "<lng>".length(), str.indexOf("</lng>"));
                            } catch (Throwable t) {
                                // do nothing
                            }
                        }
                        if (doc.indexOf("<polyline>") != -1) {
                            try {
                                String str = doc.substring(doc.indexOf("<polyline>") + "<polyline>".length(), doc.indexOf("</polyline>") + "</polyline>".length());
                                vv[3] = str.substring(str.indexOf("<points>") + "<points>".length(), str.indexOf("</points>"));
                            } catch (Throwable t) {
                            // do nothing
                            }
                        }
                        if (doc.indexOf("<duration>") != -1) {
                            try {
                                String str = doc.substring(doc.indexOf("<duration>") + "<duration>".length(), doc.indexOf("</duration>") + "</duration>".length());
                                str = str.substring(str.indexOf("<text>") + "<text>".length(), str.indexOf("</text>"));
                                vv[4] = str;
                            } catch (Throwable t) {
                            // do nothing
                            }
                        }
                        if (doc.indexOf("<html_instructions>") != -1) {
                            try {
                                String str = doc.substring(doc.indexOf("<html_instructions>") + "<html_instructions>".length(), doc.indexOf("</html_instructions>"));
                                // The phrase table is applied only when the application locale is
                                // exactly "ru". Other languages keep the service's own wording.
                                if (AppMain.locale.equals("ru")) {
                                    for (int i = 0; i < englishWords.length; i++) {
                                        str = replaceText(str, englishWords[i], russianWords[i]);
                                    }
                                }
                                str = replaceText(str, "  ", " ");
                                vv[5] = str;
                            } catch (Throwable t) {
                            // do nothing
                            }
                        }
                        // Keeps the text value of the step's distance. If any index is missing and
                        // substring throws, slot 6 gets distanceDebug instead, the last progress
                        // string written before the failure.
                        if (doc.indexOf("<distance>") != -1) {
                            try {
                                int int1 = doc.indexOf("<distance>") + "<distance>".length();
                                int int2 = doc.indexOf("</distance>");
                                distanceDebug = "distance " + int1 + "/" + int2;
                                String dist = doc.substring(int1, int2);
                                if (doc.indexOf("<text>") != -1) {
                                    distanceDebug = "" + dist;
                                    int1 = dist.indexOf("<text>") + "<text>".length();
                                    int2 = dist.indexOf("</text>");
                                    distanceDebug = "text " + int1 + "/" + int2;
                                    dist = dist.substring(int1, int2);
                                    distanceDebug = dist;
                                    vv[6] = dist;
                                }
                            } catch (Throwable t) {
                                vv[6] = distanceDebug;
                            }
                        }
                        // put collected from web data
                        routeSteps.addElement(vv);
                    } else {
                        break;
                    }
                }
                // The summary is read from what remains after every step was cut out, so these
                // tags are the route-level ones.
                String[] vv = new String[8];
                if (buffer.indexOf("<start_address>") != -1) {
                    try {
                        vv[0] = buffer.substring(buffer.indexOf("<start_address>") + "<start_address>".length(), buffer.indexOf("</start_address>"));
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                if (buffer.indexOf("<end_address>") != -1) {
                    try {
                        vv[1] = buffer.substring(buffer.indexOf("<end_address>") + "<end_address>".length(), buffer.indexOf("</end_address>"));
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                if (buffer.indexOf("<start_location>") != -1) {
                    try {
                        String docd = buffer.substring(buffer.indexOf("<start_location>") + "<start_location>".length(), buffer.indexOf("</start_location>") + "</start_location>".length());
                        String lat = docd.substring(docd.indexOf("<lat>") + "<lat>".length(), docd.indexOf("</lat>"));
                        vv[2] = lat + "," + docd.substring(docd.indexOf("<lng>") + "<lng>".length(), docd.indexOf("</lng>"));
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                if (buffer.indexOf("<end_location>") != -1) {
                    try {
                        String docd = buffer.substring(buffer.indexOf("<end_location>") + "<end_location>".length(), buffer.indexOf("</end_location>") + "</end_location>".length());
                        String lat = docd.substring(docd.indexOf("<lat>") + "<lat>".length(), docd.indexOf("</lat>"));
                        vv[3] = lat + "," + docd.substring(docd.indexOf("<lng>") + "<lng>".length(), docd.indexOf("</lng>"));
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                if (buffer.indexOf("<duration>") != -1) {
                    try {
                        String doc = buffer.substring(buffer.indexOf("<duration>") + "<duration>".length(), buffer.indexOf("</duration>") + "</duration>".length());
                        doc = doc.substring(doc.indexOf("<text>") + "<text>".length(), doc.indexOf("</text>"));
                        vv[4] = doc;
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                if (buffer.indexOf("<distance>") != -1) {
                    try {
                        int int1 = buffer.indexOf("<distance>") + "<distance>".length();
                        int int2 = buffer.indexOf("</distance>");
                        distanceDebug = "distance " + int1 + "/" + int2;
                        String dist = buffer.substring(int1, int2);
                        if (buffer.indexOf("<text>") != -1) {
                            distanceDebug = "" + dist;
                            int1 = dist.indexOf("<text>") + "<text>".length();
                            int2 = dist.indexOf("</text>");
                            distanceDebug = "text " + int1 + "/" + int2;
                            dist = dist.substring(int1, int2);
                            distanceDebug = dist;
                            vv[5] = dist;
                        }
                    } catch (Throwable t) {
                        vv[6] = distanceDebug;
                    }
                }
                if (buffer.indexOf("<copy>") != -1) {
                    try {
                        vv[6] = buffer.substring(buffer.indexOf("<copy>") + "<copy>".length(), buffer.indexOf("</copy>"));
                    } catch (Throwable t) {
                    // do nothing
                    }
                }
                routeSteps.addElement(vv);
            }
        } catch (Throwable t) {
            // The error entry has only three elements, unlike the eight-element step and summary
            // entries.
            routeSteps.addElement(new String[]{t.toString(), t.toString(), t.toString()});
        }
        return routeSteps;
    }

    /**
     * Puts "name:N:E:Alt" in front of the existing "poi" record, so the newest point comes first.
     * For example, "Home:55.75:37.61:150". The name must not contain ':' or a newline, or list
     * will split the fields wrongly.
     */
    public static void savePoi(String name, String N, String E, int Alt) {
        String id = "poi";
        String total;
        if (hasRecord(id)) {
            total = name + ":" + N + ":" + E + ":" + Alt + "\n" + readRecord(id);
        } else {
            total = name + ":" + N + ":" + E + ":" + Alt;
        }
        writeRecord(id, total);
    }

    /**
     * Rebuilds poiList from the "poi" record, which is "" when none exists. Each line is split on
     * ':', giving name, N, E and Alt. The returned names are in the same order as poiList.
     */
    public static String[] list() {
        poiList.removeAllElements();
        String titles[] = StringUtil.split(readRecord("poi"), "\n");
        Vector vector = new Vector();
        for (int i = 0; i < titles.length; i++) {
            String[] parts = StringUtil.split(titles[i], ":");
            vector.addElement(parts[0]);
            poiList.addElement(parts);
        }

        String stringArray[] = new String[vector.size()];
        vector.copyInto(stringArray);
        vector = null;
        return stringArray;
    }

    /**
     * The index must come from the most recent list call. An index outside the list makes
     * Vector.elementAt throw ArrayIndexOutOfBoundsException.
     */
    public static String[] getPoi(int selected) {
        return (String[]) poiList.elementAt(selected);
    }

    public static String[] split(String totalStr, String splitStr) {
        return splitString(totalStr, splitStr);
    }

    public static boolean isEmpty(String text) {
        return isBlank(text);
    }

    /**
     * The position can be found: by the cell (its full identity is known), or by JSR-179
     * (a fix came, or the API is there and has not been found useless).
     */
    public static boolean isLocationAvailable() {
        // The system property is read on every call. The "jsr179" record outlives the application,
        // so once updateLocation writes it, the last term stays false on later runs too.
        return hasCompleteCellInfo() || ready
                || (!isBlank(System.getProperty("microedition.location.version")) && !hasRecord("jsr179"));
    }
}
