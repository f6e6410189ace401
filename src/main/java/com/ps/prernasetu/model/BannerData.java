/*
 * Plain bean with a no-argument constructor and setters. Fields stay null until they are set, so a
 * calendar page reads back a null title, type and url_link.
 */
package com.ps.prernasetu.model;

/**
 * One banner or calendar page. type is "yl" (YouTube link) or "wl" (web link) for banners; calendar
 * pages set only id and image.
 */
public class BannerData {
    private String id;
    private String title;
    private String type;
    /**
     * Read only for banners, together with type. A calendar page leaves it null.
     */
    private String url_link;
    private String image;

    public BannerData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl_link() {
        return url_link;
    }

    public void setUrl_link(String url_link) {
        this.url_link = url_link;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
