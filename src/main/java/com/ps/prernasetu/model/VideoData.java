/*
 * Mutable bean for one list row, built with the no-argument constructor and filled through
 * setters. All eight fields start null, so a field the reply never set reads back as null.
 */
package com.ps.prernasetu.model;

/**
 * One video, article or invitation row. type "YL" marks a YouTube link. is_read and noti_id are
 * strings, as the server sends them.
 */
public class VideoData {
    private String video_title;
    private String video_id;
    private String video_link;
    private String video_img;
    /**
     * Held as text. The "YL" marker here is uppercase while BannerData uses lowercase "yl", so the
     * two only match after case folding.
     */
    private String type;
    private String feedback_form;
    /**
     * Held as text, like noti_id, so any check of the flag or the id is a string comparison.
     */
    private String is_read;
    private String noti_id;

    public VideoData() {
    }

    public String getVideo_title() {
        return video_title;
    }

    public void setVideo_title(String video_title) {
        this.video_title = video_title;
    }

    public String getVideo_id() {
        return video_id;
    }

    public void setVideo_id(String video_id) {
        this.video_id = video_id;
    }

    public String getVideo_link() {
        return video_link;
    }

    public void setVideo_link(String video_link) {
        this.video_link = video_link;
    }

    public String getVideo_img() {
        return video_img;
    }

    public void setVideo_img(String video_img) {
        this.video_img = video_img;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getFeedback_form() {
        return feedback_form;
    }

    public void setFeedback_form(String feedback_form) {
        this.feedback_form = feedback_form;
    }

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
}
