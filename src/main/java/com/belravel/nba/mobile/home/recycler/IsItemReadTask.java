/*
 * Looks up on a background thread whether a media id has a row in the viewed-media database, then
 * shows or hides the given read overlay on the main thread. Construct it with the overlay and a
 * context, then execute it with the id as the first parameter.
 */
package com.belravel.nba.mobile.home.recycler;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.view.View;

import com.belravel.nba.mobile.media.db.ViewedMediaDbHelper;
import com.belravel.nba.mobile.util.config.Config;

public class IsItemReadTask extends AsyncTask<String, Void, Boolean> {

    private View readOverlay;

    private final Context mContext;

    public IsItemReadTask(View readOverlay, Context context) {
        this.readOverlay = readOverlay;
        mContext = context;
    }

    @Override
    protected Boolean doInBackground(String... params) {

        // Without a context no database can be opened, so the item counts as unread and the
        // overlay ends up hidden.
        if (mContext == null) {
            return false;
        }

        ViewedMediaDbHelper viewedMediaDb = new ViewedMediaDbHelper(mContext);
        SQLiteDatabase db = viewedMediaDb.getWritableDatabase();

        Cursor c = db.rawQuery("Select * from entry where mediaid = ?", new String[]{String.valueOf(params[0])});
        final int count = c.getCount();
        // Any matching row, whether one or more, means the item was read.
        if(count <= 0){
            c.close();
            db.close();
            return false;
        }

        c.close();
        db.close();
        return true;
    }

    @Override
    protected void onPostExecute(Boolean isRead) {
        // The overlay is shown only for read items when Config.isAFLApp() is false and APP_ID is
        // not AHL_LV, ignoring case; every other case hides it.
        if(isRead && readOverlay != null && !Config.isAFLApp() && !Config.APP_ID.equalsIgnoreCase("AHL_LV")) {
            readOverlay.setVisibility(View.VISIBLE);
        }
        else if (readOverlay != null) {
            readOverlay.setVisibility(View.GONE);
        }
    }

}
