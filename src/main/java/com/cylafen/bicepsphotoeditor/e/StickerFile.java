/*
 * Wraps a file path and lists the files of one sticker category folder under a root directory.
 */
package com.cylafen.bicepsphotoeditor.e;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StickerFile {
    private String path;

    public StickerFile(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * Looks in rootFolder/stickers/<category>; when that is not a directory the list is empty,
     * otherwise there is one entry per child, subfolders included, in listFiles order.
     */
    public static List<StickerFile> listStickers(File rootFolder, String category) {

        List<StickerFile> result = new ArrayList<>();
        File folder = new File(rootFolder, "stickers/" + category);
        if (!folder.isDirectory()||!folder.exists()) {
            return result;
        }

        File[] files = folder.listFiles();

        for (File file : files) {
            result.add(new StickerFile(file.getPath()));
        }

        return result;
    }
}
