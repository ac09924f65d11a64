/*
 * Plain, mutable holder for one tool-bar entry that ToolAdapter binds. The three-argument
 * constructor delegates to the full one with type 0.
 */
package com.cylafen.bicepsphotoeditor.e;

/**
 * One entry of the editor's tool bar: the category key, its display title and icon drawable.
 */
public class ToolItem {
    public String name;
    public String title;
    public int icon;
    public int type;

    public ToolItem(String name, String title, int icon) {
        this(name, title, icon, 0);
    }

    public ToolItem(String name, String title, int icon, int type) {
        this.name = name;
        this.title = title;
        this.icon = icon;
        this.type = type;
    }
}
