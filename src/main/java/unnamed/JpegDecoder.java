package unnamed;

import java.io.InputStream;

/**
 * Decodes one JPEG stream into a JpegImage, reading it in chunks the size of buffer. All decoding
 * state lives in fields, so an instance handles one stream at a time.
 */
public final class JpegDecoder
{
    JpegImage image;
    public byte[] buffer;
    
    private InputStream in;
    
    Component[] components;
    
    private int[] coefficients = new int[64];
    
    /**
     * Maps a row-major position in an 8x8 block to its index in the stored (zigzag) order of a
     * quantization table.
     */
    private int[] zigzag = { 0, 1, 5, 6, 14, 15, 27, 28, 2, 4, 7, 13, 16, 26, 29, 42, 3, 8, 12, 17, 25, 30, 41, 43, 9, 11, 18, 24, 31, 40, 44, 53, 10, 19, 23, 32, 39, 45, 52, 54, 20, 22, 33, 38, 46, 51, 55, 60, 21, 34, 37, 47, 50, 56, 59, 61, 35, 36, 48, 49, 57, 58, 62, 63 };
    
    private int[] naturalOrder = { 0, 5, 40, 16, 45, 2, 7, 42, 21, 56, 8, 61, 18, 47, 1, 4, 41, 23, 58, 13, 32, 24, 37, 10, 63, 17, 44, 3, 6, 43, 20, 57, 15, 34, 29, 48, 53, 26, 39, 9, 60, 19, 46, 22, 59, 12, 33, 31, 50, 55, 25, 36, 11, 62, 14, 35, 28, 49, 52, 27, 38, 30, 51, 54 };
    
    /**
     * Indexed by component, block within the MCU, then pixel in row-major order. This allows at
     * most 3 components and 4 blocks per component per MCU.
     */
    private int[][][] blocks = new int[3][4][64];
    int[][] componentQuant = new int[3][];
    int[][] quantTables = new int[4][64];
    int[][] dcTables = new int[3][];
    int[][] acTables = new int[3][];
    int[] blocksPerMcu = new int[3];
    
    private int bufferPos;
    
    int scanComponentCount;
    int pixelX;
    int pixelY;
    int imageWidth;
    int imageHeight;
    int pendingMarker;
    
    int pendingBitCount;
    
    int restartInterval;
    
    private int scratch;
    private int tempByte;
    
    private int huffmanValue = 0;
    
    private int nextByte;
    
    private int bitMask = 65535;
    
    private int highBitMask = -32768;
    
    private int extendedValue;
    
    private int value;
    
    /**
     * Indexed by table number, then class from the table header's high nibble. Each table is 50
     * lookups of 256 entries: one first-level lookup plus second-level ones at offsets of 256.
     */
    int[][][] huffmanTables = new int[4][2][12800];

    
    
    /**
     * Nothing is read here. bufferPos starts at 0 over a zeroed buffer, so fillBuffer must run
     * before the first read, or zeros are decoded.
     */
    public JpegDecoder(InputStream input, JpegImage image)
    {
        this.pendingBitCount = 0;
        this.bufferPos = 0;
        this.tempByte = 0;
        this.restartInterval = 0;
        this.pixelY = 0;
        this.pixelX = 0;
        this.scratch = 0;
        this.buffer = new byte[51200];
        this.in = input;
        this.image = image;
    }

    /**
     * Read errors are swallowed. If the data ends early, the buffer is only partly refilled.
     */
    public final void fillBuffer()
    {
        try 
        {
            // a stream may give less than asked at a time: read on until the buffer is full or the data ends
            int filled = 0;
            int count;
            while(filled < this.buffer.length && (count = this.in.read(this.buffer, filled, this.buffer.length - filled)) > 0)
            {
                filled += count;
            }
        }
        catch (Exception e) { }
        
        // Reading restarts at the chunk start even when nothing new was read.
        this.bufferPos = 0;
    }

    /**
     * Writes one MCU at the cursor (pixelX, pixelY) and moves the cursor to the next MCU, wrapping
     * to the next MCU row at the image width. Each luma block takes its chroma from one region of
     * the single Cb and Cr block.
     */
    void emitPixels()
    {
        int blockIndex = 0;
        for(int kv = 0; kv < this.components[1].verticalSampling; kv++)
        {
            for(int kh = 0; kh < this.components[1].horizontalSampling; kh++)
            {
                // Start of this block's area in the chroma block. With 2x2 sampling, block (1,1)
                // starts at chroma index 32 + 4 = 36, which is row 4, column 4.
                int kvOffset = kv << 5;
                // scratch holds the start column so it can be restored at each new pixel row.
                int khOffset = this.scratch = kh << 2;
                
                for(int pixelIndex = 0; pixelIndex < 64; pixelIndex++)
                {
                    if(this.pixelX < this.imageWidth && this.pixelY < this.imageHeight)
                    {
                        JpegImage destinationImage = this.image;
                        int dstX = this.pixelX;
                        int dstY = this.pixelY;
                        // Luma gets +128 back. Cb and Cr are used as decoded, centred on zero.
                        int luma = this.blocks[0][blockIndex][pixelIndex] + 128;
                        int cb = this.blocks[1][0][kvOffset + khOffset];
                        int cr = this.blocks[2][0][kvOffset + khOffset];
                        
                        // Only the lower bound is needed here, since r, g and b are clamped on
                        // their own. Example: luma 128 and cr 50 give r = (12800 + 7000) / 100 =
                        // 198.
                        if(luma < 0)
                        {
                            luma = 0;
                        }

                        // YCbCr to RGB with fixed point factors (x100)
                        int r = (luma * 100 + cr * 140) / 100;
                        
                        if(r < 0)
                        {
                            r = 0;
                        }
                        else if(r > 255)
                        {
                            r = 255;
                        }
                        
                        int g = (luma * 100 - (cb * 34 + cr * 71)) / 100;
                        
                        if(g < 0)
                        {
                            g = 0;
                        }
                        else if(g > 255)
                        {
                            g = 255;
                        }
                        
                        int b = (luma * 100 + cb * 177) / 100;

                        if(b < 0)
                        {
                            b = 0;
                        }
                        else if(b > 255)
                        {
                            b = 255;
                        }

                        // 0xFF << 24 makes the pixel opaque. Its sign bit does not disturb the
                        // lower channels.
                        destinationImage.setPixel(dstX, dstY, (0xFF << 24) + (r << 16) + (g << 8) + b);
                    }
                    
                    this.pixelX++;
                    
                    // Steps to the next chroma column every horizontalSampling pixels. The test
                    // uses the absolute pixelX, so it relies on MCUs starting at multiples of 8.
                    if(this.pixelX % this.components[1].horizontalSampling == 0)
                    {
                        khOffset++;
                    }
                    
                    // At the end of an 8-pixel row, go back to the block's left edge, one row
                    // down.
                    if(this.pixelX % 8 == 0)
                    {
                        this.pixelY++;
                        this.pixelX -= 8;
                        khOffset = this.scratch;
                        
                        if(this.pixelY % this.components[1].verticalSampling == 0)
                        {
                            // Steps to the next chroma row (8 entries) every verticalSampling
                            // rows.
                            kvOffset += 8;
                        }
                    }
                }
                
                blockIndex++;
                // Moves to the block on the right at the same top row. Pixels past the image edge
                // are skipped, but the cursor still advances.
                this.pixelX += 8;
                this.pixelY -= 8;
            }
            // Back to the MCU's left edge, one block row lower.
            this.pixelX -= this.components[1].horizontalSampling << 3;
            this.pixelY += 8;
        }
        
        // Moves to the top left of the next MCU.
        this.pixelX += this.components[1].horizontalSampling << 3;
        this.pixelY -= this.components[1].verticalSampling << 3;
        
        if(this.pixelX >= this.imageWidth)
        {
            this.pixelY += this.components[1].verticalSampling << 3;
            this.pixelX = 0;
        }
    }

    /**
     * Skips two bytes, then returns the big-endian 16-bit value after them.
     */
    int readWord(byte[] buffer)
    {
        try
        {
            this.skipBytes(2);
            return this.readShort(buffer);
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * Returns 0 to 255, or -1 on an exception. Only this.buffer is refilled, so callers must pass
     * that same array.
     */
    int readByte(byte[] buffer)
    {
        try
        {
            if(this.bufferPos == this.buffer.length)
            {
                this.fillBuffer();
            }
            
            return buffer[this.bufferPos++] & 255;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    int readShort(byte[] buffer)
    {
        try
        {
            this.scratch = this.readByte(buffer);
            this.scratch <<= 8;
            this.tempByte = this.readByte(buffer);
            this.scratch |= this.tempByte;
            return this.scratch;
        }
        catch(Exception e)
        {
            return -1;
        }
    }

    /**
     * A segment's length field counts its own two bytes. A length of 16 skips 14 more.
     */
    void skipSegment(byte[] buffer)
    {
        int skipBytes = this.readShort(buffer) - 2;
        this.skipBytes(skipBytes);
    }

    void skipBytes(int byteCount)
    {
        try
        {
            this.bufferPos += byteCount;
            while(this.bufferPos >= this.buffer.length)
            {
                // position inside the next chunk
                int overflow = this.bufferPos - this.buffer.length;
                this.fillBuffer();
                this.bufferPos = overflow;
            }
        }
        catch(Exception e) { }
    }

    /**
     * Builds two-level lookup tables for every table in one DHT segment until its declared length
     * is used up.
     */
    void readHuffmanTable(byte[] buffer)
    {
        int readBytes = 0;
        
        int[][] tablePresent = new int[4][2];
        int[] indexPresent = new int[4];
        
        int bytesToRead = this.readShort(buffer);
        
        readBytes += 2;
        
        NEXT_TABLE:
        while(readBytes < bytesToRead)
        {
            int tmpInt = this.readByte(buffer);
            
            readBytes++;
            
            // Both nibbles index fixed arrays, so a value above 3 for the index or above 1 for the
            // class throws.
            int tableIndex = tmpInt & 15;
            int tableClass = tmpInt >> 4;
            
            indexPresent[tableIndex] = 1;
            tablePresent[tableIndex][tableClass] = 1;
            
            int[] entryCount = new int[16];
            // At most 200 codes per length are kept.
            int[][] entryValues = new int[16][200];
            
            for(int i1 = 0; i1 < 16; i1++)
            {
                entryCount[i1] = this.readByte(buffer);
                
                readBytes++;
            }

            for(int i1 = 0; i1 < 16; i1++)
            {
                for(int i2 = 0; i2 < entryCount[i1]; i2++)
                {
                    entryValues[i1][i2] = this.readByte(buffer);
                    
                    readBytes++;
                }
            }
            
            if(tablePresent[tableIndex][tableClass] != 0)
            {
                int[] tableData = this.huffmanTables[tableIndex][tableClass];
                
                int i2 = 0;
                
                // codes up to 8 bits: direct lookup, value | (length << 8)
                for(int i3 = 0; i3 < 8; i3++)
                {
                    for(int i4 = 0; i4 < entryCount[i3]; i4++)
                    {
                        for(int i5 = 0; i5 < 256 >> i3 + 1; i5++)
                        {
                            // A code of length L fills 256 >> L slots with value | L << 8. A 2-bit
                            // code fills 64 slots with value | 0x200.
                            tableData[i2] = entryValues[i3][i4] | i3 + 1 << 8;
                            i2++;
                        }
                    }
                }

                // remaining entries point to second level tables
                for(int i3 = 1; i2 < 256; i3++)
                {
                    // Flag 0x8000 plus the number of a second-level lookup. Free slots are taken
                    // in order, matching the order of longer canonical codes.
                    tableData[i2++] = i3 | 0x8000;
                }
                
                int i3 = 1;
                int i4 = 0;
                
                for(int i5 = 8; i5 < 16; i5++)
                {
                    for(int i6 = 0; i6 < entryCount[i5]; i6++)
                    {
                        for(int i7 = 0; i7 < 256 >> i5 - 7; i7++)
                        {
                            // Stores the full length (9 to 16). A 10-bit code fills 256 >> 2 = 64
                            // slots of its 256-entry lookup.
                            tableData[(i3 << 8) + i4] = entryValues[i5][i6] | i5 + 1 << 8;
                            i4++;
                        }
                        
                        if(i4 >= 256)
                        {
                            if(i4 > 256)
                            {
                                // A code that would spill over a lookup boundary ends the build of
                                // this table. Its bytes were already counted, so parsing goes on
                                // with the next table.
                                continue NEXT_TABLE;
                            }
                            
                            i4 = 0;
                            i3++;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns the next symbol (0 to 255), or 0xFF00 | marker when a marker cuts the data. Between
     * calls, bitCount[0] is the number of unread bits held in bitBuffer[0].
     */
    private int decodeHuffman(int[] prefixLookupTable, int[] bitBuffer, int[] bitCount, byte[] buffer)
    {
        try
        {
            // Makes at least 8 bits available. During lookup, bitCount[0] counts the bits below
            // the top 8.
            if(bitCount[0] < 8)
            {
                bitBuffer[0] <<= 8;
                this.readByteStuffed(buffer);
                bitBuffer[0] |= this.nextByte;
            }
            else
            {
                bitCount[0] -= 8;
            }
            
            this.huffmanValue = prefixLookupTable[bitBuffer[0] >> bitCount[0]] & 65535;
            
            // highBitMask catches the 0x8000 flag: the code is longer than 8 bits.
            if((this.huffmanValue & this.highBitMask) != 0)
            {
                if(this.pendingBitCount != 0)
                {
                    this.pendingBitCount = 0;
                    return 65280 | this.pendingMarker;
                }
                
                // Drops the 8 prefix bits and brings in the next byte for the second-level lookup.
                bitBuffer[0] &= this.bitMask >> 16 - bitCount[0];
                bitBuffer[0] <<= 8;
                this.readByteStuffed(buffer);
                
                // a marker ends the data: only a code longer than the bits before it runs into it
                if(this.pendingBitCount != 0 && (prefixLookupTable[((this.huffmanValue & 255) << 8) + ((bitBuffer[0] | this.nextByte) >> bitCount[0])] >> 8) > bitCount[0] + 8)
                {
                    this.pendingBitCount = 0;
                    return 65280 | this.pendingMarker;
                }
                
                bitBuffer[0] |= this.nextByte;
                this.huffmanValue = prefixLookupTable[((this.huffmanValue & 255) << 8) + (bitBuffer[0] >> bitCount[0])] & 65535;
                
                bitCount[0] += 8;
            }
            
            // Removes the code's length from the available bits. For long codes, 8 was added back
            // since the prefix was dropped already.
            bitCount[0] += 8 - (this.huffmanValue >> 8);
            
            // Too few bits for this code: 0 is returned and bitBuffer is left unmasked.
            if(bitCount[0] < 0)
            {
                return 0;
            }
            
            // Keeps only the unread low bits. Example: bitCount 3 gives the mask 0xFFFF >> 13 = 7.
            bitBuffer[0] &= this.bitMask >> 16 - bitCount[0];
        }
        catch(Exception e) { }
        
        return this.huffmanValue & 255;
    }

    /**
     * 0xFF 0x00 is a stuffed data byte, and nextByte stays 255. Any other second byte is kept as
     * pendingMarker. pendingBitCount is only ever tested for being nonzero.
     */
    private void readByteStuffed(byte[] buffer)
    {
        this.nextByte = this.readByte(buffer);
        if(this.nextByte == 255)
        {
            this.pendingMarker = this.readByte(buffer);
            if(this.pendingMarker != 0)
            {
                this.pendingBitCount = 9;
            }
        }
    }

    /**
     * Reads every table in one DQT segment. It stops at a table number above 3 or a precision
     * nibble other than 0 (8-bit) or 1 (16-bit).
     */
    void readQuantTables(byte[] buffer)
    {
        int[] quantizationPrecision = new int[4];
        int[] quantizationPresent = new int[4];
        
        int bytesRead = 0;
        int totalBytes = this.readShort(buffer);
        bytesRead += 2;
        
        while(bytesRead < totalBytes)
        {
            int tmp = this.readByte(buffer);
            bytesRead++;
            
            int n;
            if((n = tmp & 15) > 3)
            {
                return;
            }
            
            quantizationPrecision[n] = tmp >> 4;
            
            if(quantizationPrecision[n] == 0)
            {
                quantizationPrecision[n] = 8;
            }
            else
            {
                if(quantizationPrecision[n] != 1)
                {
                    return;
                }
                quantizationPrecision[n] = 16;
            }
            
            quantizationPresent[n] = 1;
            
            int i;
            if(quantizationPrecision[n] == 8)
            {
                for(i = 0; i < 64; i++)
                {
                    this.quantTables[n][i] = this.readByte(buffer);
                    bytesRead++;
                }
                
                // Tables stay in stored order and are scaled in place before use.
                this.scaleCoefficients(this.quantTables[n]);
            }
            else
            {
                for(i = 0; i < 64; i++)
                {
                    this.quantTables[n][i] = this.readShort(buffer);
                    bytesRead += 2;
                }
                
                this.scaleCoefficients(this.quantTables[n]);
            }
        }
    }

    /**
     * Multiplies each entry by a row factor and a column factor, then shifts right by 6. Entry 0
     * gets 90 * 90, so a value of 16 becomes 129600 >> 6 = 2025.
     */
    private void scaleCoefficients(int[] matrix)
    {
        for(int i = 0; i < 8; i++)
        {
            matrix[this.zigzag[i + 0]] *= 90;
            matrix[this.zigzag[i + 8]] *= 126;
            matrix[this.zigzag[i + 16]] *= 118;
            matrix[this.zigzag[i + 24]] *= 106;
            matrix[this.zigzag[i + 32]] *= 90;
            matrix[this.zigzag[i + 40]] *= 71;
            matrix[this.zigzag[i + 48]] *= 49;
            matrix[this.zigzag[i + 56]] *= 25;
        }
        
        for(int i = 0; i < 8; i++)
        {
            matrix[this.zigzag[0 + i * 8]] *= 90;
            matrix[this.zigzag[1 + i * 8]] *= 126;
            matrix[this.zigzag[2 + i * 8]] *= 118;
            matrix[this.zigzag[3 + i * 8]] *= 106;
            matrix[this.zigzag[4 + i * 8]] *= 90;
            matrix[this.zigzag[5 + i * 8]] *= 71;
            matrix[this.zigzag[6 + i * 8]] *= 49;
            matrix[this.zigzag[7 + i * 8]] *= 25;
        }
        
        for(int i = 0; i < 64; i++)
        {
            matrix[i] >>= 6;
        }
    }

    /**
     * Reads bitLength more bits and sign-extends them. A length of 0 reads nothing. A marker found
     * mid-read returns (0xFF00 | marker) << 8.
     */
    private int receiveExtend(byte[] buffer, int bitLength, int[] bitBuffer, int[] bitCount)
    {
        if(bitLength == 0)
        {
            return 0;
        }
        
        this.extendedValue = 0;
        this.nextByte = 0;
        
        // This can go negative. Bytes are added until enough bits are present.
        bitCount[0] -= bitLength;
        
        while(bitCount[0] < 0)
        {
            bitBuffer[0] <<= 8;
            this.readByteStuffed(buffer);
            
            if(this.pendingBitCount != 0)
            {
                this.pendingBitCount = 0;
                return (65280 | this.pendingMarker) << 8;
            }
            
            bitBuffer[0] |= this.nextByte;
            bitCount[0] += 8;
        }
        
        this.extendedValue = bitBuffer[0] >> bitCount[0];
        bitBuffer[0] &= this.bitMask >> 16 - bitCount[0];
        
        // values below half the range are negative
        if(this.extendedValue < 1 << bitLength - 1)
        {
            // Example: bitLength 3 with raw 2 gives 2 - 7 = -5, while raw 5 stays 5.
            this.extendedValue += (-1 << bitLength) + 1;
        }
        
        return this.extendedValue;
    }

    /**
     * Decodes one MCU into blocks. It returns 0 when done or on an exception, and 0xFF00 | marker
     * as soon as a marker is met. predictors holds the running DC value of each component across
     * calls.
     */
    int decodeScan(byte[] buffer, int[] predictors, int[] bitBuffer, int[] bitCount)
    {
        try
        {
            for(int i1 = 0; i1 < this.scanComponentCount; i1++)
            {
                for(int i2 = 0; i2 < this.blocksPerMcu[i1]; i2++)
                {
                    for(int i3 = 0; i3 < this.coefficients.length; i3++)
                    {
                        this.coefficients[i3] = 0;
                    }
                    
                    this.value = this.decodeHuffman(this.dcTables[i1], bitBuffer, bitCount, buffer);
                    
                    if(this.value >= 65280)
                    {
                        return this.value;
                    }
                    
                    int amount = this.receiveExtend(buffer, this.value, bitBuffer, bitCount);
                    // DC values are coded as differences from the previous block of the same
                    // component.
                    predictors[i1] += amount;
                    this.coefficients[0] = predictors[i1];
                    this.coefficients[0] *= this.componentQuant[i1][0];
                    
                    for(int k = 1; k < 64; k++)
                    {
                        this.value = this.decodeHuffman(this.acTables[i1], bitBuffer, bitCount, buffer);
                        
                        if(this.value >= 65280)
                        {
                            return this.value;
                        }
                        
                        // The high nibble is a run of zero coefficients. 0xF0 skips 15 here and
                        // the loop's k++ skips one more, 16 in all. 0x00 ends the block.
                        k += this.value >> 4;
                        
                        if((this.value & 15) == 0)
                        {
                            if(this.value >> 4 == 0)
                            {
                                break;
                            }
                        }
                        else
                        {
                            int coefficient = this.receiveExtend(buffer, this.value & 0xF, bitBuffer, bitCount);
                            this.coefficients[this.naturalOrder[k]] = coefficient * this.componentQuant[i1][k];
                        }
                    }
                    
                    int[] block = this.blocks[i1][i2];
                    
                    
                    // A fresh workspace for each block holds the column pass.
                    int[][] workspace = new int[8][8];
                    
                    int id = 0;
                    
                    // inverse DCT, columns first
                    for (int col = 0; col < 8; col++) 
                    {
                        int t0 = this.coefficients[col + 0];
                        int t1 = this.coefficients[col + 8];

                        int t2 = this.coefficients[col + 16] - this.coefficients[col + 24];
                        int t3 = this.coefficients[col + 24] + this.coefficients[col + 16];

                        int t4 = this.coefficients[col + 32] - this.coefficients[col + 56];

                        int t5 = this.coefficients[col + 40] - this.coefficients[col + 48];
                        int t6 = this.coefficients[col + 40] + this.coefficients[col + 48];
                        int t7 = this.coefficients[col + 32] + this.coefficients[col + 56];
                        int t8 = t6 - t7;
                        int t9 = t6 + t7;

                        int t10 = -t4 * 480 - t5 * 192;
                        int t11 = t8 * 384;
                        int t12 = t5 * 480 - t4 * 192;
                        int t13 = t9 << 8;
                        int t14 = t0 << 8;
                        int t15 = t1 << 8;
                        int t16 = t2 * 384;
                        int t17 = t3 << 8;
                        int t18 = t17;
                        int t19 = t14 + t15;
                        int t20 = t14 - t15;
                        int t21 = t16 - t17;

                        int t22 = t19 + t18;
                        int t23 = t20 + t21;
                        int t24 = t20 - t21;
                        int t25 = t19 - t18;
                        int t26 = t12 - t10 - t11 - t13;
                        int t27 = t11 - t12 + t13;
                        int t28 = t12 - t13;
                        int t29 = t13;

                        // Adding 4096, half of 1 << 13, makes the shift round to nearest.
                        workspace[0][col] = t22 + t29 + 4096 >> 13;
                        workspace[1][col] = t23 + t28 + 4096 >> 13;
                        workspace[2][col] = t24 + t27 + 4096 >> 13;
                        workspace[3][col] = t25 + t26 + 4096 >> 13;
                        workspace[4][col] = t25 - t26 + 4096 >> 13;
                        workspace[5][col] = t24 - t27 + 4096 >> 13;
                        workspace[6][col] = t23 - t28 + 4096 >> 13;
                        workspace[7][col] = t22 - t29 + 4096 >> 13;
                    }

                    for (int row = 0; row < 8; row++) 
                    {
                        int t0 = workspace[row][0];
                        int t1 = workspace[row][1];

                        int t2 = workspace[row][2] - workspace[row][3];
                        int t3 = workspace[row][3] + workspace[row][2];

                        int t4 = workspace[row][4] - workspace[row][7];

                        int t5 = workspace[row][5] - workspace[row][6];
                        int t6 = workspace[row][5] + workspace[row][6];
                        int t7 = workspace[row][4] + workspace[row][7];
                        int t8 = t6 - t7;
                        int t9 = t6 + t7;

                        int t10 = -t4 * 480 - t5 * 192;
                        int t11 = t8 * 384;
                        int t12 = t5 * 480 - t4 * 192;
                        int t13 = t9 << 8;
                        int t14 = t0 << 8;
                        int t15 = t1 << 8;
                        int t16 = t2 * 384;
                        int t17 = t3 << 8;
                        int t18 = t17;

                        int t19 = t14 + t15;
                        int t20 = t14 - t15;
                        int t21 = t16 - t17;
                        int t22 = t19 + t18;
                        int t23 = t20 + t21;
                        int t24 = t20 - t21;
                        int t25 = t19 - t18;

                        int t26 = t12 - t10 - t11 - t13;
                        int t27 = t11 - t12 + t13;
                        int t28 = t12 - t13;
                        int t29 = t13;

                        block[id++] = t22 + t29 + 4096 >> 13;
                        block[id++] = t23 + t28 + 4096 >> 13;
                        block[id++] = t24 + t27 + 4096 >> 13;
                        block[id++] = t25 + t26 + 4096 >> 13;
                        block[id++] = t25 - t26 + 4096 >> 13;
                        block[id++] = t24 - t27 + 4096 >> 13;
                        block[id++] = t23 - t28 + 4096 >> 13;
                        block[id++] = t22 - t29 + 4096 >> 13;
                    }
                }
            }
            
            return 0;
        }
        catch(Exception e)
        {
            return 0;
        }
    }
}
