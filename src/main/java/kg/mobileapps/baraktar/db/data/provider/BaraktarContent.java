/*
 * Describes the content provider's tables: a base content URI from the configured authority and
 * one nested class per table. Each nested class supplies its MIME types, table URI, projection,
 * column metadata, and the SQL for creating, upgrading and bulk inserting. Both tables hold a
 * single integer _id primary key. Column indexes come from enum ordinals, so the projection, the
 * create statement and the insert binding all follow enum order.
 */
package kg.mobileapps.baraktar.db.data.provider;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.util.Log;

import kg.mobileapps.baraktar.db.data.provider.util.ColumnMetadata;

public abstract class BaraktarContent {

    public final static Uri CONTENT_URI = Uri.parse("content://" + kg.mobileapps.baraktar.BuildConfig.PROVIDER_AUTHORITY);

    /**
     * Private, so only the nested table classes declared here can extend the base class.
     */
    private BaraktarContent() {

    }

    public static final class SeenEvents extends BaraktarContent {

        private SeenEvents() {

        }

        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/baraktar-seenevents";
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/baraktar-seenevents";

        public final static String TABLE_NAME = "seenEvents";

        private static final String LOG_TAG = SeenEvents.class.getSimpleName();

        public static final Uri CONTENT_URI =
                Uri.parse(BaraktarContent.CONTENT_URI + "/" + TABLE_NAME);

        /**
         * Lists the columns in enum order, so the cursor index returned by getIndex matches the
         * position in this array.
         */
        public static final String[] PROJECTION = {Columns.ID.getName()};

        public enum Columns implements ColumnMetadata {
            /**
             * New columns must also be added to createTable, getBulkInsertString and
             * bindValuesInBulkInsert, which each name this column explicitly.
             */
            ID("_id", "integer"),;

            private final String mName;
            private final String mType;

            private Columns (String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                // The index is the declaration position, so reordering the constants changes every
                // cursor index.
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        /**
         * Produces "CREATE TABLE seenEvents (_id integer, PRIMARY KEY (_id));", so inserting an
         * _id that already exists fails on the key constraint.
         */
        public static void createTable(SQLiteDatabase db) {
            Log.d(LOG_TAG, "SeenEvents | createTable start");

            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME);
            sql.append(" (");

            sql.append(Columns.ID.getName())
                    .append(" ")
                    .append(Columns.ID.getType());

            sql.append(", PRIMARY KEY (")
                    .append(Columns.ID.getName())
                    .append(")");

            sql.append(");");
            db.execSQL(sql.toString());

            Log.d(LOG_TAG, "SeenEvents | createTable end");
        }

        /**
         * Any old version below 1 drops the table and recreates it empty, and an old version above
         * the new one throws; otherwise the table is left as is. For example, going from 3 to 5
         * only logs, while going from 5 to 3 throws.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "SeenEvents | upgradeTable start");

            int version = oldVersion;

            /**
             * Upgrade from version 0
             * just wipe the table and forget the past
             */
            if (version < 1) {
                Log.i(LOG_TAG, "Upgrading from version " +
                        oldVersion + " to " +
                        newVersion + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            }
            // Downgrades are not supported
            else if (Math.max(version, newVersion) != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " +
                        newVersion);
            } else {
                Log.d(LOG_TAG, "SeenEvents | upgradeTable end");
            }
        }


        /**
         * Returns "INSERT INTO seenEvents ( _id ) VALUES (?)"; its single placeholder matches the
         * one value bound in bindValuesInBulkInsert, so the two must change together.
         */
        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();

            builder.append("INSERT INTO ");
            builder.append(TABLE_NAME);
            builder.append(" ( ");

            builder.append(Columns.ID.getName());

            builder.append(" ) VALUES (?)");

            return builder.toString();
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            int i = 1;
            // SQLite bind indexes start at 1. getAsLong returns null when the _id key is missing
            // or cannot be converted, and unboxing that null for bindLong then throws
            // NullPointerException.
            statement.bindLong(i++, values.getAsLong(Columns.ID.getName()));
        }
    }

    /**
     * Same layout as SeenEvents for the seenTours table, differing only in names, MIME types and
     * upgrade thresholds.
     */
    public static final class SeenTours extends BaraktarContent {

        private SeenTours() {

        }

        public static final String TYPE_ELEM_TYPE = "vnd.android.cursor.item/baraktar-seentours";
        public static final String TYPE_DIR_TYPE = "vnd.android.cursor.dir/baraktar-seentours";

        public final static String TABLE_NAME = "seenTours";

        private static final String LOG_TAG = SeenTours.class.getSimpleName();

        public static final Uri CONTENT_URI =
                Uri.parse(BaraktarContent.CONTENT_URI + "/" + TABLE_NAME);

        public static final String[] PROJECTION = {Columns.ID.getName()};

        public enum Columns implements ColumnMetadata {
            ID("_id", "integer"),;

            private final String mName;
            private final String mType;

            private Columns (String name, String type) {
                mName = name;
                mType = type;
            }

            @Override
            public int getIndex() {
                return ordinal();
            }

            @Override
            public String getName() {
                return mName;
            }

            @Override
            public String getType() {
                return mType;
            }
        }

        public static void createTable(SQLiteDatabase db) {
            Log.d(LOG_TAG, "SeenTours | createTable start");

            StringBuilder sql = new StringBuilder();
            sql.append("CREATE TABLE ");
            sql.append(TABLE_NAME);
            sql.append(" (");

            sql.append(Columns.ID.getName())
                    .append(" ")
                    .append(Columns.ID.getType());

            sql.append(", PRIMARY KEY (")
                    .append(Columns.ID.getName())
                    .append(")");

            sql.append(");");
            db.execSQL(sql.toString());

            Log.d(LOG_TAG, "SeenTours | createTable end");
        }

        /**
         * Old versions 0 and 1 drop the table and recreate it empty. From 2 on, only an old
         * version equal to the new one passes, so going from 2 to 3 throws while 3 to 3 only logs.
         */
        public static void upgradeTable(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.d(LOG_TAG, "SeenTours | upgradeTable start");

            int version = oldVersion;

            /**
             * Upgrade from version 0 or 1
             * just wipe the table and forget the past
             */
            if (version < 2) {
                Log.i(LOG_TAG, "Upgrading from version " +
                        oldVersion + " to " +
                        newVersion + ", data will be lost!");

                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME + ";");
                createTable(db);
            }
            else if (version != newVersion) {
                throw new IllegalStateException("Error upgrading the database to version " +
                        newVersion);
            } else {
                Log.d(LOG_TAG, "SeenTours | upgradeTable end");
            }
        }


        static String getBulkInsertString() {
            StringBuilder builder = new StringBuilder();

            builder.append("INSERT INTO ");
            builder.append(TABLE_NAME);
            builder.append(" ( ");

            builder.append(Columns.ID.getName());

            builder.append(" ) VALUES (?)");

            return builder.toString();
        }

        static void bindValuesInBulkInsert(SQLiteStatement statement, ContentValues values) {
            int i = 1;
            statement.bindLong(i++, values.getAsLong(Columns.ID.getName()));
        }
    }
}
