// Stand-in for Apache Cordova's org.apache.cordova.PluginManager: maps each service name of
// res/xml/config.xml (<feature name><param name="android-package" value/></feature>) to its plugin
// class, makes the plugin on first use and runs its execute() the way the JS bridge does.
package org.apache.cordova;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import org.json.JSONException;
import org.xmlpull.v1.XmlPullParser;

import java.util.LinkedHashMap;
import java.util.Map;

public class PluginManager {
    private static final String TAG = "PluginManager";
    private final Map<String, String> classNames = new LinkedHashMap<>();
    private final Map<String, CordovaPlugin> plugins = new LinkedHashMap<>();
    private final CordovaWebView webView;
    private final CordovaInterface cordova;

    public PluginManager(CordovaWebView webView, CordovaInterface cordova) {
        this.webView = webView;
        this.cordova = cordova;
        // Plugins here are only made on first use. Cordova also starts, at load, those whose
        // feature has an onload param set to true.
        readConfig(cordova.getContext());
    }

    private void readConfig(Context context) {
        int id = context.getResources().getIdentifier("config", "xml", context.getPackageName());
        if (id == 0) {
            return;
        }
        try (XmlResourceParser xml = context.getResources().getXml(id)) {
            String feature = null;
            for (int event = xml.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xml.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                if ("feature".equals(xml.getName())) {
                    feature = xml.getAttributeValue(null, "name");
                } else if ("param".equals(xml.getName()) && feature != null
                        && "android-package".equals(xml.getAttributeValue(null, "name"))) {
                    classNames.put(feature, xml.getAttributeValue(null, "value"));
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "config.xml", e);
        }
    }

    /** The plugin of a service, made and initialised on first use; null for an unknown service. */
    public synchronized CordovaPlugin getPlugin(String service) {
        CordovaPlugin plugin = plugins.get(service);
        if (plugin == null && classNames.containsKey(service)) {
            try {
                // A class that cannot be made gives null here, so exec answers
                // CLASS_NOT_FOUND_EXCEPTION. Cordova's PluginManager throws a RuntimeException
                // instead.
                plugin = (CordovaPlugin) Class.forName(classNames.get(service)).newInstance();
            } catch (Exception e) {
                Log.e(TAG, "cannot make plugin " + service, e);
                return null;
            }
            plugins.put(service, plugin);
            plugin.privateInitialize(service, cordova, webView);
        }
        return plugin;
    }

    /** Runs a page's call: cordova.exec(success, fail, service, action, args). */
    public void exec(String service, String action, String callbackId, String rawArgs) {
        CordovaPlugin plugin = getPlugin(service);
        CallbackContext callbackContext = new CallbackContext(callbackId, webView);
        if (plugin == null) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.CLASS_NOT_FOUND_EXCEPTION));
            return;
        }
        try {
            if (!plugin.execute(action, rawArgs, callbackContext)) {
                callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.INVALID_ACTION));
            }
        } catch (JSONException e) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.JSON_EXCEPTION));
        } catch (Exception e) {
            Log.e(TAG, "Uncaught exception from plugin", e);
            callbackContext.error(e.getMessage());
        }
    }

    public Object postMessage(String id, Object data) {
        for (CordovaPlugin plugin : plugins.values()) {
            Object result = plugin.onMessage(id, data);
            if (result != null) {
                return result;
            }
        }
        return cordova.onMessage(id, data);
    }

    public void onPause(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onPause(multitasking);
        }
    }

    public void onResume(boolean multitasking) {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onResume(multitasking);
        }
    }

    public void onDestroy() {
        for (CordovaPlugin plugin : plugins.values()) {
            plugin.onDestroy();
        }
    }
}
