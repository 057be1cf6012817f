/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the small gazetteer behind the
 * geocoding and weather stand-ins, read from data/towns.txt (format in that file). Towns are found by
 * any of their names (case and "ё"/"е" ignored; a query "Россия, Москва" is tried piece by piece) and
 * by coordinates (the nearest town). Also the reader of the other data files and the hash shared by the routes.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class Gazetteer {
    static final class Town {
        final String[] names;
        final double lat;
        final double lon;
        final int elevation;
        final String region;
        final String country;

        Town(String[] names, double lat, double lon, int elevation, String region, String country) {
            this.names = names;
            this.lat = lat;
            this.lon = lon;
            this.elevation = elevation;
            this.region = region;
            this.country = country;
        }

        String name() {
            return names[0];
        }

        /** "Town, Region, Country" (the region left out when empty) */
        String address() {
            return name() + (region.isEmpty() ? "" : ", " + region) + ", " + country;
        }
    }

    final List<Town> towns = new ArrayList<>();

    /** finds data/towns.txt: -Dstandin.data, the classpath, or stubs/server/data above the working folder */
    static Gazetteer load() {
        Gazetteer g = new Gazetteer();
        for (String line : lines("towns.txt")) {
            String[] f = line.split("\\|", -1);
            g.towns.add(new Town(f[0].split(";"), Double.parseDouble(f[1]), Double.parseDouble(f[2]),
                    Integer.parseInt(f[3]), f[4].trim(), f[5].trim()));
        }
        return g;
    }

    /** the lines of a data file (UTF-8), trimmed, without blank lines and "#" comments */
    static List<String> lines(String file) {
        List<String> lines = new ArrayList<>();
        try (InputStream in = open(file)) {
            BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
            String line;
            while ((line = r.readLine()) != null) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    lines.add(line);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException("stand-in data file " + file + " not readable: " + e, e);
        }
        return lines;
    }

    private static InputStream open(String file) throws IOException {
        String dir = System.getProperty("standin.data");
        if (dir != null) {
            return new FileInputStream(new File(dir, file));
        }
        InputStream in = Gazetteer.class.getResourceAsStream("/" + file);
        if (in == null) {
            in = Gazetteer.class.getResourceAsStream("/data/" + file);
        }
        if (in != null) {
            return in;
        }
        for (File d = new File("").getAbsoluteFile(); d != null; d = d.getParentFile()) {
            File f = new File(d, "stubs/server/data/" + file);
            if (f.isFile()) {
                return new FileInputStream(f);
            }
        }
        throw new IOException("set -Dstandin.data=<folder of " + file + ">");
    }

    /** the town named by the query or by one of its comma-separated pieces, else null */
    Town find(String query) {
        String whole = normalize(query);
        for (Town t : towns) {
            if (matches(t, whole)) {
                return t;
            }
        }
        for (String piece : query.split(",")) {
            String p = normalize(piece);
            for (Town t : towns) {
                if (matches(t, p)) {
                    return t;
                }
            }
        }
        return null;
    }

    Town nearest(double lat, double lon) {
        Town best = null;
        double bestKm = Double.MAX_VALUE;
        for (Town t : towns) {
            double km = distanceKm(lat, lon, t.lat, t.lon);
            if (km < bestKm) {
                bestKm = km;
                best = t;
            }
        }
        return best;
    }

    static double distanceKm(double lat1, double lon1, double lat2, double lon2) {
        double p1 = Math.toRadians(lat1);
        double p2 = Math.toRadians(lat2);
        double dp = p2 - p1;
        double dl = Math.toRadians(lon2 - lon1);
        double a = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    /** "lat,lon" (blanks allowed) -> {lat, lon} when both are numbers, else null */
    static double[] parseCoordinates(String s) {
        int comma = s.indexOf(',');
        if (comma < 0 || s.indexOf(',', comma + 1) >= 0) {
            return null;
        }
        try {
            return new double[]{Double.parseDouble(s.substring(0, comma).trim()),
                    Double.parseDouble(s.substring(comma + 1).trim())};
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static boolean matches(Town t, String normalized) {
        for (String n : t.names) {
            if (normalize(n).equals(normalized)) {
                return true;
            }
        }
        return false;
    }

    /** a stable 63-bit hash of the parts (SplitMix64 over their text), the seed of every computed answer */
    static long hash(Object... parts) {
        long h = 0x2545F4914F6CDD1DL;
        for (Object p : parts) {
            for (char c : String.valueOf(p).toCharArray()) {
                h = (h ^ c) * 0x9E3779B97F4A7C15L;
                h ^= h >>> 29;
            }
            h = (h ^ 0x7C) * 0xBF58476D1CE4E5B9L;
            h ^= h >>> 31;
        }
        return h >>> 1;
    }

    static String normalize(String s) {
        s = s.trim().toLowerCase(Locale.ROOT).replace('ё', 'е');
        if (s.startsWith("г.")) {
            s = s.substring(2).trim();
        } else if (s.startsWith("город ")) {
            s = s.substring(6).trim();
        }
        return s.replaceAll("\\s+", " ");
    }
}
