/*
 * Stores saved addresses in one SQLite table and tells favourites from recent searches by a flag
 * column. Each public method opens the database, runs a single insert, query or delete and closes
 * it again, so nothing stays open between calls. Row ids rise with every insert, and the two read
 * methods order by them to return the rows in insertion order. Favourites carry the server's
 * address id, which is also the key for deleting one; the drop-off subclass runs the same code
 * against a second database file.
 */
package com.dalvetra.utilities;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Local store of pickup addresses: favourites (flag "0", saved with the server's address id and
 * a title) and recent searches (flag "1").
 */
public class DatabasePickupHandler extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "pickup_locations.db";
    /**
     * Raising this makes onUpgrade drop and recreate the table on existing installs, which loses
     * every saved address.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE = "locations";
    private static final String KEY_ROW_ID = "row_id";
    private static final String KEY_ADDRESS_ID = "address_id";
    private static final String KEY_FORMATTED_ADDRESS = "formatted_address";
    private static final String KEY_LATITUDE = "latitude";
    private static final String KEY_LONGITUDE = "longitude";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_FLAG = "flag";

    private static final String FLAG_FAVOURITE = "0";
    private static final String FLAG_RECENT = "1";

    public DatabasePickupHandler(Context context) {
        this(context, DATABASE_NAME);
    }

    /** The same store in another database file (the drop-off addresses). */
    protected DatabasePickupHandler(Context context, String databaseName) {
        // The null cursor factory means the default cursor; the file is created, and onCreate run
        // on it, the first time a database is opened, not here.
        super(context, databaseName, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // AUTOINCREMENT never reuses an id, so row order stays insertion order even after deletes.
        db.execSQL("CREATE TABLE " + TABLE + " ("
                + KEY_ROW_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + KEY_ADDRESS_ID + " TEXT, "
                + KEY_FORMATTED_ADDRESS + " TEXT, "
                + KEY_LATITUDE + " TEXT, "
                + KEY_LONGITUDE + " TEXT, "
                + KEY_DESCRIPTION + " TEXT, "
                + KEY_FLAG + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * The first argument is the local row id; callers pass "" and the row id is assigned here.
     */
    public void addPickupLocation(String rowId, String addressId, String formattedAddress, String latitude,
                                  String longitude, String description, String flag) {
        // The row id is left out so that SQLite assigns the next one; a null addressId is stored
        // as NULL, as the drop-off store always passes.
        ContentValues values = new ContentValues();
        values.put(KEY_ADDRESS_ID, addressId);
        values.put(KEY_FORMATTED_ADDRESS, formattedAddress);
        values.put(KEY_LATITUDE, latitude);
        values.put(KEY_LONGITUDE, longitude);
        values.put(KEY_DESCRIPTION, description);
        values.put(KEY_FLAG, flag);
        SQLiteDatabase db = getWritableDatabase();
        db.insert(TABLE, null, values);
        db.close();
    }

    /** Favourites, oldest first: the last one is the one added last. */
    public List<DB_Fav_Locations> getFavAddress() {
        List<DB_Fav_Locations> list = new ArrayList<DB_Fav_Locations>();
        SQLiteDatabase db = getReadableDatabase();
        // The flag is bound as a selection argument, so a row saved with any flag other than "0"
        // or "1" is returned by neither read method.
        Cursor cursor = db.query(TABLE, null, KEY_FLAG + " = ?", new String[]{FLAG_FAVOURITE},
                null, null, KEY_ROW_ID + " ASC");
        while (cursor.moveToNext()) {
            list.add(new DB_Fav_Locations(
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_ADDRESS_ID)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_FORMATTED_ADDRESS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_LATITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION))));
        }
        cursor.close();
        db.close();
        return list;
    }

    /** Recent searches, newest first. */
    public List<DBLocations> getNonfavAddress() {
        List<DBLocations> list = new ArrayList<DBLocations>();
        SQLiteDatabase db = getReadableDatabase();
        // Descending row id puts the last search first; an address saved twice shows up twice,
        // since nothing here removes duplicates.
        Cursor cursor = db.query(TABLE, null, KEY_FLAG + " = ?", new String[]{FLAG_RECENT},
                null, null, KEY_ROW_ID + " DESC");
        while (cursor.moveToNext()) {
            list.add(new DBLocations(
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_FORMATTED_ADDRESS)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_LATITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_LONGITUDE)),
                    cursor.getString(cursor.getColumnIndexOrThrow(KEY_DESCRIPTION))));
        }
        cursor.close();
        db.close();
        return list;
    }

    /** Deletes the favourite with this server address id; returns the number of rows deleted. */
    public int favoriteDelete(String addressId) {
        SQLiteDatabase db = getWritableDatabase();
        // Requiring the favourite flag leaves recent rows alone even if one held the same address
        // id; returns 0 when nothing matched.
        int rows = db.delete(TABLE, KEY_ADDRESS_ID + " = ? AND " + KEY_FLAG + " = ?",
                new String[]{addressId, FLAG_FAVOURITE});
        db.close();
        return rows;
    }

    public void deleteAllRows() {
        SQLiteDatabase db = getWritableDatabase();
        // A null where clause deletes every row of both kinds; the table stays, and new row ids
        // keep rising from the last one used.
        db.delete(TABLE, null, null);
        db.close();
    }
}
