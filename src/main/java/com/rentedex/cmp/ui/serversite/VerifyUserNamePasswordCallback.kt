/*
 * Ends the associated account's login check. The progress dialog closes either way, and a failed
 * check shows the server's message, or the url when there is none.
 */
package com.rentedex.cmp.ui.serversite

import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.lib_http.handler.CMPStringHttpResponseHandler
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount

import org.json.JSONObject

/**
 * 关联账号登录校验的应答：成功则保存账号（用户名、密码存原文），再保存VPN并关闭页面
 */
class VerifyUserNamePasswordCallback(
    val fragment: AddAssociatedAccountFragment,
    private val account: AssociatedAccount,
    private val url: String,
    private val isUpdate: Boolean
) : CMPStringHttpResponseHandler() {

    override fun onSuccess(responseText: String) {
        fragment.dialog?.safetyDismiss()
        val json = JSONObject(responseText)
        // optString also turns a numeric 200 into "200", so both forms pass.
        if ("200" != json.optString("code")) {
            fragment.toast(json.optString("message"))
            return
        }
        // The values are decoded before saving, so callers must pass them encoded.
        account.loginName = AndroidDesUtil.decode(account.loginName)
        account.password = AndroidDesUtil.decode(account.password)
        AssociatedAccountManager.save(account, if (isUpdate) fragment.assAcc.pKey else null)
        VerifyUserNamePasswordOnSuccess(this)()
    }

    override fun onError(error: JSONObject) {
        fragment.dialog?.safetyDismiss()
        // Falls back to the request url when the error carries no message.
        fragment.toast(error.optString("message", url))
    }
}
