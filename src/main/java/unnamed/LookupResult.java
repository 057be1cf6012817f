package unnamed;

/**
 * This is a trivial container for the lookup results.
 */
final class LookupResult
{
    /**
     * Smallest distance to a palette entry found so far.
     */
    int minDistance;
    
    /**
     * Index of the closest palette entry found so far.
     */
    int bestIndex;
}
