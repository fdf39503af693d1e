/*
 * Hosts UnreadMemberListFragment as the whole content of a screen titled for unread members.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * 未读成员列表页面
 */
public class UnreadMemberListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("未读成员");
        // Only on a first start: after a restart the fragment manager restores the fragment, and
        // adding here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new UnreadMemberListFragment())
                    .commitNow();
        }
    }
}
