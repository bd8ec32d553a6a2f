/*
 * Plain data holder for one category row, filled through setters and read through getters. It does
 * no checks, so a value left unset stays at Java's default, 0 or null.
 */
package com.fenrilio.localdb;

/**
 * One article category.
 */
public class articleCategory {
    /**
     * This field has a setter but no getter, so this local id can be written here but never read
     * back through this class.
     */
    private long id;
    private int id_origin;
    private String title;
    private String descriptor;
    private int parent_id;

    public void setId(long id) {
        this.id = id;
    }

    public int getId_origin() {
        return id_origin;
    }

    public void setId_origin(int id_origin) {
        this.id_origin = id_origin;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(String descriptor) {
        this.descriptor = descriptor;
    }

    public int getParent_id() {
        return parent_id;
    }

    public void setParent_id(int parent_id) {
        this.parent_id = parent_id;
    }
}
