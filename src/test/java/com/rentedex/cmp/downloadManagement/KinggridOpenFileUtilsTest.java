/*
 * Checks when openByKinggridIfZip hands a file to the WPS package and what the started intent
 * carries. installWps registers that package at a given version name, together with the launch
 * activity the intent targets and a FileProvider under its authority. Any test that needs the
 * package calls it first. A zipped .wps file must be unpacked into a docfiles folder, and the path
 * handed over must be recorded in MOfficeClientService.fileMap. copyFileReal is checked on its
 * own.
 */
package com.rentedex.cmp.downloadManagement;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ProviderInfo;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.FileProviderRoots;
import com.rentedex.cmp.downloadManagement.kingclient.MOfficeClientService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class KinggridOpenFileUtilsTest {
    private static final String WPS = "com.kingsoft.moffice_pro";
    private AppCompatActivity activity;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        // FileProviderRoots is static and outlives a test, so it is emptied before each one.
        FileProviderRoots.clear();
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
    }

    private void installWps(String version) {
        PackageInfo info = new PackageInfo();
        info.packageName = WPS;
        info.versionName = version;
        packages.installPackage(info);
        packages.addActivityIfNotPresent(new ComponentName(WPS, "cn.wps.moffice.documentmanager.PreStartActivity2"));
        ProviderInfo provider = new ProviderInfo();
        provider.authority = WPS + ".fileprovider";
        // The provider belongs to this app's own package, while its authority carries the WPS
        // prefix. Its path rules come from the app's file_provider_paths resource.
        provider.packageName = RuntimeEnvironment.getApplication().getPackageName();
        provider.name = "android.support.v4.content.FileProvider";
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS", R.xml.file_provider_paths);
        packages.addOrUpdateProvider(provider);
    }

    @Test
    public void withoutParamsOrWpsProOrWithAnOldOneItDeclines() {
        DownloadedFileInfoManager.WPSParams params = new DownloadedFileInfoManager.WPSParams();
        // Three refusals, in order: null params; params with no package installed; and version
        // 11.4.2, which is refused while 12.0 below is accepted.
        assertFalse(KinggridOpenFileUtils.openByKinggridIfZip("/x.doc", activity, null, null));
        assertFalse(KinggridOpenFileUtils.openByKinggridIfZip("/x.doc", activity, null, params));
        installWps("11.4.2");
        assertFalse(KinggridOpenFileUtils.openByKinggridIfZip("/x.doc", activity, null, params));
    }

    @Test
    public void wpsPackageIsUnpackedAndOpenedReadOnlyInWps() throws Exception {
        installWps("12.0");
        // Storage permissions are granted first because the archive is read and unpacked under
        // external storage.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        File wps = new File(Environment.getExternalStorageDirectory(), "report.wps");
        // The archive holds one entry, report.docx, with the bytes of "doc"; that content is
        // checked again after unpacking.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(wps))) {
            zip.putNextEntry(new ZipEntry("report.docx"));
            zip.write("doc".getBytes());
        }
        DownloadedFileInfoManager.WPSParams params = new DownloadedFileInfoManager.WPSParams();
        params.setAndroidWpsKey("AB-CD");
        params.setReadOnly(true);
        params.setUserName("张三");
        params.setWaterMark("内部");

        assertTrue(KinggridOpenFileUtils.openByKinggridIfZip(wps.getPath(), activity, null, params));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName(WPS, "cn.wps.moffice.documentmanager.PreStartActivity2"), intent.getComponent());
        // The key loses its dash on the way: AB-CD arrives as ABCD.
        assertEquals("ABCD", intent.getStringExtra("SerialNumberOther"));
        assertEquals("ReadOnly", intent.getStringExtra("OpenMode"));
        assertEquals("张三", intent.getStringExtra("UserName"));
        assertEquals("内部", intent.getStringExtra("WaterMaskText"));
        assertEquals("com.rentedex.cmp.wps.agent", intent.getStringExtra("agentClassName"));
        // The agent name is used as an action limited to this app's package, and it must resolve
        // to MOfficeClientService.
        Intent agent = new Intent(intent.getStringExtra("agentClassName")).setPackage(activity.getPackageName());
        assertEquals(MOfficeClientService.class.getName(), activity.getPackageManager().resolveService(agent, 0).serviceInfo.name);
        // The map key is the entry's path in the command folder and its value is the unpacked copy
        // in docfiles, so both name the file by the entry's name.
        String handed = new File(Environment.getExternalStorageDirectory(), "command/report.docx").getPath();
        assertEquals(new File(Environment.getExternalStorageDirectory(), "docfiles/report.docx").getPath(), MOfficeClientService.fileMap.get(handed));
        assertEquals("doc", new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "docfiles/report.docx").toPath())));
    }

    @Test
    public void copyFileRealCopiesIntoTheWpsFolder() throws Exception {
        File doc = new File(Environment.getExternalStorageDirectory(), "a.doc");
        Files.write(doc.toPath(), "abc".getBytes());
        String copy = KinggridOpenFileUtils.copyFileReal(doc.getPath());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "wps/rentedex/a.doc").getAbsolutePath(), copy);
        assertEquals("abc", new String(Files.readAllBytes(new File(copy).toPath())));
        // A relative path yields null rather than a copy.
        assertNull(KinggridOpenFileUtils.copyFileReal("a.doc"));
    }
}
