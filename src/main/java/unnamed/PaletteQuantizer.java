package unnamed;

import javax.microedition.lcdui.Image;

public final class PaletteQuantizer {

    /**
     * Table of squares of numbers -255..255
     */
    static int[] squares = new int[511];
    /**
     * squares[d + 255] holds d * d. A difference of -3 is at index 252 and holds 9.
     */
    static int [] bitMasks;

    static {
        for (int i = -255; i <= 255; i++)
            squares[i + 255] = i * i;
        bitMasks = new int[9];
        for (int i = 0; i < 9; i++) {
            // This runs from 32768 at index 0 down to 128 at index 8.
            bitMasks[i] = 1 << (15 - i);
        }
    }

    private ColorOctree tree;


    /**
     *  Create a PaletteQuantizer and Octree for palette image.
     *  
     *  @param image the image to scan.
     *  @param colors not used, the palette size is 256.
     *  @param depth not used.
     *  @param useLookup not used, lookup is always enabled.
     *  @param useAlpha use transparency in calculation.
     *  @param listener handed to the octree.
     */
    public PaletteQuantizer(Image image, int colors, int depth, boolean useLookup, boolean useAlpha, CommandHandler listener) {

        // Only image, useAlpha and listener come from the arguments. The size is fixed at 256
        // colors, the node threshold at 711512 and lookup is on.
        tree = new ColorOctree(image, 256, 711512, true, useAlpha, listener);
        tree.addPixels();
        tree.reduce();
        // The palette is sized from the leaf count that reduce leaves. The count is zeroed before
        // storePalette runs.
        tree.palette = new int[tree.leafCount];
        tree.leafCount = 0;
        tree.root.storePalette();
    }



    /**
     * Return the created palette.
     * NOTE! The palette is read only, don't change any values!
     */
    public final int[] getPalette() {
        // This returns the tree's own array, so callers share it.
        return tree.palette;
    }


    /**
     * Find the nearest color in the palette.
     *
     *  @param color the color to find a near match for
     */
    public final int findColor(int color) {

        int r, g, b, a;
        r = color >> 16 & 0xff;
        g = color >> 8 & 0xff;
        b = color & 0xff;
        // The unsigned shift keeps alpha in 0..255.
        a = color >>> 24;

        // Traverse the octree from root to one of leaves
        OctreeNode node = tree.root;
        if (tree.useAlpha) {
            // Descent stops at the first missing child. A color never added may therefore end on
            // an inner node.
            while (true) {
                int branch = (((r > node.red) ? 1 : 0)) |
                             (((g > node.green) ? 1 : 0) << 1) |
                             (((b > node.blue) ? 1 : 0) << 2) |
                             (((a > node.alpha) ? 1 : 0) << 3);
                if (node.children[branch] == null) {	// come to a leaf
                    break;
                } else {
                    node = node.children[branch];	// continue descending
                }
            }
        } else {
            while (true) {
                int branch = (((r > node.red) ? 1 : 0)) |
                             (((g > node.green) ? 1 : 0) << 1) |
                             (((b > node.blue) ? 1 : 0) << 2);
                if (node.children[branch] == null) {	// come to a leaf
                    break;
                } else {
                    node = node.children[branch];	// continue descending
                }
            }
        }

        if (tree.useLookup) {
            LookupResult result = new LookupResult();
            result.minDistance = Integer.MAX_VALUE;
            // The search starts from the node reached above, with minDistance at
            // Integer.MAX_VALUE.
            node.findNearest(r, g, b, a, result);

            return result.bestIndex;

        } else {

            return node.paletteIndex;
        }
    }



}
