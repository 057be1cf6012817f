/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): places and photos around a point. The world is a
 * grid of cells of 0.002 x 0.003 degrees; a hash of the cell (and of the service) decides whether a cell holds a
 * place, where in the cell, and which kind and name of data/places.txt it has, so the same area always shows the
 * same places. A place's id holds its cell, so an id alone gives the place back.
 *   POST altergeo.ru/openapi/v1/places/search/   form lat, lng, distance (m), [query], limit, offset:
 *        <response><places><place><id/><title><![CDATA[..]]></title><about/><lat/><lng/><distance/><country/>
 *        <city/><street/><image>http://altergeo.ru/images/places/ID.jpg</image></place>..., nearest first
 *   api.wikimapia.org/?function=box&lon_min=..&lat_min=..&lon_max=..&lat_max=..  | function=search&q=..&lat=..&lon=..
 *        &count=N   <folder><place id="ID" ><name/><location><lon/><lat/></location></place>...</folder>
 *   api.wikimapia.org/?function=object&id=ID   <wm><title/><place_local_name/><location><lon/><lat/><country/>
 *        <state/><place>town</place></location></wm>
 *   www.panoramio.com/map/get_panoramas.php?from=..&to=..&minx=..&miny=..&maxx=..&maxy=..&size=small|medium
 *        Panoramio's JSON on one line (LF only), non-ASCII as \\uXXXX, photos nearest the box centre first
 *   mw2.google.com/mw-panoramio/photos/<size>/ID.jpg and altergeo.ru/images/places/ID.jpg   the photo: a JPEG scene
 *        with the place's title
 * A query keeps the places whose title, kind or description holds it (case and "ё" ignored).
 */
package standin;

import java.io.IOException;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class PlaceRoutes {
    private static final int ALTERGEO = 0;
    private static final int WIKIMAPIA = 1;
    private static final int PANORAMIO = 2;

    private final GeoRoutes geo;
    private final List<String[]> kinds = new ArrayList<>();

    PlaceRoutes(GeoRoutes geo) {
        this.geo = geo;
        for (String line : Gazetteer.lines("places.txt")) {
            kinds.add(line.split("\\|"));
        }
    }

    private static final class Place {
        long id;
        double lat;
        double lon;
        String kind;
        String title;
        String about;
        double km;
    }

    /** the place of cell (i, j) for the service, or null when the cell holds none */
    private Place at(long i, long j, int service) {
        long k = Gazetteer.hash(service, i, j);
        if (k % 4 != 0) {
            return null;
        }
        Place p = new Place();
        p.id = ((i + 50000) * 200000 + j + 100000) * 10 + service;
        p.lat = (i + (k / 4 % 1000) / 1000.0) * 0.002;
        p.lon = (j + (k / 4000 % 1000) / 1000.0) * 0.003;
        String[] kind = kinds.get((int) (k / 4000000 % kinds.size()));
        String[] names = kind[2].split(";");
        p.kind = kind[0];
        p.title = kind[0] + " «" + names[(int) (k / 40000000 % names.length)] + "»";
        p.about = kind[1];
        return p;
    }

    private Place byId(String id) {
        try {
            long n = Long.parseLong(id.trim());
            return at(n / 10 / 200000 - 50000, n / 10 % 200000 - 100000, (int) (n % 10));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** the places of the box matching the query, nearest to (lat, lon) first */
    private List<Place> find(double minLat, double maxLat, double minLon, double maxLon, double lat, double lon,
                             String query, int service) {
        List<Place> found = new ArrayList<>();
        long i0 = (long) Math.floor(minLat / 0.002);
        long i1 = (long) Math.floor(maxLat / 0.002);
        long j0 = (long) Math.floor(minLon / 0.003);
        long j1 = (long) Math.floor(maxLon / 0.003);
        if ((i1 - i0 + 1) * (j1 - j0 + 1) > 400000) {
            return found;
        }
        String q = Gazetteer.normalize(query);
        for (long i = i0; i <= i1; i++) {
            for (long j = j0; j <= j1; j++) {
                Place p = at(i, j, service);
                if (p != null && p.lat >= minLat && p.lat <= maxLat && p.lon >= minLon && p.lon <= maxLon
                        && Gazetteer.normalize(p.title + " " + p.about).contains(q)) {
                    p.km = Gazetteer.distanceKm(lat, lon, p.lat, p.lon);
                    found.add(p);
                }
            }
        }
        found.sort(Comparator.comparingDouble(p -> p.km));
        return found;
    }

    Reply altergeo(Request r) throws IOException {
        if (r.path.startsWith("/images/places/")) {
            return photo(r.path.substring("/images/places/".length()), 320, 240);
        }
        if (!r.path.startsWith("/openapi/v1/places/search")) {
            return null;
        }
        Map<String, String> f = r.form();
        f.putAll(r.params);
        double[] c = Gazetteer.parseCoordinates(f.getOrDefault("lat", "") + "," + f.getOrDefault("lng", ""));
        if (c == null) {
            return Reply.xml("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><status>error</status>"
                    + "<message>lat and lng required</message></response>\n");
        }
        double radius = Math.max(1, Math.min(50000, number(f.get("distance"), 1000)));
        double d = radius / 111300;
        double dLon = d / Math.cos(Math.toRadians(c[0]));
        List<Place> all = find(c[0] - d, c[0] + d, c[1] - dLon, c[1] + dLon, c[0], c[1], f.getOrDefault("query", ""), ALTERGEO);
        all.removeIf(p -> p.km * 1000 > radius);
        int offset = (int) number(f.get("offset"), 0);
        int limit = (int) number(f.get("limit"), 50);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<response><status>ok</status><count>")
                .append(all.size()).append("</count>\n<places>\n");
        for (int n = Math.max(0, offset); n < Math.min(all.size(), offset + limit); n++) {
            Place p = all.get(n);
            List<String> a = geo.addressOf(p.lat, p.lon, true);
            x.append("<place><id>").append(p.id).append("</id><title><![CDATA[").append(p.title)
                    .append("]]></title><about><![CDATA[").append(p.about).append("<br>").append(p.kind)
                    .append(" в городе ").append(a.get(2)).append("]]></about><lat>").append(GeoRoutes.coord(p.lat))
                    .append("</lat><lng>").append(GeoRoutes.coord(p.lon)).append("</lng><distance>")
                    .append(Math.round(p.km * 1000)).append("</distance><country>").append(a.get(4))
                    .append("</country><city>").append(a.get(2)).append("</city><street>").append(a.get(0))
                    .append(", ").append(a.get(1)).append("</street><image>http://altergeo.ru/images/places/")
                    .append(p.id).append(".jpg</image></place>\n");
        }
        return Reply.xml(x.append("</places>\n</response>\n").toString());
    }

    Reply wikimapia(Request r) {
        String function = r.param("function", "");
        if (function.equals("object")) {
            Place p = byId(r.param("id", ""));
            if (p == null) {
                return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<error><code>1004</code>"
                        + "<message>Object not found</message></error>\n");
            }
            List<String> a = geo.addressOf(p.lat, p.lon, true);
            // Wikimapia's object reply carries the object's own recorded data. Here country, state
            // and town are those of the nearest gazetteer town, and the local name is the title
            // passed through InfoRoutes.latin.
            return Reply.xml("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<wm><id>" + p.id
                    + "</id><object_type>1</object_type><language>ru</language><title>" + WeatherRoutes.esc(p.title)
                    + "</title><description>" + WeatherRoutes.esc(p.about) + "</description><place_local_name>"
                    + WeatherRoutes.esc(InfoRoutes.latin(p.title)) + "</place_local_name>\n<location><lon>"
                    + GeoRoutes.coord(p.lon) + "</lon><lat>" + GeoRoutes.coord(p.lat) + "</lat><country>" + a.get(4)
                    + "</country><state>" + a.get(3) + "</state><place>" + a.get(2) + "</place></location></wm>\n");
        }
        List<Place> list;
        if (function.equals("box")) {
            double minLat = number(r.param("lat_min", ""), 0);
            double maxLat = number(r.param("lat_max", ""), 0);
            double minLon = number(r.param("lon_min", ""), 0);
            double maxLon = number(r.param("lon_max", ""), 0);
            list = find(minLat, maxLat, minLon, maxLon, (minLat + maxLat) / 2, (minLon + maxLon) / 2, "", WIKIMAPIA);
        } else if (function.equals("search")) {
            double lat = number(r.param("lat", ""), 0);
            double lon = number(r.param("lon", ""), 0);
            list = find(lat - 0.1, lat + 0.1, lon - 0.15, lon + 0.15, lat, lon, r.param("q", ""), WIKIMAPIA);
        } else {
            return null;
        }
        int count = (int) number(r.param("count", ""), 50);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<folder language=\"ru\" found=\"")
                .append(list.size()).append("\">\n");
        for (int n = 0; n < Math.min(count, list.size()); n++) {
            Place p = list.get(n);
            x.append("<place id=\"").append(p.id).append("\"><name>").append(WeatherRoutes.esc(p.title))
                    .append("</name><location><lon>").append(GeoRoutes.coord(p.lon)).append("</lon><lat>")
                    .append(GeoRoutes.coord(p.lat)).append("</lat></location></place>\n");
        }
        return Reply.xml(x.append("</folder>\n").toString());
    }

    Reply panoramio(Request r) {
        if (!r.path.equals("/map/get_panoramas.php")) {
            return null;
        }
        double minLon = number(r.param("minx", ""), 0);
        double minLat = number(r.param("miny", ""), 0);
        double maxLon = number(r.param("maxx", ""), 0);
        double maxLat = number(r.param("maxy", ""), 0);
        List<Place> list = find(minLat, maxLat, minLon, maxLon, (minLat + maxLat) / 2, (minLon + maxLon) / 2, "", PANORAMIO);
        int from = (int) number(r.param("from", ""), 0);
        int to = (int) number(r.param("to", ""), 20);
        String size = r.param("size", "medium");
        boolean small = size.equals("small");
        StringBuilder j = new StringBuilder("{\"count\":").append(list.size()).append(",\"has_more\":")
                .append(to < list.size()).append(",\"map_location\":{\"lat\":")
                .append(GeoRoutes.coord((minLat + maxLat) / 2)).append(",\"lon\":")
                .append(GeoRoutes.coord((minLon + maxLon) / 2)).append(",\"panoramio_zoom\":3},\"photos\":[");
        for (int n = Math.max(0, from); n < Math.min(list.size(), to); n++) {
            Place p = list.get(n);
            // Panoramio gave each photo its own size, upload date and owner. Here every listed
            // photo is 500×375, or 240×180 for size small, and its upload date and owner id come
            // from a hash of the place id.
            long k = Gazetteer.hash(p.id);
            long owner = 1000 + k % 9000;
            j.append(n > from ? "," : "").append("{\"photo_id\":").append(p.id).append(",\"photo_title\":\"")
                    .append(json(p.title)).append("\",\"photo_url\":\"http://www.panoramio.com/photo/").append(p.id)
                    .append("\",\"photo_file_url\":\"http://mw2.google.com/mw-panoramio/photos/").append(size).append('/')
                    .append(p.id).append(".jpg\",\"longitude\":").append(GeoRoutes.coord(p.lon)).append(",\"latitude\":")
                    .append(GeoRoutes.coord(p.lat)).append(",\"width\":").append(small ? 240 : 500).append(",\"height\":")
                    .append(small ? 180 : 375).append(",\"upload_date\":\"")
                    .append(LocalDate.of(2006, 1, 1).plusDays(k / 9000 % 2500).format(DateTimeFormatter.ofPattern("dd MMMM yyyy", Locale.US)))
                    .append("\",\"owner_id\":").append(owner).append(",\"owner_name\":\"").append(json("Фотограф " + owner))
                    .append("\",\"owner_url\":\"http://www.panoramio.com/user/").append(owner).append("\"}");
        }
        return Reply.json(j.append("]}\n").toString());
    }

    Reply panoramioPhoto(Request r) throws IOException {
        String[] f = r.path.split("/");
        if (f.length != 5 || !f[1].equals("mw-panoramio") || !f[4].endsWith(".jpg")) {
            return null;
        }
        // Panoramio served each size name at its own scale, with thumbnail and mini_square far
        // smaller than small. This stub draws thumbnail and mini_square at 240×180 like small, and
        // any other size name at 500×375.
        boolean small = f[3].equals("small") || f[3].equals("thumbnail") || f[3].equals("mini_square");
        return photo(f[4], small ? 240 : 500, small ? 180 : 375);
    }

    /** the picture of place ID.jpg: a scene fixed by the id, captioned with the title */
    private Reply photo(String file, int w, int h) throws IOException {
        Place p = file.endsWith(".jpg") ? byId(file.substring(0, file.length() - 4)) : null;
        // The real hosts return a stored photograph. This stub draws a picture for any id that
        // maps to a place, with the scene chosen by a hash of the id and the title as its caption.
        return p == null ? null : new Reply(200, "image/jpeg", AppRoutes.picture(Gazetteer.hash(p.id), w, h, p.title));
    }

    private static double number(String s, double def) {
        try {
            return s == null ? def : Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** a JSON string body with every non-ASCII character as \\uXXXX */
    private static String json(String s) {
        StringBuilder b = new StringBuilder();
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') {
                b.append('\\').append(c);
            } else if (c < 0x20 || c > 0x7e) {
                b.append(String.format("\\u%04x", (int) c));
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
}
