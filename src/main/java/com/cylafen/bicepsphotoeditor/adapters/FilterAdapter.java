/*
 * Shows each FilterEntry's ready-made bitmap in the item_filter root, which must be an ImageView.
 * Nothing is loaded here, and a null bitmap leaves the row blank.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.widget.ImageView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.FilterEntry;

import java.util.List;

/**
 * The filter panel's list: each entry's round thumbnail.
 */
public class FilterAdapter extends ItemAdapter<FilterEntry> {

    public FilterAdapter(List<FilterEntry> filters) {
        super(filters, R.layout.item_filter);
    }

    @Override
    protected void bind(View itemView, FilterEntry entry) {
        ((ImageView) itemView).setImageBitmap(entry.bitmap);
    }
}
