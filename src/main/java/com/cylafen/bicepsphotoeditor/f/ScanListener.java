/*
 * A shared no-op callback handed to media scans, so finishing a scan triggers no further work.
 */
package com.cylafen.bicepsphotoeditor.f;

import android.media.MediaScannerConnection;
import android.net.Uri;

final class ScanListener implements MediaScannerConnection.OnScanCompletedListener {
    public static final ScanListener INSTANCE = new ScanListener();

    @Override
    public final void onScanCompleted(String path, Uri uri) {

    }
}
