/*
 * Models one row of the SQLite "notes" table and also carries that table's schema. The public
 * column-name constants are concatenated into CREATE_TABLE, so the schema and the column names
 * come from one place. An instance is built either empty and then filled through setters, or in
 * one call through the thirteen-argument constructor. Every field except the int id is a String,
 * including the DATETIME timestamp.
 */
package com.ps.prernasetu.model;

public class AnnouncementData {

    /**
     * Each COLUMN_ constant below is spliced into CREATE_TABLE, so renaming one renames the
     * created column as well.
     */
    public static final String TABLE_NAME = "notes";

    public static final String COLUMN_ID = "id";
    public static final String COLUMN_IMAGEURL = "imageurl";
    public static final String COLUMN_NOTE = "note";
    public static final String COLUMN_TIMESTAMP = "timestamp";
    public static final String COLUMN_HEADTITLE = "head_title";
    public static final String COLUMN_CAT_ID = "cat_id";
    public static final String COLUMN_IS_FROM = "isFrom";
    public static final String COLUMN_PARENT_CAT_ID = "parent_cat_id";
    public static final String COLUMN_CHILD_CAT_ID = "child_cat_id";
    public static final String COLUMN_DESCRIPTION = "description";
    public static final String COLUMN_IMAGEURLNEW = "imageurlnew";
    public static final String COLUMN_TYPETWO = "typetwo";
    public static final String COLUMN_IMAGEARRAY = "imagearray";

    /**
     * Mirrors the INTEGER PRIMARY KEY AUTOINCREMENT column; SQLite assigns it on insert, and it
     * stays 0 on an object until setId or the full constructor sets it.
     */
    private int id;

    private String note;
    private String description;
    /**
     * Held as text because the column default, datetime('now','localtime'), yields a string in the
     * form YYYY-MM-DD HH:MM:SS.
     */
    private String timestamp;
    private String head_title;
    private String cat_id;
    private String isFrom;
    private String child_cat_id;
    private String parent_cat_id;
    private String imageurl;
    private String imageurlnew;



    public String getTypetwo() {
        return typetwo;
    }

    public void setTypetwo(String typetwo) {
        this.typetwo = typetwo;
    }

    private String typetwo;

    public String getImagearray() {
        return imagearray;
    }

    public void setImagearray(String imagearray) {
        this.imagearray = imagearray;
    }

    /**
     * A plain String stored in one TEXT column, so any list of images must already be packed into
     * a single string by whoever sets it.
     */
    private String imagearray;

    /**
     * Leaves id at 0 and every String field null until the setters run.
     */
    public AnnouncementData()
    {

    }

    /**
     * Parameter order differs from the CREATE_TABLE column order; for example, description is
     * second here but eighth in the table, and timestamp is fourth here but last there. Code that
     * maps cursor columns by position must follow each order separately.
     */
    public AnnouncementData(int id, String note, String description, String timestamp, String head_title, String cat_id, String isFrom, String parent_cat_id, String child_cat_id, String imageurl,String imageurlnew,String typetwo,String imagearray) {
        this.id = id;
        this.note = note;
        this.description = description;
        this.timestamp = timestamp;
        this.head_title = head_title;
        this.cat_id = cat_id;
        this.isFrom = isFrom;
        this.parent_cat_id =parent_cat_id;
        this.child_cat_id =child_cat_id;
        this.imageurl =imageurl;
        this.imageurlnew =imageurlnew;
        this.typetwo =typetwo;
        this.imagearray =imagearray;

    }


    public String getHead_title() {
        return head_title;
    }


    public void setHead_title(String head_title) {
        this.head_title = head_title;
    }

    public String getCat_id() {
        return cat_id;
    }

    public void setCat_id(String cat_id) {
        this.cat_id = cat_id;
    }

    public String getIsFrom() {
        return isFrom;
    }

    public void setIsFrom(String isFrom) {
        this.isFrom = isFrom;
    }

    public String getParent_cat_id() {
        return parent_cat_id;
    }

    public void setParent_cat_id(String parent_cat_id) {
        this.parent_cat_id = parent_cat_id;
    }

    public String getChild_cat_id() {
        return child_cat_id;
    }

    public void setChild_cat_id(String child_cat_id) {
        this.child_cat_id = child_cat_id;
    }


    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getTimestamp() {
        return timestamp;
    }


    public void setId(int id) {
        this.id = id;
    }
    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }




    /**
     * Runs as a plain CREATE TABLE without IF NOT EXISTS, so SQLite rejects it if "notes" already
     * exists. The timestamp column is filled with local time at insert only when the insert leaves
     * that column out.
     */
    public static final String CREATE_TABLE =
            "CREATE TABLE " + TABLE_NAME + "("
                    + COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + COLUMN_NOTE + " TEXT,"
                    + COLUMN_HEADTITLE + " TEXT,"
                    + COLUMN_CAT_ID + " TEXT,"
                    + COLUMN_IS_FROM + " TEXT,"
                    + COLUMN_PARENT_CAT_ID + " TEXT,"
                    + COLUMN_CHILD_CAT_ID + " TEXT,"
                    + COLUMN_DESCRIPTION + " TEXT,"
                    + COLUMN_IMAGEURL + " TEXT,"
                    + COLUMN_IMAGEURLNEW + " TEXT,"
                    + COLUMN_TYPETWO + " TEXT,"
                    + COLUMN_IMAGEARRAY + " TEXT,"
                    + COLUMN_TIMESTAMP + " DATETIME DEFAULT (datetime('now','localtime'))"
                    + ")";


    public String getImageurl() {
        return imageurl;
    }

    public void setImageurl(String imageurl) {
        this.imageurl = imageurl;
    }

    public String getImageurlnew() {
        return imageurlnew;
    }

    public void setImageurlnew(String imageurlnew) {
        this.imageurlnew = imageurlnew;
    }
}
