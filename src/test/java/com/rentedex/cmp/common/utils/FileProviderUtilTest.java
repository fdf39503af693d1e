/*
 * Exercises FileProviderUtil in four areas: converting app files to content URIs, filling intents
 * with those URIs, turning content, file and other URIs back into files, and guarding paths. Each
 * test first clears FileProvider's cached roots so that URIs resolve against that test's folders.
 */
package com.rentedex.cmp.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FileProviderUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * This must run before each test, because Robolectric gives every test a new files folder
     * while FileProvider's root cache is static.
     */
    @Before
    public void clearFileProviderRoots() throws Exception {
        FileProviderRoots.clear();
    }

    @Test
    public void ownFilesGoThroughTheProviderAndBack() throws IOException {
        File doc = new File(context.getFilesDir(), "doc.txt");
        Files.write(doc.toPath(), "hi".getBytes());
        Uri uri = FileProviderUtil.getUriForFile(context, doc);
        // Files under getFilesDir() map to the "files" root under the app's provider authority.
        assertEquals("content://com.rentedex.cmp.FileProvider/files/doc.txt", uri.toString());

        Intent intent = new Intent(Intent.ACTION_VIEW);
        FileProviderUtil.setIntentDataAndType(context, intent, "text/plain", doc, true);
        assertEquals(uri, intent.getData());
        // With the last argument true, the flags are exactly read plus write permission and
        // nothing else.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION, intent.getFlags());

        // Canonical paths are compared because the provider may resolve the folder through a
        // different but equivalent path.
        assertEquals(doc.getCanonicalPath(), FileProviderUtil.getFileFromConntentUri(uri, context, null).getCanonicalPath());
        assertEquals(doc.getPath(), FileProviderUtil.getFileFromConntentUri(Uri.fromFile(doc), context, null).getPath());
        // Schemes other than content and file give null.
        assertNull(FileProviderUtil.getFileFromConntentUri(Uri.parse("ftp://host/doc.txt"), context, null));
        assertEquals("doc.txt", FileProviderUtil.getFileName(doc.getPath()));
        // The name is the part after the last slash, so a bare name with no slash gives an empty
        // string.
        assertEquals("", FileProviderUtil.getFileName("doc.txt"));
    }

    @Test
    public void anotherAppsContentIsCopiedIntoTheCacheFolder() throws IOException {
        // The last path segment decodes to "../../report.pdf". The test expects the copy to land
        // directly in the target folder anyway.
        Uri uri = Uri.parse("content://other.app.files/shared/..%2F..%2Freport.pdf");
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream("pdf".getBytes()));
        File cache = new File(context.getCacheDir(), "in");
        cache.mkdirs();

        // Content from another authority is copied into the given folder, and the copy holds the
        // stream's bytes.
        File copy = FileProviderUtil.getFileFromConntentUri(uri, context, cache);
        assertEquals(cache.getCanonicalPath(), copy.getParentFile().getCanonicalPath());
        assertEquals("pdf", new String(Files.readAllBytes(copy.toPath())));
    }

    @Test
    public void pathsOutsideTheFolderAreRefused() throws IOException {
        File cache = context.getCacheDir();
        // A path inside the folder is returned unchanged.
        assertEquals(new File(cache, "a.txt").getPath(), FileProviderUtil.saferOpenFile(new File(cache, "a.txt").getPath(), cache.getPath()).getPath());
        try {
            // A path that climbs out through ".." must throw IllegalArgumentException, whose
            // message starts "Invalid file path: ".
            FileProviderUtil.saferOpenFile(cache.getPath() + "/../secret.txt", cache.getPath());
            fail();
        } catch (IllegalArgumentException e) {
            assertTrue(e.getMessage().startsWith("Invalid file path: "));
        }
    }
}
