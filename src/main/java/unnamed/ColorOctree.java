package unnamed;

import javax.microedition.lcdui.Image;

/**
 * color octree structure
 */
final class ColorOctree {

    private Image image;
    private int maxColors;		// maximum number of colors
    private int reduceThreshold;				// number of nodes from which the leaf nodes are reduced
    int[] palette;
    boolean useLookup;
    boolean useAlpha;
    private CommandHandler listener;


    /** 
     * Root node
     */
    OctreeNode root;

    /**
     * The depth of tree.
     */
    int depth;		

    /**
     * Current number of leaves
     */
    int leafCount;
    
    /**
     * current number of all nodes including leaf nodes
     */
    int nodeCount;


    ColorOctree(Image image, int maxColors, int reduceThreshold, boolean useLookup, boolean useAlpha, CommandHandler listener) {
        this.image = image;
        this.maxColors = maxColors;
        this.reduceThreshold = reduceThreshold;
        this.useLookup = useLookup;
        this.useAlpha = useAlpha;
        this.listener = listener;
  
        // compute the depth from the palette size, limited to 2..8
        int cpal = maxColors;
        // Depth grows by one per division by 4, then drops by one and is clamped to 2..8. For 256
        // colors: 256, 64, 16, 4, 1, 0 takes depth from 1 to 6, which then becomes 5.
        depth = 1;
        while (cpal != 0) {
            depth++;
            cpal = cpal / 4;
        }
        if (depth > 1) { depth -= 1; }
        if (depth > 8) { depth = 8; }
        else if (depth < 2) { depth = 2; }
        
        root = new OctreeNode(this);
    }


    final void addPixels() {

        int r, g, b, a;
        int width = image.getWidth();
        int height = image.getHeight();
        int[] row = new int[width];

        for (int y = 0; y < height; y++) {

            // One row is read into the reused buffer at a time, so the whole image is never held
            // as ints.
            image.getRGB(row, 0, width, 0, y, width , 1);

            for (int x = 0; x < width; x++) { 

                r = row[x] >> 16 & 0xff;
                g = row[x] >> 8 & 0xff;
                b = row[x] & 0xff;
                // The unsigned shift keeps alpha in 0..255 even when the top bit is set.
                a = row[x] >>> 24;

                // when there are too many nodes, reduce the leaves
                if (nodeCount > reduceThreshold) { 
                    // The check runs before every pixel. Depth drops once per merge, so later
                    // pixels descend one level less.
                    root.mergeLeaves();		// reduce leaf nodes
                    depth--;
                }

                // generate index to children
                OctreeNode node = root;
                if (useAlpha) {
                    for (int level = 1; level <= depth; level++) {
                        // Each channel above the node's value sets one bit. That gives 16 children
                        // with alpha and 8 without. A value equal to the node's value takes the 0
                        // side.
                        int branch = (((r > node.red) ? 1 : 0)) |
                                     (((g > node.green) ? 1 : 0) << 1) |
                                     (((b > node.blue) ? 1 : 0) << 2) |
                                     (((a > node.alpha) ? 1 : 0) << 3);

                        // create more childs as needed
                        if (node.children[branch] == null) {	// no more children, but need to go deeper
                            // The new node is read back from node.children[branch] on the next
                            // line.
                            new OctreeNode(node, branch, level);
                        }
                        node = node.children[branch];	// continue descending
                        // bitMasks[level] is 1 << (15 - level), so each pixel adds 16384 at level
                        // 1 and 1024 at level 5. Nodes near the root gain weight fastest.
                        node.weight = node.weight + PaletteQuantizer.bitMasks[level];
                    }
                } else {
                    for (int level = 1; level <= depth; level++) {
                        int branch = (((r > node.red) ? 1 : 0)) |
                                     (((g > node.green) ? 1 : 0) << 1) |
                                     (((b > node.blue) ? 1 : 0) << 2);
                        if (node.children[branch] == null) {	// no more children, but need to go deeper
                            new OctreeNode(node, branch, level);
                        }
                        node = node.children[branch];	// continue descending
                        node.weight = node.weight + PaletteQuantizer.bitMasks[level];
                    }
                }

                // reached a leaf, the max level
                node.pixelCount++;
                node.redSum += r;		// color sum
                node.greenSum += g;
                node.blueSum += b;
                node.alphaSum += a;
            }
        }
    }



    /**
     * Prune the tree, repeat until there are no more than max colors.
     */
    final void reduce() {

        // fullWeight carries from one prune pass to the next. If leafCount is already within
        // maxColors, no pass runs.
        long fullWeight = 1;	// minimum full weight
        while (leafCount > maxColors) {

            // The count is zeroed before each prune, and the loop then tests whatever count the
            // pass leaves.
            leafCount = 0;
            fullWeight = root.prune(fullWeight, Integer.MAX_VALUE);
        }
    }


}
