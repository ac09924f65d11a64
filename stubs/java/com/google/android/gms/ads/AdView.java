// Stand-in for the Google Mobile Ads SDK, which is not rebuilt here: a banner is an empty view
// of its size, and loading it fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.view.View;

public class AdView extends View {
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    /**
     * May be called more than once in this stub; the Google Mobile Ads AdView throws
     * IllegalStateException when the size is set a second time.
     */
    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    public void loadAd(AdRequest request) {
    }

    public void pause() {
    }

    public void destroy() {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        if (adSize == null) {
            setMeasuredDimension(0, 0);
        } else {
            setMeasuredDimension((int) (adSize.getWidth() * density), (int) (adSize.getHeight() * density));
        }
    }
}
