/*
 * Edits one VPN setting in a form and hands it back to the calling fragment.
 * openVPNAddActivityForFragment fills the form through intent extras. Save checks the fields in
 * order and returns them. Delete returns the result code with no data. Cancel only finishes, which
 * leaves the result at RESULT_CANCELED.
 */
package com.rentedex.cmp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;

import com.rentedex.cmp.R;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.ClearAbleEditText;

/**
 * VPN设置：以结果码 1002 返回 url、username、pw、spa；清除VPN时返回的 data 为 null
 */
public class VPNAddActivity extends CMPBaseActivity implements View.OnClickListener {
    /**
     * Used both as the request code and, in setResult, as the result code. The caller therefore
     * sees 1002 for both save and delete, and tells them apart by whether data is null.
     */
    public static final int REQUEST_CODE = 1002;
    private ClearAbleEditText etUrl;
    private ClearAbleEditText etUserName;
    private ClearAbleEditText etPw;
    private ClearAbleEditText etSpa;

    public static void openVPNAddActivityForFragment(Fragment fragment, String url, String userName, String pw, String spa) {
        Intent intent = new Intent(fragment.getActivity(), VPNAddActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("username", userName);
        intent.putExtra("pw", pw);
        intent.putExtra("spa", spa);
        // Started from the fragment, so the result arrives in that fragment's onActivityResult.
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_vpn_add);
        etUrl = findViewById(R.id.et_vpn_set_url);
        etUserName = findViewById(R.id.et_vpn_set_username);
        etPw = findViewById(R.id.et_vpn_set_pw);
        etSpa = findViewById(R.id.et_vpn_set_spa);
        Intent intent = getIntent();
        etUrl.setText(intent.getStringExtra("url"));
        etUserName.setText(intent.getStringExtra("username"));
        etPw.setText(intent.getStringExtra("pw"));
        etSpa.setText(intent.getStringExtra("spa"));
        View delete = findViewById(R.id.btn_vpn_set_delete);
        // Clearing is offered only for a VPN that is already set.
        delete.setVisibility(TextUtils.isEmpty(intent.getStringExtra("url")) ? View.GONE : View.VISIBLE);
        delete.setOnClickListener(this);
        findViewById(R.id.btn_vpn_set_save).setOnClickListener(this);
        findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_vpn_set_save) {
            // Address, user name and SPA are trimmed, but the password is kept exactly as typed,
            // so leading or trailing spaces stay part of it.
            String url = etUrl.getText().toString().trim();
            String userName = etUserName.getText().toString().trim();
            String pw = etPw.getText().toString();
            String spa = etSpa.getText().toString().trim();
            // The checks run in order and only the first failure is shown. An empty address is
            // reported before an invalid one, and the user name and password are checked only once
            // the address passes.
            if (url.isEmpty()) {
                ToastUtils.showTopToast(this, getString(R.string.vpn_url_empty));
            } else if (!URLUtil.isValidUrl(url)) {
                ToastUtils.showTopToast(this, getString(R.string.vpn_address_no_legal));
            } else if (userName.isEmpty()) {
                ToastUtils.showTopToast(this, getString(R.string.vpn_username_empty));
            } else if (pw.isEmpty()) {
                ToastUtils.showTopToast(this, getString(R.string.vpn_pw_empty));
            } else {
                Intent data = new Intent();
                data.putExtra("url", url);
                data.putExtra("username", userName);
                data.putExtra("pw", pw);
                // An empty SPA is returned as a null extra, not as an empty string.
                data.putExtra("spa", spa.isEmpty() ? null : spa);
                setResult(REQUEST_CODE, data);
                finish();
            }
        } else if (id == R.id.btn_vpn_set_delete) {
            // No data intent: this null data is what the caller reads as clearing the VPN.
            setResult(REQUEST_CODE);
            finish();
        } else if (id == R.id.cancel) {
            // No setResult here, so the caller gets RESULT_CANCELED with no data.
            finish();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return getString(R.string.vpn_set_title);
    }
}
