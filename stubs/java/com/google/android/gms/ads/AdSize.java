// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: only what AdmobAds calls.
// The field names k and m are the ones the app's code uses.
package com.google.android.gms.ads;

public final class AdSize {
    public static final AdSize k = new AdSize(320, 50);
    public static final AdSize m = new AdSize(300, 250);

    private final int width;
    private final int height;

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
