// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterfaceImpl (fork with a hosting fragment):
// starts activities for plugins and hands activity results back to the plugin that asked.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class CordovaInterfaceImpl implements CordovaInterface {
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    protected final Activity activity;
    protected final Fragment fragment;
    protected CordovaPlugin activityResultCallback;
    protected int activityResultRequestCode;

    public CordovaInterfaceImpl(Activity activity, Fragment fragment) {
        this.activity = activity;
        this.fragment = fragment;
    }

    @Override
    public void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode) {
        setActivityResultCallback(command);
        activityResultRequestCode = requestCode;
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivityForResult(intent, requestCode);
        } else {
            // Cordova's CordovaInterfaceImpl clears the pending callback when starting the
            // activity throws, then rethrows; this stub leaves it set.
            activity.startActivityForResult(intent, requestCode);
        }
    }

    @Override
    public void startActivity(CordovaPlugin command, Intent intent) {
        if (fragment != null && fragment.isAdded()) {
            fragment.startActivity(intent);
        } else {
            activity.startActivity(intent);
        }
    }

    @Override
    public void setActivityResultCallback(CordovaPlugin plugin) {
        // Cordova first sends the plugin already waiting a cancelled result (RESULT_CANCELED, null
        // intent); this stub just replaces it.
        activityResultCallback = plugin;
    }

    /** Called by the host's onActivityResult; true when a plugin took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent intent) {
        CordovaPlugin callback = activityResultCallback;
        if (callback == null || requestCode != activityResultRequestCode) {
            return false;
        }
        activityResultCallback = null;
        callback.onActivityResult(requestCode, resultCode, intent);
        return true;
    }

    @Override
    public Activity getActivity() {
        return activity;
    }

    @Override
    public Context getContext() {
        return activity;
    }

    @Override
    public Fragment getFragment() {
        return fragment;
    }

    @Override
    public Object onMessage(String id, Object data) {
        // Cordova finishes the activity when the id is "exit"; this stub ignores every message.
        return null;
    }

    @Override
    public ExecutorService getThreadPool() {
        return threadPool;
    }
}
