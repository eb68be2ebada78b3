/*
 * open() builds whichever Activity class the intent names, idles the main looper so posted work
 * runs, draws its decor view into a bitmap and saves it; nextStartedActivity then yields the next
 * intent to hand back to open(). SplashActivityTest reuses nextStartedActivity.
 */
package com.belsato.cat.on.screen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, with Robolectric as its host (README: mvn test -Dtest=StartApp). Like the
 * phone's launcher it starts the manifest's launcher activity, lets its wait pass, starts the
 * activity that it opened, and writes a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Null when the manifest declares no launcher activity, and open() then fails.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = open(launch, "splash");
        open(nextStartedActivity(splash), "settings");
    }

    private static Activity open(Intent intent, String name) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a zero size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // target/ is relative to the working directory and must already exist, or FileOutputStream
        // throws FileNotFoundException; quality 100 is ignored for lossless PNG.
        try (FileOutputStream out = new FileOutputStream("target/" + name + ".png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: " + activity.getClass().getSimpleName() + " shown, target/" + name + ".png");
        return activity;
    }

    /** Waits in real time, as the splash's timer thread does, for the activity it starts. */
    static Intent nextStartedActivity(Activity activity) throws InterruptedException {
        // 100 polls of 100 ms give the 10 s limit; idling each time runs whatever the timer has
        // posted to the main thread, and a found intent is taken off the queue.
        for (int i = 0; i < 100; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
        }
        throw new AssertionError("no activity started within 10 s");
    }
}
