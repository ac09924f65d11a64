/*
 * Checks MainActivity against the local server. The top list fills with four apps and a tap opens
 * a store page, with two banners in the ad container. The more-apps list still shows six banners
 * when the server is down, while the top list stays empty. Back brings up a rating dialog whose
 * positive button opens this app's store page and finishes the screen. Each test gets a fresh
 * server and resets SessionManager afterwards.
 */
package com.cylafen.bicepsphotoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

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
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Created anew in setUp, so a test may stop it early without affecting the others.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        server = TestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
        // Resets the static SessionManager, which would otherwise carry state from one test's
        // application into the next.
        SessionManager.destroy();
    }

    private View itemAt(RecyclerView list, int position) {
        // Works only for positions attached to the list; any other position gives a null holder
        // and a NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void topListFillsFromServerAndTapOpensStorePage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        final RecyclerView topApps = home.findViewById(R.id.recyclerView);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Four attached rows need both the server fetch and a layout pass to have
                // finished.
                return topApps.getChildCount() == 4;
            }
        });
        // Row 1 is the second app, and the click reaches the shared listener that ItemAdapter
        // attached.
        itemAt(topApps, 1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.calorienote", store.getDataString());
        // Both ad objects add their banner to the home screen's container.
        assertEquals(2, ((FrameLayout) home.findViewById(R.id.ad_container)).getChildCount());
    }

    @Test
    public void moreAppsShowSixBannersWithTheServerDown() throws Exception {
        // Stopped before the activity starts, so its fetch of the top list fails.
        server.stop();
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The real-time pause lets the failing request end on its own thread before the looper
        // runs its result.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView moreApps = home.findViewById(R.id.rvMoreApps1);
        assertEquals(6, moreApps.getAdapter().getItemCount());
        // The top list stays empty when the fetch fails.
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        itemAt(moreApps, 1).performClick();
        assertEquals("market://details?id=com.cylafen.passportsizephoto", shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void backAsksForRatingAndRateUsOpensThisAppsStorePage() throws Exception {
        MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
        home.onBackPressed();
        assertEquals("Did you enjoyed this app? Please review us.", TestSupport.latestDialogMessage());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("CANCEL", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the click's posted work before the started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=com.cylafen.bicepsphotoeditor", shadowOf(home).getNextStartedActivity().getDataString());
        // Finishing shows that the positive button also closes the home screen.
        assertTrue(home.isFinishing());
    }
}
