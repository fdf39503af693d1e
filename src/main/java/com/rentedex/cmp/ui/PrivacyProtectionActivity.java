/*
 * Shows the privacy policy as a plain screen: it sets the privacy title and the layout that holds
 * the policy text, with no logic of its own.
 */
package com.rentedex.cmp.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rentedex.cmp.R;

/** The privacy policy's text. */
public class PrivacyProtectionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.common_privacy_title);
        setContentView(R.layout.activity_privacy);
    }
}
