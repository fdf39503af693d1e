/*
 * Prepares the JPEG thumbnail that travels with a video message. On decode, a Base64 thumbnail in
 * the content is written to a per-message file under the media save directory's video/thumbnail
 * folder, and the content then points at that file with its Base64 cleared. On encode, the handler
 * takes a plain video message or one held as the referenced content of a reference message. It
 * then reuses a stored thumbnail, copies a local image file, or renders a new thumbnail from the
 * video's first frame or a default drawable, and sets both the Base64 bytes and the file path on
 * the content. Decode names the file by UId with the message id as fallback, while encode names it
 * by message id.
 */
package io.rong.imkit.message;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.VideoUtil;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imlib.NativeClient;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.MessageHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class VideoMessageHandler extends MessageHandler<VideoMessage> {

    /**
     * Both scaled sides in encodeMessage derive from this, e.g. a 1280x720 frame becomes 202x113
     * through integer division.
     */
    private static final int MAX_WIDTH = 202;//缩略图最长边 单位为像素

    public VideoMessageHandler(Context context) {
        super(context);
    }

    @Override
    public void decodeMessage(io.rong.imlib.model.Message message, VideoMessage content) {
        Uri uri = NativeClient.getInstance().obtainMediaFileSavedUri();
        String fileName = message.getUId() + ".jpg";
        // A null or empty UId makes the first name unusable, so the message id replaces it.
        if (TextUtils.isEmpty(message.getUId())) {
            fileName = message.getMessageId() + ".jpg";
        }

        String path = uri.toString() + "/video/thumbnail/";

        File file = new File(path + fileName);
        // The file is written only once: an existing thumbnail is kept, and content without Base64
        // writes nothing.
        if (!TextUtils.isEmpty(content.getBase64()) && !file.exists()) {
            byte[] data = null;
            try {
                data = Base64.decode(content.getBase64(), Base64.NO_WRAP);
            } catch (IllegalArgumentException e) {
                RLog.e("ImageMessageHandler", "afterDecodeMessage Not Base64 Content!");
                RLog.e("ImageMessageHandler", "IllegalArgumentException ", e);
            }
            FileUtils.byte2File(data, path, fileName);
        }

        // The path is set whether or not a file was written in this call.
        content.setLocalImagePath(Uri.parse("file://" + path + fileName));
        // After decoding, the thumbnail lives only as a file, not as text in the content.
        content.setBase64(null);

    }

    @Override
    public void encodeMessage(io.rong.imlib.model.Message message) {
        VideoMessage content = null;
        // A reference message is handled through its referenced content, and only when that
        // content is a video message.
        if (message.getContent() instanceof CMPReferenceMessage) {
            MessageContent messageContent = ((CMPReferenceMessage) message.getContent())
                    .getReferenceContent();
            if (messageContent instanceof VideoMessage) {
                content = (VideoMessage) messageContent;
            } else {
                return;
            }
        } else if (message.getContent() instanceof VideoMessage) {
            content = (VideoMessage) message.getContent();
        } else {
            return;
        }

        Uri uri = NativeClient.getInstance().obtainMediaFileSavedUri();

        String fileName = message.getMessageId() + ".jpg";


        Bitmap originalBitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;

        //存在缩略图复用已经创建的普通视频消息的缩略图
        if (content.getLocalImagePath() != null && content.getLocalImagePath().getScheme() != null
                && content.getLocalImagePath().getScheme().equals("file")) {
            // With a file URI already present, a thumbnail stored for this message id is reused
            // and its bytes re-encoded instead of rendering a new one.
            File file = new File(uri.toString() + "/video/thumbnail/" + fileName);
            if (file.exists()) {
                content.setLocalImagePath(Uri.parse("file://" + uri.toString() + "/video/thumbnail/" + fileName));
                byte[] data = FileUtils.file2byte(file);
                if (data != null) {
                    content.setBase64(Base64.encodeToString(data, Base64.NO_WRAP));
                }
                // Returns even if reading the file gave no bytes, so the frame is not rendered
                // again.
                return;
            } else {
                String path = content.getLocalImagePath().toString().substring(5);//file:
                File sourceFile = new File(path);
                byte[] sourceData = FileUtils.file2byte(sourceFile);
                if (sourceData != null) {
                    content.setBase64(Base64.encodeToString(sourceData, Base64.NO_WRAP));
                    String thumbnailDir = uri.toString() + "/video/thumbnail/";
                    // Returns only when the copy succeeds; otherwise the code falls through to
                    // rendering, which replaces the Base64 set just above.
                    if (FileUtils.copyFile(sourceFile, thumbnailDir, fileName) != null) {
                        content.setLocalImagePath(Uri.parse("file://" + thumbnailDir + fileName));
                        return;
                    }
                }
            }


        }


        try {
            // The first frame of the video at the content's local path is the thumbnail source,
            // with the bundled default image when none is returned.
            Bitmap bitmap = VideoUtil.getVideoInfo(content.getLocalPath()).firstFrame;
            if (bitmap == null) {
                bitmap = drawableToBitmap(BaseApplication.getInstance().getResources().getDrawable(R.drawable.jz_video_default));
            }

            originalBitmap = bitmap;

            int width = originalBitmap.getWidth();
            int height = originalBitmap.getHeight();

            int displayWidth, displayHeight;

            // The longer side is scaled to MAX_WIDTH. A 720x1280 portrait frame gives 113x202, and
            // a square frame takes the else branch and gives 202x202.
            if (width > height) {
                displayWidth = MAX_WIDTH;
                displayHeight = MAX_WIDTH * height / width;
            } else {
                displayHeight = MAX_WIDTH;
                displayWidth = MAX_WIDTH * width / height;
            }

            // The target keeps the source aspect ratio, so scaling to it crops almost nothing.
            originalBitmap = ThumbnailUtils.extractThumbnail(originalBitmap, displayWidth, displayHeight);


            if (originalBitmap != null) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // Quality 30 keeps the Base64 text carried in the message small.
                originalBitmap.compress(Bitmap.CompressFormat.JPEG, 30, out);

                byte[] data = out.toByteArray();

                content.setBase64(Base64.encodeToString(data, Base64.NO_WRAP));

                out.close();

                // The same bytes go to the file named by message id, which later encodes find and
                // reuse.
                FileUtils.byte2File(data, uri.toString() + "/video/thumbnail/", fileName);
                content.setLocalImagePath(Uri.parse("file://" + uri.toString() + "/video/thumbnail/" + fileName));

                // The scaled bitmap is freed once its bytes have been taken.
                if (!originalBitmap.isRecycled()) {
                    originalBitmap.recycle();
                }
            }
        } catch (IllegalArgumentException e) {
            RLog.e("Sight-SightMessageHandler", "encodeMessage beforeEncodeMessage Not Base64 Content!", e);
        } catch (IOException e) {
            RLog.e("Sight-SightMessageHandler", "encodeMessage beforeEncodeMessage IOException", e);
        }
    }

    /**
     * Renders the drawable at its intrinsic size, using ARGB_8888 when it has any transparency and
     * the smaller RGB_565 when it is opaque.
     */
    public static Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        drawable.setBounds(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);

        Canvas canvas = new Canvas(bitmap);
        drawable.draw(canvas);
        return bitmap;
    }
}
