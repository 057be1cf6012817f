/*
 * Static helpers that fetch text from remote services and turn it into Vectors of display strings,
 * plus a BMP decoder and a formatter for nested-array text. Each list fetcher points the shared
 * results field at a new Vector, fills it and returns it, so two fetches must not overlap.
 * getPanoramioPhotos, getHyraxNews and getShortikiNews add the exception's text as an element on
 * failure, and getGeomagneticForecast returns it. decodeBmpPixels stores the picture size in
 * imageWidth and imageHeight, which decodeBmpImage reads right after. parseResponse drives
 * readJsonString, advanceToNextArray and checkEmptyField through the shared cursor parsePos and
 * the stop flag parseEnded.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public class RemoteData
{
    /**
     * Output list shared by the fetchers; each one replaces it with a new Vector on entry, so a
     * list returned earlier is no longer the one being filled.
     */
    static Vector results;
    /**
     * Set by runParallelQueries just before it starts its two threads.
     */
    static String searchRadius;
    static String searchQuery;
    /**
     * Filled by decodeBmpPixels: ARGB pixels row by row from the top, with the size taken from the
     * header.
     */
    public static int pixels[];
    public static int imageWidth;
    public static int imageHeight;

    /**
     * Returns five elements: the reverse-geocoded address of the point, then four image URLs sized
     * to the screen with headings 0, 90, 180 and 270, each 90 degrees wide, so together they cover
     * the full circle.
     */
    public static Vector getStreetViewUrls(String la, String lo)
    {
        results = null;
        results = new Vector();
        results.addElement(GeoService.reverseGeocode(la, lo));
        results.addElement((new StringBuffer("http://maps.googleapis.com/maps/api/streetview?size=")).append(main.instance.screenWidth).append("x").append(main.instance.screenHeight).append("&location=").append(la.trim()).append(",").append(lo.trim()).append("&heading=0&fov=90&pitch=-10&sensor=false").toString());
        results.addElement((new StringBuffer("http://maps.googleapis.com/maps/api/streetview?size=")).append(main.instance.screenWidth).append("x").append(main.instance.screenHeight).append("&location=").append(la.trim()).append(",").append(lo.trim()).append("&heading=90&fov=90&pitch=-10&sensor=false").toString());
        results.addElement((new StringBuffer("http://maps.googleapis.com/maps/api/streetview?size=")).append(main.instance.screenWidth).append("x").append(main.instance.screenHeight).append("&location=").append(la.trim()).append(",").append(lo.trim()).append("&heading=180&fov=90&pitch=-10&sensor=false").toString());
        results.addElement((new StringBuffer("http://maps.googleapis.com/maps/api/streetview?size=")).append(main.instance.screenWidth).append("x").append(main.instance.screenHeight).append("&location=").append(la.trim()).append(",").append(lo.trim()).append("&heading=270&fov=90&pitch=-10&sensor=false").toString());
        return results;
    }

    /**
     * Asks the photo service for up to 25 photos in a square around the stored position and
     * returns three elements per photo: title, reverse-geocoded address and image URL. Each photo
     * is also stored through savePoi. A parsing error appends the exception text after the photos
     * already added.
     */
    public static Vector getPanoramioPhotos(String range)
    {
        results = null;
        results = new Vector();
        try
        {
        	String s;
            double d = Double.parseDouble(GeoService.longitude.trim());
            double d1 = Double.parseDouble(GeoService.latitude.trim());
            // range in metres converted to degrees
            double d2 = d - Double.parseDouble(range) / 111300D;
            // Dividing by 111300 treats one degree as about 111.3 km, so range "1113" gives a
            // margin of 0.01 degrees on each side. The x bounds come from longitude and the y
            // bounds from latitude.
            double d3 = d1 - Double.parseDouble(range) / 111300D;
            double d4 = d + Double.parseDouble(range) / 111300D;
            double d5 = d1 + Double.parseDouble(range) / 111300D;
            // Screens up to 240 px wide ask for small images, and wider screens ask for medium
            // ones.
            if(main.instance.screenWidth <= 240)
                s = (new StringBuffer("http://www.panoramio.com/map/get_panoramas.php?set=full&from=0&to=25&minx=")).append(d2).append("&miny=").append(d3).append("&maxx=").append(d4).append("&maxy=").append(d5).append("&size=small&mapfilter=true").toString();
            else
                s = (new StringBuffer("http://www.panoramio.com/map/get_panoramas.php?set=full&from=0&to=25&minx=")).append(d2).append("&miny=").append(d3).append("&maxx=").append(d4).append("&maxy=").append(d5).append("&size=medium&mapfilter=true").toString();

            byte abyte0[] = GeoService.fetchBytes(s);
            String s1 = new String(abyte0, "UTF-8");
            // Stripping every double quote turns keys such as "photo_title": into photo_title:,
            // which the searches below rely on; it also removes any quotes inside titles.
            s1 = GeoService.replaceText(s1, "\"", "");
            java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(s1.getBytes());
            InputStreamReader inputstreamreader = new InputStreamReader(bytearrayinputstream);
            s1 = readJsonText(inputstreamreader);
            if(s1.indexOf("upload_date:") != -1)
                while(s1.indexOf("upload_date:") != -1)
                {
                    String as[] = {
                        "", "", "", "", ""
                    };
                    // Each pass cuts one photo's record, from after photo_title: to the next
                    // photo_title:, and drops it from s1. The loop therefore ends once no
                    // upload_date: key is left in the remaining text.
                    int i = s1.indexOf("photo_title:");
                    i += 12;
                    int l = s1.indexOf("photo_title:", i + 1);
                    if(l == -1) // the last photo runs to the end
                        l = s1.length();
                    String s2 = s1.substring(i, l);
                    s1 = s1.substring(l, s1.length());
                    // The title runs to the first comma, so a title that contains a comma is cut
                    // there; newlines become spaces, and a blank title becomes empty.
                    int k = s2.indexOf(",");
                    String s4 = s2.substring(0, k);
                    String s5 = s4.replace('\n', ' ');
                    if(GeoService.isBlank(s5))
                        s5 = "";
                    results.addElement(s5);
                    // Latitude and longitude are each the text after their key up to the next
                    // comma. They are joined and split again so that savePoi and reverseGeocode
                    // receive them as two strings.
                    k = s2.indexOf("latitude:");
                    k += 9;
                    int j1 = s2.indexOf(',', k);
                    String s6 = s2.substring(k, j1).trim();
                    k = s2.indexOf("longitude:");
                    k += 10;
                    j1 = s2.indexOf(',', k);
                    String s7 = s2.substring(k, j1).trim();
                    s6 = (new StringBuffer(String.valueOf(s6))).append(",").append(s7).toString();
                    String as2[] = GeoService.splitString(s6, ",");
                    GeoService.savePoi(s5, as2[0], as2[1], 2);
                    results.addElement(GeoService.reverseGeocode(as2[0], as2[1]));
                    k = s2.indexOf("photo_file_url:");
                    k += 15;
                    j1 = s2.indexOf(',', k);
                    String s9 = s2.substring(k, j1).trim();
                    if(GeoService.isBlank(s9))
                        s9 = "";
                    results.addElement(s9);
                }
        }
        catch(Exception exception)
        {
            results.addElement(exception.toString());
        }
        return results;
    }


    // Reads the text in 300-char chunks and decodes unicode escape sequences
    private static String readJsonText(InputStreamReader inputstreamreader)
        throws IOException
    {
        char ac1[] = new char[300];
        int j = 0;
        StringBuffer stringbuffer = new StringBuffer();
        int i = -1;
        char ac[] = ac1;
        // Fills the first chunk. Reading stops at a carriage return, at the end of the stream, or
        // at a zero char, since read() must return more than 0.
        for(; j < ac.length && (i = inputstreamreader.read()) > 0 && i != '\r'; ac[j++] = (char)i);
        do
        {
            if(j <= 0)
                break;
            int k = -1;
            int l = 0;
            do
            {
                if(l >= j)
                    break;
                if(ac[l] != '\\')
                {
                    stringbuffer.append(new String(ac, l, 1));
                    l++;
                }
                else
                if(l < 294)
                    if(ac[l + 1] == 'u')
                    {
                        try
                        {
                            // The four hex digits become one char: a backslash, u and 0041 give
                            // 'A'. l then skips all six.
                            int i1 = Integer.parseInt(new String(ac, l + 2, 4), 16);
                            l += 6;
                            stringbuffer.append(new String(new char[] {
                                (char)i1
                            }));
                        }
                        // not an escape: the backslash is kept as it is
                        catch(NumberFormatException numberformatexception) { stringbuffer.append(ac[l++]); }
                    }
                    else
                    {
                        // Other escapes such as \n pass through unchanged: the backslash now, and
                        // the next char on the following step.
                        stringbuffer.append(new String(ac, l, 1));
                        l++;
                    }
                else
                {
                    // escape too close to the chunk end, carry it over
                    k = l;
                    break;
                }
            } while(true);
            // The text has ended at a carriage return or the end of the stream, so no more chunks
            // are read.
            if(i == '\r' || i < 0)
                break;
            // A carried escape is moved to the front of the buffer and the next chunk is read in
            // after it, so the escape is decoded whole on the next pass.
            if(k != -1)
            {
                int l1 = j;
                j = 0;
                for(int j1 = k; j1 < ac.length && j1 < l1; j1++)
                    ac[j++] = ac[j1];

            } else
            {
                j = 0;
            }
            for(; j < ac.length && (i = inputstreamreader.read()) > 0 && i != '\r'; ac[j++] = (char)i);

        } while(true);
        // Returns the trimmed text, or null only when the stream ended before anything was
        // decoded; the reader is closed in both cases.
        if(i != -1 || stringbuffer.length() != 0)
        {
            inputstreamreader.close();
            return stringbuffer.toString().trim();
        } else
        {
            inputstreamreader.close();
            return null;
        }
    }

    /**
     * Runs two place searches at once and returns what they leave in results once both threads
     * have ended.
     */
    public static Vector runParallelQueries(String radius, String query)
    {
        searchRadius = radius;
        searchQuery = query;
        results = null;
        results = new Vector();
        Thread altergeo = new AltergeoPlaceSearchThread();
        altergeo.start();
        Thread wikimapia = new WikimapiaSearchThread();
        wikimapia.start();
        // busy-waits until both lookups have finished
        boolean waiting = true;
        while(waiting)
            if(!altergeo.isAlive() && !wikimapia.isAlive())
                waiting = false;
        // Walking from the end means removeElementAt shifts only elements that have already been
        // checked.
        for(int i = results.size() - 1; i >= 0; i--)
            if(results.elementAt(i) instanceof String) // a failed lookup's error text: the other's places are still listed
                results.removeElementAt(i);
        return results;
    }

    /**
     * For each <item> of the feed, adds its title and then its description when present. A missing
     * or malformed part is skipped silently, so titles and descriptions are not always paired.
     */
    public static Vector getHyraxNews()
    {
        results = null;
        results = new Vector();
        try
        {
            String s = "http://www.hyrax.ru/cgi-bin/bn_xml5.cgi";
            byte abyte0[] = GeoService.fetchBytes(s);
            s = StringUtil.decode(abyte0, "UTF-8");
            if(s.indexOf("<item>") != -1)
                while(s.indexOf("<item>") != -1) 
                {
                    // The cut runs from after <item> through </item>, and the remaining feed
                    // starts after it, so each pass consumes one item.
                    int i = s.indexOf("<item>");
                    i += 6;
                    int l = s.indexOf("</item>");
                    l += 7;
                    String s2 = s.substring(i, l);
                    s = s.substring(l, s.length());
                    String s5;
                    if(s2.indexOf("<title>") != -1)
                        try
                        {
                        	int k = s2.indexOf("<title>");
                            k += 7;
                            int j1 = s2.indexOf("</title>");
                            s5 = s2.substring(k, j1);
                            results.addElement(s5);
                        }
                        catch(Exception exception) { }
                    if(s2.indexOf("<description>") != -1)
                        try
                        {
                        	int j = s2.indexOf("<description>");
                            j += 13;
                            int k1 = s2.indexOf("</description>");
                            String s6 = s2.substring(j, k1);
                            results.addElement(s6);
                        }
                        catch(Exception exception1) { }
                }
        }
        catch(Exception exception2)
        {
            results.addElement(exception2.toString());
        }
        return results;
    }

    /**
     * Returns the non-blank descriptions of the feed's items, with double spaces and pairs of
     * newlines removed and the ends trimmed. A fetch failure becomes a single element holding the
     * exception text.
     */
    public static Vector getShortikiNews()
    {
        results = null;
        results = new Vector();
        try
        {
            String s = "http://shortiki.com/rss.php";
            byte abyte0[] = GeoService.fetchBytes(s);
            s = StringUtil.decode(abyte0, "UTF-8");
            if(s.indexOf("<item>") != -1)
                while(s.indexOf("<item>") != -1) 
                {
                    int i = s.indexOf("<item>");
                    i += 6;
                    int l = s.indexOf("</item>");
                    l += 7;
                    String s2 = s.substring(i, l);
                    s = s.substring(l, s.length());
                    int j;
                    String s8;
                    if(s2.indexOf("<description>") != -1)
                        try
                        {
                            j = s2.indexOf("<description>");
                            j += 13;
                            int j1 = s2.indexOf("</description>");
                            String s5 = s2.substring(j, j1);
                            s5 = GeoService.replaceText(s5, "  ", "");
                            s5 = GeoService.replaceText(s5, "\n\n", "");
                            s8 = s5.trim();
                            if(!GeoService.isBlank(s8))
                                results.addElement(s8);
                        }
                        catch(Exception exception2) { }
                }
        }
        catch(Exception exception3)
        {
            results.addElement(exception3.toString());
        }
        Vector jokes = results; // kept by main: not the Vector that the Back branches clear
        results = null;
        return jokes;
    }

    /**
     * Returns the text between the first <pre> and </pre> of the page, or the exception's text if
     * fetching or cutting fails; a newline is appended in both cases.
     */
    public static String getGeomagneticForecast()
    {
        String forecast = null;
        try
        {
            String s = "http://ipg.geospace.ru/weekly-geomagnetic-forecast.html";
            byte abyte0[] = GeoService.fetchBytes(s);
            s = StringUtil.decode(abyte0, "UTF-8");
            int i = s.indexOf("<pre>");
            i += 5;
            int k = s.indexOf("</pre>");
            s = s.substring(i, k);
            forecast = s;
        }
        catch(Exception exception)
        {
            forecast = exception.toString();
        }
        forecast = (new StringBuffer(String.valueOf(forecast))).append("\n").toString();
        return forecast;
    }

    /**
     * Reads four bytes at i as a little-endian int: bytes 0x10, 0x00, 0x00, 0x00 give 16. A last
     * byte of 0x80 or more gives a negative value.
     */
    public static int readLeInt(byte abyte0[], int i)
    {
        int j = abyte0[i + 3] & 0xff;
        j = j << 8 | abyte0[i + 2] & 0xff;
        j = j << 8 | abyte0[i + 1] & 0xff;
        j = j << 8 | abyte0[i] & 0xff;
        return j;
    }

    // BGR bytes to an opaque ARGB pixel
    public static int readPixel24(byte abyte0[], int i)
    {
        // Starting from 0xff00 leaves 0xff as the top byte after two 8-bit shifts: bytes 0x10,
        // 0x20, 0x30 give 0xff302010.
        int j = 0xff00;
        j |= abyte0[i + 2] & 0xff;
        j = j << 8 | abyte0[i + 1] & 0xff;
        j = j << 8 | abyte0[i] & 0xff;
        return j;
    }

    /**
     * Reads the 14-byte file header, which is ignored, and the 40-byte info header. It then
     * decodes 24-, 32- or 8-bit pixel data into pixels, flipping the bottom-up rows; 8-bit data
     * follows the palette, and the other depths follow the headers directly. Returns null for any
     * other bit depth or on an IOException.
     */
    public static int[] decodeBmpPixels(InputStream inputbmpdata, int limit)
    {
        try
        {
            BmpHeader _frame = new BmpHeader();
            InputStream _istream = inputbmpdata;
            byte[] by = new byte[14];
            _istream.read(by, 0, by.length);
            by = new byte[40];
            _istream.read(by, 0, by.length);
            // Info-header offsets: width at 4, height at 8, bit count at 14 (two bytes), image
            // size at 20 and colours used at 32, all little-endian.
            _frame.width = readLeInt(by, 4);
            _frame.height = readLeInt(by, 8);
            _frame.bitCount = (short)(((short)by[14 + 1] & 0xff) << 8 | (short)by[14] & 0xff);
            _frame.imageSize = readLeInt(by, 20);
            _frame.colorsUsed = readLeInt(by, 32);
            // Stored before decoding so that decodeBmpImage can size the image.
            imageWidth = _frame.width;
            imageHeight = _frame.height;
            if(_frame.bitCount == 24)
            {
                InputStream in = inputbmpdata;
                int w = _frame.imageSize;
                int h = _frame.height;
                int x = _frame.width;
                int y = 0;
                if(y != 2)
                    pixels = new int[_frame.height * _frame.width];
                DataOutputStream _ostream = null;
                int xn;
                int yn;
                byte[] pix = new byte[3];
                // rows are stored bottom-up
                for(yn = 0; yn < _frame.height; yn++)
                {
                    for(xn = 0; xn < _frame.width; xn++)
                    {
                            // Each pixel takes three bytes, blue first. With width 5 a row holds
                            // 15 bytes, and the 1 padding byte skipped after it equals 5 % 4.
                            int j3 = in.read(pix);
                            if(y == 2)
                            _ostream.writeInt(readPixel24(pix, 0));
                            else
                            pixels[_frame.width * (_frame.height - yn - 1) + xn] = readPixel24(pix, 0);
                    }
                    // each row is padded to a multiple of 4 bytes: width % 4 bytes after 3-byte pixels
                    in.skip(_frame.width % 4);

                }
                in.close();
                return pixels;
            }
            if(_frame.bitCount == 32)
            {
                InputStream in = inputbmpdata;
                int w = _frame.imageSize;
                int h = _frame.height;
                int x = 0;
                if(x != 2)
                    pixels = new int[_frame.height * _frame.width];
                DataOutputStream _ostream = null;
                int xn;
                int yn;
                
                byte[] pix = new byte[4];
                // Four bytes per pixel keep every row a multiple of 4 bytes, so no padding is
                // skipped. The fourth byte of each pixel is ignored, and alpha is always 0xff.
                for(yn = 0; yn < _frame.height; yn++)
                    for(xn = 0; xn < _frame.width; xn++)
                    {
                    		int j3 = in.read(pix);
                            if(x == 2)
                            _ostream.writeInt(readPixel24(pix, 0));
                            else
                            pixels[_frame.width * (_frame.height - yn - 1) + xn] = readPixel24(pix, 0);
                    }

                in.close();
                return pixels;
            }
            if(_frame.bitCount == 8)
            {
                InputStream in = inputbmpdata;
                int x = 0;
                // A colour count of 0 in the header means the full 2^8 = 256-entry palette.
                int clutSize = _frame.colorsUsed <= 0 ? 1 << _frame.bitCount : _frame.colorsUsed;
                if(_frame.imageSize == 0)
                {
                    // Row size rounded up to whole 32-bit words: width 10 gives 80 bits, rounded
                    // up to 96, which is 12 bytes per row, then multiplied by the height.
                    _frame.imageSize = (_frame.width * _frame.bitCount + 31 & 0xffffffe0) >> 3;
                    _frame.imageSize *= _frame.height;
                }
                int[] clut = new int[clutSize];
                byte[] buff = new byte[clutSize << 2];
                // Palette entries are four bytes each (blue, green, red, unused), so p steps by 4
                // while readPixel24 reads the first three.
                int framesize = in.read(buff, 0, buff.length);
                int p = 0;
                int l = 0;
                do
                {
                    if(l >= clutSize)
                        break;
                    int color = readPixel24(buff, p);
                    clut[l] = color;
                    p += 4;
                    l++;
                } while(true);
                // row padding in bytes
                int odd = _frame.imageSize / _frame.height - _frame.width;
                if(x != 2)
                    pixels = new int[_frame.width * _frame.height];
                // All pixel rows, padding included, are read with a single call.
                buff = new byte[(_frame.width + odd) * _frame.height];
                framesize = in.read(buff, 0, buff.length);
                DataOutputStream _ostream = null;
                int ofs = 0;
                int yn;
                int xn;

                for(yn = 0; yn < _frame.height; yn++)
                {
                    for(xn = 0; xn < _frame.width; xn++)
                    {
                        // The index byte is masked to 0..255 before the palette lookup.
                        if(x == 2)
                            _ostream.writeInt(clut[buff[ofs] & 0xff]);
                        else
                            pixels[_frame.width * (_frame.height - yn - 1) + xn] = clut[buff[ofs] & 0xff];
                        ofs++;
                    }

                    // Skips the row's padding bytes.
                    xn = odd;
                    ofs += xn;
                }

                in.close();
                return pixels;
            }
            inputbmpdata.close();
            return null;
        }
        catch(IOException ioexception) { }
        return null;
    }

    /**
     * Decodes the stream and wraps the pixels in an image with alpha processing. Returns null if
     * anything throws; an unsupported bit depth gives a null pixel array, which makes
     * createRGBImage throw.
     */
    public static Image decodeBmpImage(InputStream bitmapdatastream)
    {
        try
        {
            int[] pixels = null;
            pixels = decodeBmpPixels(bitmapdatastream, 0);
            return Image.createRGBImage(pixels, imageWidth, imageHeight, true);
        }
        catch(Exception _ex)
        {
            return null;
        }
    }

    /**
     * Removes every lowercase letter n, so "banana" becomes "baaa". The i-- rechecks the char that
     * moves into the freed position.
     */
    public static String removeNChars(String s)
    {
        StringBuffer stringbuffer = new StringBuffer(s);
        for(int i = 0; i < stringbuffer.length(); i++)
            if(stringbuffer.charAt(i) == 'n')
                stringbuffer.deleteCharAt(i--);

        return stringbuffer.toString();
    }

    // Turns a nested-array response into a title followed by headed, numbered lists
    public static String parseResponse(String s)
    {
    	// Parser state is shared static data, so it is reset at the start of each call.
    	parsePos = 0;
        parseEnded = false;
        StringBuffer stringbuffer = new StringBuffer();
        // Needs at least one double quote in s. For
        // [[["Hi","Salut"],["there","la"]],[["noun",["cat","dog"]]]] the output is "Hi there",
        // then "noun:" on a new line, then "1. cat" and "2. dog" on their own lines.
        while(s.charAt(parsePos) != '"')
            parsePos++;
        parsePos++;
        stringbuffer.append(readJsonString(s));
        // Appends, after a space, the first string of each further inner array of the opening
        // list; the search stops at the ]] that closes that list.
        while(advanceToNextArray(s))
        {
            stringbuffer.append(' ');
            stringbuffer.append(readJsonString(s));
        }
        // Moves to the comma after the opening list unless a ',,' ends parsing first. Depth
        // counting then starts from zero at that point.
        checkEmptyField(s);
        while(!parseEnded && s.charAt(++parsePos) != ',')
            checkEmptyField(s);
        parsePos++;
        int j1 = 0;
        checkEmptyField(s);
        int i = 0;
        // j1 counts open brackets. Strings at depth 2 become headings that restart the numbering,
        // strings at depth 3 become numbered entries, and other strings are scanned like plain
        // text.
        while(parsePos < s.length() && !parseEnded)
        {
            switch(s.charAt(parsePos))
            {
            case '"':
                if(j1 == 2)
                {
                    parsePos++;
                    stringbuffer.append("\n");
                    stringbuffer.append(readJsonString(s));
                    stringbuffer.append(":\n");
                    i = 0;
                }
                else
                if(j1 == 3)
                {
                    i++;
                    parsePos++;
                    stringbuffer.append(i).append(". ");
                    stringbuffer.append(readJsonString(s));
                    stringbuffer.append("\n");
                }
                break;

            case '[':
                j1++;
                break;

            case ']':
                j1--;
                break;

            default:
                break;
            }
            // readJsonString leaves parsePos on the closing quote, so this step moves past it.
            parsePos++;
            checkEmptyField(s);
        }
        return stringbuffer.toString();
    }

    /**
     * Sets parseEnded when parsePos sits on the first of two adjacent commas, which marks an empty
     * field. Only parseResponse clears the flag.
     */
    public static void checkEmptyField(String s)
    {
        if(parsePos < s.length() && s.charAt(parsePos) == ',' && parsePos + 1 < s.length() && s.charAt(parsePos + 1) == ',')
            parseEnded = true;
    }

    /**
     * Scans forward for the sequence ],[" and returns true with parsePos just past that quote.
     * Returns false at the end of s, or on reaching ]] with parsePos on the first bracket.
     */
    public static boolean advanceToNextArray(String s)
    {
        do
        {
            if(parsePos >= s.length())
                break;
            parsePos++;
            if(parsePos < s.length() && s.charAt(parsePos) == ']')
            {
                if(parsePos + 1 < s.length() && s.charAt(parsePos + 1) == ']')
                    break;
                parsePos++;
                if(parsePos < s.length() && s.charAt(parsePos) == ',')
                {
                    parsePos++;
                    if(parsePos < s.length() && s.charAt(parsePos) == '[')
                    {
                        parsePos++;
                        if(parsePos < s.length() && s.charAt(parsePos) == '"')
                        {
                            parsePos++;
                            return true;
                        }
                    }
                }
            }
        } while(true);
        return false;
    }

    /**
     * Reads from parsePos to the next unescaped double quote and leaves parsePos on that quote, or
     * at the end of s if there is none. Escaped quote, backslash, b, n, r and t are decoded; any
     * other escaped char is kept without its backslash, so a unicode escape comes out as u
     * followed by its hex digits.
     */
    public static String readJsonString(String s)
    {
        StringBuffer stringbuffer = new StringBuffer();
        do
        {
            if(parsePos >= s.length())
                break;
            char c = s.charAt(parsePos);
            if(c == '"')
                break;
            if(c != '\\')
            {
                stringbuffer.append(c);
            } else
            {
                parsePos++;
                if(parsePos < s.length())
                {
                    c = s.charAt(parsePos);
                    switch(c)
                    {
                    case 34: // '"'
                        stringbuffer.append("\"");
                        break;

                    case 92: // '\\'
                        stringbuffer.append("\\");
                        break;

                    case 98: // 'b'
                        stringbuffer.append("\b");
                        break;

                    case 110: // 'n'
                        stringbuffer.append("\n");
                        break;

                    case 114: // 'r'
                        stringbuffer.append("\r");
                        break;

                    case 116: // 't'
                        stringbuffer.append("\t");
                        break;

                    default:
                        stringbuffer.append(c);
                        break;
                    }
                } else
                {
                    // A backslash at the very end of s is kept as a backslash.
                    stringbuffer.append(c);
                }
            }
            parsePos++;
        } while(true);
        return stringbuffer.toString();
    }

    /**
     * Cursor into the text being parsed, shared by parseResponse and its helpers.
     */
    public static int parsePos;
    /**
     * Set by checkEmptyField once a ',,' is seen; it stops parseResponse's loops.
     */
    public static boolean parseEnded;
    public static boolean busy;
    public static String statusText;
    public static Thread workerThread;

    /**
     * Resets busy and statusText, then starts a TranslateThread held in workerThread. Its
     * arguments are passed in the order action, query, fromMenu.
     */
    public static void startWorker(String query, String action, String fromMenu)
    {
        statusText = "";
        busy = false;
        workerThread = new TranslateThread(action, query, fromMenu);
        workerThread.start();
    }

}
