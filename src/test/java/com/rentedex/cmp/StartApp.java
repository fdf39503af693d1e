/*
 * Drives the real app under Robolectric as a screen walker. It starts a local OaServer and points
 * the app's server preferences at it, then launches LoadActivity. It follows each in-package
 * activity the previous screen started, up to ten. Each screen is idled for three seconds; if a
 * dialog is still showing, its texts replace the activity's. The visible texts are printed and
 * PNGs are saved. The server is always stopped at the end.
 */
package com.rentedex.cmp;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentedex.cmp.ui.LoadActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import oa.OaServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (not a test): boots the app in Robolectric as Android does, with the OA server
 * stand-in on 127.0.0.1, follows every activity it starts and, for each screen, prints its name and
 * visible texts and writes a PNG under target/screens/. Run through the README's start command;
 * -Dstart.uri=... gives the launch intent a deep link.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server is stopped in the finally block, so a failing screen never leaves it running.
        OaServer server = OaServer.start();
        try {
            // the preset server, the phone-number cloud directory and the org-code lookup all on the stand-in
            SpeechApp.getInstance().getSharedPreferences().edit().putString("preset_server_addr", server.url())
                    .putString("cloud_directory_url", server.url()).putString("org_lookup_url", server.url() + "/open/org").apply();
            // This separate "setting" preferences file also sends its googleMapUrl entry to the
            // local server.
            RuntimeEnvironment.getApplication().getSharedPreferences("setting", 0).edit().putString("googleMapUrl", server.url()).apply();
            Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClass(RuntimeEnvironment.getApplication(), LoadActivity.class);
            // With no start.uri property the launcher intent is used. A non-empty value replaces
            // it with an ACTION_VIEW intent carrying that URI, still aimed at LoadActivity.
            String uri = System.getProperty("start.uri", "");
            if (!uri.isEmpty()) {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).setClass(RuntimeEnvironment.getApplication(), LoadActivity.class);
            }
            File dir = new File("target/screens");
            dir.mkdirs();
            // The loop stops once no in-package activity was started, or after screen 10, so an
            // activity chain that never ends cannot loop forever.
            for (int screen = 1; intent != null && screen <= 10; screen++) {
                // The component is always set here: the first intent uses setClass, and
                // nextStarted only returns intents that have one.
                Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                // setup() takes the activity through create, start, resume and visible, as a real
                // launch would.
                Activity activity = Robolectric.buildActivity(type, intent).setup().get();
                // Runs main-looper tasks due within three seconds of simulated time, so delayed
                // work and server replies land before the screen is read.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
                View root = activity.getWindow().getDecorView();
                // Only a dialog that is still showing replaces the root. A dismissed one leaves
                // the activity's window as the source of texts.
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) {
                    root = dialog.getWindow().getDecorView();
                }
                // The suffix marks screens whose texts came from a dialog rather than the
                // activity.
                System.out.println("== screen " + screen + ": " + type.getName() + (root != activity.getWindow().getDecorView() ? " (dialog shown)" : ""));
                List<String> texts = new ArrayList<>();
                collectTexts(root, texts);
                for (String text : texts) {
                    System.out.println("   " + text);
                }
                // Names are zero-padded to two digits, so screen 1 of LoadActivity becomes
                // "01-LoadActivity.png" and files sort in visit order.
                File png = new File(dir, String.format("%02d-%s.png", screen, type.getSimpleName()));
                // The activity window is always pictured. When a dialog was shown, it gets its own
                // file as well.
                writePng(activity.getWindow().getDecorView(), png);
                System.out.println("   picture: " + png.getPath());
                if (root != activity.getWindow().getDecorView()) {
                    File dialogPng = new File(dir, String.format("%02d-%s-dialog.png", screen, type.getSimpleName()));
                    writePng(root, dialogPng);
                    System.out.println("   dialog picture: " + dialogPng.getPath());
                }
                intent = nextStarted();
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Drains the started-activity queue and skips intents without a component or aimed at another
     * package, such as browser or system targets. Those skipped intents are lost. Anything queued
     * after the returned intent stays for the next call.
     */
    private static Intent nextStarted() {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return intent;
            }
        }
        return null;
    }

    /**
     * Walks the tree depth first and prunes INVISIBLE and GONE subtrees, so hidden text never
     * appears. Buttons and edit fields count too, since they are TextViews.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /**
     * A view never laid out (width 0) is measured and laid out at 1080×1920 before drawing; a view
     * that was laid out keeps its real size.
     */
    private static void writePng(View view, File file) throws Exception {
        if (view.getWidth() == 0) {
            view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, 1080, 1920);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
