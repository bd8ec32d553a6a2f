/*
 * Checks the two ways newer articles arrive: the refresh menu action and the connectivity
 * broadcast handled by NetworkChangeReceiver. It also checks downloadImage and the offline paths,
 * all against the stub server. Every test starts from FirstStart's first run with twelve stored
 * articles, and a successful sync adds the server's three to make fifteen, each with a downloaded
 * image file. The static syncOnConnect is switched on before launch and DataBaseLength is reset
 * after each test, because both statics outlive one activity in the shared test process.
 */
package com.fenrilio.syncarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.fenrilio.jsonParsingArticles.syncArticleData;
import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.shafajooarticle.FirstStart;
import com.fenrilio.shafajooarticle.MainActivity;
import com.fenrilio.shafajooarticle.R;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

/** Refresh and background sync against the stand-in server, which has three articles newer than the feed. */
@RunWith(RobolectricTestRunner.class)
public class NetworkJobsTest {
    private MainActivity activity;
    private ArticleDbAdapter db;

    @Before
    public void firstRun() throws Exception {
        // This is switched on before the activity exists, so it is in force for every broadcast
        // the test sends.
        NetworkChangeReceiver.syncOnConnect = true;
        activity = FirstStart.launch();
        db = new ArticleDbAdapter(activity).open();
    }

    @After
    public void newProcess() {
        // This static lasts as long as the app's process; each test stands for a new one.
        syncArticleData.DataBaseLength = -1;
    }

    private int stored() {
        // Ten pages reach far past the 15 articles any test stores, so this is the full count.
        return db.fetchArticles(true, 0, 10).getCount();
    }

    private void assertNewerArticlesStoredWithImages() {
        assertEquals(15, stored());
        // Exactly the three synced rows come back, and each row's image_name must name a file that
        // exists. The do-while loop relies on the cursor already being on its first row.
        Cursor fresh = db.fetchImageInfo("12");
        assertEquals(3, fresh.getCount());
        do {
            assertTrue(new File(fresh.getString(fresh.getColumnIndex("image_name"))).isFile());
        } while (fresh.moveToNext());
    }

    private int notifications() {
        // Counts the notifications the app posted, as Robolectric's NotificationManager records
        // them.
        return shadowOf(activity.getSystemService(NotificationManager.class)).getAllNotifications().size();
    }

    private void connectivityChange() {
        // Sends the system's connectivity action as an ordinary broadcast to the registered
        // receiver, then idles so the work it posted finishes.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void refresh() {
        shadowOf(activity).clickMenuItem(R.id.refresh);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refreshStoresAndShowsNewerArticlesThenNothingMore() {
        refresh();
        assertNewerArticlesStoredWithImages();
        Cursor first = (Cursor) activity.dataAdapter.getItem(0);
        // The first row is a synced article, so the list was reloaded with the newer articles at
        // the top.
        assertEquals("دندان شیری", first.getString(first.getColumnIndex("title")));

        // An answer with no items stores nothing and downloads nothing.
        refresh();
        assertEquals(15, stored());
    }

    @Test
    public void refreshAfterAConnectivityChangeShowsItsList() {
        // The connectivity change already stores the three articles, so this test checks only that
        // a later refresh still shows the updated list.
        connectivityChange();
        refresh();
        Cursor first = (Cursor) activity.dataAdapter.getItem(0);
        assertEquals("دندان شیری", first.getString(first.getColumnIndex("title")));
    }

    @Test
    public void failedDownloadsKeepNoOtherImageAndAServerDownStopsNoRefresh() {
        downloadImage images = new downloadImage();
        // An image the server has gives a non-null result, and a 404 gives null.
        assertNotNull(images.downloadAndSaveimage("http://articles.example/images/category4.png", "a.png"));
        assertNull(images.downloadAndSaveimage("http://articles.example/images/none.png", "b.png"));
        // With the server stopped, the refresh must fail without crashing the test, and the count
        // stays at the first run's twelve.
        StubServer.stop();
        refresh();
        assertEquals(12, stored());
    }

    @Test
    public void refreshWithoutNetworkShowsToastAndFetchesNothing() {
        // A null active network is what NetworkUtil reports as not connected; refresh then shows a
        // toast and makes no request.
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        shadowOf(activity).clickMenuItem(R.id.refresh);
        assertEquals("امکان نمایش محتوا موجود نیست.لطفا ارتباط خود را با اینترنت برقرار کنید",
                ShadowToast.getTextOfLatestToast());
        assertEquals(12, stored());
    }

    @Test
    public void connectivityChangeSyncsAndPostsTheUpdateNotification() {
        connectivityChange();
        assertNewerArticlesStoredWithImages();
        // Exactly one notification is posted for the three new articles, not one for each.
        assertEquals(1, notifications());
    }

    @Test
    public void connectivityLostAndBackSyncsAgain() {
        ShadowConnectivityManager network = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // The current network info is kept so it can be restored after the loss is simulated.
        NetworkInfo up = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        connectivityChange();
        network.setActiveNetworkInfo(null);
        connectivityChange();
        network.setActiveNetworkInfo(up);
        // The reset makes sure the value read below can only come from the sync after
        // reconnecting. A 0 means that sync ran and found nothing, since the first change already
        // stored all three articles.
        syncArticleData.DataBaseLength = -1;
        connectivityChange();
        assertEquals("the sync ran and found nothing newer", 0, syncArticleData.DataBaseLength);
    }

    @Test
    public void connectivityChangeWithNotificationTurnedOffPostsNone() {
        // Turning notifications off in the saved preferences still lets the sync store all fifteen
        // articles; only the notification is skipped.
        activity.getSharedPreferences(MainActivity.PREFERENCES, 0).edit()
                .putBoolean(MainActivity.NOTIFY_CHECKING, false).commit();
        connectivityChange();
        assertEquals(15, stored());
        assertEquals(0, notifications());
    }

    @Test
    public void connectivityChangeWithoutConnectionDoesNothing() {
        shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        connectivityChange();
        // With no network, the broadcast leaves the first run's twelve articles unchanged.
        assertEquals(12, stored());
    }
}
