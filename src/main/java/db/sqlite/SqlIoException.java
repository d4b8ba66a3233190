/*
 * Wraps an Android SQLException as an IOException, with or without a message, keeping it as the
 * cause.
 */
package db.sqlite;

import android.database.SQLException;

import java.io.IOException;

public final class SqlIoException extends IOException {
    public SqlIoException(SQLException e) {
        super(e);
    }

    public SqlIoException(SQLException e, String message) {
        super(message, e);
    }
}
