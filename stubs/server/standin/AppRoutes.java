/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the app's own servers.
 *   http://weather-app.example/res/weather/<n>.jpg   background photo n (0..4): a JPEG drawn at run time
 *        (sky, sun or moon, hills; the scene depends on n), 240x320 unless the query gives size=WxH or w=&h=
 *   http://weather-app.example/Skl-Weather.jad       update check (UpdateCheckThread, "Проверить"): a JAD whose
 *   http://weather-app.example/Skl-Weather_test.jad  MIDlet-Version is -Dstandin.appVersion (default 3.0,
 *        the app's own), so no forced update is triggered; the same JADs (and _old, _se) on downloads.example
 *   http://weather-app.example/last.txt              the changelog text
 *   http://stats.example/salat/put.php?version=..&action=uptime&platform=..   exit statistics: "OK <action> ..."
 */
package standin;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.time.LocalDate;
import java.util.Random;
import javax.imageio.ImageIO;

final class AppRoutes {
    private final String appVersion;

    AppRoutes(String appVersion) {
        this.appVersion = appVersion;
    }

    Reply weatherApp(Request r) throws IOException {
        String p = r.path;
        if (p.startsWith("/res/weather/") && p.endsWith(".jpg")) {
            int n;
            try {
                n = Integer.parseInt(p.substring("/res/weather/".length(), p.length() - 4));
            } catch (NumberFormatException e) {
                return null;
            }
            if (n < 0 || n > 4) {
                return null;
            }
            int w = 240;
            int h = 320;
            String size = r.param("size", "");
            int x = size.indexOf('x');
            try {
                if (x > 0) {
                    w = Integer.parseInt(size.substring(0, x).trim());
                    h = Integer.parseInt(size.substring(x + 1).trim());
                } else {
                    w = Integer.parseInt(r.param("w", "" + w).trim());
                    h = Integer.parseInt(r.param("h", "" + h).trim());
                }
            } catch (NumberFormatException e) {
                return Reply.plain(400, "bad size");
            }
            if (w < 1 || h < 1 || w > 2048 || h > 2048) {
                return Reply.plain(400, "bad size");
            }
            return new Reply(200, "image/jpeg", photo(n, w, h));
        }
        switch (p) {
            case "/Skl-Weather.jad":
            case "/Skl-Weather_test.jad":
            case "/Skl-Weather_old.jad":
            case "/Skl-Weather_se.jad":
                return Reply.text(200, "text/vnd.sun.j2me.app-descriptor", jad(p.substring(1, p.length() - 4)));
            case "/last.txt":
                return Reply.plain(200, "Версия " + appVersion + " (" + LocalDate.now() + "):\n"
                        + "- прогноз World Weather Online на 5 дней\n- фоновые фото погоды\n");
            default:
                return null;
        }
    }

    Reply stats(Request r) {
        if (!r.path.equals("/salat/put.php")) {
            return null;
        }
        String action = r.param("action", "");
        if (action.isEmpty()) {
            return Reply.plain(400, "no action");
        }
        return Reply.plain(200, "OK " + action + " version=" + r.param("version", "") + " platform="
                + r.param("platform", ""));
    }

    private String jad(String name) {
        return "MIDlet-Name: SKL-Weather\n"
                + "MIDlet-Version: " + appVersion + "\n"
                + "MIDlet-Vendor: SKL\n"
                + "MIDlet-1: SKL-Weather, /icon.png, unnamed.main\n"
                + "MIDlet-Jar-URL: " + name + ".jar\n"
                + "MicroEdition-Profile: MIDP-2.0\n"
                + "MicroEdition-Configuration: CLDC-1.1\n";
    }

    /** scene n: 0 clear day, 1 sunset, 2 overcast, 3 night, 4 morning */
    static byte[] photo(int n, int w, int h) throws IOException {
        return encode(scene(n, w, h), true);
    }

    /** scene n (any int) as a JPEG with a caption strip at its foot (photos of places, Street View, calendar) */
    static byte[] picture(long n, int w, int h, String caption) throws IOException {
        BufferedImage img = scene((int) Math.abs(n % 5), w, h);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0, 0, 0, 140));
        g.fillRect(0, h - 20, w, 20);
        MapRoutes.text(g, 12, Color.WHITE, caption, 5, h - 6);
        g.dispose();
        return encode(img, true);
    }

    /** the picture as JPEG (else PNG) bytes */
    static byte[] encode(BufferedImage img, boolean jpeg) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        if (!ImageIO.write(img, jpeg ? "jpg" : "png", out)) {
            throw new IOException("no image writer");
        }
        return out.toByteArray();
    }

    static BufferedImage scene(int n, int w, int h) {
        Color[][] skies = {
                {new Color(40, 110, 210), new Color(160, 205, 250)},
                {new Color(70, 40, 120), new Color(250, 150, 60)},
                {new Color(110, 115, 125), new Color(190, 195, 200)},
                {new Color(5, 10, 40), new Color(30, 45, 100)},
                {new Color(120, 170, 230), new Color(250, 220, 170)}};
        Color[] grounds = {new Color(60, 140, 60), new Color(70, 60, 50), new Color(80, 100, 80),
                new Color(15, 25, 20), new Color(90, 150, 70)};
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setPaint(new GradientPaint(0, 0, skies[n][0], 0, h * 0.7f, skies[n][1]));
        g.fillRect(0, 0, w, h);
        Random random = new Random(n * 31L + w * 7L + h);
        if (n == 3) {
            g.setColor(Color.WHITE);
            for (int i = 0; i < w * h / 600; i++) {
                g.fillRect(random.nextInt(w), random.nextInt(h * 2 / 3), 1, 1);
            }
        }
        int r = Math.max(4, Math.min(w, h) / 10);
        if (n != 2) {
            g.setColor(n == 3 ? new Color(235, 235, 210) : n == 1 ? new Color(255, 120, 40) : new Color(255, 235, 120));
            int sy = n == 1 || n == 4 ? h * 55 / 100 : h / 6;
            g.fillOval(w * 2 / 3 - r, sy - r, 2 * r, 2 * r);
        }
        if (n == 2 || n == 0) {
            g.setColor(n == 2 ? new Color(160, 160, 165) : new Color(250, 250, 250));
            for (int i = 0; i < (n == 2 ? 8 : 3); i++) {
                int cx = random.nextInt(w);
                int cy = random.nextInt(h / 3);
                g.fillOval(cx - 3 * r, cy - r, 6 * r, 2 * r);
            }
        }
        Path2D hills = new Path2D.Double();
        hills.moveTo(0, h);
        for (int x = 0; x <= w; x += Math.max(1, w / 40)) {
            hills.lineTo(x, h * 0.68 + h * 0.05 * Math.sin(x * 6.0 / w + n) + h * 0.03 * Math.sin(x * 17.0 / w));
        }
        hills.lineTo(w, h);
        hills.closePath();
        g.setColor(grounds[n]);
        g.fill(hills);
        g.dispose();
        return img;
    }
}
