/*
 * Robolectric tests that read what FieldSurfaceView draws: each test starts CatService through
 * CatServiceTest's helpers, calls the surface callbacks itself, moves the clock with drawAfter and
 * finds the cat by exact pixel colour with drawn. Timings count from surfaceCreated: the cat first
 * shows at 10000 ms, and frame N follows 50 N ms after that. At 600 by 1000 pixels the surface is
 * over 563200 pixels, so the orange frames are drawn.
 */
package com.belsato.cat.on.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowSoundPool;

import java.time.Duration;

/** The app's classes are instrumented so that their clock is Robolectric's, moved by the test. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.belsato.cat.on.screen", qualifiers = "w600dp-h1000dp")
public class FieldSurfaceViewTest {
    /** The placeholder frames' colours: cat_N orange, low_cat_N teal. */
    private static final int CAT = 0xFFFF9800, LOW_CAT = 0xFF009688;

    private ServiceController<CatService> service;
    private FieldSurfaceView cat;

    /** Starts CatService at the edge, then plays the system's part: the view's surface appears. */
    private void startCat(int edge) {
        // Stops any cat already running, so one test can start it again at each edge.
        stopCat();
        service = CatServiceTest.startCat(edge);
        cat = CatServiceTest.windows().get(0).findViewById(R.id.view_Scan);
        cat.surfaceChanged(cat.getHolder(), PixelFormat.TRANSLUCENT, cat.getWidth(), cat.getHeight());
        cat.surfaceCreated(cat.getHolder());
    }

    @After
    public void stopCat() {
        if (service != null) {
            CatServiceTest.stopCat(service);
            cat.surfaceDestroyed(cat.getHolder());
            // Clearing the field keeps the @After call from running a second stop.
            service = null;
        }
    }

    /** Lets the clock run on, the service's one-second tick with it, and draws a frame. */
    private Bitmap drawAfter(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        Bitmap frame = Bitmap.createBitmap(cat.getWidth(), cat.getHeight(), Bitmap.Config.ARGB_8888);
        cat.draw(new Canvas(frame));
        return frame;
    }

    /** The bounds of the pixels in the colour, or null where there are none. */
    private static Rect drawn(Bitmap frame, int colour) {
        int width = frame.getWidth(), height = frame.getHeight();
        int[] pixels = new int[width * height];
        frame.getPixels(pixels, 0, width, 0, 0, width, height);
        Rect bounds = new Rect();
        for (int i = 0; i < pixels.length; i++) {
            if (pixels[i] == colour) {
                // Index i is column i % width and row i / width: with width 600, i = 1205 is pixel
                // (5, 2). Only exact matches count, so blended edge pixels stay outside the
                // bounds.
                bounds.union(i % width, i / width, i % width + 1, i / width + 1);
            }
        }
        return bounds.isEmpty() ? null : bounds;
    }

    /** Asserts that the cat lies wholly in the strip, across its whole depth. */
    private static void assertInStrip(Rect strip, Rect cat) {
        Rect slack = new Rect(strip);
        slack.inset(-2, -2);
        assertTrue(cat + " in " + strip, slack.contains(cat));
        boolean upright = strip.width() < strip.height();
        // The cat must also fill the strip's depth to within 2 pixels: its width for a tall strip,
        // its height for a wide one. For the 250 by 1000 strip it must be at least 248 wide.
        assertTrue(cat + " in " + strip, (upright ? cat.width() - strip.width() : cat.height() - strip.height()) >= -2);
    }

    @Test
    public void drawsTheCatAtItsEdgeTenSecondsAfterTheSurfaceAppears() {
        startCat(0);
        // At 9999 ms not one orange pixel is drawn; one more millisecond shows the cat in the left
        // quarter, 1000 / 4 = 250 wide.
        assertNull(drawn(drawAfter(9999), CAT));
        assertInStrip(new Rect(0, 0, 250, 1000), drawn(drawAfter(1), CAT));
    }

    @Test
    public void eachEdgeIsItsOwnInPortraitAndTurnsWithTheDeviceInLandscape() {
        for (String screen : new String[] {"w600dp-h1000dp", "w1000dp-h600dp"}) {
            RuntimeEnvironment.setQualifiers(screen);
            for (int edge = 0; edge < 4; edge++) {
                startCat(edge);
                int width = cat.getWidth(), height = cat.getHeight();
                // The frame (4:1) is fitted along its edge: along the long side at edges 0 and 1,
                // along the short side and 1.5 times as deep at edges 2 and 3.
                int depth = edge < 2 ? Math.max(width, height) / 4 : Math.min(width, height) * 3 / 8;
                Rect left = new Rect(0, 0, depth, height), right = new Rect(width - depth, 0, width, height);
                Rect top = new Rect(0, 0, width, depth), bottom = new Rect(0, height - depth, width, height);
                // Portrait 600 by 1000: edges 0 to 3 are left, right, bottom, top, 250 deep for
                // edges 0 and 1 and 600 * 3 / 8 = 225 for 2 and 3. In landscape 1000 by 600 the
                // same edges are bottom, top, right, left.
                Rect[] strips = width < height ? new Rect[] {left, right, bottom, top} : new Rect[] {bottom, top, right, left};
                assertInStrip(strips[edge], drawn(drawAfter(10000), CAT));
            }
        }
    }

    @Test
    public void theFrameFollowsTheClockAndEveryOtherPassIsMirrored() {
        startCat(2);
        drawAfter(10000);
        // Frame N (elapsed ms / 50) has its shape at 1/8 + N * 3/4 / 402 of the frame's width,
        // here the width of the screen; mirrored, it is at 7/8 - N * 3/4 / 402.
        assertEquals(600 * (1 / 8.0 + 100 * 0.75 / 402), drawn(drawAfter(5000), CAT).exactCenterX(), 2);
        // 5000 + 15100 = 20100 ms gives frame 402, the last of the pass, at 600 * 7/8 = 525.
        assertEquals(600 * (1 / 8.0 + 402 * 0.75 / 402), drawn(drawAfter(15100), CAT).exactCenterX(), 2);
        // 50 ms more starts the mirrored pass, whose frames are counted from 0 again.
        drawAfter(50);
        // Frame 100 of the mirrored pass: 600 * (0.875 - 75 / 402) is about 413.1.
        assertEquals(600 * (7 / 8.0 - 100 * 0.75 / 402), drawn(drawAfter(5000), CAT).exactCenterX(), 2);
    }

    @Test
    @Config(qualifiers = "w750dp-h750dp")
    public void surfacesOfAtMost563200PixelsDrawTheLowCatFrames() {
        // 750 by 750 is 562500 pixels, at most 563200, so the teal frames are used and no orange
        // pixel appears.
        startCat(0);
        Bitmap frame = drawAfter(10000);
        assertNotNull(drawn(frame, LOW_CAT));
        assertNull(drawn(frame, CAT));
    }

    /** Whether one of sound1..sound4 was played since the last call. */
    private boolean played() {
        ShadowSoundPool sounds = shadowOf(cat.soundPool);
        boolean played = false;
        for (int sound : new int[] {R.raw.sound1, R.raw.sound2, R.raw.sound3, R.raw.sound4}) {
            played |= sounds.wasResourcePlayed(sound);
        }
        sounds.clearPlayed();
        return played;
    }

    @Test
    public void frames20_200And353PlayASoundWhileTheSavedChoiceIsOn() {
        SaveValue saveValue = new SaveValue(RuntimeEnvironment.getApplication());
        startCat(0);
        drawAfter(10000);
        // 950 ms after the cat shows is frame 19, with no sound yet; 50 ms more reaches frame 20.
        drawAfter(950);
        assertFalse(played());
        drawAfter(50);
        assertTrue(played());

        saveValue.setPlaySound(false);
        // 1000 + 9000 = 10000 ms is frame 200, silent because the choice was turned off after the
        // start, so it is not read only when the cat starts.
        drawAfter(9000);
        assertFalse(played());

        saveValue.setPlaySound(true);
        // 10000 + 7650 = 17650 ms is frame 353, which plays once the choice is back on.
        drawAfter(7650);
        assertTrue(played());
    }
}
