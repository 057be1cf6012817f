/*
 * Reads a 7-bit base quantizer index and five optional signed deltas from the bit stream, then
 * fills the six factors of each of the four segments by looking up QuantTables at clamped indices.
 * The deltas are read in a fixed order, so the stream must match it.
 */
package unnamed;

public final class SegmentQuantizer {
    private int quantIndex;
    Segment[] segments = new Segment[4];

    // Reads an optional signed 4-bit delta: presence flag, magnitude, then sign flag.
    private static QuantDelta readDelta(BitReader bits, int defaultDelta) {
        QuantDelta d = new QuantDelta();
        d.value = 0;
        d.present = false;

        // The flag is decoded with probability 128, and a magnitude is read only when the flag is
        // set.
        if (bits.decodeBool(128) > 0){
            d.value = bits.readLiteral(4);
            if (bits.decodeBool(128) > 0){
                d.value = -d.value;
            }
        }
        // A magnitude of zero counts as not present, even when it has a sign flag.
        if (d.value != 0){
            d.present = true;
        }
        return d;
    }

    public SegmentQuantizer() {
        for (int i =0;i < segments.length; i++){
            segments[i] = new Segment();
        }

    }

    public final Segment[] getSegments() { return segments;}

    public final void parseQuantizers(BitReader bits, boolean segmentationEnabled, boolean updateMap) {
        this.quantIndex = bits.readLiteral(7);
        int yDcDelta = 0;
        boolean delta = false;
        QuantDelta q;

        yDcDelta = (q = readDelta(bits, 0)).value;
        delta = ((delta |= q.present));
        int y2DcDelta = 0;
        y2DcDelta = (q = readDelta(bits, 0)).value;
        delta = ((delta |= q.present));
        int y2AcDelta = 0;
        y2AcDelta = (q = readDelta(bits, 0)).value;
        delta = ((delta |= q.present));
        int uvDcDelta = 0;
        uvDcDelta = (q = readDelta(bits, 0)).value;
        delta = ((delta |= q.present));
        int uvAcDelta = 0;
        uvAcDelta = (q = readDelta(bits, 0)).value;
        delta = ((delta |= q.present));

        for (Segment seg : segments) {
            // Without segmentation every segment takes the base index. With segmentation but no
            // map update, the base is added to the segment's stored index. Otherwise the stored
            // index is kept.
            if (segmentationEnabled == false) {
                seg.quantIndex = quantIndex;
            } else if (updateMap == false) {
                seg.quantIndex += quantIndex;
            }

            seg.y1Dc = QuantTables.dcTable[Segment.clamp(seg.quantIndex + yDcDelta, 127)];

            seg.y1Ac = QuantTables.acTable[Segment.clamp(seg.quantIndex, 127)];

            seg.y2Dc = (QuantTables.dcTable[Segment.clamp(seg.quantIndex + y2DcDelta, 127)]) * (2);

            // Example: a table value of 4 gives 4*155/100 = 6 after integer division, which the
            // next line raises to 8.
            seg.y2Ac = (QuantTables.acTable[Segment.clamp(seg.quantIndex + y2AcDelta, 127)]) * (155) / 100;
            seg.y2Ac = seg.y2Ac < 8 ? 8 : seg.y2Ac;

            seg.uvDc = QuantTables.dcTable[Segment.clamp(seg.quantIndex + uvDcDelta, 127)];
            seg.uvDc = seg.uvDc > 132 ? 132 : seg.uvDc;
            seg.uvAc = QuantTables.acTable[Segment.clamp(seg.quantIndex + uvAcDelta, 127)];
        }
    }
}
