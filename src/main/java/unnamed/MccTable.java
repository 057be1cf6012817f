package unnamed;

/**
 * The country table by mobile country code, as ConfigLoader.loadConfig() returns it (a KeyValueStore).
 */
public interface MccTable
{
    boolean containsKey(String key);
    
    String get(String key);
}
