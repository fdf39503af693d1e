/*
 * Every level logs to logcat and then passes the same text to write, which appends a timestamped
 * line to the file chosen by initEnv. Until initEnv is called with canWrite true, or after a write
 * fails, only logcat gets output. Old files are pruned only when stopLogIfOverTime is called.
 */
package com.rentedex.cmp.common.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import kotlin.jvm.functions.Function0;

/**
 * The app's logger: writes to logcat and, once initEnv allowed it, to a log file per process
 * under the external storage folder cmpLog. Log files older than seven days are removed.
 */
public class LogUtils {
    public static String APPLICATION_ID = "com.rentedex.cmp";
    private static final String TAG = "cmp";
    private static final long KEEP_MS = 7L * 24 * 60 * 60 * 1000;
    private static File logFile;

    public static void initEnv(String processName, boolean canWrite) {
        // canWrite false sets logFile to null, which turns file output off. A null processName
        // falls back to APPLICATION_ID for the file name.
        logFile = canWrite ? new File(getLogDir(), (processName == null ? APPLICATION_ID : processName) + ".log") : null;
    }

    public static void stopLogIfOverTime() {
        File[] files = getLogDir().listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            // Age is measured from last modification, so a file still being written to is kept.
            // KEEP_MS is 7 × 24 × 60 × 60 × 1000 = 604,800,000 ms.
            if (System.currentTimeMillis() - file.lastModified() > KEEP_MS) {
                file.delete();
            }
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        // String.valueOf keeps a null msg out of Log.d, and the file line then shows "null".
        Log.d(tag, String.valueOf(msg));
        write("D", tag, msg);
    }

    public static void d(String tag, Function0<String> msg) {
        d(tag, msg.invoke());
    }

    public static void dStack(String tag, Function0<String> msg) {
        // The new Throwable captures the current stack, so the log shows where dStack was called
        // from.
        d(tag, msg.invoke() + "\n" + Log.getStackTraceString(new Throwable()));
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        write("I", tag, msg);
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(Throwable e) {
        e(TAG, Log.getStackTraceString(e));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        write("E", tag, msg);
    }

    private static File getLogDir() {
        return new File(Environment.getExternalStorageDirectory(), "cmpLog");
    }

    /**
     * synchronized so that lines from different threads do not interleave in the shared file,
     * which is opened and closed for every line.
     */
    private static synchronized void write(String level, String tag, String msg) {
        if (logFile == null) {
            return;
        }
        logFile.getParentFile().mkdirs();
        try (FileWriter writer = new FileWriter(logFile, true)) {
            String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US).format(new Date());
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (Exception ignored) {
            // After the first failure, file output stays off until initEnv is called again.
            logFile = null;
        }
    }
}
