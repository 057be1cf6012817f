/*
 * Holds one frame component's sampling factors and quantization-table index, filled by JpegImage.
 */
package unnamed;

final class Component
{
    public int horizontalSampling;
    public int verticalSampling;
    public int quantTableIndex;
    
    Component(JpegDecoder decoder) { }
}
