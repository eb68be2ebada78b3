/*
 * Robolectric tests of CatService: a start adds one overlay window holding the cat view, a
 * one-second tick on the main looper posts or cancels notification 11 as SaveValue's show-icon
 * choice says, and a stop removes both and ends the tick. The service builds and removes its
 * window on a HandlerThread named ServiceStartArguments, so every start or stop must be followed
 * by idleServiceThread before windows() is read. Time moves only through idleFor on the main
 * looper, and FieldSurfaceViewTest reuses the static helpers.
 */
package com.belsato.cat.on.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CatServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<CatService> service;

    /** Starts CatService as MainActivity does and lets its HandlerThread build the window. */
    static ServiceController<CatService> startCat(int edge) {
        // startCommand(0, 1) passes no flags and start id 1; the extra key is the one
        // MainActivityTest sees the saved edge sent under.
        ServiceController<CatService> service = Robolectric.buildService(CatService.class,
                new Intent().putExtra("bundle.cat_edge", edge)).create().startCommand(0, 1);
        idleServiceThread();
        return service;
    }

    /** Stops it as stopService does; the window goes on its HandlerThread. */
    static void stopCat(ServiceController<CatService> service) {
        service.destroy();
        idleServiceThread();
    }

    /**
     * Idling that looper runs what the service has posted there and returns once its queue is
     * empty, so the window exists, or is gone, when the caller looks. The thread is found by name,
     * so with no thread of that name, as before create(), this does nothing.
     */
    static void idleServiceThread() {
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("ServiceStartArguments")) {
                shadowOf(looper).idle();
            }
        }
    }

    static List<View> windows() {
        // Lists the views added through the WindowManager and not yet removed.
        ShadowWindowManagerImpl windowManager = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE));
        return windowManager.getViews();
    }

    private Notification icon() {
        // Null when notification 11 was never posted or has been cancelled.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(11);
    }

    @After
    public void stop() {
        // Tests that stop the service themselves set the field to null so it is not destroyed
        // twice.
        if (service != null) {
            stopCat(service);
        }
    }

    @Test
    public void startAddsOneOverlayWindowHoldingTheCatView() {
        service = startCat(0);
        // A second start (id 2) on the same service must not add a second window.
        service.startCommand(0, 2);
        idleServiceThread();

        assertEquals(1, windows().size());
        View window = windows().get(0);
        assertEquals(2006, ((WindowManager.LayoutParams) window.getLayoutParams()).type);
        FieldSurfaceView cat = window.findViewById(R.id.view_Scan);
        assertEquals(1, cat.mode);
        assertEquals(2, cat.level);
    }

    @Test
    public void theTickPostsAndCancelsTheIconAsSaved() {
        SaveValue saveValue = new SaveValue(app);
        service = startCat(0);
        assertNull(icon());

        saveValue.setShowIcon(true);
        // One second on the main looper lets the tick read the saved choice once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Notification shown = icon();
        assertEquals(app.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Screen Saver Active", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(MainActivity.class.getName(), shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());

        saveValue.setShowIcon(false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(icon());
    }

    @Test
    public void aTickBeforeTheWindowIsBuiltStillPostsTheIcon() {
        new SaveValue(app).setShowIcon(true);
        // Only create(): no start command, so no window is built, yet the tick already runs.
        service = Robolectric.buildService(CatService.class).create();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNotNull(icon());
    }

    @Test
    public void stopRemovesTheWindowAndTheIconAndEndsTheTick() {
        new SaveValue(app).setShowIcon(true);
        service = startCat(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        stopCat(service);
        service = null;
        assertTrue(windows().isEmpty());
        assertNull(icon());
        // Two more seconds of ticks with the icon still chosen must not post it again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(icon());
    }
}
