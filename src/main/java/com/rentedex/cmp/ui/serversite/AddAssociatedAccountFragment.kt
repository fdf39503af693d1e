/*
 * Drives the form for adding or editing an associated account: server address, port, login name,
 * password, an optional note and optional VPN settings. A serializable "assAcc" extra on the host
 * intent switches the form into edit mode, which prefills the fields, loads the stored VPN and
 * shows a delete button. A save moves through a fixed chain: verifyAccount validates the fields
 * and builds candidate URLs, saveServerInfo checks the server, checkUseNewMethod (falling back to
 * checkNew) picks how the password is encoded, and verifyUserNamePassword posts the login. The
 * steps hand data to each other through the shared fields dialog, addedServer, seedId and
 * encodePw, so each step depends on the ones before it. OkClickListener, AuthResultListener and
 * VerifyUserNamePasswordOnSuccess reach back into this fragment through its public members.
 */
package com.rentedex.cmp.ui.serversite

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView

import com.rentedex.cmp.R
import com.rentedex.cmp.common.base.LifecycleFragment
import com.rentedex.cmp.common.extentions.safetyDismiss
import com.rentedex.cmp.common.extentions.throttleFirstClick
import com.rentedex.cmp.common.extentions.toast
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles
import com.rentedex.cmp.common.utils.DeviceUtils
import com.rentedex.cmp.common.utils.FullScreenKeyBoardResizeHelper
import com.rentedex.cmp.common.utils.LogUtils
import com.rentedex.cmp.common.utils.ServerCheckUtil
import com.rentedex.cmp.common.utils.safe.AndroidDesUtil
import com.rentedex.cmp.common.utils.safe.AndroidLoginEncoder
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.AssociatedAccountManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo
import com.rentedex.cmp.m3_base.db.`object`.ServerInfoRealmObject
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.M3StaticValue
import com.rentedex.cmp.m3_base.view.DiffuseView
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog
import com.rentedex.cmp.plugins.barcode.HmsScanActivity
import com.rentedex.cmp.ui.VPNAddActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.view.ClearAbleEditText
import com.rentedex.cmp.vpn.SangForVPNUtils
import com.rentedex.uc.AppContext

import org.json.JSONException
import org.json.JSONObject

/**
 * Public members such as bean, the VPN fields, verifyAccount and finish are read or called by
 * helper classes that hold this fragment, so renaming or narrowing them affects those classes.
 */
class AddAssociatedAccountFragment : LifecycleFragment() {

    private lateinit var etUrl: ClearAbleEditText
    private lateinit var etPort: ClearAbleEditText
    private lateinit var etUserName: ClearAbleEditText
    private lateinit var etPwd: ClearAbleEditText
    private lateinit var etHint: ClearAbleEditText
    private lateinit var btnOK: Button
    private lateinit var scroll: ScrollView
    private lateinit var scrollContainer: LinearLayout


    private var noSetVPNLL: LinearLayout? = null
    private var setVPNLL: LinearLayout? = null

    private lateinit var titledLL: TitledLinearLayout
    /**
     * VerifyUserNamePasswordOnSuccess reads bean.serverId when saving or deleting VPN settings, so
     * bean must be assigned before that callback runs; reading an unassigned lateinit throws
     * UninitializedPropertyAccessException.
     */
    lateinit var bean: AssociatedAccount

    private lateinit var rlConver: RelativeLayout
    /**
     * True in edit mode; it is passed down the save chain into VerifyUserNamePasswordCallback.
     */
    private var isUpdate: Boolean = false

    /**
     * In edit mode this is replaced by the account from the intent, and its pKey is the key used
     * both for delete and as updateServerKey in saveServerInfo; in add mode it is a fresh instance
     * with default values.
     */
    var assAcc: AssociatedAccount = AssociatedAccount()
    /**
     * Set only when the server check succeeds; checkUseNewMethod and verifyUserNamePassword read
     * its serverVersion and fall back to "" while it is still null.
     */
    var addedServer: ServerInfoRealmObject? = null
    /**
     * One progress dialog shared by the whole save chain: it is created lazily on first use,
     * reused afterwards, and dismissed by every error path.
     */
    var dialog: Dialog? = null
    /**
     * Set to true only when the server id returned by the server check differs from the account's
     * stored serverId; nothing in this class resets it.
     */
    var serverChange: Boolean = false
    var serverIpChange: Boolean = false   //仅仅判断服务器这个ip地址是否发生改变
    /**
     * The four VPN values are held in memory until the save succeeds: they are filled from the
     * stored VPN in edit mode or from VPNAddActivity's result. All null means no VPN, and
     * VerifyUserNamePasswordOnSuccess deletes the stored VPN when url, user name or password is
     * missing.
     */
    var spaCode: String? = null
    var urlVPN: String? = null
    var userNameVPN: String? = null
    var pwVPN: String? = null
    /**
     * Reset to "" at the start of every check and filled only when the server reports hash-based
     * passwords; it is sent as "seedId" in the login body.
     */
    var seedId = ""
    /**
     * The password value actually sent as "password" in the login request; it is computed either
     * by AndroidLoginEncoder with the server seed or by AndroidDesUtil.
     */
    var encodePw = ""
    var userChange: Boolean = false

    /**
     * titledLL is a lateinit assigned in onCreateView, so the view check keeps an early call from
     * throwing; before the view exists this returns null.
     */
    override fun getFakeStatus(): LifecycleFragment.FakeStatusHolder? {
        if (view != null) {
            return titledLL.getFakeStatusBar()
        }
        return null
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreate(savedInstanceState)
        CMPStatusBarUtiles.setStatusBarBackgroundColor(activity, R.color.white_bg)
        // The root of this layout must be a TitledLinearLayout, because it is cast to that type
        // further down; any other root type throws ClassCastException.
        var view = inflater.inflate(R.layout.activity_associated_account_add, container, false)!!

        // Both VPN rows sit inside the advance_set container, and only one is visible at a time.
        // Both open the same VPN screen with the current values so it can prefill, and the result
        // comes back through onActivityResult under VPNAddActivity.REQUEST_CODE.
        noSetVPNLL = view.findViewById<View>(R.id.advance_set).findViewById(R.id.btn_vpn_not_set)
        setVPNLL = view.findViewById<View>(R.id.advance_set).findViewById(R.id.btn_vpn_is_set)

        noSetVPNLL!!.setOnClickListener {
            VPNAddActivity.openVPNAddActivityForFragment(this, urlVPN, userNameVPN, pwVPN, spaCode)
        }
        setVPNLL!!.setOnClickListener {
            VPNAddActivity.openVPNAddActivityForFragment(this, urlVPN, userNameVPN, pwVPN, spaCode)
        }
        // The keyboard resize helper is attached only when this fragment is top level; the flag
        // passed is whether the activity is not full screen.
        if (parentFragment == null){
            FullScreenKeyBoardResizeHelper.assistRoot(view, !CMPStatusBarUtiles.isFullScreen(activity))
        }

        titledLL = view as TitledLinearLayout
        // The title-bar back button uses the same path as the physical back key, so the
        // unsaved-change prompt in finish applies to both.
        titledLL.getBackLL().throttleFirstClick {
            handlePhysicalBack()
        }
        etUrl = view.findViewById(R.id.et_server_set_url)
        etPort = view.findViewById(R.id.et_server_set_port)
        etUserName = view.findViewById(R.id.et_server_set_user_name)
        etPwd = view.findViewById(R.id.et_server_set_pwd)
        etHint = view.findViewById(R.id.et_server_set_hint)
        scroll = view.findViewById(R.id.ass_scroll)
        scrollContainer = view.findViewById(R.id.scroll_container)
        btnOK = view.findViewById(R.id.btn_server_set_save)

        // The drawable is tinted with the theme colour using SRC_ATOP, which recolours its visible
        // pixels and keeps its shape.
        val btnLoginDrawable = resources.getDrawable(R.drawable.btn_login)
        btnLoginDrawable.setColorFilter(
            resources.getColor(R.color.theme_bgc),
            PorterDuff.Mode.SRC_ATOP
        )
        btnOK.background = btnLoginDrawable

        val btnDelete = view.findViewById<Button>(R.id.btn_server_set_delete)
        rlConver = view.findViewById(R.id.rl_conver_right)

        // Each of the four required fields calls handleOk after every edit so the save button
        // follows their contents; the note field has no watcher because it is optional.
        etUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                handleOk()
            }
        })
        etPort.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                handleOk()
            }
        })
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                handleOk()
            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable) {
                handleOk()
            }
        })
        // This first call starts the button disabled on an empty form; it must come after all four
        // fields are assigned, because handleOk reads them.
        handleOk()
        // The 2000 ms throttle drops repeated taps so a second save cannot start while the first
        // request chain is running.
        btnOK.throttleFirstClick(2000, OkClickListener(this))
        val scanView: DiffuseView = view.findViewById(R.id.diffuseView)
        scanView.start()
        scanView.throttleFirstClick {
            // Request code 1000 is the value onActivityResult matches to parse the scanned host,
            // port and note.
            HmsScanActivity.openHmsScan(this, null, null, null, 1000)
        }
        // Scrolling to the container's full height brings the note field at the bottom of the form
        // into view.
        etHint.setOnClickListener {
            scroll.smoothScrollTo(0, scrollContainer.height)
        }
        // The form starts in the not-set VPN state; edit mode below replaces it with the state of
        // the stored VPN.
        toggleVPNSetButton(false)

        // The mode comes from the intent extra, not from isUpdate: onKeyBoardChange, isInfoChange
        // and finish each read the same extra again to decide their branch.
        val accountbean = (intent?.extras?.getSerializable("assAcc") as? AssociatedAccount)
        if (accountbean != null) {
            this.isUpdate = true
            this.assAcc = accountbean
            etUrl.setText(assAcc.ip)
            etPort.setText(assAcc.port)

            etUserName.setText(assAcc.loginName)
            etPwd.setText(assAcc.password)
            etHint.setText(assAcc.desc)
            btnDelete.visibility = View.VISIBLE
            titledLL.getTitleTv().text = getString(R.string.edit_ass_acc)
            btnDelete.throttleFirstClick {
                CMPDialogUtile.alertView(activity, null,
                    getString(R.string.are_you_sure_delete_ass_acc),
                    getString(R.string.common_cancel),
                    getString(R.string.common_sure),
                    listener = object : CMPDialogUtil.DilagOnClickButton {
                        override fun buttonOnClick(dialog: Dialog, index: Int) {
                            // Index 1 is the second button, the confirm title. The delete is done
                            // by pKey, and the screen then closes the same way finish does: the
                            // fragment is removed on PadMainActivity, and the activity finishes
                            // otherwise.
                            if (index == 1) {
                                AssociatedAccountManager.delete(assAcc.pKey)
                                if (activity is PadMainActivity) {
                                    onRootRemoveNotifier?.onRemove(0, 0, null)
                                } else {
                                    activity?.finish()
                                }

                            }
                        }

                        override fun dismiss() {
                        }

                    })


            }
            // The stored VPN for this account's server is copied into the in-memory fields so
            // isInfoChange can later compare against it; when no VPN is stored, all four fields
            // stay null.
            val vpn = SangForVPNUtils.getVPN(assAcc.serverId, activity)
            toggleVPNSetButton(vpn != null)
            this.urlVPN = vpn?.urlVPN
            this.userNameVPN = vpn?.userNameVPN
            this.pwVPN = vpn?.pwVPN
            this.spaCode = vpn?.spaCode
        } else {
            this.isUpdate = false
            titledLL.getTitleTv().text = getString(R.string.add_ass_acc)
        }
        return view
    }

    /**
     * Shows exactly one of the two VPN rows. Both are force-unwrapped, so this may only be called
     * after onCreateView has found them.
     */
    private fun toggleVPNSetButton(isSet: Boolean) {
        if (isSet) {
            noSetVPNLL!!.visibility = View.GONE
            setVPNLL!!.visibility = View.VISIBLE
        } else {
            noSetVPNLL!!.visibility = View.VISIBLE
            setVPNLL!!.visibility = View.GONE
        }
    }

    /**
     * While the keyboard is open, the robot button and rl_conver_right are hidden, and a focused
     * note field is scrolled into view.
     */
    override fun onKeyBoardChange(isShow: Boolean, keyboardHeight: Int) {
        super.onKeyBoardChange(isShow, keyboardHeight)

        when (isShow) {
            true -> {
                (activity as? CMPBaseActivity)?.hideRobortButton()
                rlConver.visibility = View.GONE
                if (etHint.isFocused) {
                    scroll.smoothScrollTo(0, scrollContainer.height)
                }
            }

            false -> {
                (activity as? CMPBaseActivity)?.showRobortButton()
                val accountbean =
                    (intent?.extras?.getSerializable("assAcc") as? AssociatedAccount)
                // rl_conver_right is shown again only in add mode, so in edit mode it stays hidden
                // after the keyboard has been opened once.
                if (accountbean == null) {
                    rlConver.visibility = View.VISIBLE
                }
            }
        }

    }

    /**
     * The screenshot title follows whichever title was set, either the add title or the edit
     * title.
     */
    override fun getScreenShotPageTitle(): String {
        return titledLL.getTitleTv().text.toString()
    }

    /**
     * The base class gets the first chance to handle back; otherwise finish(false) closes the
     * screen with the unsaved-change check. The method always returns true, so the key is always
     * consumed.
     */
    override fun handlePhysicalBack(): Boolean {
        val handled = super.handlePhysicalBack()
        if (handled) {
            return true
        }
        finish(false)
        return true
    }

    /**
     * 返回时如果编辑的信息有更改，提示是否放弃修改
     */
    private fun isInfoChange(): Boolean {
        // In edit mode, only address, port, note and VPN settings count as changes; edits to the
        // login name or password are not compared here.
        val accountbean =
            (intent?.extras?.getSerializable("assAcc") as? AssociatedAccount)
        if (accountbean == null) {
            if (!(etUrl.text.toString() == null && etPort.text.toString() == null && etHint.text.toString() == null)) {
                return true
            }
        }
        var server = accountbean
        if (server != null) {
            // Address and port are compared as one joined string, and a null stored note counts as
            // "". Example: stored port "80" with field "8080" gives "host:80" against "host:8080",
            // which returns true.
            if ((server.ip + ":" + server.port) != (etUrl.text.toString() + ":" + etPort.text.toString()) || (server.desc ?: "") != etHint.text.toString()) {
                return true
            }
            // With no stored VPN, any entered VPN url counts as a change; with a stored VPN,
            // SangForVPNUtils.isChange compares the four in-memory values against it.
            val vpn = SangForVPNUtils.getVPN(server.serverId, activity)
            var vpnChanged = if (vpn == null) {
                (urlVPN != null)
            } else {
                SangForVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpn)
            }
            if (vpnChanged) {
                return true
            }
        }
        return false
    }

    fun finish(fromBtton: Boolean) {
        val accountbean =
            (intent?.extras?.getSerializable("assAcc") as? AssociatedAccount)
        // The discard prompt appears only in edit mode, when values changed, and when fromBtton is
        // false; VerifyUserNamePasswordOnSuccess passes true so the screen closes after a save
        // without asking. Because `and` does not short-circuit, isInfoChange is evaluated on every
        // call.
        if (isInfoChange() and (accountbean != null) and !fromBtton) {
            val listener = object : CMPDialogUtil.DilagOnClickButton {
                override fun buttonOnClick(dialog: Dialog, index: Int) {
                    if (index == 1) {
                        if (activity is PadMainActivity) {
                            onRootRemoveNotifier?.onRemove(0, 0, null)
                        } else {
                            activity?.finish()
                        }
                    }
                }

                override fun dismiss() {
                }

            }
            // The button order sets the indexes: 0 is cancel and keeps the screen open, while 1
            // confirms, discards the edits and closes.
            val buttonTitles: MutableList<String> = ArrayList()
            buttonTitles.add(activity!!.getString(R.string.common_cancel))
            buttonTitles.add(activity!!.getString(R.string.common_sure))
            val entity = CMPDialogEntity()
            entity.message = getString(R.string.server_back_hint)
            entity.buttonTitles = buttonTitles
            CMPDialogUtile.showAlertView(activity, entity, listener)
        } else {
            if (activity is PadMainActivity) {
                onRootRemoveNotifier?.onRemove(0, 0, null)
            } else {
                activity?.finish()
            }
        }

    }


    override fun onDestroy() {
        super.onDestroy()
    }

    private fun handleOk() {
        // The button is enabled only when all four required fields are non-empty; whitespace
        // counts as content here, and verifyAccount rejects blank values later. Example: an empty
        // port disables the button.
        btnOK.isEnabled = !(etUrl.text.isEmpty() or etPort.text.isEmpty() or etUserName.text.isEmpty() or etPwd.text.isEmpty())
    }

    /**
     * 校验用户信息
     * @param associatedAccount
     */
    fun verifyAccount(associatedAccount: AssociatedAccount) {
        // The fields are checked in this order, and the first one that fails shows its toast and
        // returns before any dialog or network call.
        if (associatedAccount.ip == null || associatedAccount.ip!!.isBlank()) {
            toast(R.string.server_no_address)
            return
        }
        if (associatedAccount.port == null || associatedAccount.port!!.isBlank()) {
            toast(R.string.server_no_port)
            return
        }
        if (associatedAccount.loginName == null || associatedAccount.loginName!!.isBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }
        if (associatedAccount.password == null || associatedAccount.password!!.isBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }
        // The address format is checked only after the emptiness checks, so an empty address gets
        // the "no address" message rather than the format error.
        if (!ServerCheckUtil.isIp(associatedAccount.ip)) {
            toast(R.string.server_url_format_error)
            return
        }
        // The dialog is reused across saves and shown only if it is not already visible, so a
        // retry does not stack progress dialogs.
        if (dialog == null) {
            dialog = CMPDialogUtile.showProgressDialog(activity)
        }
        if (!(dialog?.isShowing ?: false)) {
            dialog?.show()
        }
        // When the address carries neither scheme prefix, two candidate URLs are built below, http
        // first and then https; an address that already carries a scheme is used as typed with a
        // single URL.
        if (associatedAccount.ip != null && !associatedAccount.ip!!.startsWith("http://")
            && associatedAccount.ip != null && !associatedAccount.ip!!.startsWith("https://")
        ) {

            // An IPv6 literal is wrapped as "[" + ip + "]" so the ":" + port suffix cannot be read
            // as part of the address; an address that already starts with "[" is left as it is.
            if (ServerCheckUtil.isIpV6(associatedAccount.ip)) {
                if (associatedAccount.ip != null && !associatedAccount.ip!!.startsWith("[")) {
                    associatedAccount.ip = "[" + associatedAccount.ip + "]"
                }
            }

            val httpUrl = "http://" + associatedAccount.ip + ":" + associatedAccount.port
            val httpsUrl = "https://" + associatedAccount.ip + ":" + associatedAccount.port

            saveServerInfo(associatedAccount, isUpdate, httpUrl, httpsUrl)

        } else {
            val httpUrl = associatedAccount.ip + ":" + associatedAccount.port
            saveServerInfo(associatedAccount, isUpdate, httpUrl)

        }

    }

    private fun saveServerInfo(
        associatedAccount: AssociatedAccount,
        isUpdate: Boolean,
        vararg urls: String
    ) {
        // The key comes from assAcc, which is the edited account or a fresh instance, not from the
        // argument. It identifies the server entry to update and is used to look up the existing
        // ServerInfo whose contextPath is carried over.
        val pKey = assAcc.pKey
        val params = ServerSiteCheckUtil.Params()
        params.context = activity
        params.hint = associatedAccount.desc
        params.updateServerKey = pKey
        params.addType = "fromAssAccount"

        // The varargs are copied into a new array in the order the caller gave them.
        params.urls = arrayOf(*urls)
        var serverInfo: ServerInfo? = ServerInfoManager.getServerInfo(params.updateServerKey)
        if (serverInfo != null && serverInfo.contextPath != null) {
            params.contextPath = serverInfo.contextPath
        }
        params.verifyResult = object : ServerSiteCheckUtil.VerifyResult {
            // The scheme and host in the account are replaced with what the server check resolved,
            // so later URL building uses the verified values. addedServer must be set before
            // checkUseNewMethod, which reads its serverVersion.
            override fun onSuccess(server: ServerInfoRealmObject) {
                val serverInfo = server.serverInfo
                associatedAccount.schema = serverInfo!!.getScheme()
                associatedAccount.ip = serverInfo.getHost()
                if (associatedAccount.serverId != serverInfo.serverID) {
                    serverChange = true
                }
                serverIpChange = true
                addedServer = server
                associatedAccount.serverId = serverInfo.serverID
                associatedAccount.isFromAssAcc = true
                checkUseNewMethod(associatedAccount, isUpdate)
            }

            // The shared progress dialog is dismissed first on every error. ERROR_SERVER opens a
            // dialog whose text ends with the code in brackets, for example "... [code]"; any
            // other code only shows msg as a toast when msg is non-null.
            override fun onError(code: Int, msg: String?) {
                dialog?.safetyDismiss()
                var dialog: ZIPUpdateDialog? = null
                if (ServerSiteCheckUtil.ERROR_SERVER == code) {
                    if (activity != null) {
                        dialog = ZIPUpdateDialog(
                            activity as Activity,
                            getString(if (ServerSiteCheckUtil.ERROR_SERVER == code) R.string.common_service_error else R.string.common_net_error) + " [" + code + "]",
                            "",
                            getString(R.string.common_sure)
                        )
                    }
                    if (dialog != null) {
                        dialog.setCancelable(true)
                    }
                    if (dialog != null) {
                        dialog.show(9994)
                    }
                } else {
                    msg?.also {
                        toast(it)
                    }
                }
            }

        }

        ServerSiteCheckUtil.verifyServer(params)
    }

    /**
     * seedId is cleared first so a seed from an earlier attempt is never sent. The newer app-list
     * path is asked which password encoding the server wants, and any failure there moves on to
     * checkNew with the older path, reusing the same headers.
     */
    private fun checkUseNewMethod(associatedAccount: AssociatedAccount, isUpdate: Boolean) {
        seedId = ""
        val serverVersion = addedServer?.serverInfo?.serverVersion ?: ""
        val serverUrl = ServerInfoManager.getServerUrl(
            associatedAccount.schema,
            associatedAccount.ip,
            associatedAccount.port,
            serverVersion
        )

        //HTTP请求版本检测地址
        val versionCheckUrl =
            serverUrl + "/mobile_portal/rentedex/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android"
        // The older path is used only by the fallback in checkNew.
        val versionCheckUrlOld =
            serverUrl + "/seeyon/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android"
        // The default headers are extended with the device kind (pad or phone layout) and the
        // device uuid; the same map is handed to checkNew.
        val okHttpMap =
            HeaderUtile.getDefHander()
        okHttpMap.put(
            "client",
            if (FeatureSupportControl.isPadLayout(
                    activity
                )
            ) "androidpad" else "androidphone"
        )
        okHttpMap.put(
            "deviceCode",
            DeviceUtils.getUuid(AppContext.getInstance())
        )
        // The request uses a 30000 ms timeout and an empty body with a JSON content type.
        OkHttpRequestUtil.postAsync(
            "getapplist", versionCheckUrl, "", 30000,
            "application/json", okHttpMap, false, object : CMPThreadStringHttpResponseHandler(true, true) {
                override fun onSuccess(data: String) {
                    try {
                        val jsonObject = JSONObject(data)

                        // Only a "code" of 200 counts as support for the newer path; any other
                        // value, even in a parsed reply, sends the request down the older path.
                        if (jsonObject.optInt("code") == 200) {
                            val jsonData = jsonObject.optJSONObject("data")
                            var productEdition = jsonData?.optJSONObject("productEdition")
                            // Hash mode needs both flags: with productEdition.isPasswordByHash
                            // true, the password is encoded with login name and seed, and seedId
                            // is kept for the login body; a missing productEdition or false gives
                            // DES encoding with seedId left as "".
                            if (productEdition != null && productEdition.optBoolean("isPasswordByHash")) {
                                seedId = productEdition.optString("seedId")
                                encodePw = AndroidLoginEncoder.encode(
                                    associatedAccount.password,
                                    associatedAccount.loginName,
                                    productEdition.optString("seed")
                                )
                            } else {
                                encodePw = AndroidDesUtil.encode(associatedAccount.password)
                            }
                            verifyUserNamePassword(associatedAccount, isUpdate)

                        } else {
                            checkNew(versionCheckUrlOld, "application/json", okHttpMap, associatedAccount)
                        }
                    } catch (e: JSONException) {
                        LogUtils.e(e.message)
                        // A reply that cannot be parsed ends the chain: on the UI thread, the
                        // progress dialog closes and a service-error toast is shown.
                        activity?.runOnUiThread { dialog?.safetyDismiss(); toast(R.string.common_service_error) }
                    }

                }

                override fun onError(errorResponse: JSONObject) {
                    checkNew(versionCheckUrlOld, "application/json", okHttpMap, associatedAccount)
                }
            })

    }

    /**
     * checkNew is the fallback for the older path. Unlike checkUseNewMethod it does not check
     * "code", so any reply that parses continues to the login step, with DES encoding when data or
     * productEdition is missing.
     */
    fun checkNew(
        checkUrl: String,
        dataType: String,
        headerMap: Map<String, String>,
        associatedAccount: AssociatedAccount
    ) {
        OkHttpRequestUtil.postAsync(
            "getapplist", checkUrl, "", 30000,
            dataType, headerMap, false, object : CMPThreadStringHttpResponseHandler(true, true) {
                override fun onSuccess(data: String) {
                    try {
                        val jsonObject = JSONObject(data)
                        val jsonData = jsonObject.optJSONObject("data")
                        var productEdition = jsonData?.optJSONObject("productEdition")

                        if (productEdition != null && productEdition.optBoolean("isPasswordByHash")) {
                            seedId = productEdition.optString("seedId")
                            encodePw = AndroidLoginEncoder.encode(
                                associatedAccount.password,
                                associatedAccount.loginName,
                                productEdition.optString("seed")
                            )
                        } else {
                            encodePw = AndroidDesUtil.encode(associatedAccount.password)
                        }
                        verifyUserNamePassword(associatedAccount, isUpdate)
                    } catch (e: JSONException) {
                        LogUtils.e(e.message)
                        activity?.runOnUiThread { dialog?.safetyDismiss(); toast(R.string.common_service_error) }
                    }
                }

                // On failure the toast shows the server's "message" and falls back to the
                // requested URL when the reply has no message.
                override fun onError(errorResponse: JSONObject) {
                    LogUtils.e(errorResponse.toString())
                    activity?.runOnUiThread { dialog?.safetyDismiss(); toast(errorResponse.optString("message", checkUrl)) }
                }
            })

    }

    /**
     * 校验用户密码 调取/api/verification/login
     */
    fun verifyUserNamePassword(associatedAccount: AssociatedAccount, isUpdate: Boolean) {
        // The same blank checks run again here because this method is public and can be reached
        // without verifyAccount.
        if (associatedAccount.loginName == null || associatedAccount.loginName!!.isBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }
        if (associatedAccount.password == null || associatedAccount.password!!.isBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }
        // The progress dialog is reused from earlier steps when one already exists.
        if (dialog == null)
            dialog = CMPDialogUtile.showProgressDialog(activity)
        if (!(dialog?.isShowing ?: false)) {
            dialog?.show()
        }

        val serverVersion = addedServer?.serverInfo?.serverVersion ?: ""

        // The URL is built from the schema and host written back by the server check, plus the
        // login path adjusted for the server's version.
        val url = ServerInfoManager.getServerUrl(
            associatedAccount.schema, associatedAccount.ip,
            associatedAccount.port, serverVersion
        ) +
                M3UrlUtile.getVersionedUrlPath(addedServer?.serverInfo, "/api/verification/login")
        val jsonObject = JSONObject()
        try {
            // The account object is overwritten with DES-encoded name and password before the
            // request, so VerifyUserNamePasswordCallback receives the encoded values. The body's
            // password is encodePw, so a check step must run before this method.
            associatedAccount.loginName = AndroidDesUtil.encode(associatedAccount.loginName)
            associatedAccount.password = AndroidDesUtil.encode(associatedAccount.password)
            jsonObject.put("name", associatedAccount.loginName)
            jsonObject.put("password", encodePw)
            jsonObject.put("client", "androidphone")
            jsonObject.put("seedId", seedId)
            jsonObject.put("ignoreDoubleAuth", "1")
            jsonObject.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()))
            jsonObject.put("timezone", DeviceUtils.getTimeZoneID())
        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtils.e("拼接登录参数错误")
        }

        val params: String = jsonObject.toString()
        // The callback receives the fragment, the encoded account, the URL and the mode, and
        // carries on from there.
        OkHttpRequestUtil.postAsync(
            url, params, 30000,
            VerifyUserNamePasswordCallback(this,associatedAccount,url, isUpdate)
        )
    }


    /**
     * Three results are handled here: the scanner under 1000, the VPN screen under
     * VPNAddActivity.REQUEST_CODE, and the VPN password change under 2000.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (data != null && data.hasExtra("SCAN_RESULT")) {
                try {
                    val result = data.getStringExtra("SCAN_RESULT")
                    val json = JSONObject(result)
                    // The scan must be a JSON object with both "host" and "port"; any parse
                    // failure shows the same scan-error toast.
                    if (!json.has("host")) {
                        toast(R.string.server_scan_err)
                        return
                    }
                    if (!json.has("port")) {
                        toast(R.string.server_scan_err)
                        return
                    }
                    val host = json.getString("host")
                    val port = json.getString("port")
                    val note = json.optString("note")
                    // Setting the text fires the field watchers, so the save button state updates;
                    // the selection call moves the cursor to the end of the host.
                    etUrl.setText(host)
                    etUrl.setSelection(host.length)
                    etPort.setText(port)
                    // A scan without a note clears any note typed earlier instead of keeping it.
                    if (TextUtils.isEmpty(note)) {
                        etHint.setText("")
                    } else {
                        etHint.setText(note)
                    }
                } catch (e: Exception) {
                    toast(R.string.server_scan_err)
                }

            }
        } else if (requestCode == VPNAddActivity.REQUEST_CODE && resultCode == VPNAddActivity.REQUEST_CODE) {
            // The VPN branch runs only when both the request code and the result code equal
            // REQUEST_CODE. Returned data replaces all four values; no data clears them, which a
            // later successful save treats as removing the VPN.
            if (data != null) {
                urlVPN = data.getStringExtra("url")
                userNameVPN = data.getStringExtra("username")
                pwVPN = data.getStringExtra("pw")
                spaCode = data.getStringExtra("spa")
                toggleVPNSetButton(true)
            } else {
                toggleVPNSetButton(false)
                urlVPN = null
                userNameVPN = null
                pwVPN = null
                spaCode = null
            }
        } else if (requestCode == 2000 && data != null) {
            // Only the password is replaced, which keeps the url, user name and SPA code
            // unchanged.
            pwVPN = data.getStringExtra("pw")
            toggleVPNSetButton(true)
        }
    }

}
