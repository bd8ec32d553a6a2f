/*
 * Plain data holder for one article: the feed parser and the database layer fill it through
 * setters and read it through getters. There are no checks or conversions, so unset fields stay 0
 * or null.
 */
package com.fenrilio.localdb;

/**
 * One article as the feed and the database carry it.
 */
public class articles {
    /**
     * _id can be set but not read back here; every other field has both accessors.
     */
    private long _id;
    private int id_origin;
    private int article_category_id;
    private String title;
    private String content;
    /**
     * The date is kept as the text it arrives as; nothing here parses or checks it.
     */
    private String date;
    /**
     * In the tests, the stored image_name is the full path of a downloaded file in the
     * articles_image folder on external storage. The stored article_path is the URL that tapping
     * the row opens.
     */
    private String image_name;
    private String image_path;
    private String article_path;

    public void set_id(long _id) {
        this._id = _id;
    }

    public int getId_origin() {
        return id_origin;
    }

    public void setId_origin(int id_origin) {
        this.id_origin = id_origin;
    }

    public int getArticle_category_id() {
        return article_category_id;
    }

    public void setArticle_category_id(int article_category_id) {
        this.article_category_id = article_category_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getImage_name() {
        return image_name;
    }

    public void setImage_name(String image_name) {
        this.image_name = image_name;
    }

    public String getImage_path() {
        return image_path;
    }

    public void setImage_path(String image_path) {
        this.image_path = image_path;
    }

    public String getArticle_path() {
        return article_path;
    }

    public void setArticle_path(String article_path) {
        this.article_path = article_path;
    }
}
