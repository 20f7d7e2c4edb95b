/*
 * Wraps the writable "radio" table that DataBaseCreateLocal creates, as one shared instance built
 * lazily by getInstance. insertAllRadios merges a downloaded list inside one transaction: it adds
 * unseen ids and rewrites rows whose name or stream changed. setFavorited changes only the
 * favourite flag. getAllRadios filters by name substring, category and favourites, and
 * getAllCategories supplies the categories, which are the distinct descriptions.
 */
package com.dorbeno.radio.radio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.dorbeno.radio.radio.classes.Radio;

import java.util.ArrayList;
import java.util.List;

public class DBHelperLocal {

    private SQLiteDatabase db;
    private static DBHelperLocal instance;

    /**
     * Only the context passed on the first call is used, to open the database; later calls return
     * the same instance.
     */
    public static DBHelperLocal getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelperLocal(context);
        }
        return instance;
    }

    private DBHelperLocal(Context context) {
        DataBaseCreateLocal dataBaseCreate = new DataBaseCreateLocal(context);
        db = dataBaseCreate.getWritableDatabase();
    }

    public void insertAllRadios(List<Radio> list) {
        db.beginTransaction();

        for (Radio r : list) {
            Log.i("MULOG","insertAllRadios "+list.size()+"/ "+r.getName());
            // Existence is tested by id through getRadio, which returns null when no row has that
            // id.
            Radio oldR = getRadio(r.getId());
            if (oldR == null) {
                addRadio(r);
            } else {
                // A row is rewritten only when name or stream differ; a change to description or
                // image alone leaves the stored row as it is.
                if (!(r.getName().equals(oldR.getName()) &&
                    r.getStream().equals(oldR.getStream()))) {
                    updateRadio(r);
                }
            }
        }

        db.setTransactionSuccessful();
        db.endTransaction();
    }

    private void addRadio(Radio r) {
        ContentValues cv = new ContentValues();
        cv.put("id", r.getId());
        cv.put("name", r.getName());
        cv.put("stream", r.getStream());
        cv.put("description", r.getDescription());
        cv.put("image", r.getImage());
        db.insert("radio", null, cv);
    }

    public Radio getRadio(int radio_id) {
        Radio r = null;

        // Only name, stream and image are read, and the three-argument constructor builds the
        // result. The id column is not unique, so when ids repeat the loop keeps the last row.
        String query = "SELECT name, stream, image from radio where id = " + radio_id;
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            r = new Radio(c.getString(0), c.getString(1), c.getString(2));
            c.moveToNext();
        }
        c.close();
        return r;
    }

    private void updateRadio(Radio s) {
        ContentValues cv = new ContentValues();
        cv.put("name", s.getName());
        cv.put("stream", s.getStream());
        cv.put("description", s.getDescription());
        cv.put("image", s.getImage());
        db.update("radio", cv, "id =" + s.getId(), null);
    }

    public void setFavorited(Radio s) {
        ContentValues cv = new ContentValues();
        // The flag is stored as 1 or 0; getAllRadios turns any non-zero value back into true.
        cv.put("isFavorited", s.isFavorited() ? 1 : 0);
        db.update("radio", cv, "id =" + s.getId(), null);
    }

    public ArrayList<Radio> getAllRadios(String category, String search, boolean isOnlyFavorites) {
        ArrayList<Radio> array_list = new ArrayList<Radio>();

        String query;
        String[] args;
        String isFav="";
        // In the category query this clause sits before "AND description = ?", and the conditions
        // are all joined by AND, so their order does not matter.
        if (isOnlyFavorites) isFav=" AND isFavorited = 1 ";
        // search text and category are bound as arguments, not pasted into the SQL
        if (category.equals("All")) {
            // The search is matched as a substring: "rock" becomes '%rock%', and an empty search
            // matches every name. The category "All" drops the description filter.
            query = "SELECT * FROM radio WHERE name LIKE '%' || ? || '%'"+isFav+" ORDER BY name ASC";
            args = new String[]{String.valueOf(search)};
        } else {
            query = "SELECT * FROM radio WHERE name LIKE '%' || ? || '%'"+isFav+" AND description = ? ORDER BY name ASC";
            args = new String[]{String.valueOf(search), category};
        }
        Cursor c = db.rawQuery(query, args);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            // The column indexes follow the table's declared order: id, name, stream, description,
            // image, isFavorited.
            Radio s = new Radio(c.getInt(0), c.getString(1), c.getString(2), c.getString(3), c.getString(4), c.getInt(5)==0? false: true);
            array_list.add(s);
            c.moveToNext();
        }
        c.close();
        return array_list;
    }

    public ArrayList<String> getAllCategories() {
        ArrayList<String> array_list = new ArrayList<String>();
        // "All" is put first so that choosing it leads getAllRadios into its unfiltered branch.
        array_list.add("All");

        String query = "SELECT DISTINCT description FROM radio ORDER BY description ASC";
        Cursor c = db.rawQuery(query, null);
        c.moveToFirst();

        while (!c.isAfterLast()) {
            array_list.add(c.getString(0));
            c.moveToNext();
        }
        c.close();
        return array_list;
    }

}
