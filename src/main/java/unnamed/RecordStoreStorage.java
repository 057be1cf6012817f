/*
 * Emulates FileAccess with the MIDP record store: a path names a store, and the file content is
 * the record with ID 1. Reads wrap that record in a byte-array stream. Writes collect bytes in an
 * in-memory buffer that close() stores, so data reaches the store only when close succeeds.
 * listRoots offers the single pseudo-root "RMS/", and listEntries returns the names of every
 * record store in the suite, whatever folder is asked for.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.rms.RecordStore;

final class RecordStoreStorage
  implements FileAccess {
  private RecordStore recordStore;
  private String path = "";
  private ByteArrayOutputStream buffer = null;
  private DataOutputStream dataStream = null;

  /**
   * Closes the store before deleting it, because MIDP refuses to delete a store that is still
   * open. The field is cleared first, so a failed delete still leaves nothing open.
   */
  public final boolean delete() {
    if (recordStore == null)
      return false;
    try {
      recordStore.closeRecordStore();
      recordStore = null;
      RecordStore.deleteRecordStore(path);
      return true;
    } catch (Exception exception) {
      return false;
    }
  }

  public final boolean close() {
    boolean closed = true;
    if (recordStore != null)
      try {
        // pending written data is stored as record 1 on close
        if (buffer != null) {
          byte data[] = buffer.toByteArray();
          if (recordStore.getNumRecords() > 0)
            recordStore.setRecord(1, data, 0, data.length);
          else
            recordStore.addRecord(data, 0, data.length);
          // The buffer is dropped once it is stored, so later writes need a new call to
          // openOutputStream or openDataOutputStream.
          buffer = null;
        }
        recordStore.closeRecordStore();
        recordStore = null;
      } catch (Exception exception) {
        System.err.println(new StringBuffer("Close connection failed: ").append(exception.getMessage()).toString());
        closed = false;
      }
    return closed;
  }

  /**
   * path is set before opening, even when opening fails, so a later create() makes the store under
   * that name. If replacing "RMS/" leaves an empty string, as for the "RMS/" root, the method
   * returns true with no store open. An existing store is required, because openRecordStore is
   * called with create set to false.
   */
  public final boolean open(String s, int mode) {
    path = s;
    boolean flag = true;
    try {
      path = StringUtil.replace(path, "RMS/", "");
      if (path.equals("")) {
        return true;
      }
      recordStore = RecordStore.openRecordStore(path, false);
    } catch (Exception exception) {
      recordStore = null;
      System.err.println(new StringBuffer("Open connection '").append(s).append("' failed: ").append(exception.getMessage()).toString());
      flag = false;
    }
    return flag;
  }

  public final boolean open(String s) {
    path = s;
    boolean flag = true;
    try {
      path = StringUtil.replace(path, "RMS/", "");
      if (path.equals("")) {
        return true;
      }
      recordStore = RecordStore.openRecordStore(path, false);
    } catch (Exception exception) {
      recordStore = null;
      System.err.println(new StringBuffer("Open connection '").append(s).append("' failed: ").append(exception.getMessage()).toString());
      flag = false;
    }
    return flag;
  }

  /**
   * MIDP's listRecordStores returns null when the suite has no stores, and that null is passed on
   * to sortEntries as is.
   */
  public final String[] listEntries(String s, boolean flag) {
    String as[] = new String[1];
    as[0] = "";
    try {
      as = RecordStore.listRecordStores();
    } catch (Exception exception) {
      System.err.println(new StringBuffer("Can't list the directory: ").append(exception.getMessage()).toString());
    }
    return StringUtil.sortEntries(as, false, true, true);
  }

  public final String[] listRoots() {
    String as[] = new String[1];
    as[0] = "RMS/";
    return as;
  }

  /**
   * Reads the whole of record 1 into memory; returns null when no store is open or the record
   * cannot be read.
   */
  public final InputStream openInputStream() {
    ByteArrayInputStream bytearrayinputstream = null;
    if (recordStore != null)
      try {
        bytearrayinputstream = new ByteArrayInputStream(recordStore.getRecord(1));
      } catch (Exception exception) {
        bytearrayinputstream = null;
        System.out.println(new StringBuffer("openInputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return bytearrayinputstream;
  }

  /**
   * Each call starts a new, empty buffer and discards bytes from an earlier buffer that was not
   * yet closed.
   */
  public final OutputStream openOutputStream() {
    if (recordStore != null)
      try {
        buffer = new ByteArrayOutputStream();
      } catch (Exception exception) {
        buffer = null;
        System.out.println(new StringBuffer("openOutputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return buffer;
  }

  public final DataOutputStream openDataOutputStream() {
    if (recordStore != null)
      try {
        // The new buffer also becomes the one close() stores, so bytes written through this stream
        // are saved on close.
        dataStream = new DataOutputStream(buffer = new ByteArrayOutputStream());
      } catch (Exception exception) {
        dataStream = null;
        System.out.println(new StringBuffer("openOutputStream from '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    return dataStream;
  }

  /**
   * The store is opened with create set to true only when exists() finds none, and it stays open
   * as the current store; for an existing store the result is false and recordStore is left
   * unchanged.
   */
  public final boolean create() {
    boolean flag = false;
    if (!exists()) {
      try {
        recordStore = RecordStore.openRecordStore(path, true);
        flag = true;
      } catch (Exception exception) {
        System.out.println(new StringBuffer("create '").append(path).append("' failed: ").append(exception.getMessage()).toString());
      }
    }
    return flag;
  }

  /**
   * Returns the size of record 1 in bytes, or -1 when no store is open or the record cannot be
   * read.
   */
  public final long fileSize() {
    long l = -1L;
    if (recordStore != null)
      try {
        l = recordStore.getRecordSize(1);
      } catch (Exception exception) {
        l = -1L;
      }
    return l;
  }

  /**
   * Checks by opening the store named by path without creating it and closing it again right away.
   */
  public final boolean exists() {
    try {
      RecordStore.openRecordStore(path, false).closeRecordStore();
      return true;
    } catch (Exception exception) {
      return false;
    }
  }
}
