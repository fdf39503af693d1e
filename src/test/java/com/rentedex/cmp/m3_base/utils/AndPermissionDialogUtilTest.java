/*
 * Covers the explanation popup shown alongside a permission request. With an activity, start()
 * shows a popup titled with the explanation header and the message from turnMessageByPermission,
 * then launches PermissionActivity. When that activity reports its result, the listener gets the
 * granted list and the popup is dismissed. With a plain context, only a toast appears.
 */
package com.rentedex.cmp.m3_base.utils;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.permission.AndPermission;
import com.permission.PermissionActivity;
import com.permission.PermissionListener;
import com.rentedex.cmp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AndPermissionDialogUtilTest {

    @Test
    public void explanationShowsWhileAndroidAsks() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(new TextView(activity));
        List<String> granted = new ArrayList<>();
        // Camera is asked for first, yet the message begins with the storage text, so the message
        // does not follow the array's order.
        String[] asked = {Manifest.permission.CAMERA, Manifest.permission.READ_EXTERNAL_STORAGE};
        AndPermission.with(activity).requestCode(7).permission(asked).callback(new PermissionListener() {
            @Override
            public void onSucceed(int requestCode, List<String> grantPermissions) {
                granted.addAll(grantPermissions);
            }

            @Override
            public void onFailed(int requestCode, List<String> deniedPermissions) {
            }
        }).start();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("权限使用说明", ((TextView) popup.getContentView().findViewById(R.id.tv_window_top_title)).getText().toString());
        assertEquals(AndPermissionDialogUtil.turnMessageByPermission(asked),
                ((TextView) popup.getContentView().findViewById(R.id.tv_window_top_message)).getText().toString());
        assertTrue(AndPermissionDialogUtil.turnMessageByPermission(asked).startsWith("提供读取手机储存空间"));

        // start() launched PermissionActivity; building it from that same intent carries the
        // requestId that the result must quote.
        Intent request = shadowOf(activity).getNextStartedActivity();
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, request).setup().get();
        // Both the shadow grant and the result codes passed next report the two permissions as
        // granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        asking.onRequestPermissionsResult(request.getIntExtra("requestId", 0), asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertEquals(2, granted.size());
        assertFalse(popup.isShowing());
    }

    @Test
    public void contextOnlyGetsAToastAndUnknownPermissionsNoText() {
        // The application is not an activity, so there is no popup: the title and message are
        // joined by a newline in a toast.
        AndPermissionDialogUtil.showPrePermissionDialog(RuntimeEnvironment.getApplication(), "权限", "说明");
        assertEquals("权限\n说明", ShadowToast.getTextOfLatestToast());
        // A permission with no explanation text yields an empty string, not null.
        assertEquals("", AndPermissionDialogUtil.turnMessageByPermission(new String[]{"android.permission.NFC"}));
    }
}
