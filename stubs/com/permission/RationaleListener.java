// Stand-in for the app's AndPermission fork (package com.permission): asked to explain a request the
// user refused before.
package com.permission;

public interface RationaleListener {
    void showRequestPermissionRationale(int requestCode, Rationale rationale);
}
