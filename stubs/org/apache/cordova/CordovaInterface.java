// Stand-in for Apache Cordova's org.apache.cordova.CordovaInterface, with the app's fork additions
// getFragment() and startActivity(plugin, intent): what a plugin may ask of the screen hosting it.
package org.apache.cordova;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;

import java.util.concurrent.ExecutorService;

public interface CordovaInterface {
    void startActivityForResult(CordovaPlugin command, Intent intent, int requestCode);

    /** Fork: starts an activity for a plugin, from the hosting fragment when there is one. */
    void startActivity(CordovaPlugin command, Intent intent);

    void setActivityResultCallback(CordovaPlugin plugin);

    Activity getActivity();

    Context getContext();

    /** Fork: the fragment that holds the web view (a FragmentWeb in the app), or null. */
    Fragment getFragment();

    Object onMessage(String id, Object data);

    ExecutorService getThreadPool();
}
