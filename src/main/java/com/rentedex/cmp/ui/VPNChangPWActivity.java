/*
 * Screen where the user types a new VPN password twice and asks the VPN helper singleton to reset
 * it, starting from the old password passed in the launching Intent. onCreate reads the extras in
 * initData before initView builds the policy text from them. It then binds an auth listener to the
 * helper and adds two text watchers, so the save button is enabled only while both fields hold
 * text. The reset runs on a background thread, and its outcome comes back only through the
 * listener. On success the listener returns the new password to the caller with result code 2000
 * and finishes; on failure it reports the error.
 */
package com.rentedex.cmp.ui;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sangfor.sdk.base.SFAuthResultListener;
import com.sangfor.sdk.base.SFAuthType;
import com.sangfor.sdk.base.SFBaseMessage;
import com.rentedex.cmp.R;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.skinlibrary.skins.SkinResource;
import com.rentedex.cmp.utiles.dialog.CMPDialogUtile;
import com.rentedex.cmp.utiles.toast.ToastUtils;
import com.rentedex.cmp.view.ClearAbleEditText;
import com.rentedex.cmp.vpn.SangForVPNUtils;

/**
 * Description:vpn修改密码
 */
public class VPNChangPWActivity extends CMPBaseActivity implements View.OnClickListener {
    /**
     * Confirmation field; its text is what the reset call sends and what the caller gets back on
     * success.
     */
    ClearAbleEditText pw;
    String vpnurl;
    String username;
    String spacode;
    /**
     * Old password from the "oldpw" extra, passed unchanged as the first argument of the reset
     * call.
     */
    String oldpw;
    /**
     * Progress dialog shown while the reset runs; the listener dismisses it and sets it to null,
     * so a second callback skips the dismiss.
     */
    private Dialog dialog;
    ClearAbleEditText pwFirst;
    ImageView back;
    String policy;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_server_vpn_changepw);
        Button bt= findViewById(R.id.btn_vpn_set_save);
        bt.setOnClickListener(this);
        pwFirst = findViewById(R.id.et_vpn_set_pw_first);
        pw = findViewById(R.id.et_vpn_set_pw);
       back= findViewById(R.id.cancel);
        back.setOnClickListener(this);
        Drawable origin = getResources().getDrawable(R.drawable.btn_login);
        // SRC_ATOP tints only the opaque pixels of the shared login drawable with the theme
        // colour, keeping its shape.
        origin.setColorFilter(getResources().getColor(R.color.theme_bgc), PorterDuff.Mode.SRC_ATOP);
        bt.setBackground(origin);
        // Starts disabled because both fields are empty; only the two watchers below enable it.
        bt.setEnabled(false);
        if(SkinResource.isDarkMode()){
            back.setImageResource(R.drawable.ic_banner_return_def);
        }


        // initData has to run first, because initView reads the policy field that initData fills.
        initData();
        initView();
        //vpn结果回调
        SFAuthResultListener authListener = new SFAuthResultListener() {
            @Override
            public void onAuthProgress(final SFAuthType sfAuthType, final SFBaseMessage sfBaseMessage) {

            }

            @Override
            public void onAuthSuccess(final SFBaseMessage sfBaseMessage) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                runOnUiThread(()->ToastCommonUtil.showToast(R.string.vpn_change_pw_success));
                Intent intent = new Intent();
                // The caller gets the new password under the "pw" extra with result code 2000; it
                // is read from the field at callback time, so the field must still hold the
                // submitted value.
                intent.putExtra("pw",pw.getText().toString());
                setResult(2000,intent);
                finish();
            }

            @Override
            public void onAuthFailed(final SFBaseMessage sfBaseMessage) {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                LogUtils.e(sfBaseMessage.mErrStr);

                //修改密码超时，提示后关闭页面
                if (sfBaseMessage.mErrCode == 75500001) {
                    // The alert can't be dismissed by back or outside touch. Only its confirm
                    // button (action "sure") finishes the page; its cancel button just closes the
                    // alert and leaves the form open.
                    runOnUiThread(()-> VPNDialogUtil.showAlertDialogOneClick(VPNChangPWActivity.this, "",  getResources().getString(R.string.vpn_change_pw_out_time), false, true, (action, dialog, countDownTimer) -> {
                        if (action.equals("sure")) {
                           finish();
                        }
                    }));



                        } else {
                    // Any other error code shows the SDK's error string as a toast and keeps the
                    // form for another try.
                    runOnUiThread(()->ToastCommonUtil.showToast(sfBaseMessage.mErrStr));

                        }
            }


        };
        //绑定回调
        SangForVPNUtils.getInstance().bindCallBack(authListener);


        //监听输入框字数的变化，当不为空的时候才可以点击保存
        pw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Save is enabled only when this field and the first field are both non-empty. The
                // second watcher mirrors this check, so typing in either field re-evaluates the
                // pair.
                if (s.toString() == null || "".equals(s.toString())) {
                    bt.setEnabled(false);
                } else {
                    if(pwFirst.getEdit().getText()==null||"".equals(pwFirst.getEdit().getText().toString())){
                        bt.setEnabled(false);
                    }else {
                        bt.setEnabled(true);
                    }
                }
            }
        });
        // Same check as the watcher above, with the two fields swapped.
        pwFirst.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.toString() == null || "".equals(s.toString())) {
                    bt.setEnabled(false);
                } else {
                    if(pw.getEdit().getText()==null||"".equals(pw.getEdit().getText().toString())){
                        bt.setEnabled(false);
                    }else {
                        bt.setEnabled(true);
                    }

                }
            }
        });
    }

    private void initView() {
        TextView tvPolicy = findViewById(R.id.tv_policy);
        TextView tvVpnpolicy =findViewById(R.id.tv_vpnpolicy);
        StringBuilder sb = new StringBuilder();
        if(policy!=null&&!"".equals(policy)){
            String policyText = "";
            if(policy.split("@vpnReturn@").length>1){
                policyText = policy.split("@vpnReturn@")[0];
                tvVpnpolicy.setText(Html.fromHtml("<font color='red'>！</font>" + policy.split("@vpnReturn@")[1]));
            }else {
                policyText = policy;
            }

            String [] lines  = policyText.split("\n");
            for (int i = 0; i<lines.length; i++){
                lines[i] = (i+1)+"、"+lines[i]+"\n";
                sb.append(lines[i]);
            }
            tvPolicy.setText(sb.toString());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Save rechecks emptiness even though the button state already requires both fields, then
        // requires the two entries to match before the progress dialog appears.
        if (id == R.id.btn_vpn_set_save) {
            if (pw.getText().toString().isEmpty() || pwFirst.getText().toString().isEmpty()) {
                ToastUtils.showTopToast(this, getResources().getString(R.string.vpn_pw_empty));
            } else if (!pw.getText().toString().equals(pwFirst.getText().toString())) {
                ToastUtils.showTopToast(this, getResources().getString(R.string.vpn_change_pw_not_same));
            } else {
                dialog = CMPDialogUtile.showProgressDialog(this,getResources().getString(R.string.common_Loading));
                dialog.show();
                // The reset runs off the UI thread, and its result arrives only through the bound
                // listener, which is why the progress dialog is kept in a field.
                new Thread(() -> SangForVPNUtils.getInstance().resetPw(oldpw, pw.getText().toString())).start();

            }

        } else if (id == R.id.cancel) {
            // Cancel asks for confirmation first; only "sure" closes the page, and no result is
            // set.
            VPNDialogUtil.showAlertDialogOneClick(VPNChangPWActivity.this, "", getString(R.string.vpn_pwd_unsavetip), false, true, (action, dialog, countDownTimer) -> {
                if (action.equals("sure")) {
                    finish();
                }
            });
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
        super.onPointerCaptureChanged(hasCapture);
    }

    /**
     * Reads all launch extras; any missing extra leaves its field null.
     */
    private void initData() {
        vpnurl = getIntent().getStringExtra("vpnurl");
        username = getIntent().getStringExtra("vpnusername");
        spacode = getIntent().getStringExtra("spa");
        oldpw = getIntent().getStringExtra("oldpw");
        policy = getIntent().getStringExtra("policy");
    }


    @Override
    protected String getScreenShotPageTitle() {
        return null;
    }



}
