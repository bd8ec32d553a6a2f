/*
 * Shows the locally stored articles one page at a time, with a right-side drawer of categories
 * read from the database, a search box in the action bar, a load-more button and a refresh action.
 * On a first run, when the first page of all articles is empty, it starts background tasks that
 * import the bundled articles and images. onCreate builds the drawer, footer views and load-more
 * button that the later displayListView calls need, and onResume then shows page 1 of all
 * articles. Paging state is kept in static counters and in ArticleDbAdapter.search, which
 * displayListView writes and the loadMoreListView task reads to decide what the next page is.
 */
package com.fenrilio.shafajooarticle;

import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrilio.about.aboutProject;
import com.fenrilio.jsonParsingArticles.syncArticleData;
import com.fenrilio.localdb.ArticleDbAdapter;
import com.fenrilio.localdb.articleDataSource;
import com.fenrilio.user.NewUserActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.w3c.dom.Document;

public class MainActivity extends ActionBarActivity {
	public final static String LOGTAG = "main_activity";
	public ListView listView;
	private DrawerLayout mDrawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private TextView mStatusView, noArticle;
	private ArticleDbAdapter dbHelper;
	private LinearLayout mDrawer;
	private ListView mDrawerList;
	private List<HashMap<String, String>> mList;
	private SimpleAdapter mAdapter;
	private int category_id;
	/**
	 * Next page load more asks for when browsing; every display from page 1 sets it back to 2, and
	 * being static it is shared by all instances.
	 */
	private static int current_page_ = 2;
	/**
	 * Next page load more asks for while a search is shown, reset the same way as current_page_.
	 */
	private static int current_page_srch = 2;
	/**
	 * Category that load more last paged; when category_id differs, the browse counter restarts at
	 * 2.
	 */
	private static int previous_category;
	public static boolean sync_article = true;
	String[] extera_menu;
	/**
	 * Last search text, reused by load more to fetch further result pages.
	 */
	private static String srch_txt_for_more;
	String[] mArticleMenu;

	/**
	 * Drawer icons: the first two go to the fixed rows, and the rest are picked by the running
	 * category count in sideMenuData.
	 */
	int[] mFlags = new int[] { R.drawable.red, R.drawable.blue,
			R.drawable.yellow, R.drawable.violet };
	int[] mFlags_ = new int[] { R.drawable.aboutus, R.drawable.contact };

	int current_page = 1;

	// Informacion para la base de datos
	String mTitle = "";
	/**
	 * Keys of each drawer row map; COUNT carries a category's id_origin as text and is what the
	 * drawer click handler parses.
	 */
	private final String articles = "articles";
	private final String sub_articles = "sub_articles";
	private final String FLAG = "flag";
	private final String COUNT = "count";

	// 'true' si objetos del ? existen; 'false' no hay objestos procedente
	// del servidor o de la base de datos.
	boolean DataExist = true;
	public static final String Tag = "MainActivity";
	private Menu optionsMenu;
	Button btnLoadMore;
	File file;
	private String[] FilePathStrings;
	private String[] FileNameStrings;
	private File[] listFile;

	private String[] article_id_query;

	public SimpleCursorAdapter dataAdapter;

	SearchView searchView;
	Document doc;
	String xml, article_id;
	articlesPullParser parser;
	GridView grid;
	articleDataSource datasource;
	ArrayList<HashMap<String, String>> menuItems;
	CheckBox check_notify;
	static final String KEY_ITEM = "item";
	static final String KEY_ID = "id";
	static final String KEY_NAME = "name";
	ProgressDialog pDialog;

	/**
	 * Both preference objects below open this same "setting" file, under these two keys.
	 */
	public static final String NOTIFY_CHECKING = "notifycheck";
	public static final String USER_CHECKING = "usercheck";
	public static final String PREFERENCES = "setting";
	private SharedPreferences shared_pref, shared_pref_notify;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR);
		setContentView(R.layout.searchview);
		mStatusView = (TextView) findViewById(R.id.status_text);
		noArticle = (TextView) findViewById(R.id.no_article);
		setContentView(R.layout.activity_main);

		// The adapter stays open for the activity's life and is closed in onDestroy.
		dbHelper = new ArticleDbAdapter(this);
		dbHelper.open(); // estableciendo conexion con la base de datos.
		mArticleMenu = getResources().getStringArray(R.array.article_menu_extra);
		extera_menu = getResources().getStringArray(R.array.extera_menu);
		listView = (ListView) findViewById(R.id.listView1);
		shared_pref_notify = this
				.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		// A notify value that was never saved reads as true.
		Boolean check_notification = shared_pref_notify.getBoolean(
				NOTIFY_CHECKING, true);

		shared_pref = this.getSharedPreferences(PREFERENCES, MODE_PRIVATE);
		Boolean check_help = shared_pref.getBoolean(USER_CHECKING, false);

		// Llamar para dar valores predeterminados en la tabla antes de la
		// consulta al

		Cursor category = dbHelper.fetchAllCategory_();

		// Seeds the category table when empty; the category cursor still holds the empty result,
		// so sideMenuData queries again.
		if (category.getCount() == 0) {

			dbHelper.insertSomeCategory();
		}

		mTitle = (String) getTitle();

		mDrawerList = (ListView) findViewById(R.id.drawer_list);
		mDrawer = (LinearLayout) findViewById(R.id.drawer);

		mList = new ArrayList<HashMap<String, String>>();

		// Page 1 of all articles; zero rows is taken as a first run with an empty database.
		Cursor articles_table = dbHelper.fetchArticles(true, 0, 1);

		// Checks whether the database is empty
		if (articles_table.getCount() == 0) {

			// Only starts the import tasks and returns at once, so the tables are still filling
			// while onCreate continues.
			createData();

		} // End If

		// Builds mList, mAdapter, mDrawerLayout and mDrawerToggle, all needed by setAdapter below
		// and by syncState in onPostCreate.
		sideMenuData(category);

		checkNotify(check_notification);
		check_notify.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The checkbox state is written to preferences on every click, so it survives
				// restarts.
				if (check_notify.isChecked()) {
					System.out.println("Checked");
					SharedPreferences.Editor editor = shared_pref_notify.edit();
					editor.putBoolean(NOTIFY_CHECKING, true);
					editor.commit();

				} else {
					System.out.println("Un-Checked");
					SharedPreferences.Editor editor = shared_pref_notify.edit();
					editor.putBoolean(NOTIFY_CHECKING, false);
					editor.commit();

				}
			}
		});

		mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@SuppressWarnings("deprecation")
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Row 0 shows page 1 of all articles; the code goes on to read the row map after
				// this.
				if (position == 0) {
					displayListView(true, 0, 1, false, "");
				}
				if (position == 8) {
					Intent intent = new Intent(MainActivity.this,
							aboutProject.class);
					startActivity(intent);
				}
				// The fixed and extra rows have no COUNT, so for them category_id stays 0 and no
				// category list is shown.
				HashMap<String, String> hmap = (HashMap<String, String>) mDrawerList
						.getItemAtPosition(position);
				// Only category items carry a "count" value

				category_id = 0;

				// A category row with COUNT "3" parses to 3 and shows page 1 of category 3.
				if (hmap.get(COUNT) != null) {

					category_id = Integer.parseInt(hmap.get(COUNT));
					displayListView(false, category_id, 1, false, "");

				}

				// The drawer closes after every handled tap.
				mDrawerLayout.closeDrawer(mDrawer);
			}

		});

		// set default adapter
		mDrawerList.setAdapter(mAdapter);

		// DataExist is still its initial true here, so the footer is added at this point.
		showMoreBtn(DataExist);

		btnLoadMore = (Button) findViewById(R.id.loadMore);
		// Listening to Load More button click event
		btnLoadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An AsyncTask runs once only, so each click builds a new one.
				new loadMoreListView().execute();

			}
		});

		// Check whether you have an external storage to read.
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(getApplicationContext(), "خطا! حافظه خارجی موجود نیست",
					Toast.LENGTH_LONG).show();

		} else {

			// Locate the image folder in your SD Card
			file = new File(Environment.getExternalStorageDirectory()
					+ File.separator + "articles_image");
			// Create a new folder if no folder named articles_image exists
			file.mkdirs();
		}

		// Fills the path and name arrays with one entry per file in the image folder.
		if (file != null && file.isDirectory()) {
			listFile = file.listFiles();
			// Create a String array for FilePathStrings
			FilePathStrings = new String[listFile.length];
			// Create a String array for FileNameStrings
			FileNameStrings = new String[listFile.length];

			for (int i = 0; i < listFile.length; i++) {
				// Get the path of the image file
				FilePathStrings[i] = listFile[i].getAbsolutePath();
				// Get the name image file
				FileNameStrings[i] = listFile[i].getName();

			}
		}

		showActionBar();

		// NewUserActivity is started only when the help flag is false and the startup page-1 query
		// found rows, so not on a first run.
		if (check_help == true) {

		} else if (articles_table.getCount() == 0) {

		} else {
			Intent intent_user = new Intent(this, NewUserActivity.class);
			startActivity(intent_user);
		}

	}// End onCreate

	@Override
	protected void onResume() {
		// Each return to the foreground shows page 1 of all articles again, replacing any category
		// or search list and resetting both page counters.
		displayListView(true, 0, 1, false, "");

		super.onResume();
	}

	@Override
	protected void onDestroy() {
		dbHelper.close(); // Cerrar la conexion a la base de datos.
		super.onDestroy();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Activar el DrawerToggle
		mDrawerToggle.syncState();
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean toggle = true;

		switch (item.getItemId()) {

		case R.id.side_menu: {
			// The drawer is anchored at the right edge, so it is opened and closed by
			// Gravity.RIGHT.
			if (mDrawerLayout.isDrawerOpen(Gravity.RIGHT)) {
				mDrawerLayout.closeDrawer(Gravity.RIGHT);
			} else {
				mDrawerLayout.openDrawer(Gravity.RIGHT);
			}
			break;

		}

		case R.id.refresh:
			// A null active network means no connection, and only a toast is shown.
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
			if (activeNetwork != null) {

				// The newest article's date is given to the sync task and its id to the image task
				// with "0", where createData passes "1" and an empty id.
				Cursor lastArticleCursor = dbHelper.fetchLastArticleDate();
				String article_date_last = lastArticleCursor.getString(lastArticleCursor
						.getColumnIndex("date"));
				String article_id_last = lastArticleCursor.getString(lastArticleCursor
						.getColumnIndex("_id"));

				new syncArticleData(MainActivity.this, MainActivity.this, null,
						null).execute(article_date_last);
				new importImgeToDbAsy(this, this, null)
						.execute("0", article_id_last);
				break;

			} else {

				Toast.makeText(
						getApplicationContext(),
						"امکان نمایش محتوا موجود نیست.لطفا ارتباط خود را با اینترنت برقرار کنید",
						Toast.LENGTH_SHORT).show();
			}
			break;

		default:
			toggle = super.onOptionsItemSelected(item);
		}

		return (toggle);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		// The SearchView is made in code and set as the action bar's custom view, taking the place
		// of the view from showActionBar, whose custom display is switched on here.
		SearchManager mSearchManager = (SearchManager) this
				.getSystemService(Context.SEARCH_SERVICE);
		searchView = new SearchView(this);
		searchView.setSearchableInfo(mSearchManager
				.getSearchableInfo(getComponentName()));
		searchView.setQueryRefinementEnabled(true);
		getSupportActionBar().setCustomView(searchView);

		getSupportActionBar().setDisplayShowCustomEnabled(true);

		// setup the listener callback
		searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

			@Override
			public boolean onQueryTextSubmit(String query) {
				// Returning false leaves the submit to SearchView's default handling.
				return false;
			}

			@Override
			public boolean onQueryTextChange(String newText) {
				// Every change of the text reruns the search from page 1.
				displayListView(false, 0, 1, true, newText);

				return false;
			}
		});

		return true;
	}

	/*
	 * Fills the article list with one page of search results or of articles
	 * (all articles or those of the given category).
	 */
	public void displayListView(boolean all, int category, int current_page,
			boolean search, String srch_txt) {

		Cursor cursor;
		// Shown on every call and hidden again below when the page is empty.
		btnLoadMore.setVisibility(View.VISIBLE);
		// A list shown from its first page is paged by load more from page 2 again.
		if (current_page == 1) {
			current_page_ = 2;
			current_page_srch = 2;
		}

		// The search text is kept so load more can fetch further pages of the same search.
		if (search) {
			cursor = dbHelper.fetchByContent(srch_txt, current_page);
			srch_txt_for_more = srch_txt;

		} else {
			cursor = dbHelper.fetchArticles(all, category, current_page);
			// Load more pages this list from now on, not an earlier search or category.
			ArticleDbAdapter.search = false;
			// Recorded so load more keeps paging this category.
			category_id = category;

		}
		listView = (ListView) findViewById(R.id.listView1);

		// The title, content and image_name columns fill the title, summary and image views, in
		// that order.
		String[] columns = new String[] { "title", "content", "image_name" };

		int[] to = new int[] { R.id.title, R.id.summery, R.id.image };

		dataAdapter = new SimpleCursorAdapter(this, R.layout.article_info,
				cursor, columns, to, 0);

		listView.setAdapter(dataAdapter);

		// An empty page shows a toast, hides the button and clears DataExist.
		if (cursor.getCount() == 0) {
			messageNoArticle();
			DataExist = false;
			btnLoadMore.setVisibility(View.GONE);

		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> listView, View view,
					int position, long id) {
				// Get the cursor, positioned to the corresponding row in the
				// result set
				Cursor cursor = (Cursor) listView.getItemAtPosition(position);

				// Rows without an article_path show a toast; the others open the path as a URI
				// with ACTION_VIEW.
				String article_url = cursor.getString(cursor
						.getColumnIndexOrThrow("article_path"));
				if (article_url == null) {
					Toast.makeText(getApplicationContext(),
							"درخواست ارسالی موجود نیست", Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent i = new Intent(Intent.ACTION_VIEW,
							Uri.parse(article_url));
					startActivity(i);

				}

			}
		});

		// Returning false for any other column lets SimpleCursorAdapter bind it the default way.
		dataAdapter.setViewBinder(new SimpleCursorAdapter.ViewBinder() {
			@Override
			public boolean setViewValue(View view, Cursor cursor,
					int columnIndex) {
				boolean set = false;
				int bodyColumn = cursor.getColumnIndex("content");

				// the content column is shown as a short summary
				if (columnIndex == bodyColumn) {
					String bodyString = cursor.getString(bodyColumn);

					// Content of 400 characters shows its first 150; null or shorter text is shown
					// as it is.
					if (bodyString != null && bodyString.length() > 150) {
						bodyString = bodyString.substring(0, 150);
					}
					((TextView) view).setText(bodyString);
					set = true;
				}

				return set;
			}
		});

	}// End displayListView

	// Importa los artículos y sus imágenes iniciales a la base de datos
	public void createData() {

		Toast.makeText(getApplicationContext(), "لطفا منتظر بمانید..",
		Toast.LENGTH_LONG).show();

		// Articles and images are imported by two separate tasks, started one after the other
		// without waiting.
		new importXmlToDbAsync(this, this).execute();

		new importImgeToDbAsy(this, this, null).execute("1", "");
	}

	/**
	 * Hides the home and title, sets a fixed background color and the side_menu custom view, with
	 * custom display off until onCreateOptionsMenu turns it on.
	 */
	private void showActionBar() {
		LayoutInflater inflator = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflator.inflate(R.layout.side_menu, null);

		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(false);
		actionBar.setDisplayShowCustomEnabled(false);
		actionBar
				.setBackgroundDrawable(new ColorDrawable(Color
						.parseColor("#c7dbdc")));
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setCustomView(v);

	}

	/**
	 * Adds the footer to the article list only when the flag is true.
	 */
	public void showMoreBtn(boolean DataExist) {
		if (DataExist) {
			LayoutInflater inflator = (LayoutInflater) this
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footerView = inflator
					.inflate(R.layout.footer_category, null);

			listView.addFooterView(footerView);

		}
	}

	public void messageNoArticle() {
		Toast.makeText(getApplicationContext(), "مقاله ای موجود نیست!",
				Toast.LENGTH_LONG).show();
	}

	/**
	 * The checkbox is built in code, added as a footer of the drawer list, then given the saved
	 * notify state.
	 */
	public void checkNotify(Boolean check_notification) {
		// Notify Checkbox
		check_notify = new CheckBox(this);
		check_notify.setText("فعال کردن پیغام");
		check_notify.setHeight(60);
		check_notify.isChecked();
		check_notify.setPadding(20, 0, 50, 0);
		check_notify.setTextSize(15);
		mDrawerList.addFooterView(check_notify);
		check_notify.setChecked(check_notification);

	}

	/**
	 * Drawer rows are built in order: two fixed rows from mArticleMenu, one row per category, then
	 * one row from extera_menu, so category rows start at position 2.
	 */
	public void sideMenuData(Cursor category) {

		// Queries again when the given cursor is empty, as it is right after seeding in onCreate.
		if (category.getCount() == 0) {

			category = dbHelper.fetchAllCategory_();
		}

		String[] array_title = new String[category.getCount()];
		String[] array_category = new String[category.getCount()];
		String[] array_descriptor = new String[category.getCount()];

		// Drawer layout items
		// All articles
		for (int i = 0; i < 2; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(articles, mArticleMenu[i]);
			hm.put(FLAG, Integer.toString(mFlags[i]));
			mList.add(hm);
		}

		int j = 0;

		while (category.moveToNext()) {
			HashMap<String, String> hm = new HashMap<String, String>();
			// Temp String variables
			String title = category.getString(category
					.getColumnIndex("title"));
			int id_origin = category.getInt(category
					.getColumnIndex("id_origin"));
			String descriptor = category
					.getString(category
							.getColumnIndex("descriptor"));
			String category_id = String.valueOf(id_origin);

			// Here copy the cursor in array
			array_title[j] = title;
			array_category[j] = category_id;
			array_descriptor[j] = descriptor;
			// j is raised before the flag lookup, so the first category row with id_origin 0 gets
			// mFlags[1], the second mFlags[2].
			j++;
			// Assign in the HashMap
			hm.put(articles, title);
			// Read back by the drawer click handler as the category to display.
			hm.put(COUNT, category_id);
			hm.put(sub_articles, descriptor);

			// Set the flag if the category is main
			if (id_origin == 0)

				hm.put(FLAG, Integer.toString(mFlags[j]));

			mList.add(hm);
		}

		// Contact and about activity
		for (int i = 0; i < 1; i++) {
			HashMap<String, String> hm = new HashMap<String, String>();
			hm.put(articles, extera_menu[i]);
			hm.put(FLAG, Integer.toString(mFlags_[i]));
			mList.add(hm);
		}

		String[] from = { FLAG, articles, COUNT, sub_articles };
		// Ids of views in drawer_layout
		int[] to = { R.id.flag, R.id.articles, R.id.id };

		mAdapter = new SimpleAdapter(this, mList, R.layout.drawer_layout, from,
				to);

		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		// Opening or closing the drawer invalidates the options menu so it is built again.
		mDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout,
				R.drawable.ic_drawer, R.string.drawer_open,
				R.string.drawer_close) {

			/** Se llama cuando un cajón ha cerrado */
			@Override
			public void onDrawerClosed(View view) {
				supportInvalidateOptionsMenu();
			}

			/** Llamado cuando se abre un control deslizante escritorio */
			@Override
			public void onDrawerOpened(View drawerView) {
				supportInvalidateOptionsMenu();

			}
		};
		// The toggle gets the drawer's open and close events.
		mDrawerLayout.setDrawerListener(mDrawerToggle);

	}

	// Subclase para cargar más AsyncTask
	private class loadMoreListView extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute()

		{
			// A modal, non-cancelable dialog is shown while the next page loads.
			pDialog = new ProgressDialog(MainActivity.this);
			pDialog.setMessage("لطفا صبر کنید..");
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(false);
			pDialog.show();

		}

		protected Void doInBackground(Void... unused) {

			// displayListView touches views, so all work is posted to the UI thread and the
			// background thread returns at once.
			runOnUiThread(new Runnable() {
				public void run() {
					// Display a list of more items according to the category

					if (previous_category != category_id) {
						current_page_ = 2;

					} else if (!ArticleDbAdapter.search) {

						current_page_srch = 2;

					}

					// Example: after category 3 page 1 the counter is 2; a click shows page 2 and
					// sets it to 3, and the next click shows page 3.
					if (ArticleDbAdapter.search) {
						displayListView(false, 0, current_page_srch, true,
								srch_txt_for_more);
						current_page_srch++;

					} else if (category_id == 0) {
						displayListView(true, category_id, current_page_,
								false, "");
						previous_category = category_id;
						current_page_++;

					} else {

						displayListView(false, category_id, current_page_,
								false, "");
						// Actual category
						previous_category = category_id;
						current_page_++;

					}

				}

			});

			return (null);
		}

		protected void onPostExecute(Void unused) {

			// Closes the dialog opened in onPreExecute.
			pDialog.dismiss();
		}

	} // End of subclass

} // End class
