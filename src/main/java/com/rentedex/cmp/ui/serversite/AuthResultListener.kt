/*
 * Receives VPN authentication events for the associated-account form and turns them into UI: a
 * progress dialog during authentication, a password-change prompt when the server asks for one,
 * and a restart of the account check through verifyAccount on success or on code -1111. The dialog
 * is held in a Ref.ObjectRef shared with the caller, so both see the same instance.
 */
package com.rentedex.cmp.ui.serversite

import android.app.Dialog
import android.content.Intent

import com.sangfor.sdk.base.SFAuthType
import com.rentedex.cmp.R
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.utils.ToastCommonUtil
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.ui.VPNChangPWActivity
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.vpn.M3VPNContract
import com.rentedex.cmp.vpn.SangForVPNUtils
import com.rentedex.cpm.lib_cardbag.dialog.CardbagSureDialogUtil

import kotlin.jvm.internal.Ref

/**
 * bean is force-unwrapped when authentication finishes with success or code -1111, so it must be
 * non-null in those cases; every callback reaches the activity through parent.fragment.
 */
class AuthResultListener (private val parent:OkClickListener, private val dialog: Ref.ObjectRef<Dialog?>, private val bean: AssociatedAccount?): M3VPNContract.M3SFAuthResultListener{
    override fun onPreShowDialog(isShow: Boolean) {
        if (isShow) {
            // A progress dialog is created only when none exists yet, so repeated calls do not
            // stack dialogs.
            if (dialog.element == null) {
                dialog.element = CMPDialogUtile.showProgressDialog(parent.fragment.activity,parent.fragment.resources.getString(R.string.vpn_change_vpn_hint),true)

            }
        }
    }

    override fun onAuthProgress(nextType: Int, code: Long, message: String?, serviceInfo: String?) {
        parent.fragment.activity!!.runOnUiThread {
            dialog.element?.safetyDismiss()
            // On confirm, the renew-password case opens the password-change screen with request
            // code 2000, and the fragment's onActivityResult takes the new pwVPN from its result;
            // the server message is passed as "policy". Every other next step is handed to
            // needProgress.
            if (nextType == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue()) {
                (parent.fragment.activity!!).runOnUiThread {
                    CardbagSureDialogUtil.showMsgDialogWithText(
                        parent.fragment.activity,
                        parent.fragment.activity!!.resources.getString(R.string.need_change_pw_first_login),
                        parent.fragment.activity!!.resources.getString(R.string.need_change_pw_sure),
                        parent.fragment.resources.getString(R.string.cancel),
                        true,
                        true,
                    ) {
                        val intent = Intent(parent.fragment.activity, VPNChangPWActivity::class.java)
                        intent.putExtra("vpnurl", parent.fragment.urlVPN)
                        intent.putExtra("vpnusername", parent.fragment.userNameVPN)
                        intent.putExtra("spa", parent.fragment.spaCode)
                        intent.putExtra("oldpw", parent.fragment.pwVPN)
                        intent.putExtra("policy", message)
                        parent.fragment.startActivityForResult(intent, 2000)
                    }
                }

            } else {
                SangForVPNUtils.getInstance().needProgress(nextType, message, parent.fragment.activity)
            }
        }

    }

    override fun onAuthResultCallback(isSuccess: Boolean, code: Long, message: String?, serviceInfo: String?) {
        parent.fragment.activity!!.runOnUiThread {
            dialog.element?.safetyDismiss()
            if (isSuccess) {
                parent.fragment.verifyAccount(bean!!)
            } else {
                // Code -1111 continues exactly like success; any other failure only shows the
                // message.
                if (-1111L== code){
                    parent.fragment.verifyAccount(bean!!)
                }else{
                    ToastCommonUtil.showToast(message)

                }

            }

        }
    }

}
