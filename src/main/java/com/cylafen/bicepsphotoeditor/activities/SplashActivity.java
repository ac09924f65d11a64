/*
 * Shows a splash screen and then opens MainActivity. When SessionManager reports a first launch,
 * it unpacks the bundled sticker zip on a background thread, then clears the first-time flag and
 * opens the main screen on the UI thread; later launches just wait one second. extractZip is the
 * shared unzip routine.
 */
package com.cylafen.bicepsphotoeditor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class SplashActivity extends AppCompatActivity {

    /**
     * Runs on a worker thread. It unpacks R.raw.sac into files/stickers.
     */
    private Runnable extractTask = new Runnable() {
        @Override
        public void run() {
            InputStream input = getResources().openRawResource(R.raw.sac);
            try {
                extractZip(input, new File(getFilesDir(), "stickers"));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The flag is cleared and the main screen opened even when extraction threw, so a
            // failed unpack is not tried again on the next launch.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    SessionManager.getInstance().setFirstTime(false);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    SplashActivity.this.finish();
                }
            });
        }
    };

    /**
     * Unpacks a zip into folder, keeping each entry's relative path. The sticker download screen
     * unpacks its zips with it too.
     */
    public static void extractZip(InputStream input, File folder) throws IOException {
        ZipInputStream zipInputStream = new ZipInputStream(new BufferedInputStream(input));
        ZipEntry zipEntry;
        byte[] buffer = new byte[1024];
        int count;


        // getNextEntry moves to the next entry, and read returns -1 at that entry's end, so the
        // inner loop copies one file in 1024-byte chunks.
        while ((zipEntry = zipInputStream.getNextEntry()) != null) {
            String filename = zipEntry.getName();

            Log.d("Extractor", "Extracting " + filename);
            // Directory entries are created as folders
            if (zipEntry.isDirectory()) {
                File fmd = new File(folder, filename);
                fmd.mkdirs();
                continue;
            }

            File f = new File(folder, filename);
            FileOutputStream out = new FileOutputStream(f);

            while ((count = zipInputStream.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }

            out.close();
            zipInputStream.closeEntry();
        }

        zipInputStream.close();
    }

    private void startExtraction() {
        new Thread(extractTask).start();
    }

    private void navigateToMain() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        }, 1000);
    }

    /**
     * Back does nothing here, so the splash cannot be left before it opens the main screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        if (SessionManager.getInstance().isFirstTime()) {
            startExtraction();
        } else
            navigateToMain();
    }
}
