/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the Google Maps web services that
 * GeoService calls, answered from the gazetteer (data/towns.txt):
 *   /maps/api/geocode/xml?address=<town>&sensor=false&language=ru   forward geocoding (GeoService.geocodeAddress):
 *        the first <location><lat>..</lat><lng>..</lng></location> is the town's; an unknown town gives
 *        <status>ZERO_RESULTS</status>. LF line ends and blank indentation, as the parser removes blanks and LF.
 *   /maps/api/geocode/json?address=<lat>,<lon>&sensor=false&language=ru   reverse geocoding
 *        (GeoService.reverseGeocode): "formatted_address" : "<nearest town>, <region>, <country>".
 *        Both forms accept either a town or "lat,lon".
 *   /maps/api/elevation/json?locations=<lat>,<lon>[|...]   "elevation" : <metres> (the nearest town's within
 *        50 km, else a smooth relief computed from the coordinates), written "elevation" : 144.0 as Google does.
 */
package standin;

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
            default:
                return null;
        }
    }

    /** the result of a geocoding query: a town, and the point asked for (its own, or the coordinates given) */
    private static final class Result {
        final Gazetteer.Town town;
        final double lat;
        final double lon;

        Result(Gazetteer.Town town, double lat, double lon) {
            this.town = town;
            this.lat = lat;
            this.lon = lon;
        }
    }

    private Result lookup(String address) {
        double[] c = Gazetteer.parseCoordinates(address);
        if (c != null) {
            if (!(Math.abs(c[0]) <= 90) || !(Math.abs(c[1]) <= 180)) {
                return null;
            }
            return new Result(towns.nearest(c[0], c[1]), c[0], c[1]);
        }
        Gazetteer.Town t = address.trim().isEmpty() ? null : towns.find(address);
        return t == null ? null : new Result(t, t.lat, t.lon);
    }

    private String geocodeXml(String address) {
        Result res = lookup(address);
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<GeocodeResponse>\n");
        if (res == null) {
            return x.append(" <status>ZERO_RESULTS</status>\n</GeocodeResponse>\n").toString();
        }
        Gazetteer.Town t = res.town;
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
        j.append("         \"formatted_address\" : \"").append(json(t.address())).append("\",\n");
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
            j.append("      {\n         \"elevation\" : ").append(String.format(Locale.ROOT, "%.10f", elevation(c[0], c[1])))
                    .append(",\n         \"location\" : {\n            \"lat\" : ").append(coord(c[0]))
                    .append(",\n            \"lng\" : ").append(coord(c[1]))
                    .append("\n         },\n         \"resolution\" : 152.7032318115234\n      }");
        }
        return j.append("\n   ],\n   \"status\" : \"OK\"\n}\n").toString();
    }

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

    private static String coord(double v) {
        return String.format(Locale.ROOT, "%.7f", v);
    }

    private static String json(String s) {
        return s.replace("\\", "\\\\").replace("\"", "\\\"");
    }
}
