/*
 * Mutable bean for one dashboard row, built with the no-argument constructor and filled field by
 * field through setters.
 */
package com.ps.prernasetu.model;

/**
 * One dashboard module row. Every field starts as "", so the getters of an item whose language
 * branch set nothing still return non-null strings, as the dashboard adapters require.
 */
public class NewDashData {
    /**
     * The "" defaults hold only until a setter runs. Passing null to any setter stores null, and
     * the matching getter then returns it.
     */
    private String id = "";
    private String heading = "";
    private String sub_heading = "";
    private String sub_sub_heading = "";
    private String left_image = "";
    /**
     * Kept as text, not as a boolean, so the value reads back exactly as it was set.
     */
    private String is_read = "";
    private String noti_id = "";
    /**
     * Stays "" unless it is set, so a check for an empty module name also matches a row that never
     * received one.
     */
    private String module_name = "";

    public NewDashData() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getHeading() {
        return heading;
    }

    public void setHeading(String heading) {
        this.heading = heading;
    }

    public String getSub_heading() {
        return sub_heading;
    }

    public void setSub_heading(String sub_heading) {
        this.sub_heading = sub_heading;
    }

    public String getSub_sub_heading() {
        return sub_sub_heading;
    }

    public void setSub_sub_heading(String sub_sub_heading) {
        this.sub_sub_heading = sub_sub_heading;
    }

    public String getLeft_image() {
        return left_image;
    }

    public void setLeft_image(String left_image) {
        this.left_image = left_image;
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

    public String getModule_name() {
        return module_name;
    }

    public void setModule_name(String module_name) {
        this.module_name = module_name;
    }
}
