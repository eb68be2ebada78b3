/*
 * Robolectric tests of SplashActivity, whose timer thread waits in real time, so both tests sleep,
 * through StartApp.nextStartedActivity, instead of moving Robolectric's clock.
 */
package com.belsato.cat.on.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Test
    public void opensTheSettingsScreenAfterItsWaitAndFinishes() throws Exception {
        long start = System.nanoTime();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        Intent next = StartApp.nextStartedActivity(splash);

        // Nanoseconds to milliseconds: at least 5000 ms of wall time passed before MainActivity
        // was asked for.
        assertTrue((System.nanoTime() - start) / 1000000 >= 5000);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void aSplashLeftOrRotatedDuringTheWaitOpensNoExtraScreen() throws Exception {
        // Backed out during the wait; recreate() below destroys the first instance of the rotated
        // splash, so exactly one start is expected.
        Robolectric.buildActivity(SplashActivity.class).setup().get().onBackPressed();
        SplashActivity rotated = Robolectric.buildActivity(SplashActivity.class).setup().recreate().get();

        StartApp.nextStartedActivity(rotated);
        // Half a second more gives the other timers time to fire before the queue is checked
        // again.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(rotated).getNextStartedActivity());
    }
}
