/*
 * Result screen that sets the base album name and surrounds the result with ads. onRelease puts an
 * AdView in AdContainer, then starts the same handler-driven rotation as the gallery screen:
 * AdView for 10 s, AppBrain banner for 6 s, repeating. It then initializes MobileCore and shows a
 * stickee 500 ms later from a Timer thread. Finally it tries, in order: a rate dialog if due, then
 * a MobileCore ad at 0.4 chance, then a StartApp ad shown as soon as it loads. Pause, resume and
 * destroy are forwarded to the ad objects that exist.
 */
package com.renlatra.valentineframes;

import android.util.Log;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.nd.photoframes.activity.BaseResultActivity;
import com.caldador.common.am.AdManager;
import com.caldador.common.codec.StringCodec;
import com.caldador.common.util.AppUtils;
import com.caldador.common.mc.MobileCoreAds;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

public class ResultActivity extends BaseResultActivity {
    AdView adView;
    StartAppAd startAppAd;

    @Override
    protected void onPrepare() {
        super.onPrepare();

        // Assigned after super.onPrepare(), so it replaces the base value.
        albumName = AppConstants.APP_NAME;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        try {
            // create the adView
            adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), this, R.id.AdContainer,
                    new int[] { RelativeLayout.CENTER_HORIZONTAL },
                    new int[] { 0, 0, 0, 0 });

            // start loading ad
            AdManager.loadBannerAd(adView);
            // First swap to the AppBrain banner comes 10000 ms after this.
            handler.postDelayed(appBrainBannerTask, 1000 * 10);

            // mobile-core
            MobileCore.init(
                    this,
                    StringCodec.decode(getString(R.string.mc)),
                    MobileCore.LOG_TYPE.PRODUCTION,
                    MobileCore.AD_UNITS.OFFERWALL,
                    MobileCore.AD_UNITS.STICKEEZ
            );

            // delay for half a second and show stickee; the timer then ends its thread
            final Timer timer = new Timer();
            // With no period, the task runs once after 500 ms on the Timer's own thread, not the
            // UI thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    timer.cancel();
                    MobileCoreAds.showStickee(ResultActivity.this);
                }
            }, 500l);

            // try to show rate, if not try to show random ad
            if (!AppUtils.showRateDialogIfDue(this, true, R.string.rate_msg)
                    && !MobileCoreAds.showAdWithChance(this, 0.4f, null)) {
                // start-app
                StartAppAd.init(this,
                        StringCodec.decode(getString(R.string.stap_dev_id)),
                        StringCodec.decode(getString(R.string.stap_app_id)));
                // Reached only if no rate dialog was shown and the chance ad did not show; &&
                // short-circuits, so showAdWithChance is not even called after a rate dialog.
                startAppAd = new StartAppAd(this);
                startAppAd.loadAd(new AdEventListener() {
                    @Override
                    public void onReceiveAd(Ad ad) {
                        Log.d(ResultActivity.class.getSimpleName(), "StartApp: received ads");
                        // Shown from the callback as soon as it loads, unlike MenuActivity, which
                        // only preloads.
                        startAppAd.showAd();
                    }

                    @Override
                    public void onFailedToReceiveAd(Ad ad) {
                        Log.d(ResultActivity.class.getSimpleName(), "StartApp: failed to receive ads");
                    }
                });
            }
        } catch (IOException e) {
            // Any IOException skips every later step in the block, including MobileCore init, the
            // stickee timer and the rate/ad chain.
            e.printStackTrace();
        }

        getWindow().getDecorView().setBackgroundResource(R.drawable.app_bg);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (startAppAd != null) {
            startAppAd.onPause();
        }

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (startAppAd != null) {
            startAppAd.onResume();
        }

        if (adView != null) {
            adView.resume();
        }
    }

    @Override
    protected void onDestroy() {
        if (adView != null) {
            adView.destroy();
        }

        super.onDestroy();
    }

    private Runnable appBrainBannerTask = new Runnable() {
        public void run() {
            ((ViewGroup) findViewById(R.id.AdContainer)).removeAllViews();

            AppBrainBanner banner = new AppBrainBanner(ResultActivity.this);
            ((ViewGroup) findViewById(R.id.AdContainer)).addView(banner);
            banner.requestAd();

            // The AppBrain banner is visible for 6000 ms before adMobTask replaces it.
            handler.postDelayed(adMobTask, 1000 * 6);
        }
    };

    private Runnable adMobTask = new Runnable() {
        public void run() {
            ((ViewGroup) findViewById(R.id.AdContainer)).removeAllViews();
            // Destroyed before a new AdView replaces it. Later AdViews also get
            // ALIGN_PARENT_BOTTOM, which the first one in onRelease does not.
            if (adView != null) {
                adView.destroy();
            }

            try {
                // create the adView
                adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), ResultActivity.this,
                        R.id.AdContainer,
                        new int[] { RelativeLayout.CENTER_HORIZONTAL,
                                RelativeLayout.ALIGN_PARENT_BOTTOM },
                        new int[] { 0, 0, 0, 0 });

                // start loading ad
                AdManager.loadBannerAd(adView);
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Outside the try, so the rotation continues even when building the AdView fails.
            handler.postDelayed(appBrainBannerTask, 1000 * 10);
        }
    };
}
