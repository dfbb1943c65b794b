/*
 * Exercises BaraktarProvider through the app's ContentResolver. The first test covers bulk insert,
 * querying a whole table or one row by id, deleting by id, and the MIME types of the SeenEvents
 * and SeenTours URIs. The second test creates the database file at schema version 1 with one row
 * in each table. It then checks that the provider's first open keeps seen events and empties seen
 * tours. values fills only the id column, and ids reads back the first projected column, ordered
 * by id.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kg.mobileapps.baraktar.db.data.provider.BaraktarContent.SeenEvents;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent.SeenTours;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class BaraktarProviderTest {

    private final Context mContext = RuntimeEnvironment.getApplication();
    private final ContentResolver mResolver = mContext.getContentResolver();

    @Test
    public void bulkInsertQueryDeleteAndTypes() {
        // bulkInsert returns the number of rows inserted: three here and two below.
        assertEquals(3, mResolver.bulkInsert(SeenEvents.CONTENT_URI, values(1, 2, 3)));
        assertEquals(2, mResolver.bulkInsert(SeenTours.CONTENT_URI, values(7, 8)));
        assertEquals(Arrays.asList(1L, 2L, 3L), ids(SeenEvents.CONTENT_URI, SeenEvents.PROJECTION));
        assertEquals(Arrays.asList(7L, 8L), ids(SeenTours.CONTENT_URI, SeenTours.PROJECTION));

        Uri event2 = ContentUris.withAppendedId(SeenEvents.CONTENT_URI, 2);
        // Appending an id to the table URI narrows the query to that single row.
        assertEquals(Arrays.asList(2L), ids(event2, SeenEvents.PROJECTION));
        assertEquals(1, mResolver.delete(event2, null, null));
        assertEquals(Arrays.asList(1L, 3L), ids(SeenEvents.CONTENT_URI, SeenEvents.PROJECTION));
        // Once the row is deleted, its URI yields an empty cursor rather than an error.
        assertEquals(0, ids(event2, SeenEvents.PROJECTION).size());

        assertEquals(SeenEvents.TYPE_DIR_TYPE, mResolver.getType(SeenEvents.CONTENT_URI));
        assertEquals(SeenEvents.TYPE_ELEM_TYPE, mResolver.getType(event2));
        assertEquals(SeenTours.TYPE_DIR_TYPE, mResolver.getType(SeenTours.CONTENT_URI));
        assertEquals(SeenTours.TYPE_ELEM_TYPE, mResolver.getType(ContentUris.withAppendedId(SeenTours.CONTENT_URI, 7)));
    }

    @Test
    public void upgradeFromVersion1WipesSeenToursOnly() {
        // Uses the provider's database name at version 1, so the provider's own open later finds
        // an existing file to upgrade. Its onUpgrade stays empty because this helper never opens a
        // newer file.
        SQLiteOpenHelper version1 = new SQLiteOpenHelper(mContext, BaraktarProvider.DATABASE_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                SeenEvents.createTable(db);
                SeenTours.createTable(db);
                db.insert(SeenEvents.TABLE_NAME, null, values(5)[0]);
                db.insert(SeenTours.TABLE_NAME, null, values(6)[0]);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        // getWritableDatabase runs onCreate and writes the two rows. Closing the helper lets the
        // provider open the file itself and run its upgrade from version 1.
        version1.getWritableDatabase();
        version1.close();

        assertEquals(Arrays.asList(5L), ids(SeenEvents.CONTENT_URI, SeenEvents.PROJECTION));
        assertEquals(0, ids(SeenTours.CONTENT_URI, SeenTours.PROJECTION).size());
    }

    private static ContentValues[] values(long... ids) {
        ContentValues[] values = new ContentValues[ids.length];
        for (int i = 0; i < ids.length; i++) {
            values[i] = new ContentValues();
            // The same id column name is used for rows of both tables.
            values[i].put(SeenEvents.Columns.ID.getName(), ids[i]);
        }
        return values;
    }

    private List<Long> ids(Uri uri, String[] projection) {
        // Sorting by id makes the lists come back in a fixed order, for example [1, 2, 3].
        // getLong(0) relies on each PROJECTION listing the id first.
        Cursor cursor = mResolver.query(uri, projection, null, null, SeenEvents.Columns.ID.getName());
        List<Long> ids = new ArrayList<>();
        while (cursor.moveToNext()) {
            ids.add(cursor.getLong(0));
        }
        cursor.close();
        return ids;
    }
}
