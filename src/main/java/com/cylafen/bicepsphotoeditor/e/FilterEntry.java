/*
 * Pairs a bitmap, null until set, with a newly created filter.
 */
package com.cylafen.bicepsphotoeditor.e;

import android.graphics.Bitmap;

import com.zomato.photofilters.imageprocessors.Filter;

public class FilterEntry {
    public Bitmap bitmap = null;
    public Filter filter = new Filter();
}
