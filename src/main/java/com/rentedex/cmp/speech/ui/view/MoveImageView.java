/*
 * A floating button inside a RelativeLayout. During a drag it is laid out directly by the finger's
 * movement, clamped to the screen's left, top and right edges and to the parent's height. On
 * release it snaps horizontally to the left or right screen edge. onLayout writes the resulting
 * position into the bottom and right margins of its layout params. A release that barely moved
 * counts as a tap: it calls the registered listener and opens either the assistant page or the
 * speech screen, depending on stored flags. refreshImage chooses the icon from the same
 * "keyOpenAI" value that AiUtil stores.
 */
package com.rentedex.cmp.speech.ui.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.rentedex.cmp.m3_base.db.manager.serverinfo.ServerInfoManager;
import com.rentedex.cmp.m3_base.utils.LocalDataUtile;
import com.rentedex.cmp.speech.R;
import com.rentedex.cmp.speech.domain.util.XiaoZhiUtil;
import com.rentedex.cmp.speech.ui.ai.AiUtil;
import com.rentedex.cmp.speech.ui.util.PxToDp;

/**
 * Floating image that can be dragged and snaps to the nearer screen edge when released.
 */
public class MoveImageView extends AppCompatImageView {
    private static final String TAG = "WatermarkImageView";
    private int lastX = 0;
    private int lastY = 0;
    /**
     * Tap threshold in pixels on each axis between the down point and the last finger position.
     */
    private int controlledSpace = 20;
    private int screenWidth;
    private int screenHeight;
    /**
     * Parent height, used as the lowest allowed bottom edge.
     */
    int bott=0;
    /**
     * Distance from the parent's bottom to the screen bottom, used when turning the bottom edge
     * into a margin.
     */
    int tobottom=0;
    /**
     * Stays true until the first move or release, so onLayout leaves the margins alone before any
     * drag.
     */
    public boolean isfirst=true;
    /**
     * Edges computed by touch handling; layout and onLayout use them instead of the parent's
     * values.
     */
    public int myleft,myright,mybottom,mytop;
    /**
     * Raw down position, kept for the tap test on release.
     */
    private float x;
    private float y;
    private View.OnClickListener mClickListener;
    Context mContext;
    public int imageId = R.drawable.speech_robort_default;
    public MoveImageView(Context context) {
        super(context);
        mContext=context;
        init();
    }

    /**
     * Only this constructor reads the screen size; onTouchEvent reads it again on every event.
     */
    public MoveImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext=context;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        init();

    }

    public MoveImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        init();
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        refreshImage();
    }

    public void refreshImage() {
        // The new icon appears only when the version check passes and the stored value is exactly
        // "true".
        if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_9_0_730) && "true".equals(LocalDataUtile.getDataForKey("keyOpenAI",true,true))) {
            imageId = R.drawable.ai_xz_new_icon;
        } else {
            imageId = R.drawable.speech_robort_default;
        }
        this.setImageResource(imageId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The layout params must be RelativeLayout.LayoutParams or the cast throws. Below 60dp the
        // view becomes a 60dp square with no margins. Otherwise an 80dp bottom margin is applied
        // only when none is set.
        int size = MeasureSpec.getSize(heightMeasureSpec);
        int floatMinSize = PxToDp.dip2px(mContext, 60f);
        if (size < floatMinSize) {
            setMeasuredDimension(floatMinSize, floatMinSize);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            this.setLayoutParams(layoutParams);
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
            if (layoutParams.bottomMargin == 0) {
                layoutParams.setMargins(0, 0, 0, PxToDp.dip2px(mContext, 80f));
            }
        }
    }

    private void init() {
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Re-read on every event so a rotation changes the clamping bounds.
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setImageResource(imageId);
                x = event.getRawX();
                y = event.getRawY();
                lastX = (int) event.getRawX();// 获取手指第一次按下的横坐标
                lastY = (int) event.getRawY();// 获取手指第一次按下的纵坐标
                break;
            case MotionEvent.ACTION_MOVE:
                isfirst = false;
                // The delta is measured from the previous event, not from the down point, so each
                // move shifts the view only by the latest step.
                int dx = (int) event.getRawX() - lastX;
                int dy = (int) event.getRawY() - lastY;
                // 计算偏移量,刷新视图
                myleft = getLeft() + dx;
                mytop = getTop() + dy;
                myright = getRight() + dx;
                mybottom = getBottom() + dy;

                // Example: width 150, screenWidth 1080 and a right edge of 1100 give right 1080
                // and left 930.
                if(myleft<0){
                    myleft=0;
                    myright=myleft+ getWidth();
                }
                if(myright>screenWidth){
                    myright=screenWidth;
                    myleft=myright- getWidth();
                }
                if(mytop<0){
                    mytop=0;
                    mybottom=mytop+ getHeight();
                }

                // The bottom is clamped to the parent's height, while left and right are clamped
                // to the screen width.
                ViewGroup parent = (ViewGroup) getParent();
                bott= parent.getHeight();
                tobottom = screenHeight - parent.getBottom();
                if(mybottom> bott){
                    mybottom= bott;
                    mytop= bott - getHeight();
                }

                // Moves the view at once; the margins are updated in onLayout.
                layout(myleft, mytop, myright, mybottom);

                // These values are also what the tap test on release compares against the down
                // point.
                lastX = (int) event.getRawX();
                lastY = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                isfirst = false;
                int dx2 = (int) event.getRawX() - lastX;
                int dy2 = (int) event.getRawY() - lastY;
                ViewGroup parent2 = (ViewGroup) getParent();
                bott= parent2.getHeight();
                tobottom = screenHeight - parent2.getBottom();
                // 计算偏移量,刷新视图
                myleft = getLeft() + dx2;
                mytop = getTop() + dy2;
                myright = getRight() + dx2;
                mybottom = getBottom() + dy2;

                // Snaps to the nearer half. Example: screenWidth 1080 and left 300 give left 0; a
                // right edge of 850 gives right 1080 and left 930. A view wider than half the
                // screen triggers both checks and ends at the right edge.
                if(myleft<screenWidth/2){
                    myleft=0;
                    myright=myleft+ getWidth();
                }
                if(myright>screenWidth/2){
                    myright=screenWidth;
                    myleft=myright- getWidth();
                }
                if(mytop<0){
                    mytop=0;
                    mybottom=mytop+ getHeight();
                }

                if(mybottom> bott){
                    mybottom= bott;
                    mytop= bott - getHeight();
                }

                // lastX holds the last move position, so this compares the down point with the
                // final finger position. A tap skips the snap layout and calls the listener given to
                // setmClickListener. The speech screen opens only when "speesh_n" parses to 1000; a
                // missing or non-numeric value also falls back to 1000.
                if(Math.abs(x - lastX) < controlledSpace && Math.abs(y - lastY) < controlledSpace) {
                    if (mClickListener != null) {
                        mClickListener.onClick(this);
                    }
                    String startType = LocalDataUtile.getDataForKey("speesh_n");
                    int spechStartType=1000;
                    try {
                        spechStartType=Integer.valueOf(startType);
                    } catch (NumberFormatException e) {
                        e.printStackTrace();
                    }
                    // The AI flag takes priority over the "speesh_n" setting.
                    if (ServerInfoManager.versionCompare(ServerInfoManager.VERSION.V_9_0_730) && "true".equals(LocalDataUtile.getDataForKey("keyOpenAI",true,true))) {
                        AiUtil.openAIPage(mContext);
                    } else if(spechStartType==1000){
                        XiaoZhiUtil.resetOpenXiaozCallbackContext();
                        Intent i = XiaoZhiUtil.getIntentToSpeech(mContext);
                        // REORDER_TO_FRONT brings an existing instance of the speech activity
                        // forward instead of stacking a new one.
                        i.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                        mContext.startActivity(i);
                    }
                } else{
                    // Only a drag gets the snapped layout; a tap leaves the view where it is.
                    layout(myleft, mytop, myright, mybottom);
                }
                setImageResource(imageId);
                break;
        }
        return true;
    }


    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // Passes the edges kept from touch handling instead of those supplied by the parent.
        super.onLayout(changed, myleft,mytop,myright,mybottom);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        if(!isfirst) {
            // Example: screenHeight 2000, tobottom 100 and mybottom 1500 give a bottom margin of
            // 400, the gap from the view's bottom to the parent's bottom.
            layoutParams.bottomMargin = screenHeight - mybottom - tobottom;
            layoutParams.rightMargin = screenWidth -myright;

        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public View.OnClickListener getmClickListener() {
        return mClickListener;
    }

    /**
     * The listener is called on a tap, before the assistant page or speech screen is opened.
     */
    public void setmClickListener(View.OnClickListener mClickListener) {
        this.mClickListener = mClickListener;
    }
}
