/*
 * Plain-Java name and size helpers, plus a static initializer that must run before the package's
 * native calls; touch exists only to trigger that initializer. fileExt and
 * fileBaseNameWithoutExtension both start from fileBaseName, so they share its URL and slash
 * rules.
 */
package com.allalin.allalin;

import go.Seq;

import java.util.Locale;

// The package's functions: file name and size helpers. Loading this class loads the native library
// behind ZipArchive.
public abstract class Allalin {
    static { Seq.touch(); }

    private Allalin() {}

    // Loads the package (used by the classes of the package before their native calls).
    public static void touch() {}

    // The last element of a path or URL, after trailing slashes are removed ("." for an empty
    // path, "/" for slashes only). A URL's query and fragment are not part of its name, and
    // percent escapes stay as they are.
    public static String fileBaseName(String path) {
        if (path == null || path.isEmpty()) return ".";
        if (path.contains("://")) {
            int end = path.length();
            int query = path.indexOf('?');
            int fragment = path.indexOf('#');
            if (query >= 0) end = query;
            if (fragment >= 0 && fragment < end) end = fragment;
            path = path.substring(0, end);
        }
        int end = path.length();
        while (end > 0 && path.charAt(end - 1) == '/') end--;
        if (end == 0) return "/";
        // For "a/b//", end stops at 3 and the backward search from index 2 finds the slash at 1,
        // giving "b".
        return path.substring(path.lastIndexOf('/', end - 1) + 1, end);
    }

    // The extension of the base name without its dot ("png" for "a/b@2x.png"), "" when it has none.
    public static String fileExt(String path) {
        String base = fileBaseName(path);
        int dot = base.lastIndexOf('.');
        return dot < 0 || base.equals(".") ? "" : base.substring(dot + 1);
    }

    // The base name less its extension and dot ("b@2x" for "a/b@2x.png").
    public static String fileBaseNameWithoutExtension(String path) {
        String base = fileBaseName(path);
        int dot = base.lastIndexOf('.');
        // The "." check keeps fileBaseName's empty-path answer whole; a leading dot still splits,
        // so ".bashrc" gives "" here and "bashrc" from fileExt.
        return dot < 0 || base.equals(".") ? base : base.substring(0, dot);
    }

    // A byte count for people: whole bytes below 1024 ("512 B", also "-1 B" for an unknown
    // length), else one decimal in steps of 1024 ("1.5 kB", "2.0 MB").
    public static String formatFileSize(long bytes) {
        if (bytes > -1024 && bytes < 1024) return bytes + " B";
        String units = "kMGTPE";
        double value = bytes;
        int unit = -1;
        // The 1023.95 bound keeps "%.1f" from printing "1024.0": 1048575 bytes is 1023.999 kB, so
        // it divides again and gives "1.0 MB". The loop always runs at least once and stops at E.
        while (Math.abs(value) >= 1023.95 && unit < units.length() - 1) {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f %sB", value, units.charAt(unit));
    }
}
