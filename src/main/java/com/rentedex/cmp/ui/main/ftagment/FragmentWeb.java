/*
 * Hosts a Cordova web view inside a TitledLinearLayout and passes the fragment's lifecycle, back
 * key and activity results on to it. The view and its CordovaInterfaceImpl are created in
 * onCreateView and dropped in onDestroyView, so code that reaches webView must run between the
 * two; onWebViewReady holds work back until the view exists. Plugin messages go to the host
 * activity when it implements MessageHost.
 */
package com.rentedex.cmp.ui.main.ftagment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.rentedex.cmp.common.base.LifecycleFragment;
import com.rentedex.cmp.libCommonTitle.TitledLinearLayout;
import com.rentedex.cmp.m3_base.utils.LockTabUtil;

import org.apache.cordova.CordovaInterfaceImpl;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.CordovaWebViewImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * A web page in a Cordova web view with its plugins, under the native title bar (shown only when
 * the intent asks for useNativebanner). The page's address is the intent's "url".
 */
public class FragmentWeb extends LifecycleFragment {

    /** A host screen that takes the messages the plugins send (CordovaInterface.onMessage). */
    public interface MessageHost {
        Object onWebMessage(String id, Object data);
    }

    private TitledLinearLayout titledLL;
    private CordovaWebViewImpl webView;
    private CordovaInterfaceImpl cordovaInterface;
    /**
     * Work waiting for the web view; onCreateView runs it and then empties the list.
     */
    private final List<Runnable> readyListeners = new ArrayList<>();

    /**
     * The url is stored as an intent extra that loadIntent reads back under the same key.
     * useNativebanner stays unset, so the title bar is hidden.
     */
    public static FragmentWeb newInstance(String url) {
        FragmentWeb fragment = new FragmentWeb();
        fragment.setIntent(new Intent().putExtra("url", url));
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        titledLL = new TitledLinearLayout(getContext());
        Intent intent = getIntent();
        titledLL.getTitleBar().setVisibility(intent != null && intent.getBooleanExtra("useNativebanner", false) ? View.VISIBLE : View.GONE);
        // The back arrow first steps back through the page history and leaves through the activity
        // only on the first page.
        titledLL.getBackLL().setOnClickListener(v -> {
            if (!handlePhysicalBack()) {
                getActivity().onBackPressed();
            }
        });
        cordovaInterface = new CordovaInterfaceImpl(getActivity(), this) {
            @Override
            public Object onMessage(String id, Object data) {
                // A host that is not a MessageHost gets null for every message.
                return activity instanceof MessageHost ? ((MessageHost) activity).onWebMessage(id, data) : null;
            }
        };
        webView = new CordovaWebViewImpl(getContext());
        webView.init(cordovaInterface);
        // Height 0 with weight 1 lets the web view fill the space the title bar leaves.
        titledLL.addView(webView.getView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        // Queued work runs in the order it was added; webView is set from here on, so later
        // onWebViewReady calls run at once instead of queueing.
        for (Runnable runnable : new ArrayList<>(readyListeners)) {
            runnable.run();
        }
        readyListeners.clear();
        return titledLL;
    }

    /** Runs at once when the web view exists, else as soon as it is made. */
    public void onWebViewReady(Runnable runnable) {
        if (webView != null) {
            runnable.run();
        } else {
            readyListeners.add(runnable);
        }
    }

    /** Opens the page the intent names. */
    public void loadIntent(Intent intent) {
        String url = intent == null ? null : intent.getStringExtra("url");
        if (url != null) {
            // Needs the web view, so call it after onCreateView, for example from onWebViewReady;
            // a null intent or a missing url loads nothing.
            webView.loadUrl(url);
        }
    }

    public CordovaWebView getWebView() {
        return webView;
    }

    @Override
    public FakeStatusHolder getFakeStatus() {
        return titledLL == null ? null : titledLL.getFakeStatusBar();
    }

    public TitledLinearLayout getTitledLL() {
        return titledLL;
    }

    /** The page is the first of its web view (there is nothing to go back to). */
    public boolean isCurRootPage() {
        // Also true when there is no web view.
        return webView == null || !webView.canGoBack();
    }

    @Override
    public boolean handlePhysicalBack() {
        // True when the history moved back one step; false with no view or no history, which
        // leaves the back key to the caller.
        return webView != null && webView.backHistory();
    }

    @Override
    public String getScreenShotPageTitle() {
        String title = webView == null ? null : ((WebView) webView.getView()).getTitle();
        // Never null: "" when there is no view or the page has no title.
        return title == null ? "" : title;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cordova takes the results of requests its plugins started; other results, and every
        // result before the view exists, go to the fragment's normal handling.
        if (cordovaInterface == null || !cordovaInterface.onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.handleResume(true);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.handlePause(true);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        LockTabUtil.closeData(webView);
        webView.handleDestroy();
        // Cleared so that onResume, onPause, back and isCurRootPage treat the view as gone until
        // the next onCreateView.
        webView = null;
    }
}
