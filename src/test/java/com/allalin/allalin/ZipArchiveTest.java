/*
 * Tests of ZipArchive.extractAll on archives built during the test in a temporary folder. zipOf
 * writes the given entries to article.zip, and each test extracts it and checks the files, the
 * progress reports, or the exception for a cut-off file or an entry pointing outside the target
 * folder.
 */
package com.allalin.allalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZipArchiveTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // Pairs of entry name and text; a null text makes a folder entry.
    private File zipOf(String... entries) throws Exception {
        // newFile fails when the name already exists, so each test can call zipOf only once.
        File file = tmp.newFile("article.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(file))) {
            // Entries come in name and text pairs, so the argument count must be even.
            for (int i = 0; i < entries.length; i += 2) {
                out.putNextEntry(new ZipEntry(entries[i]));
                if (entries[i + 1] != null) out.write(entries[i + 1].getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return file;
    }

    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(new File(path).toPath()), StandardCharsets.UTF_8);
    }

    // As TWXDownloadArticleJob.process unpacks a downloaded article into its _preload folder.
    @Test public void extractsFilesAndFoldersWithProgressUpTo100() throws Exception {
        File zip = zipOf("publication.xml", "<publication/>", "images/", null,
                "images/cover@2x.png", "png", "pages/1/page.xml", "<page/>");
        String local = new File(tmp.getRoot(), "local").getAbsolutePath();
        List<Long> progress = new ArrayList<>();

        // progress::add records every value the callback receives, in order.
        new ZipArchive(zip.getAbsolutePath()).extractAll(local + "_preload", true, "", progress::add);

        assertEquals("<publication/>", read(local + "_preload/publication.xml"));
        assertEquals("png", read(local + "_preload/images/cover@2x.png"));
        assertEquals("<page/>", read(local + "_preload/pages/1/page.xml"));
        // Four entries, the folder entry among them, give one report each in steps of 25, ending
        // at 100.
        assertEquals(Arrays.asList(25L, 50L, 75L, 100L), progress);
    }

    // A broken download must throw, so that the job deletes it and downloads again.
    @Test public void truncatedArchiveThrows() throws Exception {
        File zip = zipOf("publication.xml", "<publication/>".repeat(100));
        try (RandomAccessFile f = new RandomAccessFile(zip, "rw")) {
            // Cutting the file to 60 bytes keeps the start of the first entry but loses the rest
            // of its data and the central directory at the end.
            f.setLength(60);
        }
        File out = new File(tmp.getRoot(), "out");
        try {
            new ZipArchive(zip.getAbsolutePath()).extractAll(out.getAbsolutePath(), true, "", p -> { });
            fail("no exception");
        } catch (Exception e) {
            // The message must start with "zip:", and the assertion prints it when it does not.
            assertTrue(e.getMessage(), e.getMessage().startsWith("zip:"));
        }
        // No partial file may remain after the failure.
        assertFalse(new File(out, "publication.xml").exists());
    }

    // An entry that would land outside the target folder stops the extraction.
    @Test public void entryOutsideTheFolderIsRefused() throws Exception {
        File zip = zipOf("../evil.txt", "x");
        try {
            new ZipArchive(zip.getAbsolutePath()).extractAll(new File(tmp.getRoot(), "out").getAbsolutePath(), true, "", p -> { });
            fail("no exception");
        } catch (Exception e) {
            // Any exception passes, as long as nothing was written one level above the target
            // folder.
            assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
        }
    }
}
