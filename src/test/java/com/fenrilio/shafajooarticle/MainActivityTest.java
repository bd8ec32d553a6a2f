/*
 * Drives MainActivity end to end on Robolectric after FirstStart's first run. It covers the seeded
 * categories and articles, the paged list with its load-more button, the side menu, search, the
 * notification checkbox and the about screen. Each test gets a new activity plus a second
 * ArticleDbAdapter on the same database, so what the screen shows can be compared with what is
 * stored. Every click that starts work is followed by idling the main looper, so posted results
 * land before the asserts.
 */
package com.fenrilio.shafajooarticle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.fenrilio.about.aboutProject;
import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.localdb.articles;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private ArticleDbAdapter db;

    @Before
    public void startOnDeviceWithStorage() throws Exception {
        activity = FirstStart.launch();
        // This second adapter, opened on the activity's context, reads the same database the
        // activity writes and gives the tests a direct view of the stored rows.
        db = new ArticleDbAdapter(activity).open();
    }

    private View row(int position) {
        // Asks the list adapter to build a row with no recycled view, as ListView does for a new
        // row, so the list does not need to be laid out.
        return activity.dataAdapter.getView(position, null, activity.listView);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** DrawerLayout moves only while it is drawn: a frame each 16 ms, as a device draws them. */
    private void settle(DrawerLayout drawer) {
        // Sixty frames of 16 ms give the drawer about 960 ms to finish opening or closing, and
        // computeScroll moves it one step per frame.
        for (int frame = 0; frame < 60; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            drawer.computeScroll();
        }
    }

    @Test
    public void firstRunSeedsImportsDownloadsAndShowsPageOne() {
        // The first run leaves six categories and twelve articles. The counts here show ten rows
        // to a page: page 1 holds 10, and two pages reach all 12.
        assertEquals(6, db.fetchAllCategory_().getCount());
        assertEquals(12, db.fetchArticles(true, 0, 2).getCount());
        Cursor page = db.fetchArticles(true, 0, 1);
        assertEquals(10, page.getCount());
        File folder = new File(Environment.getExternalStorageDirectory(), "articles_image");
        // The loop reads before it moves, so it relies on fetchArticles returning a cursor already
        // on its first row. Each image must be a non-empty file directly inside articles_image.
        do {
            File image = new File(page.getString(page.getColumnIndex("image_name")));
            assertEquals(folder, image.getParentFile());
            assertTrue(image.length() > 0);
        } while (page.moveToNext());

        assertEquals(10, activity.dataAdapter.getCount());
        assertEquals("واکسن کودکان", text(row(0), R.id.title));
        // The summary lengths of 150 and 68 pin the list's shortening of content, so a change to
        // that cut-off changes these numbers.
        assertEquals(150, text(row(0), R.id.summery).length());
        assertEquals(68, text(row(1), R.id.summery).length());
    }

    @Test
    public void feedImportRunsInTheBackground() {
        List<Runnable> background = new ArrayList<>();
        // Background work is parked in a list instead of being run, so the test can show that
        // execute() alone stores nothing.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        new importXmlToDbAsync(activity, activity).execute();
        // Running the import again adds the twelve feed articles a second time: 12 before the
        // queued work runs, 24 after. Three pages are enough to count both totals.
        assertEquals(12, db.fetchArticles(true, 0, 3).getCount());
        background.forEach(Runnable::run);
        assertEquals(24, db.fetchArticles(true, 0, 3).getCount());
    }

    @Test
    public void feedNumbersMayBeSpacedAndABadOneEndsTheFeedWithoutACrash() {
        // The first id has a newline and spaces around 7, and the category id has spaces around 5;
        // both must still parse as plain ints.
        String feed = "<articles><article><id>\n 7 \n</id><articleCategoryId> 5 </articleCategoryId>"
                + "</article><article><id>seven</id></article></articles>";
        // The second article's id, "seven", is not a number. The call must return rather than
        // throw, and the article before it is still in the result.
        List<articles> parsed = new articlesPullParser().parseXML(false, activity,
                new ByteArrayInputStream(feed.getBytes(StandardCharsets.UTF_8)));
        assertEquals(7, parsed.get(0).getId_origin());
        assertEquals(5, parsed.get(0).getArticle_category_id());
    }

    private void loadMore() {
        // Clicks the button, then idles so that the next page's query has reached the adapter.
        activity.btnLoadMore.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void loadMoreShowsTheNextPage() {
        loadMore();
        // Page 2 adds the last two of the twelve stored articles to the first ten.
        assertEquals(12, activity.dataAdapter.getCount());
    }

    @Test
    public void loadMoreStartsAgainFromPageTwoOnANewList() {
        for (int i = 0; i < 15; i++) {
            // Fifteen more articles bring the store to 27, enough for three pages: 10, then 20,
            // then 27.
            db.createarticles("t" + i, 4, 100 + i, "c", null, "http://articles.example/article/" + i, null, "2015-04-01");
        }
        activity.onResume();
        loadMore();
        loadMore();
        // Two loads after page 1 give 20 and then 27.
        assertEquals(27, activity.dataAdapter.getCount());
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 0, 0);
        // Choosing the first menu entry shows a new list, so load more must give page 2 (20 rows)
        // again, not a fourth page.
        loadMore();
        assertEquals(20, activity.dataAdapter.getCount());
    }

    @Test
    public void tappingARowViewsItsArticle() {
        // The stored article_path of row 0 becomes the data of an ACTION_VIEW intent, so the
        // article opens in whatever app handles that URL.
        activity.listView.performItemClick(null, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://articles.example/article/12", view.getDataString());
    }

    @Test
    public void sideMenuTogglesAndListsCategoryOrAll() {
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        SearchView search = activity.searchView;
        shadowOf(activity).clickMenuItem(R.id.side_menu);
        settle(drawer);
        // The drawer is tested on its right edge, so the side_menu action toggles the drawer
        // attached to Gravity.RIGHT.
        assertTrue(drawer.isDrawerOpen(Gravity.RIGHT));
        assertNotSame("the opened drawer rebuilds the menu", search, activity.searchView);

        shadowOf(activity).clickMenuItem(R.id.side_menu);
        settle(drawer);
        assertFalse(drawer.isDrawerOpen(Gravity.RIGHT));

        ListView menu = (ListView) activity.findViewById(R.id.drawer_list);
        // Menu position 2 is a category with two articles, and position 0 lists every article
        // again as one page of ten.
        menu.performItemClick(null, 2, 0);
        assertEquals(2, activity.dataAdapter.getCount());
        assertEquals("پیاده روی روزانه", text(row(0), R.id.title));
        assertEquals("ورزش صبحگاهی", text(row(1), R.id.title));

        menu.performItemClick(null, 0, 0);
        assertEquals(10, activity.dataAdapter.getCount());
    }

    @Test
    public void searchMatchesTitleOrContentAndEmptyTextListsAll() {
        // setQuery with submit set to false still filters, so the list follows the text as it is
        // typed. The second hit has a different title, which shows the match also covers content.
        activity.searchView.setQuery("آب کافی", false);
        assertEquals(2, activity.dataAdapter.getCount());
        assertEquals("آب کافی", text(row(0), R.id.title));
        assertEquals("مراقبت از پوست در زمستان", text(row(1), R.id.title));

        activity.searchView.setQuery("", false);
        // An empty query returns to the full first page.
        assertEquals(10, activity.dataAdapter.getCount());
    }

    @Test
    public void loadMoreFollowsTheListShownAfterASearchOrACategory() {
        activity.searchView.setQuery("آب کافی", false);
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 2, 0);
        activity.onResume();
        loadMore();
        // A count of 12 means load more paged the full list, two pages of all twelve, and not the
        // search result or the two-article category shown before.
        assertEquals(12, activity.dataAdapter.getCount());
    }

    @Test
    public void notificationSettingIsSavedAndShownAtNextStart() {
        activity.check_notify.performClick();
        // The preference defaults to true here, so false proves that the click saved the unchecked
        // state under NOTIFY_CHECKING.
        assertFalse(activity.getSharedPreferences(MainActivity.PREFERENCES, 0)
                .getBoolean(MainActivity.NOTIFY_CHECKING, true));
        // A second activity built in the same test reads the preference when it is created and
        // shows it in check_notify.
        MainActivity next = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertFalse(next.check_notify.isChecked());
    }

    @Test
    public void aboutScreenOpensFromTheSideMenuAndShowsItsText() {
        ((ListView) activity.findViewById(R.id.drawer_list)).performItemClick(null, 8, 0);
        Intent about = shadowOf(activity).getNextStartedActivity();
        // Menu position 8 starts aboutProject through an explicit component.
        assertEquals(aboutProject.class.getName(), about.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(aboutProject.class, about).setup().get();
        // The about layout's root view, the first child of the content frame, is expected to be a
        // TextView.
        TextView text = (TextView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().contains("مقالات سلامت"));
    }
}
