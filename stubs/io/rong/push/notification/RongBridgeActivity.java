// Stand-in for the IM push SDK (RongCloud push): the screen a push notification opens. It hands
// the notification on to the app's launcher screen with the data in the "data" extra.
package io.rong.push.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class RongBridgeActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (launch != null) {
            launch.putExtra("data", (android.os.Parcelable) getIntent().getParcelableExtra("data"));
            startActivity(launch);
        }
        finish();
    }
}
