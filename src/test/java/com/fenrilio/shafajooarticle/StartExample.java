/*
 * Unlike FirstStart, this test leaves AsyncTask on its real executor, so the first run's
 * background work happens on other threads and has to be waited for. Once it is done, the main
 * looper is idled to deliver the results, and the rows of the list adapter and the entries of the
 * side menu's adapter are printed. NATIVE graphics mode gives real drawing, so the decor view can
 * be rendered into an ARGB_8888 bitmap and written out as a PNG.
 */
package com.fenrilio.shafajooarticle;

import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.io.FileOutputStream;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import server.StubServer;

/**
 * The start, not a test: with the stand-in server up, plays the host's part as a device with
 * storage would, launches MainActivity, waits for the first run, prints what the screen shows and
 * saves a picture of the window to target/screen.png. Run: mvn -q test -Dtest=StartExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {

    @Test
    public void start() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // AsyncTask's serial executor runs tasks in turn: once this one runs, the first run's are done.
        CountDownLatch firstRun = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(firstRun::countDown);
        // The wait is capped at 60 seconds and its result is not checked, so a slow first run
        // still goes on to print whatever is there.
        firstRun.await(60, TimeUnit.SECONDS);
        // Drains the onPostExecute callbacks that the finished tasks posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("List:");
        for (int i = 0; i < activity.dataAdapter.getCount(); i++) {
            // Each item is the adapter's cursor moved to that position, so columns are read from
            // it by name.
            Cursor row = (Cursor) activity.dataAdapter.getItem(i);
            System.out.println("  " + row.getString(row.getColumnIndex("title")) + " | image "
                    + row.getString(row.getColumnIndex("image_name")));
        }
        System.out.println("Side menu:");
        ListView drawer = (ListView) activity.findViewById(R.id.drawer_list);
        for (int i = 0; i < drawer.getAdapter().getCount(); i++) {
            Object item = drawer.getAdapter().getItem(i);
            // Entries backed by a Map print their "articles" value; any other entry is taken to be
            // the notification checkbox row.
            System.out.println("  " + (item instanceof Map ? ((Map<?, ?>) item).get("articles") : "[notification checkbox]"));
        }

        View window = activity.getWindow().getDecorView();
        // The window has a size only because setup() ran layout; a width or height of zero would
        // make createBitmap throw.
        Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(picture));
        // The target folder must already exist, as it does under a Maven build, because
        // FileOutputStream does not create folders.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            // PNG is lossless, so the quality value of 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Window saved to target/screen.png");
    }
}
