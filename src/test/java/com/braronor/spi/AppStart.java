/*
 * Runs the app end to end under Robolectric on a fixed 360x640dp screen. A Host serves the feed
 * files and starts the main screen; the run then reads the list's rows and draws the window into a
 * PNG. The Host is stopped in finally, so the served feeds end even when a step throws.
 */
package com.braronor.spi;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braronor.spi.ui.MainActivity;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start under Robolectric (not a test: the plain test run leaves it out). Serves the
 * feed folder given by -Dfeeds (stubs/feeds by default), starts MainActivity, lets the refresh
 * run, prints what the main screen shows and saves a screenshot (-Dscreenshot).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host(RuntimeEnvironment.getApplication(),
                new File(System.getProperty("feeds", "stubs/feeds")));
        try {
            // runs the refresh and waits until the list shows every stored item
            MainActivity activity = host.startMain();
            RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_feed);
            // Lets the list lay out its rows before they are read.
            Host.idle(1000);

            TextView title = (TextView) activity.getSupportActionBar().getCustomView().findViewById(R.id.title);
            System.out.println("== Main screen ==");
            System.out.println("Action bar: " + title.getText());
            // Only rows the RecyclerView has laid out are printed, so this can list fewer lines
            // than the adapter count printed after it.
            for (int i = 0; i < list.getChildCount(); i++) {
                View row = list.getChildAt(i);
                System.out.println("  " + text(row, R.id.tv_source) + " | " + text(row, R.id.tv_title)
                        + " | " + text(row, R.id.tv_date));
            }
            System.out.println("Items listed: " + list.getAdapter().getItemCount());

            View decor = activity.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            // Made absolute so getParentFile is not null for a bare file name, and so the printed
            // path is complete.
            File png = new File(System.getProperty("screenshot", "target/start-screenshot.png")).getAbsoluteFile();
            png.getParentFile().mkdirs();
            FileOutputStream out = new FileOutputStream(png);
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
            System.out.println("Screenshot: " + png);
        } finally {
            host.stop();
        }
    }

    private static String text(View row, int id) {
        // A row without one of these views prints an empty field instead of failing.
        TextView view = (TextView) row.findViewById(id);
        return view != null ? view.getText().toString() : "";
    }
}
