/*
 * Adapts a SQLiteOpenHelper to DatabaseProvider by passing readable and writable database requests
 * straight to the helper. Opening the database, and creating or upgrading it, stays with the
 * helper.
 */
package db.sqlite;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public final class SqlOpenHelperDatabaseProvider implements DatabaseProvider {
    /**
     * Public and final, so the same helper serves every request made through this provider.
     */
    public final SQLiteOpenHelper openHelper;

    public SqlOpenHelperDatabaseProvider(SQLiteOpenHelper openHelper) {
        this.openHelper = openHelper;
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return openHelper.getReadableDatabase();
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        return openHelper.getWritableDatabase();
    }
}
