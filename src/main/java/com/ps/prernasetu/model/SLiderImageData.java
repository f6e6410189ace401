/*
 * Mutable bean for one slider page, filled through setters after the no-argument constructor.
 * Unlike NewDashData, every field starts null, so reading an unset title or link returns null.
 */
package com.ps.prernasetu.model;

/**
 * One slider page: its image URL (taskImage2), id, title, feedback form link and the video link of
 * an event.
 */
public class SLiderImageData {
    private String taskImage2;
    private String task_id;
    private String title;
    /**
     * Both links are plain strings, with no parsing or validation here.
     */
    private String feedback_form;
    private String image_video_url;

    public SLiderImageData() {
    }

    public String getTaskImage2() {
        return taskImage2;
    }

    public void setTaskImage2(String taskImage2) {
        this.taskImage2 = taskImage2;
    }

    public String getTask_id() {
        return task_id;
    }

    public void setTask_id(String task_id) {
        this.task_id = task_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFeedback_form() {
        return feedback_form;
    }

    public void setFeedback_form(String feedback_form) {
        this.feedback_form = feedback_form;
    }

    public String getImage_video_url() {
        return image_video_url;
    }

    public void setImage_video_url(String image_video_url) {
        this.image_video_url = image_video_url;
    }
}
