/*
 * Runs VoiceEngine under Robolectric with the recognized text chosen through newEngine, and checks
 * the exact order of SpeechListener callbacks for short and long dictation, stopping, cancelling,
 * recognizer errors and speech synthesis. Each test starts from a fresh engine and waits with
 * await, because recognition runs off the main thread. It then compares the Recorder's event list
 * as one string, so any extra, missing or reordered callback fails.
 */
package com.rentedex.cmp.speech;

import static com.rentedex.cmp.speech.SpeechTestSupport.await;
import static com.rentedex.cmp.speech.SpeechTestSupport.newEngine;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.rentedex.cmp.speech.data.manager.SpeechAuthManager;
import com.rentedex.cmp.speech.data.model.XZData;
import com.rentedex.cmp.speech.data.model.XZServiceDada;
import com.rentedex.cmp.speech.data.model.XZconfig;
import com.rentedex.cmp.speech.domain.engine.VoiceEngine;
import com.rentedex.cmp.speech.domain.myinterface.SpeechListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class VoiceEngineTest {

    /** Records the callbacks as short strings. */
    static class Recorder implements SpeechListener {
        /**
         * One entry per callback; volume changes are not recorded, so the lists stay the same from
         * run to run.
         */
        final List<String> events = new ArrayList<>();

        @Override
        public void onBeginOfSpeech() {
            events.add("begin");
        }

        @Override
        public void onEndOfSpeech() {
            events.add("end");
        }

        @Override
        public void onVolumeChanged(int volume, byte[] data) {
        }

        @Override
        public void resultDate(String text, boolean isLast) {
            // Written as text:isLast, so a segment reads 你好。:false and a final result ends in
            // :true.
            events.add(text + ":" + isLast);
        }

        @Override
        public void onError(String error) {
            events.add("error " + error);
        }
    }

    @Test
    public void shortDictationGivesEachSentenceAsFinal() throws Exception {
        // Two sentences give two final results, one per sentence, with no separate whole-text
        // result.
        newEngine("打开邮件。查看日程。");
        Recorder r = new Recorder();
        VoiceEngine.getInstance().startShortListening(r);
        await(() -> r.events.contains("end"));
        assertEquals("[begin, 打开邮件。:true, 查看日程。:true, end]", r.events.toString());
        // getLongtext holds the sentences joined in order.
        assertEquals("打开邮件。查看日程。", VoiceEngine.getInstance().getLongtext());
    }

    @Test
    public void longDictationGivesSegmentsThenTheWholeTextAfterStop() throws Exception {
        newEngine("明天开会。请准备材料。");
        Recorder r = new Recorder();
        VoiceEngine.getInstance().startLongListening(r);
        // Waits only for begin and the two segments; end is expected only after stopListening.
        await(() -> r.events.size() == 3);
        assertEquals("[begin, 明天开会。:false, 请准备材料。:false]", r.events.toString());
        VoiceEngine.getInstance().stopListening();
        await(() -> r.events.contains("end"));
        // After stop, the joined text arrives once more as the single last result, then end.
        assertEquals("[begin, 明天开会。:false, 请准备材料。:false, 明天开会。请准备材料。:true, end]", r.events.toString());
    }

    @Test
    public void stopRightAfterStartAndShortAfterUnstoppedLongReachTheirOwnSession() throws Exception {
        newEngine("明天开会。");
        Recorder stopped = new Recorder();
        VoiceEngine.getInstance().startLongListening(stopped);
        // Stopping right after the start still lets the one segment arrive before the final whole
        // text.
        VoiceEngine.getInstance().stopListening();
        await(() -> stopped.events.contains("end"));
        assertEquals("[begin, 明天开会。:false, 明天开会。:true, end]", stopped.events.toString());

        // A long session is left running; the short session started next must report only its own
        // events to shortOne.
        VoiceEngine.getInstance().startLongListening(new Recorder());
        Recorder shortOne = new Recorder();
        VoiceEngine.getInstance().startShortListening(shortOne);
        await(() -> shortOne.events.contains("end"));
        assertEquals("[begin, 明天开会。:true, end]", shortOne.events.toString());
    }

    @Test
    public void cancelledDictationSendsNothingMore() throws Exception {
        newEngine("你好。");
        Recorder r = new Recorder();
        VoiceEngine.getInstance().startLongListening(r);
        // Two events are begin and the single segment.
        await(() -> r.events.size() == 2);
        VoiceEngine.getInstance().cancelListening();
        // Stop after cancel must add neither the whole text nor end; idle flushes anything posted
        // so the assertion would see it.
        VoiceEngine.getInstance().stopListening();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[begin, 你好。:false]", r.events.toString());
    }

    @Test
    public void errorsOfTheRecognizerReachTheListener() throws Exception {
        newEngine("");
        Recorder r = new Recorder();
        VoiceEngine.getInstance().startShortListening(r);
        await(() -> r.events.size() == 2);
        // The error code is asserted exactly as the engine reports it, after begin.
        assertEquals("[begin, error 6]", r.events.toString());

        newEngine("你好。");
        // Denied after newEngine, which grants it, so only this case lacks the microphone; no
        // begin is sent.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        Recorder mic = new Recorder();
        VoiceEngine.getInstance().startShortListening(mic);
        await(() -> mic.events.size() == 1);
        assertEquals("[error 9]", mic.events.toString());

        newEngine("你好。");
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network: two errors arrive, again without begin.
        shadowOf(cm).setActiveNetworkInfo(null);
        Recorder net = new Recorder();
        VoiceEngine.getInstance().startShortListening(net);
        await(() -> net.events.size() == 2);
        assertEquals("[error 1029999, error 2]", net.events.toString());
    }

    @Test
    public void speechIsSynthesizedWithTheConfiguredKeys() throws Exception {
        newEngine("");
        XZconfig config = new XZconfig();
        config.setAndroidAppID("app");
        config.setAndroidAPIKey("key");
        config.setAndroidSecretKey("secret");
        XZData data = new XZData();
        data.setxZconfig(config);
        // The synthesis keys are read from the static SpeechAuthManager.xzServiceDada, so the test
        // sets it directly; it stays set for later tests.
        SpeechAuthManager.xzServiceDada = new XZServiceDada();
        SpeechAuthManager.xzServiceDada.setXzData(data);
        Recorder r = new Recorder();
        VoiceEngine.getInstance().makeSpeech("你好", r);
        shadowOf(Looper.getMainLooper()).idle();
        // Synthesis reports begin twice, then end, all delivered through the main looper.
        assertEquals("[begin, begin, end]", r.events.toString());

        Recorder stopped = new Recorder();
        VoiceEngine.getInstance().makeSpeech("再见", stopped);
        // Stopped before the looper runs, so no callback reaches this listener.
        VoiceEngine.getInstance().stopSpeech();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", stopped.events.toString());

        // The same config object is held by xzServiceDada, so this change takes effect; with the
        // key blank, nothing is reported.
        config.setAndroidAPIKey("");
        Recorder none = new Recorder();
        VoiceEngine.getInstance().makeSpeech("你好", none);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[]", none.events.toString());
    }
}
