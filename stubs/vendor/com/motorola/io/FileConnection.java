/*
 * Compile-only stand-in for the vendor file API com.motorola.io.FileConnection (a phone's own
 * file system). Only the members that the MIDlet calls. Never on the run classpath: the MIDlet probes
 * for this class with Class.forName and would switch to the vendor API if it were found.
 */
package com.motorola.io;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public interface FileConnection extends javax.microedition.io.StreamConnection {
    boolean exists();

    long fileSize();

    String[] list();

    void create();

    void delete();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;
}
