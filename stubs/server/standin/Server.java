/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server). One process on 127.0.0.1 that plays
 * every outside server the MIDlet talks to, with answers computed from each request:
 *  - HTTP, used as the emulator JVM's proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<httpPort>):
 *    it receives absolute URLs ("GET http://host/path?query HTTP/1.1"; a plain path uses the Host header)
 *    and answers by host and path through the route table in registerRoutes() (the formats are described at
 *    the top of each *Routes file; data files in stubs/server/data);
 *  - SMTP on the given port(s) (the app sends its mail to smtp.mail.ru:2525): each mail received is
 *    stored as a file in the mail folder (SmtpSink);
 *  - plain TCP listeners that accept and hold a connection (the "shadow connection" to
 *    server4.operamini.com:1080, where the app neither writes nor reads).
 * Host names reached by a plain socket are mapped to 127.0.0.1 by stubs/hosts (-Djdk.net.hosts.file).
 *
 * Usage: java -cp <classes> standin.Server <httpPort> <smtpPort[,smtpPort...]> <mailDir> [requestLog]
 *   port 0 = any free port (the ports used are printed on the first line of the output)
 *   -Dstandin.holdPorts=1080     TCP ports that only accept and hold connections (comma list, "" = none)
 *   -Dstandin.data=<dir>         folder of towns.txt (default: found as stubs/server/data or on the classpath)
 *   -Dstandin.appVersion=3.0     the MIDlet-Version served in the update JADs (not newer than the app's)
 */
package standin;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CountDownLatch;

public final class Server {
    /** a handler of one accepted connection */
    private interface Handler {
        void serve(Socket socket) throws IOException;
    }

    private final int httpPort;
    private final int[] smtpPorts;
    private final int[] holdPorts;
    private final File mailDir;
    private final File requestLogFile;
    private final Map<String, Route> routes = new LinkedHashMap<>();
    private final List<String> requestLog = Collections.synchronizedList(new ArrayList<String>());
    private final List<ServerSocket> listeners = new ArrayList<>();
    private final Set<Socket> open = Collections.synchronizedSet(new HashSet<Socket>());
    private ServerSocket httpSocket;
    private final List<ServerSocket> smtpSockets = new ArrayList<>();
    private final List<ServerSocket> holdSockets = new ArrayList<>();
    private volatile boolean running;

    public Server(int httpPort, int[] smtpPorts, int[] holdPorts, File mailDir, File requestLogFile) {
        this.httpPort = httpPort;
        this.smtpPorts = smtpPorts;
        this.holdPorts = holdPorts;
        this.mailDir = mailDir;
        this.requestLogFile = requestLogFile;
        registerRoutes();
    }

    /** the route table: one handler per host; a host also matches its sub-domains */
    private void registerRoutes() {
        Gazetteer towns = Gazetteer.load();
        WeatherRoutes weather = new WeatherRoutes(towns);
        GeoRoutes geo = new GeoRoutes(towns);
        AppRoutes app = new AppRoutes(System.getProperty("standin.appVersion", "3.0"));
        MapRoutes maps = new MapRoutes(towns);
        PlaceRoutes places = new PlaceRoutes(geo);
        InfoRoutes info = new InfoRoutes();
        SpeechRoutes speech = new SpeechRoutes();
        host("worldweatheronline.com", weather::worldWeatherOnline);
        host("maps.googleapis.com", either(geo::googleMapsApi, maps::google));
        host("maps.google.com", either(geo::googleMapsApi, maps::google));
        host("geocode-maps.yandex.ru", geo::yandexGeocoder);
        host("m.ovi.me", maps::ovi);
        host("static-maps.yandex.ru", maps::yandex);
        host("www.google.com", either(speech::recognize, maps::googleCell));
        host("translate.google.com", speech::tts);
        host("mobile.maps.yandex.net", maps::yandexCell);
        host("altergeo.ru", places::altergeo);
        host("api.wikimapia.org", places::wikimapia);
        host("panoramio.com", places::panoramio);
        host("mw2.google.com", places::panoramioPhoto);
        host("translate.google.ru", info::translate);
        host("hyrax.ru", info::hyrax);
        host("shortiki.com", info::jokes);
        host("anekdot.ru", info::jokes);
        host("ipg.geospace.ru", info::geomagnetic);
        host("sibstrin.ru", info::everydayNotes);
        host("ukrbanks.info", info::informer);
        host("rusbanks.info", info::informer);
        host("weather-app.example", app::weatherApp);
        host("downloads.example", app::weatherApp);
        host("stats.example", app::stats);
    }

    /** the first route's reply, or the second's where the first serves no such path */
    private static Route either(Route first, Route second) {
        return r -> {
            Reply reply = first.handle(r);
            return reply != null ? reply : second.handle(r);
        };
    }

    /** adds (or replaces) the handler of a host */
    public void host(String name, Route route) {
        routes.put(name.toLowerCase(Locale.ROOT), route);
    }

    public void start() throws IOException {
        running = true;
        mailDir.mkdirs();
        httpSocket = listen(httpPort, this::serveHttp, "http");
        SmtpSink smtp = new SmtpSink(mailDir);
        for (int port : smtpPorts) {
            smtpSockets.add(listen(port, smtp::serve, "smtp"));
        }
        for (int port : holdPorts) {
            holdSockets.add(listen(port, Server::hold, "tcp"));
        }
    }

    public void stop() {
        running = false;
        synchronized (listeners) {
            for (ServerSocket s : listeners) {
                closeQuietly(s);
            }
        }
        synchronized (open) {
            for (Socket s : new ArrayList<>(open)) {
                closeQuietly(s);
            }
        }
    }

    public int httpPort() {
        return httpSocket.getLocalPort();
    }

    /** "METHOD host/path?query" of every HTTP request received so far */
    public List<String> requests() {
        synchronized (requestLog) {
            return new ArrayList<>(requestLog);
        }
    }

    private ServerSocket listen(int port, Handler handler, String name) throws IOException {
        ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port));
        synchronized (listeners) {
            listeners.add(ss);
        }
        Thread t = new Thread(() -> {
            while (running) {
                Socket socket;
                try {
                    socket = ss.accept();
                } catch (IOException e) {
                    return;
                }
                open.add(socket);
                Thread c = new Thread(() -> {
                    try {
                        handler.serve(socket);
                    } catch (IOException e) {
                        // the client went away
                    } catch (RuntimeException e) {
                        System.err.println("standin " + name + ": " + e);
                    } finally {
                        closeQuietly(socket);
                        open.remove(socket);
                    }
                }, "standin-" + name + "-conn");
                c.setDaemon(true);
                c.start();
            }
        }, "standin-" + name + "-" + ss.getLocalPort());
        t.setDaemon(true);
        t.start();
        return ss;
    }

    // ---------------------------------------------------------------- HTTP

    private void serveHttp(Socket socket) throws IOException {
        socket.setSoTimeout(60000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String line = readLine(in);
        while (line != null && line.isEmpty()) {
            line = readLine(in);
        }
        if (line == null) {
            return;
        }
        // the target may hold a stray space (the stats request does not encode its platform text)
        int first = line.indexOf(' ');
        int last = line.lastIndexOf(' ');
        String method = first < 0 ? line : line.substring(0, first);
        String target = first < 0 ? "/" : (last > first && line.substring(last + 1).startsWith("HTTP/")
                ? line.substring(first + 1, last) : line.substring(first + 1)).trim();
        Map<String, String> headers = new LinkedHashMap<>();
        String h;
        while ((h = readLine(in)) != null && !h.isEmpty()) {
            int colon = h.indexOf(':');
            if (colon > 0) {
                headers.put(h.substring(0, colon).trim().toLowerCase(Locale.ROOT), h.substring(colon + 1).trim());
            }
        }
        byte[] body = new byte[0];
        if (headers.containsKey("content-length")) {
            int n = Integer.parseInt(headers.get("content-length"));
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            for (int i = 0; i < n; i++) {
                int c = in.read();
                if (c < 0) {
                    break;
                }
                b.write(c);
            }
            body = b.toByteArray();
        }
        Request request = new Request(method.toUpperCase(Locale.ROOT), target, headers, body);
        Reply reply = dispatch(request);
        log(request, reply);
        StringBuilder head = new StringBuilder();
        head.append("HTTP/1.1 ").append(reply.status).append(' ').append(Reply.reason(reply.status)).append("\r\n");
        head.append("Content-Type: ").append(reply.contentType).append("\r\n");
        head.append("Content-Length: ").append(reply.body.length).append("\r\n");
        for (Map.Entry<String, String> e : reply.headers.entrySet()) {
            head.append(e.getKey()).append(": ").append(e.getValue()).append("\r\n");
        }
        head.append("Connection: close\r\n\r\n");
        out.write(head.toString().getBytes(StandardCharsets.ISO_8859_1));
        if (!"HEAD".equals(request.method)) {
            out.write(reply.body);
        }
        out.flush();
    }

    private Reply dispatch(Request request) {
        if ("CONNECT".equals(request.method)) {
            return Reply.plain(501, "The stand-in serves plain HTTP only");
        }
        Route route = null;
        for (Map.Entry<String, Route> e : routes.entrySet()) {
            if (request.host.equals(e.getKey()) || request.host.endsWith("." + e.getKey())) {
                route = e.getValue();
                break;
            }
        }
        try {
            Reply reply = route == null ? null : route.handle(request);
            return reply != null ? reply : Reply.plain(404, "Not found: " + request.describe());
        } catch (Exception e) {
            e.printStackTrace();
            return Reply.plain(500, "Stand-in error: " + e);
        }
    }

    private void log(Request request, Reply reply) {
        String entry = request.method + " " + request.describe();
        requestLog.add(entry);
        System.out.println("standin http " + entry + " -> " + reply.status + " (" + reply.body.length + " bytes)");
        if (requestLogFile != null) {
            synchronized (this) {
                try (PrintWriter w = new PrintWriter(new OutputStreamWriter(
                        new FileOutputStream(requestLogFile, true), StandardCharsets.UTF_8))) {
                    w.println(entry + " -> " + reply.status);
                } catch (IOException e) {
                    System.err.println("standin: cannot write " + requestLogFile + ": " + e);
                }
            }
        }
    }

    /** one line up to LF, without CR/LF, ISO-8859-1; null at the end of the stream */
    static String readLine(InputStream in) throws IOException {
        return readLine(in, StandardCharsets.ISO_8859_1);
    }

    /** one line up to LF, without CR/LF, in the given charset; null at the end of the stream */
    static String readLine(InputStream in, java.nio.charset.Charset charset) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) >= 0 && c != '\n') {
            b.write(c);
        }
        if (c < 0 && b.size() == 0) {
            return null;
        }
        String s = new String(b.toByteArray(), charset);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    // ---------------------------------------------------------------- plain TCP

    /** accepts a connection and holds it until the client closes it; whatever is sent is dropped */
    private static void hold(Socket socket) throws IOException {
        InputStream in = socket.getInputStream();
        byte[] buf = new byte[1024];
        while (in.read(buf) >= 0) {
            // nothing is expected on the shadow connection
        }
    }

    private static void closeQuietly(java.io.Closeable c) {
        try {
            c.close();
        } catch (IOException e) {
            // already closed
        }
    }

    static int[] ports(String list) {
        List<Integer> ports = new ArrayList<>();
        for (String p : list.split(",")) {
            if (!p.trim().isEmpty()) {
                ports.add(Integer.parseInt(p.trim()));
            }
        }
        int[] a = new int[ports.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = ports.get(i);
        }
        return a;
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 3) {
            System.err.println("usage: java -cp <classes> standin.Server <httpPort> <smtpPort[,smtpPort...]> <mailDir>"
                    + " [requestLog]\n  -Dstandin.holdPorts=1080  -Dstandin.data=<dir of towns.txt>"
                    + "  -Dstandin.appVersion=3.0");
            System.exit(2);
        }
        if (System.getProperty("java.awt.headless") == null) {
            System.setProperty("java.awt.headless", "true");
        }
        int[] holdPorts = ports(System.getProperty("standin.holdPorts", "1080"));
        Server server = new Server(Integer.parseInt(args[0]), ports(args[1]), holdPorts, new File(args[2]),
                args.length > 3 ? new File(args[3]) : null);
        server.start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        StringBuilder s = new StringBuilder("standin listening: http 127.0.0.1:" + server.httpPort());
        for (ServerSocket ss : server.smtpSockets) {
            s.append(", smtp 127.0.0.1:").append(ss.getLocalPort());
        }
        for (ServerSocket ss : server.holdSockets) {
            s.append(", tcp 127.0.0.1:").append(ss.getLocalPort());
        }
        s.append(", mail -> ").append(server.mailDir.getAbsolutePath());
        System.out.println(s);
        System.out.flush();
        new CountDownLatch(1).await();
    }
}
