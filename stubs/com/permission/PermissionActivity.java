// Stand-in for the app's AndPermission fork (package com.permission): an invisible activity that asks
// Android for permissions and hands the answer back to the request that started it.
package com.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionActivity extends Activity {
    private static final String KEY_ID = "requestId";
    private static final Map<Integer, AndPermission.Request> requests = new HashMap<>();
    private static int nextId;

    static synchronized void request(Context context, AndPermission.Request request) {
        int id = ++nextId;
        requests.put(id, request);
        Intent intent = new Intent(context, PermissionActivity.class).putExtra(KEY_ID, id);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AndPermission.Request request = requests.get(getIntent().getIntExtra(KEY_ID, 0));
        if (request == null) {
            finish();
            return;
        }
        requestPermissions(request.permissions, getIntent().getIntExtra(KEY_ID, 0));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        AndPermission.Request request;
        synchronized (PermissionActivity.class) {
            request = requests.remove(requestCode);
        }
        if (request != null) {
            List<String> denied = new ArrayList<>();
            for (int i = 0; i < permissions.length; i++) {
                if (i >= grantResults.length || grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    denied.add(permissions[i]);
                }
            }
            request.answer(denied);
        }
        finish();
    }
}
