/*
 * Stores hubs, their rooms and each room's scenes in SQLite tables and rebuilds SmartLinc objects
 * from them. loadSmartlinc finds a hub by insteon id, fills its existing ConnectionInfo and
 * fields, then rebuilds rooms, room thermostats and scenes from child rows. saveSmartlinc inserts
 * or updates the hub row and, when asked, rewrites every room and scene row under it;
 * deleteSmartlinc removes those rows by hand. Reads go by column position, so they depend on the
 * column order the helper creates and its upgrades append. The helper's upgraded flag flows into a
 * loaded hub's dirty flag and is cleared by each save.
 */
package com.smarthome.smartlinc;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.smarthome.core.ThermostatState;

import java.util.List;

public final class SmartLincDatabase {

    /**
     * The helper creates or upgrades the database on the first getReadableDatabase or
     * getWritableDatabase call made through it.
     */
    private final SmartLincDbHelper dbHelper;

	public SmartLincDatabase(Context context) {
        dbHelper =  new SmartLincDbHelper(context);
	}

	private static void insertRooms(SQLiteDatabase db, int smartlincId, List<Room> rooms) {
        if (rooms.size() > 0)
        for (Room room : rooms) {
            // insert room
            ContentValues values = new ContentValues();
            values.put("smartlinc_id", smartlincId);
            values.put("name", room.getName());
            values.put("room_number", room.getType());
            values.put("insteon_id", room.getInsteonId());
            // timestamp goes to created_at and pollTime to updated_at, the columns 5 and 6 that
            // loadSmartlinc reads back into them.
            values.put("created_at", room.timestamp);
            values.put("updated_at", room.pollTime);
            values.put("url", room.getUrl());
            values.put("url_short", room.getShortUrl());
            values.put("url_user", room.getUrlUser());
            values.put("url_pass", room.getUrlPassword());
            values.put("thermo_iid", room.getControllerDeviceId());
            values.put("thermo_flags", room.getControllerFlags());
            // The generated _id becomes each scene's room_id, so a room must be inserted before
            // its scenes.
            int roomId = (int)db.insert("rooms", null, values);
            // insert scenes
            insertScenes(db, room.scenes, roomId);
        }
	}
    private static void insertScenes(SQLiteDatabase db, List<Scene> scenes, int roomId){
        if (scenes.size() > 0)
        for (Scene scene : scenes) {
            ContentValues values = new ContentValues();
            values.put("room_id", roomId);
            values.put("name", scene.getName());
            // scene_number and control_flags take getType and getFlags, which loadSmartlinc passes
            // back as the second and third Scene constructor arguments.
            values.put("scene_number", scene.getType());
            values.put("control_flags", scene.getFlags());
            values.put("insteon_id", scene.getAddress());
            values.put("created_at", 0);
            values.put("updated_at", 0);
            values.put("on_time", scene.getOnTime());
            values.put("off_time", scene.getOffTime());
            values.put("custom_on", scene.getDescription());
            values.put("custom_off", scene.getExtra());
            db.insert("scenes", null, values);
        }
	}
    private static void deleteRoomsFor(SQLiteDatabase db, int smartlincId) {
        // Scenes of each room are deleted before the room itself; the schema declares no foreign
        // keys, so scene rows are only removed here.
        Cursor rooms = db.rawQuery("SELECT _id FROM rooms WHERE smartlinc_id=" + smartlincId, null);
        int roomId;
        while (rooms.moveToNext()) {
            roomId = rooms.getInt(0);
            db.delete("scenes", "room_id=?", new String[]{String.valueOf(roomId)});
            db.delete("rooms", "_id=?", new String[] {String.valueOf(roomId)});
        }
        rooms.close();
    }

    /**
     * The caller owns each cursor returned by these query methods and must close it.
     */
    public final Cursor queryAllSmartlincs() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return db.rawQuery("SELECT * FROM smartlincs", null);
    }

    public final Cursor querySmartlinc(String insteonId) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        return db.rawQuery("SELECT * FROM smartlincs WHERE insteon_id=?", new String[]{String.valueOf(insteonId)});
    }

    public final Cursor querySmartlincSummaries() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();

        // Only three columns are selected, so in the cursor _id, insteon_id and name sit at
        // positions 0, 1 and 2.
        return db.query("smartlincs", new String[]{"_id", "insteon_id", "name"}, null, null, null, null, null);
    }

    public final boolean saveSettingFlags(int flags) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Updates every row of app_settings; the helper creates that table with a single row, so
        // this changes the one stored value.
        db.execSQL("UPDATE app_settings SET setting_flags = " + flags);
        return false;
    }

    public final int getSettingFlags() {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor = db.rawQuery("SELECT setting_flags FROM app_settings", null);
        // Stays 0 when app_settings has no row.
        int flags = 0;
        if (cursor != null && cursor.moveToFirst()) {
            flags = cursor.getInt(0);
        }
        cursor.close();
        return flags;
    }

	public final boolean loadSmartlinc(SmartLinc smartlinc) {
        boolean success = true;

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Only the insteon id is taken from the object, so it must already be set in its
        // ConnectionInfo; with no matching row the object is left untouched and false is returned.
        Cursor cursor = db.rawQuery("SELECT * FROM smartlincs WHERE insteon_id=?", new String[]{String.valueOf(smartlinc.getInsteonId())});

        if (cursor != null && cursor.moveToFirst()) {
            // load the connection settings
            ConnectionInfo connectionInfo = smartlinc.getConnectionInfo();
            // Hub columns by position: 0 _id, 2 name, 3 local_ip, 4 remote_ip, 5 manual_host, 6
            // port, 7-8 web credentials, 10-11 hub credentials, 13 firmware, 14 plm, 15 is_secure,
            // 16 is_manual_setup, 17-18 timestamps, 19 bin_version, 20 remote_port, 21
            // keep_logged_in.
            int smartlincId = cursor.getInt(0);
            connectionInfo.displayName = cursor.getString(2);
            connectionInfo.host = cursor.getString(3);
            connectionInfo.port = cursor.getInt(6);
            connectionInfo.remoteHost = cursor.getString(4);
            connectionInfo.remotePort = cursor.getInt(20);
            connectionInfo.accountUsername = cursor.getString(7);
            connectionInfo.accountPassword = cursor.getString(8);
            connectionInfo.hubUsername = cursor.getString(10);
            connectionInfo.hubPassword = cursor.getString(11);
            connectionInfo.token = null;
            connectionInfo.passwordProtected = cursor.getInt(15) != 0;
            connectionInfo.manualSetup = cursor.getInt(16) != 0;
            // The token is cleared just above, so after load a token exists only if setFlags
            // rebuilds it for a hub whose login is saved.
            smartlinc.setFlags(cursor.getInt(21));
            // For a manually set up hub a non-empty manual_host replaces remote_ip as the remote
            // host; an empty or null one leaves remote_ip in place.
            if (connectionInfo.manualSetup) {
                String text = cursor.getString(5);
                if (text != null && text.length() > 0)
                    connectionInfo.remoteHost = text;
            }

            smartlinc.firmware = cursor.getString(13);
            smartlinc.plm = cursor.getString(14);
            smartlinc.createdAt = cursor.getInt(17);
            smartlinc.updatedAt = cursor.getInt(18);
            smartlinc.binVersion = cursor.getString(19);
            // An upgraded schema marks the hub dirty so it gets saved again; saveSmartlinc then
            // clears upgraded.
            smartlinc.dirty = dbHelper.upgraded;
            cursor.close();
            // load the rooms
            cursor = db.rawQuery("SELECT * FROM rooms WHERE smartlinc_id=" + smartlincId, null);
            List<Room> rooms = smartlinc.getRooms();
            // The room list is cleared in place but thermostats already held are kept;
            // findThermostat reuses them, so a reload updates their flags instead of adding
            // duplicates.
            rooms.clear();
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Room columns: 0 _id, 2 name, 3 room_number, 4 insteon_id, 5-6 timestamps,
                    // 7-10 url settings, 11 thermo_iid, 12 thermo_flags.
                    Room room = new Room(cursor.getString(2), cursor.getInt(3), cursor.getInt(0));
                    room.setInsteonId(cursor.getString(4));
                    room.timestamp = cursor.getInt(5);
                    room.pollTime = cursor.getInt(6);
                    room.setEnabled(true);  // default all rooms to enabled
                    rooms.add(room);
                    // load the room's link settings
                    String text = cursor.getString(7);
                    // setInfo is called only when url is non-empty.
                    if (text != null && text.length() > 0)
                        room.setInfo(text, cursor.getString(8),cursor.getString(9),cursor.getString(10));
                    // room number 15 is the thermostat room
                    if (room.getType() == 15) {
                        // The thermostat room is keyed by its own insteon id and takes
                        // thermo_flags; addThermostat then appends a new object or, for a found
                        // one, copies its flags onto itself.
                        ThermostatState thermostat = smartlinc.findThermostat(room.getInsteonId());
                        if (thermostat == null) {
                            thermostat = new ThermostatState();
                            thermostat.setDeviceId(room.getInsteonId());
                        }
                        thermostat.setFlags(cursor.getInt(12));
                        room.setController(thermostat);
                        smartlinc.addThermostat(thermostat);
                    } else {
                        // see if we need to add a thermostat for this room
                        text = cursor.getString(11);
                        // Other rooms get a controller only when thermo_iid is exactly six
                        // characters; null, empty or other lengths leave the room without one.
                        // Rooms sharing an id share one ThermostatState, and the last row read
                        // sets its flags.
                        if (text != null && text.length() == 6) {
                            ThermostatState thermostat = smartlinc.findThermostat(text);
                            if (thermostat == null) {
                                thermostat = new ThermostatState();
                                thermostat.setDeviceId(text);
                            }
                            thermostat.setFlags(cursor.getInt(12));
                            room.setController(thermostat);
                            smartlinc.addThermostat(thermostat);
                        }
                    }
                    // load the scenes
                    Cursor sceneCursor;
                    List<Scene> scenes;
                    Scene scene;
                    sceneCursor = db.rawQuery("SELECT * FROM scenes WHERE room_id=" + room.getRoomId(), null);
                    if (sceneCursor != null) {
                        scenes = room.scenes;
                        // Cleared before refilling so that loading the same room again does not
                        // duplicate its scenes.
                        scenes.clear();
                        while (sceneCursor.moveToNext()) {
                            // Scene columns: 2 name, 3 scene_number, 4 control_flags, 5
                            // insteon_id, 8 on_time, 9 off_time, 10 custom_on, 11 custom_off.
                            scene = new Scene(sceneCursor.getString(2), sceneCursor.getInt(3), sceneCursor.getInt(4));
                            scene.setAddress(sceneCursor.getString(5));
                            scene.setOnTime(sceneCursor.getString(8));
                            scene.setOffTime(sceneCursor.getString(9));
                            scene.setDescription(sceneCursor.getString(10));
                            scene.setExtra(sceneCursor.getString(11));
                            scene.markModified();
                            scenes.add(scene);
                        }
                        sceneCursor.close();
                    }
                } while (cursor.moveToNext());
            }
            cursor.close();
        } else {
            success = false;
            cursor.close();
        }

		return success;
	}

	public final boolean saveSmartlinc(SmartLinc smartlinc, boolean saveRooms) {
        boolean success = true;
        ConnectionInfo connection = smartlinc.getConnectionInfo();
        ContentValues values = new ContentValues();

        values.put("insteon_id", connection.insteonId);
        values.put("name", connection.displayName);
        values.put("local_ip", connection.host);
        values.put("remote_ip", connection.remoteHost);
        // manual_host and both salt columns are written as empty strings on every save.
        values.put("manual_host", "");
        values.put("port", connection.port);
        values.put("web_username", connection.accountUsername);
        values.put("web_password", connection.accountPassword);
        values.put("web_password_salt", "");
        values.put("username", connection.hubUsername);
        values.put("password", connection.hubPassword);
        values.put("password_salt", "");
        values.put("firmware", smartlinc.firmware);
        values.put("plm", smartlinc.plm);
        // is_secure stores passwordProtected and is_manual_setup stores manualSetup, matching how
        // loadSmartlinc reads columns 15 and 16.
        values.put("is_secure", connection.passwordProtected? 1:0);
        values.put("is_manual_setup", connection.manualSetup? 1:0);
        values.put("created_at", smartlinc.createdAt);
        values.put("updated_at", smartlinc.updatedAt);
        values.put("bin_version", smartlinc.binVersion);
        values.put("remote_port", connection.remotePort);
        // This stores the full flag word, including bit 0x1 refreshed from loginSaved.
        values.put("keep_logged_in", smartlinc.getFlags());

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        Cursor result = db.rawQuery("SELECT _id FROM smartlincs WHERE insteon_id=?", new String[]{String.valueOf(connection.insteonId)});
        try {
            long smartlincId;
            // With no row for this insteon id a new one is inserted; otherwise the first match is
            // updated in place and keeps its _id.
            if (result.getCount() == 0) {
                smartlincId = db.insert("smartlincs", null, values);
            } else {
                // update the existing entry and drop its rooms
                result.moveToFirst();
                smartlincId = result.getInt(0);
                db.update("smartlincs", values, "_id=?", new String[]{String.valueOf(smartlincId)});
                // With saveRooms false, room and scene rows are left alone and only the hub row
                // changes; with true they are all deleted and rewritten from the in-memory rooms,
                // with new _id values.
                if (saveRooms) {
                    deleteRoomsFor(db, (int) smartlincId);
                }
            }
            // insert all rooms
            if (saveRooms) {
                insertRooms(db, (int) smartlincId, smartlinc.getRooms());
            }
        } catch (Exception e) {
            // Any exception from the queries or writes is logged at debug level and turns the
            // result false.
            success = false;
            Log.d("SmartLincDatabase", e.toString());
        } finally {
            result.close();
        }
        // Cleared whether or not the save succeeded, so a later load no longer marks the hub
        // dirty.
        dbHelper.upgraded = false;
        return success;
	}

    public final boolean deleteSmartlinc(String insteonId) {
        boolean success = true;
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor result = db.rawQuery("SELECT _id FROM smartlincs WHERE insteon_id=?", new String[]{String.valueOf(insteonId)});
        try {
            // -1 stands for no matching hub; then nothing is deleted and the method still returns
            // true.
            int smartlincId = -1;
            if (result != null && result.moveToFirst()) {
                smartlincId = result.getInt(0);
                result.close();
            }
            if (smartlincId != -1) {
                // Rooms and their scenes go first, then the hub row.
                deleteRoomsFor(db, smartlincId);
                db.delete("smartlincs", "_id=?", new String[]{String.valueOf(smartlincId)});
            }
        } catch (Exception e) {
            success = false;
            Log.d("SmartLincDatabase", e.toString());
        } finally {
            result.close();
        }
        return success;
    }
}
