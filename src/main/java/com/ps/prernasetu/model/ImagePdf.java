/*
 * Holds one poster entry as String id, URL, title and type, plus an unrelated int bim. The fields
 * are package-private, so classes in this package can also read them directly.
 */
package com.ps.prernasetu.model;

public class ImagePdf {
    String poster_id;

    String poster_url;
    String poster_title;

    public String getPoster_title() {
        return poster_title;
    }

    public void setPoster_title(String poster_title) {
        this.poster_title = poster_title;
    }

    public String getPoster_type() {
        return poster_type;
    }

    public void setPoster_type(String poster_type) {
        this.poster_type = poster_type;
    }

    String poster_type;


    public ImagePdf() {
    }

    public String getPoster_id() {
        return poster_id;
    }

    public void setPoster_id(String poster_id) {
        this.poster_id = poster_id;
    }

    public String getPoster_url() {
        return poster_url;
    }

    public void setPoster_url(String poster_url) {
        this.poster_url = poster_url;
    }

    int  bim;
    /**
     * Sets only bim; every poster field stays null, and the no-arg constructor leaves bim at 0.
     */
    public ImagePdf(int bim) {
        this.bim = bim;
    }

    public int getBim() {
        return bim;
    }

    public void setBim(int bim) {
        this.bim = bim;
    }
}
