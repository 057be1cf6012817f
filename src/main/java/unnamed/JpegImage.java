/*
 * Decodes a JPEG stream into a packed int pixel array and wraps it as a MIDP RGB image.
 * decodeImage drives a JpegDecoder that reads the stream and keeps the parse state: tables,
 * components and restart interval. It walks the markers before the frame, then walks table markers
 * up to each scan, decodes the scan's units with restart handling, and stops at end of image or at
 * an unhandled marker. The decoder gets this object and calls setSize through it once the frame
 * header is read. That call must come before any setPixel, because setSize allocates the pixel
 * array that is finally returned.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class JpegImage
{
    int width;
    
    int height;
    
    /**
     * Row-major pixels indexed as x + y * width; null until setSize runs.
     */
    int[] pixels;

    /**
     * Allocates a fresh array of width * height entries and drops any earlier pixels; a 320 by 240
     * frame gives 76800 ints.
     */
    public void setSize(int width, int height)
    {
        this.width = width;
        this.height = height;
        this.pixels = new int[width * height];
    }

    public void setPixel(int x, int y, int color)
    {
        // Row-major offset: pixel (3, 2) in a 10-wide image lands at 3 + 2 * 10 = 23.
        this.pixels[x + y * this.width] = color;
    }

    public Image decodeImage(InputStream stream)
    {
        // The decoder keeps a reference to this image; if its buffer is still null after filling,
        // all parsing is skipped and the image is built from the fields as they are.
        JpegDecoder decoder = new JpegDecoder(stream, this);
        decoder.fillBuffer();
        
        // scanCount lets the line-count marker be honoured only after the first scan; predictors
        // is the ten-slot array handed to decodeScan.
        int scanCount = 0;
        int[] predictors = new int[10];
        
        if(decoder.buffer != null)
        {
            decoder.pixelX = 0;
            decoder.pixelY = 0;
            // The stream must open with the start-of-image marker, otherwise nothing is parsed.
            int jpegStart = decoder.readShort(decoder.buffer);
            
            // start of image
            if(jpegStart == 65496)
            {
                int marker = decoder.readShort(decoder.buffer);
                
                // Outer walk over markers before a frame. Table and restart-interval segments are
                // stored in the decoder and skippable segments are skipped. Any other marker whose
                // high byte is 255 is passed over by reading the next two bytes, and anything else
                // ends the walk.
                MARKER_LOOP:
                while(true)
                {
                    // start of frame markers (0xFFC0 - 0xFFCF except 0xFFC4 and 0xFFCC)
                    if(marker != 65476 && marker != 65484 && marker >> 4 == 4092)
                    {
                        // only frames 0xFFC0 - 0xFFC7 are decoded
                        if(marker >= 65472 && marker <= 65479)
                        {
                            // The shift test passes 65472 to 65487, since 65472 >> 4 is 4092. The
                            // frame header then skips the two-byte segment length and the one-byte
                            // sample precision, and reads height before width.
                            decoder.skipBytes(2);
                            decoder.skipBytes(1);
                            decoder.imageHeight = decoder.readShort(decoder.buffer);
                            decoder.imageWidth = decoder.readShort(decoder.buffer);
                            int componentCount = decoder.readByte(decoder.buffer);
                            // Component ids from the stream index this array directly, so it has
                            // componentCount + 1 slots and every slot gets an object; with three
                            // components, ids 1 to 3 fit a four-slot array.
                            decoder.components = new Component[componentCount + 1];
                            
                            for(int i1 = 0; i1 <= componentCount; i1++)
                            {
                                decoder.components[i1] = new Component(decoder);
                            }
                            
                            for(int i1 = 1; i1 <= componentCount; i1++)
                            {
                                int componentId = decoder.readByte(decoder.buffer);
                                int sampling = decoder.readByte(decoder.buffer);
                                // The sampling byte packs horizontal in the high nibble and
                                // vertical in the low one: 33 gives horizontal 2 and vertical 1.
                                decoder.components[componentId].horizontalSampling = sampling >> 4;
                                decoder.components[componentId].verticalSampling = sampling & 15;
                                decoder.components[componentId].quantTableIndex = decoder.readByte(decoder.buffer);
                            }
                            
                            // The next marker is read here so the frame loop starts with it, and
                            // setSize allocates the pixel array from the frame dimensions.
                            marker = decoder.readShort(decoder.buffer);
                            decoder.image.setSize(decoder.imageWidth, decoder.imageHeight);
                            
                            // Inside the frame, markers before each scan get the same table,
                            // restart-interval and skip handling as the outer walk, and the stop
                            // cases leave the frame loop.
                            FRAME_LOOP:
                            for(;;)
                            {
                                // anything before the start of scan
                                if(marker != 65498)
                                {
                                    switch(marker)
                                    {
                                        case 65476:
                                            decoder.readHuffmanTable(decoder.buffer);
                                            break;
                                            
                                        case 65484:
                                            break FRAME_LOOP;
                                            
                                        case 65499:
                                            decoder.readQuantTables(decoder.buffer);
                                            break;
                                            
                                        case 65501:
                                            // A nonzero restart interval makes scan decoding run
                                            // in fixed-size stretches between restart markers;
                                            // zero decodes the whole scan in one run.
                                            decoder.restartInterval = decoder.readWord(decoder.buffer);
                                            break;
                                        
                                        case 65504:
                                        case 65505:
                                        case 65506:
                                        case 65507:
                                        case 65508:
                                        case 65509:
                                        case 65510:
                                        case 65511:
                                        case 65512:
                                        case 65513:
                                        case 65514:
                                        case 65515:
                                        case 65516:
                                        case 65517:
                                        case 65518:
                                        case 65519:
                                        case 65534:
                                            decoder.skipSegment(decoder.buffer);
                                            break;
                                            
                                        default:
                                            // No segment is skipped for these markers; only the
                                            // next two bytes are read as the following marker.
                                            if(marker >> 8 == 255)
                                            {
                                                break;
                                            }
                                            
                                            break FRAME_LOOP;
                                    }
                                    
                                    marker = decoder.readShort(decoder.buffer);
                                    continue;
                                }
                                
                                // Scan header: the segment length is read and discarded, then the
                                // count of components in this scan.
                                decoder.readShort(decoder.buffer);
                                decoder.scanComponentCount = decoder.readByte(decoder.buffer);
                                
                                for(int i1 = 0; i1 < decoder.scanComponentCount; i1++)
                                {
                                    int componentId = decoder.readByte(decoder.buffer);
                                    // Per-scan slots are indexed by position in the scan, not by
                                    // component id. blocksPerMcu multiplies the two sampling
                                    // factors, so 2 by 2 gives 4 blocks.
                                    decoder.componentQuant[i1] = decoder.quantTables[decoder.components[componentId].quantTableIndex];
                                    decoder.blocksPerMcu[i1] = decoder.components[componentId].verticalSampling * decoder.components[componentId].horizontalSampling;
                                    int tableSelector = decoder.readByte(decoder.buffer);
                                    // The selector byte's high nibble picks a table from column 0
                                    // of huffmanTables for DC, and its low nibble a table from
                                    // column 1 for AC; 17 selects table 1 for both.
                                    decoder.dcTables[i1] = decoder.huffmanTables[tableSelector >> 4][0];
                                    decoder.acTables[i1] = decoder.huffmanTables[tableSelector & 15][1];
                                }
                                
                                // Skips the three trailing scan-header bytes (spectral selection
                                // start and end, successive approximation), which are not read
                                // here.
                                decoder.skipBytes(3);
                                scanCount++;
                                // One-element arrays let decodeScan update the bit buffer and its
                                // bit count across calls; both are emptied at the start of every
                                // restart interval.
                                int[] bitBuffer = new int[1];
                                int[] bitCount = new int[1];
                                
                                do
                                {
                                    bitBuffer[0] = 0;
                                    bitCount[0] = 0;
                                    
                                    for(int i1 = 0; i1 < 10; i1++)
                                    {
                                        // All ten predictor slots are zeroed so every restart
                                        // interval starts from the same state.
                                        predictors[i1] = 0;
                                    }
                                    
                                    if(decoder.restartInterval == 0)
                                    {
                                        // decodeScan is called until it returns a nonzero marker,
                                        // with emitPixels after each zero return. The break then
                                        // leaves the do-while, so that marker goes straight to the
                                        // checks below the restart test.
                                        for(marker = decoder.decodeScan(decoder.buffer, predictors, bitBuffer, bitCount); marker == 0; marker = decoder.decodeScan(decoder.buffer, predictors, bitBuffer, bitCount))
                                        {
                                            decoder.emitPixels();
                                        }
                                        
                                        break;
                                    }
                                    
                                    // At most restartInterval units are decoded. emitPixels also
                                    // runs after the call that reports a marker, so that last unit
                                    // is still written.
                                    for(int i1 = 0; i1 < decoder.restartInterval; i1++)
                                    {
                                        marker = decoder.decodeScan(decoder.buffer, predictors, bitBuffer, bitCount);
                                        decoder.emitPixels();
                                        
                                        if(marker != 0)
                                        {
                                            break;
                                        }
                                    }
                                    
                                    if(marker == 0)
                                    {
                                        // When pendingBitCount is nonzero, the next marker is
                                        // rebuilt from pendingMarker as 65280 | value, so 208
                                        // gives 65488, and the count is cleared so it is used
                                        // once. Otherwise the marker is read from the stream.
                                        if(decoder.pendingBitCount != 0)
                                        {
                                            marker = 65280 | decoder.pendingMarker;
                                            decoder.pendingBitCount = 0;
                                        }
                                        else
                                        {
                                            marker = decoder.readShort(decoder.buffer);
                                        }
                                    }
                                }
                                // restart markers 0xFFD0 - 0xFFD7
                                while(marker >= 65488 && marker <= 65495);
                                
                                // number of lines marker after the first scan
                                if(marker == 65500 && scanCount == 1)
                                {
                                    // Only after the first scan, a line-count segment is consumed:
                                    // one word is read and discarded, then the next marker is
                                    // read.
                                    decoder.readWord(decoder.buffer);
                                    marker = decoder.readShort(decoder.buffer);
                                }
                                
                                // end of image
                                if(marker == 65497)
                                {
                                    // End of image leaves the frame loop; any other marker returns
                                    // to the top of the frame loop and is handled as a pre-scan
                                    // marker.
                                    break;
                                }
                            }
                        }
                        
                        // After a decoded frame, or for a frame type outside 65472 to 65479, the
                        // outer marker walk ends.
                        break;
                    }
                    
                    switch(marker)
                    {
                        case 65476:
                            decoder.readHuffmanTable(decoder.buffer);
                            break;
                            
                        case 65484:
                            break MARKER_LOOP;
                            
                        case 65499:
                            decoder.readQuantTables(decoder.buffer);
                            break;
                            
                        case 65501:
                            decoder.restartInterval = decoder.readWord(decoder.buffer);
                            break;
                        
                        case 65504:
                        case 65505:
                        case 65506:
                        case 65507:
                        case 65508:
                        case 65509:
                        case 65510:
                        case 65511:
                        case 65512:
                        case 65513:
                        case 65514:
                        case 65515:
                        case 65516:
                        case 65517:
                        case 65518:
                        case 65519:
                        case 65534:
                            decoder.skipSegment(decoder.buffer);
                            break;
                            
                        default:
                            if(marker >> 8 == 255)
                            {
                                break;
                            }
                            
                            break MARKER_LOOP;
                    }
                    
                    // Next marker for the outer walk.
                    marker = decoder.readShort(decoder.buffer);
                }
            }
        }
        
        // Builds the MIDP image with alpha processing off, so every pixel is treated as opaque.
        return Image.createRGBImage(this.pixels, this.width, this.height, false);
    }
}
