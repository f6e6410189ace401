/*
 * Holds one category entry with id, title and image, plus notification fields is_read and noti_id,
 * all as Strings. Unset fields stay null.
 */
package com.ps.prernasetu.model;

public class PVideoCategoryData {
    String id;

    public String getIs_read() {
        return is_read;
    }

    public void setIs_read(String is_read) {
        this.is_read = is_read;
    }

    public String getNoti_id() {
        return noti_id;
    }

    public void setNoti_id(String noti_id) {
        this.noti_id = noti_id;
    }

    /**
     * Kept as a String rather than a boolean, so the value that marks an entry as read is whatever
     * the caller stores.
     */
    String is_read;
    String category_title;
    String noti_id;
    String cat_image;

    /**
     * Sets only the title; id, image and notification fields remain null.
     */
    public PVideoCategoryData(String category_title) {
        this.category_title = category_title;
    }

    public PVideoCategoryData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getCategory_title() {
        return category_title;
    }

    public void setCategory_title(String category_title) {
        this.category_title = category_title;
    }

    public String getCat_image() {
        return cat_image;
    }

    public void setCat_image(String cat_image) {
        this.cat_image = cat_image;
    }
}
