/*
 * Turns a local file path into the matching chat message content, chosen by the lower-cased file
 * extension: GIF, still image, video, or a generic file message otherwise.
 */
package com.rentedex.rongyun.utile;

import android.net.Uri;

import com.rentedex.cmp.common.utils.VideoUtil;
import com.rentedex.cmp.plugins.signature.utile.FilePathUtils;

import io.rong.imkit.message.VideoMessage;
import io.rong.imlib.model.MessageContent;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;

public class FileMessageUtil {
    /**获取文件消息对象*/
    public static MessageContent obtainMessageContentByFile(String filePath){
        final String suffix = FilePathUtils.getFileSuffix(filePath).toLowerCase();
        final String url = "file://"+filePath;
        final Uri uri = Uri.parse(url);
        if("gif".equals(suffix)){
            return GIFMessage.obtain(uri);
        }else if("jpg".equals(suffix)||
                    "jpeg".equals(suffix)||
                    "png".equals(suffix)){
            // The same file URI is passed in both URI positions.
            return ImageMessage.obtain(uri, uri,true);
        }else if("mp4".equals(suffix)||
                    "3gp".equals(suffix)||
                    "rmvb".equals(suffix)||
                    "avi".equals(suffix)){
            // The video duration is read from the file before the message is built, and the suffix
            // is stored as the type only when a message results.
            VideoMessage videoMessage = VideoMessage.obtain(uri, VideoUtil.getVideoInfo(uri).duration);
            if (videoMessage != null) videoMessage.setType(suffix);
            return videoMessage;
        }else{

            FileMessage fileMessage = FileMessage.obtain(uri);
            if(fileMessage != null){
                fileMessage.setType(suffix);
                return fileMessage;
            }
        }
        // Reached only when FileMessage.obtain returned null.
        return null;

    }


}
