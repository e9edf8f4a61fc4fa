/*
 * Builds AdMob banner views inside an activity's RelativeLayout and decides when interstitials are
 * loaded and shown. The banner helpers chain together: a create method returns a view or null, and
 * the load, show and hide helpers take that view and do nothing when it is null. Interstitial
 * state is static and shared by every caller in the process. maybeShowInterstitial reads and
 * updates adShown and numShowed, and resetInterstitialState clears them.
 */
package com.caldador.common.am;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Random;

public class AdManager {
    /**
     * Set only once an interstitial has actually appeared; until then maybeShowInterstitial
     * ignores the random roll.
     */
    static boolean adShown = false;
    private static InterstitialAd interstitialAd = null;
    /**
     * Counts interstitials shown from the load callback, not attempts, so an ad that never loads
     * leaves it unchanged.
     */
    static int numShowed = 0;

    /**
     * Returns null for a null or empty unit id without touching the layout. Each rules entry is
     * added as a parent-relative rule. margins needs at least four values, in left, top, right,
     * bottom order, and adLayoutId must name a RelativeLayout or the cast fails.
     */
    public static AdView createBannerAd(String adUnitId, Activity a, int adLayoutId, int[] rules, int[] margins) {
        if (adUnitId == null || "".equals(adUnitId)) {
            return null;
        }
        AdView adView = new AdView(a);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.BANNER);
        RelativeLayout layout = (RelativeLayout) a.findViewById(adLayoutId);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < rules.length; i++) {
            p.addRule(rules[i]);
        }
        p.setMargins(margins[0], margins[1], margins[2], margins[3]);
        layout.addView(adView, p);
        return adView;
    }

    public static AdView createSmartBannerAd(String adUnitId, Activity a, int adLayoutId, int[] rules, int[] margins) {
        if (adUnitId == null || "".equals(adUnitId)) {
            return null;
        }
        AdView adView = new AdView(a);
        adView.setAdUnitId(adUnitId);
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = (RelativeLayout) a.findViewById(adLayoutId);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        for (int i = 0; i < rules.length; i++) {
            p.addRule(rules[i]);
        }
        p.setMargins(margins[0], margins[1], margins[2], margins[3]);
        layout.addView(adView, p);
        return adView;
    }

    public static void loadBannerAd(AdView adView) {
        if (adView != null) {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Only a banner that is not visible is made visible and asked for a fresh ad, so repeated
     * calls while it shows send no new request.
     */
    public static void showBanner(AdView adView) {
        if (adView != null && adView.getVisibility() != View.VISIBLE) {
            adView.setVisibility(View.VISIBLE);
            loadBannerAd(adView);
        }
    }

    public static void hideBanner(AdView adView) {
        if (adView != null && adView.getVisibility() == View.VISIBLE) {
            adView.setVisibility(View.INVISIBLE);
        }
    }

    public static void resetInterstitialState() {
        adShown = false;
        numShowed = 0;
    }

    /**
     * Replaces any earlier interstitial and starts loading at once; showInterstitial does nothing
     * until that load has finished.
     */
    public static void initInterstitialAd(Context c, String deviceId) {
        interstitialAd = new InterstitialAd(c);
        interstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public static void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    // The first interstitial is always shown; later ones only with the given probability, at most a few times.
    public static void maybeShowInterstitial(final InterstitialAd ad, Activity a, float rate) {
        float v = new Random().nextFloat();
        Log.d("Admob Ads", "First Showed: " + adShown + "; numShowed: " + numShowed + "; rate = " + v + ":" + rate);
        // With <= 5, counts 0 to 5 pass, so up to six interstitials can appear before a reset. For
        // example, with adShown true and rate 0.3, a roll of 0.25 loads an ad and a roll of 0.4
        // skips it.
        if ((!adShown || v <= rate) && numShowed <= 5) {
            ad.loadAd(new AdRequest.Builder().build());
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // The counters change only here, so they reflect ads that loaded and were
                    // shown.
                    ad.show();
                    AdManager.adShown = true;
                    AdManager.numShowed++;
                }
            });
        }
    }
}
