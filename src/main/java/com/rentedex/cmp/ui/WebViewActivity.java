/*
 * Activity that hosts a FragmentWeb page on top of CMPBasePadActivity. onCreate may force
 * landscape and sets forceCreate before the base onCreate. It then loads the launching Intent only
 * once the fragment first becomes visible and the web view reports ready. The activity also
 * chooses between a plain finish and the base back handling, can suppress the session-invalid
 * alert, and allows only one update dialog at a time. It registers a phone-state receiver that
 * onDestroy unregisters.
 */
package com.rentedex.cmp.ui;

import android.content.IntentFilter;
import android.os.Bundle;

import com.rentedex.cmp.R;
import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;
import com.rentedex.cmp.m3_base.manager.MAppManager;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.manager.updateapp.ZIPUpdateDialog;
import com.rentedex.cmp.receiver.CallReceiver;
import com.rentedex.cmp.ui.main.CMPBasePadActivity;
import com.rentedex.cmp.ui.main.ftagment.FragmentWeb;

import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.cordova.WebViewReady;

public class WebViewActivity extends CMPBasePadActivity {

    /**
     * When false, session-invalid alerts from the base class are dropped; setShowInvalidDialog
     * sets it.
     */
    private boolean showInvalidDialog = true;
    private boolean useSuperBack;
    /**
     * Keeps at most one update dialog open; the dismiss listener resets it.
     */
    private AtomicBoolean isShowDialog = new AtomicBoolean(false);
	//手机状态广播
	private CallReceiver callReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if("landscape".equals(OrientationControl.lastRequestOrientation)){//客户端如果之前是横屏，则页面强制横屏
            OrientationControl.routeScreenOrientation(this, "landscape");
        }
        forceCreate = true;
        super.onCreate(savedInstanceState);
        if(fragment != null) {
            fragment.setHideStatic(getIntent().getBooleanExtra("hideStatusBar", false));
            fragment.addOnVisibleListener(new LifecycleFragment.VisibleListener() {
                @Override
                public void onVisible(boolean visible) {
                    if (!visible) return;
                    // Loading waits until WebViewReady signals on the UI thread.
                    WebViewReady.listenOnUiThread((FragmentWeb) fragment, () -> {
                        ((FragmentWeb) fragment).loadIntent(fragment.getIntent());
                    });
                    // The listener removes itself after the first visible call, so the Intent is
                    // loaded once; invisible calls return early and keep it registered.
                    fragment.removeOnVisibleListener(this);
                }
            });
        }
        useSuperBack = getIntent().getBooleanExtra("useSuperBack", false);
        //注册电话状态广播
        registerCallReceiver();
    }

    @Override
    public void onBackPressed() {
        // With the "useSuperBack" extra set, back finishes directly instead of using the base
        // class's handling.
        if(useSuperBack) finish();
        else super.onBackPressed();
    }

    @Override
    protected void setOrientationByScreen() {
        OrientationControl.setOrientationByScreen(this, false);
    }

    @Override
    protected LifecycleFragment getFragment() {
        return new FragmentWeb();
    }

    @Override
    protected String getScreenShotPageTitle() {
        return fragment.getScreenShotPageTitle();
    }

    @Override
    public void showSessionInvalidAlert(CMPDialogEntity entity) {
        if(showInvalidDialog) super.showSessionInvalidAlert(entity);
    }

    public void setShowInvalidDialog(boolean showInvalidDialog) {
        this.showInvalidDialog = showInvalidDialog;
    }


    public void showDownloadDialog() {
        // 弹出更新对话框
        if (isShowDialog.compareAndSet(false, true)) {
            runOnUiThread(() -> {
                ZIPUpdateDialog dialog = new ZIPUpdateDialog(WebViewActivity.this, getString(R.string.header_update_message, MAppManager.updateProcess), "", getString(R.string.back_to_prev));
                dialog.setOnDismissListener(dismissed -> {
                    isShowDialog.set(false);
                    finish();
                });
                dialog.show(9951);
            });
        }
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销电话接收者
		if (callReceiver!=null){
			unregisterReceiver(callReceiver);
		}
	}

	/**
	 * 注册电话状态广播
	 */
	private void registerCallReceiver() {
		// Listens for the phone-state broadcast while the activity lives; the receiver is kept in
		// a field so onDestroy can unregister it.
		callReceiver = new CallReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(callReceiver, intentFilter);
	}
}
