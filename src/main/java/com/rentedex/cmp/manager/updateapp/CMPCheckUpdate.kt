/*
 * Posts the installed package list to the server and installs what the answer names. run picks one
 * of two subscribers, sets the updating flag and tells the listener it started. It then passes the
 * answer through install on an io thread and reports finish or error on the main thread. install
 * downloads each zip, unpacks it into its version folder and records appId and version under
 * apps_<serverId>, with checked_<serverId> marking a finished check. installedApps and appFolder
 * read that record back. The "m3apps" preferences are shared with CMPBackgroundCheckUpdate.
 */
package com.rentedex.cmp.manager.updateapp

import android.content.Context
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.common.utils.GsonUtil
import com.rentedex.cmp.lib_http.entity.SessionInfo
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.utils.M3StaticValue
import io.reactivex.Observable
import io.reactivex.ObservableOnSubscribe
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import okhttp3.OkHttpClient
import okhttp3.Request
import org.json.JSONArray
import org.json.JSONObject
import java.io.File
import java.util.concurrent.atomic.AtomicBoolean
import java.util.zip.ZipInputStream

/**
 * The offline-package (H5 app zip) update: posts the installed apps to the server's app list and
 * downloads and unpacks the packages the answer names ({"code":200,"data":[{"appId","version","url"}]})
 * into files/m3apps/<serverId>/<appId>/<version>/.
 */
object CMPCheckUpdate {
    /**
     * A run calls start, then either finish(changed) or error(code). Without a server, only
     * finish(false) is called.
     */
    interface DownloadListener {
        fun isDownloadStart()
        fun isDownloadFinish(isSuccess: Boolean)
        fun isDownloadError(errorCode: Int)
    }

    /** An update dialog is showing: the move to the main screen waits. */
    @JvmField
    val isUpdateShow = AtomicBoolean(false)

    /** Session and headers of the login check's answer. */
    @JvmStatic
    var sessionInfo: SessionInfo? = null

    @JvmStatic
    var headers: Map<String, List<String>>? = null

    /**
     * Set by run and cleared on finish, error or cancel; isUpdating reads it.
     */
    private val updating = AtomicBoolean(false)
    /**
     * Only the latest run's subscription is kept, so cancel disposes only that one.
     */
    private var running: Disposable? = null

    private fun prefs() = BaseApplication.getInstance().getSharedPreferences("m3apps", Context.MODE_PRIVATE)

    /** No package check has finished for the current server yet. */
    @JvmStatic
    fun isFirstCheck(): Boolean {
        val server = ServerInfoManager.getServerInfo() ?: return true
        return !prefs().getBoolean("checked_" + server.serverID, false)
    }

    @JvmStatic
    fun isUpdating(): Boolean = updating.get()

    /** The check that runs with an account login. */
    @JvmStatic
    fun check(listener: DownloadListener) = run(listener, 30000, true, false, false)

    /** The check at the start (auto-login); force is the first run's full check. */
    @JvmStatic
    fun check(listener: DownloadListener, timeoutMs: Int, force: Boolean) =
        run(listener, timeoutMs.toLong(), false, true, force && isFirstCheck())

    @JvmStatic
    fun cancel() {
        running?.dispose()
        // The flag is cleared at once; once the chain is disposed, it no longer calls the
        // listener.
        updating.set(false)
    }

    /** The check's address on the current server. */
    @JvmStatic
    fun checkUrl(): String? {
        // With contextPath "/ctx" this gives
        // <serverurl>/mobile_portal/ctx/rest/m3/appManager/getAppList/4.7.4/android.
        val server = ServerInfoManager.getServerInfo() ?: return null
        return server.serverurl + "/mobile_portal" + server.contextPath + "/rest/m3/appManager/getAppList/" +
                M3StaticValue.CHECK_UPDATE_VERSION + "/android"
    }

    /** The installed packages: [{"appId","version"}]. */
    @JvmStatic
    fun installedApps(): List<Any> {
        val server = ServerInfoManager.getServerInfo() ?: return emptyList()
        // The record defaults to "[]", so a server with nothing installed gives an empty list; a
        // null from GsonUtil does too.
        val apps = GsonUtil.fromJson<List<Any>>(prefs().getString("apps_" + server.serverID, "[]"), List::class.java)
        return apps ?: emptyList()
    }

    /** Folder of an installed package, null when it is not installed. */
    @JvmStatic
    fun appFolder(appId: String): File? {
        val server = ServerInfoManager.getServerInfo() ?: return null
        // The first record with this appId gives the version; with no match the method returns
        // null.
        val version = JSONArray(prefs().getString("apps_" + server.serverID, "[]")).let { list ->
            (0 until list.length()).map { list.getJSONObject(it) }.firstOrNull { it.optString("appId") == appId }?.optString("version")
        } ?: return null
        return File(BaseApplication.getInstance().filesDir, "m3apps/${server.serverID}/$appId/$version")
    }

    private fun run(listener: DownloadListener, timeout: Long, isLoginCheck: Boolean, isAutoLogin: Boolean, appList: Boolean) {
        val url = checkUrl()
        if (url == null) {
            // With no server, the listener gets finish(false) without ever getting start.
            listener.isDownloadFinish(false)
            return
        }
        val apps = installedApps()
        // appList, the forced first check, uses the app-list subscriber. Otherwise the regular
        // subscriber is used, which also takes isAutoLogin.
        val subscriber: ObservableOnSubscribe<String> = if (appList) CheckUpdateZipsM3AppListSubscriber(url, apps, timeout, isLoginCheck)
        else CheckUpdateZipsM3Subscriber(url, apps, timeout, isLoginCheck, isAutoLogin)
        updating.set(true)
        listener.isDownloadStart()
        // Read once here, so install writes under the server that was current when the check
        // began.
        val serverId = ServerInfoManager.getServerInfo()!!.serverID
        // install runs inside map on the io thread, so the downloads stay off the main thread,
        // while results and errors come back on the main thread.
        running = Observable.create(subscriber)
            .map { install(serverId, it) }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ changed ->
                updating.set(false)
                // changed is false when the answer lists no packages.
                listener.isDownloadFinish(changed)
            }, {
                updating.set(false)
                // Every failure reports -1001: the check, a bad code, a download or an unpack.
                listener.isDownloadError(-1001)
            })
    }

    /** Downloads and unpacks the packages of the answer; true when something was installed. */
    @JvmStatic
    fun install(serverId: String, answer: String): Boolean {
        val json = JSONObject(answer)
        val code = json.optString("code")
        // Only the codes "200" and "0" pass. The throw reaches run's error path as -1001, or
        // CMPZipCopyUtil's catch.
        if (code != "200" && code != "0") throw IllegalStateException("update check: $code")
        val list = json.optJSONArray("data") ?: JSONArray()
        val installed = JSONArray(prefs().getString("apps_$serverId", "[]"))
        val client = OkHttpClient()
        for (i in 0 until list.length()) {
            val app = list.getJSONObject(i)
            val folder = File(BaseApplication.getInstance().filesDir, "m3apps/$serverId/${app.getString("appId")}/${app.getString("version")}")
            // Each package is downloaded in turn on the calling thread, so callers must run this
            // off the main thread.
            client.newCall(Request.Builder().url(app.getString("url")).build()).execute().use { response ->
                if (!response.isSuccessful) throw IllegalStateException("download " + response.code())
                ZipInputStream(response.body()!!.byteStream()).use { zip ->
                    var entry = zip.nextEntry
                    while (entry != null) {
                        val file = File(folder, entry.name)
                        // An entry whose resolved path leaves the version folder, such as "../x",
                        // stops the install before anything is written for it.
                        if (!file.canonicalPath.startsWith(folder.canonicalPath)) throw IllegalStateException("bad entry")
                        if (entry.isDirectory) file.mkdirs() else {
                            file.parentFile?.mkdirs()
                            // Existing files are overwritten; files already in the folder but
                            // missing from the zip are kept.
                            file.outputStream().use { zip.copyTo(it) }
                        }
                        entry = zip.nextEntry
                    }
                }
            }
            // Removes earlier records of this appId, going backwards so a removal does not shift
            // indexes still to be visited. The new version is then added, so each appId has one
            // record.
            for (j in installed.length() - 1 downTo 0) {
                if (installed.getJSONObject(j).optString("appId") == app.getString("appId")) installed.remove(j)
            }
            installed.put(JSONObject().put("appId", app.getString("appId")).put("version", app.getString("version")))
        }
        // The record and the checked flag are written once, after the loop. If an exception comes
        // earlier, the old record stays, though packages that finished remain unpacked.
        prefs().edit().putString("apps_$serverId", installed.toString()).putBoolean("checked_$serverId", true).apply()
        // An answer that lists any package counts as a change, even if the same version was
        // already installed.
        return list.length() > 0
    }
}
