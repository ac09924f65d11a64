/*
 * Tests the filters panel over an editor opened on a 400 by 300 photo. The panel lists 19 round
 * thumbnails. Tapping one shows that filter applied to the original photo. Ok copies the shown
 * result into the editor and marks it unsaved, while Cancel, or Ok with nothing tapped, leaves the
 * photo as it was. The centre helpers sample the middle pixel, for example (200, 150) for a 400 by
 * 300 bitmap.
 */
package com.cylafen.bicepsphotoeditor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.R;
import com.cylafen.bicepsphotoeditor.TestSupport;
import com.cylafen.bicepsphotoeditor.activities.PhotoEditActivity;
import com.cylafen.bicepsphotoeditor.e.FilterEntry;
import com.cylafen.bicepsphotoeditor.f.PhotoUtils;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FiltersFragmentTest {

    private PhotoEditActivity editor;
    private View panel;
    private RecyclerView filters;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        editor = TestSupport.openEditor(TestSupport.writePhoto("photo.jpg", 400, 300)).get();
        panel = TestSupport.openFilters(editor);
        filters = panel.findViewById(R.id.rvFilters);
    }

    @After
    public void tearDown() {
        SessionManager.destroy();
    }

    private static int centre(Bitmap bitmap) {
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    private static int centre(ImageView view) {
        // Works only when the view's drawable is a BitmapDrawable. Any other drawable makes the
        // cast fail.
        return centre(((BitmapDrawable) view.getDrawable()).getBitmap());
    }

    private void tapFilter(int position) {
        // RecyclerView only binds holders for positions on screen, so the list is scrolled and
        // laid out before the holder is looked up. Otherwise the lookup can return null.
        filters.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        filters.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void panelShowsNineteenRoundThumbnailsEachUnderItsFilter() {
        assertEquals("Filters", ((TextView) panel.findViewById(R.id.tvToolName)).getText().toString());
        assertEquals(19, filters.getAdapter().getItemCount());
        // Each item's tag is its FilterEntry. Position 0 is the unfiltered thumbnail and position
        // 2 is brightness.
        Bitmap original = ((FilterEntry) filters.findViewHolderForAdapterPosition(0).itemView.getTag()).bitmap;
        Bitmap brightness = ((FilterEntry) filters.findViewHolderForAdapterPosition(2).itemView.getTag()).bitmap;
        // Round: the corners are left transparent.
        assertEquals(0, Color.alpha(original.getPixel(0, 0)));
        assertTrue(Color.red(centre(brightness)) > Color.red(centre(original)));

        // A tall picture is cut to the circle that fits inside its sides.
        Bitmap tall = Bitmap.createBitmap(100, 300, Bitmap.Config.ARGB_8888);
        tall.eraseColor(Color.RED);
        // The circle's diameter is the 100 px width. The middle (50, 150) stays opaque. (5, 100)
        // is 45 px across and 50 px up from it, about 67 px away, so it lies outside the 50 px
        // radius. Reading y = 100 also shows that the result keeps more than 100 rows.
        tall = PhotoUtils.Companion.circleCrop(tall);
        assertEquals(255, Color.alpha(centre(tall)));
        assertEquals(0, Color.alpha(tall.getPixel(5, 100)));
    }

    @Test
    public void tapShowsFilteredPhotoFromTheOriginalAndOkKeepsIt() {
        ImageView photo = panel.findViewById(R.id.ivOriginalPhoto);
        int original = centre(photo);
        tapFilter(2);
        int brighter = centre(photo);
        assertNotEquals(original, brighter);
        // Tapping brightness again gives the same pixel, so each tap filters the original photo
        // rather than the last result.
        tapFilter(2);
        assertEquals(brighter, centre(photo));
        // Saturation 0.1: nearly grey.
        tapFilter(17);
        int grey = centre(photo);
        // The red-to-blue gap at the centre drops below a quarter of the original gap.
        assertTrue(Math.abs(Color.red(grey) - Color.blue(grey)) < Math.abs(Color.red(original) - Color.blue(original)) / 4);

        // Ok copies the panel's current photo into the editor.
        panel.findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(grey, centre((ImageView) editor.findViewById(R.id.ivOriginalPhoto)));
        // A crop starts from the filtered photo.
        editor.showCropOption(null);
        Uri cropSource = shadowOf(editor).getNextStartedActivity().getData();
        assertEquals(grey, centre(BitmapFactory.decodeFile(cropSource.getPath())));
        // The kept filter counts as unsaved.
        editor.onBackPressed();
        assertEquals("Photo not saved. Are you sure want to lose change?", TestSupport.latestDialogMessage());
    }

    @Test
    public void cancelOrOkWithoutAFilterKeepsThePhoto() {
        ImageView editorPhoto = editor.findViewById(R.id.ivOriginalPhoto);
        int original = centre(editorPhoto);
        // Filter 3 is shown in the panel only, and Cancel throws it away.
        tapFilter(3);
        panel.findViewById(R.id.btnCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, editor.findViewById(R.id.frameFragment).getVisibility());
        assertEquals(original, centre(editorPhoto));

        // Ok with no filter tapped leaves the photo unchanged and records no edit, so back only
        // asks about exiting.
        TestSupport.openFilters(editor).findViewById(R.id.btnOkay).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(original, centre(editorPhoto));
        editor.onBackPressed();
        assertEquals("Are you sure want to exit?", TestSupport.latestDialogMessage());
    }
}
