/*
 * Keeps pairs of message UId and absolute file path in private SharedPreferences. A pair is
 * written only while a media message's file is present and being viewed. Later, that path is
 * restored onto a message whose own file is gone. The callback is always invoked exactly once,
 * before addRecord returns.
 */
package com.rentedex.rongyun.utile;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;

import io.rong.imlib.model.Message;
import io.rong.message.MediaMessageContent;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * 已查看的会话图片、文件的本地记录（消息 UId -> 本地文件）。消息自身的本地文件已不在时，
 * 换成记录中仍存在的文件
 */
public class RongyunDownloadFileInfoManager {
    private static final String PREFS = "rongyun_download_records";

    /**
     * @param playing  该消息当前正在被查看，只有此时才记录
     * @param callback 参数为 true 表示消息的本地路径被换成了记录中的文件
     */
    public static void addRecord(Context context, Message message, boolean playing, Function1<Boolean, Unit> callback) {
        // Null messages, messages without a UId, and non-media content are all reported as
        // unchanged.
        if (message == null || message.getUId() == null || !(message.getContent() instanceof MediaMessageContent)) {
            callback.invoke(false);
            return;
        }
        MediaMessageContent content = (MediaMessageContent) message.getContent();
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        File local = content.getLocalPath() == null ? null : new File(content.getLocalPath().getPath());
        if (local != null && local.exists()) {
            // apply() saves in the background, so the record may not be on disk yet when addRecord
            // returns.
            if (playing) {
                prefs.edit().putString(message.getUId(), local.getAbsolutePath()).apply();
            }
            callback.invoke(false);
            return;
        }
        String recorded = prefs.getString(message.getUId(), null);
        if (recorded != null && new File(recorded).exists()) {
            // The content is changed in place, so the caller's Message now points at the recorded
            // file.
            content.setLocalPath(Uri.fromFile(new File(recorded)));
            callback.invoke(true);
        } else {
            callback.invoke(false);
        }
    }
}
