/*
 * Turns queued filter entries into circular, filtered thumbnails. add queues an entry,
 * processThumbnails scales, filters and crops each one in place, and clear resets both static
 * lists.
 */
package com.cylafen.bicepsphotoeditor.f;

import android.content.Context;
import android.graphics.Bitmap;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.FilterEntry;

import java.util.ArrayList;
import java.util.List;

public final class ThumbnailCache {

    private static List<FilterEntry> pending = new ArrayList<>(20);
    private static List<FilterEntry> processed = new ArrayList<>(20);

    public static List<FilterEntry> processThumbnails(Context context) {

        for (FilterEntry entry : pending) {
            // Each bitmap is scaled to a thumbnail_size square, which stretches non-square inputs,
            // before the filter runs; every entry needs a bitmap set first.
            float size = context.getResources().getDimension(R.dimen.thumbnail_size);
            entry.bitmap = Bitmap.createScaledBitmap(entry.bitmap, (int)size, (int) size, false);
            if (entry.filter != null) {
                entry.bitmap = entry.filter.processFilter(entry.bitmap);
            }

            entry.bitmap = PhotoUtils.Companion.circleCrop(entry.bitmap);

            // Results build up across calls until clear(), and entries stay in pending, so a
            // second call without clear() processes them again and appends them again.
            processed.add(entry);
        }

        return processed;
    }

    public static void clear() {
        pending = new ArrayList<>();
        processed = new ArrayList<>();
    }

    public static void add(FilterEntry entry) {
        pending.add(entry);
    }
}
