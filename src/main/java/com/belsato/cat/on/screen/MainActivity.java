/*
 * The main screen: a full-screen settings UI that stores preferences in SaveValue and starts or
 * stops CatService. It saves the sound choice, the notification-icon choice and the edge
 * direction. CatService reads the sound and icon choices every second and takes the direction as
 * an intent extra at start. A saved service-running flag, reconciled with CatService.running,
 * stops the app from starting the service twice. On API 23 and later, a start first checks the
 * draw-over-apps permission, and the result comes back through onActivityResult. The screen also
 * records the display size and loads a banner ad.
 */
package com.belsato.cat.on.screen;

import android.annotation.TargetApi;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity {


    SaveValue saveValue;
    ToggleButton toggleButtonNotification, toggleButtonSound;

    String TAG = "SMAKEVIEW";


    ImageView imageViewDirection;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.temp);
        saveValue = new SaveValue(getApplicationContext());
        // The saved flag outlives a reboot or a killed service, so it is cleared when none runs.
        if (!CatService.running) {
            saveValue.setServiceRunning(false);
        }

        toggleButtonNotification = findViewById(R.id.toggleButtonNotification);
        toggleButtonSound = findViewById(R.id.toggleButtonSound);

        // The saved states are applied before the listeners are attached, so these calls do not
        // write back.
        toggleButtonNotification.setChecked(saveValue.getShowIcon());
        toggleButtonSound.setChecked(saveValue.getPlaySound());

        findViewById(R.id.start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only API 23 and later go through the runtime overlay permission check.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    checkOverLayPermission();
                }else {
                    // A second start would reach CatService again but add no overlay, so a toast
                    // is shown instead.
                    if(saveValue.isServiceRunning()==false) {
                        startService(new Intent(MainActivity.this, CatService.class).putExtra("bundle.cat_edge", saveValue.getDirection()));
                        saveValue.setServiceRunning(true);
                    }
                    else{
                        Toast.makeText(getApplicationContext(), "Cat Screen Is Active.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        findViewById(R.id.stop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(saveValue.isServiceRunning()==true) {
                    // stopService leads to CatService.onDestroy, which queues the overlay
                    // teardown.
                    stopService(new Intent(MainActivity.this, CatService.class));
                    saveValue.setServiceRunning(false);
                }
            }
        });
        imageViewDirection = findViewById(R.id.direction);
        // Directions 0 to 3 map to left, right, bottom and top, matching the edge cases in
        // FieldSurfaceView; any other value keeps the layout's image.
        switch (saveValue.getDirection()){
            case 0:
                imageViewDirection.setImageResource(R.drawable.left);

                break;
            case 1:
                imageViewDirection.setImageResource(R.drawable.right);

                break;
            case 2:
                imageViewDirection.setImageResource(R.drawable.bottom);
                break;
            case 3:
                imageViewDirection.setImageResource(R.drawable.top);
                break;
        }

        imageViewDirection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Cycles 0, 1, 2, 3 and back to 0; a saved 3 becomes 0 with the left image. A
                // value outside 0 to 3 is saved back unchanged.
                int value = saveValue.getDirection();
                switch (value){
                    case 0:
                        value = 1;
                        imageViewDirection.setImageResource(R.drawable.right);
                        break;
                    case 1:
                        value = 2;
                        imageViewDirection.setImageResource(R.drawable.bottom);
                        break;
                    case 2:
                        value = 3;
                        imageViewDirection.setImageResource(R.drawable.top);
                        break;
                    case 3:
                        value = 0;
                        imageViewDirection.setImageResource(R.drawable.left);
                        break;
                }
                // A running service keeps its old edge, because the direction is only sent as an
                // extra on start.
                saveValue.setKeyDirection(value);
            }
        });

        // Writes go straight to preferences, and a running CatService applies them on its next
        // one-second poll.
        toggleButtonSound.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                saveValue.setPlaySound(isChecked);
            }
        });
        toggleButtonNotification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                saveValue.setShowIcon(isChecked);
            }
        });
        WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        // Gives the display size in pixels for the current orientation, and both values are saved.
        display.getMetrics(metrics);
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;

        saveValue.saveHeith(height);
        saveValue.saveWidth(width);

        mAdView = findViewById(R.id.bannerAd);
        // A failed ad load is only logged and does not stop the screen.
        try {
        AdRequest adRequest = new AdRequest.Builder().build();
            mAdView.loadAd(adRequest);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AdView mAdView;

    private InterstitialAd mInterstitialAd;

    @Override
    public void onResume() {
        super.onResume();

        if (mAdView != null) {
            mAdView.resume();
        }
    }

    @Override
    public void onPause() {

        if (mAdView != null) {
            mAdView.pause();
        }
        // Drops the listener and the reference, so a load that finishes later does not call show.
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
            mInterstitialAd = null;
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
    }

    private void setupInterstitialAd() {
        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);
            // The listener shows the ad as soon as it loads and checks for null because onPause
            // may have cleared the field.
            mInterstitialAd.setAdListener(new AdListener() {

                @Override
                public void onAdLoaded() {
                    if (mInterstitialAd != null) {
                        mInterstitialAd.show();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * The same request code is matched in onActivityResult to recognize the permission screen's
     * return.
     */
    public static int ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE = 5469;

    @TargetApi(Build.VERSION_CODES.M)
    public void checkOverLayPermission() {
        // check if we already have permission to draw over other apps
        if (!Settings.canDrawOverlays(this)) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName()));
            startActivityForResult(intent, ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE);
        } else {

            if(saveValue.isServiceRunning()==false) {
                startService(new Intent(MainActivity.this, CatService.class).putExtra("bundle.cat_edge", saveValue.getDirection()));
                saveValue.setServiceRunning(true);
            }
            else{
                Toast.makeText(getApplicationContext(), "Cat Screen Is Active.", Toast.LENGTH_SHORT).show();
            }

        }
    }

    @Override
    @TargetApi(Build.VERSION_CODES.M)
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // check if the result is for our draw-over-apps permission request
        if (requestCode == ACTION_MANAGE_OVERLAY_PERMISSION_REQUEST_CODE) {
            // The result code is not used; the permission is checked again directly.
            if (Settings.canDrawOverlays(this)) {
                if(saveValue.isServiceRunning()==false) {
                    startService(new Intent(MainActivity.this, CatService.class).putExtra("bundle.cat_edge", saveValue.getDirection()));
                    saveValue.setServiceRunning(true);
                }
                else{
                    Toast.makeText(getApplicationContext(), "Cat Screen Is Active.", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
