/*
 * Sends mail over an SmtpSocket with plain SMTP commands. connect reads the greeting and sends
 * HELO, or sends EHLO plus AUTH PLAIN when both credentials are given. sendMessage issues MAIL
 * FROM, a RCPT TO for each address, DATA and the dot-stuffed body, and close sends QUIT. Every
 * command goes through sendCommand, which reads the whole reply and turns 4xx and 5xx codes into
 * SmtpException.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class SmtpClient {
    private SmtpSocket connection;

    public SmtpClient(final SmtpSocket socket) {
        this.connection = ((socket == null) ? new SmtpSocket() : socket);
    }

    public final void connect(final String server, int port, final String username, final String password) throws IOException, SmtpException {
        // Connecting again first ends any open session with QUIT.
        if (this.connection.isConnected()) {
            this.close();
        }
        if (port == 0) {
            port = 25;
        }
        this.connection.connect(server, port);
        try {
            // A null command only reads the server greeting, which must arrive before HELO or
            // EHLO.
            this.sendCommand(null);
            if (username != null && password != null) {
                this.sendCommand("EHLO InetTools_EMail");
                this.sendCommand(new StringBuffer("AUTH PLAIN ").append(base64Encode(username, password)).toString());
            }
            else {
                this.sendCommand("HELO InetTools_EMail");
            }
        }
        catch (SmtpException ex) {
            this.connection.close();
            throw ex;
        }
        catch (IOException ex) {
            this.connection.close();
            throw ex;
        }
    }

    public final void close() throws IOException, SmtpException {
        if (this.connection.isConnected()) {
            try {
                this.sendCommand("QUIT");
            }
            finally {
                this.connection.close();
            }
        }
    }

    private String sendCommand(final String command) throws IOException, SmtpException {
        if (command != null) {
            this.connection.writeLine(command);
        }
        String line;
        String response = line = this.connection.readLine();
        // a '-' after the reply code marks a continuation line of a multi-line reply
        while (line.length() >= 4 && line.charAt(3) == '-') {
            line = this.connection.readLine();
            // Continuation lines are appended from index 3 on, keeping their separator, e.g.
            // "250-A" then "250 B" yields "250-A B".
            response = new StringBuffer().append(response).append(line.substring(3)).toString();
        }
        char code;
        // Only the first digit is checked, so 2xx and 3xx replies such as the 354 after DATA pass.
        if (((code = response.charAt(0)) == '4' || code == '5')) {
            throw new SmtpException(response);
        }
        return response;
    }

    public final void sendMessage(final MailMessage message) throws IOException, SmtpException {
        final MailEnvelope envelope = new MailEnvelope(message, true);
        this.sendCommand(new StringBuffer("MAIL FROM: <").append(MailMessage.cleanAddress(envelope.from)).append(">").toString());
        for (int i = 0; i < envelope.recipients.size(); ++i) {
            final String[] split;
            // Each recipient entry may hold several comma-separated addresses, and each one gets
            // its own RCPT TO.
            for (int length = (split = MailMessage.split((String)envelope.recipients.elementAt(i), ',')).length, j = 0; j < length; ++j) {
                this.sendCommand(new StringBuffer("RCPT TO: <").append(MailMessage.cleanAddress(split[j])).append(">").toString());
            }
        }
        this.sendCommand("DATA");
        final Vector lines = envelope.message.lines;
        for (int i = 0; i < lines.size(); ++i) {
            String line;
            // dot-stuffing: lines starting with '.' get an extra leading '.'
            if ((line = (String)lines.elementAt(i)).length() != 0 && line.charAt(0) == '.') {
                line = new StringBuffer(".").append(line).toString();
            }
            this.connection.writeLine(line);
        }
        // A lone dot ends the body; its reply reports whether the message was accepted.
        this.sendCommand(".");
    }

    private static String base64Encode(final String username, final String password) {
        final char[] charArray = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
        final byte[] bytes;
        // The AUTH PLAIN payload is NUL, username, NUL, password, encoded with the platform
        // default charset.
        final int length = (bytes = new StringBuffer("\0").append(username).append("\0").append(password).toString().getBytes()).length;
        int offset = 0;
        final StringBuffer sb = new StringBuffer();
        final int last = length - 3;
        int i;
        // Each full group of 3 bytes becomes 4 characters of 6 bits each.
        for (i = offset; i <= last; i += 3) {
            final int triple = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8 | (bytes[i + 2] & 0xFF);
            sb.append(charArray[triple >> 18 & 0x3F]);
            sb.append(charArray[triple >> 12 & 0x3F]);
            sb.append(charArray[triple >> 6 & 0x3F]);
            sb.append(charArray[triple & 0x3F]);
        }
        // With offset 0 these tests compare i with length - 2 and length - 1: two leftover bytes
        // give three characters and "=", one gives two and "==". Example: "\0a\0b" is 4 bytes, so
        // after one group i is 3 and the one-byte branch runs.
        if (i == length + offset - 2) {
            final int triple = (bytes[i] & 0xFF) << 16 | (bytes[i + 1] & 0xFF) << 8;
            sb.append(charArray[triple >> 18 & 0x3F]);
            sb.append(charArray[triple >> 12 & 0x3F]);
            sb.append(charArray[triple >> 6 & 0x3F]);
            sb.append("=");
        }
        else if (i == length + offset - 1) {
            final int triple = (bytes[i] & 0xFF) << 16;
            sb.append(charArray[triple >> 18 & 0x3F]);
            sb.append(charArray[triple >> 12 & 0x3F]);
            sb.append("==");
        }
        return sb.toString();
    }
}
