/*
 * Asks for confirmation before removing the associated account being edited. On confirm it deletes
 * the stored account by its pKey, then the VPN record kept for its serverId, and closes the page
 * with finish(true).
 */
package com.rentedex.cmp.versionapi.v8_0

import android.app.Dialog
import android.view.View
import android.widget.Button

import com.rentedex.cmp.R
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.vpn.SangForVPNUtils

/**
 * 删除关联账号：确认后删除账号及其VPN记录，关闭页面
 */
class DeleteClickListener(private val fragment: AddAssociatedAccountFragment, private val btnDelete: Button) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = btnDelete.context
        // Cancel is the first title and lands on index 0; Sure is the second and lands on index 1.
        CMPDialogUtile.alertView(fragment.activity, null,
            context.getString(R.string.are_you_sure_delete_ass_acc),
            context.getString(R.string.common_cancel),
            context.getString(R.string.common_sure),
            listener = object : CMPDialogUtil.DilagOnClickButton {
                override fun buttonOnClick(dialog: Dialog, index: Int) {
                    // Only index 1, the Sure button, deletes; Cancel and closing the dialog do
                    // nothing.
                    if (index == 1) {
                        AssociatedAccountManager.delete(fragment.assAcc.pKey)
                        SangForVPNUtils.getInstance().deleteVPN(fragment.assAcc.serverId)
                        fragment.finish(true)
                    }
                }

                override fun dismiss() {
                }
            })
    }
}
