// Stand-in for the IM kit (RongCloud IMKit, the app's modified build): the text of a message row
// with its web links made tappable (URLSpan) and the mentioned members' "@name" kept as text.
package io.rong.imkit.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.util.Patterns;

import io.rong.imlib.model.MentionedInfo;

import java.util.regex.Matcher;

public class TextViewUtils {
    /** Builds the spannable at once; the callback is for builders that finish later. */
    public static SpannableStringBuilder getSpannable(String content, MentionedInfo mentionedInfo, RegularCallBack callBack) {
        SpannableStringBuilder builder = new SpannableStringBuilder(content == null ? "" : content);
        Matcher matcher = Patterns.WEB_URL.matcher(builder);
        while (matcher.find()) {
            String url = matcher.group();
            if (!url.toLowerCase().startsWith("http")) {
                url = "http://" + url;
            }
            builder.setSpan(new URLSpan(url), matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    public interface RegularCallBack {
        void finish(SpannableStringBuilder spannable);
    }
}
