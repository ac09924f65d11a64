/*
 * Tests the sticker panels opened from the editor's tool bar. setUp unpacks the raw sac archive
 * into files/stickers, as a first launch does, so Arms and Chest have stickers while Six Pack and
 * the others start empty. A tapped sticker is laid as a StickerView in the panel's overlay. Its
 * opacity, position and size can be changed there, and Ok merges it into the shown photo. The
 * empty-category tests use the server from TestSupport.startServer to fetch stickers through
 * StickerDownloadActivity and record the result in SessionManager.
 */
package com.cylafen.bicepsphotoeditor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.TestSupport;
import com.cylafen.bicepsphotoeditor.activities.PhotoEditActivity;
import com.cylafen.bicepsphotoeditor.activities.SplashActivity;
import com.cylafen.bicepsphotoeditor.activities.StickerDownloadActivity;
import com.cylafen.bicepsphotoeditor.e.ToolItem;
import com.cylafen.bicepsphotoeditor.f.SessionManager;
import com.cylafen.bicepsphotoeditor.views.StickerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.Callable;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {

    private PhotoEditActivity editor;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        // The activity is built but not started. It only supplies resources and the files
        // directory.
        Activity context = Robolectric.buildActivity(Activity.class).get();
        // What the first launch unpacks: arms and chest.
        SplashActivity.extractZip(context.getResources().openRawResource(R.raw.sac), new File(context.getFilesDir(), "stickers"));
        Uri photo = TestSupport.writePhoto("photo.jpg", 400, 300);
        editor = TestSupport.openEditor(photo).get();
    }

    @After
    public void tearDown() {
        SessionManager.destroy();
    }

    private Bitmap shownPhoto() {
        // Reads the editor's current photo bitmap. The tests compare it before and after an
        // action.
        return ((BitmapDrawable) ((ImageView) editor.findViewById(R.id.ivOriginalPhoto)).getDrawable()).getBitmap();
    }

    /**
     * Taps the tool bar's item and returns the sticker panel's root view.
     */
    private View openCategory(int position) {
        // Tool bar positions are 0 Arms, 1 Six Pack, 2 Chest, 3 Fake Injury and 4 Tattoo.
        RecyclerView tools = editor.findViewById(R.id.rvToolbarItems);
        tools.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The open panel is the only child placed in frameFragment.
        return ((FrameLayout) editor.findViewById(R.id.frameFragment)).getChildAt(0);
    }

    private void tapFirstSticker(View panel) {
        // The sticker list uses the same rvFilters id as the filters panel.
        RecyclerView stickers = panel.findViewById(R.id.rvFilters);
        // Idles first so the list binds its holders before position 0 is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        stickers.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean touch(View view, int action, float x, float y) {
        // Down time, event time and meta state are all 0. The return value tells whether the view
        // took the touch, so false means the touch passes to views beneath.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        return view.dispatchTouchEvent(event);
    }

    @Test
    public void toolBarListsTheFiveCategoriesWithArmsSelected() {
        RecyclerView tools = editor.findViewById(R.id.rvToolbarItems);
        String[] titles = {"Arms", "Six Pack", "Chest", "Fake Injury", "Tattoo"};
        assertEquals(titles.length, tools.getAdapter().getItemCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], ((ToolItem) tools.findViewHolderForAdapterPosition(i).itemView.getTag()).title);
        }
        ColorStateList tint = editor.findViewById(R.id.btnArmsSticker).getBackgroundTintList();
        // Arms is the selected category at start, so its button carries the selected tint.
        assertEquals(editor.getResources().getColor(R.color.colorToolbarIconSelected), tint.getDefaultColor());
    }

    @Test
    public void stickerIsLaidOnThePhotoAndOkMergesIt() {
        Bitmap before = shownPhoto();
        View panel = openCategory(0);
        assertEquals("Arms", ((TextView) panel.findViewById(R.id.tvToolName)).getText().toString());
        assertEquals(3, ((RecyclerView) panel.findViewById(R.id.rvFilters)).getAdapter().getItemCount());
        tapFirstSticker(panel);
        FrameLayout overlay = panel.findViewById(R.id.frameOverlayContainer);
        StickerView sticker = (StickerView) overlay.getChildAt(0);

        SeekBar opacity = panel.findViewById(R.id.sbStickerOpacity);
        opacity.setProgress(45);
        assertEquals(0.45f, sticker.getAlpha(), 0.001f);
        // A progress of 5 leaves the alpha at 0.45.
        opacity.setProgress(5);
        assertEquals(0.45f, sticker.getAlpha(), 0.001f);
        // Sets full opacity before merging.
        opacity.setProgress(100);

        panel.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap merged = shownPhoto();
        assertNotEquals(before, merged);
        assertEquals(View.GONE, editor.findViewById(R.id.frameFragment).getVisibility());
        // Each arms sticker is a reddish shape laid in the middle of the blue photo.
        int centre = merged.getPixel(merged.getWidth() / 2, merged.getHeight() / 2);
        // A blue value below 100 means a sticker pixel covers the middle of the blue photo.
        assertTrue(Color.blue(centre) < 100);
        editor.onBackPressed();
        assertEquals("Photo not saved. Are you sure want to lose change?", TestSupport.latestDialogMessage());
    }

    private static int stickerPixels(Bitmap merged, boolean acrossTheRow) {
        // Counts sticker-covered pixels along the middle row or column. For an 800 by 200 photo,
        // it samples 800 pixels across or 200 down.
        int count = 0;
        int length = acrossTheRow ? merged.getWidth() : merged.getHeight();
        for (int i = 0; i < length; i++) {
            int pixel = acrossTheRow ? merged.getPixel(i, merged.getHeight() / 2) : merged.getPixel(merged.getWidth() / 2, i);
            if (Color.blue(pixel) < 100) count++;
        }
        return count;
    }

    @Test
    public void stickerOnAWidePhotoKeepsItsPlaceAndShapeWhenMerged() throws Exception {
        // Replaces the editor with one opened on a wide 800 by 200 photo.
        editor = TestSupport.openEditor(TestSupport.writePhoto("wide.jpg", 800, 200)).get();
        View panel = openCategory(0);
        tapFirstSticker(panel);
        panel.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap merged = shownPhoto();
        // The round sticker, centred on the photo, is as wide as it is high.
        int across = stickerPixels(merged, true);
        int down = stickerPixels(merged, false);
        assertTrue(down > merged.getHeight() / 4);
        // across may differ from down by 5%. If down is 100, across must fall between 95 and 100
        // plus 5.
        assertEquals(across, down, down / 20f);
    }

    @Test
    public void cancelLeavesThePhotoAsItWas() {
        Bitmap before = shownPhoto();
        // Position 2 is Chest.
        View panel = openCategory(2);
        tapFirstSticker(panel);
        panel.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel leaves the same bitmap shown.
        assertEquals(before, shownPhoto());
        editor.onBackPressed();
        assertEquals("Are you sure want to exit?", TestSupport.latestDialogMessage());
    }

    @Test
    public void stickerMovesScalesAndDeletesByTouchAndLetsOtherTouchesThrough() {
        View panel = openCategory(0);
        tapFirstSticker(panel);
        FrameLayout overlay = panel.findViewById(R.id.frameOverlayContainer);
        StickerView sticker = (StickerView) overlay.getChildAt(0);
        int w = sticker.getWidth();
        int h = sticker.getHeight();
        // The sticker starts centred, its side half the view's smaller side.
        float side = Math.min(w, h) / 2f;
        float left = (w - side) / 2f;
        float top = (h - side) / 2f;
        assertTrue(w > 0 && h > 0);

        // Outside the sticker the touch passes on.
        assertEquals(false, touch(sticker, MotionEvent.ACTION_DOWN, 2, 2));

        // Drag the sticker right by a quarter of its side.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, w / 2f, h / 2f));
        touch(sticker, MotionEvent.ACTION_MOVE, w / 2f + side / 4, h / 2f);
        touch(sticker, MotionEvent.ACTION_UP, w / 2f + side / 4, h / 2f);
        // Using the example numbers, the left edge moved from 125 to 162.5. The point 143.75 was
        // inside the sticker before the drag and is outside it now.
        assertEquals(false, touch(sticker, MotionEvent.ACTION_DOWN, left + side / 8, h / 2f));
        // left tracks the dragged edge, while top is unchanged.
        left += side / 4;

        // Drag the scale handle out from the centre: the sticker doubles, so a point beyond its old
        // edge is now inside it.
        float handleX = left + side;
        // The scale handle is on the bottom-right corner.
        float handleY = top + side;
        float centreX = left + side / 2;
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, handleX, handleY));
        // Moves the handle to twice its distance from the centre. With the example numbers, the
        // centre is (237.5, 150) and the handle moves from (312.5, 225) to (387.5, 300), so the
        // side grows from 150 to 300.
        touch(sticker, MotionEvent.ACTION_MOVE, 2 * handleX - centreX, 2 * handleY - h / 2f);
        touch(sticker, MotionEvent.ACTION_UP, 2 * handleX - centreX, 2 * handleY - h / 2f);
        // The left edge is now at 87.5, so 143.75 lies inside the sticker again.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, left - side / 8, h / 2f));
        touch(sticker, MotionEvent.ACTION_UP, left - side / 8, h / 2f);

        // The delete handle sits on the top-left corner, now half a side further out.
        assertTrue(touch(sticker, MotionEvent.ACTION_DOWN, left - side / 2, top - side / 2));
        assertEquals(0, overlay.getChildCount());
    }

    @Test
    public void emptyCategoryDownloadsItsStickersFromTheServer() throws Exception {
        // The finally block stops the server even when an assertion fails.
        StandInServer server = TestSupport.startServer();
        try {
            View panel = openCategory(1);
            Button download = panel.findViewById(R.id.btnDownload);
            // An empty category shows its download button.
            assertEquals(View.VISIBLE, download.getVisibility());
            download.performClick();
            Intent request = shadowOf(editor).getNextStartedActivity();
            // The download screen is asked for "sixpack", the name stored as downloaded.
            assertEquals("sixpack", request.getStringExtra("name"));

            final StickerDownloadActivity screen = Robolectric.buildActivity(StickerDownloadActivity.class, request).setup().get();
            assertEquals("Six Pack", ((TextView) screen.findViewById(R.id.tvStickerTitle)).getText().toString());
            screen.findViewById(R.id.btnDownload).performClick();
            // The download runs off the main thread, and the screen finishes once it succeeds.
            TestSupport.waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return screen.isFinishing();
                }
            });
            assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
            assertTrue(SessionManager.getInstance().isDownloaded("sixpack"));

            // Hands the download result to the editor, which refills the open panel.
            shadowOf(editor).receiveResult(request, Activity.RESULT_OK, null);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(View.GONE, download.getVisibility());
            // The downloaded category now lists three stickers, and the button is hidden.
            assertEquals(3, ((RecyclerView) panel.findViewById(R.id.rvFilters)).getAdapter().getItemCount());
            tapFirstSticker(panel);
            assertEquals(1, ((FrameLayout) panel.findViewById(R.id.frameOverlayContainer)).getChildCount());
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedDownloadShowsMessageAndMarksNothing() throws Exception {
        StandInServer server = TestSupport.startServer();
        // Stopping the server at once means the download cannot connect.
        server.stop();
        Intent request = new Intent(editor, StickerDownloadActivity.class).putExtra("name", "tattoo");
        final StickerDownloadActivity screen = Robolectric.buildActivity(StickerDownloadActivity.class, request).setup().get();
        final Button download = screen.findViewById(R.id.btnDownload);
        download.performClick();
        // Polls until the button is enabled again, which marks the end of the failed attempt.
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return download.isEnabled();
            }
        });
        assertEquals("Download failed. Please try again.", ShadowToast.getTextOfLatestToast());
        assertEquals(false, screen.isFinishing());
        // A failed download leaves the screen open and marks nothing as downloaded.
        assertEquals(false, SessionManager.getInstance().isDownloaded("tattoo"));
    }
}
