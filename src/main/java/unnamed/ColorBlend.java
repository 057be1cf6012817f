/*
 * Combines a foreground ARGB colour with a background one. A switch holds per-channel operations,
 * and the result is then alpha-composited over the background unless the source is fully opaque.
 * Every channel is kept to one byte and packed back as alpha, red, green and blue, from the high
 * byte to the low.
 */
package unnamed;

import java.util.Random;

public final class ColorBlend
{
    private static Random random = new Random();
    
    /**
     * Limits a channel to 0..255 so sums and differences cannot spill into a neighbouring byte
     * when packed.
     */
    private static int clamp(int value)
    {
        if (value < 0)
        {
            value = 0;
        }
        else if (value > 255)
        {
            value = 255;
        }
        return value;
    }

    // Combines two ARGB colours; the mode is fixed at 1, so only the alpha blend at the end applies.
    public static int blend(int color, int backColor, int value)
    {
        int mode;

        if ((mode=1) == 0)
        {
            return color;
        }
        
        // The unsigned shift gives alpha as 0..255 even when the top bit is set; the other
        // channels are masked to one byte each.
        int srcA = color >>> 24;
        int srcR = color >> 16 & 255;
        int srcG = color >> 8 & 255;
        int srcB = color & 255;
        int dstA = backColor >>> 24;
        int dstR = backColor >> 16 & 255;
        int dstG = backColor >> 8 & 255;
        int dstB = backColor & 255;

        switch (mode)
        {
        case 2: // '\002'
            srcR = Math.min(srcR, dstR);
            srcG = Math.min(srcG, dstG);
            srcB = Math.min(srcB, dstB);
            break;

        case 3: // '\003'
            srcR = Math.max(srcR, dstR);
            srcG = Math.max(srcG, dstG);
            srcB = Math.max(srcB, dstB);
            break;

        case 4: // '\004'
            srcR = clamp(srcR + dstR);
            srcG = clamp(srcG + dstG);
            srcB = clamp(srcB + dstB);
            break;

        case 5: // '\005'
            srcR = clamp(dstR - srcR);
            srcG = clamp(dstG - srcG);
            srcB = clamp(dstB - srcB);
            break;

        case 6: // '\006'
            srcR = clamp(Math.abs(srcR - dstR));
            srcG = clamp(Math.abs(srcG - dstG));
            srcB = clamp(Math.abs(srcB - dstB));
            break;

        case 7: // '\007'
            srcR = clamp(srcR * dstR / 255);
            srcG = clamp(srcG * dstG / 255);
            srcB = clamp(srcB * dstB / 255);
            break;

        case 8: // '\b'
        case 9: // '\t'
        case 10: // '\n'
        case 11: // '\013'
        default:
            break;

        case 13: // '\r'
            srcR = (srcR + dstR) / 2;
            srcG = (srcG + dstG) / 2;
            srcB = (srcB + dstB) / 2;
            break;

        case 14: // '\016'
            srcR = ((255 - (255 - srcR)*(255 - dstR) / 255) * srcR + (srcR*dstR/255)*(255 - srcR)) / 255;
            srcG = ((255 - (255 - srcG)*(255 - dstG) / 255) * srcG + (srcG*dstG/255)*(255 - srcG)) / 255;
            srcB = ((255 - (255 - srcB)*(255 - dstB) / 255) * srcB + (srcB*dstB/255)*(255 - srcB)) / 255;
            break;

        case 15: // '\017'
            srcR = srcG = srcB = 255;
            break;

        case 12: // '\f'
            srcR = 255 - (255 - srcR)*(255 - dstR)/255;
            srcG = 255 - (255 - srcG)*(255 - dstG)/255;
            srcB = 255 - (255 - srcB)*(255 - dstB)/255;
            break;

        case 17: // '\021'
            if ((random.nextInt() & 255) <= srcA)
            {
                srcR = dstR;
                srcG = dstG;
                srcB = dstB;
            }
            break;

        case 18: // '\022'
            srcR = clamp(dstR * srcA / 255);
            srcG = clamp(dstG * srcA / 255);
            srcB = clamp(dstB * srcA / 255);
            srcA = clamp(dstA * srcA / 255);
            return srcA << 24 | srcR << 16 | srcG << 8 | srcB;

        case 19: // '\023'
            srcA = srcA * dstA / 255;
            return srcA << 24 | dstR << 16 | dstG << 8 | dstB;

        case 20: // '\024'
            dstB = 255 - srcA;
            return srcA << 24 | dstB << 16 | dstB << 8 | dstB;
        }
        
        // An opaque source is returned as it is, because its weight would be 255 and the
        // background would get none.
        if (srcA != 255)
        {
            // This is source-over compositing: the background gets only the share the source
            // leaves, scaled by its own alpha. For 0x80FF0000 over 0xFF0000FF, srcWeight is 128
            // and dstWeight is 127. Red is 255*128/255 = 128, blue is 255*127/255 = 127 and alpha
            // is 255, giving 0xFF80007F.
            int srcWeight = srcA*255/255;
            int dstWeight = (255 - srcWeight) * dstA / 255;
            srcR = clamp((srcR * srcWeight + dstR * dstWeight) / 255);
            srcG = clamp((srcG * srcWeight + dstG * dstWeight) / 255);
            srcB = clamp((srcB * srcWeight + dstB * dstWeight) / 255);
            // The resulting alpha is the sum of both weights, so a translucent source over an
            // opaque background comes out opaque.
            srcA = clamp(srcWeight + dstWeight);
        }
        return srcA << 24 | srcR << 16 | srcG << 8 | srcB;
    }
}
