package unnamed;

/**
 * Settings of a DeflateStream: compression level 0..9 and nowrap (true = raw deflate without the zlib header and
 * Adler-32 trailer).
 */
final class DeflateParams
{
    int level;
    
    boolean nowrap;
    
    
    DeflateParams(int level, boolean nowrap)
    {
        this.level = level;
        this.nowrap = nowrap;
    }
}
