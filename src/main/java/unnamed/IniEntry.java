package unnamed;

import java.io.InputStream;

/**
 * This class represents a single parameter, with a key and an associated value.
 */
public final class IniEntry
{
    public String key;
    public String value;
    
    
    /**
     * Class constructor.
     *
     * @param key Entry key.
     * @param value Entry value.
     */
    private IniEntry(String key, String value)
    {
        this.key = key;
        this.value = value;
    }
    
    
    /**
     * Reads the next entry from the given byte input stream.
     *
     * @param dis The stream to read from.
     */
    public static IniEntry read(InputStream dis)
    {
        try
        {
            /* Read the next non-empty and non-comment line. */
            String line = null;
            {
                final StringBuffer line_sb = new StringBuffer();
                while (dis.available() > 0)
                {
                    /* Read the line. */
                    line_sb.setLength(0);
                    int b;
                    while ((dis.available() > 0) && ((b = dis.read() & 0xff) != '\n'))
                    {
                        if (b == '\t')
                        {
                            b = ' ';
                        }
                        if (b != '\r')
                        {
                            line_sb.append((char) b);
                        }
                    }
                    
                    /* Ignore comments. */
                    line = line_sb.toString();
                    {
                        int comment;
                        if ((comment = line.indexOf(';')) >= 0)
                        {
                            line = line.substring(0, comment);
                        }
                    }
                    
                    /* Ignore empty lines. */
                    line = line.trim();
                    if (line.length() > 0)
                    {
                        break;
                    }
                    line = null;
                }
            }
            if (line == null)
            {
                return null;
            }
            
            int i;
            if ((i = line.indexOf('=')) >= 0)
            {
                return new IniEntry(line.substring(0, i).trim(), line.substring(i + 1).trim());
            }
            return new IniEntry(line, line);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }
}
