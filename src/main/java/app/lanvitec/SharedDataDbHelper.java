/*
 * Keeps a one-row SQLite table in PSShareData.db holding a games-data text, a last-update time and
 * a cross-game progress text. Both write methods store the row under id 42. insertContact inserts
 * when the table is empty and updates otherwise, while updateContact only updates. Raising the
 * schema version drops the table.
 */
package app.lanvitec;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class SharedDataDbHelper extends SQLiteOpenHelper {

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table sharedData (id int, allGamesData text, lastUpdate int8, crossGameProgress text)");
    }

    @Override // android.database.sqlite.SQLiteOpenHelper
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // An upgrade discards the stored row and leaves an empty table.
        db.execSQL("DROP TABLE IF EXISTS sharedData");
        onCreate(db);
    }

    public SharedDataDbHelper(Context context) {
        // Version 2; raising this number triggers onUpgrade on existing installs.
        super(context, "PSShareData.db", null, 2);
    }

    public boolean insertContact(String allGamesData, long lastUpdate, String crossGameProgress) {
        Log.i("WordConnectAssocaitons", "this is sql insert");
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        // The id is fixed at 42 whatever the caller passes, so getData and deleteContact only
        // match these rows when given 42.
        contentValues.put("id", 42);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", Long.valueOf(lastUpdate));
        contentValues.put("crossGameProgress", crossGameProgress);
        // Counts every row regardless of id, so once any row exists the write becomes an update of
        // id 42 only.
        if (numberOfRows() == 0) {
            db.insert("sharedData", null, contentValues);
        } else {
            db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(42)});
        }
        // Returns true whatever the insert or update reports.
        return true;
    }

    public Cursor getData(int id) {
        // The id is concatenated as an int, so only digits reach the SQL. The caller owns the
        // returned Cursor and must close it.
        return getReadableDatabase().rawQuery("select * from sharedData where id=" + Integer.toString(id), null);
    }

    public int numberOfRows() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "sharedData");
    }

    public boolean updateContact(String allGamesData, long lastUpdate, String crossGameProgress) {
        SQLiteDatabase db = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", 42);
        contentValues.put("allGamesData", allGamesData);
        contentValues.put("lastUpdate", Long.valueOf(lastUpdate));
        contentValues.put("crossGameProgress", crossGameProgress);
        // Updates zero rows while the table is empty, so a first write must go through
        // insertContact.
        db.update("sharedData", contentValues, "id = ? ", new String[]{Integer.toString(42)});
        return true;
    }

    public Integer deleteContact(Integer id) {
        // Returns the count of rows deleted; the Integer is unboxed, so a null id throws.
        return Integer.valueOf(getWritableDatabase().delete("sharedData", "id = ? ", new String[]{Integer.toString(id.intValue())}));
    }

}
