/*
 * Shows the pictures of one conversation in a full-screen, swipeable pager, opening on the picture
 * of the message passed in the intent. onCreate asks the IM client for up to ten picture messages
 * before that message's sent time and up to ten after it. Each reply is turned into ImageInfo
 * entries (message, thumbnail URI, full-size URI), which ImageAdapter prepends or appends, and
 * topTime and bottomTime widen to the edges of what is loaded. Selecting the first or last page
 * fetches more in that direction. ImageAdapter reuses page views, loads local files or downloads
 * media, and drops late callbacks for pages that are no longer live.
 */
package com.rentedex.rongyun.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.aip.fl.utils.LogUtil;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.rentedex.cmp.common.extentions.AndroidKt;
import com.rentedex.cmp.common.extentions.AndroidUtil;
import com.rentedex.cmp.common.extentions.RxJavaKt;
import com.rentedex.cmp.common.utils.CMPStatusBarUtiles;
import com.rentedex.cmp.common.utils.FileProviderUtil;
import com.rentedex.cmp.common.utils.GsonUtil;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.downloadManagement.DownloadedFileInfoManager;
import com.rentedex.cmp.lib_http.glide.GlideApp;
import com.rentedex.cmp.m3_base.activity.CMPBaseActivity;
import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.FilePathUtils;
import com.rentedex.cmp.m3_base.utils.LanguageUtil;
import com.rentedex.cmp.m3_base.utils.OrientationControl;
import com.rentedex.cmp.ui.main.utile.PictureLongClickUtil;
import com.rentedex.rongyun.utile.RongyunDownloadFileInfoManager;

import io.rong.common.FileUtils;
import io.rong.common.RLog;
import io.rong.imkit.RongIM;
import io.rong.imkit.message.CMPReferenceMessage;
import io.rong.imkit.picture.widget.longimage.ImageSource;
import io.rong.imkit.picture.widget.longimage.SubsamplingScaleImageView;
import io.rong.imkit.plugin.image.HackyViewPager;
import io.rong.imlib.IRongCallback;
import io.rong.imlib.RongCommonDefine;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.GIFMessage;
import io.rong.message.ImageMessage;
import io.rong.message.MediaMessageContent;

import java.io.File;
import java.io.IOException;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * 图片浏览 ,点开会话列表内的图片将会打开此界面.
 */
public class PicturePagerActivity2 extends CMPBaseActivity implements View.OnLongClickListener {

    private static final String TAG = "PicturePagerActivity2";
    private HackyViewPager mViewPager;
    private ImageAdapter mImageAdapter;
    /**
     * The page the user is on. It is set when the first list is attached, on each page selection
     * and after earlier images are prepended. onLongClick, getCurrentMessage and getDisplayView
     * read it.
     */
    private ImageInfo mCurrentImageInfo;
    private Message mCurrentMessage;//当前消息
    private MediaMessageContent mCurrentImageMessage;//当前图片消息内容
    private Conversation.ConversationType mConversationType;
    private String mTargetId = null; //消息对端id
    /**
     * 每次分页加载的消息数
     */
    private static final int IMAGE_MESSAGE_COUNT = 10;

    /**
     * Sent time of the earliest loaded picture message, which is where the next FRONT query
     * starts. bottomTime is the same for the newest message and BEHIND queries. Both start at the
     * current message's sent time.
     */
    private long topTime;
    private long bottomTime;
    /**
     * Stays true until the first FRONT reply builds the list and attaches the adapter. While it is
     * true, addData accepts a BEHIND page only into an empty list.
     */
    private boolean isFirstTime = false;

    @Override
    protected Context getCmpLanguageContext(Context context) {
        // Returns the context made by LanguageUtil.attachBaseContext from the base context, so
        // this screen's resources follow that helper's language choice.
        return LanguageUtil.attachBaseContext(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen(true);
        CMPStatusBarUtiles.setStatusBarTextStyle(getWindow(), false);
        setContentView(com.rentedex.cmp.R.layout.rc_fr_photo);

        // The intent must carry a Message under "message" whose content is a CMPReferenceMessage,
        // a GIFMessage or an ImageMessage. Any other content type throws ClassCastException on the
        // ImageMessage cast below.
        mCurrentMessage = getIntent().getParcelableExtra("message");
        // For a reference message the picture is the referenced content. If that content is
        // neither an ImageMessage nor a GIFMessage, mCurrentImageMessage stays null.
        if (mCurrentMessage.getContent() instanceof CMPReferenceMessage) {               //引用消息-组合消息

            CMPReferenceMessage rm = (CMPReferenceMessage) mCurrentMessage.getContent();

            if (rm.getReferenceContent() instanceof ImageMessage) {
                mCurrentImageMessage = (ImageMessage) rm.getReferenceContent();
            } else if (rm.getReferenceContent() instanceof GIFMessage) {
                mCurrentImageMessage = (GIFMessage) rm.getReferenceContent();
            }
        } else if (mCurrentMessage.getContent() instanceof GIFMessage) {
            mCurrentImageMessage = (GIFMessage) mCurrentMessage.getContent();
        } else {
            mCurrentImageMessage = (ImageMessage) mCurrentMessage.getContent();
        }

        mConversationType = mCurrentMessage.getConversationType();

        mTargetId = mCurrentMessage.getTargetId();

        mViewPager = (HackyViewPager) findViewById(com.rentedex.cmp.R.id.viewpager);

        mViewPager.setOnPageChangeListener(mPageChangeListener);

        mImageAdapter = new ImageAdapter();

        // The two queries run from the same timestamp, one toward older messages and one toward
        // newer ones. The current message is not taken from either reply: the first FRONT callback
        // adds it explicitly at the end of the older block.
        isFirstTime = true;//首次进入立即分页
        topTime = mCurrentMessage.getSentTime();
        bottomTime = mCurrentMessage.getSentTime();
        getConversationImageUris(topTime, RongCommonDefine.GetMessageDirection.FRONT);
        getConversationImageUris(bottomTime, RongCommonDefine.GetMessageDirection.BEHIND);

        // The "more" button opens MultiPictureActivity for the same conversation type and target
        // id. It is shown only when ServerInfoManager.versionCompare returns true for V_8_0, and
        // hidden otherwise.
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_8_0)) {
            findViewById(io.rong.imkit.R.id.more).setVisibility(View.VISIBLE);
            findViewById(io.rong.imkit.R.id.more).setOnClickListener(v -> {
                Intent intent = new Intent(getBaseContext(), MultiPictureActivity.class);
                intent.putExtra("mConversationType", mConversationType);
                intent.putExtra("mTargetId", mTargetId);
                startActivity(intent);
            });
        } else {
            findViewById(io.rong.imkit.R.id.more).setVisibility(View.GONE);
        }
    }

    @Override
    protected void setOrientationByScreen() {
        // Orientation is handed to OrientationControl with this activity and the flag true.
        OrientationControl.setOrientationByScreen(this, true);
    }


    /**
     * Fetches one page of at most IMAGE_MESSAGE_COUNT picture messages on one side of timestamp
     * and feeds the adapter. It returns without querying when the conversation type is null or the
     * target id is empty, and in that case the pager never gets an adapter.
     */
    private void getConversationImageUris(long timestamp, RongCommonDefine.GetMessageDirection direction) {

        if (mConversationType == null || TextUtils.isEmpty(mTargetId))
            return;

        ArrayList<String> mObjectNames = new ArrayList<>();
        mObjectNames.add("RC:ImgMsg");
        mObjectNames.add("RC:GIFMsg");
        mObjectNames.add("RC:CMPReferenceMsg");
        // The history query is limited to the three object names listed above, so text and other
        // message kinds never reach the callback.
        RongIMClient.getInstance().getHistoryMessages(mConversationType, mTargetId, mObjectNames, timestamp, IMAGE_MESSAGE_COUNT, direction, new RongIMClient.ResultCallback<List<Message>>() {
            @Override
            public void onSuccess(List<Message> messages) {
                ArrayList<ImageInfo> mImageInfos = new ArrayList<>();
                if (messages != null && messages.size() > 0) {
                    // FRONT replies are reversed before use, and the first element after reversal
                    // becomes topTime. For example, a reversed list sent at [700, 800, 900] sets
                    // topTime to 700. For BEHIND the last element gives bottomTime. Either way the
                    // next query continues from the edge of what is loaded.
                    if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT)) {
                        Collections.reverse(messages);
                        topTime = messages.get(0).getSentTime();

                    } else {
                        bottomTime = messages.get(messages.size() - 1).getSentTime();

                    }
                    for (int i = 0; i < messages.size(); i++) {
                        Message msg = messages.get(i);
                        if (msg.getContent() instanceof ImageMessage) {
                            ImageMessage content = (ImageMessage) msg.getContent();
                            Uri largeImageUri = content.getRemoteUri();
                            // A direct image is kept only when it has both a thumbnail and a
                            // remote URI. A remote URI with no scheme is expanded into a server
                            // attachment URL when server info exists. For example, "abc" becomes
                            // serverUrl + "/rest/attachment/file/abc?ucFlag=yes".
                            if (content.getThumUri() != null && largeImageUri != null) {
                                if (ServerInfoManager.getServerInfo() != null && largeImageUri.getScheme() == null) {
                                    largeImageUri = Uri.parse(ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/attachment/file/"+largeImageUri.toString()+"?ucFlag=yes");
                                }
                                Uri thumbUri = content.getThumUri();
                                mImageInfos.add(new ImageInfo(msg, thumbUri, largeImageUri));
                            }
                        } else if (msg.getContent() instanceof GIFMessage) {
                            GIFMessage content = (GIFMessage) msg.getContent();

                            // A GIF needs only a remote URI to be kept. Its local URI serves as
                            // the thumbnail and may be null.
                            Uri largeImageUri = content.getRemoteUri();
                            if (content.getRemoteUri() != null && largeImageUri != null) {
                                if (ServerInfoManager.getServerInfo() != null && largeImageUri.getScheme() == null) {
                                    largeImageUri = Uri.parse(ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/attachment/file/"+largeImageUri.toString()+"?ucFlag=yes");
                                }
                                Uri thumbUri = content.getLocalUri();
                                mImageInfos.add(new ImageInfo(msg, thumbUri, largeImageUri));
                            }
                        } else if (msg.getContent() instanceof CMPReferenceMessage) {               //引用消息-组合消息

                            CMPReferenceMessage rm = (CMPReferenceMessage) msg.getContent();
                            if (rm.getReferenceContent() instanceof ImageMessage) {
                                ImageMessage content =  (ImageMessage) rm.getReferenceContent();
                                Uri largeImageUri = content.getRemoteUri();
                                // For referenced pictures the server URL is built whatever scheme
                                // the remote URI has, unlike direct messages. The thumbnail comes
                                // from the referenced content's local URI.
                                if (largeImageUri != null) {
                                    if (ServerInfoManager.getServerInfo() != null) {
                                        largeImageUri = Uri.parse(ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/attachment/file/"+largeImageUri.toString()+"?ucFlag=yes");
                                    }
                                    Uri thumbUri = content.getLocalUri();
                                    mImageInfos.add(new ImageInfo(msg, thumbUri, largeImageUri));
                                }
                            } else if (rm.getReferenceContent() instanceof GIFMessage) {
                                GIFMessage content =  (GIFMessage) rm.getReferenceContent();
                                Uri largeImageUri = content.getRemoteUri();
                                if (largeImageUri != null) {
                                    if (ServerInfoManager.getServerInfo() != null) {
                                        largeImageUri = Uri.parse(ServerInfoManager.getServerInfo().getServerurlForRentedex()+"/rest/attachment/file/"+largeImageUri.toString()+"?ucFlag=yes");
                                    }
                                    Uri thumbUri = content.getLocalUri();
                                    mImageInfos.add(new ImageInfo(msg, thumbUri, largeImageUri));
                                }
                            }
                        }
                    }
                }


                // Only the first earlier-page result builds the initial list and attaches the
                // adapter. It does so even when no earlier images came back, in which case the
                // list holds just the current message. Later images that arrived first stay
                // after it.
                if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && isFirstTime) {
                    // The current message's own picture is read as an ImageMessage, or otherwise
                    // as a GIFMessage. It is expanded the same way as direct messages, but only
                    // when its remote URI has no scheme.
                    Uri largeImageUri = (mCurrentImageMessage instanceof ImageMessage) ? ((ImageMessage) mCurrentImageMessage).getRemoteUri() : ((GIFMessage) mCurrentImageMessage).getRemoteUri();
                    if (ServerInfoManager.getServerInfo() != null) {
                        if (largeImageUri != null && largeImageUri.getScheme() == null) {
                            largeImageUri = Uri.parse(ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/file/" + largeImageUri.toString() + "?ucFlag=yes");
                        }
                    }
                    Uri thumbUri = (mCurrentImageMessage instanceof ImageMessage) ? ((ImageMessage) mCurrentImageMessage).getThumUri() : ((GIFMessage) mCurrentImageMessage).getLocalUri();

                    // Added last, the current picture sits right after the older images, which are
                    // already in oldest-first order.
                    mImageInfos.add(new ImageInfo(mCurrentMessage, thumbUri, largeImageUri));

                    // isFront is true here, so addData prepends this block in front of any newer
                    // page that arrived first, or uses it as the whole list.
                    mImageAdapter.addData(mImageInfos, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));

                    mViewPager.setAdapter(mImageAdapter);

                    isFirstTime = false;
                    // The current message's page is the last index of this block, and it stays
                    // there after prepending. For example, with 3 older images plus the current
                    // one and 2 newer images already loaded, the list is [o1, o2, o3, current, n1,
                    // n2] and the pager opens at index 3.
                    mViewPager.setCurrentItem(mImageInfos.size()-1, true);
                    mCurrentImageInfo = mImageAdapter.getImageInfo(mImageInfos.size()-1);
                } else {
                    if (mImageInfos.size() > 0) {
                        // A page refused as a duplicate adds nothing, and the pager stays where it is.
                        int count = mImageAdapter.getCount();
                        mImageAdapter.addData(mImageInfos, direction.equals(RongCommonDefine.GetMessageDirection.FRONT));
                        // A FRONT fetch starts from selecting position 0, so the page being viewed
                        // was at index 0. After n images are prepended it sits at index n: with n
                        // = 10 the pager jumps to 10 without animation, and the same picture stays
                        // on screen.
                        if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && mImageAdapter.getCount() > count) {
                            mCurrentImageInfo = mImageAdapter.getImageInfo(mImageInfos.size());
                        }
                        // getItemPosition returns POSITION_NONE, so this rebuilds every live page
                        // at its new position.
                        mImageAdapter.notifyDataSetChanged();

                        if (direction.equals(RongCommonDefine.GetMessageDirection.FRONT) && mImageAdapter.getCount() > count) {
                            mViewPager.setCurrentItem(mImageInfos.size(), false);
                        }
                    }
                }
            }

            @Override
            public void onError(RongIMClient.ErrorCode e) {
                // A failed query counts as an empty page, so the first one still shows the current image.
                onSuccess(null);
            }
        });

    }

    @Override
    protected String getScreenShotPageTitle() {
        return getString(com.rentedex.cmp.R.string.image_preview);
    }

    /**
     * Each selection records the message, re-renders the page if its view is found, and schedules
     * a fetch when the page is at either end of the list.
     */
    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(final int position) {
            // getItem(position).message must have content castable to MediaMessageContent, because
            // addRecord casts it.
            mImageAdapter.addRecord(mImageAdapter.getItem(position).message, mViewPager.getCurrentItem() == position);
            RLog.i(TAG, "onPageSelected. position:" + position);
            mCurrentImageInfo = mImageAdapter.getImageInfo(position);

            // Page views are found by id because instantiateItem sets each view's id to its
            // position.
            View view = mViewPager.findViewById(position);
            if (view != null) {
                mImageAdapter.updatePhotoView(position, view);
            }
            //加载更多
            if (position == mImageAdapter.getCount() - 1) {
                AndroidUtil.delayThenRunOnUiThread(500L, PicturePagerActivity2.this, () -> {
                    getConversationImageUris(bottomTime, RongCommonDefine.GetMessageDirection.BEHIND);
                });
            } else if (position == 0) {
                AndroidUtil.delayThenRunOnUiThread(500L, PicturePagerActivity2.this, () -> {
                    getConversationImageUris(topTime, RongCommonDefine.GetMessageDirection.FRONT);
                });
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };


    /** The message of the picture shown now, which the picture menu acts on. */
    public Message getCurrentMessage() {
        return mCurrentImageInfo == null ? null : mCurrentImageInfo.getMessage();
    }

    public boolean onPictureLongClick(View v, Uri thumbUri, Uri largeImageUri) {

        return false;
    }


    /**
     * Finds a local file for the current page. For an http(s) full-size URI it first asks
     * DownloadedFileInfoManager, then falls back to the message's local path. Any other URI is
     * used as a file path directly. The picture menu opens only if the file exists. The method
     * returns false only when the page has no full-size URI, and it consumes the press in every
     * other case.
     */
    @Override
    public boolean onLongClick(View v) {
        if (mCurrentImageInfo != null) {
            Uri imageUri = mCurrentImageInfo.getLargeImageUri();
            if (imageUri == null)
                return false;

            File localFile = null;
            if (imageUri.getScheme().startsWith("http") || imageUri.getScheme().startsWith("https")) {
                String filePath = DownloadedFileInfoManager.getDownloadedFile(imageUri.toString());
                if (filePath != null) {
                    localFile = new File(filePath);
                }
                if (localFile == null || !localFile.exists()) {
                    if (mCurrentImageInfo.getMessage().getContent() instanceof MediaMessageContent) {
                        Uri path = ((MediaMessageContent) mCurrentImageInfo.getMessage().getContent()).getLocalPath();
                        // This fallback applies only to media content, and it uses the path that
                        // AndroidKt.getFileTruePath derives from the message's local path.
                        localFile = new File(AndroidKt.getFileTruePath(path));
                    }
                }
            } else {
                localFile = new File(imageUri.getPath());
            }

            if (localFile != null && localFile.exists()) {
                // The menu gets this activity as context and listener, the local file's absolute
                // path and the full-size URI string.
                PictureLongClickUtil.showPictureLongClickDialog(this,
                        true, true, false, true, true, true,
                        localFile.getAbsolutePath(), mCurrentImageInfo.getLargeImageUri().toString(), this);
            }
        }
        return true;
    }

    /**
     * Pairs one message with the thumbnail and full-size URIs chosen for it when its page was
     * loaded. The fields are set only in the constructor.
     */
    private class ImageInfo {
        private Message message;
        private Uri thumbUri;
        private Uri largeImageUri;

        ImageInfo(Message message, Uri thumbUri, Uri largeImageUri) {
            this.message = message;
            this.thumbUri = thumbUri;
            this.largeImageUri = largeImageUri;
        }

        public Message getMessage() {
            return message;
        }

        public Uri getLargeImageUri() {
            return largeImageUri;
        }

        public Uri getThumbUri() {
            return thumbUri;
        }
    }


    /**
     * mImageList holds the page data in display order (oldest first). views caches inflated page
     * views for reuse. activeIndex marks the message UIds of pages that are currently
     * instantiated.
     */
    private class ImageAdapter extends PagerAdapter {

        /**
         * Soft references let page views that are not in use be reclaimed under memory pressure.
         * Cleared entries stay in the list and are skipped wherever the list is walked.
         */
        private ArrayList<SoftReference<View>> views = new ArrayList<>();
        private ArrayList<ImageInfo> mImageList = new ArrayList<>();
        /**
         * Only the presence of a UId matters; the value is always true. Download and delay
         * callbacks check this map before they touch a view.
         */
        private HashMap<String, Boolean> activeIndex = new HashMap<>();

        /**
         * Inflates one page with a tiling SubsamplingScaleImageView for still images and an
         * ImageView used for GIFs and thumbnails. A tap on either closes the screen, and a long
         * press goes to the activity. Zoom is limited to 0.1 to 50, and the minimum scale fits the
         * whole image inside the view.
         */
        private View newView(Context context) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            View result = layoutInflater.inflate(com.rentedex.cmp.R.layout.rc_fr_image2, null);
            ViewHolder holder = new ViewHolder();
            holder.progressBar = (ProgressBar) result.findViewById(com.rentedex.cmp.R.id.rc_progress);
            holder.progressText = (TextView) result.findViewById(com.rentedex.cmp.R.id.rc_txt);
            holder.photoView = (SubsamplingScaleImageView) result.findViewById(com.rentedex.cmp.R.id.rc_photoView);
            holder.gifView = (ImageView) result.findViewById(io.rong.imkit.R.id.rc_gifview);
            holder.photoView.setOnLongClickListener(PicturePagerActivity2.this);
            holder.gifView.setOnLongClickListener(PicturePagerActivity2.this);
            holder.gifView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            holder.photoView.setMinimumScaleType(SubsamplingScaleImageView.SCALE_TYPE_CENTER_INSIDE);
            holder.photoView.setMaxScale(50);
            holder.photoView.setMinScale(0.1f);
            holder.photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            holder.gifView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            result.setTag(holder);
            return result;
        }

        /**
         * localTag is the path the view currently shows, used to skip reloads and to match
         * reusable views. downloadTag is the media URL of the download last started from this
         * view. messageUId is the page that owns the view. progressing tracks whether the spinner
         * is showing.
         */
        public class ViewHolder {
            String localTag;
            String downloadTag;
            String messageUId;
            ProgressBar progressBar;
            TextView progressText;
            SubsamplingScaleImageView photoView;
            ImageView gifView;
            boolean progressing;
        }

        /**
         * Until the first page has been shown, later data is added only to an empty list, and the
         * first earlier page goes before any later data that came first. After that, a page is
         * prepended (earlier) or appended (later) only if its first message id is not already
         * present. Empty or null input is ignored.
         */
        public void addData(ArrayList<ImageInfo> mImageList, boolean isFront) {
            if (mImageList == null || mImageList.size() == 0) {
                return;
            }
            if (this.mImageList.size() == 0) {//第一次进来
                this.mImageList.addAll(mImageList);
            } else if (isFront && !isDuplicate(mImageList.get(0).getMessage().getMessageId())) {//向上滑

                this.mImageList.addAll(0, mImageList);

            } else if (!PicturePagerActivity2.this.isFirstTime && !isDuplicate(mImageList.get(0).getMessage().getMessageId())) {//向下滑行

                this.mImageList.addAll(this.mImageList.size(), mImageList);

            }
        }

        // 判断是否重复
        private boolean isDuplicate(int id) {
            // A linear scan comparing getMessageId values, so its cost grows with the number of
            // loaded pages.
            boolean idResult = false;
            for (ImageInfo value : mImageList) {
                if (value.getMessage().getMessageId() == id) {
                    idResult = true;
                    break;
                }
            }
            return idResult;
        }

        public ImageInfo getItem(int position) {
            return mImageList.get(position);
        }

        @Override
        public int getCount() {
            return mImageList == null ? 0 : mImageList.size();
        }

        /**
         * Saves the message's local path before calling RongyunDownloadFileInfoManager.addRecord.
         * If the callback reports an update, the first live view still tagged with the old path is
         * retagged with the message's new path, so later matches in getDisplayView and
         * handlePhotoView keep working. The content must be a MediaMessageContent.
         */
        public synchronized void addRecord(Message message, boolean playing) {
            final String previousFilePath = AndroidKt.getFileTruePath(((MediaMessageContent) message.getContent()).getLocalPath());
            RongyunDownloadFileInfoManager.addRecord(PicturePagerActivity2.this, message, playing, updated -> {
                if (updated) {
                    String newFilePath = AndroidKt.getFileTruePath(((MediaMessageContent) message.getContent()).getLocalPath());
                    for (SoftReference<View> viewSoftReference : views) {
                        View view = viewSoftReference.get();
                        if (view != null && previousFilePath.equals(((ViewHolder) view.getTag()).localTag)) {
                            ((ViewHolder) view.getTag()).localTag = newFilePath;
                            break;
                        }
                    }
                }
                return null;
            });
        }

        /**
         * Picks a view for position. It first returns a detached cached view whose localTag equals
         * this item's local path, or for an image its thumbnail path, so nothing has to be
         * reloaded. Otherwise it takes a detached view, preferring one not showing the current
         * page's file. Only when no detached view exists does it inflate and cache a new one.
         */
        private synchronized View getDisplayView(ViewGroup viewGroup, int position) {

            // Both paths are compared with the file scheme removed, because localTag holds plain
            // paths.
            Uri uri = ((MediaMessageContent) mImageList.get(position).getMessage().getContent()).getLocalPath();
            String filePath = AndroidKt.removeFileScheme(uri == null ? "empty" : uri.toString());

            Uri currentFileUri = mCurrentImageInfo == null ? null : ((MediaMessageContent) mCurrentImageInfo.getMessage().getContent()).getLocalPath();
            String currentFilePath = AndroidKt.removeFileScheme(currentFileUri == null ? "empty" : currentFileUri.toString());

            View insteadView = null;

            for (SoftReference<View> viewSoftReference : views) {
                View view = viewSoftReference.get();
                if (view != null) {
                    // A view is free only if it is not a child of the container. Views still
                    // attached belong to other live pages.
                    boolean recycled = true;
                    for (int i = 0; i < viewGroup.getChildCount(); i++) {
                        if (viewGroup.getChildAt(i) == view) {
                            recycled = false;
                            break;
                        }
                    }
                    if (recycled) {
                        if (filePath.equals(((ViewHolder) view.getTag()).localTag) || (((ViewHolder) view.getTag()).localTag != null && mImageList.get(position).getMessage().getContent() instanceof ImageMessage && ((ViewHolder) view.getTag()).localTag.equals(((ImageMessage) mImageList.get(position).getMessage().getContent()).getThumUri().getPath()))) {
                            // Among free views that don't match, the last one not showing the
                            // current page's file wins. For example, with free view A showing the
                            // current file and free view B showing another file, B is returned.
                            return view;
                        } else if (insteadView == null || !currentFilePath.equals(((ViewHolder) view.getTag()).localTag)) {
                            // 尽量不复用正在显示当前图片的视图
                            insteadView = view;
                        }
                    }
                }
            }

            if (insteadView != null) {
                return insteadView;
            }

            // The new view is kept strongly by the return value and the container, so reading the
            // just-added soft reference right away yields it.
            views.add(new SoftReference<>(newView(viewGroup.getContext())));
            return views.get(views.size() - 1).get();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            RLog.i(TAG, "instantiateItem.position:" + position);

            activeIndex.put(mImageList.get(position).getMessage().getUId(), true);
            View result = getDisplayView(container, position);
            ((ViewHolder) result.getTag()).messageUId = mImageList.get(position).getMessage().getUId();
            updatePhotoView(position, result);
            result.setId(position);
            container.addView(result);
            return result;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            RLog.i(TAG, "destroyItem.position:" + position);
            ViewHolder holder = (ViewHolder) container.findViewById(position).getTag();
            container.removeView((View) object);
            // Removing the UId makes any pending download or delay callback for this message
            // ignore its result. The page's own UId is used: after a page is prepended, position
            // is the page's old one.
            activeIndex.remove(holder.messageUId);
        }

        /**
         * Renders one page according to its content type (GIF, image or reference message). Any
         * other content type is only logged. It can run again on a view that already shows the
         * page, and the downloadTag and localTag checks keep it from restarting work in that case.
         */
        private void updatePhotoView(final int position, View result) {
            final Message currentMessage = mImageList.get(position).getMessage();
            final ViewHolder holder = (ViewHolder) result.getTag();
            if (currentMessage.getContent() instanceof GIFMessage) {
                // GIF pages hide and recycle the tiling view and clear its localTag.
                handlePhotoView(holder, null, false);// GIF 不使用大图控件
                Uri uri = ((GIFMessage) mImageList.get(position).getMessage().getContent()).getLocalUri();
                String file = uri != null ? uri.getPath() : "";
                // A download is needed when there is no local URI, or when the local URI has a
                // scheme and is http(s) or points to a missing file. A scheme-less local URI is
                // treated as already downloaded.
                if (uri == null || (uri.getScheme() != null && (uri.getScheme().startsWith("http") || uri.getScheme().startsWith("https") || file == null || !new File(file).exists()))) {//需要下载

                    // A download starts only while the page is active and this view has not
                    // already started one for the same media URL. Re-rendering the page, for
                    // example after notifyDataSetChanged, therefore does not start a second
                    // download.
                    if (activeIndex.get(currentMessage.getUId()) != null && !(((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString()).equals(holder.downloadTag)) {

                        if (!holder.progressing) {
                            holder.progressing = true;
                            holder.progressText.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                        }
                        holder.downloadTag = (((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString());
                        IRongCallback.IDownloadMediaMessageCallback downloadMediaMessageCallback = new IRongCallback.IDownloadMediaMessageCallback() {
                            @Override
                            public void onSuccess(Message message) {
                                // The result is applied only if the page is still active and the
                                // view's downloadTag still names this media URL. A view reused for
                                // another page carries a different downloadTag, so the late result
                                // is dropped.
                                if (activeIndex.get(message.getUId()) != null && holder.downloadTag.equals(((MediaMessageContent) message.getContent()).getMediaUrl().toString())) {
                                    holder.gifView.setVisibility(View.VISIBLE);
                                    holder.localTag = ((GIFMessage) message.getContent()).getLocalUri().getPath();
                                    GlideApp.with(PicturePagerActivity2.this.getBaseContext()).load(((GIFMessage) message.getContent()).getLocalUri().getPath()).into(holder.gifView);
                                    holder.progressText.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressing = false;
                                    addRecord(getItem(position).message, mViewPager.getCurrentItem() == position);
                                }
                            }

                            @Override
                            public void onProgress(Message message, int progress) {

                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                if (activeIndex.get(message.getUId()) != null && holder.downloadTag.equals(((MediaMessageContent) message.getContent()).getMediaUrl().toString())) {
                                    holder.progressText.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressing = false;
                                }
                            }

                            @Override
                            public void onCanceled(Message message) {

                            }
                        };
                        RongIM.getInstance().downloadMediaMessage(currentMessage, downloadMediaMessageCallback);
                    }
                } else { //已下载
                    holder.gifView.setVisibility(View.VISIBLE);
                    holder.localTag = file;
                    GlideApp.with(PicturePagerActivity2.this.getBaseContext()).load(file).into(holder.gifView);
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressing = false;
                    addRecord(getItem(position).message, mViewPager.getCurrentItem() == position);
                }
            } else if (mImageList.get(position).getMessage().getContent() instanceof ImageMessage) {
                // Still image: if the full-size file is already on disk it goes straight into the
                // tiling view. Otherwise the thumbnail is shown and the full image is downloaded.
                Uri uriPath = ((ImageMessage) currentMessage.getContent()).getLocalPath();
                String imgPath = uriPath != null ? uriPath.getPath() : "";
                if (imgPath != null && new File(imgPath).exists()) {
                    handlePhotoView(holder, uriPath, false);
                    //大图加载完后 同时删除 gif
                    if (((MediaMessageContent) currentMessage.getContent()).getMediaUrl() != null && ((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString().equals(holder.downloadTag)) {
                        long fileLength = new File(AndroidKt.getFileTruePath(((ImageMessage) currentMessage.getContent()).getLocalPath())).length();
                        fileLength = fileLength / 10000;
                        long delay = fileLength < 300 ? 300 : fileLength;
                        RxJavaKt.delayThenRunOnUiThread(delay > 1000 ? 1000 : delay, PicturePagerActivity2.this, () -> {
                            // The check is repeated after the delay because the page may have been
                            // destroyed or the view reused for another picture in the meantime.
                            if (activeIndex.get(currentMessage.getUId()) != null && ((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString().equals(holder.downloadTag)) {
                                LogUtils.d(TAG, () -> "hide3 gv-----" + ((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                holder.gifView.setVisibility(View.GONE);
                                holder.gifView.setImageBitmap(null);
                            }
                            return null;
                        });
                    } else {
                        holder.gifView.setVisibility(View.GONE);
                        holder.gifView.setImageBitmap(null);
                    }
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressing = false;
                    LogUtils.d(TAG, () -> "hide3-----");
                    addRecord(getItem(position).message, mViewPager.getCurrentItem() == position);

                } else { // 加载到手机
                    if (activeIndex.get(currentMessage.getUId()) != null && !(((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString()).equals(holder.downloadTag)) {
                        if (!holder.progressing) {
                            holder.progressing = true;
                            holder.progressText.setVisibility(View.VISIBLE);
                            holder.progressBar.setVisibility(View.VISIBLE);
                            LogUtils.d(TAG, "show-----" + ((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString() + "-----" + holder.toString());


                        }
                        // The thumbnail URI is dereferenced without a check, so an ImageMessage
                        // reaching this branch must have a thumbnail. Direct images are only
                        // listed when they have one.
                        Uri uri = ((ImageMessage) mImageList.get(position).getMessage().getContent()).getThumUri();
                        holder.gifView.setVisibility(View.VISIBLE);
                        handlePhotoView(holder, null, false); // 先加载小图
                        holder.localTag = uri.getPath();
                        GlideApp.with(PicturePagerActivity2.this.getBaseContext()).load(uri).into(holder.gifView);
                        holder.downloadTag = (((MediaMessageContent) currentMessage.getContent()).getMediaUrl().toString());
                        IRongCallback.IDownloadMediaMessageCallback downloadMediaMessageCallback = new IRongCallback.IDownloadMediaMessageCallback() {
                            @Override
                            public void onSuccess(Message message) {
                                LogUtils.d(TAG, () -> "succ-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                if (activeIndex.get(message.getUId()) != null && holder.downloadTag.equals(((MediaMessageContent) message.getContent()).getMediaUrl().toString())) {
                                    LogUtils.d(TAG, () -> "succ1-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                    // The downloaded file is fully decoded just to prove it is
                                    // readable, and the bitmap is recycled at once because the
                                    // tiling view loads the file itself.
                                    Bitmap bitmap = BitmapFactory.decodeFile(AndroidKt.getFileTruePath(((MediaMessageContent) message.getContent()).getLocalPath()));
                                    if (bitmap == null) {//图片无法解码 按下载失败处理
                                        onError(message, null);
                                    } else {
                                        bitmap.recycle();
                                        handlePhotoView(holder, ((ImageMessage) message.getContent()).getLocalPath(), false);
                                        long fileLength = new File(AndroidKt.getFileTruePath(((ImageMessage) message.getContent()).getLocalPath())).length();
                                        fileLength = fileLength / 10000;
                                        long delay = fileLength < 300 ? 300 : fileLength;
                                        // The same 300..1000 ms thumbnail overlap as for images
                                        // already on disk, computed from the downloaded file's
                                        // length.
                                        RxJavaKt.delayThenRunOnUiThread(delay > 1000 ? 1000 : delay, PicturePagerActivity2.this, () -> {
                                            if (activeIndex.get(message.getUId()) != null && holder.downloadTag.equals(((MediaMessageContent) message.getContent()).getMediaUrl().toString())) {
                                                LogUtils.d(TAG, () -> "hide gv-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                                holder.gifView.setVisibility(View.GONE);
                                                holder.gifView.setImageBitmap(null);
                                            }
                                            return null;
                                        });
                                        LogUtils.d(TAG, () -> "hide1-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                        holder.progressText.setVisibility(View.GONE);
                                        holder.progressBar.setVisibility(View.GONE);
                                        holder.progressing = false;
                                        addRecord(getItem(position).message, mViewPager.getCurrentItem() == position);
                                    }
                                } else {
                                    LogUtils.d(TAG, () -> "succfilter-----" + GsonUtil.toJson(activeIndex) + "----" + message.getUId() + "----" + holder.downloadTag + "-----" + holder.toString());
                                }
                            }

                            @Override
                            public void onProgress(Message message, int progress) {

                            }

                            @Override
                            public void onError(Message message, RongIMClient.ErrorCode errorCode) {
                                LogUtils.d(TAG, () -> "error-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());
                                if (activeIndex.get(message.getUId()) != null && holder.downloadTag.equals(((MediaMessageContent) message.getContent()).getMediaUrl().toString())) {
                                    LogUtils.d(TAG, () -> "hide-----" + ((MediaMessageContent) message.getContent()).getMediaUrl().toString() + "-----" + holder.toString());

                                    holder.progressText.setVisibility(View.GONE);
                                    holder.progressBar.setVisibility(View.GONE);
                                    holder.progressing = false;
                                }
                            }

                            @Override
                            public void onCanceled(Message message) {

                            }
                        };
                        RongIM.getInstance().downloadMediaMessage(currentMessage, downloadMediaMessageCallback);

                    }
                }
            }else if (mImageList.get(position).getMessage().getContent() instanceof CMPReferenceMessage) {//引用消息-组合消息

                // Reference pages build a server URL from the referenced content's media URL. Type
                // 1 shows a still image in the tiling view and type 2 shows a GIF in gifView. The
                // progress UI is hidden at once because downloadPicture4Refer reports no progress.
                MessageContent rm = ((CMPReferenceMessage) mImageList.get(position).getMessage().getContent()).getReferenceContent();
                String callUrl;
                if (rm instanceof ImageMessage) {

                    callUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/file/" + ((ImageMessage) rm).getMediaUrl().toString() + "?ucFlag=yes";
                    holder.gifView.setVisibility(View.GONE);
                    holder.photoView.setVisibility(View.VISIBLE);
                    downloadPicture4Refer(currentMessage.getUId(), (MediaMessageContent) rm, holder, callUrl, 1);
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressing = false;
                } else if (rm instanceof GIFMessage) {
                    callUrl = ServerInfoManager.getServerInfo().getServerurlForRentedex() + "/rest/attachment/file/" + ((GIFMessage) rm).getMediaUrl().toString() + "?ucFlag=yes";
                    holder.gifView.setVisibility(View.VISIBLE);
                    holder.photoView.setVisibility(View.GONE);
                    downloadPicture4Refer(currentMessage.getUId(), (MediaMessageContent) rm, holder, callUrl, 2);
                    holder.progressText.setVisibility(View.GONE);
                    holder.progressBar.setVisibility(View.GONE);
                    holder.progressing = false;
                }

            } else {
                RLog.e(TAG, "large uri and thumbnail uri of the image should not be null.");
            }
        }

        /**
         * used for reference message(ImageMessage、GIFMessgae download picture from the server.)
         *
         * @param callUrl 图片在服务器上的下载地址
         */
        private void downloadPicture4Refer(String UID, MediaMessageContent mContent, ViewHolder holder, String callUrl, int type) {
            // Caches referenced pictures in the app's download directory under UID + media URL +
            // ".png" or ".gif". A non-empty cached file is shown directly. Otherwise Glide
            // downloads callUrl, the result is copied into the cache file, the content's local
            // path is updated, and the picture is displayed. A failed Glide load leaves the page
            // unchanged.
            File dir = FilePathUtils.getDownload(PicturePagerActivity2.this);
            File destinationFile = dir;
            if (mContent instanceof ImageMessage) {
                destinationFile = new File(dir, UID + mContent.getMediaUrl().toString() + ".png");
            } else if (mContent instanceof GIFMessage) {
                destinationFile = new File(dir, UID + mContent.getMediaUrl().toString() + ".gif");
            }
            // If the built name resolves outside the download directory, for example because the
            // media URL contains ".." segments, caching is skipped and Glide's own file is shown
            // instead.
            if (destinationFile != dir && !isInsideDir(dir, destinationFile)) {
                destinationFile = null;
            }
            if (destinationFile != null && destinationFile.exists() && destinationFile.length() > 0) {
                if (1 == type) {
                    handlePhotoView(holder, Uri.parse(destinationFile.getAbsolutePath()), true);
                } else {
                    GlideApp.with(getBaseContext()).load(destinationFile).into(holder.gifView);
                }
                mContent.setLocalPath(Uri.parse(destinationFile.getAbsolutePath()));
            } else {
                File finalDestinationFile = destinationFile;
                GlideApp.with(getBaseContext())
                        .downloadOnly()
                        .load(callUrl)
                        .addListener(new RequestListener<File>() {
                            @Override
                            public boolean onLoadFailed(GlideException e, Object model, Target<File> target, boolean isFirstResource) {
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(File resource, Object model, Target<File> target, DataSource dataSource, boolean isFirstResource) {
                                if (resource != null && resource.exists()) {
                                    if (finalDestinationFile != null) {
                                        try {
                                            // On IOException the copy is skipped, the local path
                                            // is left as it was, and the picture is shown from
                                            // Glide's file.
                                            FilePathUtils.copyDirectory(resource, finalDestinationFile);
                                            resource = finalDestinationFile;
                                            mContent.setLocalPath(Uri.parse(finalDestinationFile.getAbsolutePath()));
                                        } catch (IOException e) {
                                            LogUtil.e(TAG, "引用消息图片copy异常：" + e.getMessage());
                                        }
                                    }
                                    if (1 == type) {
                                        String resPath = resource.getAbsolutePath();
                                        // The reload is skipped when the view already shows this
                                        // path. handlePhotoView compares against localTag the same
                                        // way.
                                        if (!resPath.equals(holder.localTag)) {
                                            handlePhotoView(holder, Uri.parse(resPath), true);
                                            holder.localTag = resPath;
                                        }
                                    } else {
                                        GlideApp.with(PicturePagerActivity2.this.getBaseContext()).load(resource).into(holder.gifView);
                                    }
                                }
                                // Returning false in both listener methods leaves Glide's normal
                                // handling in place. preload has no view target, so display
                                // happens only in the code above.
                                return false;
                            }
                        }).preload();
            }
        }

        /**
         * Compares canonical paths, which resolve ".." and symbolic links. A separator is appended
         * to the base so that, for example, "/data/dl2/x" is not counted as inside "/data/dl".
         * Null arguments or an IOException give false.
         */
        private boolean isInsideDir(File dir, File file) {
            if (dir == null || file == null) {
                return false;
            }
            try {
                String base = dir.getCanonicalPath();
                String path = file.getCanonicalPath();
                return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
            } catch (IOException e) {
                return false;
            }
        }

        public ImageInfo getImageInfo(int position) {
            return mImageList.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE makes the ViewPager destroy and re-instantiate every page on
            // notifyDataSetChanged. This is needed because prepending shifts every existing page
            // to a new index.
            return POSITION_NONE;
        }

        /**
         * A null uri hides and recycles the tiling view and clears localTag. Otherwise the image
         * is loaded only if its scheme-less path differs from localTag. The source goes through
         * FileProviderUtil, tiling is disabled for ".bmp" files or on request, and the rotation
         * comes from FileUtils.readPictureDegree.
         */
        private void handlePhotoView(ViewHolder holder, Uri uri, boolean isForceDisableTiling) {
            if (uri == null) {
                holder.photoView.setVisibility(View.GONE);
                holder.photoView.recycle();
                holder.localTag = null;
            } else {
                String file = AndroidKt.removeFileScheme(uri.toString());
                if (!file.equals(holder.localTag)) {
                    ImageSource imageSource = ImageSource.uri(FileProviderUtil.getUriForFile(getBaseContext(), new File(file)));
                    if (file.endsWith(".bmp") || isForceDisableTiling) {
                        imageSource = imageSource.tilingDisabled();
                    }
                    holder.photoView.setImage(imageSource);
                    holder.photoView.setOrientation(FileUtils.readPictureDegree(PicturePagerActivity2.this, file));
                    holder.localTag = uri.getPath();
                    holder.photoView.setVisibility(View.VISIBLE);
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so identity comparison is
            // enough.
            return view == object;
        }
    }
}
