/*
 * Binds each AppIcon by having Picasso fetch the image at its icon address into the row's root
 * view, which item_app must make an ImageView. Tags and taps are handled by ItemAdapter.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.widget.ImageView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.AppIcon;
import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * The home screen's top list: each app's icon, loaded from its icon address.
 */
public class AppListAdapter extends ItemAdapter<AppIcon> {

    public AppListAdapter(List<AppIcon> apps) {
        super(apps, R.layout.item_app);
    }

    @Override
    protected void bind(View itemView, AppIcon app) {
        // Picasso loads off the main thread, so the icon appears after bind returns.
        Picasso.get().load(app.getIconUrl()).into((ImageView) itemView);
    }
}
