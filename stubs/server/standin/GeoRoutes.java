/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the Google Maps web services that
 * GeoService calls, answered from the gazetteer (data/towns.txt):
 *   /maps/api/geocode/xml?address=<town>&sensor=false&language=ru   forward geocoding (GeoService.geocode):
 *        the first <location><lat>..</lat><lng>..</lng></location> is the town's; an unknown town gives
 *        <status>ZERO_RESULTS</status>. LF line ends and blank indentation, as the parser removes blanks and LF.
 *   /maps/api/geocode/json?address=<lat>,<lon>&sensor=false&language=ru   reverse geocoding
 *        (GeoService.reverseGeocode): "formatted_address" : "<nearest town>, <region>, <country>".
 *        Both forms accept either a town or "lat,lon".
 *   /maps/api/elevation/json?locations=<lat>,<lon>[|...]   "elevation" : <metres> (the nearest town's within
 *        50 km, else a smooth relief computed from the coordinates), written "elevation" : 144.0 as Google does.
 *   /maps/api/directions/xml?origin=..&destination=..&language=ru   a driving route (GeoService.loadDirections): the
 *        straight line between the two places bent at a few points fixed by them; Google's layout, all <step>s first
 *        (English html_instructions with escaped tags, which the app translates itself) and then the leg's fields.
 * A street address ("Украина,Полтавская область,Кременчуг,Садовая,1") is its town's point moved by up to 2 km, fixed
 * by the rest of the text; a point off a town centre is given a street and house (fixed by the point to ~100 m).
 * Yandex's geocoder, http://geocode-maps.yandex.ru/1.x/?format=xml&geocode=<text | lon,lat>: ymaps XML with the
 * first <text> (country first, always down to the house) and the first <pos>lon lat</pos>.
 */
package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class GeoRoutes {
    private final Gazetteer towns;

    GeoRoutes(Gazetteer towns) {
        this.towns = towns;
    }

    Reply googleMapsApi(Request r) {
        switch (r.path) {
            case "/maps/api/geocode/xml":
                return Reply.xml(geocodeXml(r.param("address", "")));
            case "/maps/api/geocode/json":
                return Reply.json(geocodeJson(r.param("address", r.param("latlng", ""))));
            case "/maps/api/elevation/json":
                return Reply.json(elevationJson(r.param("locations", "")));
            case "/maps/api/directions/xml":
                return Reply.xml(directions(r.param("origin", ""), r.param("destination", ""),
                        r.param("language", "en").startsWith("ru")));
            default:
                return null;
        }
    }

    /** the result of a geocoding query: a town, and the point asked for (its own, or the coordinates given) */
    static final class Result {
        final Gazetteer.Town town;
        final double lat;
        final double lon;

        Result(Gazetteer.Town town, double lat, double lon) {
            this.town = town;
            this.lat = lat;
            this.lon = lon;
        }
    }

    static final String[] STREETS = {"улица Садовая", "улица Ленина", "проспект Мира", "улица Советская",
            "улица Центральная", "улица Школьная", "Набережная улица", "улица Первомайская", "улица Гагарина",
            "улица Пушкина", "улица Шевченко", "Лесная улица"};

    /** the address of a point, finest part first: [street, house,] town, region (the town when none), country */
    List<String> addressOf(double lat, double lon, boolean house) {
        Gazetteer.Town t = towns.nearest(lat, lon);
        List<String> a = new ArrayList<>();
        if (house || Gazetteer.distanceKm(lat, lon, t.lat, t.lon) > 0.3) {
            long h = Gazetteer.hash(Math.round(lat * 1000), Math.round(lon * 1000));
            a.add(STREETS[(int) (h % STREETS.length)]);
            a.add(String.valueOf(1 + h / 16 % 60));
        }
        a.add(t.name());
        a.add(t.region.isEmpty() ? t.name() : t.region);
        a.add(t.country);
        return a;
    }

    Result lookup(String address) {
        double[] c = Gazetteer.parseCoordinates(address);
        if (c != null) {
            if (!(Math.abs(c[0]) <= 90) || !(Math.abs(c[1]) <= 180)) {
                return null;
            }
            return new Result(towns.nearest(c[0], c[1]), c[0], c[1]);
        }
        Gazetteer.Town t = address.trim().isEmpty() ? null : towns.find(address);
        if (t == null) {
            return null;
        }
        StringBuilder rest = new StringBuilder();
        List<String> known = new ArrayList<>();
        for (String n : t.names) {
            known.add(Gazetteer.normalize(n));
        }
        known.add(Gazetteer.normalize(t.region));
        known.add(Gazetteer.normalize(t.country));
        for (String piece : address.split(",")) {
            String p = Gazetteer.normalize(piece);
            if (!p.isEmpty() && !known.contains(p) && !p.endsWith(" область")) {
                rest.append(p).append(',');
            }
        }
        if (rest.length() == 0) {
            return new Result(t, t.lat, t.lon);
        }
        long h = Gazetteer.hash(rest);
        // Google geocodes a street address to the street itself. This stub keeps the town's centre
        // and moves it by an offset that a hash of the leftover text decides, so the same text
        // always gives the same point, but not a real street position.
        double dLat = (h % 2001 - 1000) / 1000.0 * 0.015;
        double dLon = (h / 2001 % 2001 - 1000) / 1000.0 * 0.015 / Math.cos(Math.toRadians(t.lat));
        return new Result(t, t.lat + dLat, t.lon + dLon);
    }

    private String geocodeXml(String address) {
        Result res = lookup(address);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
        if (res == null) {
            return x.append(" <status>ZERO_RESULTS</status>\n</GeocodeResponse>\n").toString();
        }
        Gazetteer.Town t = res.town;
        // Google sets types, location_type and viewport to fit each result. Here every hit is a
        // locality with location_type APPROXIMATE and a fixed box of 0.1° latitude and 0.15°
        // longitude either side, even for a street address.
        x.append(" <status>OK</status>\n <result>\n  <type>locality</type>\n  <type>political</type>\n");
        x.append("  <formatted_address>").append(WeatherRoutes.esc(t.address())).append("</formatted_address>\n");
        component(x, t.name(), "locality");
        if (!t.region.isEmpty()) {
            component(x, t.region, "administrative_area_level_1");
        }
        component(x, t.country, "country");
        x.append("  <geometry>\n   <location>\n    <lat>").append(coord(res.lat)).append("</lat>\n    <lng>")
                .append(coord(res.lon)).append("</lng>\n   </location>\n");
        x.append("   <location_type>APPROXIMATE</location_type>\n   <viewport>\n");
        x.append("    <southwest>\n     <lat>").append(coord(res.lat - 0.1)).append("</lat>\n     <lng>")
                .append(coord(res.lon - 0.15)).append("</lng>\n    </southwest>\n");
        x.append("    <northeast>\n     <lat>").append(coord(res.lat + 0.1)).append("</lat>\n     <lng>")
                .append(coord(res.lon + 0.15)).append("</lng>\n    </northeast>\n");
        x.append("   </viewport>\n  </geometry>\n </result>\n</GeocodeResponse>\n");
        return x.toString();
    }

    private static void component(StringBuilder x, String name, String type) {
        x.append("  <address_component>\n   <long_name>").append(WeatherRoutes.esc(name))
                .append("</long_name>\n   <short_name>").append(WeatherRoutes.esc(name))
                .append("</short_name>\n   <type>").append(type).append("</type>\n   <type>political</type>\n")
                .append("  </address_component>\n");
    }

    private String geocodeJson(String address) {
        Result res = lookup(address);
        if (res == null) {
            return "{\n   \"results\" : [],\n   \"status\" : \"ZERO_RESULTS\"\n}\n";
        }
        Gazetteer.Town t = res.town;
        StringBuilder j = new StringBuilder("{\n   \"results\" : [\n      {\n         \"address_components\" : [\n");
        j.append(jsonComponent(t.name(), "locality")).append(",\n");
        if (!t.region.isEmpty()) {
            j.append(jsonComponent(t.region, "administrative_area_level_1")).append(",\n");
        }
        j.append(jsonComponent(t.country, "country")).append("\n         ],\n");
        j.append("         \"formatted_address\" : \"").append(json(String.join(", ", addressOf(res.lat, res.lon, false))))
                .append("\",\n");
        j.append("         \"geometry\" : {\n            \"location\" : {\n               \"lat\" : ")
                .append(coord(res.lat)).append(",\n               \"lng\" : ").append(coord(res.lon))
                .append("\n            },\n            \"location_type\" : \"APPROXIMATE\"\n         },\n");
        j.append("         \"types\" : [ \"locality\", \"political\" ]\n      }\n   ],\n   \"status\" : \"OK\"\n}\n");
        return j.toString();
    }

    private static String jsonComponent(String name, String type) {
        return "            {\n               \"long_name\" : \"" + json(name) + "\",\n               \"short_name\" : \""
                + json(name) + "\",\n               \"types\" : [ \"" + type + "\", \"political\" ]\n            }";
    }

    private String elevationJson(String locations) {
        StringBuilder j = new StringBuilder("{\n   \"results\" : [\n");
        String[] points = locations.split("\\|");
        int n = 0;
        for (String p : points) {
            double[] c = Gazetteer.parseCoordinates(p);
            if (c == null || !(Math.abs(c[0]) <= 90) || !(Math.abs(c[1]) <= 180)) {
                return "{\n   \"results\" : [],\n   \"status\" : \"INVALID_REQUEST\"\n}\n";
            }
            if (n++ > 0) {
                j.append(",\n");
            }
            // Google reports the resolution of the data used for each point, which varies by
            // place. This stub gives the same resolution figure for every point.
            j.append("      {\n         \"elevation\" : ").append(String.format(Locale.ROOT, "%.10f", elevation(c[0], c[1])))
                    .append(",\n         \"location\" : {\n            \"lat\" : ").append(coord(c[0]))
                    .append(",\n            \"lng\" : ").append(coord(c[1]))
                    .append("\n         },\n         \"resolution\" : 152.7032318115234\n      }");
        }
        return j.append("\n   ],\n   \"status\" : \"OK\"\n}\n").toString();
    }

    /**
     * Google reads heights from terrain data. This stub takes the nearest gazetteer town's height,
     * blends it linearly into a sine-based relief over 50 km, and uses the relief alone beyond
     * that, so the terrain is invented.
     */
    private double elevation(double lat, double lon) {
        Gazetteer.Town t = towns.nearest(lat, lon);
        double km = Gazetteer.distanceKm(lat, lon, t.lat, t.lon);
        double relief = Math.max(0, 200 + 150 * Math.sin(Math.toRadians(lat * 7)) * Math.cos(Math.toRadians(lon * 5)));
        if (km < 50) {
            // the town's height near the town, blending into the relief further away
            return t.elevation + (relief - t.elevation) * (km / 50);
        }
        return relief;
    }

    Reply yandexGeocoder(Request r) {
        if (!r.path.startsWith("/1.x")) {
            return null;
        }
        String q = r.param("geocode", "");
        double[] c = Gazetteer.parseCoordinates(q);
        Result res = lookup(c == null ? q : c[1] + "," + c[0]);
        // Yandex can list several matches, up to the requested count. This stub gives at most one
        // featureMember, reports found as 0 or 1 and results as 10 whatever was asked, and always
        // claims kind house with precision exact.
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<ymaps xmlns=\"http://maps.yandex.ru/ymaps/1.x\">\n"
                + "<GeoObjectCollection>\n<metaDataProperty><GeocoderResponseMetaData><request>")
                .append(WeatherRoutes.esc(q)).append("</request><found>").append(res == null ? 0 : 1)
                .append("</found><results>10</results></GeocoderResponseMetaData></metaDataProperty>\n");
        if (res != null) {
            List<String> a = addressOf(res.lat, res.lon, true);
            String name = a.get(0) + ", " + a.get(1);
            x.append("<featureMember><GeoObject><metaDataProperty><GeocoderMetaData><kind>house</kind><text>")
                    .append(WeatherRoutes.esc(a.get(4) + ", " + a.get(3) + ", " + a.get(2) + ", " + name)).append("</text><precision>exact</precision>")
                    .append("</GeocoderMetaData></metaDataProperty>\n<name>").append(WeatherRoutes.esc(name))
                    .append("</name><Point><pos>").append(coord(res.lon)).append(' ').append(coord(res.lat))
                    .append("</pos></Point></GeoObject></featureMember>\n");
        }
        return Reply.xml(x.append("</GeoObjectCollection>\n</ymaps>\n").toString());
    }

    private static final String[] POINTS8 = {"north", "northeast", "east", "southeast", "south", "southwest", "west",
            "northwest"};

    private String directions(String from, String to, boolean ru) {
        Result a = lookup(from);
        Result b = lookup(to);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<DirectionsResponse>\n <status>");
        if (a == null || b == null) {
            return x.append("NOT_FOUND</status>\n</DirectionsResponse>\n").toString();
        }
        // the road: the straight line bent at n-1 points, off it by up to a tenth of its length
        double km = Gazetteer.distanceKm(a.lat, a.lon, b.lat, b.lon);
        // Google's route follows roads. Here the road has 2 to 8 straight segments, one more per
        // 20 km, and a hash of the two query strings fixes the bends, so the same pair always
        // gives the same route.
        int n = (int) Math.max(2, Math.min(8, 2 + km / 20));
        long h = Gazetteer.hash(from, to);
        double[][] p = new double[n + 1][];
        for (int i = 0; i <= n; i++) {
            double f = i / (double) n;
            double off = i == 0 || i == n ? 0 : ((h >> (i * 5) & 31) - 15) / 150.0;
            p[i] = new double[]{a.lat + f * (b.lat - a.lat) - off * (b.lon - a.lon), a.lon + f * (b.lon - a.lon) + off * (b.lat - a.lat)};
        }
        x.append("OK</status>\n <route>\n  <summary>").append(STREETS[(int) (h % STREETS.length)]).append("</summary>\n  <leg>\n");
        double total = 0;
        double seconds = 0;
        double lastBearing = 0;
        for (int i = 0; i < n; i++) {
            // Google measures along the roads and times trips by road speeds. This stub stretches
            // each straight segment by 1.25 and drives it at a flat 30 km/h for trips under 15 km,
            // else 70 km/h.
            double d = Gazetteer.distanceKm(p[i][0], p[i][1], p[i + 1][0], p[i + 1][1]) * 1.25;
            double s = d / (km < 15 ? 30 : 70) * 3600;
            double bearing = Math.toDegrees(Math.atan2((p[i + 1][1] - p[i][1]) * Math.cos(Math.toRadians(p[i][0])),
                    p[i + 1][0] - p[i][0]));
            double turn = ((bearing - lastBearing) % 360 + 540) % 360 - 180;
            lastBearing = bearing;
            // Street names in the steps and the summary come from STREETS by the hash, not from
            // any real road along the line.
            String street = "&lt;b&gt;" + STREETS[(int) ((h >> i) % STREETS.length)] + "&lt;/b&gt;";
            String text = i == 0 ? "Head &lt;b&gt;" + POINTS8[(int) Math.round((bearing + 360) % 360 / 45) % 8] + "&lt;/b&gt; on " + street
                    : Math.abs(turn) < 30 ? "Continue onto " + street
                    : "Turn &lt;b&gt;" + (turn > 0 ? "right" : "left") + "&lt;/b&gt; onto " + street;
            if (i == n - 1) {
                text += "&lt;div&gt;Destination will be on the " + (h % 2 == 0 ? "right" : "left") + "&lt;/div&gt;";
            }
            x.append("   <step>\n    <travel_mode>DRIVING</travel_mode>\n");
            location(x, "start_location", p[i][0], p[i][1]);
            location(x, "end_location", p[i + 1][0], p[i + 1][1]);
            x.append("    <polyline>\n     <points>").append(polyline(p[i], p[i + 1])).append("</points>\n    </polyline>\n");
            measure(x, "duration", Math.round(s), duration(s, ru));
            x.append("    <html_instructions>").append(text).append("</html_instructions>\n");
            measure(x, "distance", Math.round(d * 1000), distance(d, ru));
            x.append("   </step>\n");
            total += d;
            seconds += s;
        }
        measure(x, "duration", Math.round(seconds), duration(seconds, ru));
        measure(x, "distance", Math.round(total * 1000), distance(total, ru));
        location(x, "start_location", a.lat, a.lon);
        location(x, "end_location", b.lat, b.lon);
        x.append("   <start_address>").append(WeatherRoutes.esc(String.join(", ", addressOf(a.lat, a.lon, false))))
                .append("</start_address>\n   <end_address>").append(WeatherRoutes.esc(String.join(", ", addressOf(b.lat, b.lon, false))))
                .append("</end_address>\n  </leg>\n  <copyrights>Map data ©2012 Google</copyrights>\n");
        x.append("  <overview_polyline>\n   <points>").append(polyline(p)).append("</points>\n  </overview_polyline>\n");
        return x.append(" </route>\n</DirectionsResponse>\n").toString();
    }

    private static void location(StringBuilder x, String tag, double lat, double lon) {
        x.append("    <").append(tag).append(">\n     <lat>").append(coord(lat)).append("</lat>\n     <lng>")
                .append(coord(lon)).append("</lng>\n    </").append(tag).append(">\n");
    }

    private static void measure(StringBuilder x, String tag, long value, String text) {
        x.append("    <").append(tag).append(">\n     <value>").append(value).append("</value>\n     <text>").append(text)
                .append("</text>\n    </").append(tag).append(">\n");
    }

    private static String duration(double seconds, boolean ru) {
        long m = Math.max(1, Math.round(seconds / 60));
        String mins = ru ? m % 60 + " мин." : m % 60 + (m % 60 == 1 ? " min" : " mins");
        return m < 60 ? mins : (ru ? m / 60 + " ч. " : m / 60 + (m / 60 == 1 ? " hour " : " hours ")) + mins;
    }

    private static String distance(double km, boolean ru) {
        if (km < 1) {
            return Math.round(km * 100) * 10 + (ru ? " м" : " m");
        }
        String v = String.format(Locale.ROOT, "%.1f", km);
        return ru ? v.replace('.', ',') + " км" : v + " km";
    }

    /** Google's encoded polyline of the points {lat, lon} */
    static String polyline(double[]... points) {
        StringBuilder s = new StringBuilder();
        long lastLat = 0;
        long lastLon = 0;
        for (double[] pt : points) {
            long lat = Math.round(pt[0] * 1e5);
            long lon = Math.round(pt[1] * 1e5);
            for (long v : new long[]{lat - lastLat, lon - lastLon}) {
                v = v < 0 ? ~(v << 1) : v << 1;
                while (v >= 0x20) {
                    s.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                s.append((char) (v + 63));
            }
            lastLat = lat;
            lastLon = lon;
        }
        return s.toString();
    }

    static String coord(double v) {
        return String.format(Locale.ROOT, "%.7f", v);
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
