/*
 * Implements FileAccess over the javax.microedition.io.file FileConnection API, with one open
 * connection at a time whose target is kept in path. Callers open a path, then read, write,
 * create, delete, size or list it, and then close. Directory listings and the root list are cached
 * in a Hashtable keyed by path. create and delete remove the cached listing of the path and of its
 * parent, so the next listing is read again. Failures are caught and reported through the return
 * value: false, null, -1 or an empty array.
 */
package unnamed;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

final class JsrFileStorage
  implements FileAccess {
  private FileConnection connection;
  private String path = "";
  // listings already read, keyed by the path they were read from
  private Hashtable cache = new Hashtable();

  /**
   * With no open connection the call throws NullPointerException, which is caught, so the result
   * is false.
   */
  public final boolean close() {
    boolean flag = true;
    try {
      connection.close();
      connection = null;
    } catch (Exception exception) {
      System.err.println(new StringBuffer("Close connection failed: ").append(exception.getMessage()).toString());
      flag = false;
    }
    return flag;
  }

  public final boolean open(String s, int mode) {
    boolean flag = true;
    try {
      connection = (FileConnection)Connector.open(new StringBuffer("file:///").append(s).toString(), mode);
      path = s;
    } catch (Exception exception) {
      connection = null;
      System.err.println(new StringBuffer("Open connection '").append(s).append("' failed: ").append(exception.getMessage()).toString());
      flag = false;
    }
    return flag;
  }

  public final boolean open(String s) {
    boolean flag = true;
    try {
      connection = (FileConnection)Connector.open(new StringBuffer("file:///").append(s).toString());
      path = s;
    } catch (Exception exception) {
      connection = null;
      System.err.println(new StringBuffer("Open connection '").append(s).append("' failed: ").append(exception.getMessage()).toString());
      flag = false;
    }
    return flag;
  }

  /**
   * Lists the open directory with filter s, hidden entries included, and returns the entries
   * sorted. The cache key is the opened path, not s, so the first listing stored for a path is
   * what later calls for that path get, whatever their filter.
   */
  public final String[] listEntries(String s, boolean flag) {
    String as[] = new String[0];
    boolean listed = connection != null;
    if (listed && cache.containsKey(path))
      return (String[])cache.get(path);
    if (connection != null) {
      Vector vector = new Vector();
      try {
        for (Enumeration enumeration = connection.list(s, true); enumeration.hasMoreElements(); vector.addElement(enumeration.nextElement()));
      } catch (Exception exception) {
        // Entries read before the error are still returned, but the result is not cached, so the
        // next call lists the directory again.
        listed = false;
        System.err.println(new StringBuffer("Can't list the directory: ").append(exception.getMessage()).toString());
      }
      as = new String[vector.size()];
      vector.copyInto(as);
      vector.removeAllElements();
    } else {
      System.err.println("List failed: connection is null ");
    }
    String as1[] = StringUtil.sortEntries(as, false, true, true);
    if (listed && !cache.containsKey(path))
      cache.put(path, as1);
    return as1;
  }

  public final String[] listRoots() {
    // the roots are kept under "", not under the folder opened last
    String as[] = null;
    if (cache.containsKey("")) {
      as = (String[])cache.get("");
      return as;
    }
    Vector vector = new Vector();
    try {
      // Registry errors are swallowed, and the resulting empty array is then cached under "" like
      // any other root list.
      for (Enumeration enumeration = FileSystemRegistry.listRoots(); enumeration.hasMoreElements(); vector.addElement((String)enumeration.nextElement()));
    } catch (Exception exception) {}
    as = new String[vector.size()];
    vector.copyInto(as);
    vector.removeAllElements();
    String as1[] = StringUtil.sortEntries(as, false, true, true);
    if (!cache.containsKey(""))
      cache.put("", as1);
    return as1;
  }

  /**
   * Returns null when nothing is open or the stream cannot be opened.
   */
  public final InputStream openInputStream() {
    InputStream inputstream = null;
    if (connection != null)
      try {
        inputstream = connection.openInputStream();
      } catch (Exception exception) {
        inputstream = null;
        System.out.println(new StringBuffer("openInputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return inputstream;
  }

  public final OutputStream openOutputStream() {
    OutputStream outputstream = null;
    if (connection != null)
      try {
        outputstream = connection.openOutputStream();
      } catch (Exception exception) {
        outputstream = null;
        System.out.println(new StringBuffer("openOutputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return outputstream;
  }

  public final DataOutputStream openDataOutputStream() {
    DataOutputStream dataoutputstream = null;
    if (connection != null)
      try {
        dataoutputstream = connection.openDataOutputStream();
      } catch (Exception exception) {
        dataoutputstream = null;
        System.out.println(new StringBuffer("openOutputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return dataoutputstream;
  }

  public final boolean create() {
    boolean flag = false;
    if (connection != null) {
      // The result is true only when the file was absent and creation succeeded; an existing file
      // gives false.
      if (!connection.exists()) {
        try {
          connection.create();
          flag = true;
        } catch (Exception exception) {
          System.out.println(new StringBuffer("create '").append(path).append("' failed: ").append(exception.getMessage()).toString());
        }
      }
      cache.remove(path);
      // Starting the search at length-2 skips a folder's trailing slash. For "E:/a/b/",
      // lastIndexOf finds index 4, which gives "E:/a/"; for "E:/a/x.txt" it also gives "E:/a/".
      cache.remove(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
    }
    return flag;
  }

  public final boolean delete() {
    boolean flag = false;
    if (connection != null) {
      if (connection.exists()) {
        try {
          connection.delete();
          flag = true;
        } catch (Exception exception) {
          System.out.println(new StringBuffer("delete '").append(path).append("' failed: ").append(exception.getMessage()).toString());
        }
      }
      cache.remove(path);
      // The cache is cleared the same way as in create, even when the file was missing or the
      // delete failed.
      cache.remove(path.substring(0, path.lastIndexOf('/', path.length() - 2) + 1));
    }
    return flag;
  }

  public final boolean exists() {
    boolean flag = false;
    if (connection != null)
      flag = connection.exists();
    return flag;
  }

  /**
   * Returns -1 when nothing is open or the size cannot be read.
   */
  public final long fileSize() {
    long l = -1L;
    if (connection != null)
      try {
        l = connection.fileSize();
      } catch (Exception exception) {
        l = -1L;
      }
    return l;
  }
}
