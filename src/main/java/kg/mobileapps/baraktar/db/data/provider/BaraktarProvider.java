/*
 * Exposes two SQLite tables, seen events and seen tours, through a content provider. Each URI is
 * matched to a code: half the code picks the table, and its parity says whether the URI names the
 * whole table or one row. query, insert, update and delete map that code onto SQLiteDatabase
 * calls, adding an id clause for item URIs, and every write notifies observers of the URI.
 * bulkInsert runs one compiled statement per value inside a single transaction. A nested
 * SQLiteOpenHelper opens the database on first use and creates and upgrades both tables.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.provider.BaseColumns;

import kg.mobileapps.baraktar.BuildConfig;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent.SeenEvents;
import kg.mobileapps.baraktar.db.data.provider.BaraktarContent.SeenTours;
import kg.mobileapps.baraktar.helpers.Ln;

public class BaraktarProvider extends ContentProvider {

    private static final String TAG = BaraktarProvider.class.getSimpleName();

    static final String DATABASE_NAME = "guide.db";
    private static final int DATABASE_VERSION = 2;

    // Match codes: table index * 2 for the table URI, plus 1 for an item URI
    private static final String[] TABLES = {SeenEvents.TABLE_NAME, SeenTours.TABLE_NAME};
    /**
     * Indexed directly by match code, so its order must stay paired with TABLES: code 2i is table
     * i's directory type and 2i+1 its item type.
     */
    private static final String[] TYPES = {SeenEvents.TYPE_DIR_TYPE, SeenEvents.TYPE_ELEM_TYPE,
            SeenTours.TYPE_DIR_TYPE, SeenTours.TYPE_ELEM_TYPE};

    private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        for (int i = 0; i < TABLES.length; i++) {
            // For i = 1 the second table registers its plain path as code 2 and its "/#" item path
            // as code 3.
            sUriMatcher.addURI(BuildConfig.PROVIDER_AUTHORITY, TABLES[i], 2 * i);
            sUriMatcher.addURI(BuildConfig.PROVIDER_AUTHORITY, TABLES[i] + "/#", 2 * i + 1);
        }
    }

    private DatabaseHelper mDatabaseHelper;

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        mDatabaseHelper = new DatabaseHelper(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        // Unknown URIs throw inside match, so TYPES is never indexed with NO_MATCH.
        return TYPES[match(uri)];
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        int match = match(uri);
        // match / 2 drops the item bit, so codes 0 and 1 both read TABLES[0]; groupBy and having
        // are always null here.
        Cursor cursor = mDatabaseHelper.getReadableDatabase().query(TABLES[match / 2], projection,
                where(match, selection), whereArgs(match, uri, selectionArgs), null, null, sortOrder);
        // Lets cursors and loaders on this URI reload when notifyChange is later called for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = TABLES[match(uri) / 2];
        // insertOrThrow raises SQLException on failure instead of returning -1, so notifyChange
        // only runs after a row was added.
        long id = mDatabaseHelper.getWritableDatabase().insertOrThrow(table, null, values);
        notifyChange(uri);
        // The result is built from the table name, not the given URI, so an insert through an item
        // URI still yields table/<new id>.
        return ContentUris.withAppendedId(Uri.withAppendedPath(BaraktarContent.CONTENT_URI, table), id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // Codes 0 and 1 mean the events table; any other matched code uses the tours statement and
        // binder.
        boolean events = match(uri) / 2 == 0;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        // All rows share one transaction: if any executeInsert throws, endTransaction runs without
        // setTransactionSuccessful and every row of the batch is rolled back.
        db.beginTransaction();
        try {
            SQLiteStatement statement = db.compileStatement(
                    events ? SeenEvents.getBulkInsertString() : SeenTours.getBulkInsertString());
            for (ContentValues value : values) {
                if (events) {
                    SeenEvents.bindValuesInBulkInsert(statement, value);
                } else {
                    SeenTours.bindValuesInBulkInsert(statement, value);
                }
                statement.executeInsert();
            }
            statement.close();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Observers are told once for the whole batch, after commit; the count returned is the
        // number of values passed, since each insert either succeeded or threw.
        notifyChange(uri);
        return values.length;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int match = match(uri);
        // On a table URI with a null selection this deletes every row of that table.
        int count = mDatabaseHelper.getWritableDatabase().delete(TABLES[match / 2],
                where(match, selection), whereArgs(match, uri, selectionArgs));
        notifyChange(uri);
        return count;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int match = match(uri);
        int count = mDatabaseHelper.getWritableDatabase().update(TABLES[match / 2], values,
                where(match, selection), whereArgs(match, uri, selectionArgs));
        // Notifies even when the update changed no rows.
        notifyChange(uri);
        return count;
    }

    /**
     * Shared by every entry point; it turns NO_MATCH into IllegalArgumentException so TABLES and
     * TYPES are never indexed with -1.
     */
    private static int match(Uri uri) {
        int match = sUriMatcher.match(uri);
        if (match == UriMatcher.NO_MATCH) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return match;
    }

    // An item URI restricts to its id, passed as the first selection argument
    private static String where(int match, String selection) {
        // For an item URI with selection "x = ?" this gives "(_id = ?) AND (x = ?)"; a null or
        // empty selection leaves just "_id = ?".
        return match % 2 == 0 ? selection : DatabaseUtils.concatenateWhere(BaseColumns._ID + " = ?", selection);
    }

    private static String[] whereArgs(int match, Uri uri, String[] selectionArgs) {
        if (match % 2 == 0) {
            return selectionArgs;
        }
        // The id goes first so it binds to the leading "?" added by where; e.g. .../5 with args
        // {"a"} gives {"5", "a"}.
        String[] id = {uri.getLastPathSegment()};
        return selectionArgs == null ? id : DatabaseUtils.appendSelectionArgs(id, selectionArgs);
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    /**
     * Each table class creates and migrates its own table; raising DATABASE_VERSION makes
     * onUpgrade pass the old and new numbers to both.
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        DatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            SeenEvents.createTable(db);
            SeenTours.createTable(db);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Ln.i(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion);
            SeenEvents.upgradeTable(db, oldVersion, newVersion);
            SeenTours.upgradeTable(db, oldVersion, newVersion);
        }
    }
}
