/*
 * Main menu that fills the base layout with a button panel and starts the other screens or store
 * actions from it. onPrepare points the base class at the frames folder and data file from
 * AppConstants. onRelease initializes several ad libraries in a fixed order inside one try: a
 * bottom banner in RootView, the self-ads image, a preloaded StartApp ad, an update check and
 * MobileCore. An exception partway through skips every later step. Back presses pick at random
 * between the StartApp path and an AppBrain interstitial. Pause and resume are forwarded to
 * startAppAd and adView when they exist.
 */
package com.renlatra.valentineframes;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.appbrain.AppBrain;
import com.google.android.gms.ads.AdView;
import com.ironsource.mobilcore.MobileCore;
import com.nd.photoframes.activity.BaseMenuActivity;
import com.caldador.common.am.AdManager;
import com.caldador.common.codec.StringCodec;
import com.caldador.common.util.AppUtils;
import com.caldador.common.more.MoreApps;
import com.caldador.common.sa.SelfAds;
import com.startapp.android.publish.Ad;
import com.startapp.android.publish.AdEventListener;
import com.startapp.android.publish.StartAppAd;

import java.io.IOException;
import java.util.Random;

public class MenuActivity extends BaseMenuActivity {
    AdView adView;
    StartAppAd startAppAd;

    @Override
    protected void addMenuButtons(ViewGroup layoutButtons) {
        // Inflated with no parent, so the root's XML layout attributes are dropped; the explicit
        // MATCH_PARENT params set next make the panel fill the container.
        View view = getLayoutInflater().inflate(R.layout.menu_panel, null);
        view.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        layoutButtons.addView(view);
        view.findViewById(R.id.BtnFrameWithPhoto).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // These three buttons start EditActivity, CameraActivity and
                        // GalleryActivity with no extras.
                        startActivity(new Intent(MenuActivity.this, EditActivity.class));
                    }
                }
        );

        view.findViewById(R.id.BtnFrameWithCamera).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MenuActivity.this, CameraActivity.class));
                    }
                }
        );

        view.findViewById(R.id.BtnMenyGallery).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(MenuActivity.this, GalleryActivity.class));
                    }
                }
        );

        view.findViewById(R.id.BtnMenuLike).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // getPackageName() opens this app's own store page.
                        AppUtils.openPlayStore(MenuActivity.this, getPackageName());
                    }
                }
        );

        view.findViewById(R.id.BtnMenuMore).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // MoreApps.show opens a list of other apps.
                        MoreApps.show(MenuActivity.this);
                    }
                }
        );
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

    /**
     * nextFloat() returns a value in [0, 1), so a draw of 0.5 or less takes the StartApp branch:
     * about half of presses. A new Random is made on each press.
     */
    @Override
    public void onBackPressed() {
        // pick one of the two exit paths at random
        if (new Random().nextFloat() <= 0.5f) {
            // startAppAd is null until onRelease has run every step before it in that try block.
            if (startAppAd != null && startAppAd.isReady()) {
                startAppAd.onBackPressed();
            }

            // Runs whether or not the StartApp ad was ready.
            super.onBackPressed();
        } else {
            // finish() follows at once, so the menu closes whether or not an interstitial actually
            // appears.
            AppBrain.getAds().showInterstitial(this);
            finish();
        }
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Set after super.onPrepare(), replacing any base values.
        appFolder = AppConstants.FRAMES_DIR;
        framesFileName = AppConstants.FRAMES_DATA_FILE;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        // onBackPressed's second branch calls AppBrain.getAds(), which relies on this init.
        AppBrain.init(this);
        // Its boolean result is ignored here, unlike in ResultActivity, where it decides whether
        // other ads are tried.
        AppUtils.showRateDialogIfDue(this, false, 0);

        try {
            // create the adView
            adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), this, R.id.RootView,
                    new int[]{RelativeLayout.CENTER_HORIZONTAL,
                            RelativeLayout.ALIGN_PARENT_BOTTOM},
                    new int[]{0, 0, 0, 0});

            // Loaded once only; this screen schedules no reload or banner rotation.
            AdManager.loadBannerAd(adView);

            // self-ads
            SelfAds.init(this);
            // The cast requires SelfAdsView to be an ImageView in the layout.
            SelfAds.showAds((ImageView) findViewById(R.id.SelfAdsView));

            // start-app
            StartAppAd.init(this,
                    StringCodec.decode(getString(R.string.stap_dev_id)),
                    StringCodec.decode(getString(R.string.stap_app_id)));
            // Assigned only after both StartApp decode calls succeed.
            startAppAd = new StartAppAd(this);
            // Preload only: the listener just logs, and the ad is shown later from onBackPressed
            // when isReady() is true.
            startAppAd.loadAd(new AdEventListener() {
                @Override
                public void onReceiveAd(Ad ad) {
                    Log.d(MenuActivity.class.getSimpleName(), "StartApp: received ads");
                }

                @Override
                public void onFailedToReceiveAd(Ad ad) {
                    Log.d(MenuActivity.class.getSimpleName(), "StartApp: failed to receive ads");
                }
            });

            // Inside the try, so a decode failure earlier skips the update check and MobileCore
            // init.
            AppUtils.checkUpdateAndNotify(this);

            // mobile-core
            MobileCore.init(
                    this,
                    StringCodec.decode(getString(R.string.mc)),
                    MobileCore.LOG_TYPE.PRODUCTION,
                    MobileCore.AD_UNITS.OFFERWALL,
                    MobileCore.AD_UNITS.STICKEEZ
            );

        } catch (IOException e) {
        }

        // Runs after the try, so the background is applied even if every ad step failed.
        getWindow().getDecorView().setBackgroundResource(R.drawable.app_bg);
    }
}
