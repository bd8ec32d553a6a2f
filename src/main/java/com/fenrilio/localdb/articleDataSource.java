/*
 * Writes single article and category rows through the database that an ArticleDbAdapter opens, so
 * open() must come before create or createCategory, and close() after them. create stamps each
 * article with today's date from getDateTime instead of a date taken from the article. Both create
 * methods copy the new row id back onto the object they return.
 */
package com.fenrilio.localdb;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class articleDataSource {
    private String LOGTAG = "ArticleDataSource";
    ArticleDbAdapter dbhelper;
    SQLiteDatabase database;
    private static final  String[] allColumns = {ArticleDbAdapter.COLUMN_ARTICLES_ID, ArticleDbAdapter.COLUMN_TITLE};
    private static final  String[] title={ArticleDbAdapter.COLUMN_TITLE};
    private static final String[] allcollumns=
            {ArticleDbAdapter.COLUMN_ARTICLES_ID
                    , ArticleDbAdapter.COLUMN_TITLE
                    , ArticleDbAdapter.COLUMN_ARTICLECATEGORY
                    , ArticleDbAdapter.COLUMN_ARTICLES_ID_ORIGIN
                    , ArticleDbAdapter.COLUMN_DATE};

    public articleDataSource(Context context){
        dbhelper = new ArticleDbAdapter(context);
    }

    public void open(){
        // open() returns the same adapter, so this keeps the reference and takes the database
        // that it opened for the writes below.
        dbhelper = dbhelper.open();
        database = dbhelper.mDb;
    }
    public void close(){
        dbhelper.close();
    }

    public articles create (articles article){
        ContentValues values =new ContentValues();
        values.put(ArticleDbAdapter.COLUMN_TITLE,article.getTitle());
        values.put(ArticleDbAdapter.COLUMN_ARTICLES_ID_ORIGIN,article.getId_origin());
        values.put(ArticleDbAdapter.COLUMN_CONTENT,article.getContent());
        values.put(ArticleDbAdapter.COLUMN_ARTICLEURL,article.getArticle_path());
        // The stored date is the day of insertion, not the article's own date; category, image
        // name and image path are left unset.
        values.put(ArticleDbAdapter.COLUMN_DATE,getDateTime());
        long InsertId = database.insert(ArticleDbAdapter.TABLE_ARTICLES,null,values);
        article.set_id(InsertId);
        return article;
    }

    public articleCategory createCategory (articleCategory category){
        ContentValues values =new ContentValues();
        // COLUMN_TITLE and COLUMN_ARTICLES_ID_ORIGIN hold the same names, "title" and "id_origin",
        // as the category table's columns, so these values land in the right place.
        values.put(ArticleDbAdapter.COLUMN_TITLE,category.getTitle());
        values.put(ArticleDbAdapter.COLUMN_ARTICLES_ID_ORIGIN,category.getId_origin());
        values.put(ArticleDbAdapter.COLUMN_CATEGORY_DESCRIPTOR,category.getDescriptor());
        values.put(ArticleDbAdapter.COLUMN_CATEGORY_PARENT_ID,category.getParent_id());
        long InsertId = database.insert(ArticleDbAdapter.TABLE_ARTICLE_CATEGORY,null,values);
        category.setId(InsertId);
        return category;
    }


    public String getDateTime() {
        // Locale.ENGLISH keeps the digits Western whatever the device locale, giving a four-digit
        // year, two-digit month and two-digit day joined by hyphens.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd", Locale.ENGLISH);
        Date date = new Date();
        return dateFormat.format(date);
    }
}
