/*
 * Shows each AppIcon's drawable resource from getIcon in the item_more_app root ImageView. Nothing
 * is downloaded, so these banners show even when the server is down.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.widget.ImageView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.AppIcon;

import java.util.List;

/**
 * The home screen's more-apps list: each app's banner drawable.
 */
public class MoreAppsAdapter extends ItemAdapter<AppIcon> {

    public MoreAppsAdapter(List<AppIcon> apps) {
        super(apps, R.layout.item_more_app);
    }

    @Override
    protected void bind(View itemView, AppIcon app) {
        ((ImageView) itemView).setImageResource(app.getIcon());
    }
}
