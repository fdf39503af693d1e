/*
 * Collects the form fields into a new AssociatedAccount, keeps it on the fragment, and starts the
 * VPN binding whose listener carries the save on.
 */
package com.rentedex.cmp.ui.serversite

import android.app.Dialog
import android.view.View

import com.rentedex.cmp.R
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.view.ClearAbleEditText
import com.rentedex.cmp.vpn.SangForVPNUtils

import kotlin.jvm.internal.Ref

/**
 * 关联账号保存：先按页面的VPN设置连接VPN，结果由 AuthResultListener 交给 verifyAccount
 */
class OkClickListener(val fragment: AddAssociatedAccountFragment) : View.OnClickListener {

    override fun onClick(v: View) {
        // Does nothing once the fragment's view is gone.
        val root = fragment.view ?: return
        val text = { id: Int -> root.findViewById<ClearAbleEditText>(id).text.toString() }
        val bean = AssociatedAccount()
        // Address, port and user name are trimmed; password and description keep their spaces.
        bean.ip = text(R.id.et_server_set_url).trim()
        bean.port = text(R.id.et_server_set_port).trim()
        bean.loginName = text(R.id.et_server_set_user_name).trim()
        bean.password = text(R.id.et_server_set_pwd)
        bean.desc = text(R.id.et_server_set_hint)
        // serverId and pKey come from the account being edited, so fragment.assAcc must be set.
        bean.serverId = fragment.assAcc.serverId
        bean.pKey = fragment.assAcc.pKey
        fragment.bean = bean
        // An empty Dialog holder goes to AuthResultListener together with the bean.
        SangForVPNUtils.getInstance().bindVPN(fragment.spaCode, fragment.urlVPN, fragment.userNameVPN, fragment.pwVPN,
            AuthResultListener(this, Ref.ObjectRef<Dialog?>(), bean))
    }
}
