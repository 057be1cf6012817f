package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * zlib stream (RFC 1950) holding one fixed-Huffman deflate block (RFC 1951) with greedy LZ77 matching
 * over a 32 KiB window. finish() ends the stream without closing the underlying stream.
 */
final class DeflateStream extends OutputStream
{
    private static final int[] LENGTH_BASE = {3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31, 35, 43, 51,
            59, 67, 83, 99, 115, 131, 163, 195, 227, 258};
    
    private static final int[] LENGTH_EXTRA = {0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4,
            4, 5, 5, 5, 5, 0};
    
    private static final int[] DISTANCE_BASE = {1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193, 257, 385,
            513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577};
    
    private static final int[] DISTANCE_EXTRA = {0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9,
            10, 10, 11, 11, 12, 12, 13, 13};
    
    private OutputStream out;
    
    private boolean nowrap;
    
    /* Input bytes: the last 32 KiB already coded (match source) followed by the bytes still to code. */
    private byte[] window = new byte[65536];
    
    private int filled;
    
    private int position;
    
    /* Last window position of every 3-byte hash, -1 if none. */
    private int[] head = new int[32768];
    
    private int bitBuffer;
    
    private int bitCount;
    
    private int adlerA = 1;
    
    private int adlerB = 0;
    
    
    DeflateStream(OutputStream out, DeflateParams params) throws IOException
    {
        this.out = out;
        nowrap = params.nowrap;
        for (int i = 0; i < head.length; i++)
        {
            head[i] = -1;
        }
        if (!nowrap)
        {
            int flags = (params.level >= 7 ? 3 : params.level >= 6 ? 2 : params.level >= 2 ? 1 : 0) << 6;
            out.write(0x78);
            out.write(flags + 31 - (0x7800 + flags) % 31);
        }
        /* BFINAL = 1, BTYPE = 01: the whole stream is one fixed-Huffman block, ended by finish(). */
        writeBits(3, 3);
    }
    
    
    public final void write(int b) throws IOException
    {
        write(new byte[] {(byte) b}, 0, 1);
    }
    
    
    public final void write(byte[] b, int off, int len) throws IOException
    {
        while (len > 0)
        {
            int n = Math.min(len, window.length - filled);
            System.arraycopy(b, off, window, filled, n);
            for (int i = off; i < off + n; i++)
            {
                adlerA = (adlerA + (b[i] & 0xFF)) % 65521;
                adlerB = (adlerB + adlerA) % 65521;
            }
            filled += n;
            off += n;
            len -= n;
            if (filled == window.length)
            {
                /* Code all but the longest match length, then slide the window by 32 KiB. */
                compress(258);
                System.arraycopy(window, 32768, window, 0, filled - 32768);
                filled -= 32768;
                position -= 32768;
                for (int i = 0; i < head.length; i++)
                {
                    head[i] = head[i] >= 32768 ? head[i] - 32768 : -1;
                }
            }
        }
    }
    
    
    /**
     * Codes the remaining input, ends the block and writes the Adler-32 trailer.
     */
    public final void finish() throws IOException
    {
        compress(0);
        writeSymbol(256);
        if (bitCount > 0)
        {
            writeBits(0, 8 - bitCount);
        }
        if (!nowrap)
        {
            int adler = adlerB << 16 | adlerA;
            out.write(adler >>> 24);
            out.write(adler >>> 16);
            out.write(adler >>> 8);
            out.write(adler);
        }
    }
    
    
    /* Codes the input up to `lookahead` bytes before its end. */
    private void compress(int lookahead) throws IOException
    {
        while (position < filled - lookahead)
        {
            int length = 0;
            int candidate = insert(position);
            if (candidate >= 0 && position - candidate <= 32768)
            {
                int max = Math.min(258, filled - position);
                while (length < max && window[candidate + length] == window[position + length])
                {
                    length++;
                }
            }
            if (length >= 3)
            {
                writeMatch(length, position - candidate);
                for (int i = 1; i < length; i++)
                {
                    insert(position + i);
                }
                position += length;
            }
            else
            {
                writeSymbol(window[position] & 0xFF);
                position++;
            }
        }
    }
    
    
    /* Records position p under the hash of its next 3 bytes, returns the previous position of that hash. */
    private int insert(int p)
    {
        if (p + 2 >= filled)
        {
            return -1;
        }
        int hash = ((window[p] & 0xFF) << 7 ^ (window[p + 1] & 0xFF) << 4 ^ (window[p + 2] & 0xFF)) & 0x7FFF;
        int previous = head[hash];
        head[hash] = p;
        return previous;
    }
    
    
    private void writeMatch(int length, int distance) throws IOException
    {
        int i = LENGTH_BASE.length - 1;
        while (LENGTH_BASE[i] > length)
        {
            i--;
        }
        writeSymbol(257 + i);
        writeBits(length - LENGTH_BASE[i], LENGTH_EXTRA[i]);
        i = DISTANCE_BASE.length - 1;
        while (DISTANCE_BASE[i] > distance)
        {
            i--;
        }
        writeCode(i, 5);
        writeBits(distance - DISTANCE_BASE[i], DISTANCE_EXTRA[i]);
    }
    
    
    /* Fixed literal/length code of RFC 1951 section 3.2.6. */
    private void writeSymbol(int symbol) throws IOException
    {
        if (symbol < 144)
        {
            writeCode(0x30 + symbol, 8);
        }
        else if (symbol < 256)
        {
            writeCode(0x190 + symbol - 144, 9);
        }
        else if (symbol < 280)
        {
            writeCode(symbol - 256, 7);
        }
        else
        {
            writeCode(0xC0 + symbol - 280, 8);
        }
    }
    
    
    /* Huffman codes go most significant bit first. */
    private void writeCode(int code, int bits) throws IOException
    {
        int reversed = 0;
        for (int i = 0; i < bits; i++)
        {
            reversed = reversed << 1 | (code >> i & 1);
        }
        writeBits(reversed, bits);
    }
    
    
    private void writeBits(int value, int bits) throws IOException
    {
        bitBuffer |= value << bitCount;
        bitCount += bits;
        while (bitCount >= 8)
        {
            out.write(bitBuffer);
            bitBuffer >>>= 8;
            bitCount -= 8;
        }
    }
}
