/*
 * Drives the path from picking a photo to editing it. Start asks for storage permission, then a
 * gallery chooser opens, the picked picture goes to CropImageActivity, and the cropped file opens
 * PhotoEditActivity. The last test runs the same crop from inside the editor. Each result is fed
 * back with receiveResult on the same intent that was started, so the activity gets the request it
 * made. getNextStartedActivity takes intents off a queue, so every step reads the intents in the
 * order they were started.
 */
package com.cylafen.bicepsphotoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;

import com.cylafen.bicepsphotoeditor.TestSupport;
import com.cylafen.bicepsphotoeditor.f.SessionManager;
import com.theartofdev.edmodo.cropper.CropImage;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PickAndCropTest {

    @Before
    public void setUp() {
        TestSupport.setUpHost();
    }

    @After
    public void tearDown() {
        SessionManager.destroy();
    }

    /**
     * Runs the crop screen that request opens, presses Crop and returns its result.
     */
    private Intent crop(Intent request) {
        // The crop screen is built from the request intent, so it reads the source Uri and the
        // options that the caller set.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, request).setup().get();
        assertEquals("Crop Photo", cropScreen.getTitle().toString());
        TestSupport.findButton(cropScreen.getWindow().getDecorView(), "Crop").performClick();
        // Pressing Crop sets RESULT_OK and a result intent whose data is the cropped file.
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        return shadowOf(cropScreen).getResultIntent();
    }

    /**
     * Presses start, grants storage and returns the gallery chooser that opens.
     */
    private Intent openGallery(MainActivity home) {
        // Calls the click handler directly, with no View.
        home.start(null);
        ShadowActivity.PermissionsRequest request = shadowOf(home).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        // Robolectric records the permission prompt as a started activity with this action. Taking
        // it off the queue here means the next read returns the chooser.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(home).getNextStartedActivity().getAction());
        shadowOf(home.getApplication()).grantPermissions(request.requestedPermissions);
        // Robolectric does not deliver the permission callback, so it is called by hand once the
        // grant is recorded. Both result entries are PERMISSION_GRANTED.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a GET_CONTENT intent in EXTRA_INTENT.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        return chooser;
    }

    @Test
    public void pickedPhotoIsCroppedAndOpensInTheEditor() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent chooser = openGallery(home);
        Uri photo = TestSupport.writePhoto("picked.jpg", 400, 300);
        // Returns the picked photo's Uri as the chooser's result, which should start the crop
        // screen.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(photo));
        Intent cropRequest = shadowOf(home).getNextStartedActivity();
        assertEquals(CropImageActivity.class.getName(), cropRequest.getComponent().getClassName());

        Intent cropped = crop(cropRequest);
        shadowOf(home).receiveResult(cropRequest, Activity.RESULT_OK, cropped);
        Intent edit = shadowOf(home).getNextStartedActivity();
        assertEquals(PhotoEditActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is opened on the cropped file itself, not on the picked photo.
        assertEquals(cropped.getData(), edit.getData());
        // The crop screen starts with the middle 80% of the picture.
        assertEquals(320, BitmapFactory.decodeFile(edit.getData().getPath()).getWidth());
        // Opening the editor on this Uri checks that the cropped file loads.
        TestSupport.openEditor(edit.getData());
    }

    @Test
    public void emptyPickShowsToastAndCancelledOrFailedCropOpensNothing() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        Intent chooser = openGallery(home);
        // A result with no intent shows a toast and starts nothing.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, null);
        assertEquals("Failed to load image from gallery.", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(home).getNextStartedActivity());

        // A readable 40 by 30 photo starts a crop request, and cancelling it opens nothing.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(TestSupport.writePhoto("picked.jpg", 40, 30)));
        Intent cropRequest = shadowOf(home).getNextStartedActivity();
        shadowOf(home).receiveResult(cropRequest, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(home).getNextStartedActivity());

        // A picture that can't be read comes back as a crop error.
        shadowOf(home).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///no/such/photo.jpg")));
        cropRequest = shadowOf(home).getNextStartedActivity();
        // For an unreadable Uri, the crop screen sets an error result during setup, without any
        // button press.
        CropImageActivity cropScreen = Robolectric.buildActivity(CropImageActivity.class, cropRequest).setup().get();
        assertNotEquals(null, CropImage.getActivityResult(shadowOf(cropScreen).getResultIntent()).getError());
        // Passes on the crop screen's own code and intent. The error result must not open the
        // editor.
        shadowOf(home).receiveResult(cropRequest, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void editorCropReloadsWithCroppedPhotoAsUnsaved() throws Exception {
        Uri photo = TestSupport.writePhoto("photo.jpg", 400, 300);
        ActivityController<PhotoEditActivity> controller = TestSupport.openEditor(photo);
        PhotoEditActivity editor = controller.get();
        // With no edits made, the crop request carries the photo the editor was opened with.
        editor.showCropOption(null);
        Intent cropRequest = shadowOf(editor).getNextStartedActivity();
        assertEquals(photo, cropRequest.getData());
        Intent cropped = crop(cropRequest);
        shadowOf(editor).receiveResult(cropRequest, Activity.RESULT_OK, cropped);
        // Lets the queued reload run on the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        PhotoEditActivity reloaded = controller.get();
        // The controller now holds a new editor instance, opened on the cropped Uri.
        assertNotEquals(editor, reloaded);
        assertEquals(cropped.getData(), reloaded.getIntent().getData());
        reloaded.onBackPressed();
        // The cropped photo counts as an unsaved change, so back asks before losing it.
        assertEquals("Photo not saved. Are you sure want to lose change?", TestSupport.latestDialogMessage());
    }
}
