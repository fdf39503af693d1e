/*
 * Shows a bottom popup that runs one voice input session for a Cordova caller and reports its
 * outcome. show starts recognition through AiUtil with the inner listener, which streams text to
 * the title view and to mCallback: intermediate results are sent with keepCallback set, while the
 * final text, a cancel or an error is the closing result. When speech begins, a one-second RxJava
 * timer counts mTime down, shows the last 20 seconds as mm:ss digits and ends the session at zero.
 * Each closing path nulls mCallback so nothing more is sent to it, and dismiss releases the voice
 * engine and disposes the timer.
 */
package com.rentedex.cmp.speech.ui.ai;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentedex.cmp.common.utils.DensityUtil;
import com.rentedex.cmp.common.utils.ResourcesUtile;
import com.rentedex.cmp.common.utils.ToastCommonUtil;
import com.rentedex.cmp.common.view.AIVolumeView;
import com.rentedex.cmp.speech.R;
import com.rentedex.cmp.speech.baiduasr.control.ErrorTranslation;
import com.rentedex.cmp.speech.baiduunit.model.CommunicateResponse;
import com.rentedex.cmp.speech.data.model.ChatVo;
import com.rentedex.cmp.speech.domain.myinterface.AISpeechListener;
import com.rentedex.cmp.speech.ui.view.EllipsizeStartTextView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONException;
import org.json.JSONObject;

public class AIPopupWindow extends PopupWindow {

    String TAG = "AIPopupWindow";

    private Activity mContext;
    /**
     * Set to null once a closing result is sent; every later send checks for null first.
     */
    private CallbackContext mCallback;
    private View mContentView;
    /**
     * Seconds left in the session, given by the caller and decremented on each timer tick.
     */
    private int mTime;
    private View parent;
    private LinearLayout llTime;
    private Disposable mDisposable;
    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvTime3;
    private TextView tvTime4;
    private EllipsizeStartTextView tvContent;
    private AIVolumeView vvVolume;
    private Bitmap bg;
    /**
     * Half the pixel height of ai_input_bg; init uses it both to decide whether to add a top
     * margin and to size it.
     */
    private int topHeight;
    /**
     * Text committed by type-1 results; type-0 partial text is displayed after it but never
     * stored.
     */
    private String strContent = "";

    public AIPopupWindow(Activity context, int time, CallbackContext callbackContext) {
        super(context);
        mCallback = callbackContext;
        mContext = context;
        mTime = time;
        // The bitmap is decoded only to measure its height for topHeight.
        bg = BitmapFactory.decodeResource(context.getResources(),R.drawable.ai_input_bg);
        topHeight = bg.getHeight() / 2;
        init();
    }

    private void init() {
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mContentView = LayoutInflater.from(mContext).inflate(R.layout.popup_window_ai, null);
        this.setContentView(mContentView);
        this.setBackgroundDrawable(new ColorDrawable(0));
        this.setAnimationStyle(R.style.PictureThemeDialogWindowStyle);
        this.setOutsideTouchable(false);
        this.setFocusable(false);

        mContentView.findViewById(R.id.iv_popup_ai_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cancel reports code -300 as an error and nulls mCallback, so later listener
                // events send nothing more to it.
                if (null != mCallback) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", -300);
                        jsonObject.put("message", "cancel");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    mCallback.error(jsonObject);
                    mCallback = null;
                }
                dismiss();
            }
        });

        // Confirm stops recording and dismisses without sending anything to mCallback and without
        // clearing it.
        mContentView.findViewById(R.id.iv_popup_ai_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //发送语音
                AiUtil.stopVoice();
                dismiss();
            }
        });

        RelativeLayout rlTop = mContentView.findViewById(R.id.rl_popup_ai_top);
        int screenHeight = getScreenHeight(mContext);
        // The margin is applied only when the screen is taller than twice topHeight. Example: a
        // 400 px bitmap gives topHeight 200, so on a 1920 px screen the top row gets a 200 px plus
        // 10 dp top margin; a 401 px bitmap also gives 200 through integer division.
        if (screenHeight > topHeight * 2) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) rlTop.getLayoutParams();
            layoutParams.topMargin = topHeight + DensityUtil.dip2px(10f);
            rlTop.setLayoutParams(layoutParams);
        }

        ImageView ivTop = mContentView.findViewById(R.id.iv_popup_ai_top);
        //设置逐帧动画资源文件
        ivTop.setBackgroundResource(R.drawable.ai_anim_list);
        //获取AnimationDrawable对象
        AnimationDrawable animationDrawable = (AnimationDrawable) ivTop.getBackground();
        // Loops the frame animation instead of stopping after the last frame.
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        llTime = mContentView.findViewById(R.id.ll_popup_ai_time);
        tvContent = mContentView.findViewById(R.id.tv_popup_ai_title);
        tvTime1 = mContentView.findViewById(R.id.tv_popup_ai_time1);
        tvTime2 = mContentView.findViewById(R.id.tv_popup_ai_time2);
        tvTime3 = mContentView.findViewById(R.id.tv_popup_ai_time3);
        tvTime4 = mContentView.findViewById(R.id.tv_popup_ai_time4);
        vvVolume = mContentView.findViewById(R.id.vv_popup_ai_volume);
    }

    public static int getScreenHeight(Activity activity) {
        //此方法计算状态栏和虚拟按键的高度
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point point = new Point();
        // On API 19 and above getRealSize gives the full physical height including system bars;
        // older versions fall back to getSize, the application display area.
        if (Build.VERSION.SDK_INT >= 19) {
            display.getRealSize(point);
        } else {
            display.getSize(point);
        }
        return point.y;
    }

    private void startTime() {
        tvContent.setVisibility(View.VISIBLE);
        // The first tick comes one second after subscribing and then every second; ticks are
        // observed on the main thread, where onNext updates the views.
        Observable.interval(1, 1, TimeUnit.SECONDS).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<Long>() {
            @Override
            public void onSubscribe(Disposable d) {
                mDisposable = d;
            }

            @Override
            public void onNext(Long aLong) {
                // Digits appear once mTime drops below 21. Example: mTime 20 gives min 0 and s 20,
                // formatted as "00:20", so the four views get 0, 0, 2 and 0, skipping the colon at
                // index 2.
                mTime--;
                if (mTime < 21) {
                    llTime.setVisibility(View.VISIBLE);
                    if (mTime > 0) {
                        long min = mTime / 60;
                        long s = mTime % 60;
                        String time = (min < 10 ? "0" + min : String.valueOf(min)) + ":" + (s < 10 ? "0" + s : String.valueOf(s));
                        if (time.length() >= 5) {
                            tvTime1.setText(time.substring(0, 1));
                            tvTime2.setText(time.substring(1, 2));
                            tvTime3.setText(time.substring(3, 4));
                            tvTime4.setText(time.substring(4, 5));
                        }
                    } else if (mTime == 0) {
                        AiUtil.stopVoice();
                        dismiss();
                    }
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    public void show(View parent) {
        // Recognition starts before the window is shown, with the listener field below receiving
        // every event.
        AiUtil.startVoice(mContext, listener);
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    @Override
    public void dismiss() {
        // Reached from the timer, both buttons and the error callback; mDisposable stays null if
        // speech never began, so the timer is disposed only when one was started and is still
        // running.
        super.dismiss();
        AiUtil.releaseVoice();
        if (null != mDisposable && !mDisposable.isDisposed()) {
            mDisposable.dispose();
        }
    }

    /**
     * A field initializer, so the listener exists before the constructor body runs and before show
     * passes it to AiUtil.
     */
    private AISpeechListener listener = new AISpeechListener() {
        // This and the other empty callbacks are ignored; the popup reacts only to text results,
        // volume, speech start and string errors.
        @Override
        public void state(int state) {

        }

        @Override
        public void resultDate(String pText,int type) {
            Log.e(TAG,"识别： " + pText + "     "+type);
            // Type 2 is the closing result, 1 a committed segment, 0 a live partial; any other
            // value is ignored. Example: with strContent "ab", a type-0 "c" shows "abc" without
            // storing it, while a type-1 "cd" makes strContent "abcd".
            if(2 == type){
                //最终结果
                if (null != mCallback) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 200);
                        jsonObject.put("content", pText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Success with code 200 closes the Cordova callback before mCallback is
                    // nulled; the popup itself is not dismissed here.
                    mCallback.success(jsonObject);
                    mCallback = null;
                }
            }else if(1 == type){
                strContent += pText;
                tvContent.setAdaptiveText(strContent);
                if(null != mCallback){
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("code", 201);
                        jsonObject.put("flush", pText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                    // keepCallback keeps the Cordova callback open so later segments and the final
                    // result can still be delivered.
                    pluginResult.setKeepCallback(true);
                    mCallback.sendPluginResult(pluginResult);
                }
            }else if(type == 0){
                //实时显示
                tvContent.setAdaptiveText(strContent + pText);
            }
        }

        @Override
        public void resultUnitData(CommunicateResponse communicateResponse, boolean isFormicRobo) {

        }

        @Override
        public void resultChatData(ChatVo chatVo, String clickJS) {

        }

        @Override
        public void isWeakUp(boolean haveWeakUp) {

        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
            // Only the level drives the volume view; the audio bytes are not used.
            vvVolume.setNewVolume(volume);
        }

        @Override
        public void onBeginOfSpeech() {
            // The countdown starts when speech begins, not on show, so time before recording
            // starts is not counted.
            startTime();
            if (null != mCallback) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", 1);
                    jsonObject.put("message", "start");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                PluginResult pluginResult = new PluginResult(PluginResult.Status.OK, jsonObject);
                pluginResult.setKeepCallback(true);
                // Sent with keepCallback so the same callback can receive the later results.
                mCallback.sendPluginResult(pluginResult);
            }
        }

        @Override
        public void onEndOfSpeech() {

        }

        @Override
        public void onError(String error) {
            Log.e(TAG,"错误： " + error);
            String errorMessage = null;
            // Strings "1" to "8" map to recogError with the same number; the listed codes get the
            // network string or a fixed microphone message; anything else, including null, gets
            // the generic service error.
            if ("1".equals(error)) {
                errorMessage = ErrorTranslation.recogError(1);
            } else if ("2".equals(error)) {
                errorMessage = ErrorTranslation.recogError(2);
            } else if ("3".equals(error)) {
                errorMessage = ErrorTranslation.recogError(3);
            } else if ("4".equals(error)) {
                errorMessage = ErrorTranslation.recogError(4);
            } else if ("5".equals(error)) {
                errorMessage = ErrorTranslation.recogError(5);
            } else if ("6".equals(error)) {
                errorMessage = ErrorTranslation.recogError(6);
            } else if ("7".equals(error)) {
                errorMessage = ErrorTranslation.recogError(7);
            } else if ("8".equals(error)) {
                errorMessage = ErrorTranslation.recogError(8);
            } else if ("1029999".equals(error) || "10200".equals(error) || "10000".equals(error)) {
                errorMessage = ResourcesUtile.getStringByResourcesId(R.string.speech_net_error);
            } else if ("10118".equals(error) || "11201".equals(error) || "20001".equals(error) || "20002".equals(error) || "20003".equals(error)) {
                errorMessage = "麦克风异常。";
            } else {
                errorMessage = mContext.getString(R.string.common_service_error_null);
            }
            if (null != mCallback) {
                // With a caller waiting, "1029999" is reported with the common network message
                // instead of the speech one, sent as code -500, and mCallback is nulled. Without a
                // caller the message is only shown as a toast.
                if ("1029999".equals(error)) {
                    errorMessage = mContext.getString(R.string.common_net_error);
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("code", -500);
                    jsonObject.put("message", errorMessage);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallback.error(jsonObject);
                mCallback = null;
            } else {
                ToastCommonUtil.showToast(errorMessage);
            }
            // Every string error ends the session, whichever branch reported it.
            dismiss();
        }

        @Override
        public void onError(JSONObject error) {

        }
    };
}
