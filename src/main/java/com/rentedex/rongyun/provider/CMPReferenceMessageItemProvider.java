/*
 * Draws a chat bubble for a message that quotes another message: the quoted sender's name, the
 * newly typed text, and a preview of the quoted content chosen by its runtime type. newView
 * inflates the layout once and caches its views in a ViewHolder. bindView resets those views on
 * each bind and hands off to one set*Type method, which fills the preview and attaches click and
 * long-click listeners. Clicks lead to viewers: a web view for links, a picture pager for images,
 * a video player after a local-file check or a download, a file preview or online office page for
 * files, and an app web view for cards and merged records. The fields downloading, downloadVideo
 * and isCanOpen live on the provider instance, so every row bound by that instance shares them.
 */
package com.rentedex.rongyun.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.downloadManagement.DownLoadManager;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.lib_http.utile.GlideUtils;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.CMPBaseIntentUtil;
import com.rentedex.cmp.m3_base.utils.FeatureSupportControl;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.manager.app.ServerAppInfoManager;
import com.rentedex.cmp.utiles.intent.CMPIntentUtil;
import com.rentedex.rongyun.zx.ZhixinConfigUtile;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.R;
import io.rong.imkit.RongContext;
import io.rong.imkit.RongIM;
import io.rong.imkit.activity.FilePreviewActivity;
import io.rong.imkit.emoticon.AndroidEmoji;
import io.rong.imkit.message.BusinessCardMessage;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.message.MergeTransmitMessage;
import io.rong.imkit.message.OACardMessage;
import io.rong.imkit.message.VideoMessage;
import io.rong.imkit.model.GroupUserInfo;
import io.rong.imkit.model.ProviderTag;
import io.rong.imkit.model.UIMessage;
import io.rong.imkit.tools.RongWebviewActivity;
import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imkit.utils.FileTypeUtils;
import io.rong.imkit.utils.RongOnLineOpenFileUtil;
import io.rong.imkit.utils.TextViewUtils;
import io.rong.imkit.widget.DashLineView;
import io.rong.imkit.widget.EllipsizeTextView;
import io.rong.imkit.widget.ILinkClickListener;
import io.rong.imkit.widget.LinkTextViewMovementMethod;
import io.rong.imkit.widget.ReferAsyncImageView;
import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Group;
import io.rong.imlib.model.MentionedInfo;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.UserInfo;
import io.rong.message.FileMessage;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.RichContentMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The annotation ties this provider to CMPReferenceMessage content and sets the kit's progress and
 * read-state display flags for these bubbles.
 */
@ProviderTag(messageContent = CMPReferenceMessage.class, showProgress = false, showReadState = true)
public class CMPReferenceMessageItemProvider extends IContainerItemProvider.MessageProvider<CMPReferenceMessage> {
    /**
     * Log tag for the RLog error lines written when starting a web view or file preview activity
     * fails.
     */
    private static final String TAG = "CMPReferenceMessageItemProvider";
    //防止多次发起下载
    private boolean downloading = false;
    /**
     * Set by downloadFile just before a DownLoadManager download starts and cleared in that
     * download's onFinish or onError, so repeated taps during one download start only one
     * transfer.
     */
    private boolean downloadVideo = false;
    /**
     * Holds the result of the most recent onLineUsed permission lookup. tryOnLineOpen reads it
     * later, possibly from an asynchronous callback, so it carries whatever the last lookup
     * stored.
     */
    private boolean isCanOpen = true;
    /**
     * Views found once in newView and stored in the root view's tag, so bindView can reuse them
     * for a recycled row without calling findViewById again.
     */
    private static class ViewHolder {
        LinearLayout containerView;
        DashLineView dvLine;
        TextView referenceName;
        TextView referenceContent;
        EllipsizeTextView fileName;
        TextView referenceSendContent;
        ReferAsyncImageView referenceImg;
        ImageView fileTypeImage;
        /**
         * Play-icon overlay, made visible only by setVideoType.
         */
        ImageView playImage;
    }

    @Override
    public View newView(Context context, ViewGroup group) {
        // Inflated with no parent, so the layout root's own layout params are not applied here.
        // The cast below requires the layout root to be a LinearLayout, or newView throws
        // ClassCastException.
        View view = LayoutInflater.from(context).inflate(R.layout.cmp_rc_message_reference, null);
        ViewHolder holder = new ViewHolder();
        holder.containerView = (LinearLayout) view;
        holder.dvLine = (DashLineView) view.findViewById(R.id.dv_line);
        // Ids come from two different R classes, the kit's and the app's, so all of these ids must
        // exist in the merged resources.
        holder.referenceName = (TextView) view.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_name);
        holder.referenceContent = (TextView) view.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_content);
        holder.fileName = (EllipsizeTextView) view.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_file_name);
        holder.referenceSendContent = (TextView) view.findViewById(com.rentedex.cmp.R.id.rc_msg_tv_reference_send_content);
        holder.referenceImg = (ReferAsyncImageView) view.findViewById(com.rentedex.cmp.R.id.rc_msg_iv_reference);
        holder.fileTypeImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image_refer);
        holder.playImage = (ImageView) view.findViewById(R.id.rc_msg_iv_file_type_image_play);
        // bindView reads this holder back through getTag, so newView must set the tag before any
        // bind.
        view.setTag(holder);

        return view;
    }

    @Override
    public void bindView(View view, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        ViewHolder holder = (ViewHolder) view.getTag();
        // Rows are recycled, so texts are cleared and the file, play and name views are hidden
        // first. Each type branch below then shows only the views its preview needs.
        holder.referenceName.setText("");
        holder.referenceContent.setText("");
        holder.referenceSendContent.setText("");
        holder.fileName.setVisibility(View.GONE);
        holder.fileTypeImage.setVisibility(View.GONE);
        holder.playImage.setVisibility(View.GONE);
        holder.referenceSendContent.setVisibility(View.VISIBLE);

        // Message direction picks the bubble side, the quoted-name colour and the dash line colour
        // together, so sent and received bubbles never mix styles.
        if (message.getMessageDirection() == io.rong.imlib.model.Message.MessageDirection.SEND) {
            holder.containerView.setBackgroundResource(cn.jzvd.R.drawable.rc_ic_bubble_right);
            holder.referenceName.setTextColor(ContextCompat.getColor(view.getContext(), com.rentedex.cmp.R.color.rc_reference_sent_title));
            holder.dvLine.setLineColor(Color.parseColor("#F8F8F8"));
        } else {
            holder.containerView.setBackgroundResource(com.rentedex.cmp.R.drawable.rc_ic_bubble_left);
            holder.referenceName.setTextColor(ContextCompat.getColor(view.getContext(), com.rentedex.cmp.R.color.rc_reference_received_title));
            holder.dvLine.setLineColor(Color.parseColor("#E4E4E4"));
        }

        // The label becomes "name:" when a display name is found and an empty string when the
        // lookup returns null. For example, user "Ann" gives "Ann:".
        if (referenceMessage.getUserId() != null) {
            String name = getDisplayName(message, referenceMessage.getUserId());
            holder.referenceName.setText(name == null ? "" : name + ":");
        }

        // The new text goes through the send-side cache (isSendMessage true) and is the only text
        // rendered with the message's mention info.
        if (referenceMessage.getEditSendText() != null) {
            setTextContent(holder.referenceSendContent, message, referenceMessage.getEditSendText(), true, referenceMessage.getMentionedInfo());
            setMovementMethod(view, message, holder.referenceSendContent);
        }

        // With no quoted content, only the name and new text remain. The image is hidden and no
        // type branch runs.
        if (referenceMessage.getReferenceContent() == null) {
            holder.referenceImg.setVisibility(View.GONE);
            return;
        }

        // Defaults for the one-line, centred-name layout used by the video, image, GIF and file
        // previews. The text, rich, quote, card and merge branches override some of these values
        // after their set*Type call.
        holder.referenceContent.setMaxLines(1);
        holder.referenceName.setGravity(Gravity.CENTER);
        // Dispatch by runtime type of the quoted content. Each set*Type method repeats the
        // instanceof check and returns early on a mismatch.
        if (referenceMessage.getReferenceContent() instanceof TextMessage) {
            setTextType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            // A quoted plain text may wrap to up to 1000 lines, while the other text-like previews
            // below are capped at 2.
            holder.referenceContent.setMaxLines(1000);
            holder.referenceName.setGravity(Gravity.TOP);
            holder.referenceImg.setVisibility(View.GONE);
            // Runs after setTextType, so this listener-aware link handler replaces the simpler one
            // installed by setReferenceContentAction for plain-text quotes.
            setMovementMethod(view, message, holder.referenceContent);
        } else if (referenceMessage.getReferenceContent() instanceof VideoMessage) {
            setVideoType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.GONE);
            holder.referenceImg.setVisibility(View.VISIBLE);
        } else if (referenceMessage.getReferenceContent() instanceof ImageMessage) {
            setImageType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.GONE);
            holder.referenceImg.setVisibility(View.VISIBLE);
        } else if (referenceMessage.getReferenceContent() instanceof GIFMessage) {
            setGIFType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.GONE);
            holder.referenceImg.setVisibility(View.VISIBLE);
        } else if (referenceMessage.getReferenceContent() instanceof FileMessage) {
            setFileType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceImg.setVisibility(View.GONE);
        } else if (referenceMessage.getReferenceContent() instanceof RichContentMessage) {
            setRichType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setMaxLines(2);
            holder.referenceName.setGravity(Gravity.TOP);
            holder.referenceContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.referenceImg.setVisibility(View.GONE);
        } else if (referenceMessage.getReferenceContent() instanceof CMPReferenceMessage) {
            setReferenceType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setMaxLines(2);
            holder.referenceImg.setVisibility(View.GONE);
        } else if (referenceMessage.getReferenceContent() instanceof OACardMessage) {
            setOACardType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setMaxLines(2);
            holder.referenceName.setGravity(Gravity.TOP);
            holder.referenceContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.referenceImg.setVisibility(View.GONE);
        } else if (referenceMessage.getReferenceContent() instanceof BusinessCardMessage) {
            setBusCardType(view, holder, position, referenceMessage, message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setMaxLines(2);
            holder.referenceName.setGravity(Gravity.TOP);
            holder.referenceContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.referenceImg.setVisibility(View.GONE);
        } else if (referenceMessage.getReferenceContent() instanceof MergeTransmitMessage) {
            setMergeMessageType(view,holder,position,referenceMessage,message);
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setMaxLines(2);
            holder.referenceName.setGravity(Gravity.TOP);
            holder.referenceContent.setEllipsize(TextUtils.TruncateAt.END);
            holder.referenceImg.setVisibility(View.GONE);
        } else {
            // Types with no branch show a placeholder string and no image.
            holder.referenceContent.setVisibility(View.VISIBLE);
            holder.referenceContent.setText(com.rentedex.cmp.R.string.rc_message_unknown);
            holder.referenceImg.setVisibility(View.GONE);
        }
    }

    /**
     * Link taps in the given text view first go to the kit's conversation behaviour listener, or
     * to the click listener only when no behaviour listener is registered. Only one of the two is
     * consulted.
     */
    private void setMovementMethod(final View view, final UIMessage message, TextView referenceContent) {
        referenceContent.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                boolean result = false;

                RongIM.ConversationBehaviorListener listener = RongContext.getInstance().getConversationBehaviorListener();

                RongIM.ConversationClickListener clickListener = RongContext.getInstance().getConversationClickListener();

                if (listener != null) {
                    result = listener.onMessageLinkClick(view.getContext(), link);

                } else if (clickListener != null) {
                    result = clickListener.onMessageLinkClick(view.getContext(), link, message.getMessage());
                }

                // A link stops here only when a registered listener reports it handled. Otherwise
                // it falls through to the built-in web handling below.
                if (listener != null || clickListener != null) {
                    if (result) {
                        return true;
                    }
                }


                String str = link.toLowerCase();
                if (str.startsWith("http") || str.startsWith("https")) {
                    // Restricting the implicit action to this app's package means only this app's
                    // web view activity can receive the URL.
                    Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                    intent.setPackage(view.getContext().getPackageName());
                    intent.putExtra("url", link);
                    view.getContext().startActivity(intent);
                    return true;
                }

                // Links without an http prefix, such as mail or phone links, are reported
                // unhandled here.
                return false;
            }
        }));
    }

    /**
     * Rich-content quotes show the localized link label plus the title, coloured as one span.
     * Tapping the text opens the kit's web view activity with the content URL.
     */
    private void setRichType(View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        final RichContentMessage content;
        // Clears a click listener left by an earlier bind of this recycled view before deciding
        // whether to set a new one.
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage != null && referenceMessage.getReferenceContent() != null) {
            content = (RichContentMessage) referenceMessage.getReferenceContent();
            String target = view.getContext().getString(com.rentedex.cmp.R.string.rc_reference_link) + " " + content.getTitle();
            SpannableStringBuilder style = new SpannableStringBuilder(target);
            ForegroundColorSpan span = new ForegroundColorSpan(view.getContext().getResources().getColor(com.rentedex.cmp.R.color.rc_reference_text_link_color));
            // The colour covers the whole label plus title. EXCLUSIVE_EXCLUSIVE keeps text later
            // inserted at either end uncoloured.
            style.setSpan(span, 0, style.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The return value is not used, so the builder passed in is what gets displayed.
            AndroidEmoji.ensure(style);
            holder.referenceContent.setText(style);
            holder.referenceContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A failure to start the web view is logged instead of crashing the click.
                    try {
                        Intent intent = new Intent(v.getContext(), RongWebviewActivity.class);
                        intent.setPackage(v.getContext().getPackageName());
                        intent.putExtra("url", content.getUrl());
                        v.getContext().startActivity(intent);
                    } catch (Exception e) {
                        RLog.e(TAG, "exception: " + e);
                    }
                }
            });
            // Forwards long presses on the inner text views to the bubble's root view, so they act
            // like a long press on the bubble. This pattern repeats in every preview type.
            holder.referenceContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return view.performLongClick();
                }
            });
            holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return view.performLongClick();
                }
            });
        }
    }


    /**
     * File quotes show an icon picked from the file name and the name itself. Both views open the
     * file through clickFileMessage.
     */
    private void setFileType(final View view, final ViewHolder holder, int position, final CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        final FileMessage content;
        if (referenceMessage != null && referenceMessage.getReferenceContent() != null) {
            content = (FileMessage) referenceMessage.getReferenceContent();
            holder.fileTypeImage.setVisibility(View.VISIBLE);
            holder.fileName.setVisibility(View.VISIBLE);
            // The icon is chosen from the file name alone, so a name without a known extension
            // gets FileTypeUtils' default for unknown names.
            holder.fileTypeImage.setImageResource(FileTypeUtils.fileTypeImageId(view.getContext(), content.getName()));
            String fileName = content.getName();
            holder.fileName.setAdaptiveText(fileName);
            holder.fileTypeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The content is read from the reference message at click time instead of
                    // reusing the instance captured at bind time.
                    FileMessage referenceContent = (FileMessage) referenceMessage.getReferenceContent();
                    clickFileMessage(v, referenceContent, referenceMessage, message);
                }
            });
            holder.fileName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FileMessage referenceContent = (FileMessage) referenceMessage.getReferenceContent();
                    clickFileMessage(v, referenceContent, referenceMessage, message);
                }
            });

            holder.referenceContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return view.performLongClick();
                }
            });
            holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    return view.performLongClick();
                }
            });
        }
    }

    /**
     * GIF quotes are sized to the preview height, always loaded from the server attachment URL,
     * and open the picture pager on tap.
     */
    private void setGIFType(final View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null || !(referenceMessage.getReferenceContent() instanceof GIFMessage)) {
            return;
        }
        final GIFMessage content = (GIFMessage) referenceMessage.getReferenceContent();

        // The GIF's declared width and height are scaled by getParamsValue. For example, at
        // density 2 a 400x200 GIF becomes 216x108 px.
        int[] params = getParamsValue(view.getContext(), content.getWidth(), content.getHeight());
        holder.referenceImg.setLayoutParam(params[0], params[1]);

        loadGif(view, content.getMediaUrl(), holder);

        holder.referenceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pager receives the quoting message (message.getMessage()), not a lookup of
                // the quoted one.
                Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
                intent.setPackage(v.getContext().getPackageName());
                intent.putExtra("message", message.getMessage());
                v.getContext().startActivity(intent);
            }
        });

        holder.referenceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
        holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
    }

    /**
     * Image quotes prefer the thumbnail URI, then the local path. A URI whose file is missing on
     * the device is dropped, so loadImage falls back to the server URL built from the media URL.
     */
    private void setImageType(final View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null || !(referenceMessage.getReferenceContent() instanceof ImageMessage)) {
            return;
        }
        final ImageMessage content = (ImageMessage) referenceMessage.getReferenceContent();
        Uri uri = null;
        if (content.getThumUri() != null) {
            uri = content.getThumUri();
        } else if (content.getLocalPath() != null) {
            uri = content.getLocalPath();
        }
        if (!FileUtils.isFileExistsWithUri(view.getContext(), uri)) {
            uri = null;
        }
        // A missing local URI is passed as null, and loadImage treats null or empty as "use the
        // server URL".
        loadImage(view, uri != null ? uri.toString() : null, content.getMediaUrl(), holder);
        holder.referenceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("io.rong.imkit.intent.action.picturepagerview2");
                intent.setPackage(v.getContext().getPackageName());
                intent.putExtra("message", message.getMessage());
                v.getContext().startActivity(intent);

            }
        });

        holder.referenceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
        holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
    }

    /**
     * The video preview bitmap is taken, in order, from the local thumbnail file, the Base64
     * thumbnail in the message, or a default drawable. Tapping it looks up the original message so
     * playback can use full message data.
     */
    private void setVideoType(final View view, ViewHolder holder, int position, final CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof VideoMessage)) {
            return;
        }
        final VideoMessage content = (VideoMessage) referenceMessage.getReferenceContent();
        Bitmap bitmap;
        if (content.getLocalImagePath() != null && new File(content.getLocalImagePath().toString().substring(7)).exists()) {
            bitmap = BitmapFactory.decodeFile(content.getLocalImagePath().toString().substring(7));
        } else {
            if (content.getBase64() == null) {
                bitmap = drawableToBitmap(view.getContext().getResources().getDrawable(com.rentedex.cmp.R.drawable.jz_video_default));
            } else {
                // The thumbnail text is decoded with Base64.DEFAULT. BitmapFactory returns null
                // for bytes it cannot decode.
                byte[] imgBytes = Base64.decode(content.getBase64(), Base64.DEFAULT);
                bitmap = BitmapFactory.decodeByteArray(imgBytes, 0, imgBytes.length);
            }
        }


        // The real bitmap size drives layout. For example, a 320x180 thumbnail at density 2 scales
        // to 192x108 px.
        int height = bitmap.getHeight();
        int width = bitmap.getWidth();

        int[] params = getParamsValue(view.getContext(), width, height);
        holder.referenceImg.setLayoutParam(params[0], params[1]);
        BitmapDrawable drawable = new BitmapDrawable(view.getContext().getResources(), bitmap);
        holder.referenceImg.setImageDrawable(drawable);
        holder.playImage.setVisibility(View.VISIBLE);

        holder.referenceImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Fetches the quoted message by its UID. A VideoMessage result uses the
                    // three-argument clickVideo with the full Message. A non-video result, a
                    // lookup error or an exception thrown by the call all use the two-argument
                    // path built from the reference content.
                    RongIMClient.getInstance().getMessageByUid(referenceMessage.getReferMsgUId(), new RongIMClient.ResultCallback<Message>() {
                        @Override
                        public void onSuccess(Message message) {
                            // This callback's message parameter shadows the outer UIMessage, so
                            // here it is the fetched quoted message.
                            if (message != null && message.getContent() instanceof VideoMessage) {
                                clickVideo(v, (VideoMessage) message.getContent(), message);
                            } else {
                                clickVideo(v, content);
                            }

                        }

                        @Override
                        public void onError(RongIMClient.ErrorCode e) {
                            clickVideo(v, content);
                        }
                    });
                } catch (Exception e) {
                    clickVideo(v, content);
                }

            }
        });

        holder.referenceImg.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
        holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
    }

    /**
     * Plain-text quotes render through the reference-side cache with no mention info, then get the
     * shared long-click and link handlers.
     */
    private void setTextType(final View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof TextMessage)) {
            return;
        }
        TextMessage content = (TextMessage) referenceMessage.getReferenceContent();

        setTextContent(holder.referenceContent, message, content.getContent(), false, null);

        setReferenceContentAction(view, holder, position, referenceMessage, message);

    }

    /**
     * Shared by text, nested-quote and OA card previews. Unlike setMovementMethod, this link
     * handler consults no conversation listener and opens http(s) links directly in the web view.
     */
    private void setReferenceContentAction(final View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, final UIMessage message) {
        holder.referenceContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
        holder.referenceSendContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return view.performLongClick();
            }
        });
        holder.referenceContent.setMovementMethod(new LinkTextViewMovementMethod(new ILinkClickListener() {
            @Override
            public boolean onLinkClick(String link) {
                String str = link.toLowerCase();
                if (str.startsWith("http") || str.startsWith("https")) {
                    Intent intent = new Intent("io.rong.imkit.intent.action.webview");
                    intent.setPackage(view.getContext().getPackageName());
                    intent.putExtra("url", link);
                    view.getContext().startActivity(intent);
                    return true;
                }

                return false;
            }
        }));
    }

    /**
     * Nested quotes show the inner quote's new text through the reference-side cache.
     */
    private void setReferenceType(View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        holder.referenceContent.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof CMPReferenceMessage)) {
            return;
        }
        CMPReferenceMessage content = (CMPReferenceMessage) referenceMessage.getReferenceContent();

        setTextContent(holder.referenceContent, message, content.getEditSendText(), false, null);

        setReferenceContentAction(view, holder, position, referenceMessage, message);
    }

    /**
     * OA卡片消息
     */
    private void setOACardType(View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        // File previews set a click listener on this same icon view, so it is cleared first.
        // Otherwise a card row recycled from a file row would still open the old file.
        holder.fileTypeImage.setOnClickListener(null);
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof OACardMessage)) {
            return;
        }

        final OACardMessage cardMessage = (OACardMessage) referenceMessage.getReferenceContent();
        String icon = null;
        // The card's own icon is resolved against getServerurlForRentedex. The fallback app icon is
        // resolved against getServerurl, a different base. The icon view stays hidden, as bindView
        // left it, when neither is found.
        if (!TextUtils.isEmpty(cardMessage.getAppIconUrl())) {
            icon = ServerInfoManager.getServerInfo().getServerurlForRentedex() + cardMessage.getAppIconUrl();
        } else {
            // The fallback looks up the app by the card's message category with type "default" and
            // needs a non-empty "iconUrl" entry.
            Map appInfo = ServerAppInfoManager.getAppInfoByIdAndType(cardMessage.getMessageCategory(), "default");
            if (appInfo != null && appInfo.containsKey("iconUrl") && !TextUtils.isEmpty((String) appInfo.get("iconUrl"))) {
                icon = ServerInfoManager.getServerInfo().getServerurl() + (String) appInfo.get("iconUrl");
            }
        }
        // The card's message content becomes the preview text. The icon, if any, loads separately
        // through GlideUtils with session handling.
        holder.referenceContent.setText(cardMessage.getMessageContent());
        if (icon != null) {
            holder.fileTypeImage.setVisibility(View.VISIBLE);
            GlideUtils.loadWithSession(view.getContext(), icon, holder.fileTypeImage);
        }

        // The click listener is attached after the shared link and long-click setup, so tapping
        // the text opens the card through openMessageCard.
        setReferenceContentAction(view, holder, position, referenceMessage, message);
        holder.referenceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMessageCard(v, cardMessage);
            }
        });
    }

    /**
     * 名片
     */
    private void setBusCardType(View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof BusinessCardMessage)) {
            return;
        }

        BusinessCardMessage cardMessage = (BusinessCardMessage) referenceMessage.getReferenceContent();
        // Business-card quotes show only the card's name as preview text.
        holder.referenceContent.setText(cardMessage.getName());
        holder.referenceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * 合并转发
     */
    private void setMergeMessageType(View view, ViewHolder holder, int position, CMPReferenceMessage referenceMessage, UIMessage message) {
        if (referenceMessage == null || referenceMessage.getReferenceContent() == null
                || !(referenceMessage.getReferenceContent() instanceof MergeTransmitMessage)) {
            return;
        }

        MergeTransmitMessage cardMessage = (MergeTransmitMessage) referenceMessage.getReferenceContent();
        // Merged-forward quotes show the record title. Tapping sends the record id and its
        // conversation to an app web view page.
        holder.referenceContent.setText(cardMessage.getTitle());
        holder.referenceContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                JSONObject params = new JSONObject();
                try{
                    // Builds {"messageid": id, "targetInfo": {"targetType": type name, "targetId":
                    // target}} for the record detail page.
                    params.put("messageid",cardMessage.getChatContentId());
                    JSONObject targetInfo = new JSONObject();
                    // The conversation type and target come from the quoting message, which
                    // identify the conversation the record belongs to.
                    targetInfo.put("targetType",message.getConversationType().getName());
                    targetInfo.put("targetId",message.getTargetId());
                    params.put("targetInfo",targetInfo);
                    CMPIntentUtil.startAppWebview(view.getContext(), "61",params.toString(),"","messageRecord","detail");
                }catch (JSONException e){
                    // Only put can throw here. On failure the stack trace is printed and no page
                    // opens.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Whole-bubble clicks do nothing here. All actions come from listeners the set*Type methods
     * attach to inner views.
     */
    @Override
    public void onItemClick(View view, int position, CMPReferenceMessage referenceMessage, UIMessage message) {

    }

    @Override
    public Spannable getContentSummary(CMPReferenceMessage referenceMessage) {
        // The conversation-list summary uses only the new text, not the quoted content.
        return new SpannableString(AndroidEmoji.ensure(referenceMessage.getEditSendText()));
    }

    private void setTextContent(final TextView textView, final UIMessage data, final String text, final boolean isSendMessage, MentionedInfo mentionedInfo) {
        // The message id is stored in the view's tag so a late callback can tell whether this view
        // still shows the same message.
        textView.setTag(data.getMessageId());
        // Two separate caches on the UIMessage keep the new text and the quoted text from
        // overwriting each other's spannable.
        if (isSendMessage) {
            if (data.getContentSpannable() == null) {
                // The cache is filled with what getSpannable returns right away. The callback may
                // later replace it with the finished spannable.
                data.setContentSpannable(TextViewUtils.getSpannable(text, mentionedInfo,
                        new TextViewUtils.RegularCallBack() {
                            @Override
                            public void finish(SpannableStringBuilder spannable) {
                                data.setContentSpannable(spannable);
                                // If the recycled view now shows another message, the tag no
                                // longer matches and the cached value is only stored, not shown.
                                // equals compares the stored id with the autoboxed current id.
                                if (textView.getTag().equals(data.getMessageId())) {
                                    // The update is posted to the view rather than set directly
                                    // from the callback.
                                    textView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setText(data.getContentSpannable());
                                        }
                                    });
                                }
                            }
                        }));
            }
            // Shows whatever is cached now. A later callback refreshes the view only while the tag
            // still matches.
            textView.setText(data.getContentSpannable());
        } else {
            if (data.getReferenceContentSpannable() == null) {
                data.setReferenceContentSpannable(TextViewUtils.getSpannable(text, mentionedInfo,
                        new TextViewUtils.RegularCallBack() {
                            @Override
                            public void finish(SpannableStringBuilder spannable) {
                                data.setReferenceContentSpannable(spannable);
                                if (textView.getTag().equals(data.getMessageId())) {
                                    textView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            textView.setText(data.getReferenceContentSpannable());
                                        }
                                    });
                                }
                            }
                        }));
            }
            // Quoted-text counterpart of the line above, reading the reference-side cache.
            textView.setText(data.getReferenceContentSpannable());
        }
    }

    /**
     * Resolves a display name only when the message has a sender id. In group conversations the
     * group nickname is used first, and it is returned even if it is null. Otherwise the user's
     * name is used, or null if nothing is known.
     */
    private String getDisplayName(UIMessage message, String userId) {
        String name = null;
        if (message.getSenderUserId() != null) {

            // For example, in a group where user "u1" has no group entry, the lookup falls through
            // to the user's own name.
            if (message.getConversationType().equals(io.rong.imlib.model.Conversation.ConversationType.GROUP)) {
                GroupUserInfo groupUserInfo = RongUserInfoManager.getInstance().getGroupUserInfo(message.getTargetId(), userId);
                if (groupUserInfo != null) {
                    name = groupUserInfo.getNickname();
                    return name;
                }
            }
            UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
            if (userInfo != null) {
                name = userInfo.getName();
            }
        }
        return name;
    }

    /**
     * Drawable 转换 bitmap
     */
    public Bitmap drawableToBitmap(Drawable drawable) {
        // 取 drawable 的宽
        int width = drawable.getIntrinsicWidth();
        // 取 drawable 的高
        int height = drawable.getIntrinsicHeight();
        // 取 drawable 的颜色格式
        Bitmap.Config config = drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        // 建立对应 bitmap
        Bitmap bitmap = Bitmap.createBitmap(width, height, config);
        // 建立对应 bitmap 的画布
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the new bitmap so draw fills the whole canvas. For example, an opaque
        // 96x96 drawable yields a 96x96 RGB_565 bitmap.
        drawable.setBounds(0, 0, width, height);
        // 把 drawable 内容画到画布中
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Plays a local file through the video player action with the full Message. If there is no
     * local file, it starts the kit's media download instead. The download callbacks only log and
     * reset the flag and open nothing themselves.
     */
    public void clickVideo(View v, VideoMessage content, final Message rongMessage) {
        if (content.getLocalPath() != null) {
            String filePath = content.getLocalPath().toString();
            if (filePath.toLowerCase().startsWith("file://")) {
                filePath = filePath.substring(7);
            }

            if (new File(filePath).exists()) {
                // This intent has no package restriction, unlike the player intents in the
                // two-argument path.
                Intent intent = new Intent("com.rentedex.cmp.message.videoplayer");
                intent.putExtra("message", rongMessage);
                v.getContext().startActivity(intent);
                return;
            }

        }
        // The download-in-progress guard is shared by all rows on this provider, so while one
        // video downloads, taps on any other video's three-argument path are ignored.
        if (downloading) {
            return;
        }
        downloading = true;
        RongIM.getInstance().downloadMediaMessage(rongMessage, new IRongCallback.IDownloadMediaMessageCallback() {
            @Override
            public void onSuccess(Message message) {
                LogUtils.d("huohuohuo", "onSuccess");
                downloading = false;
            }

            @Override
            public void onProgress(Message message, int progress) {
                LogUtils.d("huohuohuo", "onProgress: " + progress);
                // Progress events keep the flag set while the download runs.
                downloading = true;
            }

            @Override
            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                LogUtils.d("huohuohuo", "onError");
                downloading = false;
            }

            @Override
            public void onCanceled(Message message) {
                LogUtils.d("huohuohuo", "onCanceled");
                downloading = false;
            }
        });
    }

    /**
     * Opens a local copy with the new player action or the system video intent, depending on the
     * feature switch. Otherwise it downloads the attachment through DownLoadManager and opens it
     * when finished.
     */
    public void clickVideo(View v, VideoMessage content) {
        if (content.getLocalPath() != null) {
            String filePath = content.getLocalPath().toString();
            if (filePath.toLowerCase().startsWith("file://")) {
                filePath = filePath.substring(7);
            }

            if (new File(filePath).exists()) {
                Intent intent = null;
                if (FeatureSupportControl.isFileSelectTypeNew()) {
                    intent = new Intent("com.rentedex.cmp.cmpvideoplayer");
                    intent.setPackage(v.getContext().getPackageName());
                    intent.putExtra("uri", Uri.fromFile(new File(filePath)));
                    intent.putExtra("share", false);
                    intent.putExtra("collect", false);
                    intent.putExtra("save", false);
                } else {
                    intent = CMPBaseIntentUtil.getVideoFileIntent(v.getContext(), filePath);
                }
                v.getContext().startActivity(intent);
                return;
            }

        }

        // Without a media URL no attachment address can be built, so a parse error toast is shown.
        if (content.getMediaUrl() == null) {
            ToastCommonUtil.showToast(v.getContext().getString(R.string.parse_param_error));
            return;
        }
        // For example, media URL "abc" gives base + "/rest/attachment/file/abc?ucFlag=yes".
        String attachmentUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex()
                + "/rest/attachment/file/"
                + content.getMediaUrl().toString()
                + "?ucFlag=yes";
        DownLoadManager.ActionInfo actionInfo = new DownLoadManager.ActionInfo();
        actionInfo.path = attachmentUrl;
        DownLoadManager.ActionInfo.ActionExtBean actionExtBean = new DownLoadManager.ActionInfo.ActionExtBean();
        actionExtBean.fileId = content.getMediaUrl().toString();
        // lastModified is the current time in milliseconds, written as a decimal string.
        actionExtBean.lastModified = "" + System.currentTimeMillis();
        actionExtBean.origin = attachmentUrl;
        actionInfo.setExtData(actionExtBean);
        // Prefixing the media URL keeps attachments with the same name apart. For example, "abc" +
        // "clip.mp4" gives "abc" + "clip.mp4" joined as one name.
        actionInfo.setFilename(content.getMediaUrl() + content.getName());
        downloadFile(v.getContext(), actionInfo);
    }

    /**
     * Opens the cached copy in the attachment directory when it exists. Otherwise it starts one
     * download and opens the file from onFinish.
     */
    public void downloadFile(final Context activity, final DownLoadManager.ActionInfo downLoadInfo) {
        File fileDirs = FilePathUtils.getAttachment(activity);
        // The file name is passed through FilePathUtils.getFileName, so the cache-hit check and
        // the download target use the same file.
        File file = new File(fileDirs, FilePathUtils.getFileName(downLoadInfo.getFilename()));
        downLoadInfo.setFileDownload(file);
        // A zero-length file is not treated as a cached copy and is downloaded again.
        if (file.exists() && file.length() > 0) {
            openVideoByPath(activity, file.getAbsolutePath());
        } else {
            DownLoadManager.DownloadListener downloadListener = new DownLoadManager.DownloadListener() {
                @Override
                public void onFinish(String path) {
                    downloadVideo = false;
                    openVideoByPath(activity, path);
                }

                @Override
                public void onError(JSONObject errorInfo) {
                    downloadVideo = false;
                    String errorMsg = null;
                    try {
                        errorMsg = errorInfo.getString("message");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shows the server's "message" field when present. If it is missing or
                    // unreadable, a generic error string is shown.
                    ToastCommonUtil.showToast(activity, TextUtils.isEmpty(errorMsg) ? activity.getString(R.string.msg_error) : errorMsg);
                }

                @Override
                public void onProgressChanged(int total, long millisUntilFinished, long speed) {
                }

            };
            // The listener is built first, but a download already in progress makes this tap
            // return silently.
            if (downloadVideo) {
                return;
            }
            downloadVideo = true;
            // downloadVideo is set before startDownload and cleared only by this download's
            // onFinish or onError.
            DownLoadManager.startDownload(downLoadInfo, downloadListener, true, true);
        }
    }


    /**
     * Chooses the player the same way as the local-file branch of the two-argument clickVideo, for
     * a path supplied by the downloader or the cache.
     */
    private void openVideoByPath(Context context, String path) {
        Intent intent = null;
        if (FeatureSupportControl.isFileSelectTypeNew()) {
            intent = new Intent("com.rentedex.cmp.cmpvideoplayer");
            intent.setPackage(context.getPackageName());
            intent.putExtra("uri", Uri.fromFile(new File(path)));
            intent.putExtra("share", false);
            intent.putExtra("collect", false);
            intent.putExtra("save", false);
        } else {
            intent = CMPBaseIntentUtil.getVideoFileIntent(context, path);
        }
        context.startActivity(intent);
    }

    private void openImageByPath(Context context, String path) {
        // The given path is treated as an attachment id and wrapped in the same attachment URL
        // pattern used for video and GIF.
        String url = ServerInfoManager.getServerInfo().getServerurlForRentedex()
                + "/rest/attachment/file/"
                + path
                + "?ucFlag=yes";

        Intent intent = CMPBaseIntentUtil.getRongTouchGalleryIntent(context, url, false);
        context.startActivity(intent);
    }

    /**
     * With an empty thumbnail, media URL "abc" loads base +
     * "/rest/attachment/file/abc?ucFlag=yes". A null media URL leaves the id segment empty.
     */
    private void loadImage(View view, String thumbUrl, Uri url, ViewHolder holder) {
        thumbUrl = TextUtils.isEmpty(thumbUrl) ? ServerInfoManager.getServerInfo().getServerurlForRentedex()
                + "/rest/attachment/file/"
                + (url != null ? url.toString() : "")
                + "?ucFlag=yes" : thumbUrl;
        holder.referenceImg.setResource(Uri.parse(thumbUrl));
    }

    private void loadGif(View view, Uri url, ViewHolder holder) {
        // GIFs always load from the server, even when a local copy exists. A null URL gives
        // "/rest/attachment/file/?ucFlag=yes" on the base.
        String imgUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex()
                + "/rest/attachment/file/"
                + (url != null ? url.toString() : "")
                + "?ucFlag=yes";

        GlideApp.with(view.getContext()).load(imgUrl).into(holder.referenceImg);
    }

    /**
     * Prefers the stored quoted message, found by UID, for preview, so the intent carries its
     * progress and full Message. A missing, non-file or failed lookup falls back to the copy
     * embedded in the reference.
     */
    private void clickFileMessage(final View view, final FileMessage content, final CMPReferenceMessage referenceMessage, final UIMessage uiMessage) {
        RongIMClient.getInstance().getMessageByUid(referenceMessage.getReferMsgUId(), new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {
                if (message != null && message.getContent() instanceof FileMessage) {
                    FileMessage mFileMessage = (FileMessage) message.getContent();
                    try {
                        Intent intent = new Intent();
                        intent.setClass(view.getContext(), FilePreviewActivity.class);
                        intent.setPackage(view.getContext().getPackageName());
                        intent.putExtra("FileMessage", mFileMessage);
                        intent.putExtra("Message", message);
                        intent.putExtra("Progress", mFileMessage.progress);
                        // Both paths end in onLineUsed, which decides between the online office
                        // page and the local preview intent.
                        onLineUsed(view.getContext(), mFileMessage, intent, uiMessage);
                    } catch (Exception e) {
                        RLog.e(TAG, "exception: " + e);
                    }

                } else {
                    openFileMessageByReference(view, content, referenceMessage, uiMessage);
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                openFileMessageByReference(view, content, referenceMessage, uiMessage);
            }
        });
    }

    private void openFileMessageByReference(View view, FileMessage content, CMPReferenceMessage referenceMessage, UIMessage message) {
        try {
            // Without a media URL the embedded file cannot be fetched, so a parse error toast is
            // shown.
            if (content == null || content.getMediaUrl() == null) {
                ToastCommonUtil.showToast(view.getContext().getString(R.string.parse_param_error));
                return;
            }
            Intent intent = new Intent();
            intent.setClass(view.getContext(), FilePreviewActivity.class);
            intent.setPackage(view.getContext().getPackageName());
            intent.putExtra("FileMessage", content);
            // In the fallback, the "Message" extra is the quoting message, not the quoted one.
            intent.putExtra("Message", message.getMessage());
            onLineUsed(view.getContext(), content, intent, message);
        } catch (Exception e) {
            RLog.e(TAG, "exception: " + e);
        }
    }

    /**
     * The preview height is fixed at 54dp and the width follows the aspect ratio, capped at 108dp.
     * For example, at density 2 a 400x200 image gives 216x108 px, and 1000x200 is capped at
     * 216x108.
     */
    private int[] getParamsValue(Context context, int width, int height) {
        int imageMaxWidth = dip2px(context, 108f);
        int containHeight = dip2px(context, 54f);
        // scale the width to the fixed height, capped at the maximum width
        int scaledWidth = Math.round(width / ((float) height / containHeight));
        return new int[]{Math.min(scaledWidth, imageMaxWidth), containHeight};
    }


    public int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel. For example, 54dp at density
        // 2.75 gives 148.5 + 0.5 = 149 px.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 在线编辑文件
     */
    public void onLineUsed(final Context ctx, final FileMessage mFileMessage, final Intent intent, final UIMessage message) {
        // The open permission is looked up per conversation type and target and stored on the
        // shared field that tryOnLineOpen reads.
        isCanOpen = ZhixinConfigUtile.getCanReceiveFile(message.getConversationType(), message.getTargetId());
        //文件消息用URL跳转到H5。
        if (mFileMessage != null && mFileMessage.getMediaUrl() != null && !TextUtils.isEmpty(mFileMessage.getMediaUrl().toString()) && !TextUtils.isEmpty(mFileMessage.getName())) {
            // Files larger than 52428800 skip the online-edit lookup and get the local preview
            // decision.
            if (mFileMessage.getSize() > 52428800) {
                tryOnLineOpen(ctx, null, intent, message, mFileMessage);
            } else {
                // The extension is the text after the last dot, such as "docx" for "report.docx".
                // A name without a dot passes the whole name, because lastIndexOf gives -1 and the
                // substring then starts at 0.
                RongOnLineOpenFileUtil.onLineUsed(null, (mFileMessage.getName().substring(mFileMessage.getName().lastIndexOf(".") + 1)), mFileMessage.getMediaUrl().toString(), new RongOnLineOpenFileUtil.OfficeCall() {
                    @Override
                    public void call(final String url) {//url-在线编辑地址
                        tryOnLineOpen(ctx, url, intent, message, mFileMessage);
                    }
                });
            }
        } else {
            tryOnLineOpen(ctx, null, intent, message, mFileMessage);
        }

    }

    /**
     * 尝试在线查看
     */
    private void tryOnLineOpen(Context ctx, final String url, Intent intent, UIMessage message, FileMessage mFileMessage) {
        // A non-empty online-edit URL opens the office page with download parameters and a title.
        // Otherwise the preview intent opens when permitted, or a permission notice is shown.
        if (!TextUtils.isEmpty(url)) {
            // The download parameters use getFileUrl, while the online-edit lookup used
            // getMediaUrl.
            String mFileUrl = mFileMessage.getFileUrl().toString();
            String mainFileUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/file/" + mFileUrl + "?ucFlag=yes";
            String title = null;

            // The title is the group name in groups. In other chats it is a fixed label when the
            // target is the current user, or the target user's name.
            if (message.getMessage().getConversationType() == Conversation.ConversationType.GROUP) {
                Group group = RongUserInfoManager.getInstance().getGroupInfo(message.getTargetId());
                if (group != null) {
                    title = group.getName();
                }
            } else {

                if (message.getTargetId().equals(RongIM.getInstance().getCurrentUserId())) {
                    title = "文件助手";
                } else {
                    UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(message.getTargetId());
                    if (userInfo != null) {
                        title = userInfo.getName();
                    }
                }
            }
            // Falls back to the app name string when no group or user name was found.
            title = TextUtils.isEmpty(title) ? ctx.getString(com.rentedex.cmp.R.string.rc_name) : title;
            JSONArray array = RongOnLineOpenFileUtil.getDownloadParams(mainFileUrl, mFileUrl, mFileMessage.getName(), title);
            // The office page receives the permission flag itself, so it can restrict what the
            // user may do there.
            RongOnLineOpenFileUtil.openOfficePage(ctx, url, mFileMessage.getName(), isCanOpen, array);
        } else {
            if (isCanOpen) {
                ctx.startActivity(intent);
            } else {
                // The denial dialog needs an Activity, which ctx may not be, so the top activity
                // is used. If there is none, a toast is shown instead.
                Activity currentActivity = BaseApplication.getInstance().getTopActivity();
                if (currentActivity == null) {
                    ToastCommonUtil.showToast(ctx, ctx.getString(cn.jzvd.R.string.zx_no_promiss));
                } else {
                    RongOnLineOpenFileUtil.showDialog(currentActivity);
                }
            }
        }
    }

    /**
     * OA卡片消息点击跳转
     */
    private void openMessageCard(View view, OACardMessage cardMessage) {
        // A mobile open status of 0 makes the card tap do nothing.
        if (cardMessage.getMobileOpenStatus() == 0) {
            return;
        }
        // Opens the app web view for the card's category with its mobile URL parameter and the
        // "im-card" source marker.
        CMPIntentUtil.startAppWebview(view.getContext(), cardMessage.getMessageCategory(), cardMessage.getMobileUrlParam(), "im-card");
    }
}
