/*
 * Implements FileAccess over a vendor FileConnection package that mirrors the standard calls,
 * keeping one open connection and the path it was opened with. Callers open a path, use the
 * stream, create, delete, exists or size calls, and then close. Listings and roots are read again
 * on every call; entries are sorted but roots come back in registry order. create, delete, exists
 * and fileSize check only for a missing connection and catch nothing, so any exception from those
 * calls reaches the caller.
 */
package unnamed;

import com.motorola.io.file.FileConnection;
import com.motorola.io.file.FileSystemRegistry;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;

final class MotorolaFileStorage
  implements FileAccess {
  private FileConnection connection;
  private String path;

  /**
   * A close with no open connection ends in a caught NullPointerException and returns false; if
   * close throws, connection is not cleared.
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
   * Lists entries that match filter s, hidden ones included, each time it is called. After a list
   * error, the entries gathered so far are still sorted and returned; with no connection the
   * result is an empty array.
   */
  public final String[] listEntries(String s, boolean flag) {
    String as[] = new String[0];
    if (connection != null) {
      Vector vector = new Vector();
      try {
        for (Enumeration enumeration = connection.list(s, true); enumeration.hasMoreElements(); vector.addElement(enumeration.nextElement()));
      } catch (Exception exception) {
        System.err.println(new StringBuffer("Can't list the directory: ").append(exception.getMessage()).toString());
      }
      as = new String[vector.size()];
      vector.copyInto(as);
      vector.removeAllElements();
    } else {
      System.err.println("List failed: connection is null ");
    }
    return StringUtil.sortEntries(as, false, true, true);
  }

  /**
   * Registry errors leave the list empty.
   */
  public final String[] listRoots() {
    Vector vector = new Vector();
    try {
      for (Enumeration enumeration = FileSystemRegistry.listRoots(); enumeration.hasMoreElements(); vector.addElement((String)enumeration.nextElement()));
    } catch (Exception exception) {}
    String as[] = new String[vector.size()];
    vector.copyInto(as);
    vector.removeAllElements();
    return as;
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

  /**
   * Returns true only when a connection is open and the file did not exist beforehand.
   */
  public final boolean create() {
    boolean flag = false;
    if (connection != null && !connection.exists()) {
      connection.create();
      flag = true;
    }
    return flag;
  }

  /**
   * Returns true only when a connection is open and the file existed before the call.
   */
  public final boolean delete() {
    boolean flag = false;
    if (connection != null && connection.exists()) {
      connection.delete();
      flag = true;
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
   * Returns -1 only when no connection is open.
   */
  public final long fileSize() {
    long l = -1L;
    if (connection != null)
      l = connection.fileSize();
    return l;
  }
}
