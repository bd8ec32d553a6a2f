/*
 * Checks on Robolectric's emulated Android that articleDataSource writes to the same database that
 * ArticleDbAdapter reads. It stores one article via create and one category via createCategory,
 * then opens a second adapter and reads back the counts and one column.
 */
package com.fenrilio.localdb;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ArticleDataSourceTest {

    @Test
    public void createWritesAnArticleAndCreateCategoryACategory() {
        Context context = RuntimeEnvironment.getApplication();
        articleDataSource source = new articleDataSource(context);
        // The source is opened before any write, following the open-then-use order that the
        // adapters follow in every test here.
        source.open();
        articles article = new articles();
        article.setTitle("آب کافی");
        article.setContent("هر روز آب بنوشید.");
        article.setArticle_path("http://articles.example/article/1");
        source.create(article);
        articleCategory category = new articleCategory();
        category.setTitle("قلب");
        category.setId_origin(10);
        category.setDescriptor("heart");
        category.setParent_id(3);
        source.createCategory(category);

        ArticleDbAdapter db = new ArticleDbAdapter(context).open();
        // In the other tests, fetchArticles(true, 0, 1) is the first page and holds ten rows. Here
        // only one article is stored, so that page holds just this one.
        assertEquals(1, db.fetchArticles(true, 0, 1).getCount());
        Cursor categories = db.fetchAllCategory_();
        assertEquals(1, categories.getCount());
        categories.moveToFirst();
        // The descriptor column is read by name, which checks that the value went into its own
        // column and not only that a row exists.
        assertEquals("heart", categories.getString(categories.getColumnIndex("descriptor")));
    }
}
