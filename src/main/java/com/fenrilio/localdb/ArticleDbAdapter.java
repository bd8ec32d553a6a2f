/*
 * Owns the SQLite database of articles and categories. open() builds the helper and a writable
 * database, the create methods insert rows, and the fetch methods return cursors already moved to
 * their first or last row. close() releases the helper. DatabaseHelper creates both tables on
 * first use and drops and recreates them when DATABASE_VERSION rises, so stored rows do not
 * survive a version change. Listing queries page by growing the LIMIT by ten rows per page rather
 * than by offset, newest _id first.
 */
package com.fenrilio.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Database Adapter Class
 */
public class ArticleDbAdapter {

    private static final String TAG = "ArticlesDbAdapter";



    /**
     * These are set only by open(), so open() must be called before any insert, query or update.
     * articleDataSource writes through mDb too.
     */
    private DatabaseHelper mDbHelper;
    SQLiteDatabase mDb;

    private static final String DATABASE_NAME = "database.db";
    /**
     * Any increase makes onUpgrade drop both tables, deleting all stored articles and categories.
     */
    private static final int DATABASE_VERSION = 24;

    public static final String TABLE_ARTICLES = "articles";
    public static final String COLUMN_ARTICLES_ID = "_id";
    public static final String COLUMN_TITLE = "title";
    public static final String COLUMN_ARTICLES_ID_ORIGIN = "id_origin";
    public static final String COLUMN_DATE = "date";
    public static final String COLUMN_ARTICLEURL = "article_path";
    public static final String COLUMN_IMAGEURL = "image_path";
    public static final String COLUMN_IMAGENAME = "image_name";
    public static final String COLUMN_CONTENT = "content";

    public static final String TABLE_ARTICLE_CATEGORY = "article_category";
    public static final String COLUMN_ARTICLE_CATEGORY_ID = "id";
    public static final String COLUMN_ARTICLE_CATEGORY_ID_ORIGIN="id_origin";
    public static final String COLUMN_ARTICLECATEGORY = "article_category";
    public static final String COLUMN_CATEGORY_TITLE = "title";
    public static final String COLUMN_CATEGORY_DESCRIPTOR = "descriptor";
    public static final String COLUMN_CATEGORY_PARENT_ID = "parent_id";

    /**
     * Static and shared by every adapter; the fetch methods take their own current_page parameter,
     * which shadows this field inside them.
     */
    public static int current_page = 0;
    public static int current_page_category = 1;
    /**
     * Set by fetchByContent: false after a plain listing, true after a text search.
     */
    public static boolean search = false;

    /**
     * Database creation sql statements
     */
    private static final String TABLE_CREATE_ARTICLES =
            "CREATE TABLE "
                    + TABLE_ARTICLES + "("
                    + COLUMN_ARTICLES_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    +
                    COLUMN_ARTICLEURL + " VARCHAR not null, " +
                    COLUMN_TITLE + " VARCHAR not null, "
                    + COLUMN_ARTICLES_ID_ORIGIN + " INTEGER not null, "
                    + COLUMN_DATE + " Datetime, "
                    + COLUMN_IMAGEURL + " VARCHAR, "
                    + COLUMN_IMAGENAME + " VARCHAR, "
                    + COLUMN_CONTENT + " VARCHAR not null, "
                    + COLUMN_ARTICLECATEGORY + " INTEGER, "
                    + "FOREIGN KEY(" + COLUMN_ARTICLECATEGORY + ") REFERENCES " + TABLE_ARTICLE_CATEGORY + "(" + COLUMN_ARTICLES_ID + ")ON DELETE CASCADE);";


    private static final String TABLE_CREATE_ARTICLE_CATEGORY =
            "CREATE TABLE "
                    + TABLE_ARTICLE_CATEGORY + "("
                    + COLUMN_ARTICLE_CATEGORY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + COLUMN_ARTICLE_CATEGORY_ID_ORIGIN + " INTEGER not null, "
                    + COLUMN_CATEGORY_TITLE + " VARCHAR not null, "
                    + COLUMN_CATEGORY_DESCRIPTOR + " TEXT not null, "
                    + COLUMN_CATEGORY_PARENT_ID + " INTEGER not null "
                    + ");";


    private final Context mCtx;

    /**
     * Constructor - takes the context to allow the database to be
     * opened/created
     *
     * @param ctx the Context within which to work
     */
    public ArticleDbAdapter(Context ctx) {
        this.mCtx = ctx;
    }

    /**
     * Open the articles database. If it cannot be opened, try to create a new
     * instance of the database. If it cannot be created, throw an exception to
     * indicate the failure
     *
     * @return this (self reference, allowing this to be chained in an
     * initialisation call)
     * @throws SQLException if the database could be neither opened or created
     */
    public ArticleDbAdapter open() throws SQLException {
        // A new helper is made on each call; SQLiteOpenHelper runs onCreate or onUpgrade during
        // getWritableDatabase when needed.
        mDbHelper = new DatabaseHelper(mCtx);
        mDb = mDbHelper.getWritableDatabase();
        return this;
    }

    /**
     * Does nothing before open(), since mDbHelper is still null then.
     */
    public void close() {
        if (mDbHelper != null) {
            mDbHelper.close();
        }
    }

    /**
     * Create a new article using the values provided. If the
     * article is successfully created return the new rowId for that article,
     * otherwise return a -1 to indicate failure.
     *
     * @return rowId or -1 if failed
     */
    public long createarticles(String title, int article_category, int id_origin, String Content, String image, String url, String image_url, String date) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_TITLE, title);
        initialValues.put(COLUMN_ARTICLECATEGORY, article_category);
        initialValues.put(COLUMN_ARTICLES_ID_ORIGIN, id_origin);
        initialValues.put(COLUMN_CONTENT, Content);
        initialValues.put(COLUMN_IMAGENAME, image);
        initialValues.put(COLUMN_ARTICLEURL, url);
        initialValues.put(COLUMN_IMAGEURL, image_url);
        initialValues.put(COLUMN_DATE, date);

        // SQLiteDatabase.insert returns the new row id, or -1 when the row is rejected, for
        // example when a not-null column such as title, content or article_path is null.
        return mDb.insert(TABLE_ARTICLES, null, initialValues);
    }

    public long createCategry(String title, String descriptor, int id_origin, int parent) {
        ContentValues initialValues = new ContentValues();
        initialValues.put(COLUMN_CATEGORY_TITLE, title);
        initialValues.put(COLUMN_ARTICLE_CATEGORY_ID_ORIGIN, id_origin);
        initialValues.put(COLUMN_CATEGORY_DESCRIPTOR, descriptor);
        initialValues.put(COLUMN_CATEGORY_PARENT_ID, parent);
        // No column apart from id is unique, so inserting the same id_origin twice adds a second
        // row.
        return mDb.insert(TABLE_ARTICLE_CATEGORY, null, initialValues);
    }


    public articles createarticle(articles article) {
        ContentValues articlesvalues = new ContentValues();
        articlesvalues.put(COLUMN_TITLE, article.getTitle());
        articlesvalues.put(COLUMN_ARTICLECATEGORY, article.getArticle_category_id());
        articlesvalues.put(COLUMN_ARTICLES_ID_ORIGIN, article.getId_origin());
        articlesvalues.put(COLUMN_CONTENT, article.getContent());
        articlesvalues.put(COLUMN_DATE, article.getDate());
        articlesvalues.put(COLUMN_IMAGENAME, article.getImage_name());
        articlesvalues.put(COLUMN_IMAGEURL, article.getImage_path());
        articlesvalues.put(COLUMN_ARTICLEURL, article.getArticle_path());
        long insertid = mDb.insert(TABLE_ARTICLES, null,
                articlesvalues);
        // On a failed insert the article gets -1 as its id.
        article.set_id(insertid);
        return article;
    }

    public Cursor fetchByContent(String inputText, int current_page) throws SQLException {

        Cursor mCursor = null;
        // The limit grows with the page and always starts at row one: page 1 gives LIMIT 10, page
        // 3 gives LIMIT 30, and page 0 gives LIMIT 0, which returns no rows.
        int limited = current_page * 10;
        String limitedString = String.valueOf(limited);
        if (inputText == null || inputText.length() == 0) {
            // Ordering by _id descending lists the most recently inserted articles first.
            mCursor = mDb.query(TABLE_ARTICLES, new String[]{COLUMN_TITLE,
                            COLUMN_ARTICLES_ID, COLUMN_IMAGENAME, COLUMN_ARTICLEURL, COLUMN_CONTENT}, null,
                    null, null, null, " " + COLUMN_ARTICLES_ID + " DESC ", limitedString);
            if (mCursor != null) {
                mCursor.moveToFirst();

            }
            search = false;
        } else {
            // The first argument true makes this a DISTINCT query; the text is passed as a bound
            // argument wrapped in % on both sides, so "tea" matches any title or content
            // containing it, and a % or _ typed by the user acts as a wildcard.
            mCursor = mDb.query(true, TABLE_ARTICLES, new String[]{
                            COLUMN_ARTICLES_ID, COLUMN_IMAGENAME, COLUMN_CONTENT, COLUMN_TITLE, COLUMN_ARTICLEURL}, COLUMN_TITLE + " like ? or " + COLUMN_CONTENT +  " like ?",
                    new String[]{"%" + inputText + "%", "%" + inputText + "%"}, null, null,
                    " " + COLUMN_ARTICLES_ID + " DESC ", limitedString);
            search = true;
            if (mCursor != null) {
                mCursor.moveToFirst();
            }
        }
        return mCursor;
    }



    public Cursor fetchArticles(boolean all, int category, int current_page) {
        Cursor mC = null;
        // Both branches page as fetchByContent does; only the unfiltered one also returns
        // image_path.
        if (all) {
            int limited = current_page * 10;
            String limitedString = String.valueOf(limited);
            mC = mDb.query(TABLE_ARTICLES, new String[]{COLUMN_TITLE, COLUMN_ARTICLES_ID, COLUMN_IMAGENAME, COLUMN_ARTICLEURL, COLUMN_CONTENT, COLUMN_IMAGEURL}, null, null, null, null, " " + COLUMN_ARTICLES_ID + " DESC ", limitedString);
            if (mC != null) {
                mC.moveToFirst();
            }
        } else {
            int limited = current_page * 10;
            String limitedString = String.valueOf(limited);
            // category is matched against the article_category column, which holds the
            // articleCategoryId stored by createarticles.
            mC = mDb.query(TABLE_ARTICLES, new String[]{COLUMN_TITLE, COLUMN_ARTICLES_ID, COLUMN_CONTENT, COLUMN_IMAGENAME, COLUMN_ARTICLEURL}, COLUMN_ARTICLECATEGORY + " = " + category, null, null, null, " " + COLUMN_ARTICLES_ID + " DESC ", limitedString);
            if (mC != null) {
                mC.moveToFirst();
            }
        }
        return mC;
    }

    public Cursor fetchAllCategory() {
        Cursor mC = mDb.query(TABLE_ARTICLE_CATEGORY, new String[]{COLUMN_CATEGORY_TITLE, COLUMN_CATEGORY_DESCRIPTOR, COLUMN_ARTICLE_CATEGORY_ID}, null, null, null, null, null, null);
        if (mC != null) {
            mC.moveToFirst();
        }
        return mC;
    }

    /**
     * Unlike fetchAllCategory, this also returns id_origin and leaves the cursor before the first
     * row, so callers must move it themselves.
     */
    public Cursor fetchAllCategory_() {
        Cursor mC = mDb.query(TABLE_ARTICLE_CATEGORY, new String[]{COLUMN_CATEGORY_TITLE,
                COLUMN_CATEGORY_DESCRIPTOR, COLUMN_ARTICLE_CATEGORY_ID, COLUMN_ARTICLE_CATEGORY_ID_ORIGIN}, null, null, null, null, null, null);
        return mC;
    }

    public void insertSomearticles() {

    }

    /**
     * Seeds six fixed categories with origin ids 4 through 9, all with parent 3; each call inserts
     * them again.
     */
    public void insertSomeCategory() {
        createCategry("تناسب اندام", "fitness", 4, 3);
        createCategry("زنان و زایمان", "women", 5, 3);
        createCategry("سلامت دهان و دندان", "dentist", 6, 3);
        createCategry("پوست و زیبایی", "skin", 7, 3);
        createCategry("تغذیه و رژیم غذایی", "nutrition", 8, 3);
        createCategry("خانواده و اطفال", "family", 9, 3);

    }


    public Cursor fetchLastArticleDate  () {

        // Sorting ascending by _id and moving to the last row leaves the cursor on the most
        // recently inserted article; on an empty table moveToLast fails and the cursor holds no
        // current row.
        Cursor mc = mDb.query(TABLE_ARTICLES, new String[]{COLUMN_DATE,COLUMN_ARTICLES_ID}, null, null, null,null, COLUMN_ARTICLES_ID + " ASC", null);
        if (mc !=null){
            mc.moveToLast();
        }
        return mc;
    }

    public long updateImageDirectory(String image_directory, int article_id) {
        ContentValues update = new ContentValues();
        update.put(COLUMN_IMAGENAME, image_directory);
        // Returns the number of rows changed: 1 when article_id exists and 0 otherwise, since _id
        // is the primary key.
        return mDb.update(TABLE_ARTICLES, update,
                COLUMN_ARTICLES_ID + " = " + article_id, null);
    }

    public Cursor fetchImageInfo(String articleLastId) {
        Cursor mC = mDb.query(TABLE_ARTICLES, new String[]{COLUMN_ARTICLES_ID, COLUMN_IMAGENAME,COLUMN_IMAGEURL,COLUMN_DATE},
                COLUMN_ARTICLES_ID + " > " + articleLastId, null, null, null, null, null);
        if (mC != null) {
            mC.moveToFirst();
        }
        return mC;
    }


    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {

            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {

            // The articles table is created first and declares a foreign key to article_category,
            // which SQLite accepts before the referenced table exists.
            db.execSQL(TABLE_CREATE_ARTICLES);
            db.execSQL(TABLE_CREATE_ARTICLE_CATEGORY);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion,
                              int newVersion) {
            // Any upgrade discards all rows; the tables are refilled only by later inserts such as
            // the sync task's.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_ARTICLE_CATEGORY);
            onCreate(db);
        }
    }
}
