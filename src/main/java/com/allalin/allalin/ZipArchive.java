/*
 * Wraps a Go-side zip archive object behind an integer reference number, with the path property,
 * extraction and encryption check done as native calls into Go. Both constructors register that
 * number with Seq so the Go object is tracked for this proxy's life, and equality, hashing and
 * text form all read the path through getPath.
 */
package com.allalin.allalin;

import go.Seq;

import java.util.Arrays;

// Proxy class for allalin.ZipArchive
@SuppressWarnings({"unused", "RedundantSuppression"})
public final class ZipArchive implements Seq.Proxy {
    static { Allalin.touch(); }
    
    // Handle to the Go object, fixed at construction and passed to Seq for reference counting.
    private final int refnum;
    
    // Increments the Go-side reference count before returning the number, so the caller holds its
    // own reference.
    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    public ZipArchive(String path) { this.refnum = __NewZipArchive(path); Seq.trackGoRef(refnum, this); }
    
    ZipArchive(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    public final native String getPath();
    public final native void setPath(String v);
    
    public native void extractAll(String outDirPath, boolean overwrite, String password, ZipArchiveDelegate delegate) throws java.lang.Exception;
    
    public native boolean isEncrypted() throws java.lang.Exception;
    
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof ZipArchive)) {
            return false;
        }
        ZipArchive that = (ZipArchive)o;
        String thisPathString =  getPath();
        String thatPathString =  that.getPath();
        if (thisPathString == null) {
            if (thatPathString != null) {
                return false;
            }
        } else if (!thisPathString.equals(thatPathString)) {
            return false;
        }
        
        return true;
    }
    
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {getPath()});
    }
    
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("ZipArchive").append("{");
        b.append("Path:").append(getPath()).append(",");
        return b.append("}").toString();
    }
    
    private static native int __NewZipArchive(String path);
    
}
