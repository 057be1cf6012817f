/*
 * Encodes text as quoted-printable over its UTF-8 bytes, with unsafe bytes written as =XX through
 * hex. Header mode encodes character by character into Q-encoded words and starts a folded new
 * word before one grows too long. Body mode normalises line endings to CRLF and inserts soft
 * breaks.
 */
package unnamed;

import java.io.UnsupportedEncodingException;

/**
 * Quoted-printable encoding of UTF-8 text (RFC 2045), and of header words (RFC 2047).
 */
public final class QuotedPrintable {
    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    // header: one or more "=?UTF-8?Q?...?=" words; otherwise a body with "=\r\n" soft breaks at 76 characters
    public static String encode(String text, boolean header) {
        StringBuffer sb = new StringBuffer();
        if (header) {
            StringBuffer word = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                char c = text.charAt(i);
                String code;
                if (c == ' ') {
                    // In Q words an underscore stands for a space, so a literal underscore falls
                    // to the hex branch.
                    code = "_";
                } else if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || "!*+-/".indexOf(c) != -1) {
                    code = String.valueOf(c);
                } else {
                    // All UTF-8 bytes of one char are encoded together, so they never split across
                    // two words.
                    code = hex(utf8(String.valueOf(c)));
                }
                // an encoded word is at most 75 characters long
                if (word.length() + code.length() > 75 - 12) {
                    sb.append("=?UTF-8?Q?").append(word.toString()).append("?=\r\n ");
                    word.setLength(0);
                }
                word.append(code);
            }
            return sb.append("=?UTF-8?Q?").append(word.toString()).append("?=").toString();
        }
        byte[] data = utf8(text);
        int lineLength = 0;
        for (int i = 0; i < data.length; i++) {
            int b = data[i] & 0xff;
            if (b == '\r' || b == '\n') {
                // CR LF, a lone CR and a lone LF each become one CRLF and reset the line length.
                if (b == '\r' && i + 1 < data.length && data[i + 1] == '\n') {
                    i++;
                }
                sb.append("\r\n");
                lineLength = 0;
                continue;
            }
            String code;
            // A space or tab just before a line end or the end of the text is hex-encoded, because
            // trailing whitespace may be stripped in transit.
            boolean atLineEnd = i + 1 == data.length || data[i + 1] == '\r' || data[i + 1] == '\n';
            if ((b >= 33 && b <= 126 && b != '=' && !(b == '.' && lineLength == 0)) || ((b == ' ' || b == '\t') && !atLineEnd)) {
                code = String.valueOf((char) b);
            } else {
                code = hex(new byte[] {(byte) b});
            }
            if (lineLength + code.length() > 75) {
                sb.append("=\r\n");
                lineLength = 0;
                // After the soft break the dot is first on its new line, so it is rewritten as
                // =2E.
                if (b == '.') {
                    code = "=2E";
                }
            }
            sb.append(code);
            lineLength += code.length();
        }
        return sb.toString();
    }

    private static byte[] utf8(String text) {
        try {
            return text.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return text.getBytes();
        }
    }

    private static String hex(byte[] data) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < data.length; i++) {
            // The & 0x0f mask undoes sign extension for bytes above 127; for example, byte 0xC3
            // gives =C3.
            sb.append('=').append(HEX[(data[i] >> 4) & 0x0f]).append(HEX[data[i] & 0x0f]);
        }
        return sb.toString();
    }
}
