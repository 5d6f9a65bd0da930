/*
 * A runnable scenario rather than a check. It binds the service and opens a music or movie panel
 * for a new session through Host, then waits briefly. It prints every visible non-empty text in
 * the window and draws the decor view into a PNG.
 */
package com.sonyericsson.soundenhancement;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.audiofx.AudioEffect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app as a player opens it, under Robolectric: the player opens its audio session and
 * asks for the control panel (-Dlaunch.content=movie for a video player). Prints the texts of the
 * screen and saves it as target/launch-CONTENT.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

    @Test
    public void launch() throws Exception {
        // Any value other than movie opens a music panel, but the value still names the output
        // file.
        String content = System.getProperty("launch.content", "music");
        int session = Host.openSession(Host.createService());
        Activity activity = Host.openPanel(session, content.equals("movie")
                ? AudioEffect.CONTENT_TYPE_MOVIE : AudioEffect.CONTENT_TYPE_MUSIC).get();
        // Half a second of wall-clock time passes, then the main looper runs once more before the
        // screen is read.
        Thread.sleep(500);
        Host.idle();

        View window = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getSimpleName());
        printTexts(window);
        // The bitmap matches the decor view's laid-out size; a zero width or height makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        String file = "target/launch-" + content + ".png";
        // The stream is closed even if compressing fails; the target directory must already exist.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Texts print in depth-first order of the view tree, indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
