package com.ps.prernasetu.databasehelper;

import android.content.Context;

public class DatabaseHelper {
    public DatabaseHelper(Context context) {
    }

    public long insertNote(String title, String message, String module_name, String module_id, String category_id, String section_name, String item_id, String url, String urlNew, String type, String image_array) {
        return 0;
    }
}
