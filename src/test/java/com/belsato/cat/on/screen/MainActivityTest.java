/*
 * Robolectric tests of MainActivity's settings screen: the start and stop buttons, the direction
 * image and the sound and icon toggles, all reading and writing the same preferences as the
 * SaveValue built here. Starting CatService needs the overlay grant, asked for through the system
 * settings screen, and the saved running flag decides what stop does. Started and stopped services
 * come from the application's queues, where each getNext call takes one entry, so a null after one
 * start means nothing more was started.
 */
package com.belsato.cat.on.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Robolectric gives each test fresh preferences, so every test begins from SaveValue's
     * defaults.
     */
    private final SaveValue saveValue = new SaveValue(app);

    private static MainActivity open() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private Intent startedCat() {
        // Fails with a NullPointerException when no service was started.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(CatService.class.getName(), started.getComponent().getClassName());
        return started;
    }

    @Test
    public void startSendsTheSavedEdgeOnceAndThenSaysItIsActive() {
        ShadowSettings.setCanDrawOverlays(true);
        saveValue.setKeyDirection(2);
        saveValue.setServiceRunning(true); // left over from before a reboot, with no cat running
        MainActivity screen = open();

        screen.findViewById(R.id.start).performClick();
        // The saved edge 2 reaches the service under the key CatServiceTest reads, even though the
        // saved flag already claimed a run.
        assertEquals(2, startedCat().getIntExtra("bundle.cat_edge", -1));
        assertTrue(saveValue.isServiceRunning());

        screen.findViewById(R.id.start).performClick();
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals("Cat Screen Is Active.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startAsksForTheOverlayGrantAndStartsOnlyOnceItIsGiven() {
        MainActivity screen = open();
        screen.findViewById(R.id.start).performClick();

        // Robolectric reports no overlay grant by default, so the first click asks for one instead
        // of starting.
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.intent.getAction());
        assertEquals("package:" + app.getPackageName(), request.intent.getDataString());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(app).getNextStartedService());
        assertFalse(saveValue.isServiceRunning());

        ShadowSettings.setCanDrawOverlays(true);
        // The result code is still RESULT_CANCELED: only the grant, checked when the settings
        // screen returns, decides whether the cat starts.
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        startedCat();
        assertTrue(saveValue.isServiceRunning());
    }

    @Test
    public void stopStopsTheCatOnlyWhileItRuns() {
        MainActivity screen = open();
        screen.findViewById(R.id.stop).performClick();
        assertNull(shadowOf(app).getNextStoppedService());

        saveValue.setServiceRunning(true);
        screen.findViewById(R.id.stop).performClick();
        assertEquals(CatService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(saveValue.isServiceRunning());
    }

    @Test
    public void directionCyclesLeftRightBottomTopAndIsSaved() {
        ImageView direction = open().findViewById(R.id.direction);
        // Click i shows images[i]: direction 1 right, 2 bottom, 3 top, back to 0 left, the same
        // edge order as portrait in FieldSurfaceViewTest.
        int[] images = {R.drawable.right, R.drawable.bottom, R.drawable.top, R.drawable.left};
        for (int i = 0; i < images.length; i++) {
            direction.performClick();
            assertEquals((i + 1) % 4, saveValue.getDirection());
            assertEquals(images[i], shadowOf(direction.getDrawable()).getCreatedFromResId());
        }
    }

    @Test
    public void togglesOpenOnTheDefaultsAndSaveEachChange() {
        MainActivity screen = open();
        ToggleButton sound = screen.findViewById(R.id.toggleButtonSound);
        ToggleButton icon = screen.findViewById(R.id.toggleButtonNotification);
        assertTrue(sound.isChecked());
        assertFalse(icon.isChecked());

        sound.performClick();
        icon.performClick();
        assertFalse(saveValue.getPlaySound());
        assertTrue(saveValue.getShowIcon());
    }

    @Test
    public void opensOnTheSavedSettingsSavesTheDisplaySizeAndKeepsTheBanner() {
        saveValue.setKeyDirection(3);
        saveValue.setPlaySound(false);
        saveValue.setShowIcon(true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity screen = controller.get();

        assertEquals(R.drawable.top, shadowOf(((ImageView) screen.findViewById(R.id.direction)).getDrawable()).getCreatedFromResId());
        assertFalse(((ToggleButton) screen.findViewById(R.id.toggleButtonSound)).isChecked());
        assertTrue(((ToggleButton) screen.findViewById(R.id.toggleButtonNotification)).isChecked());
        DisplayMetrics display = app.getResources().getDisplayMetrics();
        SharedPreferences saved = app.getSharedPreferences(app.getString(R.string.app_name), 0);
        // The display size is saved under these keys in the preferences named by app_name as the
        // activity opens.
        assertEquals(display.widthPixels, saved.getInt("screenWidrh", 0));
        assertEquals(display.heightPixels, saved.getInt("screenheight", 0));
        assertTrue(screen.findViewById(R.id.bannerAd) instanceof AdView);
        // Runs the rest of the lifecycle so the screen's pause, stop and destroy steps also run
        // with the banner in place.
        controller.pause().stop().destroy();
    }
}
