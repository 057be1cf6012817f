/*
 * Checks for a newer build and shows the changelog once per version. When autoUpdateCheck is set,
 * run downloads the descriptor from serverUrl, finds its MIDlet-Version line and compares it with
 * the installed version through isNewer. A newer version opens a download page; otherwise the
 * build counts as up to date. Only in that up-to-date case, and when the version stored under
 * "changes" differs from the installed one, is last.txt fetched and shown.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

final class UpdateCheckThread extends Thread {

    private final main midlet;

    UpdateCheckThread(main midlet) {
        this.midlet = midlet;
    }

    public final void run() {

        boolean upToDate = false;

        if (midlet.autoUpdateCheck) {
            try {
                HttpConnection httpConnection = (HttpConnection) Connector.open(main.instance.serverUrl + "/Skl-Weather.jad");
                httpConnection.setRequestMethod(HttpConnection.GET);
                httpConnection.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + "/" + (Math.abs(new Random().nextInt())));
                httpConnection.setRequestProperty("Accept-Language", "ru-ru,ru;");

                if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                    InputStream inputStream = httpConnection.openInputStream();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    int b;
                    while ((b = inputStream.read()) >= 0) {
                        bytes.write(b);
                    }

                    inputStream.close();
                    httpConnection.close();

                    // The descriptor text is split into lines on '\n'; a trailing '\r' does no
                    // harm because the version values are trimmed.
                    String raw = StringUtil.decode(bytes.toByteArray(), "UTF-8");
                    String[] lines = GeoService.splitString(raw, "\n");

                    String anchor = "MIDlet-Version";
                    for (int i = 0; i < lines.length; i++) {
                        if (lines[i].startsWith(anchor)) {
                            // For "MIDlet-Version: 3.10" the split at ':' gives " 3.10", which is
                            // trimmed before comparing; an installed 3.9 makes isNewer true.
                            String[] values = GeoService.splitString(lines[i], ":");
                            if (isNewer(values[1].trim(), midlet.getAppProperty("MIDlet-Version").trim())) {
                                try {

                                    String url = "http://downloads.example/Skl-Weather.jad";
                                    // Devices without pointer events get the non-touch package; a
                                    // successful class probe below replaces either choice.
                                    if (!midlet.alertForm.hasPointerEvents()) {
                                        url = "http://downloads.example/Skl-Weather_old.jad";
                                    }

                                    try {
                                        Class.forName("com.mascotcapsule.micro3d.v3.ActionTable");
                                        url = "http://downloads.example/Skl-Weather_se.jad";
                                    } catch (Throwable th) {
                                    }

                                    midlet.platformRequest(url);
                                    // The application exits after the request only when
                                    // GeoService.j2me is false.
                                    if (!GeoService.j2me) {
                                        AppControl.exit();
                                    }
                                } catch (Throwable t) {
                                }
                                // Only the first MIDlet-Version line is used. upToDate stays false
                                // when the check is off, the request fails or no such line exists,
                                // and the changelog is then skipped.
                                break;
                            } else {
                                upToDate = true;
                                break;
                            }
                        }
                    }
                }
            } catch (Throwable tt) {
                midlet.logError(getClass().getName() + ":runnnn" + tt.toString());
            }
        }

        String version = midlet.getAppProperty("MIDlet-Version");
        // Computed even when the check is off, so the midlet always learns whether the stored
        // version mark differs from the installed one.
        midlet.showChangelog = !WeatherService.get("changes").equals(version);
        if (upToDate && midlet.showChangelog) {
            try {
                // The mark is written before downloading, so a failed fetch is not retried for the
                // same version.
                WeatherService.put("changes", version);
                HttpConnection httpConnection = (HttpConnection) Connector.open(main.instance.serverUrl + "/last.txt");
                httpConnection.setRequestMethod(HttpConnection.GET);
                httpConnection.setRequestProperty("User-Agent", System.getProperty("microedition.platform") + "/" + (Math.abs(new Random().nextInt())));
                httpConnection.setRequestProperty("Accept-Language", "ru-ru,ru;");

                if (httpConnection.getResponseCode() == HttpConnection.HTTP_OK) {
                    InputStream inputStream = httpConnection.openInputStream();

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();

                    int b = 0;

                    while ((b = inputStream.read()) >= 0) {
                        bytes.write(b);
                    }

                    inputStream.close();

                    midlet.showError("Последние изминения", StringUtil.decode(bytes.toByteArray(), "UTF-8"));
                }
                // Closed whether or not the response was OK.
                httpConnection.close();
            } catch (Throwable tt) {
                midlet.logError(getClass().getName() + ":32123 " + tt.toString());
            }
            main.print(getClass().getName() + ":thread done");
        }
    }

    // versions (major.minor[.micro]) compared part by part as numbers: 3.10 is newer than 3.9, 3.0.1 than 3.0
    private static boolean isNewer(String version, String installed) {
        String[] v = GeoService.splitString(version, ".");
        String[] w = GeoService.splitString(installed, ".");
        for (int i = 0; i < v.length || i < w.length; i++) {
            // Missing parts count as 0, so 3.0 and 3.0.0 are equal and give false. A non-numeric
            // part throws NumberFormatException, which run's catch logs.
            int a = i < v.length ? Integer.parseInt(v[i].trim()) : 0;
            int b = i < w.length ? Integer.parseInt(w[i].trim()) : 0;
            if (a != b) {
                return a > b;
            }
        }
        return false;
    }
}
