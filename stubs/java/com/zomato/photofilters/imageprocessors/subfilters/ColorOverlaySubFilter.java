// Stand-in for the photo-filter library, used by FiltersFragment: colour overlay step.
package com.zomato.photofilters.imageprocessors.subfilters;

import com.zomato.photofilters.imageprocessors.NativeImageProcessor;
import com.zomato.photofilters.imageprocessors.SubFilter;

/**
 * Adds depth * colour to each channel, e.g. (100, 0.2f, 0.2f, 0f) adds 20 to red and green.
 */
public class ColorOverlaySubFilter implements SubFilter {

    private final int depth;
    private final float red;
    private final float green;
    private final float blue;

    public ColorOverlaySubFilter(int depth, float red, float green, float blue) {
        this.depth = depth;
        this.red = red;
        this.green = green;
        this.blue = blue;
    }

    @Override
    public int[] process(int[] pixels, int width, int height) {
        return NativeImageProcessor.doColorOverlay(pixels, depth, red, green, blue, width, height);
    }
}
