/*
 * Starts the local server and launches SplashActivity. It then builds MainActivity from the intent
 * the splash started. After waiting until the top list has rows and its last attached row shows an
 * image, it prints the package path of every app in both lists. Finally it saves a PNG of the
 * whole window and stops the server.
 */
package com.cylafen.bicepsphotoeditor;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.cylafen.bicepsphotoeditor.activities.MainActivity;
import com.cylafen.bicepsphotoeditor.e.AppIcon;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import server.StandInServer;

/**
 * The start: runs the stand-in server, then the app from its launcher in Robolectric, its host
 * here, until the home screen shows. Run it with `mvn -q test -Dtest=AppStart`.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        TestSupport.setUpHost();
        StandInServer server = TestSupport.startServer();
        System.out.println("Stand-in server on http://127.0.0.1:" + server.getPort());

        Intent next = TestSupport.launch();
        // setup drives the activity through create, start, resume and visible, so its views are
        // laid out before the lists are read.
        MainActivity home = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        final RecyclerView topApps = home.findViewById(R.id.recyclerView);
        RecyclerView moreApps = home.findViewById(R.id.rvMoreApps1);
        TestSupport.waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The list has filled and its icons have loaded.
                return topApps.getChildCount() > 0
                        && ((ImageView) topApps.getChildAt(topApps.getChildCount() - 1)).getDrawable() != null;
            }
        });

        System.out.println("Screen: " + home.getClass().getSimpleName());
        System.out.println("Top apps: " + listed(topApps));
        System.out.println("More apps: " + listed(moreApps));

        // Picasso fades the icons in.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        // The decor view is drawn into a bitmap of the size Robolectric's layout gave the window.
        View screen = home.getWindow().getDecorView();
        Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(shot));
        FileOutputStream out = new FileOutputStream("target/start-screen.png");
        shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("Screenshot: target/start-screen.png");
        server.stop();
    }

    /**
     * Scrolls through the list and names each app it holds, then scrolls back.
     */
    private static String listed(RecyclerView list) {
        StringBuilder apps = new StringBuilder();
        // Only attached rows have holders, so each position is scrolled to and the looper is idled
        // before its holder is read.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            // The tag is the AppIcon that ItemAdapter set on the row in onBindViewHolder.
            apps.append(i == 0 ? "" : ", ").append(((AppIcon) list.findViewHolderForAdapterPosition(i).itemView.getTag()).getPlayStorePath());
        }
        list.scrollToPosition(0);
        return apps.toString();
    }
}
