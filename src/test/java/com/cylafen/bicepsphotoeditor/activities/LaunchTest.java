/*
 * Robolectric tests of the splash launch. On a first launch the splash screen unpacks the bundled
 * arms and chest sticker folders into the app's files directory, clears the first-time flag and
 * opens MainActivity. A later launch skips unpacking and opens MainActivity after a delay.
 * tearDown destroys the SessionManager singleton so a flag set in one test is not seen by the
 * next.
 */
package com.cylafen.bicepsphotoeditor.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.cylafen.bicepsphotoeditor.TestSupport;
import com.cylafen.bicepsphotoeditor.f.SessionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @After
    public void tearDown() {
        // Drops the SessionManager instance, so the next test's getInstance does not reuse the
        // first-time flag changed here.
        SessionManager.destroy();
    }

    @Test
    public void firstLaunchUnpacksStickersThenOpensHome() throws Exception {
        Intent next = TestSupport.launch();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        File files = RuntimeEnvironment.getApplication().getFilesDir();
        // Three arms stickers and two chest stickers. StickerFragmentTest also expects three
        // stickers in the Arms panel.
        assertEquals(3, new File(files, "stickers/arms").list().length);
        assertEquals(2, new File(files, "stickers/chest").list().length);
        assertFalse(SessionManager.getInstance().isFirstTime());
    }

    @Test
    public void laterLaunchSkipsUnpackingAndOpensHomeAfterOneSecond() {
        // The flag has to be cleared before the splash is built, because its setup picks the path.
        SessionManager.getInstance().setFirstTime(false);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Half of the one-second delay has passed, so nothing may have started yet.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertNull(shadowOf(splash).getNextStartedActivity());
        // A further 500 ms brings the total to 1000 ms, and MainActivity is now started.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        // No stickers folder exists, which shows that unpacking was skipped.
        assertFalse(new File(splash.getFilesDir(), "stickers").exists());
    }
}
