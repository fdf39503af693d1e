// Stand-in for the app's AndPermission fork (package com.permission): the result of a permission request.
package com.permission;

import java.util.List;

public interface PermissionListener {
    void onSucceed(int requestCode, List<String> grantPermissions);

    void onFailed(int requestCode, List<String> deniedPermissions);
}
