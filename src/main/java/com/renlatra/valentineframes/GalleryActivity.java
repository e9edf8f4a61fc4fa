/*
 * Gallery screen on BaseGalleryActivity that names its bucket after the app and opens
 * ResultActivity for a picked file with request code 0. The ad slot is the whole RootView, which
 * cycles between two banners. onRelease creates and loads an AdView at the bottom centre, then
 * after 10 s appBrainBannerTask empties RootView and shows an AppBrain banner. After 6 s more,
 * adMobTask empties it again and builds a fresh AdView, then reposts appBrainBannerTask for 10 s
 * later. The two runnables keep posting each other on the inherited handler, giving a 16-second
 * cycle.
 */
package com.renlatra.valentineframes;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.appbrain.AppBrainBanner;
import com.google.android.gms.ads.AdView;
import com.nd.photoframes.activity.BaseGalleryActivity;
import com.caldador.common.am.AdManager;
import com.caldador.common.codec.StringCodec;

import java.io.IOException;

public class GalleryActivity extends BaseGalleryActivity {
    AdView adView;

    @Override
    protected void onRelease() {

        try {
            // create the adView
            adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), this,R.id.RootView,
                    new int[] { RelativeLayout.CENTER_HORIZONTAL,
                            RelativeLayout.ALIGN_PARENT_BOTTOM },
                    new int[] { 0, 0, 0, 0 });

            // start loading ad
            AdManager.loadBannerAd(adView);
            // Starts the rotation; if the decode or banner creation above throws, this post is
            // skipped and only the first AdView (if any) is ever shown.
            handler.postDelayed(appBrainBannerTask, 1000 * 10);
        } catch (IOException e) {
            e.printStackTrace();
        }

        getWindow().getDecorView().setBackgroundResource(R.drawable.app_bg);
    }

    @Override
    protected void onPrepare() {
        super.onPrepare();

        bucketName = AppConstants.APP_NAME;
    }

    @Override
    protected void openResult(String fileName) {
        Intent intent = new Intent(this, ResultActivity.class);
        intent.putExtra("IMAGE_DATA", fileName);
        // startActivityForResult with request code 0, unlike the camera and edit screens, which
        // use plain startActivity.
        startActivityForResult(intent, 0);
    }

    @Override
    protected void onPause() {
        super.onPause();

        if (adView != null) {
            adView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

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
            ((ViewGroup) findViewById(R.id.RootView)).removeAllViews();

            // The line above empties RootView, so the current AdView is detached but not
            // destroyed; adMobTask destroys it on its next run.
            AppBrainBanner banner = new AppBrainBanner(GalleryActivity.this);
            ((ViewGroup) findViewById(R.id.RootView)).addView(banner);
            banner.requestAd();

            // The AppBrain banner stays up for 6000 ms before adMobTask swaps back.
            handler.postDelayed(adMobTask, 1000 * 6);
        }
    };

    /**
     * Each run destroys the previous adView and builds a new one in the field.
     */
    private Runnable adMobTask = new Runnable() {
        public void run() {
            ((ViewGroup) findViewById(R.id.RootView)).removeAllViews();
            // Null when the first creation in onRelease failed.
            if (adView != null) {
                adView.destroy();
            }

            try {
                // create the adView
                adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), GalleryActivity.this, R.id.RootView,
                        new int[] { RelativeLayout.CENTER_HORIZONTAL,
                                RelativeLayout.ALIGN_PARENT_BOTTOM },
                        new int[] { 0, 0, 0, 0 });

                // start loading ad
                AdManager.loadBannerAd(adView);
            } catch (IOException e) {
                // On failure RootView stays empty until the next AppBrain turn, since the repost
                // below is outside the try.
                e.printStackTrace();
            }

            // Reposted unconditionally, so one failed decode does not stop the cycle.
            handler.postDelayed(appBrainBannerTask, 1000 * 10);
        }
    };
}
