// Stand-in for the IM kit (RongCloud IMKit): emoji in texts. Emoji are plain Unicode here and
// the platform font draws them, so the text is kept as it is.
package io.rong.imkit.emoticon;

import android.text.Spannable;

public class AndroidEmoji {
    public static CharSequence ensure(String input) {
        return input == null ? "" : input;
    }

    public static void ensure(Spannable spannable) {
    }
}
