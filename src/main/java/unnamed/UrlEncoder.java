package unnamed;

// This class is used to escape strings according to RFC 2396,
// like java.net.URLEncoder.encode(String,String).

public final class UrlEncoder {
    
    // The unreserved characters found in RFC 2396:
    //                 alphanum                   mark
    private static String unreservedChars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_.!~*'() ";
    // The space character is listed here so that it is not %-escaped;
    // it is written as a plus sign instead.
    
    private static char[] hexDigits = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
					'A', 'B', 'C', 'D', 'E', 'F' };
    
    // array for quick translation of hex digit characters to their values
    private static byte[] hexValues = new byte[ 'f'+1 ];
    static {
	// -1 marks characters that are not hex digits. The table covers indexes up to 'f'.
	for (int i=0; i<hexValues.length; i++) { hexValues[i] = -1; }
	for (int i='0'; i<='9'; i++) { hexValues[i] = (byte)(i - '0'); }
	for (int i='A'; i<='F'; i++) { hexValues[i] = (byte)(i - 'A' + 10); }
	for (int i='a'; i<='f'; i++) { hexValues[i] = (byte)(i - 'a' + 10); }
    }
    
    // array for quick lookup of whether a character should be encoded
    private static boolean[] needsEncoding = new boolean[ 128 ];
    static {
        for (int i=0; i<needsEncoding.length; i++) { needsEncoding[i] = true; }
        // Only these characters stay as they are. Every other character below 128 is %-escaped.
        for (int i=0; i<unreservedChars.length(); i++) { needsEncoding[unreservedChars.charAt(i)] = false; }
    }
    
    private static char[] sharedBuffer = new char[100];
    private static boolean sharedBufferInUse = false;
    
    /**
     * unencoded must not be null.
     */
    public static String encode(String unencoded) {
	
	// calculate length of the encoded representation
        // to allow allocating a buffer of appropriate size.
	int unencodedLen = unencoded.length();
	int encodedLen = 0;
         
        for (int j=0; j<unencodedLen;) {
            char ch;
            // This sizing pass mirrors the writing loop below. Unreserved ASCII takes 1 char and
            // other ASCII takes 3. Chars up to 2047 take two UTF-8 bytes, or 6 chars, and higher
            // ones take three, or 9 chars.
            if ((ch = unencoded.charAt(j++)) >= 0 & ch <= 127) {
                if (needsEncoding[ch]) { encodedLen += 3; }
		else { encodedLen++; }
            } else if (ch >= 2048) { encodedLen += 9; }
	    else { encodedLen += 6; }
	}
    	
	// use a StringBuffer with the proper capacity
	// so that it doesn't have to be expanded
	StringBuffer encoded = new StringBuffer(encodedLen);
	
	// Get a buffer for converting to utf8
	char[] buf;
	// Only one call at a time uses the shared buffer. A concurrent call gets its own 100-char
	// array.
	synchronized (sharedBuffer) {
	    if (sharedBufferInUse) {
		buf = new char[100];
	    } else {
		buf = sharedBuffer;
	    }
	    sharedBufferInUse = true; // by this call, or still by the one that took it before
	}
	    
	    int cpos = 0;
	    for (int j=0; j<unencodedLen;) {
		char ch;
		if ((ch = unencoded.charAt(j++)) >= 0 && ch <= 127) {
		    if (needsEncoding[ch]) {
			buf[cpos++] = '%';
			buf[cpos++] = hexDigits[ch >> 4 & 15 ];
			buf[cpos++] = hexDigits[ch & 15 ];
		    } else {
			// Space is left unescaped by the table so it can be written as '+'.
			buf[cpos++] = (ch == ' ') ? '+' : ch;
		    }
		} else if (ch >= 2048) {
		    buf[cpos++] = '%';
		    // The first byte is 0xE0 with the top 4 bits, followed by two 0x80 bytes of 6 bits
		    // each. U+20AC gives %E2%82%AC.
		    buf[cpos++] = hexDigits[(0xe0 | (ch >> 12) & 0xf) >> 4];
		    buf[cpos++] = hexDigits[(0xe0 | (ch >> 12) & 0xf) & 0xf];
		    buf[cpos++] = '%';
		    buf[cpos++] = hexDigits[(0x80 | (ch >> 6) & 0x3f) >> 4];
		    buf[cpos++] = hexDigits[(0x80 | (ch >> 6) & 0x3f) & 0xf];
		    buf[cpos++] = '%';
		    buf[cpos++] = hexDigits[(0x80 | (ch &0x3f)) >> 4];
		    buf[cpos++] = hexDigits[(0x80 | (ch &0x3f)) & 0xf];
		} else { // if (ch <= 2047)
		    buf[cpos++] = '%';
		    // The first byte is 0xC0 with the top 5 bits, then 0x80 with the low 6 bits. U+00E9
		    // gives %C3%A9.
		    buf[cpos++] = hexDigits[(0xc0 | (ch >> 6) & 0x1f) >> 4];
		    buf[cpos++] = hexDigits[(0xc0 | (ch >> 6) & 0x1f) & 0xf];
		    buf[cpos++] = '%';
		    buf[cpos++] = hexDigits[(0x80 | (ch & 0x3f)) >> 4];
		    buf[cpos++] = hexDigits[(0x80 | (ch & 0x3f)) & 0xf];
		}
		
		// flush buffer when it gets too full
		if (cpos > 90) {
		    // One input char writes at most 9 chars. Flushing above 90 keeps cpos at or below 99,
		    // inside the 100-char buffer.
		    encoded.append(buf, 0, cpos);
		    cpos = 0;
		}
	    }
	    encoded.append(buf, 0, cpos);
	    // The flag is released only by the call that used the shared buffer.
	    if (buf == sharedBuffer) { sharedBufferInUse = false; }
        return encoded.toString();
    }
}
