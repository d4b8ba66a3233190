/*
 * Checks that SharedDataDbHelper keeps a single shared row: a second insert replaces the first
 * one's data and timestamp instead of adding a row, id 42 reads it, and deleting by that id leaves
 * the table empty.
 */
package app.lanvitec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SharedDataDbHelperTest {
    @Test
    public void keepsOneSharedRowThatUpdatesInPlace() {
        SharedDataDbHelper db = new SharedDataDbHelper(RuntimeEnvironment.getApplication());
        db.insertContact("{\"a\":1}", 10L, "p1");
        db.insertContact("{\"a\":2}", 20L, "p2");
        assertEquals(1, db.numberOfRows());
        // Id 42 finds the one row although neither insert was given it.
        try (Cursor c = db.getData(42)) {
            assertTrue(c.moveToFirst());
            assertEquals("{\"a\":2}", c.getString(c.getColumnIndexOrThrow("allGamesData")));
            assertEquals(20L, c.getLong(c.getColumnIndexOrThrow("lastUpdate")));
        }
        // deleteContact answers the number of rows removed, one here, as an Integer.
        assertEquals(Integer.valueOf(1), db.deleteContact(42));
        assertEquals(0, db.numberOfRows());
    }
}
