// Stand-in for the native image processor of the photo-filter library, used by FiltersFragment.
package com.zomato.photofilters.imageprocessors;

/**
 * Pixel operations implemented in libNativeImageProcessor (stubs/native/NativeImageProcessor.c).
 * Each works on ARGB pixels as returned by Bitmap.getPixels, row by row, changes the array in
 * place and returns it. Colour channels are clamped to 0..255; alpha is kept. The library is
 * loaded by the app (FiltersFragment), not here.
 */
public final class NativeImageProcessor {

    private NativeImageProcessor() {
    }

    /** Adds value (-255..255) to red, green and blue. */
    public static native int[] doBrightness(int[] pixels, int value, int width, int height);

    /** Scales each channel's distance from 128 by value (1 = unchanged, 0 = flat grey). */
    public static native int[] doContrast(int[] pixels, float value, int width, int height);

    /** Moves each channel from the pixel's luma by level (0 = grey, 1 = unchanged, >1 = more). */
    public static native int[] doSaturation(int[] pixels, float level, int width, int height);

    /** Adds depth * red, depth * green and depth * blue to the matching channels. */
    public static native int[] doColorOverlay(int[] pixels, int depth, float red, float green,
            float blue, int width, int height);

    /** Darkens towards the corners; alpha (0..255) is the darkening at the very corner. */
    public static native int[] doVignette(int[] pixels, int alpha, int width, int height);
}
