/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the SMTP server (smtp.mail.ru:2525 for
 * the app's bug reports and subscription requests). It speaks enough SMTP for the app's client
 * (greeting, EHLO/HELO, AUTH PLAIN or AUTH LOGIN with any credentials, MAIL FROM, RCPT TO, DATA, RSET,
 * NOOP, QUIT) and stores each mail received as a file "mail-<yyyyMMdd-HHmmss>-<n>.eml" in the mail
 * folder: envelope lines (X-Envelope-From, X-Envelope-To, X-Auth-User) and then the message exactly as
 * sent (CRLF lines, dot-stuffing removed). The file appears complete (written aside, then renamed).
 */
package standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.List;
import java.util.Locale;

final class SmtpSink {
    private static final String NAME = "smtp.mail.ru";

    private final File mailDir;
    private int count;

    SmtpSink(File mailDir) {
        this.mailDir = mailDir;
    }

    void serve(Socket socket) throws IOException {
        socket.setSoTimeout(120000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = socket.getOutputStream();
        reply(out, "220 " + NAME + " ESMTP stand-in ready");
        String from = null;
        List<String> to = new ArrayList<>();
        String user = null;
        String line;
        while ((line = readUtf8Line(in)) != null) {
            String upper = line.toUpperCase(Locale.ROOT);
            if (upper.startsWith("EHLO")) {
                reply(out, "250-" + NAME + " greets " + line.substring(4).trim() + "\r\n250-AUTH PLAIN LOGIN\r\n"
                        + "250-8BITMIME\r\n250 SIZE 10485760");
            } else if (upper.startsWith("HELO")) {
                reply(out, "250 " + NAME);
            } else if (upper.startsWith("AUTH PLAIN")) {
                String data = line.substring(10).trim();
                if (data.isEmpty()) {
                    reply(out, "334 ");
                    data = readUtf8Line(in);
                    if (data == null) {
                        return;
                    }
                }
                String plain = base64(data);
                if (plain == null) {
                    reply(out, "501 5.5.2 cannot decode AUTH PLAIN");
                    continue;
                }
                String[] parts = plain.split("\u0000", -1);
                user = parts.length > 1 ? parts[1] : plain;
                reply(out, "235 2.7.0 Authentication successful");
            } else if (upper.startsWith("AUTH LOGIN")) {
                String name = line.substring(10).trim();
                if (name.isEmpty()) {
                    reply(out, "334 VXNlcm5hbWU6");
                    name = readUtf8Line(in);
                }
                reply(out, "334 UGFzc3dvcmQ6");
                if (name == null || readUtf8Line(in) == null) {
                    return;
                }
                user = base64(name);
                reply(out, "235 2.7.0 Authentication successful");
            } else if (upper.startsWith("MAIL FROM:")) {
                from = address(line.substring(10));
                to.clear();
                reply(out, "250 2.1.0 OK");
            } else if (upper.startsWith("RCPT TO:")) {
                if (from == null) {
                    reply(out, "503 5.5.1 MAIL FROM first");
                    continue;
                }
                to.add(address(line.substring(8)));
                reply(out, "250 2.1.5 OK");
            } else if (upper.equals("DATA")) {
                if (from == null || to.isEmpty()) {
                    reply(out, "503 5.5.1 MAIL FROM and RCPT TO first");
                    continue;
                }
                reply(out, "354 End data with <CR><LF>.<CR><LF>");
                ByteArrayOutputStream message = new ByteArrayOutputStream();
                String l;
                while ((l = readUtf8Line(in)) != null && !l.equals(".")) {
                    if (l.startsWith(".")) {
                        l = l.substring(1);
                    }
                    message.write((l + "\r\n").getBytes(StandardCharsets.UTF_8));
                }
                File file = store(from, to, user, message.toByteArray());
                System.out.println("standin smtp mail from " + from + " to " + to + " -> " + file);
                reply(out, "250 2.0.0 OK queued as " + file.getName());
                from = null;
                to.clear();
            } else if (upper.equals("RSET")) {
                from = null;
                to.clear();
                reply(out, "250 2.0.0 OK");
            } else if (upper.equals("NOOP")) {
                reply(out, "250 2.0.0 OK");
            } else if (upper.equals("QUIT")) {
                reply(out, "221 2.0.0 Bye");
                return;
            } else {
                reply(out, "502 5.5.2 Command not recognized");
            }
        }
    }

    private synchronized File store(String from, List<String> to, String user, byte[] message) throws IOException {
        count++;
        String name = "mail-" + new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.ROOT).format(new Date()) + "-" + count;
        File part = new File(mailDir, name + ".part");
        File file = new File(mailDir, name + ".eml");
        try (OutputStream o = new FileOutputStream(part)) {
            StringBuilder envelope = new StringBuilder();
            envelope.append("X-Envelope-From: <").append(from).append(">\r\n");
            for (String rcpt : to) {
                envelope.append("X-Envelope-To: <").append(rcpt).append(">\r\n");
            }
            if (user != null) {
                envelope.append("X-Auth-User: ").append(user).append("\r\n");
            }
            o.write(envelope.toString().getBytes(StandardCharsets.UTF_8));
            o.write(message);
        }
        if (!part.renameTo(file)) {
            throw new IOException("cannot rename " + part + " to " + file);
        }
        return file;
    }

    /** "<a@b>", " <a@b> SIZE=1", "a@b" -> "a@b" */
    private static String address(String s) {
        s = s.trim();
        int lt = s.indexOf('<');
        int gt = s.indexOf('>', lt + 1);
        if (lt >= 0 && gt > lt) {
            return s.substring(lt + 1, gt).trim();
        }
        int space = s.indexOf(' ');
        return space < 0 ? s : s.substring(0, space);
    }

    private static String base64(String s) {
        try {
            return new String(Base64.getDecoder().decode(s.trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    private static void reply(OutputStream out, String text) throws IOException {
        out.write((text + "\r\n").getBytes(StandardCharsets.UTF_8));
        out.flush();
    }

    private static String readUtf8Line(InputStream in) throws IOException {
        return Server.readLine(in, StandardCharsets.UTF_8);
    }
}
