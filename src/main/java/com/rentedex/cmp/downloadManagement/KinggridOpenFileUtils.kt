/*
 * Opens a local document in the office app named by WPSRegisterAPP and passes it launch options
 * built from WPSParams. openByKinggridIfZip checks that the app is installed and usable, asks for
 * storage permission, unpacks a zip-packed wps file when it finds one, and hands the resulting
 * path to openDocByKinggrid. That method builds the launch intent and either routes it through the
 * bound OfficeService or starts the activity directly. Both routes register a file under the
 * command folder in MOfficeClientService.fileMap against the original path. copyFileReal
 * separately copies a file into a temporary folder on external storage.
 */
package com.rentedex.cmp.downloadManagement

import android.app.Activity
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.RemoteException
import android.widget.Toast

import channel.other.tool.ChannelUtil

import cn.wps.moffice.service.OfficeService

import com.permission.AndPermission
import com.rentedex.cmp.common.utils.FileProviderUtil
import com.rentedex.cmp.common.utils.FileUtils
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.PackageUtils
import com.rentedex.cmp.common.utils.StringUtils
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager.WPSParams
import com.rentedex.cmp.downloadManagement.kingclient.MOfficeClientService
import com.rentedex.cmp.downloadmanagment.R
import com.rentedex.cmp.m3_base.db.manager.userinfo.CMPUserInfoManager

import java.io.File
import java.io.FileInputStream
import java.io.IOException

object KinggridOpenFileUtils {
    private var TEMPORARY_FILE_PATH = "/wps/rentedex/"
    private const val WPSRegisterAPP = "com.kingsoft.moffice_pro"

    @JvmStatic
    @Synchronized
    fun openByKinggridIfZip(path: String, context: Activity, mOfficeService: OfficeService?,
                            wpsParams: WPSParams?): Boolean {
        // Returns false without opening anything in these cases: there are no params, the app is
        // missing, PackageUtils.needUpdate reports it against 11.5, or, on the two listed device
        // models, the app is not already running (a toast is shown then).
        if (wpsParams == null) return false
        val isInstall = PackageUtils.appInstalledOrNot(context, WPSRegisterAPP)
        if (isInstall) {
            if (PackageUtils.needUpdate(context, WPSRegisterAPP, "11.5")) return false
            if ((Build.DEVICE == "a7ltectc" || Build.DEVICE == "HWPLK") && !DownloadedFileInfoManager.isWpsRunning(context)) {
                context.runOnUiThread { Toast.makeText(context, context.getString(R.string.open_wps_tip), Toast.LENGTH_SHORT).show() }
                return false
            }
            // The permission result arrives through the callback, so the true returned below only
            // means the request was started. A denial shows the settings dialog, and a missing
            // file opens nothing.
            AndPermission.checkStoragePermission(context, object : AndPermission.StorageCallback {
                override fun success(granted: Boolean) {
                    if (!granted) AndPermission.defaultSettingDialog(context).show() else { //下载后库内文件(wps)
                        val file = File(path)
                        if (file.exists() || file.isFile) {
                            //wps+zip数据 后台传入文件
                            var isZipFile = false
                            // Only paths ending in wps are probed for a zip signature; a failed
                            // probe is printed and the file is treated as not zipped.
                            if (path.endsWith("wps")) {
                                try {
                                    isZipFile = iAppOfficeUtil.isZip(FileInputStream(file))//检测是否为zip文件
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                            var realPath = path
                            if (isZipFile) {
                                //删除之前文件
                                val sdPath = Environment.getExternalStorageDirectory()
                                val rootPath = sdPath.path
                                val unziPath = File("$rootPath/docfiles/")
                                // The docfiles folder is reused for each unpack, so its old files
                                // are cleared first. If decompressFile returns an empty name, the
                                // original path is opened instead.
                                if (!unziPath.exists()) unziPath.mkdirs() else deleteFiles(unziPath)
                                var temp = iAppOfficeUtil.decompressFile(path, "$rootPath/docfiles/")
                                if (!StringUtils.isEmpty(temp)) { //解压成功
                                    // For a returned name a.doc, the opened path becomes the
                                    // external storage root followed by /docfiles/a.doc.
                                    temp = rootPath + "/docfiles/" + temp
                                    realPath = temp
                                }
                            }
                            openDocByKinggridPre(context, wpsParams, realPath, mOfficeService)
                        }
                    }
                }
            })
            return true
        } else {
            return false
        }
    }

    //打开文档
    private fun openDocByKinggridPre(context: Activity, wpsParams: WPSParams,
                                     path: String, mOfficeService: OfficeService?): Boolean { // 打开文件
        return openDocByKinggrid(context, wpsParams, path, mOfficeService)
    }

    /**
     * Creates an empty file with the source's name under the command folder on external storage if
     * none is there, and returns it. No content is copied here, and an existing file of that name
     * is returned as it is.
     */
    private fun copyFile(path: String): File {
        val sdPath = Environment.getExternalStorageDirectory()
        val commandPath = sdPath.absolutePath + File.separator + "command"

        val commandFolder = File(commandPath)
        if (!commandFolder.exists()) {
            commandFolder.mkdir()
        }
        val originFile = File(path)
        val toFile = File(commandPath + File.separator + originFile.name)
        if (!toFile.exists()) {
            try {
                toFile.createNewFile()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        return toFile
    }

    internal fun openDocByKinggrid(context: Activity, wpsParams: WPSParams, path: String, mOfficeService: OfficeService?): Boolean {
        val bundle = Bundle()
        // Dashes are stripped from the serial key, so A-B-C is sent as ABC; the stripped value is
        // also written back into wpsParams.
        if (!StringUtils.isEmpty(wpsParams.androidWpsKey)) {
            wpsParams.androidWpsKey = wpsParams.androidWpsKey.replace("-", "")
            bundle.putString("SerialNumberOther", wpsParams.androidWpsKey)
        }
        bundle.putBoolean("IgnoreImportRoaming", true)
        bundle.putBoolean("EnterReviseMode", wpsParams.isReviseMode)
        // 设置修订人
        val userName = if (wpsParams.userName.isEmpty()) {
            CMPUserInfoManager.getUserInfo().userName
        } else {
            wpsParams.userName
        }
        bundle.putString("UserName", userName)
        bundle.putBoolean("ClearTrace", wpsParams.isClearTrace)
        bundle.putBoolean("ShowReviewingPaneRightDefault", wpsParams.isShowReviewingPaneRightDefault)
        bundle.putBoolean("isScreenshotForbid", wpsParams.isScreenshotForbid)
        if (wpsParams.isReadOnly) {
            bundle.putString("OpenMode", "ReadOnly")
        }
        if (!wpsParams.waterMark.isNullOrBlank()) {
            bundle.putString("WaterMaskText", wpsParams.waterMark)
        }

        //发送保存广播,发送关闭广播
        bundle.putBoolean("SendSaveBroad", true)
        bundle.putBoolean("SendCloseBroad", true)
        bundle.putBoolean("DisplayView", true)
        // 华为打印
        bundle.putBoolean("huawei_print_enable", true)
        bundle.putString("ThirdPackage", context.packageName)
        val intent = Intent()
        intent.putExtras(bundle)
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        intent.action = Intent.ACTION_VIEW
        //wps路由类
        val packageName = "com.kingsoft.moffice_pro"
        val className = "cn.wps.moffice.documentmanager.PreStartActivity2"
        intent.setClassName(packageName, className)
        intent.setPackage(packageName)

        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
        // If no activity matches the explicit package and class, nothing is launched and false is
        // returned.
        val mTypeActivities = intent.resolveActivity(context.packageManager)
        if (mTypeActivities != null) {
            // Non-PDF files go through the bound service when one is given. Otherwise the intent
            // carries a FileProvider URI for the command-folder file and is started directly. Both
            // branches return true, even when the service call fails.
            if (mOfficeService != null && isSupportAidl(path)) {
                //使用aidl
                editByAidl(context, intent, path, mOfficeService)
            } else {
                val file = copyFile(path)
                val mimeType = DownloadedFileInfoManager.getMIMEType(file)
                val uri = FileProviderUtil.getUriForFile(context, "com.kingsoft.moffice_pro.fileprovider", file)
                intent.setDataAndType(uri, mimeType)
                //根据渠道进行判断
                LogUtils.d("云定制版本判断" + ChannelUtil.getBaseInterface().getWPSAgentAction())
                intent.putExtra("agentClassName", ChannelUtil.getBaseInterface().getWPSAgentAction())

                MOfficeClientService.fileMap[file.path] = path
                context.startActivity(intent)
            }
            return true
        } else {
            return false
        }
    }

    //pdf 不支持 aidl
    private fun isSupportAidl(path: String): Boolean {
        // The check ignores case, so both a.pdf and a.PDF skip the service route.
        return !path.endsWith(".pdf", ignoreCase = true)
    }

    /**
     * Prepares the intent like the direct route, then asks the service's documents for a launch
     * intent for the command file. It starts that intent in a new task and runs EditByAidlTask on
     * a new thread. A RemoteException is only logged, so the caller still reports success.
     */
    private fun editByAidl(context: Activity, intent: Intent, path: String, mOfficeService: OfficeService) {
        val file = copyFile(path)
        val mimeType = DownloadedFileInfoManager.getMIMEType(file)
        val uri = FileProviderUtil.getUriForFile(context, "com.kingsoft.moffice_pro.fileprovider", file)
        intent.setDataAndType(uri, mimeType)
        //根据渠道进行判断
        LogUtils.d("云定制版本判断" + ChannelUtil.getBaseInterface().getWPSAgentAction())
        intent.putExtra("agentClassName", ChannelUtil.getBaseInterface().getWPSAgentAction())
        MOfficeClientService.fileMap[file.path] = path
        try {
            val documentIntent = mOfficeService.documents.getDocumentIntent(file.path, "", intent)
            documentIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(documentIntent)
            Thread(EditByAidlTask(mOfficeService, file, context)).start()
        } catch (e: RemoteException) {
            LogUtils.e(e)
        }

    }

    /**
     * Recurses into folders but deletes only plain files, so the folder tree itself remains,
     * emptied of files.
     */
    private fun deleteFiles(file: File) {
        if (file.isDirectory) {
            val fs = file.listFiles()
            for (f in fs) {
                deleteFiles(f)
            }
        } else if (file.exists()) {
            file.delete()
        }
    }

    @Throws(IOException::class)
    private fun copyFileDo(context: Activity, wpsParams: WPSParams,
                           path: String, mOfficeService: OfficeService?) {
        val copiedPath = copyFileReal(path)
        context.runOnUiThread(CopyFileDoTask(copiedPath, context, wpsParams, mOfficeService))
    }

    /**
     * Copies path into the temporary folder and returns the copy's absolute path, or null when
     * path contains no slash. The substring keeps the leading slash, so /a/b.doc gives the child
     * name /b.doc, which File resolves to b.doc inside that folder. If the copy is still missing
     * after FileUtils.copyFile, an empty file is created in its place, and an IOException from
     * that reaches the caller.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun copyFileReal(path: String): String? {
        val file = File(Environment.getExternalStorageDirectory().absolutePath + TEMPORARY_FILE_PATH)
        if (!file.exists()) {
            file.mkdirs()
        }
        val index = path.lastIndexOf("/")
        if (index in 0..path.length) {
            val fileName = path.substring(index)
            val copy = File(file, fileName)
            FileUtils.copyFile(path, copy.absolutePath)
            if (!copy.exists()) {
                copy.createNewFile()
            }
            return copy.absolutePath
        }
        return null
    }

}
