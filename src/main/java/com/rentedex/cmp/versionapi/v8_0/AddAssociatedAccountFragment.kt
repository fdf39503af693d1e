/*
 * Drives a form for adding or editing an associated account, made of a server address, port, login
 * name, password, optional note and optional VPN settings. Edit mode is chosen when the host
 * intent carries a serialized "assAcc" extra: the fields are prefilled, the delete button is shown
 * and any stored VPN settings are loaded by server id. Saving runs as a chain: verifyAccount
 * validates and builds candidate URLs, saveServerInfo checks the server site, checkUseNewMethod
 * (falling back to checkNew) asks the server how the password must be encoded, and
 * verifyUserNamePassword posts the login and passes the outcome to VerifyUserNamePasswordCallback.
 * These steps share the progress dialog, seedId, encodePw, addedServer and the change flags. VPN
 * values stay in memory between activity round trips and come back through onActivityResult.
 */
package com.rentedex.cmp.versionapi.v8_0

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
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
import com.rentedex.cmp.common.utils.skin.ThemeSkinUtil
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout
import com.rentedex.cmp.lib_http.handler.CMPThreadStringHttpResponseHandler
import com.rentedex.cmp.lib_http.utile.HeaderUtile
import com.rentedex.cmp.lib_http.utile.M3UrlUtile
import com.rentedex.cmp.lib_http.utile.OkHttpRequestUtil
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.AssociatedAccount
import com.rentedex.cmp.m3_base.db.`object`.ServerInfoRealmObject
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl
import com.rentedex.cmp.m3_base.utils.M3StaticValue
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog
import com.rentedex.cmp.plugins.barcode.HmsScanActivity
import com.rentedex.cmp.ui.VPNAddActivity
import com.rentedex.cmp.ui.main.PadMainActivity
import com.rentedex.cmp.ui.serversite.ServerSiteCheckUtil
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile
import com.rentedex.cmp.view.ClearAbleEditText
import com.rentedex.cmp.vpn.SangForVPNUtils
import com.rentedex.uc.AppContext

import org.json.JSONException
import org.json.JSONObject

/**
 * 描述：添加关联账号
 */
class AddAssociatedAccountFragment : LifecycleFragment() {

    /**
     * Account that VpnAuthResultListener passes to verifyAccount after VPN authentication, and
     * whose serverId keys the VPN settings saved when VPNAddActivity returns; this class never
     * assigns it, so a caller must set it before those paths run.
     */
    var bean: AssociatedAccount? = null

    /**
     * One progress dialog shared by the whole save chain; it is created lazily, shown again if
     * hidden, and dismissed on every error path.
     */
    internal var dialog: Dialog? = null
    /**
     * True only when the intent carried an "assAcc" extra; it is passed on to saveServerInfo and
     * to the login callback.
     */
    private var isUpdate = false
    private lateinit var etUrl: ClearAbleEditText
    private lateinit var etPort: ClearAbleEditText
    private lateinit var etUserName: ClearAbleEditText
    private lateinit var etPwd: ClearAbleEditText
    private lateinit var etHint: ClearAbleEditText
    private lateinit var scroll: ScrollView
    private lateinit var scrollContainer: LinearLayout
    /**
     * Account being edited; in add mode it is a fresh, empty AssociatedAccount, and saveServerInfo
     * reads its pKey as the server key to update.
     */
    internal var assAcc = AssociatedAccount()
    private lateinit var titledLL: TitledLinearLayout
    private lateinit var btnOK: Button
    private lateinit var rlConver: RelativeLayout
    /**
     * In-memory VPN settings; a null URL means no VPN was configured, and isInfoChange compares
     * these against the stored VPN.
     */
    internal var urlVPN: String? = null
    internal var userNameVPN: String? = null
    internal var pwVPN: String? = null
    internal var spaCode: String? = null

    /**
     * Two alternative rows, "VPN not set" and "VPN set"; toggleVPNSetButton keeps exactly one of
     * them visible.
     */
    private var noSetVPNLL: LinearLayout? = null
    private var setVPNLL: LinearLayout? = null

    /**
     * titledLL is lateinit and assigned only in onCreateView, so without a view this returns null
     * instead of throwing.
     */
    override fun getFakeStatus(): LifecycleFragment.FakeStatusHolder? {
        return if (view != null) {
            titledLL.fakeStatusBar
        } else {
            null
        }
    }

    /**
     * Inflates the form, wires every listener, then chooses add or edit mode from the intent
     * extra.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        CMPStatusBarUtiles.setStatusBarBackgroundColor(activity, R.color.white_bg)
        val root = inflater.inflate(R.layout.activity_associated_account_add_v8_0, container, false)!!

        noSetVPNLL = root.findViewById<LinearLayout>(R.id.advance_set).findViewById(R.id.btn_vpn_not_set)
        setVPNLL = root.findViewById<LinearLayout>(R.id.advance_set).findViewById(R.id.btn_vpn_is_set)
        // Both rows open the same VPN editor, seeded with the current in-memory values so the
        // editor starts from what was last entered.
        noSetVPNLL!!.setOnClickListener {
            VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, this@AddAssociatedAccountFragment.urlVPN,
                    this@AddAssociatedAccountFragment.userNameVPN, this@AddAssociatedAccountFragment.pwVPN, this@AddAssociatedAccountFragment.spaCode)

        }
        setVPNLL!!.setOnClickListener {
            VPNAddActivity.openVPNAddActivityForFragment(this@AddAssociatedAccountFragment, this@AddAssociatedAccountFragment.urlVPN,
                    this@AddAssociatedAccountFragment.userNameVPN, this@AddAssociatedAccountFragment.pwVPN, this@AddAssociatedAccountFragment.spaCode)

        }

        // The keyboard resize helper is attached only when this fragment is not nested in another
        // fragment.
        if (parentFragment == null){
            FullScreenKeyBoardResizeHelper.assistRoot(root, !CMPStatusBarUtiles.isFullScreen(activity))
        }
        // The inflated root must itself be a TitledLinearLayout; if the layout root changes, this
        // cast throws.
        titledLL = root as TitledLinearLayout
        titledLL.backLL.throttleFirstClick { handlePhysicalBack() }
        etUrl = root.findViewById(R.id.et_server_set_url)
        etPort = root.findViewById(R.id.et_server_set_port)
        etUserName = root.findViewById(R.id.et_server_set_user_name)
        etPwd = root.findViewById(R.id.et_server_set_pwd)
        etHint = root.findViewById(R.id.et_server_set_hint)
        scroll = root.findViewById(R.id.ass_scroll)
        scrollContainer = root.findViewById(R.id.scroll_container)
        btnOK = root.findViewById(R.id.btn_server_set_save)
        btnOK.background = ThemeSkinUtil.turnDrawable(context, R.drawable.btn_login)
        val ivScanIcon = root.findViewById<ImageView>(R.id.iv_scan_icon)
        ivScanIcon.background = ThemeSkinUtil.turnDrawable(context, R.drawable.login_icon_scan_blue)
        val btnDelete = root.findViewById<Button>(R.id.btn_server_set_delete)
        rlConver = root.findViewById(R.id.rl_conver_right)
        // The scan result comes back through onActivityResult under request code 1000.
        rlConver.throttleFirstClick { HmsScanActivity.openHmsScan(this@AddAssociatedAccountFragment, null, null, null, 1000) }
        // Each change to the four required fields re-evaluates handleOk; the note field has no
        // watcher because it is optional.
        etUrl.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etPort.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etUserName.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        etPwd.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                handleOk()
            }
        })
        // Runs once so the button starts disabled on an empty form; in edit mode the setText calls
        // below fire the watchers and enable it again.
        handleOk()
        btnOK.throttleFirstClick(500L, OkClickListener(this))
        // Scrolls to the bottom so the note field is not hidden behind the keyboard.
        etHint.setOnClickListener { scroll.smoothScrollTo(0, scrollContainer.height) }
        // Starts in the "not set" state; edit mode may switch it after looking up the stored VPN.
        toggleVPNSetButton(false)
        val extras = intent?.extras
        // This local shadows the field, and the field is replaced only when the extra is present.
        val assAcc = extras?.getSerializable("assAcc") as? AssociatedAccount
        //修改
        if (assAcc != null) {
            this.isUpdate = true
            this.assAcc = assAcc
            etUrl.setText(this.assAcc.ip)
            etPort.setText(this.assAcc.port)
            etUserName.setText(this.assAcc.loginName)
            etPwd.setText(this.assAcc.password)
            etHint.setText(this.assAcc.desc)
            btnDelete.visibility = View.VISIBLE
            titledLL.titleTv.text = getString(R.string.edit_ass_acc)
            btnDelete.throttleFirstClick(listener = DeleteClickListener(this, btnDelete))
            // Stored VPN settings are looked up by server id; if they exist, the "set" row is
            // shown and the in-memory values are seeded from them.
            val vpnBean = SangForVPNUtils.getVPN(this.assAcc.serverId, activity)
            toggleVPNSetButton(vpnBean != null)
            urlVPN = vpnBean?.urlVPN
            userNameVPN = vpnBean?.userNameVPN
            pwVPN = vpnBean?.pwVPN
            spaCode = vpnBean?.spaCode
        } else {
            //添加
            this.isUpdate = false
            titledLL.titleTv.text = getString(R.string.add_ass_acc)
        }
        return root
    }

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
     * When the keyboard shows, the robot button and the scan entry are hidden. When it hides, the
     * scan entry comes back only in add mode, so in edit mode it stays hidden after the keyboard
     * first appears.
     */
    override fun onKeyBoardChange(isShow: Boolean, keyboardHeight: Int) {
        super.onKeyBoardChange(isShow, keyboardHeight)
        if (isShow) {
            val currentActivity = activity
            if (currentActivity is CMPBaseActivity) {
                currentActivity.hideRobortButton()
            }
            rlConver.visibility = View.GONE
            if (etHint.isFocused) {
                scroll.smoothScrollTo(0, scrollContainer.height)
            }
        } else {
            val currentActivity = activity
            if (currentActivity is CMPBaseActivity) {
                currentActivity.showRobortButton()
            }
            val extras = intent?.extras
            val assAcc = extras?.getSerializable("assAcc") as? AssociatedAccount
            if (assAcc == null) {
                rlConver.visibility = View.VISIBLE
            }
        }
    }

    override fun getScreenShotPageTitle(): String {
        return titledLL.titleTv.text.toString()
    }

    /**
     * Super gets the first chance to handle back; otherwise finish(false) may ask for
     * confirmation. The event is always reported as consumed.
     */
    override fun handlePhysicalBack(): Boolean {
        return if (super.handlePhysicalBack()) {
            true
        } else {
            finish(false)
            true
        }
    }


    /**
     * In add mode, any non-empty field counts as a change. In edit mode the address, note,
     * password, login name and then the VPN settings are compared in turn, and the first
     * difference returns true.
     */
    private fun isInfoChange(): Boolean {
        val extras = intent?.extras
        val assAcc = extras?.getSerializable("assAcc") as? AssociatedAccount
        if (assAcc == null) {
            return etUrl.text.isNotEmpty() || etPort.text.isNotEmpty() || etHint.text.isNotEmpty()
                    || etUserName.text.isNotEmpty() || etPwd.text.isNotEmpty()
        } else {
            // Address and port are compared as one string, so host "srv" with port "80" gives
            // "srv:80" on both sides when nothing was edited.
            var old = assAcc.ip + ":" + assAcc.port
            var new = etUrl.text.toString() + ":" + etPort.text.toString()
            if (old != new) {
                return true
            }
            // A stored null note equals an empty field.
            if ((assAcc.desc ?: "") != etHint.text.toString()) {
                return true
            }
            if (assAcc.password != etPwd.text.toString()) {
                return true
            }
            if (assAcc.loginName != etUserName.text.toString()) {
                return true
            }
            // With no stored VPN, only a newly entered VPN URL counts as a change.
            val vpnBean = SangForVPNUtils.getVPN(assAcc.serverId, activity)
            return if (vpnBean != null){
                SangForVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpnBean)
            }else{
                urlVPN != null
            }
        }
    }

    /**
     * Closes the page, either by telling PadMainActivity to remove it or by finishing the
     * activity. A confirmation dialog appears only when the intent carries an assAcc extra,
     * something changed, and the call did not come from the button. With extras but no assAcc, the
     * page closes without asking.
     */
    internal fun finish(isFromButton: Boolean) {
        val extras = intent?.extras
        if (extras != null) {
            val assAcc = extras.getSerializable("assAcc") as? AssociatedAccount
            if (isInfoChange() && assAcc != null) {
                if (isFromButton) {
                    if (activity is PadMainActivity) {
                        onRootRemoveNotifier?.onRemove(0, 0, null)
                    } else {
                        activity?.finish()
                    }
                } else {
                    val click = object : CMPDialogUtil.DilagOnClickButton {
                        override fun dismiss() {

                        }

                        override fun buttonOnClick(dialog: Dialog, index: Int) {
                            // Index 1 is the second title in the list below, the confirm button;
                            // the cancel button at index 0 leaves the page open.
                            if (index == 1) {
                                if (activity is PadMainActivity) {
                                    onRootRemoveNotifier?.onRemove(0, 0, null)
                                } else {
                                    activity?.finish()
                                }
                            }
                        }
                    }
                    val list = ArrayList<String>()
                    list.add(activity!!.getString(R.string.common_cancel))
                    list.add(activity!!.getString(R.string.common_sure))
                    val dialogEntity = CMPDialogEntity()
                    dialogEntity.message = getString(R.string.server_back_hint)
                    dialogEntity.buttonTitles = list
                    CMPDialogUtile.showAlertView(activity, dialogEntity, click)
                }
            } else {
                if (activity is PadMainActivity) {
                    onRootRemoveNotifier?.onRemove(0, 0, null)
                } else {
                    activity?.finish()
                }
            }

        } else {
            if (activity is PadMainActivity) {
                onRootRemoveNotifier?.onRemove(0, 0, null)
            } else {
                activity?.finish()
            }
        }
    }

    /**
     * Enables saving only when the URL, port, user name and password are all non-empty; the note
     * is optional.
     */
    private fun handleOk() {
        btnOK.isEnabled = etUrl.text.isNotEmpty() && etPort.text.isNotEmpty()
                && etUserName.text.isNotEmpty() && etPwd.text.isNotEmpty()
    }

    internal fun verifyAccount(associatedAccount: AssociatedAccount) {
        if (associatedAccount.ip.isNullOrBlank()) {
            toast(R.string.server_no_address)
            return
        }
        if (associatedAccount.port.isNullOrBlank()) {
            toast(R.string.server_no_port)
            return
        }
        if (associatedAccount.loginName.isNullOrBlank()) {
            toast(R.string.server_hint_user_name)
            return
        }
        if (associatedAccount.password.isNullOrBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }

        // The format check runs only after all emptiness checks have passed.
        if (!ServerCheckUtil.isIp(associatedAccount.ip)) {
            toast(R.string.server_url_format_error)
            return
        }

        //显示Loading框
        if (dialog == null) {
            dialog = CMPDialogUtile.showProgressDialog(activity, true)
        }
        if (dialog?.isShowing == false) {
            dialog?.show()
        }

        if (associatedAccount.ip?.startsWith("http://") == false
                && associatedAccount.ip?.startsWith("https://") == false) {
            // An IPv6 literal is wrapped in brackets once, so the port colon appended below is not
            // read as part of the address.
            if (ServerCheckUtil.isIpV6(associatedAccount.ip)) {
                if (associatedAccount.ip?.startsWith("[") == false) {
                    associatedAccount.ip = "[" + associatedAccount.ip + "]"
                }
            }
            val baseURL = "http://" + associatedAccount.ip + ":" + associatedAccount.port
            val baseURLS = "https://" + associatedAccount.ip + ":" + associatedAccount.port
            saveServerInfo(associatedAccount, isUpdate, baseURL, baseURLS)
        } else {
            saveServerInfo(associatedAccount, isUpdate, associatedAccount.ip + ":" + associatedAccount.port)
        }

    }

    /**
     * The key comes from the field assAcc, not from the parameter, so editing updates the existing
     * server record, and that record's contextPath is carried over. On success the server's
     * scheme, host and id are copied into the account before the password probe starts. On failure
     * the dialog is dismissed, and server or network codes show a dialog with the code appended;
     * any other code shows a toast with the message.
     */
    private fun saveServerInfo(associatedAccount: AssociatedAccount, isUpdate: Boolean, vararg urls: String) {
        //查询出老的内部key
        val updateServerKey = assAcc.pKey

        val params = ServerSiteCheckUtil.Params()
        params.context = activity
        params.hint = associatedAccount.desc
        params.updateServerKey = updateServerKey
        params.addType = "fromAssAccount"
        params.urls = urls
        //如果为修改关联账号 传入account对应地址serverInfo对象
        val old = ServerInfoManager.getServerInfo(params.updateServerKey)
        if (old != null && old.contextPath != null) {
            params.contextPath = old.contextPath
        }
        params.verifyResult = object : ServerSiteCheckUtil.VerifyResult {

            override fun onSuccess(serverInfoRealmObject: ServerInfoRealmObject) {
                val serverInfo = serverInfoRealmObject.serverInfo
                associatedAccount.schema = serverInfo.scheme
                associatedAccount.ip = serverInfo.host
                // serverChange is set only when the server id differs, while serverIpChange is set
                // on every success.
                if (associatedAccount.serverId != serverInfo.serverID) {
                    serverChange = true
                }
                serverIpChange = true
                addedServer = serverInfoRealmObject
                associatedAccount.serverId = serverInfo.serverID
                associatedAccount.fromAssAcc = true
                checkUseNewMethod(associatedAccount, isUpdate)
            }

            override fun onError(code: Int, msg: String?) {
                if (dialog != null) {
                    dialog?.safetyDismiss()
                }
                if (ServerSiteCheckUtil.ERROR_SERVER == code || ServerSiteCheckUtil.ERROR_NET == code ) {
                    val updateDialog = activity?.let {
                        ZIPUpdateDialog(it, getString(if (ServerSiteCheckUtil.ERROR_SERVER == code) R.string.common_service_error else R.string.common_net_error) + " [" + code + "]",
                                "", getString(R.string.common_sure))
                    }
                    updateDialog?.setCancelable(true)
                    updateDialog?.show(9994)

                } else {
                    toast(msg)
                }
            }
        }
        ServerSiteCheckUtil.verifyServer(params)
    }

    /**
     * Written by the probe responses and read by verifyUserNamePassword; seedId is reset on each
     * probe, so a server that does not hash passwords gets an empty seedId.
     */
    private var seedId = ""
    private var encodePw = ""
    /**
     * Server record from the last successful site check; its serverVersion decides the form of the
     * URLs built below.
     */
    private var addedServer: ServerInfoRealmObject? = null

    /**
     * Probes the newer app-list endpoint first. Only a response code of 200 decides the encoding
     * there; any other code, or a request error, retries the older endpoint through checkNew with
     * the same headers.
     */
    private fun checkUseNewMethod(associatedAccount: AssociatedAccount, isUpdate: Boolean) {
        seedId = ""
        //从服务端拉取密码加密的方式
        val scheme = associatedAccount.schema //协议
        val ip = associatedAccount.ip  //ip
        val port = associatedAccount.port //端口号
        val serverVersion = addedServer?.serverInfo?.serverVersion
        val checkUrl = ServerInfoManager.getServerUrl(scheme, ip, port,serverVersion)
        val checkDataType = "application/json"
        val checkUrlOLD = checkUrl + "/seeyon/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android"
        val checkUrlNew = checkUrl + "/mobile_portal/rentedex/rest/m3/appManager/getAppList/" + M3StaticValue.CHECK_UPDATE_VERSION + "/android"
        val headerMap = HeaderUtile.getDefHander()
        val platform = if (FeatureSupportControl.isPadLayout(activity)) "androidpad" else "androidphone"
        headerMap["client"] = platform
        headerMap["deviceCode"] = DeviceUtils.getUuid(AppContext.getInstance())

        OkHttpRequestUtil.postAsync("getapplist",
                checkUrlNew,
                "",
                30000,
                checkDataType,
                headerMap,
                false,
                object : CMPThreadStringHttpResponseHandler(true, true) {

                    override fun onSuccess(response: String) {
                        try {
                            val jsonObjectTmp = JSONObject(response)
                            val code = jsonObjectTmp.optInt("code")
                            if (code == 200) {
                                val checkVersionResultJsonTmp = jsonObjectTmp.optJSONObject("data")
                                val productEditionTmp = checkVersionResultJsonTmp?.optJSONObject("productEdition")
                                // A server that hashes passwords supplies a seed and a seedId, and
                                // the password is encoded with the seed and the login name;
                                // otherwise DES encoding is used.
                                if (productEditionTmp != null && productEditionTmp.optBoolean("isPasswordByHash")) {
                                    seedId = productEditionTmp.optString("seedId")
                                    encodePw = AndroidLoginEncoder.encode(associatedAccount.password, associatedAccount.loginName, productEditionTmp.optString("seed"))
                                } else {
                                    encodePw = AndroidDesUtil.encode(associatedAccount.password)
                                }
                                verifyUserNamePassword(associatedAccount, isUpdate, encodePw)
                            } else {
                                checkNew(checkUrlOLD, checkDataType, headerMap, associatedAccount)
                            }
                        } catch (e: JSONException) {
                            LogUtils.e(e.message)
                            // The dialog and the toast are posted to the UI thread from this
                            // callback.
                            activity?.runOnUiThread { dialog?.safetyDismiss(); toast(R.string.common_service_error) }
                        }

                    }

                    override fun onError(error: JSONObject) {
                        checkNew(checkUrlOLD, checkDataType, headerMap, associatedAccount)
                    }
                })

    }

    /**
     * Queries the older endpoint. Any parsable response decides the encoding without checking a
     * response code; a request error shows the server's message, or the URL if there is none.
     */
    fun checkNew(checkUrl: String, dataType: String, headerMap: Map<String, String>, associatedAccount: AssociatedAccount) {
        OkHttpRequestUtil.postAsync("getapplist",
                checkUrl,
                "",
                30000,
                dataType,
                headerMap,
                false,
                object : CMPThreadStringHttpResponseHandler(true, true) {

                    override fun onSuccess(response: String) {
                        try {
                            val jsonObjectTmp = JSONObject(response)
                            val checkVersionResultJsonTmp = jsonObjectTmp.optJSONObject("data")
                            val productEditionTmp = checkVersionResultJsonTmp?.optJSONObject("productEdition")
                            if (productEditionTmp != null && productEditionTmp.optBoolean("isPasswordByHash")) {
                                seedId = productEditionTmp.optString("seedId")
                                encodePw = AndroidLoginEncoder.encode(associatedAccount.password, associatedAccount.loginName, productEditionTmp.optString("seed"))
                            } else {
                                encodePw = AndroidDesUtil.encode(associatedAccount.password)
                            }
                            verifyUserNamePassword(associatedAccount, isUpdate, encodePw)
                        } catch (e: JSONException) {
                            LogUtils.e(e.message)
                            activity?.runOnUiThread { dialog?.safetyDismiss(); toast(R.string.common_service_error) }
                        }

                    }

                    override fun onError(error: JSONObject) {
                        LogUtils.e(error.toString())
                        activity?.runOnUiThread { dialog?.safetyDismiss(); toast(error.optString("message", checkUrl)) }
                    }
                })
    }

    /**
     * Re-checks the credentials, builds the login URL from scheme, host, port and a versioned
     * path, and posts the JSON body. The body's password is the probe's encodePw. The account's
     * name and password fields are replaced with DES-encoded values before it is handed to
     * VerifyUserNamePasswordCallback.
     */
    internal fun verifyUserNamePassword(associatedAccount: AssociatedAccount, isUpdate: Boolean, encodePw: String) {
        if (associatedAccount.loginName.isNullOrBlank()) {
            toast(R.string.server_hint_user_name)
            return
        } else if (associatedAccount.password.isNullOrBlank()) {
            toast(R.string.server_hint_user_pwd)
            return
        }

        //显示Loading框
        if (dialog == null) {
            // This non-cancelable dialog is created only if verifyAccount has not already created
            // one; otherwise that earlier dialog is reused.
            dialog = CMPDialogUtile.showProgressDialog(activity, false)
        }
        if (dialog?.isShowing == false) {
            dialog?.show()
        }

        val scheme = associatedAccount.schema //协议
        val ip = associatedAccount.ip  //ip
        val port = associatedAccount.port //端口号
        val serverVersion = addedServer?.serverInfo?.serverVersion
        val loginUrl = ServerInfoManager.getServerUrl(scheme, ip, port ,serverVersion) + M3UrlUtile.getVersionedUrlPath(addedServer?.serverInfo,"/api/verification/login")
        val json = JSONObject()
        try {
            associatedAccount.loginName = AndroidDesUtil.encode(associatedAccount.loginName)
            associatedAccount.password = AndroidDesUtil.encode(associatedAccount.password)
            json.put("name", associatedAccount.loginName)
            json.put("password", encodePw)
            json.put("seedId", seedId)
            json.put("client", "androidphone")
            json.put("ignoreDoubleAuth","1")
            json.put("deviceCode", DeviceUtils.getUuid(AppContext.getInstance()))
            json.put("timezone", DeviceUtils.getTimeZoneID())
        } catch (e: JSONException) {
            e.printStackTrace()
            LogUtils.e("拼接登录参数错误")
        }
        val loginParam = json.toString()
        OkHttpRequestUtil.postAsync(loginUrl, loginParam, 30000, VerifyUserNamePasswordCallback(this, associatedAccount, loginUrl, isUpdate))
    }

    /**
     * Handles three results: request 1000 from the scanner, the VPN editor's request code, and
     * request 2000 from the VPN password change.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000) {
            if (data != null) {
                // The scan payload must be JSON with "host" and "port"; the note is optional and
                // is cleared when it is missing. Any parse failure shows the scan error toast.
                if (data.hasExtra("SCAN_RESULT")) {
                    try {
                        val jsonData = data.getStringExtra("SCAN_RESULT")
                        val jsonObjectTmp = JSONObject(jsonData)
                        if (!jsonObjectTmp.has("host")) {
                            toast(R.string.server_scan_err)
                            return
                        }
                        if (!jsonObjectTmp.has("port")) {
                            toast(R.string.server_scan_err)
                            return
                        }
                        val serverUrl = jsonObjectTmp.getString("host")
                        val serverPort = jsonObjectTmp.getString("port")
                        val note = jsonObjectTmp.optString("note")
                        etUrl.setText(serverUrl)
                        // Moves the cursor to the end of the scanned host.
                        etUrl.setSelection(serverUrl.length)
                        etPort.setText(serverPort)
                        if (TextUtils.isEmpty(note)) {
                            etHint.setText("")
                        } else {
                            etHint.setText(note)
                        }
                    } catch (e: Exception) {
                        toast(R.string.server_scan_err)
                    }

                }
            }
        } else if (requestCode == VPNAddActivity.REQUEST_CODE && resultCode == VPNAddActivity.REQUEST_CODE) {
            if (data != null) {
                urlVPN = data.getStringExtra("url")
                userNameVPN = data.getStringExtra("username")
                pwVPN = data.getStringExtra("pw")
                spaCode = data.getStringExtra("spa")
                if (bean != null) {
                    SangForVPNUtils.getInstance()
                            .saveVPN(bean!!.serverId, spaCode, urlVPN, userNameVPN, pwVPN, activity)
                }
                toggleVPNSetButton(true)
            } else {
                toggleVPNSetButton(false)
                urlVPN = null
                userNameVPN = null
                pwVPN = null
                spaCode = null
            }
        } else if (requestCode == 2000) {
            if (data != null) {
                pwVPN = data.getStringExtra("pw")
                toggleVPNSetButton(true)
            }
        }
    }

    /**
     * Set by saveServerInfo on a successful site check.
     */
    var serverChange = false
    var serverIpChange = false
    var userChange = false
}
