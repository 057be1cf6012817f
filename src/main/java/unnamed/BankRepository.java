package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Vector;

/**
 * The ATMs of Ukraine (data of gdebankomat.com), bundled as /res/atm.txt: one ATM a line,
 * "region|city|bank|address" in UTF-8, the region without the word "область".
 */
public final class BankRepository {

    /**
     * The regions of the "Область" list; BankFinder adds " область" to every one after the first.
     */
    public static String[] regions = {
        "АР Крым", "Винницкая", "Волынская", "Днепропетровская", "Донецкая", "Житомирская", "Закарпатская",
        "Запорожская", "Ивано-Франковская", "Киевская", "Кировоградская", "Луганская", "Львовская",
        "Николаевская", "Одесская", "Полтавская", "Ровенская", "Сумская", "Тернопольская", "Харьковская",
        "Херсонская", "Хмельницкая", "Черкасская", "Черновицкая", "Черниговская"
    };

    private static Vector atms;

    /**
     * The cities of the region that have ATMs.
     */
    public static Vector findCities(String region) {
        return find(region, null, null, 1);
    }

    /**
     * The banks that have ATMs in the city.
     */
    public static Vector findBanks(String region, String city) {
        return find(region, city, null, 2);
    }

    /**
     * The addresses of the bank's ATMs in the city.
     */
    public static Vector findAtms(String region, String city, String bank) {
        return find(region, city, bank, 3);
    }

    // the distinct values of column `column` in the lines matching the region, city and bank given
    private static Vector find(String region, String city, String bank, int column) {
        Vector result = new Vector();
        Vector lines = load();
        for (int i = 0; i < lines.size(); i++) {
            String[] atm = (String[]) lines.elementAt(i);
            if (same(atm[0], region) && (city == null || same(atm[1], city)) && (bank == null || atm[2].equals(bank))
                    && !result.contains(atm[column])) {
                result.addElement(atm[column]);
            }
        }
        return result;
    }

    // "Полтавская" is the same as "Полтавская область" (the reverse geocoder's form), in any case
    private static boolean same(String name, String asked) {
        return normalize(name).equals(normalize(asked));
    }

    private static String normalize(String name) {
        name = name.trim().toLowerCase();
        if (name.endsWith(" область")) {
            name = name.substring(0, name.length() - " область".length()).trim();
        }
        return name;
    }

    private static synchronized Vector load() {
        if (atms == null) {
            atms = new Vector();
            try {
                InputStream is = main.instance.getClass().getResourceAsStream("/res/atm.txt");
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                int b;
                while ((b = is.read()) >= 0) {
                    bytes.write(b);
                }
                is.close();
                String[] lines = GeoService.splitString(new String(bytes.toByteArray(), "UTF-8"), "\n");
                for (int i = 0; i < lines.length; i++) {
                    String[] atm = GeoService.splitString(lines[i].trim(), "|");
                    if (atm.length == 4) {
                        atms.addElement(atm);
                    }
                }
            } catch (Exception ex) {
                main.instance.logError("atm data: " + ex.toString());
            }
        }
        return atms;
    }
}
