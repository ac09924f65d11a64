/*
 * Describes a sticker category by display title, lookup key and drawable resource id.
 */
package com.cylafen.bicepsphotoeditor.e;

public class Sticker {
    public String title;
    public String key;
    public int iconRes;

    public Sticker(String title, String key, int iconRes, int backgroundRes) {
        this.title = title;
        this.key = key;
        this.iconRes = iconRes;
    }
}
