/*
 * Static helpers that insert, look up, update and delete transfer-history rows in the table built
 * by DbHelper, turning rows into TransferHistory objects through parse. Single-item lookups and
 * deletion key on _id, but status and progress updates match on dst_path, so once set a row's
 * destination path acts as its handle. Lists are filtered by direction, account uid and status
 * group, with 0 and 1 unfinished and 2 and 3 finished. Most methods catch exceptions and return
 * null, an empty list or nothing; insert, deleteTransferHistory and parse let them propagate.
 */
package com.ds.dsll.product.nas.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryDao {
    /**
     * Column names of the transfer-history table; each must match DbHelper's CREATE statement, and
     * KEY_TYPE and KEY_STATUS map to create_type and is_transfer.
     */
    public static final String KEY_ID = "_id";

    public static final String KEY_UID = "uid";

    public static final String KEY_NAME = "name";

    public static final String KEY_SRC_PATH = "src_path";

    public static final String KEY_DST_PATH = "dst_path";

    public static final String KEY_TMP_PATH = "tmp_path";

    public static final String KEY_MD5 = "md5";

    public static final String KEY_TOTAL = "total";

    public static final String KEY_TRANSFERED = "transfered";

    public static final String KEY_DIRECT = "direct";

    public static final String KEY_THUMB_PATH = "thumb_path";

    public static final String KEY_VOLUME = "volume_path";


    public static final String KEY_N_HANDLE = "n_handle";

    public static final String KEY_CREATE_TIME = "create_time";

    public static final String KEY_TYPE = "create_type";

    public static final String KEY_STATUS = "is_transfer";

    public static final String KEY_N_INDEX = "n_index";

    /**
     * Sets the destination path on the row with this _id, which lets updateStatus and
     * updateTransferHistory find that row by path later; an unknown id updates no rows.
     */
    public static void addDstPathForHistory(long id, String dst) {
        try {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            ContentValues map = new ContentValues();
            map.put(KEY_DST_PATH, dst);
            db.update(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, map, KEY_ID + " =?", new String[]{id + ""});
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Changes is_transfer on every row whose dst_path equals path, so rows sharing one destination
     * all change together.
     */
    public static void updateStatus(String path, int status) {
        try {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            ContentValues map = new ContentValues();
            map.put(KEY_STATUS, status);
            db.update(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, map, KEY_DST_PATH + " =?", new String[]{path + ""});
        }catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the row with this _id, or null when none matches, the cursor is null or any
     * exception is thrown; the finally block closes the cursor in every case.
     */
    public static TransferHistory getItemById(long id) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            c = db.query(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null,
                    KEY_ID + "=?  ", new String[]{id + ""}, null, null, null);
            if (c == null)
                return null;
            if (c.moveToFirst()) {
                return parse(c);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * When several rows share the destination path, only the first row the cursor yields is
     * returned.
     */
    public static TransferHistory getItemByPath(String path) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            c = db.query(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null,
                    KEY_DST_PATH + "=?  ", new String[]{path}, null, null, null);
            if (c == null)
                return null;
            if (c.moveToFirst()) {
                return parse(c);
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Returns the dst_path of the first row already recorded with this MD5, or null; it goes
     * through parse, so every column is read though only one is used.
     */
    public static String getDstPathByMd5(String md5) {
        Cursor c = null;
        try {
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            c = db.query(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null,
                    KEY_MD5 + "=?  ", new String[]{md5}, null, null, null);
            if (c == null)
                return null;
            if (c.moveToFirst()) {
                TransferHistory item = parse(c);
                return item.dstPath;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (c != null)
                c.close();
        }
        return null;
    }

    /**
     * Writes every stored field except id and isCheck, and returns the new _id from
     * SQLiteDatabase.insert, which is -1 when the insert fails.
     */
    public static final long insert(TransferHistory item) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        ContentValues map = new ContentValues();
        map.put(KEY_UID, item.uid);
        map.put(KEY_NAME, item.name);
        map.put(KEY_SRC_PATH, item.srcPath);
        map.put(KEY_DST_PATH, item.dstPath);
        map.put(KEY_TMP_PATH, item.tmpPath);
        map.put(KEY_TOTAL, item.total);
        map.put(KEY_TRANSFERED, item.transfered);
        map.put(KEY_DIRECT, item.direct);
        map.put(KEY_N_HANDLE, item.nHandle);
        map.put(KEY_N_INDEX, item.nIndex);
        map.put(KEY_MD5, item.md5);
        map.put(KEY_TYPE, item.type);
        map.put(KEY_THUMB_PATH, item.thumbPath);
        map.put(KEY_CREATE_TIME, item.createTime);
        map.put(KEY_STATUS, item.status);
        map.put(KEY_VOLUME, item.volume_path);


        return db.insert(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null, map);
    }

    /**
     * A size of 0 or less leaves transfered unchanged and a status of -1 leaves is_transfer
     * unchanged; with both skipped the values are empty, SQLiteDatabase.update throws, and the
     * catch only prints the trace.
     */
    public static void updateTransferHistory(String dst, long downloadedSize, int status) {
        try {
            SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
            ContentValues map = new ContentValues();
            if (downloadedSize > 0)
                map.put(KEY_TRANSFERED, downloadedSize);
            if (status != -1)
                map.put(KEY_STATUS, status);
            db.update(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, map, KEY_DST_PATH + " =?", new String[]{dst});
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes by the item's _id alone, so the item must come from parse or carry the id that
     * insert returned.
     */
    public static void deleteTransferHistory(TransferHistory item) {
        SQLiteDatabase db = DbHelper.getInstance().getWritableDatabase();
        db.delete(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, KEY_ID + "=?",
                new String[]{item.id + ""});
    }

    /**
     * isFinished picks the status pair: true matches is_transfer 2 or 3, false matches 0 or 1. For
     * example direct 1, account "u" and isFinished false bind "1", "u", "0", "1". If an exception
     * is thrown, the rows parsed so far are returned.
     */
    public static final List<TransferHistory> getTransferList(int direct, String account, boolean isFinished) {
        Cursor c = null;
        List<TransferHistory> items = new ArrayList<>();
        try {
            SQLiteDatabase db = DbHelper.getInstance().getReadableDatabase();
            if (isFinished) {
                c = db.query(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null,
                        KEY_DIRECT + "=?  AND " + KEY_UID + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)", new String[]{direct + "",account, 2+"", 3+""}, null, null, null);
            } else {
                c = db.query(DbHelper.TABLE_NAME_S8_TRANSFER_HISTORY, null,
                        KEY_DIRECT + "=?  AND " + KEY_UID + "=? AND (" + KEY_STATUS + "=? OR " + KEY_STATUS + "=?)", new String[]{direct + "",account, 0+"", 1+""}, null, null, null);
            }
            if (c == null)
                return items;
            while (c.moveToNext()) {
                TransferHistory item = parse(c);
                items.add(item);
            }
        } catch (Exception e) {
            return items;
        } finally {
            if (c != null)
                c.close();
        }
        return items;
    }

    /**
     * Reads the row at the cursor's current position, so the cursor must already be on a row; id
     * comes from index 0, which is _id because the queries select all columns in table order, and
     * the rest are found by name.
     */
    public static TransferHistory parse(Cursor c) {
        TransferHistory item = new TransferHistory();
        item.id = c.getLong(0);
        item.uid= c.getString(c.getColumnIndex(KEY_UID));
        item.name = c.getString(c.getColumnIndex(KEY_NAME));
        item.srcPath = c.getString(c.getColumnIndex(KEY_SRC_PATH));
        item.dstPath = c.getString(c.getColumnIndex(KEY_DST_PATH));
        item.tmpPath = c.getString(c.getColumnIndex(KEY_TMP_PATH));
        item.total = c.getLong(c.getColumnIndex(KEY_TOTAL));
        item.transfered = c.getLong(c.getColumnIndex(KEY_TRANSFERED));
        item.direct = c.getInt(c.getColumnIndex(KEY_DIRECT));
        item.nHandle = c.getInt(c.getColumnIndex(KEY_N_HANDLE));
        item.nIndex = c.getInt(c.getColumnIndex(KEY_N_INDEX));
        item.thumbPath = c.getString(c.getColumnIndex(KEY_THUMB_PATH));
        item.md5 = c.getString(c.getColumnIndex(KEY_MD5));
        item.createTime = c.getLong(c.getColumnIndex(KEY_CREATE_TIME));
        item.type = c.getInt(c.getColumnIndex(KEY_TYPE));
        item.status= c.getInt(c.getColumnIndex(KEY_STATUS));
        item.volume_path= c.getString(c.getColumnIndex(KEY_VOLUME));
        return item;
    }

}
