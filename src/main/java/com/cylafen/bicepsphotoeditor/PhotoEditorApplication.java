/*
 * Sets up the SessionManager once per process in onCreate, which Android runs before any activity
 * starts.
 */
package com.cylafen.bicepsphotoeditor;

import android.app.Application;

import com.cylafen.bicepsphotoeditor.f.SessionManager;

public class PhotoEditorApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        SessionManager.init(this);
    }
}
