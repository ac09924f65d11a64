/*
 * Builds the fixed list of sticker categories for a tab, optionally leaving out the categories
 * that SessionManager records as downloaded.
 */
package com.cylafen.bicepsphotoeditor.e;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import java.util.ArrayList;
import java.util.List;

public final class StickerProvider {
    public static List<Sticker> getStickers(int tab) {
        return getStickers(tab, false);
    }

    /**
     * Only tab 0 has categories; any other tab gives an empty list. With skipDownloaded false all
     * five are returned; with true, a category stays only while its key is not marked downloaded.
     */
    public static List<Sticker> getStickers(int tab, boolean skipDownloaded) {
        List<Sticker> result = new ArrayList<>();

        if (tab == 0) {
            // Because of short-circuiting, SessionManager is consulted only when skipDownloaded is
            // true, so the one-argument overload works even before SessionManager.init.
            if (!skipDownloaded||!SessionManager.getInstance().isDownloaded("arms")) {
                result.add(new Sticker("Arms", "arms", R.drawable.sticker_arm, 0));
            }
            if (!skipDownloaded||!SessionManager.getInstance().isDownloaded("sixpack")) {
                result.add(new Sticker("Six Pack", "sixpack", R.drawable.sticker_sixpack, R.drawable.sticker_bg_sixpack));
            }
            if (!skipDownloaded||!SessionManager.getInstance().isDownloaded("chest")) {
                result.add(new Sticker("Chest", "chest", R.drawable.sticker_chest, 0));
            }
            if (!skipDownloaded||!SessionManager.getInstance().isDownloaded("fakeinjury")) {
                result.add(new Sticker("Fake Injury", "fakeinjury", R.drawable.sticker_injury, R.drawable.sticker_bg_injury));
            }
            if (!skipDownloaded||!SessionManager.getInstance().isDownloaded("tattoo")) {
                result.add(new Sticker("Tattoo", "tattoo", R.drawable.sticker_tattoo, R.drawable.sticker_bg_tattoo));
            }
            return result;

        }


        return result;
    }
}
