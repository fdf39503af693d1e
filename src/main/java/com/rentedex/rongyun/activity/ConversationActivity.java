/*
 * Hosts RongConversationFragment as the whole content view and takes the screen title from the
 * title query parameter of the launch uri.
 */
package com.rentedex.rongyun.activity;

import android.net.Uri;
import android.os.Bundle;

import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.rongyun.fragment.RongConversationFragment;

/**
 * 会话页面：IM 打开会话时的 rong://{包名}/conversation/{类型}?targetId=..&title=.. 页面，承载 RongConversationFragment
 */
public class ConversationActivity extends CMPBaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri data = getIntent().getData();
        if (data != null && data.getQueryParameter("title") != null) {
            setTitle(data.getQueryParameter("title"));
        }
        // On recreation the fragment manager restores the existing fragment, so adding one only on
        // first creation avoids two copies. commitNow attaches it before onCreate returns.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new RongConversationFragment())
                    .commitNow();
        }
    }

    @Override
    protected String getScreenShotPageTitle() {
        return String.valueOf(getTitle());
    }
}
