/*
 * Downloads one URL per call on a fresh thread using a shared OkHttpClient, and posts every
 * outcome to the main looper. An existing target without overwrite finishes at once. Otherwise the
 * body is written to a ".part" sibling and moved onto the target. The URL-to-path pair is then
 * recorded in DownloadedFileInfoManager, and onFinish receives the absolute path. Any failure ends
 * in onError with a JSON message.
 */
package com.rentedex.cmp.downloadManagement;

import android.os.Handler;
import android.os.Looper;

import com.rentedex.cmp.lib_http.utile.HeaderUtile;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 附件下载：在后台线程下载到 ActionInfo 指定的文件，结果在主线程回调
 */
public class DownLoadManager {
    private static final OkHttpClient client = new OkHttpClient();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface DownloadListener {
        void onFinish(String path);

        void onError(JSONObject errorInfo);

        void onProgressChanged(int total, long millisUntilFinished, long speed);
    }

    /**
     * path is the download URL. fileDownload is the target file and must be set, because a null
     * one ends in onError through the catch.
     */
    public static class ActionInfo {
        public String path;
        private ActionExtBean extData;
        private String filename;
        private File fileDownload;

        public void setExtData(ActionExtBean extData) {
            this.extData = extData;
        }

        public String getFilename() {
            return filename;
        }

        public void setFilename(String filename) {
            this.filename = filename;
        }

        public void setFileDownload(File fileDownload) {
            this.fileDownload = fileDownload;
        }

        public static class ActionExtBean {
            public String fileId;
            public String lastModified;
            public String origin;
        }
    }

    /**
     * @param withSession 带上登录会话的请求头
     * @param overwrite   已有的同名文件被覆盖
     */
    public static void startDownload(final ActionInfo info, final DownloadListener listener, final boolean withSession,
                                     final boolean overwrite) {
        new Thread(() -> {
            File target = info.fileDownload;
            try {
                // This shortcut neither contacts the server nor records the URL.
                if (target.exists() && !overwrite) {
                    finish(listener, target);
                    return;
                }
                Request.Builder builder = new Request.Builder().url(info.path);
                if (withSession) {
                    for (Map.Entry<String, String> header : HeaderUtile.getDefHander().entrySet()) {
                        // Null header values are skipped because OkHttp's header rejects null.
                        if (header.getValue() != null) {
                            builder.header(header.getKey(), header.getValue());
                        }
                    }
                }
                try (Response response = client.newCall(builder.build()).execute()) {
                    if (!response.isSuccessful() || response.body() == null) {
                        // A non-2xx status gives a message such as "HTTP 404".
                        error(listener, "HTTP " + response.code());
                        return;
                    }
                    // contentLength is -1 when the server sends no length.
                    long total = response.body().contentLength();
                    // Writing to a sibling file means a broken transfer never leaves a partial
                    // file under the target name, which the exists check would later accept.
                    File part = new File(target.getPath() + ".part");
                    target.getParentFile().mkdirs();
                    try (InputStream in = response.body().byteStream()) {
                        // REPLACE_EXISTING also overwrites a .part file left by an earlier
                        // attempt.
                        Files.copy(in, part.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    }
                    Files.move(part.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
                    // Progress is reported once, after the file is complete: a 3000-byte body
                    // gives onProgressChanged(3000, 0, 0).
                    mainHandler.post(() -> listener.onProgressChanged((int) total, 0, 0));
                }
                DownloadedFileInfoManager.setDownloadedFile(info.path, target.getAbsolutePath());
                finish(listener, target);
            } catch (Exception e) {
                error(listener, e.getMessage());
            }
        }).start();
    }

    private static void finish(DownloadListener listener, File file) {
        mainHandler.post(() -> listener.onFinish(file.getAbsolutePath()));
    }

    private static void error(DownloadListener listener, String message) {
        JSONObject error = new JSONObject();
        try {
            // Exception messages can be null, and org.json drops the key for a null value, so the
            // listener then gets an empty object.
            error.put("message", message);
        } catch (JSONException e) {
            // message stays out
        }
        mainHandler.post(() -> listener.onError(error));
    }
}
