/*
 * Runs the package check on an io thread without installing anything. A non-empty answer is stored
 * per server under pending_<serverId> in the "m3apps" preferences, and update_tag is set to
 * "true". CMPZipCopyUtil later reads the answer through pendingAnswer and drops it with
 * clearPending. Errors and empty answers are ignored and leave an older pending answer in place.
 */
package com.rentedex.cmp.manager.updateapp

import android.content.Context
import com.rentedex.cmp.common.base.BaseApplication
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import io.reactivex.Observable
import io.reactivex.schedulers.Schedulers
import org.json.JSONObject

/**
 * The update check while the app runs: a newer package list is kept and flagged, and the next start
 * installs it (CMPZipCopyUtil) before the main screen opens.
 */
object CMPBackgroundCheckUpdate {
    private fun prefs() = BaseApplication.getInstance().getSharedPreferences("m3apps", Context.MODE_PRIVATE)

    @JvmStatic
    fun check() {
        val url = CMPCheckUpdate.checkUrl() ?: return
        // Relies on the server that checkUrl just found.
        val serverId = ServerInfoManager.getServerInfo()!!.serverID
        Observable.create(BackgroundCheckZipsM3Subscriber(url, CMPCheckUpdate.installedApps(), 30000, true))
            .subscribeOn(Schedulers.io())
            .subscribe({ answer ->
                val list = JSONObject(answer).optJSONArray("data")
                if (list != null && list.length() > 0) {
                    // A newer answer replaces the one pending for this server.
                    prefs().edit().putString("pending_$serverId", answer).apply()
                    setUpdateTag("true")
                }
            }, { })
    }

    /** A checked package list waits to be installed. */
    @JvmStatic
    fun hasUpdateZip(): Boolean = "true" == prefs().getString("update_tag", "false")

    @JvmStatic
    fun setUpdateTag(tag: String) {
        // The tag is shared by all servers, and clearPending does not reset it.
        prefs().edit().putString("update_tag", tag).apply()
    }

    @JvmStatic
    fun pendingAnswer(serverId: String): String? = prefs().getString("pending_$serverId", null)

    @JvmStatic
    fun clearPending(serverId: String) {
        prefs().edit().remove("pending_$serverId").apply()
    }
}
