// Stand-in for the photo-filter library, used by FiltersFragment: saturation step.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Scales saturation by level (0 = grey, 1 = unchanged, above 1 = more colourful).
 */
public class SaturationSubfilter implements SubFilter {

    private final float level;

    public SaturationSubfilter(float level) {
        this.level = level;
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        return NativeImageProcessor.doSaturation(pixels, level, width, height);
    }
}
