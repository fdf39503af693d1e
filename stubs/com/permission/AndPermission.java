// Stand-in for the app's AndPermission fork (package com.permission, after yanzhenjie's AndPermission 1.x
// with the fork's hasPermissionNew and checkStoragePermission): permission checks and requests over
// Android's permission API, with the rationale and settings dialogs and the app's explanation popup.
package com.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import com.rentedex.cmp.m3_base.utils.AndPermissionDialogUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {

    public interface StorageCallback {
        void success(boolean granted);
    }

    public static Request with(Context context) {
        return new Request(context);
    }

    public static boolean hasPermissionNew(Context context, List<String> permissions) {
        return denied(context, permissions).isEmpty();
    }

    /** Asks for the storage permissions; the callback gets whether they are granted. */
    public static void checkStoragePermission(Activity activity, StorageCallback callback) {
        with(activity).requestCode(300)
                .permission("android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE")
                .callback(new PermissionListener() {
                    @Override
                    public void onSucceed(int requestCode, List<String> grantPermissions) {
                        callback.success(true);
                    }

                    @Override
                    public void onFailed(int requestCode, List<String> deniedPermissions) {
                        callback.success(false);
                    }
                }).start();
    }

    /** A dialog that lets the user go on with the request or give it up. */
    public static SettingDialog rationaleDialog(Context context, Rationale rationale) {
        return new SettingDialog(new AlertDialog.Builder(context).setTitle("权限申请")
                .setMessage("需要以下权限才能继续使用此功能")
                .setCancelable(false)
                .setPositiveButton(android.R.string.ok, (d, w) -> rationale.resume())
                .setNegativeButton(android.R.string.cancel, (d, w) -> rationale.cancel()));
    }

    /** A dialog that sends the user to the app's system settings to grant what was refused. */
    public static SettingDialog defaultSettingDialog(Context context) {
        return new SettingDialog(new AlertDialog.Builder(context).setTitle("权限申请失败")
                .setMessage("请在设置中打开所需权限")
                .setCancelable(false)
                .setPositiveButton("设置", (d, w) -> context.startActivity(
                        new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", context.getPackageName(), null))))
                .setNegativeButton(android.R.string.cancel, null));
    }

    static List<String> denied(Context context, List<String> permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static class SettingDialog {
        private final AlertDialog.Builder builder;

        SettingDialog(AlertDialog.Builder builder) {
            this.builder = builder;
        }

        public SettingDialog setContent(String message) {
            builder.setMessage(message);
            return this;
        }

        public void show() {
            builder.show();
        }
    }

    public static class Request implements Rationale {
        private final Context context;
        private int requestCode;
        String[] permissions = new String[0];
        private RationaleListener rationaleListener;
        private PermissionListener listener;

        Request(Context context) {
            this.context = context;
        }

        public Request requestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public Request permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Request rationale(RationaleListener rationaleListener) {
            this.rationaleListener = rationaleListener;
            return this;
        }

        public Request callback(PermissionListener listener) {
            this.listener = listener;
            return this;
        }

        public void start() {
            // This stub checks every permission on any Android version. AndPermission 1.x instead
            // reports success at once below Android 6.0, without checking anything.
            List<String> denied = denied(context, Arrays.asList(permissions));
            if (denied.isEmpty()) {
                answer(denied);
                return;
            }
            if (rationaleListener != null && context instanceof Activity) {
                for (String permission : denied) {
                    if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                        rationaleListener.showRequestPermissionRationale(requestCode, this);
                        return;
                    }
                }
            }
            resume();
        }

        /** Asks Android, with the app's explanation of the permissions on top of the screen. */
        @Override
        public void resume() {
            AndPermissionDialogUtil.showPrePermissionDialog(context instanceof Activity ? (Activity) context : null, permissions);
            PermissionActivity.request(context, this);
        }

        @Override
        public void cancel() {
            answer(denied(context, Arrays.asList(permissions)));
        }

        void answer(List<String> denied) {
            AndPermissionDialogUtil.dismissDialog();
            if (listener == null) {
                return;
            }
            if (denied.isEmpty()) {
                listener.onSucceed(requestCode, Arrays.asList(permissions));
            } else {
                listener.onFailed(requestCode, denied);
            }
        }
    }
}
