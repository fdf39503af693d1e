/*
 * Lets the user enter or edit one server address (host, port and note) with optional VPN settings,
 * and passes the result to the hosting activity through ServerSiteOperatListener. The arguments
 * from newInstance choose add or edit mode, and whether to open the barcode scanner at once. Edit
 * mode fills the fields from ServerInfoManager and from the stored VPN entry. Saving checks the
 * fields and runs bindVPN with the VPN values held in fields; only on success, or on code -1111,
 * does checkAndSaveServer build the final URL or URLs. The scanner, VPN setup and VPN
 * password-change screens report back through onActivityResult under request codes 1000,
 * VPNAddActivity.REQUEST_CODE and 2000.
 */
package com.rentedex.cmp.ui.serversite.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.utils.ServerCheckUtil;
import com.rentedex.cmp.common.utils.SharedPreferencesUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.entity.ServerInfo;
import com.rentedex.cmp.m3_base.db.object.ServerInfoRealmObject;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.entity.VPNInfoData;
import com.rentedex.cmp.m3_base.utils.CMPDialogUtil;
import com.rentedex.cmp.plugins.barcode.HmsScanActivity;
import com.rentedex.cmp.ui.LoadActivity;
import com.rentedex.cmp.ui.VPNAddActivity;
import com.rentedex.cmp.ui.VPNChangPWActivity;
import com.rentedex.cmp.ui.VPNDialogUtil;
import com.rentedex.cmp.ui.main.pm.PMLoginUtil;
import com.rentedex.cmp.ui.serversite.listener.ServerSiteOperatListener;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.M3VPNContract;
import com.rentedex.cmp.vpn.SangForVPNUtils;
import com.sangfor.sdk.base.SFAuthType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Needs a host that implements ServerSiteOperatListener; onAttach throws for any other host.
 */
public class ServerSiteAddFragmentNew extends Fragment implements View.OnClickListener {
    /**
     * Field values with spaces removed, taken at the last save click; the VPN callback reads these
     * fields when it runs, not values captured when the click happened.
     */
    String url;
    String port;
    String hint;
    /**
     * Holds either C_sServerSite_OPR_TYPE_ADD or C_sServerSite_OPR_TYPE_EDITE; add mode stays in
     * place when no arguments are given.
     */
    private String operatType = C_sServerSite_OPR_TYPE_ADD;
    /**
     * Key looked up in ServerInfoManager in edit mode and used for deleting and for saving the
     * VPN; it stays empty when no arguments are set.
     */
    private String serverID = "";
    /**
     * "1" means the scanner opens on attach and the page stays hidden until a result arrives; "0"
     * means neither happens.
     */
    private String toScan = "";
    ServerSiteOperatListener mListener;
    public static final String C_sServerSite_OPR_TYPE = "operatType";
    public static final String C_sServerSite_OPR_TYPE_ADD = "operatType_add";
    public static final String C_sServerSite_OPR_TYPE_EDITE = "operatType_edite";
    public static final String C_sServerSite_ORG_ServerID = "serverID";
    public static final String C_sServerSite_toScan = "toScan";

    private ClearAbleEditText etUrl;
    private ClearAbleEditText etPort;
    private ClearAbleEditText etHint;
    private Button btnOK;


    private LinearLayout noSetVPNLL;
    private LinearLayout setVPNLL;

    /**
     * VPN settings being edited. They stay null until loaded from the stored entry in edit mode or
     * returned from VPNAddActivity, and they feed bindVPN, isInfoChange and the VPN screens.
     */
    String urlVPN;
    String userNameVPN;
    String pwVPN;
    String spaCode;

    public ServerSiteAddFragmentNew() {
    }


    /**
     * Packs the mode, the server key and the scan flag (as the string "1" or "0") into the
     * arguments that onCreate and onAttach read back.
     */
    public static ServerSiteAddFragmentNew newInstance(String operatType, String serverID, boolean toScan) {
        ServerSiteAddFragmentNew fragment = new ServerSiteAddFragmentNew();

        Bundle args = new Bundle();
        args.putString(C_sServerSite_OPR_TYPE, operatType);
        args.putString(C_sServerSite_ORG_ServerID, serverID);
        args.putString(C_sServerSite_toScan, toScan ? "1" : "0");
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments the defaults remain: add mode, an empty server key and no scan.
        if (getArguments() != null) {
            operatType = getArguments().getString(C_sServerSite_OPR_TYPE);
            serverID = getArguments().getString(C_sServerSite_ORG_ServerID);
            toScan = getArguments().getString(C_sServerSite_toScan);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        // Runs during attach, before onCreate copies the arguments into fields, so it reads the
        // argument directly. Request code 1000 is handled in onActivityResult.
        if ("1".equals(getArguments().getString(C_sServerSite_toScan))) {//这里启动扫码
            HmsScanActivity.openHmsScan(this, null, null, null, 1000);
        }
        super.onAttach(activity);
    }

    /**
     * 检测信息是否修改
     */
    private boolean isInfoChange() {
        //1.新建情况下有值则返回true
        if (C_sServerSite_OPR_TYPE_ADD.equals(operatType)) {
            // In add mode any non-empty address, port or note counts as a change.
            if ((etUrl.getText().toString() != null && !etUrl.getText().toString().isEmpty())
                    || (etPort.getText().toString() != null && !etPort.getText().toString().isEmpty())
                    || (etHint.getText().toString() != null && !etHint.getText().toString().isEmpty())) {
                return true;
            }
        }
        //2.新建情况下，比较VPN是否设置，设置了则页面数据已经修改 返回true
        if (C_sServerSite_OPR_TYPE_ADD.equals(operatType)) {
            if (SangForVPNUtils.getInstance().isSetVPN()) {
                return true;
            }
        }
        //3.修改情况下，比较服务器信息是否修改 修改了则返回true
        ServerInfo serverInfo = ServerInfoManager.getServerInfo(serverID);
        if (serverInfo != null) {
            if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
                if (!serverInfo.getServerurl().equals(etUrl.getText().toString() + ":" + etPort.getText().toString())
                        || !(serverInfo.getHint() == null ? "" : serverInfo.getHint()).equals(etHint.getText().toString())) {
                    return true;
                }
            }
            //4.修改情况下比较VPN信息是否修改
            VPNInfoData vpnInfoData = SangForVPNUtils.getInstance().getVPN(serverInfo.getServerID(), getActivity());
            // With a stored VPN entry, SangForVPNUtils.isChange compares it with the held fields;
            // without one, any VPN address set on this page counts as a change.
            if (vpnInfoData != null) {
                if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
                    if (SangForVPNUtils.isChange(urlVPN, userNameVPN, pwVPN, spaCode, vpnInfoData)) {
                        return true;
                    }
                }
            } else {
                if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
                    if (urlVPN != null) {
                        return true;
                    }
                }
            }
        }
        //全都没通过判断代表无修改 返回false
        return false;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View serverSiteView = inflater.inflate(R.layout.fragment_server_add_new, container, false);
        // The scan button, like the save and delete buttons, goes through the throttle helper to
        // this fragment's onClick.
        AndroidUtil.throttleFirstClick(serverSiteView.findViewById(R.id.img_scan_add), this);
        ImageView scanImg = serverSiteView.findViewById(R.id.scan_img);
        // When the page is opened for scanning, the whole view stays hidden until onActivityResult
        // gets a scan result and shows it again.
        if ("1".equals(toScan)) {
            serverSiteView.setVisibility(View.GONE);//简单处理，就隐藏，不影响部分修改
        }

        ((ImageView) serverSiteView.findViewById(R.id.cancel)).setColorFilter(getResources().getColor(R.color.cont_fc));
        serverSiteView.findViewById(R.id.cancel).setOnClickListener(v -> {
            if (mListener != null) {
                // With unsaved changes a dialog asks first: the second button (pos 1, the confirm
                // label) leaves the page, and the first only closes the dialog.
                if (isInfoChange()) {
                    CMPDialogUtil.DilagOnClickButton onOutButton = new CMPDialogUtil.DilagOnClickButton() {
                        @Override
                        public void buttonOnClick(Dialog dialog, int pos) {
                            if (pos == 1) {
                                mListener.back();
                            }
                        }

                        @Override
                        public void dismiss() {
                        }
                    };
                    List<String> buttonName = new ArrayList<>();
                    buttonName.add(getActivity().getString(R.string.common_cancel));
                    buttonName.add(getActivity().getString(R.string.common_sure));
                    CMPDialogEntity dialogEntity = new CMPDialogEntity();
                    dialogEntity.setMessage(getString(R.string.server_back_hint));
                    dialogEntity.setButtonTitles(buttonName);
                    CMPDialogUtile.showAlertView(getActivity(), dialogEntity, onOutButton);
                } else {
                    mListener.back();
                }

            }
        });
        etUrl = serverSiteView.findViewById(R.id.et_server_set_url);
        etPort = serverSiteView.findViewById(R.id.et_server_set_port);

        // The preset address fills the fields only when no servers are stored yet; a preset
        // without a scheme is read as http, one without a port leaves the port empty. Parse
        // errors are swallowed and leave the fields empty.
        if (!LoadActivity.PRESET_SERVER_ADDR.isEmpty()) {
            if (ServerInfoManager.getServerInfoList().size() == 0) {
                try {
                    Uri uri = Uri.parse(LoadActivity.PRESET_SERVER_ADDR.startsWith("http") ? LoadActivity.PRESET_SERVER_ADDR : "http://" + LoadActivity.PRESET_SERVER_ADDR);
                    etUrl.setText(uri.getHost());
                    etPort.setText(uri.getPort() == -1 ? "" : uri.getPort() + "");
                } catch (Exception e) {
                }
            }
        }

        etHint = serverSiteView.findViewById(R.id.et_server_set_hint);
        btnOK = serverSiteView.findViewById(R.id.btn_server_set_save);
        Drawable drawableNormal = getResources().getDrawable(R.drawable.btn_login);
        drawableNormal.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        btnOK.setBackground(drawableNormal);

        scanImg.setColorFilter(getResources().getColor(R.color.theme_bgc));

        AndroidUtil.throttleFirstClick(btnOK, this);

        noSetVPNLL = serverSiteView.findViewById(R.id.advance_set).findViewById(R.id.btn_vpn_not_set);
        setVPNLL = serverSiteView.findViewById(R.id.advance_set).findViewById(R.id.btn_vpn_is_set);

        // Must come after both VPN rows are found. The page starts with the not-set row shown, and
        // edit mode may switch it below.
        toggleVPNSetButton(false);

        if (C_sServerSite_OPR_TYPE_EDITE.equals(operatType)) {
            ((TextView) serverSiteView.findViewById(R.id.server_site_title)).setText(R.string.server_edit_title);
            Button btnDelete = serverSiteView.findViewById(R.id.btn_server_set_delete);
            btnDelete.setVisibility(View.VISIBLE);

            Drawable drawableDelete = getResources().getDrawable(R.drawable.btn_login);
            drawableDelete.setColorFilter(getResources().getColor(R.color.errormask_bgc), PorterDuff.Mode.SRC_ATOP);
            btnDelete.setBackground(drawableDelete);

            AndroidUtil.throttleFirstClick(btnDelete, this);
            // Edit mode fills the page from the stored record; if no record exists for serverID,
            // the fields stay empty.
            ServerInfo serverInfo = ServerInfoManager.getServerInfo(serverID);

            if (serverInfo != null) {
                String serverUrl = serverInfo.getHost();
                VPNInfoData vpnInfoData = SangForVPNUtils.getInstance().getVPN(serverInfo.getServerID(), getActivity());
                if (vpnInfoData != null) {
                    urlVPN = vpnInfoData.urlVPN;
                    userNameVPN = vpnInfoData.userNameVPN;
                    pwVPN = vpnInfoData.pwVPN;
                    spaCode = vpnInfoData.spaCode;
                    toggleVPNSetButton(true);
                } else {
                    toggleVPNSetButton(false);
                }

                etUrl.setText(serverInfo.getScheme() + "://" + serverUrl);
                etPort.setText(serverInfo.getPort() + "");
                etHint.setText(serverInfo.getHint() == null ? "" : serverInfo.getHint());
            }
        }

        noSetVPNLL.setOnClickListener(this);
        setVPNLL.setOnClickListener(this);
        return serverSiteView;

    }


    /**
     * 拼接协议与端口后保存服务器地址，未带协议时同时提交http与https地址
     */
    final void checkAndSaveServer(String url, String port, String hint) {
        if (mListener != null) {
            final String[] tUrl = {url};
            if (!tUrl[0].startsWith("http://") && !tUrl[0].startsWith("https://")) {
                if (ServerCheckUtil.isIpV6(tUrl[0])) {
                    if (!tUrl[0].startsWith("[")) {
                        tUrl[0] = "[" + tUrl[0] + "]";
                    }
                }
                mListener.saveServerInfo(hint, "http://" + tUrl[0] + ":" + port, "https://" + tUrl[0] + ":" + port);
            } else {
                mListener.saveServerInfo(hint, tUrl[0] + ":" + port);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity receives every save, delete and back request, so it must implement the
        // listener.
        if (context instanceof ServerSiteOperatListener) {
            mListener = (ServerSiteOperatListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement ServerSiteOperatListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that callbacks arriving after detach skip the listener calls guarded by null
        // checks.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_server_set_delete:
                // Deletion runs only on the confirm button (pos 1), and only while the page is
                // attached.
                CMPDialogUtil.DilagOnClickButton onSureButton = new CMPDialogUtil.DilagOnClickButton() {
                    @Override
                    public void buttonOnClick(Dialog dialog, int pos) {
                        if (pos == 1) {
                            if (mListener != null)
                                mListener.deleteServerInfo(serverID);
                        }
                    }

                    @Override
                    public void dismiss() {
                    }
                };
                List<String> buttonName = new ArrayList<>();
                buttonName.add(getActivity().getString(R.string.common_cancel));
                buttonName.add(getActivity().getString(R.string.common_sure));
                CMPDialogEntity dialogEntity = new CMPDialogEntity();
                dialogEntity.setTitle(getActivity().getString(R.string.common_confirm));
                dialogEntity.setButtonTitles(buttonName);
                dialogEntity.setMessage(getActivity().getString(R.string.server_delete_message));
                CMPDialogUtile.showAlertView(getActivity(), dialogEntity, onSureButton);
                break;
            case R.id.btn_server_set_save:
                // Spaces are removed anywhere in the text, so the note "my server" is saved as
                // "myserver".
                url = etUrl.getText().toString().replace(" ", "");
                port = etPort.getText().toString().replace(" ", "");
                hint = etHint.getText().toString().replace(" ", "");
                if (TextUtils.isEmpty(url)) { // 当地址为空时
                    ToastCommonUtil.showToast(getString(R.string.server_no_address));
                    return;
                }
                if (TextUtils.isEmpty(port)) { // 当端口为空时
                    ToastCommonUtil.showToast(getString(R.string.server_no_port));
                    return;
                }
                // Checks run in order: empty address, then empty port, then address format, then a
                // port that is not a number. The first failure shows a toast and stops.
                if (!ServerCheckUtil.isIp(url)) {
                    ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                    return;
                }

                // A port that is not an integer, for example "80a", stops here with the same
                // format message as a bad address.
                int iPort;
                try {
                    iPort = Integer.parseInt(port);
                } catch (NumberFormatException e) {
                    ToastCommonUtil.showToast(getString(R.string.server_url_format_error));
                    return;
                }
                // Writes a flag to the "dangerous_port" preferences: first reset to false, then
                // set to true for ports below 8000. For example, 80 gives true and 8080 gives
                // false.
                SharedPreferencesUtils dataStrings = new SharedPreferencesUtils(getActivity(), "dangerous_port");
                dataStrings.putBooleanValue("dangerous_port", false);
                if (iPort < 8000) {
                    dataStrings.putBooleanValue("dangerous_port", true);
                }

                // A one-element array, so the anonymous callbacks can set and dismiss the same
                // progress dialog; it stays unset unless onPreShowDialog asks for it to be shown.
                final Dialog[] progressDlg = new Dialog[1];

                // bindVPN receives the held VPN values, which are null when none were set; saving
                // happens only from the result callback.
                SangForVPNUtils.getInstance().bindVPN(spaCode, urlVPN, userNameVPN, pwVPN, new M3VPNContract.M3SFAuthResultListener() {
                    @Override
                    public void onAuthResultCallback(boolean result, long code, String extra, String extraData) {
                        // Posted to the UI thread because dialogs and views are touched here; a page
                        // already left takes no answer.
                        if (getActivity() == null) {
                            AndroidKt.safetyDismiss(progressDlg[0]);
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            AndroidKt.safetyDismiss(progressDlg[0]);
                            // Success, or code -1111, goes on to saving with the field values
                            // stored at click time.
                            if (result) {
                                checkAndSaveServer(url, port, hint);
                            } else {
                                if (-1111 == code) {
                                    checkAndSaveServer(url, port, hint);
                                } else {
                                    // For codes 75500000 and 2001 the message is shown, and the
                                    // "sure" action reopens the VPN setup screen filled with the
                                    // current values.
                                    if (code == 75500000 || code == 2001) {
                                        VPNDialogUtil.showAlertDialogOneClick(getActivity(), "", extra, false, true, new VPNDialogUtil.DialogCall() {
                                            @Override
                                            public void callButton(String action, Dialog dialog, CountDownTimer countDownTimer) {
                                                if (action.equals("sure")) {
                                                    VPNAddActivity.openVPNAddActivityForFragment(ServerSiteAddFragmentNew.this, urlVPN, userNameVPN, pwVPN, spaCode);
                                                }
                                            }
                                        });
                                    } else {
                                        // Other failures show extra. When it contains the
                                        // "@vpnReturn@" separator, only the part before it is
                                        // shown: "Login failed@vpnReturn@x" shows "Login failed".
                                        // These dialogs take no further action.
                                        String[] extraDatas = extra.split("@vpnReturn@");
                                        if (extraDatas.length > 1) {
                                            VPNDialogUtil.showAlertDialogOneClick(getActivity(), "", extra.split("@vpnReturn@")[0], false, false, new VPNDialogUtil.DialogCall() {
                                                @Override
                                                public void callButton(String action, Dialog dialog, CountDownTimer countDownTimer) {

                                                }
                                            });
                                        } else {
                                            VPNDialogUtil.showAlertDialogOneClick(getActivity(), "", extra, false, false, new VPNDialogUtil.DialogCall() {
                                                @Override
                                                public void callButton(String action, Dialog dialog, CountDownTimer countDownTimer) {

                                                }
                                            });
                                        }
                                    }
                                }
                            }
                        });
                    }

                    @Override
                    public void onAuthProgress(int authStatus, long code, String extra, String extraData) {
                        if (getActivity() == null) {
                            AndroidKt.safetyDismiss(progressDlg[0]);
                            return;
                        }
                        getActivity().runOnUiThread(() -> {
                            AndroidKt.safetyDismiss(progressDlg[0]);

                            // A password-renew status opens the password-change screen with the
                            // current VPN values and extra as the policy. Its result comes back
                            // under request code 2000 and replaces pwVPN. Other statuses go to
                            // needProgress.
                            if (authStatus == SFAuthType.AUTH_TYPE_RENEW_PASSWORD.intValue()) {
                                Intent intent = new Intent(getActivity(), VPNChangPWActivity.class);
                                intent.putExtra("vpnurl", urlVPN);
                                intent.putExtra("vpnusername", userNameVPN);
                                intent.putExtra("spa", spaCode);
                                intent.putExtra("oldpw", pwVPN);
                                intent.putExtra("policy", extra);
                                startActivityForResult(intent, 2000);
                            } else {
                                SangForVPNUtils.getInstance().needProgress(authStatus, extra, getActivity());
                            }

                        });
                    }

                    @Override
                    public void onPreShowDialog(boolean isShow) {
                        if (isShow) {
                            progressDlg[0] = CMPDialogUtile.showProgressDialog(getActivity(), getResources().getString(R.string.vpn_login_hint), true);
                        }
                    }
                });
                break;
            case R.id.img_scan_add:
                // Uses the same request code 1000 as the scan launched on attach, so both share
                // one result path.
                HmsScanActivity.openHmsScan(this, null, null, null, 1000);
                break;
            case R.id.btn_vpn_is_set:
            case R.id.btn_vpn_not_set:
                // Both VPN rows open the same setup screen with the current values; its result
                // returns under VPNAddActivity.REQUEST_CODE.
                VPNAddActivity.openVPNAddActivityForFragment(ServerSiteAddFragmentNew.this, urlVPN, userNameVPN, pwVPN, spaCode);
                break;
            default:
                break;
        }
    }

    /**
     * Acts only on an address without a scheme; an address that has one is ignored. It writes a
     * server record straight to ServerInfoManager, bypassing the listener, with an http URL only,
     * and saves the current VPN setting under the same key.
     */
    public void saveVpnOA(String url, String port, String hint) {
        final String[] tUrl = {url};
        if (!tUrl[0].startsWith("http://") && !tUrl[0].startsWith("https://")) {
            if (ServerCheckUtil.isIpV6(tUrl[0])) {
                if (!tUrl[0].startsWith("[")) {
                    tUrl[0] = "[" + tUrl[0] + "]";
                }
            }
            String httpUrl = "http://" + tUrl[0] + ":" + port;
            String serverName = tUrl[0];
            String nHintKey = generate16DigitNumber();
            ServerInfoRealmObject serverInfoRealmObject = new ServerInfoRealmObject();
            Map<String, String> map = new HashMap<>();
            map.put("version", "4.7.0");
            map.put("identifier", nHintKey);
            map.put("client", "androidphone");
            map.put("port", port);

            try {
                // The map is turned into JSON through its toString text; a parse failure is
                // rethrown unchecked.
                JSONObject temp = new JSONObject(map.toString());
                String result_data = temp.toString();

                String key = nHintKey + "_" + httpUrl;
                serverInfoRealmObject.setServerID(key);
                serverInfoRealmObject.setJsonString(result_data);
                ServerInfo serverInfo = serverInfoRealmObject.getServerInfo();
                serverInfo.setServerurl(httpUrl);
                ServerInfoManager.setServerInfo(serverInfo);
                SangForVPNUtils.getInstance().saveVPN(key, getActivity());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /**
     * Takes the absolute value of a random long, pads a short result on the left with '1', then
     * cuts it to 16 characters. For example, 42 becomes "1111111111111142", and a 19-digit value
     * keeps its first 16 digits.
     */
    public static String generate16DigitNumber() {
        // 生成一个16位数的字符串
        String number = String.valueOf(Math.abs(new Random().nextLong()));
        while (number.length() < 16) {
            number = "1" + number; // 在前面补1
        }
        return number.substring(0, 16); // 确保长度为16
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1000) {
            if (data != null && data.hasExtra("SCAN_RESULT")) { // 判断二维码扫描的结果是否是存在
                // Shows the page again, since it was hidden when opened for scanning.
                if (getView() != null)
                    getView().setVisibility(View.VISIBLE);
                try {
                    String scanResult = data.getStringExtra("SCAN_RESULT");
                    JSONObject json = new JSONObject(scanResult);
                    // A code must carry host and port. The note is optional, and an empty note
                    // leaves the hint field untouched.
                    if (json.has("host") && json.has("port")) {
                        String urlStr = json.getString("host");
                        String portStr = json.getString("port");
                        String hintStr = json.optString("note");

                        // Codes that PMLoginUtil recognises are saved at once as host:port,
                        // without the checks of the save button; other codes only fill the fields,
                        // and the user then saves them.
                        if (PMLoginUtil.getInstance().isPMQrCode(urlStr + ":" + portStr, json)) {
                            //处理普信码的逻辑
                            mListener.saveServerInfo(hintStr, urlStr + ":" + portStr);
                        } else {
                            etUrl.setText(urlStr);
                            etPort.setText(portStr + "");
                            if (!TextUtils.isEmpty(hintStr)) {
                                etHint.setText(hintStr);
                            }
                        }
                    } else {
                        ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                    }
                } catch (Exception e) {
                    // Unreadable JSON shows an error, and a page opened only for scanning closes,
                    // since it has nothing else to show. Missing keys, by contrast, keep the page
                    // open.
                    ToastCommonUtil.showToast(getString(R.string.server_scan_err));
                    if ("1".equals(toScan))
                        mListener.back();
                }
            } else if (resultCode == 0) {
                // resultCode 0 is Activity.RESULT_CANCELED, so a cancelled scan closes a page that
                // was opened only for scanning.
                if ("1".equals(toScan))
                    mListener.back();
            }
        } else if (requestCode == VPNAddActivity.REQUEST_CODE && resultCode == VPNAddActivity.REQUEST_CODE) {
            // The VPN values are saved against the server being edited (none in add mode).
            // Without data the VPN fields are cleared, so later change checks and bindVPN see no
            // VPN.
            if (data != null) {
                // The VPN setup screen returns its values under the keys url, username, pw and
                // spa.
                urlVPN = data.getStringExtra("url");
                userNameVPN = data.getStringExtra("username");
                pwVPN = data.getStringExtra("pw");
                spaCode = data.getStringExtra("spa");
                if (ServerInfoManager.getServerInfo(serverID) != null) {
                    SangForVPNUtils.getInstance().saveVPN(serverID, spaCode, urlVPN, userNameVPN, pwVPN, getActivity());
                }
                toggleVPNSetButton(true);
            } else {
                toggleVPNSetButton(false);
                urlVPN = null;
                userNameVPN = null;
                pwVPN = null;
                spaCode = null;
            }
        } else if (requestCode == 2000) {
            // Only the password changes here: a returned password replaces pwVPN, and the set row
            // is shown.
            if (data != null) {
                pwVPN = data.getStringExtra("pw");
                toggleVPNSetButton(true);
            }
        }
    }

    /**
     * Shows exactly one of the two VPN rows: the set row when isShow is true, otherwise the
     * not-set row.
     */
    private void toggleVPNSetButton(boolean isShow) {
        if (isShow) {
            noSetVPNLL.setVisibility(View.GONE);
            setVPNLL.setVisibility(View.VISIBLE);
        } else {
            noSetVPNLL.setVisibility(View.VISIBLE);
            setVPNLL.setVisibility(View.GONE);
        }
    }
}
