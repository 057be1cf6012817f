package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * Map pictures and other downloaded images: fetched once, kept in RMS under their file name.
 */
public final class MapTileLoader {

    /**
     * The picture of the map centred on (lat, lon) at the zoom, of the type named in MapCanvas.mapTypeNames,
     * in the format given ("jpg"), w x h pixels; null when it cannot be had.
     */
    public static Image getMapImage(double lat, double lon, int zoom, String typeName, String format, int w, int h) {
        String url;
        // For type names beginning "Google", the word after the first space becomes the maptype.
        if (typeName.startsWith("Google")) {
            // "Google hybrid" -> maptype=hybrid
            url = "http://maps.google.com/maps/api/staticmap?center=" + lat + "," + lon + "&zoom=" + zoom
                    + "&size=" + w + "x" + h + "&maptype=" + typeName.substring(typeName.indexOf(' ') + 1)
                    + "&format=" + format + "&sensor=false";
        } else {
            // Ovi Maps rendering: t=0 map, 1 satellite, 3 hybrid (none: the service's default map)
            String t = "";
            if (typeName.endsWith(" map")) {
                t = "&t=0";
            } else if (typeName.endsWith(" satellite")) {
                t = "&t=1";
            } else if (typeName.endsWith(" hybrid")) {
                t = "&t=3";
            }
            // f=1 when the format is "jpg", else 0.
            url = "http://m.ovi.me/?c=" + lat + "," + lon + "&z=" + zoom + "&w=" + w + "&h=" + h + t
                    + "&f=" + (format.equals("jpg") ? "1" : "0") + "&nord&nodot";
        }
        // The cache name comes from the URL's hash, so the same centre, zoom, type, size and
        // format reuse one entry.
        byte[] data = loadTileBytes(url.hashCode() + ".img", url);
        if (data == null) {
            return null;
        }
        return decodeImage(data);
    }

    /**
     * The bytes of url, from the cache entry fileName when it is there, else downloaded and kept there.
     */
    public static byte[] loadTileBytes(String fileName, String url) {
        // a record store name may hold at most 32 characters
        String storeName = "img" + fileName.hashCode();
        // "img" plus at most 11 hash characters keeps the name at 14 characters or fewer.
        byte[] data = null;
        RecordStore rs = null;
        try {
            // false makes the open fail when nothing is cached, and the catch treats that as a
            // miss.
            rs = RecordStore.openRecordStore(storeName, false);
            data = rs.getRecord(1);
            rs.closeRecordStore();
        } catch (Throwable t) {
            data = null;
            // rs is null when the open failed, and that call's exception is swallowed.
            try { rs.closeRecordStore(); } catch (Throwable t2) {}
        }
        // An empty record counts as a miss too.
        if (data == null || data.length == 0) {
            data = GeoService.fetchBytes(url);
            if (data != null) {
                try {
                    rs = RecordStore.openRecordStore(storeName, true);
                    // Only the first copy is stored. A store that is already filled is left as it
                    // is.
                    if (rs.getNumRecords() == 0) {
                        rs.addRecord(data, 0, data.length);
                    }
                    rs.closeRecordStore();
                } catch (Throwable t) {
                    // not kept; it is downloaded again next time
                    try { rs.closeRecordStore(); } catch (Throwable t2) {}
                }
            }
        }
        // Null when neither the cache nor the download gave bytes.
        return data;
    }

    /**
     * PNG, JPEG, GIF as the platform decodes them; else JPEG by JpegImage, BMP by RemoteData's decoder. Null when it is none of them.
     */
    public static Image decodeImage(byte[] data) {
        if (data == null) {
            return null;
        }
        try {
            // The platform decoder is tried first. Only its failure leads to the magic-byte checks
            // below.
            return Image.createImage(data, 0, data.length);
        } catch (Throwable t) {
            // FF D8 starts a JPEG file.
            if (data.length > 2 && (data[0] & 0xFF) == 0xFF && (data[1] & 0xFF) == 0xD8) {
                return new JpegImage().decodeImage(new ByteArrayInputStream(data));
            }
            // "BM" starts a BMP file.
            if (data.length > 2 && data[0] == 'B' && data[1] == 'M') {
                return RemoteData.decodeBmpImage(new ByteArrayInputStream(data));
            }
            return null;
        }
    }
}
