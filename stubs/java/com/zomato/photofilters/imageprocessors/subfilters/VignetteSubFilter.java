// Stand-in for the photo-filter library, used by FiltersFragment: vignette step.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Darkens the picture towards the corners; alpha (0..255) sets how dark the corners get.
 */
public class VignetteSubFilter implements SubFilter {

    private final int alpha;

    public VignetteSubFilter(Context context, int alpha) {
        // context is part of the library's signature; this version does not need it
        this.alpha = alpha;
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        // Darkens in native code here; the library's VignetteSubFilter draws its vignette picture,
        // loaded through the context, over the image at this alpha.
        return NativeImageProcessor.doVignette(pixels, alpha, width, height);
    }
}
