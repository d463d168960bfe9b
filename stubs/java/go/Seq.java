// Stands in for the gomobile runtime class go.Seq, as far as the generated proxies of
// com.allalin.allalin call it: it loads the native library (libgojni, built from stubs/native) and
// keeps each native object alive while a Java proxy stands for it.
package go;

import java.lang.ref.Cleaner;

public final class Seq {
    static {
        System.loadLibrary("gojni");
    }

    private static final Cleaner cleaner = Cleaner.create();

    private Seq() {
    }

    // Loads this class, and with it the native library.
    public static void touch() {
    }

    // A Java object that stands for a native one, known by its reference number.
    public interface Proxy {
        int incRefnum();
    }

    // The native object is handed on once more and counts one more reference.
    public static void incGoRef(int refnum, Proxy obj) {
        incRef(refnum);
    }

    // The proxy's reference to the native object is dropped once the proxy is unreachable.
    public static void trackGoRef(int refnum, Proxy obj) {
        cleaner.register(obj, () -> decRef(refnum));
    }

    private static native void incRef(int refnum);

    private static native void decRef(int refnum);
}
