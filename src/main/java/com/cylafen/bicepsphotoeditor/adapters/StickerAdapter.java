/*
 * Has Picasso decode each StickerFile's image from the local file at getPath into the item_sticker
 * root ImageView. Decoding runs off the main thread, and a tap's tag carries the StickerFile.
 */
package com.cylafen.bicepsphotoeditor.adapters;

import android.view.View;
import android.widget.ImageView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.StickerFile;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

/**
 * The sticker panel's list: each stored sticker file's image.
 */
public class StickerAdapter extends ItemAdapter<StickerFile> {

    public StickerAdapter(List<StickerFile> stickers) {
        super(stickers, R.layout.item_sticker);
    }

    @Override
    protected void bind(View itemView, StickerFile sticker) {
        Picasso.get().load(new File(sticker.getPath())).into((ImageView) itemView);
    }
}
