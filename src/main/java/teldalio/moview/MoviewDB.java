/*
 * Creates a ten-table schema and wraps the helper's readable and writable databases in small calls
 * to query, execute, insert, update and delete. It also builds the country list and the drawer
 * lists from tbl_country and tbl_hall. An upgrade drops every table and creates them again, as
 * dropAll does on demand, so all stored rows are lost. Hall names and hall keys come from one
 * helper, so entries at the same index match.
 */
package teldalio.moview;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The app's database. tbl_movie, tbl_trailer and tbl_country are filled by positional INSERTs
 * whose first value is '', so their first column is a plain id column.
 */
public class MoviewDB extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "moview.db";
    /**
     * Raising this makes the next open run onUpgrade, which wipes every table.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Must name every table onCreate makes, or dropTables leaves one behind and the following
     * CREATE TABLE fails because that table already exists.
     */
    private static final String[] TABLES = {"tbl_movie", "tbl_trailer", "tbl_hall", "tbl_country",
            "tbl_distributor", "tbl_local_movies", "tbl_local_series", "tbl_local_series_episode",
            "tbl_local_full_movies", "tbl_alarm"};

    /** The fixed drawer entries listed after the halls: keys and display names, indexed alike. */
    private static final String[] FIXED_KEYS = {"Hottest Trailers", "Reminders", "SETTINGS", "SEND FEEDBACK"};
    /**
     * Changing one array without the other puts the wrong key under a shown name.
     */
    private static final String[] FIXED_NAMES = {"Hottest Trailers", "Reminders", "Settings", "Send Feedback"};

    public MoviewDB(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE tbl_movie (id TEXT, movie_id INTEGER, poster TEXT, title TEXT, age TEXT, "
                + "starring TEXT, duration TEXT, show_time TEXT, type TEXT, youtube_id TEXT, synopsis TEXT, "
                + "director TEXT, status INTEGER, holiday TEXT, hall TEXT, start_date TEXT, screen_shot TEXT)");
        db.execSQL("CREATE TABLE tbl_trailer (id TEXT, movie_id INTEGER, poster TEXT, title TEXT, starring TEXT, "
                + "type TEXT, youtube_id TEXT, views INTEGER, synopsis TEXT, release_date TEXT, director TEXT)");
        db.execSQL("CREATE TABLE tbl_hall (hall_id INTEGER, hall_name TEXT, hall TEXT, price TEXT, "
                + "latitude REAL, longitude REAL, country TEXT)");
        // UNIQUE on name rejects a second row for a country that is already stored.
        db.execSQL("CREATE TABLE tbl_country (id TEXT, name TEXT UNIQUE)");
        db.execSQL("CREATE TABLE tbl_distributor (distributor_id INTEGER, country TEXT, longitude REAL, "
                + "latitude REAL, user_name TEXT, phone_number TEXT, distributor_name TEXT)");
        db.execSQL("CREATE TABLE tbl_local_movies (movie_id INTEGER, youtube_id TEXT, title TEXT, views INTEGER, "
                + "release_date TEXT, price TEXT, synopsis TEXT, type TEXT, poster TEXT, director TEXT, "
                + "starring TEXT, distributor_id INTEGER)");
        db.execSQL("CREATE TABLE tbl_local_series (series_id INTEGER, poster TEXT, title TEXT, synopsis TEXT, "
                + "version TEXT, type TEXT)");
        db.execSQL("CREATE TABLE tbl_local_series_episode (series_id INTEGER, episode_id INTEGER, youtube_id TEXT, "
                + "title TEXT, duration INTEGER, release_date TEXT, version TEXT, synopsis TEXT, watched INTEGER, "
                + "season INTEGER, episode_number INTEGER)");
        db.execSQL("CREATE TABLE tbl_local_full_movies (episode_id INTEGER, youtube_id TEXT, title TEXT, "
                + "duration INTEGER, release_date TEXT, version TEXT, synopsis TEXT, type TEXT, poster TEXT, "
                + "watched INTEGER)");
        // alarm_id aliases the rowid, so the id insert returns is the alarm's id.
        db.execSQL("CREATE TABLE tbl_alarm (alarm_id INTEGER PRIMARY KEY AUTOINCREMENT, movie_title TEXT, "
                + "alarm_hall TEXT, alarm_status TEXT, alarm_time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropTables(db);
        onCreate(db);
    }

    /**
     * Runs SQL with no bound arguments; the caller must close the cursor.
     */
    public Cursor query(String sql) {
        return getReadableDatabase().rawQuery(sql, null);
    }

    /** Runs one statement; a failing statement throws android.database.SQLException. */
    public void execQuery(String sql) {
        getWritableDatabase().execSQL(sql);
    }

    /**
     * Returns the new rowid, or -1 when the row could not be inserted.
     */
    public long insert(String table, String nullColumnHack, ContentValues values) {
        return getWritableDatabase().insert(table, nullColumnHack, values);
    }

    /**
     * Returns how many rows were changed.
     */
    public int update(String table, ContentValues values, String whereClause, String[] whereArgs) {
        return getWritableDatabase().update(table, values, whereClause, whereArgs);
    }

    /**
     * Deletes every row but keeps the table and its schema.
     */
    public void truncate(String table) {
        getWritableDatabase().delete(table, null, null);
    }

    /** Drops every table and creates them again empty. */
    public void dropAll() {
        SQLiteDatabase db = getWritableDatabase();
        dropTables(db);
        onCreate(db);
    }

    /**
     * IF EXISTS lets this run on a database where some tables are missing.
     */
    private void dropTables(SQLiteDatabase db) {
        for (String table : TABLES) {
            db.execSQL("DROP TABLE IF EXISTS " + table);
        }
    }

    /** The country names in the order they were stored. */
    public String[] getAllCountries() {
        Cursor cursor = query("SELECT name FROM tbl_country ORDER BY rowid");
        // Sized from getCount, so the loop fills the array exactly; with no countries the result
        // is an empty array.
        String[] countries = new String[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            countries[i] = cursor.getString(0);
        }
        cursor.close();
        return countries;
    }

    /** Display names of the country's halls, then of the fixed drawer entries. */
    public String[] getAllHallNames(String country) {
        return hallColumn("hall_name", country, FIXED_NAMES);
    }

    /** Keys of the country's halls, then of the fixed drawer entries; indexed as getAllHallNames. */
    public String[] getAllHalls(String country) {
        return hallColumn("hall", country, FIXED_KEYS);
    }

    private String[] hallColumn(String column, String country, String[] fixed) {
        // column is written into the SQL text while country is bound as an argument; only the two
        // column names passed by the public methods are used here.
        Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT " + column + " FROM tbl_hall WHERE country = ? ORDER BY rowid", new String[]{country});
        int count = cursor.getCount();
        // For example, three halls in the country give a seven-element array: halls at 0 to 2 and
        // the fixed entries at 3 to 6.
        String[] values = new String[count + fixed.length];
        for (int i = 0; cursor.moveToNext(); i++) {
            values[i] = cursor.getString(0);
        }
        cursor.close();
        // Places the fixed entries directly after the last hall row.
        System.arraycopy(fixed, 0, values, count, fixed.length);
        return values;
    }
}
