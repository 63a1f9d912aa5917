/*
 * Keeps one SQLiteOpenHelper per process for the database file "ftw.db", which holds a single
 * table, vibrations_history, of logged notifications. Callers go through getDatabase, which
 * creates the helper lazily and returns a writable handle. Any version bump deletes the table and
 * builds it again, and the empty onDowngrade replaces the base class's default exception on
 * downgrade, so an older schema number opens without changes.
 */
package sk.melvadex.wear.feelthewear.model.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The type Database helper.
 *
 */
final public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored history
     * row.
     */
    private static final int db_version = 4;
    private static DatabaseHelper instance;

    /**
     * Instantiates a new Database helper.
     *
     * @param context the context
     */
    private DatabaseHelper(Context context) {
        super(context, "ftw.db", null, db_version);
    }

    private synchronized static DatabaseHelper getInstance(Context context) {
        // The application context is cached instead of the caller's, so the static instance does
        // not keep a shorter-lived context such as an activity alive.
        if (instance == null)
            instance = new DatabaseHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Gets database.
     *
     * @param context the context
     * @return the database
     */
    public static synchronized SQLiteDatabase getDatabase(Context context) {
        // The first call opens or creates the file and runs onCreate or onUpgrade as needed, so it
        // can hit the disk; both static methods lock the class.
        return DatabaseHelper.getInstance(context).getWritableDatabase();
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE vibrations_history (_id INTEGER PRIMARY KEY AUTOINCREMENT, package_name VARCHAR(255), app_name VARCHAR(64), notification_title VARCHAR(128), notification_id INTEGER, notification_category VARCHAR(128), timestamp INTEGER, repeat_number INTEGER, contact_name VARCHAR(255), bundle_dump TEXT );");
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, final int oldVersion, final int newVersion) {
        // Nothing is migrated; rows written under the old version are lost.
        database.execSQL("DROP TABLE IF EXISTS vibrations_history");
        onCreate(database);
    }

    @Override
    public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion) {
    }
}
