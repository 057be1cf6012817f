/*
 * Wraps a Connector socket in line-oriented text I/O. connect must run before readLine or
 * writeLine, which use the streams it opens. close sets socket back to null, and that is all
 * isConnected checks.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A line based text connection to a mail server.
 */
public final class SmtpSocket {
    private SocketConnection socket;
    private InputStream in;
    private OutputStream out;

    public SmtpSocket() {
    }

    public final boolean isConnected() {
        return socket != null;
    }

    public final void connect(String host, int port) throws IOException {
        socket = (SocketConnection) Connector.open("socket://" + host + ":" + port);
        in = socket.openInputStream();
        out = socket.openOutputStream();
    }

    // Reads one line up to LF, a CR is dropped
    public final String readLine() throws IOException {
        StringBuffer sb = new StringBuffer();
        int c;
        // Bytes are cast to char one by one, so multi-byte UTF-8 replies are not decoded; end of
        // stream before an LF throws.
        while ((c = in.read()) != '\n') {
            if (c == -1) {
                throw new IOException("Connection closed by server");
            }
            if (c != '\r') {
                sb.append((char) c);
            }
        }
        return sb.toString();
    }

    // Writes the line ending with CRLF; line breaks inside it are sent as CRLF too
    public final void writeLine(String line) throws IOException {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            // CR LF, a lone CR and a lone LF each become a single CRLF.
            if (c == '\r' || c == '\n') {
                sb.append("\r\n");
                if (c == '\r' && i + 1 < line.length() && line.charAt(i + 1) == '\n') {
                    i++;
                }
            } else {
                sb.append(c);
            }
        }
        sb.append("\r\n");
        out.write(sb.toString().getBytes("UTF-8"));
        out.flush();
    }

    public final void close() throws IOException {
        try {
            in.close();
            out.close();
        } finally {
            socket.close();
            socket = null;
        }
    }
}
