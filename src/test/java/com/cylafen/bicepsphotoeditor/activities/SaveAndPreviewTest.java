/*
 * Tests saving from the editor, the back-button dialogs and the preview screen. Each test opens
 * the editor on a fresh 400 by 300 photo. pictures is the public Pictures directory, whose file
 * list shows what a save wrote. keepFilter makes an unsaved edit, and pressDialogButton answers
 * the latest AlertDialog and idles the main looper so its handler runs.
 */
package com.cylafen.bicepsphotoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.TestSupport;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class SaveAndPreviewTest {

    private PhotoEditActivity editor;
    private File pictures;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        editor = TestSupport.openEditor(TestSupport.writePhoto("photo.jpg", 400, 300)).get();
        // Saved photos are counted here with pictures.list().
        pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    }

    @After
    public void tearDown() {
        SessionManager.destroy();
    }

    /**
     * Keeps the brightness filter, an edit that leaves the photo unsaved.
     */
    private void keepFilter() {
        View panel = TestSupport.openFilters(editor);
        RecyclerView filters = panel.findViewById(R.id.rvFilters);
        // Position 2 is the brightness filter, as the filter tests also expect.
        filters.findViewHolderForAdapterPosition(2).itemView.performClick();
        panel.findViewById(R.id.btnOkay).performClick();
        // Lets the panel close and the editor show the filtered photo before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * which is a DialogInterface.BUTTON_ constant. The looper is idled so the dismiss and finish
     * steps finish running.
     */
    private void pressDialogButton(int which) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void saveWritesJpegScansItAndOpensPreviewOnce() {
        View save = editor.findViewById(R.id.btnSavePhoto);
        // Before any edit, a save only shows a toast and starts nothing.
        save.performClick();
        assertEquals("Nothing to save.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(editor).getNextStartedActivity());

        keepFilter();
        save.performClick();
        String[] saved = pictures.list();
        assertEquals(1, saved.length);
        // The saved name is "APE__", then 8 digits, "_", 6 digits, "_", 3 digits and ".jpg".
        assertTrue(saved[0].matches("APE__\\d{8}_\\d{6}_\\d{3}\\.jpg"));
        File file = new File(pictures, saved[0]);
        // The saved path is handed to the media scanner.
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.toString()));
        Intent preview = shadowOf(editor).getNextStartedActivity();
        assertEquals(PhotoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(Uri.fromFile(file), preview.getData());

        // A second save with no new edit writes no second file but opens the preview of the same
        // file again.
        save.performClick();
        assertEquals(1, pictures.list().length);
        assertEquals(Uri.fromFile(file), shadowOf(editor).getNextStartedActivity().getData());

        // After a save, back asks only whether to exit, not whether to lose changes.
        editor.onBackPressed();
        assertEquals("Are you sure want to exit?", TestSupport.latestDialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        // Negative keeps the editor open and positive finishes it.
        assertEquals(false, editor.isFinishing());
        editor.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void backClosesAnOpenPanelThenOffersToLoseUnsavedChanges() {
        keepFilter();
        // Reopens the filter panel over a photo that already has a kept, unsaved filter.
        TestSupport.openFilters(editor);
        // The first back press only closes the open panel and shows no dialog.
        editor.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.frameFragment).getVisibility());
        assertNull(ShadowDialog.getLatestDialog());

        // With the panel closed, back now asks whether to lose the unsaved filter.
        editor.onBackPressed();
        assertEquals("Photo not saved. Are you sure want to lose change?", TestSupport.latestDialogMessage());
        pressDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(false, editor.isFinishing());
        editor.onBackPressed();
        pressDialogButton(DialogInterface.BUTTON_POSITIVE);
        // Confirming shows the not-saved toast and finishes the editor.
        assertEquals("Photo not saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(editor.isFinishing());
    }

    @Test
    public void previewShowsThePhotoAndSharesRatesAndGoesBack() throws Exception {
        Uri photo = TestSupport.writePhoto("saved.jpg", 40, 30);
        File saved = new File(pictures, "APE__saved.jpg");
        pictures.mkdirs();
        // Puts a small photo into Pictures under an APE__ name, as a save would.
        new File(photo.getPath()).renameTo(saved);
        final PhotoPreviewActivity preview = Robolectric.buildActivity(PhotoPreviewActivity.class,
                new Intent(editor, PhotoPreviewActivity.class).setData(Uri.fromFile(saved))).setup().get();
        // The preview loads its image asynchronously, so the test polls until the ImageView has a
        // drawable.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ImageView) preview.findViewById(R.id.ivPreview)).getDrawable() != null;
            }
        });
        // The ad container ends up with two child views.
        assertEquals(2, ((LinearLayout) preview.findViewById(R.id.adContainer)).getChildCount());

        preview.sharePhoto(null);
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri content = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The photo is shared as a content Uri under the app's package authority, not as a file
        // Uri.
        assertEquals("content", content.getScheme());
        assertEquals("com.cylafen.bicepsphotoeditor", content.getAuthority());
        // The share text is the app's store page for this package.
        assertEquals("https://play.google.com/store/apps/details?id=com.cylafen.bicepsphotoeditor",
                share.getStringExtra(Intent.EXTRA_TEXT));

        preview.rateApp(null);
        // Rate opens a market URI for the package.
        assertEquals("market://details?id=com.cylafen.bicepsphotoeditor", shadowOf(preview).getNextStartedActivity().getDataString());
        preview.goBack(null);
        assertTrue(preview.isFinishing());

        // A preview started without a Uri finishes at once. The test destroys it to end its
        // lifecycle.
        ActivityController<PhotoPreviewActivity> empty = Robolectric.buildActivity(PhotoPreviewActivity.class).setup();
        assertTrue(empty.get().isFinishing());
        empty.destroy();
    }
}
