package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

/**
 * The identity of the serving cell, read from the phone makers' system properties, and its position from a
 * cell locator service. The values are decimal strings, "" when the phone does not tell.
 */
public final class CellLookup {

    private static final String[] IMSI = {
        "IMSI", "phone.imsi", "com.nokia.mid.imsi", "com.nokia.mid.mobinfo.IMSI", "com.sonyericsson.imsi"
    };

    public static String getCellId() {
        // Sony Ericsson gives it in hex
        String value = fromHex(property(new String[]{"com.sonyericsson.net.cellid"}));
        if (value.length() == 0) {
            value = property(new String[]{"com.nokia.mid.cellid", "Cell-ID", "CellID", "phone.cid",
                "com.samsung.cellid", "com.siemens.cellid", "com.lge.net.cellid", "cid"});
        }
        return value;
    }

    public static String getLac() {
        String value = fromHex(property(new String[]{"com.sonyericsson.net.lac"}));
        if (value.length() == 0) {
            value = property(new String[]{"com.nokia.mid.lac", "LocAreaCode", "phone.lac", "com.lge.net.lac"});
        }
        return value;
    }

    public static String getMcc() {
        String value = property(new String[]{"com.nokia.mid.countrycode", "com.nokia.mid.mcc",
            "com.sonyericsson.net.mcc", "phone.mcc", "com.lge.net.mcc", "mcc"});
        String imsi = property(IMSI);
        if (value.length() == 0 && imsi.length() >= 5) {
            value = imsi.substring(0, 3);
        }
        return value;
    }

    public static String getMnc() {
        // Nokia's networkid is "<mnc> (<operator>)"; GeoService keeps the part before the space
        String value = property(new String[]{"com.nokia.mid.networkid", "com.nokia.mid.mnc",
            "com.sonyericsson.net.mnc", "phone.mnc", "com.lge.net.mnc", "mnc"});
        String imsi = property(IMSI);
        if (value.length() == 0 && imsi.length() >= 5) {
            value = imsi.substring(3, 5);
        }
        return value;
    }

    /**
     * {latitude, longitude} of the cell from Google's mobile maps locator, {0, 0} when it is not known.
     */
    public static double[] locate(int cid, int lac, int mcc, int mnc) {
        double[] result = {0, 0};
        HttpConnection c = null;
        try {
            c = (HttpConnection) Connector.open("http://www.google.com/glm/mmap");
            c.setRequestMethod(HttpConnection.POST);
            c.setRequestProperty("Content-Type", "application/binary");
            DataOutputStream os = c.openDataOutputStream();
            os.writeShort(21);
            os.writeLong(0);
            os.writeUTF(AppMain.locale);
            os.writeUTF(System.getProperty("microedition.platform"));
            os.writeUTF("1.3.1");
            os.writeUTF("Web");
            os.writeByte(27);
            os.writeInt(0);
            os.writeInt(0);
            // 3 = GSM cell, 5 = UMTS cell (a long cell id)
            os.writeInt(cid > 65535 ? 5 : 3);
            os.writeUTF("");
            os.writeInt(cid);
            os.writeInt(lac);
            os.writeInt(mnc);
            os.writeInt(mcc);
            os.writeInt(-1);
            os.writeInt(0);
            os.close();
            if (c.getResponseCode() == HttpConnection.HTTP_OK) {
                DataInputStream is = c.openDataInputStream();
                is.readShort();
                is.readByte();
                if (is.readInt() == 0) {
                    result[0] = is.readInt() / 1000000.0;
                    result[1] = is.readInt() / 1000000.0;
                }
                is.close();
            }
        } catch (Throwable t) {
            result[0] = 0;
            result[1] = 0;
        }
        try {
            c.close();
        } catch (Throwable t) {
            // already closed
        }
        return result;
    }

    /**
     * The same from the other locator chosen in the settings (source other than "0"): Yandex's cell locator.
     */
    public static double[] locateFrom(int cid, int lac, int mcc, int mnc, String source) {
        double[] result = {0, 0};
        try {
            String text = new String(GeoService.fetchBytes("http://mobile.maps.yandex.net/cellid_location/?&cellid=" + cid
                    + "&operatorid=" + mnc + "&countrycode=" + mcc + "&lac=" + lac), "UTF-8");
            // <coordinates latitude="49.0667" longitude="33.4167" nlatitude=... nlongitude=.../>
            result[0] = Double.parseDouble(attribute(text, " latitude=\""));
            result[1] = Double.parseDouble(attribute(text, " longitude=\""));
        } catch (Throwable t) {
            result[0] = 0;
            result[1] = 0;
        }
        return result;
    }

    private static String attribute(String text, String name) {
        int start = text.indexOf(name) + name.length();
        return text.substring(start, text.indexOf('"', start));
    }

    /**
     * The first property of the list that the phone sets, "" when none.
     */
    private static String property(String[] names) {
        for (int i = 0; i < names.length; i++) {
            try {
                String value = System.getProperty(names[i]);
                if (value != null && value.trim().length() > 0 && !value.trim().equals("null")) {
                    return value.trim();
                }
            } catch (Throwable t) {
                // not readable on this phone
            }
        }
        return "";
    }

    private static String fromHex(String value) {
        if (value.length() == 0) {
            return value;
        }
        try {
            return String.valueOf(Long.parseLong(value, 16));
        } catch (Throwable t) {
            return "";
        }
    }
}
