/*
 * Creates and migrates the SQLite file behind SmartLincDatabase at schema version 6. onCreate
 * builds the four tables in their latest form and seeds app_settings with one zero row, while
 * onUpgrade brings an older file to the same shape through cumulative steps keyed on oldVersion.
 * Column order matters because SmartLincDatabase reads rows by position, and the upgrade path
 * appends columns in the same order onCreate declares them.
 */
package com.smarthome.smartlinc;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Schema version 6. The upgraded flag tells loadSmartlinc that onUpgrade ran on this instance.
 */
final class SmartLincDbHelper extends SQLiteOpenHelper {
    /**
     * Set true by onUpgrade and false by onCreate; SmartLincDatabase copies it into a loaded hub's
     * dirty flag and clears it after each save.
     */
    boolean upgraded;

    public SmartLincDbHelper(Context context) {
        // SQLiteOpenHelper compares the stored version with 6 on the first database access and
        // calls onCreate or onUpgrade then, not in this constructor.
        super(context, "smartlinc.db", null, 6);
        this.upgraded = false;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        this.upgraded = false;
        // The trailing columns must keep this order, since loadSmartlinc reads bin_version at
        // position 19, remote_port at 20 and keep_logged_in at 21.
        db.execSQL("CREATE TABLE smartlincs (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "insteon_id VARCHAR(255)," +
                "name VARCHAR(255)," +
                "local_ip VARCHAR(255)," +
                "remote_ip VARCHAR(255)," +
                "manual_host VARCHAR(255)," +
                "port INTEGER," +
                "web_username VARCHAR(255)," +
                "web_password VARCHAR(255)," +
                "web_password_salt VARCHAR(255)," +
                "username VARCHAR(255)," +
                "password VARCHAR(255)," +
                "password_salt VARCHAR(255)," +
                "firmware VARCHAR(255)," +
                "plm VARCHAR(255)," +
                "is_secure INTEGER," +
                "is_manual_setup INTEGER," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "bin_version VARCHAR(255)," +    // new in version 2
                "remote_port INTEGER," +  // new in version 3
                "keep_logged_in INTEGER" +  // new in version 3
            ")"
        );
        db.execSQL("CREATE TABLE rooms (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "smartlinc_id INTEGER," +
                "name VARCHAR(255)," +
                "room_number INTEGER," +
                "insteon_id VARCHAR(255)," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "url VARCHAR(255)," +        // new in version 4
                "url_short VARCHAR(255)," +
                "url_user VARCHAR(255)," +
                "url_pass VARCHAR(255)," +
                "thermo_iid VARCHAR(255)," +
                "thermo_flags INTEGER" +
                ")"
        );
        db.execSQL("CREATE TABLE scenes (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "room_id INTEGER," +
                "name VARCHAR(255)," +
                "scene_number INTEGER," +
                "control_flags INTEGER," +
                "insteon_id VARCHAR(255)," +
                "created_at INTEGER," +
                "updated_at INTEGER," +
                "on_time VARCHAR(255)," +     // new in version 5
                "off_time VARCHAR(255)," +
                "custom_on VARCHAR(255)," +
                "custom_off VARCHAR(255)" +
                ")"
        );
        db.execSQL("CREATE TABLE app_settings (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                "setting_flags INTEGER" +
                ")"
        );
        // One settings row is inserted so that saveSettingFlags' UPDATE has a row to change and
        // getSettingFlags reads 0 by default.
        ContentValues values = new ContentValues();
        values.put("setting_flags", 0);
        db.insert("app_settings", null, values);
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        this.upgraded = true;

        // Each block runs when the stored version predates that change, so steps accumulate: a
        // version 3 file runs the version 4, 5 and 6 blocks, and a version 1 file runs all of
        // them.
        if (oldVersion == 1) {
            db.execSQL("ALTER TABLE smartlincs ADD COLUMN bin_version VARCHAR(255)");
        }
        if (oldVersion < 3) {
            // add new field for the remote port and keep logged in flag
            db.execSQL("ALTER TABLE smartlincs ADD COLUMN remote_port INTEGER");
            db.execSQL("ALTER TABLE smartlincs ADD COLUMN keep_logged_in INTEGER");
        }
        // Runs on every upgrade; IF EXISTS makes it a no-op once the table is gone.
        db.execSQL("DROP TABLE IF EXISTS thermostats");

        if (oldVersion < 4) {
            db.execSQL("ALTER TABLE rooms ADD COLUMN url VARCHAR(255)");
            db.execSQL("ALTER TABLE rooms ADD COLUMN url_short VARCHAR(255)");
            db.execSQL("ALTER TABLE rooms ADD COLUMN url_user VARCHAR(255)");
            db.execSQL("ALTER TABLE rooms ADD COLUMN url_pass VARCHAR(255)");
            db.execSQL("ALTER TABLE rooms ADD COLUMN thermo_iid VARCHAR(255)");
            db.execSQL("ALTER TABLE rooms ADD COLUMN thermo_flags INTEGER");
        }

        // The flag update only touches control_flags, so it can run before the new scene columns
        // exist; rows with a null insteon_id are skipped because SQLite's length of NULL is NULL.
        if (oldVersion < 5) {
            // set the CheckStatus flag on scenes that have a device address
            db.execSQL("UPDATE scenes SET control_flags = control_flags | " + TimerFlag.CheckStatus.getValue() + " WHERE length(insteon_id) >= 6");
            // add support for custom on/off times
            db.execSQL("ALTER TABLE scenes ADD COLUMN on_time VARCHAR(255)");
            db.execSQL("ALTER TABLE scenes ADD COLUMN off_time VARCHAR(255)");
            db.execSQL("ALTER TABLE scenes ADD COLUMN custom_on VARCHAR(255)");
            db.execSQL("ALTER TABLE scenes ADD COLUMN custom_off VARCHAR(255)");
        }
        if (oldVersion < 6) {
            // app wide settings
            db.execSQL("CREATE TABLE app_settings (" +
                            "_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL," +
                            "setting_flags INTEGER" +
                            ")"
            );
            // Matches the seed row onCreate inserts, so upgraded and fresh files hold the same
            // single settings row.
            ContentValues values = new ContentValues();
            values.put("setting_flags", 0);
            db.insert("app_settings", null, values);
        }
    }
}
