/*
 * Runs speech recognition and speech output behind one shared instance. Each listening start
 * stores the caller's listener and then queues work on a single worker thread. That work builds a
 * MyRecognizer with one of three internal listener objects and starts it with parameters read from
 * the default SharedPreferences. The internal listeners turn recognizer callbacks into
 * SpeechListener or AISpeechListener calls, and collect final results in a shared text buffer.
 * Stop, cancel and release go through the same queue. Speech output builds a new synthesizer for
 * each utterance, using credentials from SpeechAuthManager, and then speaks it.
 */
package com.rentedex.cmp.speech.domain.engine;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;
import com.rentedex.cmp.common.base.BaseApplication;
import com.rentedex.cmp.common.utils.LogUtils;
import com.rentedex.cmp.speech.baiduasr.control.MyRecognizer;
import com.rentedex.cmp.speech.baiduasr.recognization.CommonRecogParams;
import com.rentedex.cmp.speech.baiduasr.recognization.IRecogListener;
import com.rentedex.cmp.speech.baiduasr.recognization.IRecogSimpleListener;
import com.rentedex.cmp.speech.baiduasr.recognization.RecogResult;
import com.rentedex.cmp.speech.baidutts.TtsSimpleListener;
import com.rentedex.cmp.speech.baidutts.control.InitConfig;
import com.rentedex.cmp.speech.baidutts.control.MySyntherizer;
import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.data.util.CommonUtils;
import com.rentedex.cmp.speech.domain.myinterface.AISpeechListener;
import com.rentedex.cmp.speech.domain.myinterface.SpeechListener;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class VoiceEngine {

    /**
     * A single worker thread runs each start, stop, cancel and release in submission order, so
     * recognizer creation and start never overlap, and a stop right after a start reaches the
     * recognizer that start builds.
     */
    private ExecutorService pools = Executors.newSingleThreadExecutor();

    /**
     * Built by initialTts on each makeSpeech call, after any earlier instance has been released.
     */
    private MySyntherizer synthesizer;

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static VoiceEngine instance;

    /**
     * The application context from BaseApplication, so the engine does not hold on to any screen's
     * context.
     */
    private Context mContext;

    /**
     * The current recognizer. It is only assigned inside tasks on the pools thread: the start,
     * stop, cancel and release tasks.
     */
    private MyRecognizer myRecognizer;

    /**
     * Set by the most recent short or long start. Both the short and long listeners read it, so a
     * new start redirects callbacks from a session that is still running.
     */
    private SpeechListener mListener;

    /**
     * Set by startLongListeningAI and read only by mBaiduLongIRecogListenerAI.
     */
    private AISpeechListener mAIListener;

    /**
     * Long sessions pass tempFileName under the outfile key, so their audio is written below this
     * directory.
     */
    public static final String tempFilePath = Environment.getExternalStorageDirectory().toString()
            + "/cmpAsr";

    public static final String tempFileName = tempFilePath + "/temp.pcm";

    /**
     * Created on the first start and reused. fetch is called again on each start, so preference
     * changes take effect from the next session.
     */
    private CommonRecogParams apiParams;

    /**
     * Passed to InitConfig for every synthesizer this class builds.
     */
    private final TtsMode ttsMode = TtsMode.ONLINE;

    /**
     * Holds the final results of the current session. Each start task replaces it with an empty
     * builder on the worker thread.
     */
    private StringBuilder longtext;

    /**
     * Valid only after a start task has run, because that task creates the builder.
     */
    public String getLongtext() {
        return longtext.toString();
    }

    /**
     * Synchronized so that two threads calling this for the first time share one instance.
     */
    public static synchronized VoiceEngine getInstance() {
        if (instance == null) {
            instance = new VoiceEngine();
        }
        return instance;
    }

    private VoiceEngine() {
        mContext = BaseApplication.getInstance();
    }

    /**
     * The short-session listener. It forwards begin and end of speech, volume, each final result
     * and errors to mListener.
     */
    private final IRecogListener mBaiduIRecogListener = new IRecogSimpleListener() {
        @Override
        public void onAsrBegin() {
            super.onAsrBegin();
            if (mListener != null) {
                mListener.onBeginOfSpeech();
            }
        }


        @Override
        public void onAsrEnd() {
            if (mListener != null) {
                mListener.onEndOfSpeech();
            }
        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            mListener.onVolumeChanged(volumePercent, null);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            LogUtils.d("wuhe",() -> "resultFinal"+recogResult.getOrigalResult());
            // Only the first candidate is used; any others are ignored.
            String result = results[0];
            longtext.append(result);
            // Volume is reported as zero just before the result is delivered.
            mListener.onVolumeChanged(0, null);
            // Each final result in a short session is passed with true. The long listener passes
            // false for segments and true only for the joined text.
            mListener.resultDate(result, true);
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessageFromNLU, RecogResult recogResult) {
            if (mListener != null) {
                // Error 3 is reported as 9 when the result's sub-error is 3001. Every other code
                // is passed on as its decimal string, for example 2 becomes "2". The sub-error is
                // read from recogResult, not from the subErrorCode argument.
                int type = errorCode;
                if (errorCode == 3 && recogResult.getSubError() == 3001) {
                    type = 9;
                }
                mListener.onError(type + "");
            }
        }
    };

    public void startShortListening(SpeechListener listener) {
        mListener = listener;
        // When there is no network, "1029999" is reported, but the start is still queued.
        if (!CommonUtils.isConnectNetwork(mContext)) {
            mListener.onError(1029999 + "");
        }
        // Queued behind any pending stop, cancel or release, so it sees their effect on
        // myRecognizer.
        pools.execute(this::startBdShortListening);
    }

    private void startBdShortListening() {
        longtext = new StringBuilder();
        // The short path builds the recognizer lazily and keeps it for later short sessions. It is
        // rebuilt after stop, cancel or release clears it, or when a long session built it for its
        // own listener.
        if (myRecognizer != null && myRecognizer.getListener() != mBaiduIRecogListener) {
            myRecognizer.release();
            myRecognizer = null;
        }
        if (myRecognizer == null) {
            myRecognizer = new MyRecognizer(mContext, mBaiduIRecogListener);
        }
        if (apiParams == null) {
            apiParams = new CommonRecogParams(mContext);
        }
        // The map comes from stored preferences with no extra keys, unlike the long-session maps.
        Map<String, Object> params = apiParams.fetch(PreferenceManager.getDefaultSharedPreferences(mContext));
        if (myRecognizer != null){
            myRecognizer.start(params);
        }
    }

    /**
     * Same flow as startShortListening, but the queued task builds a recognizer bound to
     * mBaiduLongIRecogListener.
     */
    public void startLongListening(SpeechListener listener) {
        mListener = listener;
        if (!CommonUtils.isConnectNetwork(mContext)) {
            mListener.onError(1029999 + "");
        }
        pools.execute(new Runnable() {
            @Override
            public void run() {
                startBdLongListening();
            }
        });
    }

    /**
     * Uses mAIListener in place of mListener. The offline error goes to the AI listener.
     */
    public void startLongListeningAI(AISpeechListener listener) {
        mAIListener = listener;
        if (!CommonUtils.isConnectNetwork(mContext)) {
            mAIListener.onError(1029999 + "");
        }
        pools.execute(new Runnable() {
            @Override
            public void run() {
                startBdLongListeningAI();
            }
        });
    }

    /**
     * The long-session listener. onAsrEnd does nothing, because the session goes on until
     * onAsrLongFinish. For example, finals "ab" and "cd" give resultDate("ab", false) and
     * resultDate("cd", false), then "abcd" with true, then end of speech.
     */
    private final IRecogListener mBaiduLongIRecogListener = new IRecogSimpleListener() {
        @Override
        public void onAsrBegin() {
            super.onAsrBegin();
            if (mListener != null) {
                mListener.onBeginOfSpeech();
            }
        }

        @Override
        public void onAsrEnd() {

        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            mListener.onVolumeChanged(volumePercent, null);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            LogUtils.d("wuhe",() -> "resultFinal"+recogResult.getOrigalResult());
            String result = results[0];
            longtext.append(result);
            LogUtils.d("wuhe", () -> longtext.toString());
            mListener.onVolumeChanged(0, null);
            mListener.resultDate(result, false);
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessageFromNLU, RecogResult recogResult) {
            if (mListener != null) {
                int type = errorCode;
                if (errorCode == 3 && recogResult.getSubError() == 3001) {
                    type = 9;
                }
                mListener.onError(type + "");
            }
        }

        @Override
        public void onAsrLongFinish() {
            super.onAsrLongFinish();
            if (mListener != null) {
                mListener.resultDate(longtext.toString(), true);
                mListener.onEndOfSpeech();
            }
        }

    };

    /**
     * The AI long-session listener marks each delivery with a code: 0 for a partial result, 1 for
     * each final segment, 2 for the joined text at long finish.
     */
    private final IRecogListener mBaiduLongIRecogListenerAI = new IRecogSimpleListener() {
        @Override
        public void onAsrBegin() {
            super.onAsrBegin();
            if (mAIListener != null) {
                mAIListener.onBeginOfSpeech();
            }
        }

        @Override
        public void onAsrEnd() {

        }

        @Override
        public void onAsrVolume(int volumePercent, int volume) {
            mAIListener.onVolumeChanged(volumePercent, null);
        }

        @Override
        public void onAsrFinalResult(String[] results, RecogResult recogResult) {
            String result = results[0];
            longtext.append(result);
            LogUtils.d("wuhe", () -> longtext.toString());
            mAIListener.onVolumeChanged(0, null);
            mAIListener.resultDate(result,1);
        }
        @Override
        public void onAsrPartialResult(String[] results, RecogResult recogResult) {
            // Partial results are not appended to longtext, so the text sent with code 2 is built
            // only from final segments.
            String result = results[0];
            mAIListener.onVolumeChanged(0, null);
            mAIListener.resultDate(result,0);
        }

        @Override
        public void onAsrFinishError(int errorCode, int subErrorCode, String descMessage, String errorMessageFromNLU, RecogResult recogResult) {
            if (mAIListener != null) {
                int type = errorCode;
                if (errorCode == 3 && recogResult.getSubError() == 3001) {
                    type = 9;
                }
                mAIListener.onError(type + "");
            }
        }

        @Override
        public void onAsrLongFinish() {
            super.onAsrLongFinish();
            if (mAIListener != null) {
                mAIListener.resultDate(longtext.toString(),2);
                mAIListener.onEndOfSpeech();
            }
        }

    };

    /**
     * Unlike the short path, this always releases any existing recognizer, whichever listener it
     * had, and builds a new one.
     */
    private void startBdLongListening() {
        if (myRecognizer != null) {
            myRecognizer.release();
        }
        longtext = new StringBuilder();
        myRecognizer = new MyRecognizer(mContext, mBaiduLongIRecogListener);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        if (apiParams == null) {
            apiParams = new CommonRecogParams(mContext);
        }
        Map<String, Object> params = apiParams.fetch(sp);
        // These keys override the stored preferences for long sessions: an endpoint timeout of 0,
        // a fixed pid, and audio written to tempFileName.
        params.put("vad.endpoint-timeout", 0);
        params.put("pid", "15373");
        params.put("accept-audio-data", true);
        params.put("outfile", tempFileName);
        if (myRecognizer != null){
            myRecognizer.start(params);
        }
    }

    /**
     * Matches startBdLongListening except for the listener. Both kinds of session share
     * myRecognizer, so starting one tears down the other.
     */
    private void startBdLongListeningAI() {
        if (myRecognizer != null){
            myRecognizer.release();
        }
        longtext = new StringBuilder();
        myRecognizer = new MyRecognizer(mContext, mBaiduLongIRecogListenerAI);
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        if (apiParams == null){
            apiParams = new CommonRecogParams(mContext);
        }
        Map<String, Object> params = apiParams.fetch(sp);
        params.put("vad.endpoint-timeout", 0);
        params.put("pid", "15373");
        params.put("accept-audio-data", true);
        params.put("outfile", tempFileName);
        if (myRecognizer != null){
            myRecognizer.start(params);
        }
    }

    /**
     * Queued, so it runs after any start already submitted. Clearing the field makes the next
     * short start build a new recognizer.
     */
    public void stopListening() {
        pools.execute(() -> {
            if (myRecognizer != null) {
                myRecognizer.stop();
                myRecognizer = null;
            }
        });
    }

    /**
     * Same queueing and clearing as stopListening, but cancel is called on the recognizer instead
     * of stop.
     */
    public void cancelListening() {
        pools.execute(() -> {
            if (myRecognizer != null) {
                myRecognizer.cancel();
                myRecognizer = null;
            }
        });
    }
    /**
     * Same queueing and clearing, but release is called on the recognizer.
     */
    public void releaseListening() {
        pools.execute(() -> {
            if (myRecognizer != null) {
                myRecognizer.release();
                myRecognizer = null;
            }
        });
    }

    /**
     * Fixed synthesis settings, given as strings. A new map is built on each initialTts call.
     */
    private static Map<String, String> getParams() {
        Map<String, String> params = new HashMap<>();
        params.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
        params.put(SpeechSynthesizer.PARAM_VOLUME, "5");
        params.put(SpeechSynthesizer.PARAM_SPEED, "6");
        params.put(SpeechSynthesizer.PARAM_PITCH, "5");

        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_DEFAULT);
        return params;
    }

    /**
     * onSynthesizeFinish and a progress of 1 both call onBeginOfSpeech, so a caller can receive it
     * twice for one utterance. onSpeechFinish maps to onEndOfSpeech.
     */
    private void initialTts(SpeechListener speaklistener) {
        TtsSimpleListener msgListener = new TtsSimpleListener() {

            @Override
            public void onSpeechFinish(String utteranceId) {
                speaklistener.onEndOfSpeech();
            }


            @Override
            public void onSynthesizeFinish(String utteranceId) {
                speaklistener.onBeginOfSpeech();
            }

            @Override
            public void onSpeechProgressChanged(String utteranceId, int progress) {
                super.onSpeechProgressChanged(utteranceId, progress);
                if (progress == 1 && speaklistener != null) {
                    speaklistener.onBeginOfSpeech();
                }
            }
        };
        Map<String, String> params = getParams();
        // Reads the app ID and keys on every call, so SpeechAuthManager's data must already be
        // loaded before makeSpeech is called.
        XZconfig xZconfig = SpeechAuthManager.xzServiceDada.getXzData().getxZconfig();
        InitConfig initConfig = new InitConfig(xZconfig.getAndroidAppID(),
                xZconfig.getAndroidAPIKey(), xZconfig.getAndroidSecretKey(), ttsMode, "M", params, msgListener);
        synthesizer = new MySyntherizer(mContext, initConfig, null);
    }

    /**
     * Runs on the caller's thread, not on pools. Each call replaces the synthesizer, so only the
     * latest speaklistener gets callbacks.
     */
    public void makeSpeech(String speech, SpeechListener speaklistener) {
        if (synthesizer != null) {
            synthesizer.release();
        }
        initialTts(speaklistener);
        LogUtils.d("wujie",() -> "speech"+speech);
        if (synthesizer != null) {
            synthesizer.speak(speech);
        }
    }

    /**
     * Releases the current synthesizer, which ends its output. The next makeSpeech builds a new
     * one.
     */
    public void stopSpeech() {
        if (synthesizer != null) {
            synthesizer.release();
        }
    }

}
