/*
 * Scans a code with the HMS scan kit's RemoteView and returns the first result's original value to
 * the calling fragment. openHmsScan starts the page for a result, passing the caller's extras plus
 * a title and tips. onCreate builds a full-screen scan view with a centred white hint on top. The
 * result code is set only when a value is read, so a page closed without a scan gives the caller
 * RESULT_CANCELED.
 */
package com.rentedex.cmp.plugins.barcode;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.huawei.hms.hmsscankit.RemoteView;
import com.rentedex.cmp.R;

/**
 * 扫码页面：扫描结果以 "SCAN_RESULT" 返回，取消时结果码为 RESULT_CANCELED
 */
public class HmsScanActivity extends Activity {
    public static final String SCAN_RESULT = "SCAN_RESULT";
    private static final String TITLE = "title";
    private static final String TIPS = "tips";
    private RemoteView remoteView;

    public static void openHmsScan(Fragment fragment, String title, String tips, Bundle extras, int requestCode) {
        Intent intent = new Intent(fragment.getActivity(), HmsScanActivity.class);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Put after the extras, so the title and tips replace any extras with the same names.
        intent.putExtra(TITLE, title);
        intent.putExtra(TIPS, tips);
        fragment.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        remoteView = new RemoteView(this);
        remoteView.setOnResultCallback(result -> {
            // Empty results or a null value are ignored and scanning goes on; the page closes only
            // once it has a value.
            if (result != null && result.length > 0 && result[0].getOriginalValue() != null) {
                setResult(RESULT_OK, new Intent().putExtra(SCAN_RESULT, result[0].getOriginalValue()));
                finish();
            }
        });
        root.addView(remoteView);
        String title = getIntent().getStringExtra(TITLE);
        String tips = getIntent().getStringExtra(TIPS);
        TextView tipView = new TextView(this);
        tipView.setTextColor(getResources().getColor(R.color.white));
        // E.g. title "Pay" with no tips shows "Pay" above the default scan_tips text; with no
        // title, only the tips line shows.
        tipView.setText((title != null ? title + "\n" : "") + (tips != null ? tips : getString(R.string.scan_tips)));
        root.addView(tipView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        setContentView(root);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Passes the page's start on to the scan view, which onCreate has always created before
        // this runs.
        remoteView.onStart();
    }
}
