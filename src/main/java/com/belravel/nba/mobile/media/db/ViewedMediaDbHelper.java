/*
 * Opens ViewedMedia.db, creating it on first use with one table, entry, that holds a media id and
 * an integer read flag per row.
 */
package com.belravel.nba.mobile.media.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The database of media items the user has opened: table entry (mediaid, isread).
 */
public class ViewedMediaDbHelper extends SQLiteOpenHelper
{
    public static final int DATABASE_VERSION = 1;
    public static final String DATABASE_NAME = "ViewedMedia.db";

    public ViewedMediaDbHelper(Context context)
    {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE entry (_id INTEGER PRIMARY KEY, mediaid TEXT, isread INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
        // An upgrade drops the table with every recorded row, then recreates it empty.
        db.execSQL("DROP TABLE IF EXISTS entry");
        onCreate(db);
    }
}
