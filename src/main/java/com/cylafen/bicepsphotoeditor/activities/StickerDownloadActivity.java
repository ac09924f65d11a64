/*
 * Shows one sticker category and, on a tap, downloads that category's zip from the server. The
 * title and icon come from the StickerProvider entry whose key matches the "name" extra. The
 * download runs on a new worker thread and hands the response stream to SplashActivity.extractZip
 * with the stickers folder. Back on the UI thread, it records the name with SessionManager and
 * finishes. Any failure shows a toast and enables the button again.
 */
package com.cylafen.bicepsphotoeditor.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.e.Sticker;
import com.cylafen.bicepsphotoeditor.e.StickerProvider;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads the stickers of the category given as the "name" extra into files/stickers/<name>.
 * It returns RESULT_OK once they are stored.
 */
public class StickerDownloadActivity extends AppCompatActivity {

    /**
     * Category key from the intent. It forms the download address and is the value passed to
     * markDownloaded.
     */
    private String name;
    private Button downloadButton;

    private Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            try {
                // The address is the server base plus /stickers/<name>.zip; a null name becomes
                // the text "null" in that address.
                HttpURLConnection connection = (HttpURLConnection) new URL(MainActivity.getServerUrl() + "/stickers/" + name + ".zip").openConnection();
                if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new IOException("HTTP " + connection.getResponseCode());
                }
                InputStream input = connection.getInputStream();
                SplashActivity.extractZip(input, new File(getFilesDir(), "stickers"));
                connection.disconnect();
                // SessionManager and the activity's result calls are moved to the UI thread,
                // because this runnable runs on the worker thread started from the click listener.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        SessionManager.getInstance().markDownloaded(name);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } catch (Exception e) {
                // Any exception lands here, whether a non-200 status, a network error or a failed
                // unzip, and enabling the button again lets the user retry.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(StickerDownloadActivity.this, "Download failed. Please try again.", Toast.LENGTH_SHORT).show();
                        downloadButton.setEnabled(true);
                    }
                });
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_download);
        name = getIntent().getStringExtra("name");
        TextView title = findViewById(R.id.tvStickerTitle);
        ImageView icon = findViewById(R.id.ivStickerIcon);
        // The raw key stays as the title when no provider entry matches.
        title.setText(name);
        // Every entry is checked, so when keys repeat, the last match sets the title and icon.
        for (Sticker sticker : StickerProvider.getStickers(0, true)) {
            if (sticker.key.equals(name)) {
                title.setText(sticker.title);
                icon.setImageResource(sticker.iconRes);
            }
        }
        downloadButton = findViewById(R.id.btnDownload);
        downloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while downloading, so a second tap starts no second download.
                downloadButton.setEnabled(false);
                new Thread(downloadTask).start();
            }
        });
    }
}
