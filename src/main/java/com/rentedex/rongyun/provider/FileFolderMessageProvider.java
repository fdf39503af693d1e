/*
 * Shows a shared folder as a localized summary string with the folder message's content text
 * filled in. There is no tap action.
 */
package com.rentedex.rongyun.provider;

import android.content.Context;

import com.rentedex.cmp.R;
import com.rentedex.rongyun.message.FolderMessage;

import io.rong.imkit.model.ProviderTag;

/**
 * Draws shared folders.
 */
@ProviderTag(messageContent = FolderMessage.class)
public class FileFolderMessageProvider extends BaseTextItemProvider<FolderMessage> {

    @Override
    protected CharSequence getText(Context context, FolderMessage content) {
        return context.getString(R.string.cmp_rc_folder_summary, content.getContent());
    }
}
