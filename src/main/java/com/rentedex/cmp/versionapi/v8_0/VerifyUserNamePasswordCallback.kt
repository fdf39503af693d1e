/*
 * Handles the answer to the associated account login check. Both paths first dismiss the
 * fragment's progress dialog. On code 200 it saves the account, then saves or removes the VPN
 * record for the same serverId and closes the page. Any other code only shows the server message.
 */
package com.rentedex.cmp.versionapi.v8_0

import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.vpn.SangForVPNUtils

import org.json.JSONObject

/**
 * 关联账号登录校验的应答：成功则保存账号与VPN（未设置则删除），关闭页面
 */
class VerifyUserNamePasswordCallback(
    private val fragment: AddAssociatedAccountFragment,
    private val account: AssociatedAccount,
    private val loginUrl: String,
    private val isUpdate: Boolean
) : CMPStringHttpResponseHandler() {

    override fun onSuccess(responseText: String) {
        fragment.dialog?.safetyDismiss()
        val json = JSONObject(responseText)
        // optString gives "200" for both a numeric and a string code, so either form counts as
        // success.
        if ("200" != json.optString("code")) {
            fragment.toast(json.optString("message"))
            return
        }
        // Login name and password are decoded before saving.
        account.loginName = AndroidDesUtil.decode(account.loginName)
        account.password = AndroidDesUtil.decode(account.password)
        // Passing the edited account's pKey updates that record; null saves a new one.
        AssociatedAccountManager.save(account, if (isUpdate) fragment.assAcc.pKey else null)
        // A VPN record is kept only when address, user name and password are all set; otherwise
        // any old record for this server is removed.
        if (fragment.urlVPN != null && fragment.userNameVPN != null && fragment.pwVPN != null) {
            SangForVPNUtils.getInstance().saveVPN(account.serverId, fragment.spaCode, fragment.urlVPN,
                fragment.userNameVPN, fragment.pwVPN, fragment.activity)
        } else {
            SangForVPNUtils.getInstance().deleteVPN(account.serverId)
        }
        fragment.finish(true)
    }

    override fun onError(error: JSONObject) {
        fragment.dialog?.safetyDismiss()
        // Without a message in the error, the login URL is shown.
        fragment.toast(error.optString("message", loginUrl))
    }
}
