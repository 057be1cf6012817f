/*
 * Compile-only stand-in for the vendor file API com.siemens.mp.io.file.FileSystemRegistry. Only the member that the
 * MIDlet calls. Never on the run classpath (the MIDlet probes for the vendor API with Class.forName).
 */
package com.siemens.mp.io.file;
import java.util.Enumeration;

public final class FileSystemRegistry {
    private FileSystemRegistry() {
    }

    public static Enumeration listRoots() {
        throw new SecurityException("vendor file API stand-in");
    }
}
