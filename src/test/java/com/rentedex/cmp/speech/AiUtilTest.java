package com.rentedex.cmp.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.rentedex.cmp.m3_base.entity.StackPageInfo;
import com.rentedex.cmp.speech.ui.ai.AiUtil;
import com.rentedex.cmp.ui.StackWebViewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AiUtilTest {

    @Test
    public void aiPageOpensInTheStackWebView() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AiUtil.openAIPage(activity);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(StackWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getSerializableExtra("pageInfo") instanceof StackPageInfo);

        StackWebViewActivity page = Robolectric.buildActivity(StackWebViewActivity.class, intent).setup().get();
        WebView web = page.findViewById(com.rentedex.cmp.R.id.wv_stack_web);
        assertEquals("http://assistant.v5.cmp/v/htmls/native.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, page.findViewById(com.rentedex.cmp.R.id.tv_stack_web_title).getVisibility());
        assertFalse(page.isFinishing());
    }
}
