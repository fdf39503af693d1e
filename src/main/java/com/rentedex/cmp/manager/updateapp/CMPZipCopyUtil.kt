/*
 * Installs a pending background answer on the calling thread, then clears it; having no pending
 * answer still counts as success. On failure the answer is kept, failTag is set and the callback
 * gets false.
 */
package com.rentedex.cmp.manager.updateapp

/** Installs the packages the background check kept (see CMPBackgroundCheckUpdate). */
object CMPZipCopyUtil {
    fun interface CopyCallback {
        fun onResult(isOk: Boolean)
    }

    /** The last copy failed: set true, the next start tries again. */
    @Volatile
    var failTag = false

    fun startCopy(serverId: String, callback: CopyCallback) {
        val answer = CMPBackgroundCheckUpdate.pendingAnswer(serverId)
        val ok = try {
            if (answer != null) CMPCheckUpdate.install(serverId, answer)
            CMPBackgroundCheckUpdate.clearPending(serverId)
            true
        } catch (e: Exception) {
            failTag = true
            false
        }
        callback.onResult(ok)
    }
}
