/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): map pictures, Street View and the cell locators.
 * A map is drawn at run time, in Web Mercator (256 px tiles) at the size asked: a plain ground (noisy green for
 * satellite/hybrid), a grid fixed to the world every 64 px, the gazetteer's towns, the path and the markers.
 *   maps.google.com/maps/api/staticmap?center=LAT,LON&zoom=Z&size=WxH&maptype=..&format=jpg&markers=color:red|
 *        label:A|LAT,LON (repeatable)   without center or zoom the view fits the markers; JPEG for format=jpg*
 *   m.ovi.me/?c=LAT,LON&z=Z&w=W&h=H&t=0 map|1 satellite|3 hybrid&f=1 JPEG
 *   static-maps.yandex.ru/1.x/?l=map|sat&size=W,H&pl=LON,LAT,LON,LAT,..   the path, fitted (PNG)
 *   maps.googleapis.com/maps/api/streetview?size=WxH&location=LAT,LON&heading=H&fov=F   a JPEG view fixed by the
 *        place and heading, captioned
 *   POST www.google.com/glm/mmap   Google's binary cell locator, the request of CellLookup.locate (short 21, long,
 *        UTF x4, byte 27, int x3, UTF, int cid, lac, mnc, mcc, ...); reply short 0, byte 0, int 0 found | 1 not,
 *        int lat*1e6, int lon*1e6, int range m, int 0, short 0
 *   mobile.maps.yandex.net/cellid_location/?cellid=C&operatorid=MNC&countrycode=MCC&lac=L
 *        <location source="FoundByCellid"><coordinates latitude=".." longitude=".." nlatitude=".." nlongitude=".."/>
 * A cell lies in a town of its MCC's country chosen by (MCC, MNC, LAC), moved by up to 3 km by its cell id.
 */
package standin;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws map and Street View pictures and gives cell positions locally, with no real imagery or
 * cell database behind them. The google, ovi and yandex routes turn their parameters into a call
 * to picture. That method fits the view, projects through the Web Mercator helpers x and y, and
 * paints ground, grid, towns, path and markers. googleCell and yandexCell decode their requests
 * and share cell, which places a cell near a gazetteer town of its country.
 */
final class MapRoutes {
    private static final String COUNTRIES = "250 Россия,255 Украина,257 Беларусь,401 Казахстан,434 Узбекистан,"
            + "247 Латвия,246 Литва,248 Эстония,259 Молдова,282 Грузия,283 Армения,400 Азербайджан,234 Великобритания,"
            + "208 Франция,262 Германия,310 США,505 Австралия";

    private final Gazetteer towns;

    MapRoutes(Gazetteer towns) {
        this.towns = towns;
    }

    Reply google(Request r) throws IOException {
        if (r.path.equals("/maps/api/streetview")) {
            double[] at = Gazetteer.parseCoordinates(r.param("location", ""));
            int[] size = size(r.param("size", "600x400"), 'x');
            if (at == null || !fits(size)) {
                return Reply.plain(400, "bad size or location");
            }
            String heading = r.param("heading", "0");
            return new Reply(200, "image/jpeg", AppRoutes.picture(Gazetteer.hash(Math.round(at[0] * 1e4),
                    Math.round(at[1] * 1e4), heading), size[0], size[1], "heading " + heading + "°, fov " + r.param("fov", "90") + "°"));
        }
        if (!r.path.equals("/maps/api/staticmap")) {
            return null;
        }
        List<double[]> markers = new ArrayList<>();
        for (String m : r.params("markers")) {
            int color = Color.RED.getRGB();
            char label = 0;
            for (String piece : m.split("\\|")) {
                double[] c = Gazetteer.parseCoordinates(piece);
                if (piece.startsWith("color:")) {
                    color = piece.equals("color:green") ? 0x28aa3c : piece.equals("color:blue") ? 0x0000ff : 0xff0000;
                } else if (piece.startsWith("label:") && piece.length() > 6) {
                    label = piece.charAt(6);
                } else if (c != null) {
                    markers.add(new double[]{c[0], c[1], color, label});
                }
            }
        }
        String type = r.param("maptype", "roadmap");
        return picture(size(r.param("size", ""), 'x'), Gazetteer.parseCoordinates(r.param("center", "")),
                integer(r.param("zoom", ""), -1), type.equals("satellite") || type.equals("hybrid"),
                markers, new ArrayList<>(), r.param("format", "png").startsWith("jpg"));
    }

    Reply ovi(Request r) throws IOException {
        if (!r.path.equals("/")) {
            return null;
        }
        String t = r.param("t", "0");
        return picture(new int[]{integer(r.param("w", "256"), -1), integer(r.param("h", "256"), -1)},
                Gazetteer.parseCoordinates(r.param("c", "")), integer(r.param("z", ""), -1),
                t.equals("1") || t.equals("3"), new ArrayList<>(), new ArrayList<>(), r.param("f", "0").equals("1"));
    }

    Reply yandex(Request r) throws IOException {
        if (!r.path.startsWith("/1.x")) {
            return null;
        }
        List<double[]> path = new ArrayList<>();
        String[] f = r.param("pl", "").split(",");
        for (int i = 0; i + 1 < f.length; i += 2) {
            double[] c = Gazetteer.parseCoordinates(f[i + 1] + "," + f[i]);
            if (c != null) {
                path.add(c);
            }
        }
        return picture(size(r.param("size", "600,450"), ','), null, -1, r.param("l", "map").startsWith("sat"),
                new ArrayList<>(), path, false);
    }

    private Reply picture(int[] size, double[] center, int zoom, boolean satellite, List<double[]> markers,
                          List<double[]> path, boolean jpeg) throws IOException {
        if (!fits(size)) {
            return Reply.plain(400, "bad size");
        }
        int w = size[0];
        int h = size[1];
        if (center == null || zoom < 0) {
            // fit the view around the markers and the path
            List<double[]> all = new ArrayList<>(markers);
            all.addAll(path);
            if (all.isEmpty()) {
                return Reply.plain(400, "no center and no markers or path");
            }
            double[] box = {90, -90, 180, -180};
            for (double[] c : all) {
                box = new double[]{Math.min(box[0], c[0]), Math.max(box[1], c[0]), Math.min(box[2], c[1]), Math.max(box[3], c[1])};
            }
            center = center != null ? center : new double[]{(box[0] + box[1]) / 2, (box[2] + box[3]) / 2};
            // Starting at zoom 15, steps out until the box of markers and path fits within the
            // picture less 40 px on each axis, stopping at zoom 1. A single marker fits at once.
            for (zoom = zoom >= 0 ? zoom : 15; zoom > 1 && (x(box[3], zoom) - x(box[2], zoom) > w - 40
                    || y(box[0], zoom) - y(box[1], zoom) > h - 40); zoom--) {
                // zoom out until the box fits
            }
        }
        zoom = Math.min(21, zoom);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        double left = x(center[1], zoom) - w / 2.0;
        double top = y(center[0], zoom) - h / 2.0;
        g.setColor(new Color(242, 239, 233));
        g.fillRect(0, 0, w, h);
        for (long by = (long) Math.floor(top / 8); satellite && by * 8 < top + h; by++) {
            for (long bx = (long) Math.floor(left / 8); bx * 8 < left + w; bx++) {
                // Satellite ground is noise rather than imagery: 8 px blocks aligned to world
                // pixels, each tinted by a hash of the zoom and the block position.
                int d = (int) (Gazetteer.hash(zoom, bx, by) % 40) - 20;
                g.setColor(new Color(60 + d, 85 + d, 50 + d));
                g.fillRect((int) Math.round(bx * 8 - left), (int) Math.round(by * 8 - top), 8, 8);
            }
        }
        g.setColor(satellite ? new Color(255, 255, 255, 110) : Color.WHITE);
        g.setStroke(new BasicStroke(3));
        for (long k = (long) Math.floor(left / 64) + 1; k * 64 < left + w; k++) {
            g.drawLine((int) Math.round(k * 64 - left), 0, (int) Math.round(k * 64 - left), h);
        }
        for (long k = (long) Math.floor(top / 64) + 1; k * 64 < top + h; k++) {
            g.drawLine(0, (int) Math.round(k * 64 - top), w, (int) Math.round(k * 64 - top));
        }
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (Gazetteer.Town t : towns.towns) {
            int px = (int) Math.round(x(t.lon, zoom) - left);
            int py = (int) Math.round(y(t.lat, zoom) - top);
            int r = Math.min(12, 2 + Math.max(0, zoom - 5));
            g.setColor(new Color(200, 80, 60));
            g.fillOval(px - r, py - r, 2 * r, 2 * r);
            text(g, 11, satellite ? Color.WHITE : Color.DARK_GRAY, t.name(), px + r + 2, py + 4);
        }
        g.setColor(new Color(40, 90, 230));
        g.setStroke(new BasicStroke(4));
        for (int i = 1; i < path.size(); i++) {
            g.drawLine((int) Math.round(x(path.get(i - 1)[1], zoom) - left), (int) Math.round(y(path.get(i - 1)[0], zoom) - top),
                    (int) Math.round(x(path.get(i)[1], zoom) - left), (int) Math.round(y(path.get(i)[0], zoom) - top));
        }
        g.setStroke(new BasicStroke(1));
        for (double[] m : markers) {
            int px = (int) Math.round(x(m[1], zoom) - left);
            int py = (int) Math.round(y(m[0], zoom) - top);
            g.setColor(new Color((int) m[2]));
            g.fillOval(px - 7, py - 18, 14, 14);
            g.fillPolygon(new int[]{px - 5, px + 5, px}, new int[]{py - 8, py - 8, py}, 3);
            g.setColor(Color.BLACK);
            g.drawOval(px - 7, py - 18, 14, 14);
            text(g, 10, Color.WHITE, m[3] == 0 ? "" : String.valueOf((char) m[3]), px - 3, py - 7);
        }
        text(g, 9, satellite ? Color.WHITE : Color.GRAY, String.format(Locale.ROOT, "stand-in map z%d %.5f,%.5f",
                zoom, center[0], center[1]), 3, h - 4);
        g.dispose();
        return new Reply(200, jpeg ? "image/jpeg" : "image/png", AppRoutes.encode(img, jpeg));
    }

    Reply googleCell(Request r) throws IOException {
        if (!r.path.equals("/glm/mmap") || !"POST".equals(r.method)) {
            return null;
        }
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(r.body));
        double[] c;
        try {
            in.readShort();
            in.readLong();
            for (int i = 0; i < 4; i++) {
                in.readUTF();
            }
            if (in.readByte() != 27) {
                return Reply.plain(400, "not a cell request");
            }
            // Only cid, lac, mnc and mcc are used: the 12 bytes and the UTF string before cid are
            // skipped, and the body after mcc is not read.
            in.skipBytes(12);
            in.readUTF();
            int cid = in.readInt();
            int lac = in.readInt();
            int mnc = in.readInt();
            c = cell(in.readInt(), mnc, lac, cid);
        } catch (IOException e) {
            return Reply.plain(400, "bad cell request: " + e);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeShort(0);
        out.writeByte(0);
        out.writeInt(c == null ? 1 : 0);
        out.writeInt(c == null ? 0 : (int) Math.round(c[0] * 1e6));
        out.writeInt(c == null ? 0 : (int) Math.round(c[1] * 1e6));
        out.writeInt(c == null ? 0 : (int) c[2]);
        out.writeInt(0);
        out.writeShort(0);
        return new Reply(200, "application/binary", bytes.toByteArray());
    }

    Reply yandexCell(Request r) {
        if (!r.path.startsWith("/cellid_location")) {
            return null;
        }
        double[] c = cell(integer(r.param("countrycode", ""), -1), integer(r.param("operatorid", ""), -1),
                integer(r.param("lac", ""), -1), integer(r.param("cellid", ""), -1));
        if (c == null) {
            return Reply.text(404, "text/xml", "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><code>6</code>"
                    + "<text>Not found</text></error>\n");
        }
        // d is the range in degrees of latitude, at 111300 m a degree, so nlatitude and nlongitude
        // lie one range north and east of the cell.
        double d = c[2] / 111300;
        return Reply.xml(String.format(Locale.ROOT, "<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<location source=\"FoundByCellid\">"
                + "\n <coordinates latitude=\"%.6f\" longitude=\"%.6f\" nlatitude=\"%.6f\" nlongitude=\"%.6f\"/>\n</location>\n",
                c[0], c[1], c[0] + d, c[1] + d / Math.cos(Math.toRadians(c[0]))));
    }

    /** {lat, lon, range m} of a cell, or null for an invalid one */
    private double[] cell(int mcc, int mnc, int lac, int cid) {
        if (mcc <= 0 || mnc < 0 || lac <= 0 || cid <= 0) {
            return null;
        }
        List<Gazetteer.Town> list = new ArrayList<>();
        for (Gazetteer.Town t : towns.towns) {
            if (COUNTRIES.contains(mcc + " " + t.country + ",") || COUNTRIES.endsWith(mcc + " " + t.country)) {
                list.add(t);
            }
        }
        // If the MCC matches no listed country, or no town lies in it, a town from the whole
        // gazetteer is chosen.
        list = list.isEmpty() ? towns.towns : list;
        Gazetteer.Town t = list.get((int) (Gazetteer.hash(mcc, mnc, lac) % list.size()));
        long k = Gazetteer.hash(mcc, mnc, lac, cid);
        // The town is picked by a hash of MCC, MNC and LAC, then shifted up to 0.027° (about 3 km)
        // each way by the digits of the cell's hash. The range is 500 m plus up to 2499 m.
        double lat = t.lat + (k % 1001 - 500) / 500.0 * 0.027;
        double lon = t.lon + (k / 1001 % 1001 - 500) / 500.0 * 0.027 / Math.cos(Math.toRadians(t.lat));
        return new double[]{lat, lon, 500 + k / 1002001 % 2500};
    }

    private static double x(double lon, int z) {
        return (lon + 180) / 360 * 256 * Math.pow(2, z);
    }

    private static double y(double lat, int z) {
        double s = Math.sin(Math.toRadians(Math.max(-85.0511, Math.min(85.0511, lat))));
        return (0.5 - Math.log((1 + s) / (1 - s)) / (4 * Math.PI)) * 256 * Math.pow(2, z);
    }

    private static int[] size(String s, char sep) {
        int i = s.indexOf(sep);
        return i < 0 ? null : new int[]{integer(s.substring(0, i), -1), integer(s.substring(i + 1), -1)};
    }

    private static boolean fits(int[] size) {
        return size != null && size[0] > 0 && size[1] > 0 && size[0] <= 2048 && size[1] <= 2048;
    }

    private static int integer(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** text where the machine has fonts; the picture without its text where it has none */
    static void text(Graphics2D g, int size, Color color, String s, int x, int y) {
        try {
            g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, size));
            g.setColor(color);
            g.drawString(s, x, y);
        } catch (Throwable e) {
            // no fonts on this machine
        }
    }
}
