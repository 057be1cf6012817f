/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): one HTTP reply (status, type, body).
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public final class Reply {
    public final int status;
    public final String contentType;
    public final byte[] body;
    public final Map<String, String> headers = new LinkedHashMap<>();

    public Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply text(int status, String contentType, String text) {
        return new Reply(status, contentType + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply xml(String text) {
        return text(200, "text/xml", text);
    }

    public static Reply json(String text) {
        return text(200, "application/json", text);
    }

    public static Reply plain(int status, String text) {
        return text(status, "text/plain", text);
    }

    /**
     * Unlisted statuses get "Status <n>" here, where HTTP defines standard phrases, such as
     * "Created" for 201.
     */
    static String reason(int status) {
        switch (status) {
            case 200: return "OK";
            case 301: return "Moved Permanently";
            case 302: return "Found";
            case 400: return "Bad Request";
            case 404: return "Not Found";
            case 405: return "Method Not Allowed";
            case 500: return "Internal Server Error";
            case 501: return "Not Implemented";
            default: return "Status " + status;
        }
    }
}
