/*
 * SQLite storage for received notifications. The open helper creates the notes_db file and its one
 * table on first access. insertNote writes one row per message and getAllNotes reads every row
 * back as AnnouncementData objects. Each method opens the database, does one operation and closes
 * it, so no connection is held between calls and callers need nothing beyond the constructor.
 */
package com.ps.prernasetu.databasehelper;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.ps.prernasetu.model.AnnouncementData;

import java.util.ArrayList;

/**
 * The local store of received notifications: one row of AnnouncementData's table per message.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes existing installs call onUpgrade, which as written leaves the
     * table as it is.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "notes_db";

    public DatabaseHelper(Context context) {
        // The null factory selects the default cursor. The file is not opened until the first call
        // to getWritableDatabase or getReadableDatabase.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, when the file is first created. An install that already has the file never runs
     * it again.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(AnnouncementData.CREATE_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only version 1 exists.
    }

    /**
     * Values land in the columns the notification extras are named after: module_name as head_title,
     * module_id as cat_id, isFrom ("notification") as isFrom, category_id as parent_cat_id
     * and item_id as child_cat_id. Returns the new row id.
     */
    public long insertNote(String title, String message, String module_name, String module_id, String isFrom, String category_id, String item_id, String url, String urlNew, String type, String image_array) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(AnnouncementData.COLUMN_NOTE, title);
        values.put(AnnouncementData.COLUMN_DESCRIPTION, message);
        values.put(AnnouncementData.COLUMN_HEADTITLE, module_name);
        values.put(AnnouncementData.COLUMN_CAT_ID, module_id);
        values.put(AnnouncementData.COLUMN_IS_FROM, isFrom);
        values.put(AnnouncementData.COLUMN_PARENT_CAT_ID, category_id);
        values.put(AnnouncementData.COLUMN_CHILD_CAT_ID, item_id);
        values.put(AnnouncementData.COLUMN_IMAGEURL, url);
        values.put(AnnouncementData.COLUMN_IMAGEURLNEW, urlNew);
        values.put(AnnouncementData.COLUMN_TYPETWO, type);
        values.put(AnnouncementData.COLUMN_IMAGEARRAY, image_array);
        // insert returns -1 instead of throwing when the row cannot be written, and that -1 goes
        // back to the caller unchanged.
        long id = db.insert(AnnouncementData.TABLE_NAME, null, values);
        db.close();
        return id;
    }

    /**
     * All rows, newest first (the id breaks ties within one second of timestamp).
     */
    public ArrayList<AnnouncementData> getAllNotes() {
        ArrayList<AnnouncementData> notes = new ArrayList<>();
        SQLiteDatabase db = this.getReadableDatabase();
        // The null columns and null selection read every column of every row. Under this order,
        // two rows with equal timestamps and ids 4 and 5 come back with row 5 first.
        Cursor cursor = db.query(AnnouncementData.TABLE_NAME, null, null, null, null, null,
                AnnouncementData.COLUMN_TIMESTAMP + " DESC, " + AnnouncementData.COLUMN_ID + " DESC");
        // The cursor starts before the first row, so an empty table skips the loop and the method
        // returns an empty list.
        while (cursor.moveToNext()) {
            // Each column is looked up by name, so the argument order here must follow
            // AnnouncementData's constructor, not the table's column order.
            notes.add(new AnnouncementData(
                    cursor.getInt(cursor.getColumnIndex(AnnouncementData.COLUMN_ID)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_NOTE)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_DESCRIPTION)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_TIMESTAMP)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_HEADTITLE)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_CAT_ID)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_IS_FROM)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_PARENT_CAT_ID)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_CHILD_CAT_ID)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_IMAGEURL)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_IMAGEURLNEW)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_TYPETWO)),
                    cursor.getString(cursor.getColumnIndex(AnnouncementData.COLUMN_IMAGEARRAY))));
        }
        cursor.close();
        db.close();
        return notes;
    }
}
