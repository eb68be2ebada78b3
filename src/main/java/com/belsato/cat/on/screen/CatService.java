/*
 * Shows and removes a full-screen overlay window that holds a FieldSurfaceView animation.
 * onStartCommand reads the chosen edge and posts a message to a background HandlerThread. Its
 * ServiceHandler builds the overlay for message 1 and tears it down for any other value. A
 * main-thread runnable runs every second: it pushes the saved sound preference into the view and
 * shows or cancels the status notification. initilization and removeAll are synchronized on the
 * service and share the static layout field, so a new overlay is added only while none is held.
 */
package com.belsato.cat.on.screen;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

public class CatService extends Service  {
	/**
	 * The same ID is used for notify and cancel, so each repost replaces the notification and
	 * cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 11;
	Notification notification = null;
	/**
	 * Written on the handler thread and read by the main-thread poll, hence volatile.
	 */
	volatile FieldSurfaceView fieldSurfaceView;
	/**
	 * Static, so the held overlay survives across service instances in the process and blocks a
	 * second addView.
	 */
	private static RelativeLayout relativeLayout;
	/**
	 * Fixed settings handed to the view; mode 1 makes surfaceCreated hold the first frame back by
	 * 10 seconds.
	 */
	private int mode = 1;
	private int level = 2;
	/**
	 * Set from the "bundle.cat_edge" extra; MainActivity sends a value from 0 to 3.
	 */
	private int edge = 0;
	/**
	 * A size of 0 becomes a scale of 1.0 in FieldSurfaceView.setMouseSize.
	 */
	private int mouseSize = 0;
	private boolean stopRequested = false;
	// True while a CatService lives in this process; a reboot or a killed process clears it.
	static boolean running = false;
	SaveValue saveValue;

	private ServiceHandler serviceHandler;
	private Looper looper;

	@Override
	public void onCreate() {
		super.onCreate();
		running = true;
		saveValue = new SaveValue(getApplicationContext());

		// Overlay build and teardown run on this thread's looper, off the main thread.
		HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
		thread.start();

		looper = thread.getLooper();
		serviceHandler = new ServiceHandler(this, looper);

		// The first poll runs one second after creation, and each run schedules the next.
		checking.postDelayed(r, 1000);


	}


	@Override
	public void onDestroy() {
		DebugLog.log("Service: onDestroy()");
		// Teardown is queued behind any pending start message and runs after onDestroy has
		// returned.
		serviceHandler.sendEmptyMessage(0);
		// Stops the poll first, so it cannot repost the notification that the next line cancels.
		checking.removeCallbacks(r);
		removeNotification();
		running = false;
		super.onDestroy();
	}


	public synchronized void removeAll() {
		if (relativeLayout != null) {
			fieldSurfaceView = relativeLayout.findViewById(R.id.view_Scan);
			if (fieldSurfaceView != null) {
				// This only clears the loop flag; removing the window below destroys the surface,
				// and surfaceDestroyed then joins the thread.
				fieldSurfaceView.stopDrawingThread();
			}
			relativeLayout.removeAllViews();
			try {
				((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(relativeLayout);
			} catch (Exception ignored) {
				relativeLayout = null;
			}

			relativeLayout = null;
		}
		stopForeground(true);
	}


	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {


		// A START_STICKY restart may deliver a null intent; edge then keeps its current value,
		// which is 0 in a new instance.
		if(intent!=null) {
			Bundle extras = intent.getExtras();
			if (extras != null) {
				edge = extras.getInt("bundle.cat_edge", 0);
			}
		}

		int operation;
		DebugLog.log("Service: onStartCommand() mStopService=" + stopRequested);
		// The stop branch also returns START_NOT_STICKY, so the system will not recreate the
		// service after it is killed.
		if (stopRequested) {
			operation = START_NOT_STICKY;
			DebugLog.log("Service: onStartCommand() send stop message result=" + serviceHandler.sendEmptyMessage(0));
		} else {
			operation = START_STICKY;
			DebugLog.log("Service: onStartCommand() send start message result=" + serviceHandler.sendEmptyMessage(1));
		}
		return operation;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private final class ServiceHandler extends Handler {
		final CatService catService;
		@SuppressWarnings("UnusedDeclaration")
		public ServiceHandler(CatService catService, Looper looper) {
			super(looper);
			this.catService = catService;
		}
		@Override
		public void handleMessage(Message msg) {
			DebugLog.log("Service: handleMessage() msg="+msg+" ("+(msg.what==1?"start job":"stop service"));
			// Message 1 builds the overlay; every other value, including the 0 sent from
			// onDestroy, tears it down.
			if (msg.what==1) {
				catService.initilization();
			}else {
				catService.removeAll();
			}
		}
	}


	/**
	 * Created while the service is constructed on the main thread, so the poll runs on the main
	 * looper.
	 */
	Handler checking = new Handler();

	Runnable r = new Runnable() {


		@Override
		public void run() {
			setValue();
			checking.postDelayed(r, 1000);


		}
	};

	private void setValue() {
		// The HandlerThread builds the view, so the first tick can come before it exists.
		if (fieldSurfaceView != null) {
			// Sound playback can be switched on or off while the overlay runs; the loaded sounds
			// stay in place.
			fieldSurfaceView.setSoundOnOff(saveValue.getPlaySound());
		}

		// The notification follows the preference on every tick, so a toggle in MainActivity takes
		// effect within about a second.
		if(saveValue.getShowIcon()) {
			showNotification();
		}else{
			removeNotification();
		}

	}

	private void showNotification() {
		Intent resultIntent = new Intent(this,MainActivity.class);
		// Ongoing, so it cannot be swiped away; tapping it opens MainActivity.
		NotificationCompat.Builder mBuilder =
				new NotificationCompat.Builder(this)
						.setSmallIcon(R.mipmap.ic_launcher)
						.setContentTitle(getResources().getString(R.string.app_name))
						.setContentText("Screen Saver Active")
						.setAutoCancel(true)
						.setOngoing(true)
						.setContentIntent( PendingIntent.getActivity(
								this,0,resultIntent,PendingIntent.FLAG_UPDATE_CURRENT));


		NotificationManager mNotifyMgr =
				(NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.notify(NOTIFICATION_ID, mBuilder.build());
	}
	private void removeNotification() {

		NotificationManager mNotifyMgr =
				(NotificationManager) getApplicationContext().getSystemService(NOTIFICATION_SERVICE);
		mNotifyMgr.cancel(NOTIFICATION_ID);
	}




	/**
	 * Everything is configured before addView, because surfaceCreated reads mode and only builds a
	 * SoundPool when none exists.
	 */
	private synchronized void initilization() {
		if (relativeLayout == null) {
			// The overlay fills the screen, is translucent and never takes focus, so input keeps
			// going to the apps underneath.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY,
					WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
			relativeLayout = (RelativeLayout) ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_cat, null);
			fieldSurfaceView = relativeLayout.findViewById(R.id.view_Scan);
			fieldSurfaceView.setModes(mode, level);
			// Builds and loads the SoundPool now; whether sounds play is gated by setSoundOnOff
			// from the poll.
			fieldSurfaceView.setSound(true);
			fieldSurfaceView.setMouseEdge(edge);
			fieldSurfaceView.setMouseSize(mouseSize);
			((WindowManager) getSystemService(WINDOW_SERVICE)).addView(relativeLayout, params);}
	}
}
