/*
 * A color octree node used to build and look up a reduced palette. Each node holds a center color,
 * pixel totals and channel sums, and links to up to 8 children (16 when the tree uses alpha).
 * prune and mergeLeaves fold a node's sums into its parent before unlinking it, and storePalette
 * then turns each node that still counts pixels into a rounded average color in tree.palette.
 * findNearest reads paletteIndex, so it only gives results after storePalette has run. All nodes
 * share the tree's nodeCount, leafCount and palette.
 */
package unnamed;

final class OctreeNode
{
    private ColorOctree tree;
    
    OctreeNode parent;
    
    OctreeNode[] children;
    
    private int childCount;
    
    private int index;
    
    private int depth;
    
    int red;
    
    int green;
    
    int blue;
    
    int alpha;
    
    long weight;
    
    int pixelCount;
    
    int redSum;
    
    int greenSum;
    
    int blueSum;
    
    int alphaSum;
    
    int paletteIndex;
    
    
    OctreeNode(ColorOctree tree)
    {
        this.tree = tree;
        // The root is its own parent; toString checks this to label it as the root.
        parent = this;
        children = new OctreeNode[tree.useAlpha ? 16 : 8];
        index = 0;
        depth = 0;
        // With this weight, prune keeps the root unless minWeight is at least Integer.MAX_VALUE.
        weight = Integer.MAX_VALUE;
        red = 128;
        green = 128;
        blue = 128;
        alpha = 128;
    }
    
    
    OctreeNode(OctreeNode parent, int index, int depth)
    {
        tree = parent.tree;
        this.parent = parent;
        children = new OctreeNode[tree.useAlpha ? 16 : 8];
        this.index = index;
        this.depth = depth;
        tree.nodeCount += 1;
        if (depth == tree.depth)
        {
            tree.leafCount += 1;
        }
        parent.childCount += 1;
        parent.children[index] = this;
        /* Each bit of the child index moves the center up or down by half the cell size. */
        int i = ((1 << 8 - depth) >> 1);
        // Bit 0 of the index picks red, bit 1 green, bit 2 blue and bit 3 alpha; at depth 1, i =
        // (1 << 7) >> 1 = 64, so index 5 gives red 192, green 64, blue 192.
        red = parent.red + ((index & 1) > 0 ? i : -i);
        green = parent.green + ((index & 2) > 0 ? i : -i);
        blue = parent.blue + ((index & 4) > 0 ? i : -i);
        alpha = parent.alpha + ((index & 8) > 0 ? i : -i);
    }
    
    
    /* Merges this node's sums into its parent and unlinks it from the tree. */
    private void detach()
    {        
        parent.childCount -= 1;
        parent.pixelCount += pixelCount;
        parent.redSum += redSum;
        parent.greenSum += greenSum;
        parent.blueSum += blueSum;
        parent.alphaSum += alphaSum;
        // Clearing the slot makes the child loops in the other methods skip this node from now on.
        parent.children[index] = null;
        tree.nodeCount -= 1;
        tree = null;
        parent = null;
    }
    
    
    final void mergeLeaves()
    {
        if (childCount != 0)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].mergeLeaves();
                }
            }
        }
        // Children are merged first, so a node at the tree's full depth has already received any
        // sums from below before it folds into its own parent.
        if (depth == tree.depth)
        {
            detach();
        }
    }
    
    
    /**
     * Returns the smallest weight above minWeight among the kept nodes of this subtree, or
     * nextMinWeight if none is smaller.
     */
    final long prune(long minWeight, long nextMinWeight)
    {
        long smallest = nextMinWeight;
        
        if (childCount != 0)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    smallest = children[i].prune(minWeight, smallest);
                }
            }
        }
        
        // Children are pruned first, so their sums have already reached this node when its own
        // weight is tested.
        if (this.weight <= minWeight)
        {
            detach();
        }
        else
        {
            if (pixelCount != 0)
            {
                // Each kept node that holds pixels is counted, since storePalette will give it one
                // palette entry.
                tree.leafCount += 1;
            }
            if (this.weight < smallest)
            {
                smallest = this.weight;
            }
        }
        return smallest;
    }
    
    
    final void storePalette()
    {
        int i;
        
        if (childCount != 0)
        {
            for (i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].storePalette();
                }
            }
        }
        if (pixelCount != 0)
        {
            // Rounded average, for example redSum 5 over 2 pixels gives (5 + 1) / 2 = 3.
            final int r = (redSum + (pixelCount >> 1)) / pixelCount;
            final int g = (greenSum + (pixelCount >> 1)) / pixelCount;
            final int b = (blueSum + (pixelCount >> 1)) / pixelCount;
            final int a = (alphaSum + (pixelCount >> 1)) / pixelCount;
            
            tree.palette[tree.leafCount] = ((a & 0xff) << 24
                    | (r & 0xff) << 16) | (g & 0xff) << 8 | (b & 0xff);
            // Slots are filled depth-first, children before their parent, starting at the current
            // leafCount.
            paletteIndex = tree.leafCount++;
        }
    }
    
    
    final void findNearest(int red, int green, int blue, int alpha, LookupResult result)
    {
        if (childCount != 0)
        {
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] != null)
                {
                    children[i].findNearest(red, green, blue, alpha, result);
                }
            }
        }
        if (pixelCount != 0)
        {
            int pColor = tree.palette[paletteIndex];
            // The table index is offset by 255, so channel differences from -255 to 255 map to 0
            // through 510.
            int distance = tree.useAlpha
                    ? PaletteQuantizer.squares[255 + ((pColor >> 16) & 0xff) - red]
                              + PaletteQuantizer.squares[255 + ((pColor >> 8) & 0xff) - green] +
                                PaletteQuantizer.squares[255 + (pColor & 0xff) - blue] +
                                PaletteQuantizer.squares[255 + (pColor >>> 24) - alpha]
                    : PaletteQuantizer.squares[255 + ((pColor >> 16) & 0xff) - red] +
                      PaletteQuantizer.squares[255 + ((pColor >> 8) & 0xff) - green] +
                      PaletteQuantizer.squares[255 + (pColor & 0xff) - blue];
            
            // A strict comparison keeps the entry found first on ties; the caller must preset
            // minDistance above any possible distance.
            if (distance < result.minDistance)
            {
                result.minDistance = distance;
                result.bestIndex = paletteIndex;
            }
        }
    }
    
    
    public final String toString()
    {
        final StringBuffer buffer = new StringBuffer();
        
        if (parent == this)
        {
            buffer.append("root");
        }
        else
        {
            buffer.append("node");
        }
        buffer.append(' ');
        buffer.append(depth);
        buffer.append(" [");
        buffer.append(red);
        buffer.append(',');
        buffer.append(green);
        buffer.append(',');
        buffer.append(blue);
        buffer.append(']');
        return new String(buffer);
    }
}
