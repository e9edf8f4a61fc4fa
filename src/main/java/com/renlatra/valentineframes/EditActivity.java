/*
 * Edit screen on BaseEditActivity that sets both saveSuffix and savePrefix to the app name, shows
 * a banner ad and opens ResultActivity with the chosen file name. The banner is created in
 * AdContainer during onRelease, loaded immediately and reloaded once by adLoader after 9000 ms on
 * the inherited handler. The pause, resume and destroy overrides forward to adView only when it is
 * non-null. isProUser always returns false, and the upgrade hook opens a fixed store package.
 */
package com.renlatra.valentineframes;

import android.content.Intent;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;
import com.nd.photoframes.activity.BaseEditActivity;
import com.caldador.common.am.AdManager;
import com.caldador.common.codec.StringCodec;
import com.caldador.common.util.AppUtils;

import java.io.IOException;

public class EditActivity extends BaseEditActivity {
    AdView adView;

    @Override
    protected void onPrepare() {
        super.onPrepare();
        // Set after super.onPrepare(), so these replace whatever the base method assigned.
        saveSuffix = AppConstants.APP_NAME;
        savePrefix = AppConstants.APP_NAME;
    }

    @Override
    protected void onRelease() {
        super.onRelease();
        try {
            // create the adView
            adView = AdManager.createBannerAd(StringCodec.decode(getString(R.string.aid)), this, R.id.AdContainer,
                    new int[] { RelativeLayout.CENTER_HORIZONTAL },
                    new int[] { 0, 0, 0, 0 });

            // start loading ad now
            AdManager.loadBannerAd(adView);
            handler.postDelayed(adLoader, 1000 * 9);
        } catch (IOException e) {
            // An IOException here leaves adView null and the delayed reload unposted, but the
            // background line below still runs.
            e.printStackTrace();
        }

        getWindow().getDecorView().setBackgroundResource(R.drawable.app_bg);
    }

    private Runnable adLoader = new Runnable() {
        @Override
        public void run() {
            AdManager.loadBannerAd(adView);
        }
    };

    @Override
    public void openResultActivity(String fileName) {
        Intent intent = new Intent(this, ResultActivity.class);
        // The result screen receives the file name under this key string, so both sides must use
        // the same text.
        intent.putExtra("IMAGE_DATA", fileName);
        startActivity(intent);
    }

    @Override
    protected boolean isProUser() {
        return false;
    }

    @Override
    protected void onUpgradeToPro() {
        AppUtils.openPlayStore(this, "com.tndev.loveframespro");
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
}
