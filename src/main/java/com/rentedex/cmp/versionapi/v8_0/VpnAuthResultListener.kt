/*
 * Receives VPN authentication events and connects them to the account fragment reached through the
 * OkClickListener host. A progress dialog is kept in a shared ObjectRef slot, so the caller and
 * the listener see the same dialog. When a forced password renewal is reported, the user is asked
 * to confirm and VPNChangPWActivity is started with request 2000, which the fragment's
 * onActivityResult handles. Success, or code -1111, continues to verifyAccount with the fragment's
 * bean.
 */
package com.rentedex.cmp.versionapi.v8_0

import android.app.Dialog
import android.content.Intent

import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.ui.VPNChangPWActivity
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.vpn.M3VPNContract
import com.rentedex.cmp.vpn.SangForVPNUtils
import com.rentedex.cmp.R
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil
import com.sangfor.sdk.base.SFAuthType

import kotlin.jvm.internal.Ref

class VpnAuthResultListener(private val host: OkClickListener, private val dialog: Ref.ObjectRef<Dialog?>) : M3VPNContract.M3SFAuthResultListener {

    /**
     * A dialog is created only when one is requested and none exists yet.
     */
    override fun onPreShowDialog(isShow: Boolean) {
        if (isShow) {
            if (dialog.element == null) {
                dialog.element = CMPDialogUtile.showProgressDialog(host.fragment.activity, host.fragment.resources.getString(R.string.vpn_change_vpn_hint), true)
            }
        }
    }

    override fun onAuthProgress(nextType: Int, code: Long, message: String?, serviceInfo: String?) {
        host.fragment.activity!!.runOnUiThread {
            if (null != dialog.element) {
                dialog.element?.safetyDismiss()
            }
            // A renewal request carries the password policy in message, which is forwarded to the
            // change screen together with the current VPN values.
            if (nextType == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue()) {
                host.fragment.activity!!.runOnUiThread {
                    val hintText = host.fragment.activity!!.resources.getString(R.string.need_change_pw_first_login)
                    val sureText = host.fragment.activity!!.resources.getString(R.string.need_change_pw_sure)
                    CardbagSureDialogUtil.showMsgDialogWithText(host.fragment.activity, hintText,
                            sureText, host.fragment.activity!!.resources.getString(R.string.cancel), true, true,
                            object : CardbagSureDialogUtil.DialogCall {
                                override fun call(text: String?) {
                                    val intent = Intent(host.fragment.activity, VPNChangPWActivity::class.java)
                                    intent.putExtra("vpnurl",host.fragment.urlVPN)
                                    intent.putExtra("vpnusername", host.fragment.userNameVPN)
                                    intent.putExtra("spa", host.fragment.spaCode)
                                    intent.putExtra("oldpw",host.fragment.pwVPN)
                                    intent.putExtra("policy", message)
                                    host.fragment.startActivityForResult(intent, 2000)
                                }

                            })
                }
            } else {
                SangForVPNUtils.getInstance().needProgress(nextType, message, host.fragment.activity)
            }

        }
    }

    override fun onAuthResultCallback(isSuccess: Boolean, code: Long, message: String?, serviceInfo: String?) {
        host.fragment.activity!!.runOnUiThread {
            if (dialog.element != null) {
                dialog.element?.safetyDismiss()
            }
            if (isSuccess) {
                host.fragment.verifyAccount(host.fragment.bean!!)
            } else {
                if (code == -1111L) {
                    host.fragment.verifyAccount(host.fragment.bean!!)
                } else {
                    // The message is split on the separator and only the first part is shown;
                    // "Bad@vpnReturn@x" shows "Bad".
                    val returnMsg = message!!.split("@vpnReturn@".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    ToastCommonUtil.showToast(returnMsg[0])
                }
            }
        }
    }

}
