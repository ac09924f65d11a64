/*
 * Wraps one AdMob banner and one interstitial for a screen. loadInterstitial must run before
 * showInterstitial, which does nothing until the load has finished. Each load replaces the earlier
 * interstitial. showBanner builds a new AdView, adds it to the container and starts its request.
 */
package com.cylafen.bicepsphotoeditor.ads;

import android.content.Context;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

/**
 * The screens' AdMob banner and interstitial. An interstitial shows only once it has loaded.
 */
public class AdmobAds {

    private Context context;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public AdmobAds(Context context) {
        this.context = context;
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(context);
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * Each call adds another AdView to the container, and only the newest one is kept for pause
     * and destroy.
     */
    public void showBanner(ViewGroup container, AdSize adSize) {
        adView = new AdView(context);
        adView.setAdSize(adSize);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void pause() {
        if (adView != null) {
            adView.pause();
        }
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }
}
