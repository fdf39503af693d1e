/*
 * Keeps lock data for each web view, sent from the page, and uses it to gate tab clicks.
 * refreshData stores the JSON for a CordovaWebView. preCheckClick then either lets the click
 * through at once or shows a confirmation dialog built from that JSON, and reports the result
 * through TabClickCall. Entries stay in the static map until closeData, clearDta or an
 * auto-clearing dialog click removes them.
 */
package com.rentedex.cmp.m3_base.utils;

import android.app.Dialog;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.view.ordereddialog.OrderedMaterialDialog;
import com.rentedex.cmp.m3_base.R;
import com.rentedex.cmp.m3_base.entity.CMPDialogEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.CordovaWebView;
import org.json.JSONObject;

public class LockTabUtil {

    public interface TabClickCall{
        void call(boolean confirm);
    }

    /**
     * A later refreshData for the same view replaces the JSON stored earlier.
     */
    private static Map<CordovaWebView,JSONObject> mMap = new HashMap<>();
    public static void refreshData(JSONObject json , CordovaWebView view){
        mMap.put(view,json);
    }

    public static void closeData(CordovaWebView view){
        mMap.remove(view);
    }

    public static void clearDta(){
        mMap.clear();
    }

    public static void preCheckClick(final CordovaWebView webView , final TabClickCall call){
        // With no stored data, or with any lock_state other than 1, the callback runs right away
        // with true and no dialog is shown.
        if(webView == null || mMap.get(webView) == null){
            if(call != null){
                call.call(true);
            }
            return;
        }
        JSONObject json = mMap.get(webView);
        String state = json.optString("lock_state");
        if(!"1".equals(state)){
            if(call != null){
                call.call(true);
            }
            return;
        }
        // These values are read now and captured as finals for the click handler, which runs later
        // on the UI thread.
        final String auto_clear = json.optString("auto_clear");
        final String action_id = json.optString("action_id");

        String alert_message = json.optString("alert_message");
        String alert_title = json.optString("alert_title");
        CMPDialogEntity entity = new CMPDialogEntity();
        entity.setTitle(alert_title);
        entity.setMessage(alert_message);
        List<String> btn = new ArrayList<>();
        btn.add(BaseApplication.getInstance().getTopActivity().getResources().getString(R.string.common_sure));
        btn.add(BaseApplication.getInstance().getTopActivity().getResources().getString(R.string.common_cancel));
        entity.setButtonTitles(btn);
        // The dialog is built and shown on the UI thread of the current top activity, so for a
        // locked tab the callback arrives after this method has returned.
        BaseApplication.getInstance().getTopActivity().runOnUiThread(() -> {

            OrderedMaterialDialog dialog = CMPDialogUtil.getOrderedAlertView(BaseApplication.getInstance().getTopActivity(), entity, new CMPDialogUtil.DilagOnClickButton() {
                @Override
                public void buttonOnClick(Dialog alertDialog, int index) {
                    // Unless auto_clear is exactly 0, any button press drops the lock data, so the
                    // next preCheckClick for this view passes straight through.
                    if(!"0".equals(auto_clear)){
                        closeData(webView);
                    }
                    // Only the first button fires CMPHeaderEventTrigger in the page with the
                    // stored action_id. After that, the callback receives true only for index 1.
                    if(index == 0){
                        if(webView != null)
                            webView.loadUrl("javascript:cmp.event.trigger('CMPHeaderEventTrigger', document, {id: '"+action_id+"'})");
                    }
                    if(call != null){
                        call.call(1 == index);
                    }
                }
            });
            // The dialog cannot be cancelled, so the callback runs only after a button is pressed.
            dialog.setCancelable(false);
            dialog.show(20004,true);
        });



    }
}
