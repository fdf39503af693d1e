/*
 * Records, in the private preferences file named by RECORDS, which local path each URL was
 * downloaded to. It also offers three helpers: a process check by package-name prefix, a MIME
 * lookup by file extension, and the WPSParams holder of open options.
 */
package com.rentedex.cmp.downloadManagement

import android.app.ActivityManager
import android.content.Context
import com.rentedex.cmp.common.base.BaseApplication
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Downloaded documents: their MIME type, and the options they are opened with in WPS.
 */
object DownloadedFileInfoManager {
    private const val WPS_PACKAGE = "com.kingsoft.moffice_pro"

    private const val RECORDS = "downloaded_files"

    /** The local file a URL was downloaded to, or null. */
    @JvmStatic
    fun getDownloadedFile(url: String): String? =
        BaseApplication.getInstance().getSharedPreferences(RECORDS, Context.MODE_PRIVATE).getString(url, null)

    /** Records that a URL was downloaded to a local file. */
    @JvmStatic
    fun setDownloadedFile(url: String, path: String) {
        // The exact URL string is the key, so URLs that differ only in their query are separate
        // records. A later call replaces the stored path, and apply writes it in the background.
        BaseApplication.getInstance().getSharedPreferences(RECORDS, Context.MODE_PRIVATE).edit().putString(url, path).apply()
    }

    /** WPS Office pro has a running process. */
    @JvmStatic
    fun isWpsRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // startsWith also matches names that extend WPS_PACKAGE, such as its ':'-suffixed
        // processes. A null process list counts as not running.
        return manager.runningAppProcesses?.any { it.processName.startsWith(WPS_PACKAGE) } ?: false
    }

    /** The MIME type of the file's extension, or any type when unknown. */
    @JvmStatic
    fun getMIMEType(file: File): String {
        val type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension.lowercase())
        return type ?: "*/*"
    }

    /** How WPS opens a document: licence key, revise mode, traces, screenshots, read-only, watermark. */
    class WPSParams(
        var androidWpsKey: String = "",
        var isReviseMode: Boolean = false,
        var isClearTrace: Boolean = false,
        var isShowReviewingPaneRightDefault: Boolean = false,
        var isScreenshotForbid: Boolean = false,
        var isReadOnly: Boolean = false,
        var userName: String = "",
        var waterMark: String? = null
    )
}
