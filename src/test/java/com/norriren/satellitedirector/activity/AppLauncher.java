/*
 * Runs the whole app under Robolectric for inspection rather than as a check. It launches through
 * AppHarness and waits until the ticker has satellites or is in mode 1. It then prints the title,
 * the ticker's status message and each track, and saves a picture of the window. The native
 * graphics mode lets the window draw real pixels into the bitmap.
 */
package com.norriren.satellitedirector.activity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.norriren.satellitedirector.PrefsHelper;
import com.norriren.satellitedirector.SatelliteTrack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * Starts the app (README: mvn test -Dtest=AppLauncher): the launcher activity with the
 * CelesTrak stand-in, until the first load, then prints what the screen shows and writes
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher extends AppHarness {
    @Test public void start() throws Exception {
        ActivityController<SatelliteActivity> controller = launch();
        SatelliteActivity activity = controller.get();
        // Polls for at most 20 s, and a timeout is not asserted; if it times out, the printout
        // shows no satellites.
        waitFor(() -> field(activity.ticker, "satellites") != null
                || (int) field(activity.ticker, "mode") == 1);
        // Two more seconds of app time let work still queued on the main looper run before
        // anything is read.
        advance(2000);

        SatelliteTrack[] tracks = field(activity.ticker, "satellites");
        System.out.println("Title:      " + activity.getActionBar().getTitle());
        System.out.println("Ticker:     "
                + PrefsHelper.statusMessages[(int) field(activity.ticker, "mode")]);
        System.out.println("Satellites: " + (tracks == null ? 0 : tracks.length));
        for (int i = 0; tracks != null && i < tracks.length; i++) {
            // Altitude comes in metres and is printed in kilometres.
            System.out.printf("  %-24s lat %7.2f lon %7.2f alt %8.0f km%n", tracks[i].getName(),
                    tracks[i].getLatitude(), tracks[i].getLongitude(),
                    tracks[i].getAltitudeMeters() / 1000);
        }

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        // Draws the whole decor view, action bar included, into a bitmap of its laid-out size.
        window.draw(new Canvas(bitmap));
        try (OutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen:     target/screen.png (" + bitmap.getWidth() + "x"
                + bitmap.getHeight() + ")");
        // Ends the activity's lifecycle before the harness waits for refresh threads and stops the
        // server.
        controller.pause().stop().destroy();
    }
}
