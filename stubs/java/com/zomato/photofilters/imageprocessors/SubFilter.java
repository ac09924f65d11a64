// Stand-in for the photo-filter library, used by FiltersFragment: one step of a Filter.
package com.zomato.photofilters.imageprocessors;

/**
 * One pixel operation of a Filter, on ARGB pixels as Bitmap.getPixels gives them.
 */
public interface SubFilter {

    /**
     * Changes the pixels and returns them.
     */
    int[] process(int[] pixels, int width, int height);
}
