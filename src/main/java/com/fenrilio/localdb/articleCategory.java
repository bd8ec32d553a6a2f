package com.fenrilio.localdb;

/**
 * One article category.
 */
public class articleCategory {
    private long id;
    private int id_origin;
    private String title;

    public void setId(long id) {
        this.id = id;
    }

    public int getId_origin() {
        return id_origin;
    }

    public String getTitle() {
        return title;
    }
}
