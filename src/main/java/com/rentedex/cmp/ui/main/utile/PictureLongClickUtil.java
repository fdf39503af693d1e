/*
 * Builds the long-press menu from the flags and runs the entry the user picks. Save copies the
 * file, share sends it through a chooser, forward and collect run the chat's own actions on the
 * picture's message, and scan decodes a QR code from the pixels. Forward and collect need owner to
 * be the PicturePagerActivity2 showing the message, and that message's chat page must still be
 * open.
 */
package com.rentedex.cmp.ui.main.utile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.widget.ListView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.rentedex.cmp.cmpex.CMPErrorCode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.m3_base.entity.CMPResultCallback;
import com.rentedex.rongyun.RongyunManager;
import com.rentedex.rongyun.action.CollectClickAction;
import com.rentedex.rongyun.action.ItemByItemForwardClickAction;
import com.rentedex.rongyun.activity.PicturePagerActivity2;

import io.rong.imkit.actions.IClickActions;
import io.rong.imkit.fragment.ConversationFragment;
import io.rong.imkit.widget.adapter.MessageListAdapter;
import io.rong.imlib.model.Message;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;

/**
 * 长按图片的菜单：保存到相册、分享、转发、收藏、识别二维码
 */
public class PictureLongClickUtil {

    public static void showPictureLongClickDialog(final Activity activity, boolean canSave, boolean canShare,
                                                  boolean canEdit, boolean canForward, boolean canCollect,
                                                  boolean canScan, final String localPath, String url, Activity owner) {
        final File file = new File(localPath);
        // labels and actions are filled in step, so the dialog's index picks the matching action.
        // For example, with only canShare and canScan set, the labels are 分享 and 识别二维码, and which
        // 1 runs scan.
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
                // The file is shared as a FileProvider content uri, and the read grant lets the
                // receiving app open it.
                intent.putExtra(Intent.EXTRA_STREAM, FileProviderUtil.getUriForFile(activity, file));
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                activity.startActivity(Intent.createChooser(intent, "分享"));
            });
        }
        if (canForward) {
            labels.add("转发");
            actions.add(() -> inChat(activity, owner, new ItemByItemForwardClickAction()));
        }
        if (canCollect) {
            labels.add("收藏");
            actions.add(() -> inChat(activity, owner, new CollectClickAction()));
        }
        if (canScan) {
            labels.add("识别二维码");
            actions.add(() -> scan(activity, file));
        }
        // With no flag set, no dialog appears.
        if (labels.isEmpty()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(labels.toArray(new String[0]), (d, which) -> actions.get(which).run())
                .show();
    }

    /**
     * Runs one of the chat's own multi-select actions on the shown picture's message, in the chat
     * page that holds it (the one the pager was opened from), with only that message selected.
     */
    private static void inChat(Activity activity, Activity owner, IClickActions action) {
        // Without a PicturePagerActivity2 owner there is no message, so the loop below skips every
        // activity and the failure toast shows.
        Message message = owner instanceof PicturePagerActivity2 ? ((PicturePagerActivity2) owner).getCurrentMessage() : null;
        for (Activity open : BaseApplication.getInstance().getActivityStack()) {
            if (message == null || !(open instanceof FragmentActivity)) {
                continue;
            }
            for (Fragment fragment : ((FragmentActivity) open).getSupportFragmentManager().getFragments()) {
                // A chat page matches when it has a view and shares the message's conversation
                // type and target id.
                if (fragment instanceof ConversationFragment && fragment.getView() != null
                        && message.getConversationType() == ((ConversationFragment) fragment).getConversationType()
                        && message.getTargetId().equals(((ConversationFragment) fragment).getTargetId())) {
                    ConversationFragment chat = (ConversationFragment) fragment;
                    MessageListAdapter rows = (MessageListAdapter) ((ListView) chat.getView().findViewById(io.rong.imkit.R.id.rc_list)).getAdapter();
                    // A negative position means the message is not among this chat's rows, and the
                    // search goes on.
                    int position = rows.findPosition(message.getMessageId());
                    if (position >= 0) {
                        // Clearing any earlier multi-select state first leaves the picture's
                        // message as the only selection when the action reads it.
                        chat.resetMoreActionState();
                        chat.showMoreActionLayout(rows.getItem(position));
                        action.onClick(chat);
                        return;
                    }
                }
            }
        }
        // Reached when no open chat holds the message.
        ToastCommonUtil.showToast(activity, "操作失败");
    }

    /** Reads the QR code in the picture and hands its text on as the IM's scan does (a group's code joins its chat). */
    private static void scan(final Activity activity, File file) {
        String text = null;
        // Decoding runs on the calling thread. A file that is not a readable image goes straight
        // to the failure toast.
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap != null) {
            int width = bitmap.getWidth();
            int height = bitmap.getHeight();
            // The luminance source takes the packed colour ints of every row, width times height
            // of them.
            int[] pixels = new int[width * height];
            bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
            try {
                text = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                        new RGBLuminanceSource(width, height, pixels)))).getText();
            } catch (NotFoundException e) {
                text = null;
            }
        }
        if (text == null) {
            ToastCommonUtil.showToast(activity, "未识别到二维码");
            return;
        }
        // Success shows nothing; only an error is toasted, with the callback's message.
        RongyunManager.getInstance().addGroupByShareCode(activity, text, new CMPResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
            }

            @Override
            public void onError(CMPErrorCode error) {
                ToastCommonUtil.showToast(activity, error.getMessage());
            }
        });
    }

    private static void save(Activity activity, File file) {
        // Copies the file into the app's own external Pictures folder under the same name,
        // replacing any earlier copy.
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
