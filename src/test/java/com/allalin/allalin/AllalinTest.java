/*
 * Robolectric unit tests for the density-variant file lookup and the name and size helpers of
 * Allalin. Each case checks exact outputs, and the temporary folder is removed after every test.
 */
package com.allalin.allalin;

import static org.junit.Assert.assertEquals;

import com.allalin.articlelibrary.ui.detail.article.util.TWXFileLocator;
import android.app.Application;
import java.io.File;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

// The plain Application: these tests need none of the app's start-up.
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AllalinTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    // TWXFileLocator splits the name into base and extension to find the @2x/@3x variant.
    @Test public void locatorFindsDensityVariant() throws Exception {
        File images = tmp.newFolder("images");
        File cover2x = new File(images, "cover@2x.png");
        cover2x.createNewFile();
        // Both the plain name and the @3x name resolve to the only file there, the @2x one.
        assertEquals(cover2x, TWXFileLocator.getPathForUrl("images/cover.png", tmp.getRoot()));
        assertEquals(cover2x, TWXFileLocator.getPathForUrl("images/cover@3x.png", tmp.getRoot()));
    }

    @Test public void namesOfPathsAndUrls() {
        // Query and fragment are dropped while percent escapes stay, and a trailing slash yields
        // the last folder's name.
        assertEquals("my%20file.pdf", Allalin.fileBaseName("https://cdn.example.com/pdf/my%20file.pdf?token=1#page=2"));
        assertEquals("pdf", Allalin.fileBaseName("/data/files/pdf/"));
        // Only the last dot splits off the extension, and a dot in a folder name does not count.
        assertEquals("archive.tar", Allalin.fileBaseNameWithoutExtension("/x/archive.tar.gz"));
        assertEquals("gz", Allalin.fileExt("/x/archive.tar.gz"));
        assertEquals("", Allalin.fileExt("/x.d/README"));
        assertEquals("README", Allalin.fileBaseNameWithoutExtension("/x.d/README"));
    }

    @Test public void fileSizes() {
        assertEquals("-1 B", Allalin.formatFileSize(-1));
        assertEquals("1023 B", Allalin.formatFileSize(1023));
        // 1536 is 1.5 times 1024, so units step by 1024 with one decimal; 1048575 is just under
        // 1024 kB and shows as 1.0 MB.
        assertEquals("1.5 kB", Allalin.formatFileSize(1536));
        assertEquals("1.0 MB", Allalin.formatFileSize(1048575));
        assertEquals("2.5 GB", Allalin.formatFileSize(5L * 1024 * 1024 * 1024 / 2));
    }
}
