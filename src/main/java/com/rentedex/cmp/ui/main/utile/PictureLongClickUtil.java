package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.app.AlertDialog;

import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 长按图片的菜单：保存到相册、分享
 */
public class PictureLongClickUtil {

    public static void showPictureLongClickDialog(final Activity activity, boolean canSave, boolean canShare,
                                                  boolean canEdit, boolean canForward, boolean canCollect,
                                                  boolean canScan, final String localPath, String url, Activity owner) {
        final File file = new File(localPath);
        List<String> labels = new ArrayList<>();
        final List<Runnable> actions = new ArrayList<>();
        if (canSave) {
            labels.add("保存图片");
            actions.add(() -> save(activity, file));
        }
        if (canShare) {
            labels.add("分享");
            actions.add(() -> {
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtil.getUriForFile(activity, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "分享"));
            });
        }
        if (labels.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .show();
    }

    private static void save(Activity activity, File file) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try {
            dir.mkdirs();
            Files.copy(file.toPath(), new File(dir, file.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
            ToastCommonUtil.showToast(activity, "已保存到 " + dir.getAbsolutePath());
        } catch (Exception e) {
            ToastCommonUtil.showToast(activity, "保存失败");
        }
    }
}
