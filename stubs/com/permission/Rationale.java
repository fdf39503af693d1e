// Stand-in for the app's AndPermission fork (package com.permission): lets a rationale go on with the
// request or give it up.
package com.permission;

public interface Rationale {
    void resume();

    void cancel();
}
