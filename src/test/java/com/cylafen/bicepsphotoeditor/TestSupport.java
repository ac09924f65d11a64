/*
 * Shared helpers for the Robolectric tests. They set up what a device's providers and storage
 * would give, start the local server and publish its address in the server.url system property,
 * and drive the main looper while other threads finish their work. launch runs SplashActivity and
 * returns the intent it started, for building MainActivity. openEditor builds PhotoEditActivity on
 * a photo that writePhoto made and waits for the image. waitFor underlies these waits and advances
 * the looper clock as it polls.
 */
package com.cylafen.bicepsphotoeditor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cylafen.bicepsphotoeditor.activities.PhotoEditActivity;
import com.cylafen.bicepsphotoeditor.activities.SplashActivity;

import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The host's part that Robolectric leaves to a test: the providers that the manifest declares, the
 * stand-in server and waiting for work that other threads post to the main looper.
 */
public final class TestSupport {

    /**
     * No instances; every helper is static.
     */
    private TestSupport() {
    }

    public static void setUpHost() {
        // Robolectric does not run manifest providers on its own, and Picasso.get() needs
        // PicassoProvider to have run to find its context.
        Robolectric.setupContentProvider(PicassoProvider.class);
        // On a phone the public Pictures folder lies in external storage; Robolectric keeps the two
        // apart unless told.
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
    }

    /**
     * Starts the stand-in server on a free port of this machine and points the app at it.
     */
    public static StandInServer startServer() throws IOException {
        // Port 0 lets the system pick a free port, read back through getPort. The folder path is
        // relative to the working directory.
        StandInServer server = new StandInServer(new File("stubs/server"), 0);
        server.start();
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort());
        return server;
    }

    /**
     * Runs the main looper until condition holds, failing after 10 s. The clock moves on too, as
     * Picasso batches its results with a delay on its own looper.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The deadline uses the wall clock, because the looper's clock is moved on artificially
        // and cannot measure real waiting.
        long deadline = System.currentTimeMillis() + 10000;
        while (true) {
            // Each round runs the tasks due within the next 20 ms of looper time. The real 20 ms
            // sleep below then gives background threads time to post.
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (condition.call()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met on the last round
            // still passes.
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /**
     * Starts the app from its launcher and returns the screen that the splash opens.
     */
    public static Intent launch() throws Exception {
        final SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return splash.isFinishing();
            }
        });
        // This is null if the splash finished without starting an activity.
        return shadowOf(splash).getNextStartedActivity();
    }

    /**
     * Writes a JPEG of one colour, as a gallery would hand it over.
     */
    public static Uri writePhoto(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(90, 140, 200));
        // Written to the app's cache folder and returned as a file: URI; a file of the same name
        // is overwritten.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return Uri.fromFile(file);
    }

    /**
     * Opens the editor on photo and waits until it shows the loaded photo.
     */
    public static ActivityController<PhotoEditActivity> openEditor(Uri photo) throws Exception {
        // The photo travels as the intent's data, and setup takes the editor to its resumed state.
        ActivityController<PhotoEditActivity> controller = Robolectric.buildActivity(PhotoEditActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PhotoEditActivity.class).setData(photo)).setup();
        final ImageView image = controller.get().findViewById(R.id.ivOriginalPhoto);
        // Half a second of looper time runs first for delayed tasks posted during setup. waitFor
        // then polls until the photo's drawable is set.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return image.getDrawable() != null;
            }
        });
        return controller;
    }

    /**
     * Opens the editor's filter panel and returns the panel's root view.
     */
    public static View openFilters(PhotoEditActivity editor) {
        // Called directly, with null standing in for the tapped view.
        editor.showFilters(null);
        // Idling runs whatever showFilters posted, so the panel is in frameFragment before its
        // first child is read.
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt gives null when the container is still empty.
        return ((FrameLayout) editor.findViewById(R.id.frameFragment)).getChildAt(0);
    }

    /**
     * The first button under root whose text is text, for screens built in code.
     */
    public static View findButton(View root, String text) {
        // Searches depth-first, children in order, so the first match in layout order wins; the
        // text must match exactly, case included.
        if (root instanceof android.widget.Button && text.equals(((android.widget.Button) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = findButton(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static String latestDialogMessage() {
        // Fails with a NullPointerException if no dialog has been shown or the dialog lacks the
        // standard message view.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }
}
