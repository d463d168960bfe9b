/*
 * Callback through which native archive extraction reports its progress as a long percentage.
 */
package com.allalin.allalin;

// Told how far ZipArchive.extractAll has come, in percent (0 to 100) of the archive's entries.
public interface ZipArchiveDelegate {
    public void progress(long percentage);
}
