/*
 * Keeps key-value pairs as single strings, key plus separator plus value, in an array that grows
 * by one per put; lookups scan from the start and take the first entry prefixed by key and
 * separator, so duplicate keys keep their earliest value.
 */
package unnamed;

public final class KeyValueStore
{
    public String[] entries = null;
    
    private String[] tempEntries;
    
    private String separator = "///=///";
    
    public KeyValueStore()
    {
        this.entries = new String[0];
    }
    
    public final void clear()
    {
        this.entries = new String[0];
        System.gc();
    }
    
    public final void put(String key, String value)
    {
        // Every put copies the whole array into one slot larger, so n puts copy about n²/2
        // references.
        this.tempEntries = new String[this.entries.length + 1];
        System.arraycopy(this.entries, 0, this.tempEntries, 0, this.entries.length);
        this.tempEntries[this.entries.length] = new StringBuffer().append(key).append(this.separator).append(value).toString();
        this.entries = this.tempEntries;
    }

    public final int size()
    {
        return this.entries.length;
    }

    public final String get(String key)
    {
        // Stays null when no entry matches.
        String value = null;
        
        for (int index = 0; index < this.entries.length; index++)
        {
            String entry = this.entries[index];
            
            if(entry.startsWith(new StringBuffer().append(key).append(this.separator).toString()))
            {
                // For key "a" and value "b", the stored "a///=///b" yields "b".
                value = entry.substring(entry.indexOf(this.separator) + this.separator.length());
                break;
            }
        }
        
        return value;
    }
    
    public final boolean containsKey(String key)
    {
        boolean contains = false;

        for (int index = 0; index < this.entries.length; index++)
        {
            String entry = this.entries[index];
            
            // Same prefix test as get.
            if(entry.startsWith(new StringBuffer().append(key).append(this.separator).toString()))
            {
                contains = true;
                break;
            }
        }

        return contains;
    }
}
