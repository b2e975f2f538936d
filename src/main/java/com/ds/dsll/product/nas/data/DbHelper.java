/*
 * Opens the app's SQLite database through one lazily created helper, and builds the
 * transfer-history table the first time the database file is made; every TransferHistoryDao call
 * reaches the database through getInstance.
 */
package com.ds.dsll.product.nas.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.annotation.Nullable;

import com.ds.dsll.app.AppContext;

public class DbHelper extends SQLiteOpenHelper {

    public static volatile DbHelper sInstance;
    public DbHelper(@Nullable Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    /**
     * Double-checked locking: the volatile field and the second check inside the lock let
     * concurrent first callers create only one helper, and that helper is built on the application
     * context.
     */
    public static DbHelper getInstance() {
        if (sInstance == null) {
            synchronized (DbHelper.class) {
                if (sInstance == null) {
                    sInstance = new DbHelper(AppContext.getApplicationContext());
                }
            }
        }
        return sInstance;
    }

    public static final String DB_NAME = "dss_app";
    public static final int DB_VERSION = 1;
    public static final String TABLE_NAME_S8_TRANSFER_HISTORY = "s8_transfer";

    public static final String CREATE_TABLE_PREFIX = "CREATE TABLE IF NOT EXISTS ";
    /**
     * Runs only when the database file is first created; an installed database gets schema changes
     * only through onUpgrade after DB_VERSION rises.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        createS8TransferHistoryTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }


    private void createS8TransferHistoryTable(SQLiteDatabase db) {

        // _id is the first column, which lets parse read the id at index 0; the other names must
        // match the KEY_ constants in TransferHistoryDao.
        String sql = CREATE_TABLE_PREFIX + TABLE_NAME_S8_TRANSFER_HISTORY + " ("+

                "_id INTEGER PRIMARY KEY AUTOINCREMENT , "+ "uid TEXT, " + "name TEXT, " +
                "src_path TEXT, " + "dst_path TEXT, " + "tmp_path TEXT, "+
                "md5 TEXT, " + "total INTEGER, " + "transfered INTEGER, "
                + "direct INTEGER, " + "thumb_path TEXT, " + "volume_path TEXT, " + "n_handle INTEGER, "+ "create_time INTEGER, "
                + "create_type INTEGER, " + "is_transfer INTEGER, "
                + "n_index INTEGER)";

        db.execSQL(sql);
    }



}
