/*
 * Compile-only stand-in for the vendor file API com.motorola.io.file.FileConnection (a phone's own
 * file system). Only the members that the MIDlet calls. Never on the run classpath: the MIDlet probes
 * for this class with Class.forName and would switch to the vendor API if it were found.
 */
package com.motorola.io.file;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

public interface FileConnection extends javax.microedition.io.StreamConnection {
    boolean exists();

    long fileSize();

    Enumeration list(String filter, boolean includeHidden) throws IOException;

    void create();

    void delete();

    InputStream openInputStream() throws IOException;

    OutputStream openOutputStream() throws IOException;

    DataOutputStream openDataOutputStream() throws IOException;
}
