/*
 * Holds a store path, app name, description, drawable resource id and optional icon URL, set once
 * by the constructors and read through three getters. equals, hashCode and toString each cover all
 * five fields, so two entries are equal only when every field matches.
 */
package com.cylafen.bicepsphotoeditor.e;

public final class AppIcon {

    private String playStorePath;
    private String appName;
    private String appDesc;
    private int icon;
    private String iconUrl;

    public final int getIcon() {
        return this.icon;
    }

    public final String getIconUrl() {
        return this.iconUrl;
    }

    public final String getPlayStorePath() {
        return this.playStorePath;
    }

    /**
     * Short form: the second argument becomes the store path, the description is empty and the
     * icon URL is null.
     */
    public AppIcon(int paramIcon, String paramPackageName, String paramAppName) {
        this(paramPackageName, paramAppName, "", paramIcon, null);
    }

    public AppIcon(String paramPlayStorePath, String paramAppName, String paramAppDesc, int paramIcon, String paramIconUrl) {
        super();
        this.playStorePath = paramPlayStorePath;
        this.appName = paramAppName;
        this.appDesc = paramAppDesc;
        this.icon = paramIcon;
        this.iconUrl = paramIconUrl;
    }

    @Override
    public final boolean equals(Object other) {
        // The same reference is equal at once; a null or non-AppIcon argument fails instanceof and
        // returns false.
        if (this != other)
        {
            if ((other instanceof AppIcon))
            {
                AppIcon otherIcon = (AppIcon)other;
                // Objects.equals lets two null string fields match, so entries that both lack an
                // icon URL can still be equal.
                if (!java.util.Objects.equals(this.playStorePath, otherIcon.playStorePath) || !java.util.Objects.equals(this.appName, otherIcon.appName) || !java.util.Objects.equals(this.appDesc, otherIcon.appDesc) || this.icon != otherIcon.icon || !java.util.Objects.equals(this.iconUrl, otherIcon.iconUrl)) {
                    return false;
                }
            }
            else
            {
                return false;
            }
        }
        return true;
    }

    @Override
    public final int hashCode()
    {
        // Null string fields hash as 0, which keeps hashCode consistent with equals, where two
        // nulls are equal.
        Object field = this.playStorePath;
        int playStorePathHash;
        if (field != null) {
            playStorePathHash = field.hashCode();
        } else {
            playStorePathHash = 0;
        }
        field = this.appName;
        int appNameHash;
        if (field != null) {
            appNameHash = field.hashCode();
        } else {
            appNameHash = 0;
        }
        field = this.appDesc;
        int appDescHash;
        if (field != null) {
            appDescHash = field.hashCode();
        } else {
            appDescHash = 0;
        }
        field = this.iconUrl;
        int iconUrlHash = 0;
        if (field != null) {
            iconUrlHash = field.hashCode();
        }
        // Fields are combined with multiplier 31 in declaration order; with every string null and
        // icon 5 the result is 5*31 = 155.
        return (((playStorePathHash * 31 + appNameHash) * 31 + appDescHash) * 31 + this.icon) * 31 + iconUrlHash;
    }

    @Override
    public final String toString()
    {
        return "AppIcon(playStorePath=" + this.playStorePath + ", appName=" + this.appName + ", appDesc=" + this.appDesc + ", icon=" + this.icon + ", iconUrl=" + this.iconUrl + ")";
    }
}
