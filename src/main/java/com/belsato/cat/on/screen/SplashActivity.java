/*
 * Shows a splash screen for five seconds while an interstitial ad loads, then moves on to
 * MainActivity. onCreate starts the ad request first, then a background thread that sleeps and
 * posts back to the UI thread. There, if a network is connected and the ad has loaded, the ad is
 * shown and its close listener opens MainActivity; otherwise MainActivity opens directly. On every
 * path the splash finishes before the next activity starts, so back does not return to it.
 */
package com.belsato.cat.on.screen;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    public InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // Runs before the timer starts, so mInterstitialAd is already assigned when the timer's UI
        // callback reads it. The ad itself keeps loading during the five-second wait.
        setupInterstitialAd();

        // Wait a fixed 5000 ms, then either show the interstitial or go straight to MainActivity.
        Thread timerThread = new Thread() {
            public void run() {
                try {
                    sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    // Placed in finally so that an interrupted sleep still moves on, only sooner.
                    // The work is posted to the UI thread because activity navigation and showing
                    // the ad happen there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A splash left with back, or replaced on rotation, opens nothing.
                            if (isFinishing() || isChangingConfigurations()) {
                                return;
                            }
                            if (isNetworkAvailable()) {
                                // If the ad has not loaded within the wait, it is skipped rather
                                // than waited for.
                                if (mInterstitialAd.isLoaded()) {
                                    mInterstitialAd.show();
                                } else {
                                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                    finish();
                                    startActivity(intent);
                                }
                            } else {
                                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                                finish();
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        };
        timerThread.start();
    }

    private void setupInterstitialAd() {

        try {
            mInterstitialAd = new InterstitialAd(this);
            mInterstitialAd.setAdUnitId(getString(R.string.interstitial_full_screen));
            AdRequest interstitialAdRequest = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(interstitialAdRequest);
            // The listener is attached after loadAd, but it only has to be in place before show(),
            // which cannot happen until the timer fires.
            mInterstitialAd.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    finish();
                    startActivity(intent);
                }

            });
        } catch (Exception ex) {
            ex.printStackTrace();

        }
    }


    public boolean isNetworkAvailable() {
        ConnectivityManager connMgr = (ConnectivityManager) SplashActivity.this.getSystemService(CONNECTIVITY_SERVICE);
        // Reports true when either the wifi or the mobile network is connected. Any other network
        // type counts as no network here.
        NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobNetInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        // Devices without wifi or mobile hardware return null for that type
        boolean wifiConnected = networkInfo != null && networkInfo.isConnected();
        boolean mobileConnected = mobNetInfo != null && mobNetInfo.isConnected();
        if (!wifiConnected && !mobileConnected) {
            return false;
        } else {
            return true;
        }
    }
}
