package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the entries of a ZIP archive one after another from its local file headers (stored entries).
 */
final class ZipReader
{
    private InputStream in;
    
    /* Bytes of the current entry not read yet. */
    private int remaining;
    
    
    ZipReader(InputStream in)
    {
        this.in = in;
    }
    
    
    /**
     * Skips the rest of the current entry and returns the next one, null at the central directory.
     */
    final ZipFileEntry getNextEntry() throws IOException
    {
        skip(remaining);
        byte[] header = new byte[30];
        if (readFully(header) < header.length || readInt(header, 0) != 0x04034B50)
        {
            remaining = 0;
            return null;
        }
        int method = readShort(header, 8);
        remaining = readInt(header, 18);
        byte[] name = new byte[readShort(header, 26)];
        readFully(name);
        skip(readShort(header, 28));
        if (method != 0)
        {
            throw new IOException("zip method " + method);
        }
        ZipFileEntry entry = new ZipFileEntry();
        entry.name = new String(name);
        return entry;
    }
    
    
    /**
     * Reads bytes of the current entry, -1 at its end.
     */
    final int read(byte[] buffer, int offset, int length) throws IOException
    {
        if (remaining <= 0)
        {
            return -1;
        }
        int n = in.read(buffer, offset, Math.min(length, remaining));
        if (n > 0)
        {
            remaining -= n;
        }
        return n;
    }
    
    
    final void close() throws IOException
    {
        in.close();
    }
    
    
    private int readFully(byte[] buffer) throws IOException
    {
        int done = 0;
        int n;
        while (done < buffer.length && (n = in.read(buffer, done, buffer.length - done)) > 0)
        {
            done += n;
        }
        return done;
    }
    
    
    private void skip(int count) throws IOException
    {
        readFully(new byte[count]);
    }
    
    
    /* Little-endian 16-bit value at offset. */
    private static int readShort(byte[] b, int offset)
    {
        return (b[offset] & 0xFF) | (b[offset + 1] & 0xFF) << 8;
    }
    
    
    /* Little-endian 32-bit value at offset. */
    private static int readInt(byte[] b, int offset)
    {
        return readShort(b, offset) | readShort(b, offset + 2) << 16;
    }
}
