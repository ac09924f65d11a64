/*
 * Plays the same role as AdmobAds using the Audience Network library, with fixed placement names.
 * loadInterstitial creates and starts loading a new interstitial, and showInterstitial shows it
 * only once isAdLoaded is true. showBanner adds a new AdView to the container and loads it.
 * destroy releases the newest banner and the interstitial.
 */
package com.cylafen.bicepsphotoeditor.ads;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;

/**
 * The screens' Audience Network banner and interstitial. An interstitial shows only once it has
 * loaded.
 */
public class FacebookAds {
    /**
     * Placement names passed to every banner and interstitial this class creates.
     */
    private static final String BANNER_PLACEMENT = "banner";
    private static final String INTERSTITIAL_PLACEMENT = "interstitial";

    private Context context;
    private AdView adView;
    private InterstitialAd interstitialAd;

    public FacebookAds(Context context) {
        this.context = context;
    }

    public void loadInterstitial() {
        interstitialAd = new InterstitialAd(context, INTERSTITIAL_PLACEMENT);
        interstitialAd.loadAd();
    }

    public void showInterstitial() {
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        }
    }

    /**
     * The home screen's banner.
     */
    public void showAd(FrameLayout container) {
        // A full-width banner with a fixed 50 dp height.
        showBanner(container, AdSize.BANNER_HEIGHT_50);
    }

    public void showBanner(ViewGroup container, AdSize adSize) {
        adView = new AdView(context, BANNER_PLACEMENT, adSize);
        container.addView(adView);
        adView.loadAd();
    }

    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
    }
}
