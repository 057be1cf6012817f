/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): World Weather Online, free API v1,
 *   GET http://<any>.worldweatheronline.com/feed/weather.ashx?q=<lat,lon | town>&format=xml&num_of_days=5&key=...
 * (also /free/v1/weather.ashx). The XML is that of notes/core.md 5.1: <request>, <current_condition>, and
 * num_of_days (1..5, default 5) <weather> days from today (or from date=yyyy-mm-dd). The values are
 * computed from the coordinates and the date by a small climate model (latitude, season, hemisphere) with
 * a smooth day-to-day variation seeded by the place, so the same place and day always give the same
 * forecast. A town name is looked up in the gazetteer; an unknown town or coordinates out of range give
 * WWO's error XML.
 */
package standin;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Locale;

final class WeatherRoutes {
    private static final String NO_LOCATION = "Unable to find any matching weather location to the query submitted!";

    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE",
            "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private final Gazetteer towns;

    WeatherRoutes(Gazetteer towns) {
        this.towns = towns;
    }

    Reply worldWeatherOnline(Request r) {
        // The key parameter is never read, so any key or none at all is served, unlike World
        // Weather Online, which requires a valid API key.
        if (!r.path.equals("/feed/weather.ashx") && !r.path.equals("/free/v1/weather.ashx")) {
            return null;
        }
        String q = r.param("q", "").trim();
        if (q.isEmpty()) {
            return Reply.xml(error(NO_LOCATION));
        }
        if (!"xml".equalsIgnoreCase(r.param("format", "xml"))) {
            return Reply.plain(400, "The stand-in serves format=xml only");
        }
        int days = 5;
        try {
            days = Math.max(1, Math.min(5, Integer.parseInt(r.param("num_of_days", "5").trim())));
        } catch (NumberFormatException e) {
            // keep 5
        }
        LocalDate start = LocalDate.now();
        String date = r.param("date", "").trim();
        if (!date.isEmpty() && !date.equalsIgnoreCase("today")) {
            try {
                start = LocalDate.parse(date);
            } catch (DateTimeParseException e) {
                return Reply.xml(error("Invalid date. The date should be in yyyy-MM-dd format."));
            }
        }
        String type;
        String query;
        double lat;
        double lon;
        double[] c = Gazetteer.parseCoordinates(q);
        if (c != null) {
            lat = c[0];
            lon = c[1];
            if (!(Math.abs(lat) <= 90) || !(Math.abs(lon) <= 180)) {
                return Reply.xml(error(NO_LOCATION));
            }
            type = "LatLon";
            query = "Lat " + trim(q.substring(0, q.indexOf(','))) + " and Lon " + trim(q.substring(q.indexOf(',') + 1));
        } else {
            Gazetteer.Town t = towns.find(q);
            if (t == null) {
                return Reply.xml(error(NO_LOCATION));
            }
            lat = t.lat;
            lon = t.lon;
            type = "City";
            query = t.name() + ", " + t.country;
        }
        return Reply.xml(forecast(type, query, lat, lon, start, days, ZonedDateTime.now(ZoneOffset.UTC)));
    }

    static String forecast(String type, String query, double lat, double lon, LocalDate start, int days,
                           ZonedDateTime nowUtc) {
        StringBuilder x = new StringBuilder();
        x.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data>\n");
        x.append(" <request><type>").append(type).append("</type><query>").append(esc(query))
                .append("</query></request>\n");
        Day today = new Day(lat, lon, start);
        // local solar hour: the temperature of the day peaks at 15:00 and is lowest at 03:00
        double hour = nowUtc.getHour() + nowUtc.getMinute() / 60.0 + lon / 15.0;
        int temp = (int) Math.round(today.avg + (today.max - today.min) / 2.0 * Math.cos(2 * Math.PI * (hour - 15) / 24));
        x.append(" <current_condition>\n");
        // The observation time here is just the moment of the request in UTC, not the time of a
        // station report as in the real feed.
        x.append("  <observation_time>").append(nowUtc.format(DateTimeFormatter.ofPattern("hh:mm a", Locale.US)))
                .append("</observation_time><temp_C>").append(temp).append("</temp_C><temp_F>")
                .append(fahrenheit(temp)).append("</temp_F>\n");
        x.append("  <weatherCode>").append(today.code).append("</weatherCode>\n");
        x.append("  <weatherIconUrl><![CDATA[").append(iconUrl(today.code)).append("]]></weatherIconUrl>\n");
        x.append("  <weatherDesc><![CDATA[").append(description(today.code)).append(" ]]></weatherDesc>\n");
        x.append("  <windspeedMiles>").append(miles(today.windNowKmph)).append("</windspeedMiles><windspeedKmph>")
                .append(today.windNowKmph).append("</windspeedKmph><winddirDegree>").append(today.windDeg)
                .append("</winddirDegree>\n");
        x.append("  <winddir16Point>").append(point(today.windDeg)).append("</winddir16Point><precipMM>")
                .append(mm(today.precipMM / 4)).append("</precipMM><humidity>").append(today.humidity)
                .append("</humidity>\n");
        x.append("  <visibility>").append(today.visibility).append("</visibility><pressure>").append(today.pressure)
                .append("</pressure><cloudcover>").append(today.cloudcover).append("</cloudcover>\n");
        x.append(" </current_condition>\n");
        for (int i = 0; i < days; i++) {
            LocalDate date = start.plusDays(i);
            Day d = i == 0 ? today : new Day(lat, lon, date);
            x.append(" <weather>\n");
            x.append("  <date>").append(date).append("</date>\n");
            x.append("  <tempMaxC>").append(d.max).append("</tempMaxC><tempMaxF>").append(fahrenheit(d.max))
                    .append("</tempMaxF><tempMinC>").append(d.min).append("</tempMinC><tempMinF>")
                    .append(fahrenheit(d.min)).append("</tempMinF>\n");
            x.append("  <windspeedMiles>").append(miles(d.windKmph)).append("</windspeedMiles><windspeedKmph>")
                    .append(d.windKmph).append("</windspeedKmph>\n");
            x.append("  <winddirection>").append(point(d.windDeg)).append("</winddirection><winddir16Point>")
                    .append(point(d.windDeg)).append("</winddir16Point><winddirDegree>").append(d.windDeg)
                    .append("</winddirDegree>\n");
            x.append("  <weatherCode>").append(d.code).append("</weatherCode>\n");
            x.append("  <weatherIconUrl><![CDATA[").append(iconUrl(d.code)).append("]]></weatherIconUrl>\n");
            x.append("  <weatherDesc><![CDATA[").append(description(d.code)).append("]]></weatherDesc>\n");
            x.append("  <precipMM>").append(mm(d.precipMM)).append("</precipMM>\n");
            x.append(" </weather>\n");
        }
        x.append("</data>\n");
        return x.toString();
    }

    /** one day at one place: the model */
    static final class Day {
        final double avg;
        final int max;
        final int min;
        final int code;
        final double precipMM;
        final int windKmph;
        final int windNowKmph;
        final int windDeg;
        final int humidity;
        final int pressure;
        final int cloudcover;
        final int visibility;

        Day(double lat, double lon, LocalDate date) {
            long e = date.toEpochDay();
            double absLat = Math.abs(lat);
            // +1 in mid-July, -1 in mid-January; the other way round south of the equator
            double season = Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.25);
            if (lat < 0) {
                season = -season;
            }
            double annualMean = 27 - 0.6 * Math.max(0, absLat - 20);
            double amplitude = Math.min(15, 0.25 * absLat);
            double anomaly = 3 * wave(lat, lon, e, 7.3, 1) + 1.5 * wave(lat, lon, e, 3.1, 2);
            // wetness 0..1: clear sky below 0.3, precipitation above 0.62
            double wet = 0.5 + 0.3 * wave(lat, lon, e, 5.7, 3) + 0.2 * wave(lat, lon, e, 2.3, 4);
            avg = annualMean + amplitude * season + anomaly;
            double range = 10 - 6 * wet;
            max = (int) Math.round(avg + range / 2);
            min = (int) Math.round(avg - range / 2);
            double calm = 0.5 + 0.5 * wave(lat, lon, e, 4.3, 5);
            windKmph = (int) Math.round(6 + 14 * calm + (wet > 0.62 ? 6 : 0));
            windNowKmph = Math.max(0, windKmph - 3);
            windDeg = (int) (((Math.round(360 * phase(lat, lon, 6) + e * 23 + 60 * wave(lat, lon, e, 3.7, 7)) % 360) + 360) % 360);
            humidity = (int) Math.round(40 + 55 * wet);
            pressure = (int) Math.round(1013 + 10 * wave(lat, lon, e, 6.1, 8) - 12 * (wet - 0.5));
            if (wet < 0.3) {
                code = 113;
                cloudcover = (int) Math.round(wet * 40);
                precipMM = 0;
            } else if (wet < 0.45) {
                code = 116;
                cloudcover = (int) Math.round(25 + (wet - 0.3) * 160);
                precipMM = 0;
            } else if (wet < 0.55) {
                code = 119;
                cloudcover = (int) Math.round(60 + (wet - 0.45) * 200);
                precipMM = 0;
            } else if (wet < 0.62) {
                code = calm < 0.3 && avg > -5 && avg < 12 ? 143 : 122;
                cloudcover = (int) Math.round(85 + (wet - 0.55) * 200);
                precipMM = 0;
            } else {
                double i = (wet - 0.62) / 0.38;
                precipMM = Math.round((0.2 + i * i * 20) * 10) / 10.0;
                cloudcover = (int) Math.round(90 + i * 10);
                if (avg > 2) {
                    boolean warm = avg > 12;
                    code = i < 0.25 ? 176 : i < 0.5 ? (warm ? 353 : 296) : i < 0.75 ? (warm ? 356 : 302)
                            : (avg > 15 ? 389 : 308);
                } else if (avg >= -1) {
                    code = i < 0.4 ? 182 : i < 0.7 ? 317 : 320;
                } else {
                    code = i < 0.25 ? 179 : i < 0.5 ? 326 : i < 0.75 ? 332 : 338;
                }
            }
            visibility = code == 143 ? 4 : precipMM > 5 ? 5 : 10;
        }
    }

    /** a smooth wave over the days, -1..1, with a phase fixed by the place */
    private static double wave(double lat, double lon, long epochDay, double period, int salt) {
        return Math.sin(2 * Math.PI * (epochDay / period + phase(lat, lon, salt)));
    }

    /** 0..1, fixed by the place (to 0.1 degree) and the salt */
    private static double phase(double lat, double lon, int salt) {
        long h = Math.round(lat * 10) * 0x9E3779B97F4A7C15L ^ Math.round(lon * 10) * 0xC2B2AE3D27D4EB4FL
                ^ salt * 0x165667B19E3779F9L;
        h ^= h >>> 30;
        h *= 0xBF58476D1CE4E5B9L;
        h ^= h >>> 27;
        h *= 0x94D049BB133111EBL;
        h ^= h >>> 31;
        return (h >>> 11) * 0x1.0p-53;
    }

    static String description(int code) {
        switch (code) {
            case 113: return "Sunny";
            case 116: return "Partly Cloudy";
            case 119: return "Cloudy";
            case 122: return "Overcast";
            case 143: return "Mist";
            case 176: return "Patchy rain nearby";
            case 179: return "Patchy snow nearby";
            case 182: return "Patchy sleet nearby";
            case 296: return "Light rain";
            case 302: return "Moderate rain";
            case 308: return "Heavy rain";
            case 317: return "Light sleet";
            case 320: return "Moderate or heavy sleet";
            case 326: return "Light snow";
            case 332: return "Moderate snow";
            case 338: return "Heavy snow";
            case 353: return "Light rain shower";
            case 356: return "Moderate or heavy rain shower";
            case 389: return "Moderate or heavy rain in area with thunder";
            default: return "Unknown";
        }
    }

    private static String iconUrl(int code) {
        String icon;
        switch (code) {
            case 113: icon = "wsymbol_0001_sunny"; break;
            case 116: icon = "wsymbol_0002_sunny_intervals"; break;
            case 119: icon = "wsymbol_0003_white_cloud"; break;
            case 122: icon = "wsymbol_0004_black_low_cloud"; break;
            case 143: icon = "wsymbol_0006_mist"; break;
            case 176: case 353: icon = "wsymbol_0009_light_rain_showers"; break;
            case 356: icon = "wsymbol_0010_heavy_rain_showers"; break;
            case 179: icon = "wsymbol_0011_light_snow_showers"; break;
            case 182: case 317: icon = "wsymbol_0013_sleet_showers"; break;
            case 296: icon = "wsymbol_0017_cloudy_with_light_rain"; break;
            case 302: case 308: icon = "wsymbol_0018_cloudy_with_heavy_rain"; break;
            case 326: icon = "wsymbol_0019_cloudy_with_light_snow"; break;
            case 332: case 338: icon = "wsymbol_0020_cloudy_with_heavy_snow"; break;
            case 320: icon = "wsymbol_0021_cloudy_with_sleet"; break;
            case 389: icon = "wsymbol_0024_thunderstorms"; break;
            default: icon = "wsymbol_0999_unknown"; break;
        }
        return "http://www.worldweatheronline.com/images/wsymbols01_png_64/" + icon + ".png";
    }

    private static String error(String msg) {
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<data><error><msg>" + esc(msg) + "</msg></error></data>\n";
    }

    private static int fahrenheit(int c) {
        return (int) Math.round(c * 9 / 5.0 + 32);
    }

    private static int miles(int kmph) {
        return (int) Math.round(kmph / 1.609344);
    }

    private static String point(int deg) {
        return POINTS[(int) Math.round(deg / 22.5) % 16];
    }

    private static String mm(double v) {
        return String.format(Locale.ROOT, "%.1f", v);
    }

    private static String trim(String s) {
        return s.trim();
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
