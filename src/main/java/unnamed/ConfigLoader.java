/*
 * Loads a table of key/value text lines from a zipped resource into a KeyValueStore. loadMccTable
 * reads the resource bytes and hands them to readZipContents, which first calls listZipEntries to
 * count the entries and then unpacks them. The unpacked bytes are decoded as win1251 and split
 * into "key value" lines. The first ConfigLoader constructed becomes the static instance and
 * triggers a load. Failures at each stage are logged through main.instance and are not thrown to
 * the caller.
 */
package unnamed;

import java.util.Vector;

public final class ConfigLoader
{

    
    /**
     * Current table; null until loadMccTable builds one, and null again after clear().
     */
    private KeyValueStore config;
    public static ConfigLoader instance;

    public ConfigLoader()
    {
        config = null;
        // Only the first construction registers itself and loads; later instances leave instance
        // unchanged and keep config null. Because clear() follows the load, config is null again
        // when this constructor returns.
        if(instance == null)
        {
            instance = this;
            loadMccTable();
            clear();
        }
    }

    /**
     * Empties and drops the current table; with no table it does nothing, so calling it twice is
     * harmless.
     */
    public final void clear()
    {
        if(config != null)
        {
            config.clear();
            config = null;
        }
    }

    /**
     * Returns the archive's entry names in order, or null if the very first entry can't be read or
     * any other exception is thrown.
     */
    private static String[] listZipEntries(byte abyte0[])
    {
        System.gc();
        try
        {
        	Vector vector = new Vector();
        	java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(abyte0);
        	ZipReader ziputilityreader = new ZipReader(bytearrayinputstream);
            String s = "";
            int i = 0;
            String s1 = null;
            do
            {
                String s2 = s;
                try
                {
                    ZipFileEntry zipentry = ziputilityreader.getNextEntry();
                    s1 = zipentry.name;
                    s = s1;
                    vector.addElement(s);
                }
                catch(Exception exception)
                {
                    // On the first pass a failure means nothing could be read, so null is
                    // returned. On later passes, including a null entry that throws on .name, s1
                    // keeps the previous name, so the equality check below ends the loop.
                    if(i == 0)
                    {
                        ziputilityreader.close();
                        return null;
                    }
                }
                // stops once the entry name no longer changes
                if(s1.equals(s2))
                    break;
                i++;
            } while(true);
            ziputilityreader.close();
            bytearrayinputstream.close();
            String as[] = new String[vector.size()];
            vector.copyInto(as);
            vector.removeAllElements();
            System.gc();
            return as;
        }
        catch(Exception exception1)
        {
            main.instance.logError((new StringBuffer("get files: ")).append(exception1.toString()).toString());
        }
        return null;
    }

    /**
     * Reads every entry in order and returns the bytes of the last one, since each entry's bytes
     * replace the previous ones. Returns null after logging if listing or reading fails; a null
     * listing throws on .length and lands in the catch.
     */
    private byte[] readZipContents(byte abyte0[])
    {
        System.gc();
        byte abyte1[] = null;
        try
        {
        	String as[];
        	// The listing supplies only the entry count, so the archive is scanned twice: once by
        	// listZipEntries and once by the loop below.
        	int j = (as = listZipEntries(abyte0)).length;
        	java.io.ByteArrayInputStream bytearrayinputstream = new java.io.ByteArrayInputStream(abyte0);
        	ZipReader ziputilityreader = new ZipReader(bytearrayinputstream);
            for(int l = 0; l < j; l++)
            {
                ziputilityreader.getNextEntry();
                byte buffer[] = new byte[128];
                int i = 0;
                java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
                // Copies the current entry in 128-byte chunks until read returns -1 at the entry's
                // end.
                do
                    if((i = ziputilityreader.read(buffer, 0, buffer.length)) != -1)
                        bytearrayoutputstream.write(buffer, 0, i);
                while(i != -1);
                abyte1 = bytearrayoutputstream.toByteArray();
                bytearrayoutputstream.close();
            }

            ziputilityreader.close();
            bytearrayinputstream.close();
            System.gc();
        }
        catch(Exception exception)
        {
            main.instance.logError((new StringBuffer("open zip: ")).append(exception.toString()).toString());
            return null;
        }
        return abyte1;
    }

    /**
     * Builds a fresh table from the resource and returns it, or returns null if parsing throws. If
     * reading or unpacking fails, s stays null and String.valueOf turns it into the text "null",
     * which has no space and so gives an empty table.
     */
    public final KeyValueStore loadMccTable()
    {
        System.gc();
        String s = null;
        try
        {
            java.io.InputStream inputstream = getClass().getResourceAsStream("/res/mcc.bin");
            java.io.ByteArrayOutputStream bytearrayoutputstream = new java.io.ByteArrayOutputStream();
            byte abyte0[] = new byte[128];
            int i = 0;
            do
                if((i = inputstream.read(abyte0, 0, abyte0.length)) != -1)
                    bytearrayoutputstream.write(abyte0, 0, i);
            while(i != -1);

            byte abyte1[] = bytearrayoutputstream.toByteArray();
            bytearrayoutputstream.close();
            abyte1 = readZipContents(abyte1);
            s = StringUtil.decode(abyte1, "win1251");
            inputstream.close();
        }
        catch(Exception exception)
        {
            main.instance.logError((new StringBuffer("load mcc: ")).append(exception.toString()).toString());
        }
        try
        {
            // Any earlier table is cleared before being replaced, so a reload never merges with
            // old entries.
            if(config == null)
                config = new KeyValueStore();
            else
            {
                clear();
                config = new KeyValueStore();
            }
            // Appending a newline and '=' makes the last real line end in a newline, so the loop
            // handles it; the trailing '=' has no newline after it and is never parsed.
            String s1 = (new StringBuffer(String.valueOf(s))).append("\n=").toString();
            int k = 0;
            String s2 = null;
            String s3 = " ";
            String s4 = "\n";
            int j;
            // each line holds a key and a value separated by a space
            while((j = s1.indexOf(s4)) != -1)
            {
                String s5 = s1.substring(0, j);
                // The rest is cut from the newline onward and trimmed, which removes that newline
                // and the next line's leading whitespace; blank lines vanish the same way.
                s1 = s1.substring(j, s1.length()).trim();
                // The key is the text before the first space and must not be empty: for "abc def
                // ghi" the key is "abc" and the value is "def ghi". Lines without a space are
                // skipped.
                if((k = s5.indexOf(s3)) > 0)
                {
                    String s6 = s5.substring(0, k).trim();
                    String s7 = s5.substring(k + s3.length(), s5.length()).trim();
                    config.put(s6.trim(), s7.trim());
                }
            }
            return config;
        }
        catch(Exception exception2)
        {
            main.instance.logError((new StringBuffer("parse mcc: ")).append(exception2.toString()).toString());
        }
        return null;
    }
}
