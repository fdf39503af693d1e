/*
 * Runs after the login check succeeds: it saves the fragment's VPN settings under bean.serverId
 * when url, user name and password are all set, and otherwise deletes any stored VPN for that
 * server. Exceptions are only logged, and finally always closes the form with finish(true), which
 * skips the unsaved-change prompt.
 */
package com.rentedex.cmp.ui.serversite

import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.vpn.SangForVPNUtils

class VerifyUserNamePasswordOnSuccess(private val parent: VerifyUserNamePasswordCallback): () -> Unit{

    override fun invoke() {
        try {
            if (parent.fragment.urlVPN != null && parent.fragment.userNameVPN != null && parent.fragment.pwVPN != null) {
                SangForVPNUtils.getInstance().saveVPN(
                    parent.fragment.bean.serverId,
                    parent.fragment.spaCode,
                    parent.fragment.urlVPN,
                    parent.fragment.userNameVPN,
                    parent.fragment.pwVPN,
                    parent.fragment.activity
                )
            } else {
                SangForVPNUtils.getInstance().deleteVPN(parent.fragment.bean.serverId)
            }
        } catch (e: Exception) {
            LogUtils.i(e.message)
        } finally {
            parent.fragment.finish(true)

        }
    }
}
