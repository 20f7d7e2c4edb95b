/*
 * Opens the "user_data" SQLite database and, on the first open only, creates the radio table and
 * its indexes on id, isFavorited and name. onUpgrade is empty, so raising dbversion leaves an
 * existing schema untouched.
 */
package com.dorbeno.radio.radio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DataBaseCreateLocal extends SQLiteOpenHelper {

    /**
     * The helper compares this against the stored version; a higher value leads to onUpgrade,
     * which changes nothing here.
     */
    public static int dbversion = 1;

    public DataBaseCreateLocal(Context context) {
        super(context, "user_data", null, dbversion);
    }

    @Override
    public void onCreate(SQLiteDatabase sqlDB) {
        setDatabase(sqlDB);
    }

    public static void setDatabase(SQLiteDatabase sqlDB) {
        // isFavorited defaults to 0, so rows inserted by addRadio, which does not set it, start as
        // not favourited.
        String createTableRadio = "CREATE TABLE radio ("
                + "id integer NOT NULL, "
                + "name        TEXT    NOT NULL, "
                + "stream       TEXT    NOT NULL, "
                + "description       TEXT    , "
                + "image       TEXT    , "
                + "isFavorited       integer    DEFAULT 0);";
        sqlDB.execSQL(createTableRadio);
        // execSQL runs one statement per call.
        sqlDB.execSQL("CREATE INDEX IX_001 ON radio (id);");
        sqlDB.execSQL("CREATE INDEX IX_002 ON radio (isFavorited);");
        sqlDB.execSQL("CREATE INDEX IX_003 ON radio (name);");
    }
    @Override
    public void onUpgrade(SQLiteDatabase sqlDB, int oldVersion, int newVersion) {
    }

}
