// Stand-in for the photo-filter library, used by FiltersFragment: a list of subfilters run in order.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

/**
 * Applies its subfilters, in the order they were added, to a bitmap. The caller loads the
 * NativeImageProcessor library before any filter runs.
 */
public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public Filter() {
    }

    /** Appends a step; null is ignored. */
    public void addSubFilter(SubFilter subFilter) {
        if (subFilter != null) {
            subFilters.add(subFilter);
        }
    }

    /**
     * Runs every subfilter on the bitmap. A mutable bitmap is changed in place and returned; an
     * immutable one is copied first. With no subfilters the input comes back unchanged.
     */
    public Bitmap processFilter(Bitmap inputImage) {
        if (inputImage == null || subFilters.isEmpty()) {
            return inputImage;
        }
        Bitmap image = inputImage;
        if (!image.isMutable()) {
            // setPixels needs a mutable bitmap
            image = image.copy(Bitmap.Config.ARGB_8888, true);
        }
        int width = image.getWidth();
        int height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (SubFilter subFilter : subFilters) {
            // Each subfilter here changes one int array in turn; in the library SubFilter.process
            // takes and returns a Bitmap.
            pixels = subFilter.process(pixels, width, height);
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }
}
