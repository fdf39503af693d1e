/*
 * Checks the intents CMPBaseIntentUtil builds. The gallery intents are addressed by action to this
 * app's package, with image arrays and flags as extras. The video intent exposes a file through
 * the app's FileProvider.
 */
package com.rentedex.cmp.m3_base.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.rentedex.cmp.common.utils.FileProviderRoots;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CMPBaseIntentUtilTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearFileProviderRoots() throws Exception {
        // The roots are static, so they are cleared before each test.
        FileProviderRoots.clear();
    }

    @Test
    public void galleryIntentsCarryTheImages() {
        Intent it = CMPBaseIntentUtil.getTouchGalleryIntent(context, "/sdcard/a.jpg", "http://host/a.jpg", true);
        assertEquals("com.rentedex.touchgallery", it.getAction());
        assertEquals("com.rentedex.cmp", it.getPackage());
        assertArrayEquals(new String[]{"file:///sdcard/a.jpg"}, it.getStringArrayExtra("urls"));
        assertArrayEquals(new String[]{"http://host/a.jpg"}, it.getStringArrayExtra("netUrls"));
        assertTrue(it.getBooleanExtra("showSave", false));
        assertTrue(it.getBooleanExtra("showOptions", false));

        // A null network URL leaves the netUrls extra out entirely.
        assertNull(CMPBaseIntentUtil.getTouchGalleryIntent(context, "/sdcard/a.jpg", null, false).getStringArrayExtra("netUrls"));

        // This variant puts the one URL into both arrays and marks the source as rong; false
        // switches showOptions off.
        it = CMPBaseIntentUtil.getRongTouchGalleryIntent(context, "file:///x/b.png", false);
        assertEquals("com.rentedex.touchgallery", it.getAction());
        assertArrayEquals(new String[]{"file:///x/b.png"}, it.getStringArrayExtra("urls"));
        assertArrayEquals(new String[]{"file:///x/b.png"}, it.getStringArrayExtra("netUrls"));
        assertEquals("rong", it.getStringExtra("from"));
        assertFalse(it.getBooleanExtra("showOptions", true));
    }

    @Test
    public void videoFileIntentSharesTheFileThroughTheProvider() {
        File video = new File(context.getFilesDir(), "v.mp4");
        Intent it = CMPBaseIntentUtil.getVideoFileIntent(context, video.getPath());
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals("video/*", it.getType());
        // The file lies under getFilesDir(), which the provider exposes under a files segment; the
        // URI is built even though the file was never created.
        assertEquals("content://com.rentedex.cmp.FileProvider/files/v.mp4", it.getData().toString());
        // The read-grant flag lets the receiving viewer open the content URI.
        assertTrue((it.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
