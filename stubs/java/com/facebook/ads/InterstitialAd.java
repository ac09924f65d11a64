// Stand-in for the Facebook Audience Network SDK, which is not rebuilt here: an interstitial never
// loads, so showing one does nothing.
package com.facebook.ads;

import android.content.Context;

public class InterstitialAd {

    /**
     * The placement id is ignored here; the Audience Network SDK uses it to choose the ad to load.
     */
    public InterstitialAd(Context context, String placementId) {
    }

    public void loadAd() {
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }

    public void destroy() {
    }
}
