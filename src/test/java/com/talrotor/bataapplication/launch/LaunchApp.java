/*
 * Drives the app from SplashActivity to HomeActivity the way a device would, then reports what
 * Home shows. Every 200 ms the loop asks Robolectric for the activity the current screen started,
 * prints the current screen's texts and launches the new one, giving up after 30 seconds. Once
 * Home is up, it idles six more seconds so the feed's requests can finish, prints the texts again
 * and, in native graphics mode only, saves a PNG of the window.
 */
package com.talrotor.bataapplication.launch;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.FirebaseApp;
import com.talrotor.bataapplication.HomeActivity;
import com.talrotor.bataapplication.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import javax.imageio.ImageIO;

import stubs.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Not a unit test (its name does not end in Test, so surefire skips it): run by AppLauncher,
 * which picks the graphics mode through -Drobolectric.graphicsMode. It does the host's part:
 * starts the stand-ins, launches SplashActivity as the launcher would, and starts each activity
 * the app asks for until HomeActivity shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        StubServer stubs = StubServer.start();
        System.out.println("== stand-ins on loopback port " + stubs.port());

        // the host's part: Android starts Firebase through its init provider before any activity
        FirebaseApp.initializeApp(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().visible().get();
        Intent next = null;
        long end = System.currentTimeMillis() + 30000;
        // The 30-second deadline holds for the whole chain of screens, not for each one.
        while (!(activity instanceof HomeActivity) && System.currentTimeMillis() < end) {
            idle(200);
            next = shadowOf(activity).getNextStartedActivity();
            // Intents without a component are left alone, and the loop keeps waiting.
            if (next != null && next.getComponent() != null) {
                dumpScreen(activity);
                // The class is resolved from the intent's class name and checked to be an Activity
                // before it is built with the same intent.
                Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                activity = Robolectric.buildActivity(cls, next).setup().visible().get();
            }
        }
        // Reached on timeout: the last screen is printed before failing, so the output shows where
        // the app stopped.
        if (!(activity instanceof HomeActivity)) {
            dumpScreen(activity);
            throw new AssertionError("the app did not reach HomeActivity");
        }
        // the home feed loads in a chain of requests: let them finish
        idle(6000);
        dumpScreen(activity);
        screenshot(activity);
    }

    /**
     * Each 20 ms step advances the main looper's clock by 20 ms and also sleeps 20 ms, so
     * background threads get real time to deliver their results.
     */
    private static void idle(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            // the device's clock runs too, so timed work (image fade-ins) completes
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    private static void dumpScreen(Activity activity) {
        System.out.println("== visible texts of " + activity.getClass().getSimpleName());
        dump(activity.getWindow().getDecorView(), "");
    }

    private static void screenshot(Activity activity) throws Exception {
        if (!"NATIVE".equals(System.getProperty("robolectric.graphicsMode"))) {
            System.out.println("== no screenshot: Robolectric native graphics not available here");
            return;
        }
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth(), h = root.getHeight();
        // A window that was never laid out has zero size. It is then measured and laid out at 360
        // by 640, the pixel size the w360dp-h640dp-mdpi qualifiers give.
        if (w == 0 || h == 0) {
            root.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 360, 640);
            w = 360; h = 640;
        }
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The ARGB pixels are copied row by row into an AWT image with the same packing, so
        // ImageIO can encode them.
        int[] px = new int[w * h];
        bitmap.getPixels(px, 0, w, 0, 0, w, h);
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        img.setRGB(0, 0, w, h, px, 0, w);
        // The screenshot.file system property overrides the output path.
        File out = new File(System.getProperty("screenshot.file", "target/screenshot.png"));
        out.getParentFile().mkdirs();
        ImageIO.write(img, "png", out);
        System.out.println("== screenshot " + w + "x" + h + " -> " + out.getAbsolutePath());
    }

    /**
     * Prints a visible TextView's text, or its hint when the text is empty, indenting one space
     * per level; a view that isn't visible hides its whole subtree.
     */
    private static void dump(View v, String indent) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            CharSequence hint = ((TextView) v).getHint();
            if (t != null && t.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + ": " + t);
            } else if (hint != null && hint.length() > 0) {
                System.out.println(indent + v.getClass().getSimpleName() + " (hint): " + hint);
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + " ");
        }
    }
}
