package com.fenrilio.shafajooarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.fenrilio.localdb.ArticleDbAdapter;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ArticleDbAdapter db;

    @Before
    public void startOnDeviceWithStorage() throws Exception {
        StubServer.start();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        db = new ArticleDbAdapter(activity).open();
    }

    private View row(int position) {
        return activity.dataAdapter.getView(position, null, activity.listView);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunSeedsImportsDownloadsAndShowsPageOne() {
        assertEquals(6, db.fetchAllCategory_().getCount());
        assertEquals(12, db.fetchArticles(true, 0, 2).getCount());
        Cursor page = db.fetchArticles(true, 0, 1);
        assertEquals(10, page.getCount());
        File folder = new File(Environment.getExternalStorageDirectory(), "articles_image");
        do {
            File image = new File(page.getString(page.getColumnIndex("image_name")));
            assertEquals(folder, image.getParentFile());
            assertTrue(image.length() > 0);
        } while (page.moveToNext());

        assertEquals(10, activity.dataAdapter.getCount());
        assertEquals("واکسن کودکان", text(row(0), R.id.title));
        assertEquals(150, text(row(0), R.id.summery).length());
    }
}
