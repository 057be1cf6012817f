/*
 * Declares file-system operations: listing roots and entries, opening and closing a path, streams,
 * and create, delete, exists and size calls that take no path argument.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileAccess {
   String[] listEntries( String filter, boolean includeHidden );

   String[] listRoots();

   boolean open( String path, int mode );

   boolean open( String path );

   boolean close();

   InputStream openInputStream();

   OutputStream openOutputStream();

   DataOutputStream openDataOutputStream();

   boolean create();

   boolean delete();

   boolean exists();

   long fileSize();

}
