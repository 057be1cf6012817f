/*
 * Computes CRC-32 incrementally: a table built once maps each byte value to its eight shifted
 * bits, update folds data through it, and getValue complements the register.
 */
package unnamed;

/**
 * CRC-32 as used by PNG and ZIP (reflected polynomial 0xEDB88320).
 */
final class Crc32
{
    private static int[] table = new int[256];
    
    static
    {
        for (int n = 0; n < 256; n++)
        {
            int c = n;
            for (int k = 0; k < 8; k++)
            {
                c = (c & 1) != 0 ? 0xEDB88320 ^ (c >>> 1) : c >>> 1;
            }
            table[n] = c;
        }
    }
    
    private int crc;
    
    
    Crc32()
    {
        reset();
    }
    
    
    final void reset()
    {
        crc = 0xFFFFFFFF;
    }
    
    
    final void update(byte[] data)
    {
        for (int i = 0; i < data.length; i++)
        {
            // The low byte of crc XOR the data byte picks the entry; data[i] is sign-extended, so
            // the 0xFF mask is needed.
            crc = table[(crc ^ data[i]) & 0xFF] ^ (crc >>> 8);
        }
    }
    
    
    final long getValue()
    {
        return ~crc & 0xFFFFFFFFL;
    }
}
