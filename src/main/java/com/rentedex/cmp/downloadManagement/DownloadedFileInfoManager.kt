package com.rentedex.cmp.downloadManagement

import android.app.ActivityManager
import android.content.Context
import android.webkit.MimeTypeMap
import java.io.File

/**
 * Downloaded documents: their MIME type, and the options they are opened with in WPS.
 */
object DownloadedFileInfoManager {
    private const val WPS_PACKAGE = "com.kingsoft.moffice_pro"

    /** WPS Office pro has a running process. */
    @JvmStatic
    fun isWpsRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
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
