/*
 * Turns files into URIs that other apps can open and, in reverse, turns incoming content or file
 * URIs back into readable local files. Outgoing: getAuthority builds the provider authority,
 * getUriForFile picks a content URI on API 24+ and a file URI below, and setIntentDataAndType
 * attaches that URI to an Intent with grant flags. Incoming: getFileFromConntentUri dispatches by
 * scheme, and content URIs pass through a chain of fallbacks that ends in
 * getPathFromInputStreamUri. That method copies the stream into a cache directory through
 * createTemporalFileFrom, sanitizeFilename and saferOpenFile. Failures are printed and reported as
 * null rather than thrown.
 */
package com.rentedex.cmp.common.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.rentedex.cmp.common.extentions.AndroidKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.util.List;

/**
 * @Desc 功能描述： Android7.0 以上FileProvider安全访问文件的一个Demo，里面涉及到一些常用的方法，已封装
 */
public class FileProviderUtil {

    /**
     * 获取AndroidManifest中定义的FileProvider的名字
     *
     * @return
     */
    public static String getAuthority() {
        // An empty APPLICATION_ID gives an empty authority, which getUriForFile treats as unset on
        // API 24+; otherwise the suffix is appended, so an ID of com.example gives
        // com.example.FileProvider.
        String value = "";
        if (StringUtils.isEmpty(LogUtils.APPLICATION_ID)) {
            return value;
        }
        value = LogUtils.APPLICATION_ID + ".FileProvider";

        return value;
    }

    /**
     * 获取 Uri
     *
     * @param context 上下文
     * @param file    文件
     * @return 获得的 Uri 地址
     */
    public static Uri getUriForFile(Context context, File file) {
        return getUriForFile(context, getAuthority(), file);
    }

    /**
     * 获得 Uri
     *
     * @param context   上下文
     * @param authority android:authorities="fileProvider"
     * @param file      文件
     * @return 获得的 Uri 地址
     */
    public static Uri getUriForFile(Context context, String authority, File file) {
        Uri fileUri = null;
        // API 24 and later get a content URI from the named provider, and an empty authority only
        // logs and leaves the result null; older versions get a plain file URI.
        if (Build.VERSION.SDK_INT >= 24) {
            if (!StringUtils.isEmpty(authority)) {
                fileUri = getUriForFile24(context, authority, file);
            } else {
                LogUtils.e(FileProviderUtil.class.getName(), "请先设置ApplicationId");
            }
        } else {
            fileUri = Uri.fromFile(file);
        }
        return fileUri;
    }

    /**
     * 适配 android 7.0 获得 Uri
     *
     * @param context   上下文
     * @param authority android:authorities 的值
     * @param file      文件
     * @return 获得的 Uri 地址
     */
    private static Uri getUriForFile24(Context context, String authority, File file) {
        return ContentUriProvider.getUriForFile(context, authority, file);
    }

    /**
     * 设置Intent的data和Type属性
     * 7.0以上设置的data为fileProvider为头生成的Uri
     *
     * @param context
     * @param intent
     * @param type
     * @param file
     * @param writeAble 是否可写,最终要实现的功能是否需要对该数据进行修改
     */
    public static void setIntentDataAndType(Context context,
                                            Intent intent,
                                            String type,
                                            File file,
                                            boolean writeAble) {
        // On API 24+ the content URI needs grant flags before a receiving app may read it, and
        // write access is added only when writeAble is true. The older branch sets no flags. If
        // getAuthority is empty, the data set here is null.
        if (Build.VERSION.SDK_INT >= 24) {
            intent.setDataAndType(getUriForFile(context, file), type);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            if (writeAble) {
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            }
        } else {
            intent.setDataAndType(Uri.fromFile(file), type);
        }
    }

    /**
     * uri转file对象
     *
     * @param uri
     * @param context
     * @return
     */
    public static File getFileFromConntentUri(Uri uri, Context context, File inputCacheDir) {
        // Only the content and file schemes are handled; a null URI, a missing scheme or any other
        // scheme returns null.
        if (uri != null && uri.getScheme() != null) {
            String schema = uri.getScheme();
            switch (schema) {
                case "content":
                    return getFileFromContentUri(uri, context, inputCacheDir);
                case "file":
                    return new File(AndroidKt.getFileTruePath(uri));
            }
        }
        return null;
    }

    /**
     * 根据文件地址 获得文件名
     *
     * @param filePath
     * @return
     */
    public static String getFileName(String filePath) {
        // Returns the text after the last slash, or an empty string when there is no slash:
        // /a/b.txt gives b.txt, but b.txt gives an empty string.
        int start = filePath.lastIndexOf('/');
        String fileName = "";
        if (start != -1) {
            fileName = filePath.substring(start + 1);
        }
        return fileName;
    }

    /**
     * 由uri获得实体文件
     *
     * @param uri
     * @return
     */
    private static File getFileFromContentUri(Uri uri, Context context, File inputCacheDir) {
        if (uri == null) {
            return null;
        }
        File file = null;
        // Resolution runs in stages, and each stage is used only if the path so far is empty or
        // missing on disk: reflective FileProvider lookup, then the MediaStore DATA column, then a
        // path cut out of the URI text, and finally a copy of the stream into the cache.
        String realPath = FileProviderUtil.getFPUriToPath(context, uri);
        if (!(!StringUtils.isEmpty(realPath) && new File(realPath).exists())) {
            String[] filePathColumn = {MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.DISPLAY_NAME};
            Cursor cursor = null;
            try {
                // If the query throws with the given context, it is retried once with the
                // application context; a second failure leaves cursor null and skips the column
                // read.
                cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    cursor = context.getApplicationContext().getContentResolver().query(uri, filePathColumn, null, null, null);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            String fileName = "";
            if (cursor != null) {
                // The moveToFirst result is not checked, so an error from reading an empty cursor
                // is only printed; the cursor is closed either way.
                cursor.moveToFirst();
                try {
                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    realPath = cursor.getString(columnIndex);
                    columnIndex = cursor.getColumnIndex(filePathColumn[1]);
                    fileName = cursor.getString(columnIndex);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    cursor.close();
                }
            }

            if (TextUtils.isEmpty(realPath) || !new File(realPath).exists()) {
                if (StringUtils.isEmpty(realPath) || !new File(realPath).exists()) {
                    String[] uriTemp = uri.toString().split("/storage/emulated");
                    if (uriTemp.length > 1) {
                        realPath = "/storage/emulated" + uriTemp[uriTemp.length - 1];
                        if (!new File(realPath).exists()) {
                            realPath = URLDecoder.decode(realPath);
                        }
                    }
                }
                // A copy is also made when a known display name does not match the end of the
                // found path, so a file under another name is not returned.
                if (TextUtils.isEmpty(realPath) || !new File(realPath).exists() || !(StringUtils.isEmpty(fileName) || realPath.endsWith(fileName))) {
                    if (StringUtils.isEmpty(fileName) && !StringUtils.isEmpty(uri.toString())) {
                        // Without a display name, the decoded last URI segment names the copy. If
                        // the URI ends in a slash, that segment is empty, so a millisecond
                        // timestamp plus the text from the last dot is used instead.
                        fileName = URLDecoder.decode(uri.toString().substring(uri.toString().lastIndexOf("/") + 1));
                        if (StringUtils.isEmpty(fileName)) {
                            fileName = System.currentTimeMillis() + uri.toString().substring(uri.toString().lastIndexOf("."));
                        }
                    }
                    realPath = getPathFromInputStreamUri(context, uri, fileName, inputCacheDir);
                }
            }
        }
        if (!TextUtils.isEmpty(realPath)) {
            file = new File(realPath);
            // An existing but unreadable file is replaced by a readable copy with the same name;
            // if the copy fails, the unreadable File is still returned. An empty realPath returns
            // null.
            if (file.exists() && !file.canRead()) {
                // 文件不可读时复制一份临时文件
                realPath = getPathFromInputStreamUri(context, uri, file.getName(), inputCacheDir);
                if (!TextUtils.isEmpty(realPath)) {
                    file = new File(realPath);
                }
            }
        }
        return file;
    }

    //uri输入实体流  产生临时预览文件
    public static String getPathFromInputStreamUri(Context context, Uri uri, String fileName, File inputCacheDir) {
        // Returns the copy's path, or null when the URI has no authority or both attempts fail. On
        // any exception the first stream is closed and the copy is retried with the application
        // context. The finally block closes the last stream, because createTemporalFileFrom leaves
        // the input open.
        String path = null;
        InputStream inputStream = null;
        if (uri.getAuthority() != null) {
            try {
                inputStream = context.getContentResolver().openInputStream(uri);
                //创建临时文件
                File file = createTemporalFileFrom(context, inputStream, fileName, inputCacheDir);
                path = file.getPath();
            } catch (Exception e) {
                e.printStackTrace();
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    inputStream = context.getApplicationContext().getContentResolver().openInputStream(uri);
                    //创建临时文件
                    File file = createTemporalFileFrom(context, inputStream, fileName, inputCacheDir);
                    path = file.getPath();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return path;
    }


    /**
     * 过滤文件名.“..”和“/”
     */
    protected static String sanitizeFilename(String filename) {
        // Keeps only the part after the last slash, then replaces each .. with an underscore, so
        // ../x/..a..b becomes _a_b.
        String[] dirty_patterns = {"..", "/"};
        String[] dirty_filename_split = filename.split("/");
        filename = dirty_filename_split[dirty_filename_split.length - 1];
        for (int i = 0; i < dirty_patterns.length; i++) {
            String dirty_pattern = dirty_patterns[i];
            filename = filename.replace(dirty_pattern, "_");
        }
        return filename;
    }

    /**
     * 创建文件对象，并校验其规范路径位于指定目录内
     */
    public static File saferOpenFile(String filename, String mustPrefix) throws IllegalArgumentException, IOException {
        File file = new File(filename);
        // Both paths are canonicalized so that .. segments and symbolic links are resolved before
        // comparing. The appended separator rejects /cache2/f for the prefix /cache, while
        // /cache/f and /cache itself pass. The File returned is built from the original name.
        String canonicalPath = file.getCanonicalPath();
        String canonicalPrefix = new File(mustPrefix).getCanonicalPath();
        String prefixWithSeparator = canonicalPrefix.endsWith(File.separator) ? canonicalPrefix : canonicalPrefix + File.separator;
        if (!canonicalPath.equals(canonicalPrefix) && !canonicalPath.startsWith(prefixWithSeparator)) {
            throw new IllegalArgumentException("Invalid file path: " + filename);
        }
        return file;
    }

    //创建临时文件
    private static File createTemporalFileFrom(Context context, InputStream inputStream, String fileName, File inputCacheDir) throws IOException {
        File targetFile = null;
        // A name that would still leave the cache directory makes saferOpenFile throw before
        // anything is written. A null stream skips all of this and returns null.
        fileName = sanitizeFilename(fileName);
        if (inputStream != null) {
            int read;
            byte[] buffer = new byte[8 * 1024];
            if (inputCacheDir == null) {
                inputCacheDir = context.getExternalCacheDir();
                if (context.getExternalCacheDir() == null) {
                    inputCacheDir = context.getCacheDir();
                }
            }
            //先自己构造一下文件名称
            targetFile = saferOpenFile(new File(inputCacheDir, fileName).getPath(), inputCacheDir.getCanonicalPath());

            //如果该文件存在,则删除它,直接覆盖
            if (targetFile.exists()) {
                // An existing file with the same name is deleted, so repeated copies under one
                // name overwrite each other.
                targetFile.delete();
            }
            OutputStream outStream = new FileOutputStream(targetFile);
            try {
                while ((read = inputStream.read(buffer)) != -1) {
                    outStream.write(buffer, 0, read);
                }
                outStream.flush();
            } finally {
                try {
                    outStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return targetFile;
    }

    private static String getFPUriToPath(Context context, Uri uri) {
        // Finds the installed provider whose authority matches the URI, then reflectively gets
        // FileProvider's PathStrategy and maps the URI to a File. Returns null when nothing
        // matches or reflection fails.
        String realPath = null;
        if (uri.getAuthority() != null) {
            try {
                List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(PackageManager.GET_PROVIDERS);
                if (packs == null) {
                    return null;
                }
                String fileProviderName = FileProvider.class.getName();
                for (PackageInfo pack : packs) {
                    ProviderInfo[] providers = pack.providers;
                    if (providers == null) {
                        continue;
                    }
                    for (ProviderInfo provider : providers) {
                        if (!uri.getAuthority().equals(provider.authority)) {
                            continue;
                        }
                        try {
                            // 通过反射调用FileProvider内部的PathStrategy解析出真实文件
                            Method pathStrategyMethod = FileProvider.class.getDeclaredMethod("getPathStrategy", Context.class, String.class);
                            pathStrategyMethod.setAccessible(true);
                            Object pathStrategy = pathStrategyMethod.invoke(null, context, uri.getAuthority());
                            if (pathStrategy == null) {
                                break;
                            }
                            String pathStrategyStr = fileProviderName + "$PathStrategy";

                            Class<?> pathStrategyClass = Class.forName(pathStrategyStr);
                            Method getFileForUriMethod = pathStrategyClass.getDeclaredMethod("getFileForUri", Uri.class);
                            getFileForUriMethod.setAccessible(true);
                            Object file = getFileForUriMethod.invoke(pathStrategy, uri);
                            if (file instanceof File) {
                                return ((File) file).getAbsolutePath();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // After the first authority match, whether or not it succeeded, the rest
                        // of this package's providers are skipped and scanning continues with the
                        // next package.
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
        return realPath;
    }

}
