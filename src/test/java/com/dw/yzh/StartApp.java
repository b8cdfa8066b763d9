/*
 * Boots the app under Robolectric against a local AppServer, logs in through the login screen with
 * an SMS code, then opens the main screen and saves both screens as PNG files. The server's URL
 * goes into the yzh.server system property before any activity is built. Each wait loop calls
 * idle, which drains the main looper and then sleeps, so background requests can reach the server
 * and post their results back.
 */
package com.dw.yzh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import appserver.AppServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command: runs the app's server stand-in on loopback, boots the app as a phone would
 * (MainApp from the manifest, then the launcher), logs in and writes the screens under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        AppServer server = new AppServer().start();
        System.setProperty("yzh.server", server.getUrl());

        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().visible().get();
        save(login, "target/screen-login.png");

        ((EditText) login.findViewById(R.id.al_mobile)).setText("13800000000");
        login.findViewById(R.id.al_send_code).performClick();
        // The code is sent by a background request, so this polls the server until it has recorded
        // a code for the number; the same lookup then supplies the text typed into the code field.
        while (server.smsCode("13800000000") == null) {
            idle();
        }
        ((EditText) login.findViewById(R.id.al_code)).setText(server.smsCode("13800000000"));
        login.findViewById(R.id.al_login).performClick();
        Intent next;
        // A successful login shows only as an intent the login activity started; that intent, with
        // its extras, builds the main screen as the app itself would start it.
        while ((next = shadowOf(login).getNextStartedActivity()) == null) {
            idle();
        }
        Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().visible().get();
        // Fifty rounds give at least one second of sleep (50 × 20 ms) plus the looper work, so the
        // main screen's first loads can finish before the capture.
        for (int i = 0; i < 50; i++) {
            idle();
        }
        save(main, "target/screen-main.png");
        server.stop();
    }

    /**
     * Runs every task queued on the main looper, then sleeps 20 ms so threads off the looper can
     * make progress.
     */
    private static void idle() throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
    }

    private static void save(Activity activity, String path) throws Exception {
        View root = activity.getWindow().getDecorView();
        // 1080×1920 pixels is the config's 360×640 dp at xxhdpi (3×); the decor view is measured
        // and laid out at exactly that size before drawing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target directory has to exist already, or the stream cannot be opened.
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
