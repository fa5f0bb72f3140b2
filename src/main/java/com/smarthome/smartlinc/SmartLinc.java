/*
 * Holds one hub's in-memory state: its ConnectionInfo, the rooms keyed by room number, the
 * thermostats that rooms use as controllers, and a flag word. The constructor and activate() copy
 * the local or remote endpoint into address and port, and activate() also marks the hub loaded,
 * which isConnected and matchesInsteonId require. Credentials and flags are written straight into
 * the shared ConnectionInfo, with bit 0x1 of the flag word kept in step with its loginSaved field.
 * SmartLincDatabase fills and reads the package-private fields directly when loading and saving.
 */
package com.smarthome.smartlinc;

import com.smarthome.core.ThermostatState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class SmartLinc {
    /**
     * Never null after construction, because a null constructor argument is replaced by a new
     * ConnectionInfo.
     */
    private ConnectionInfo connectionInfo = null;
    String firmware = "";
    String binVersion = "";
    String plm = "";
    String description = "";
    /**
     * Bits other than 0x1 and 0x2 pass through setFlags and getFlags untouched, so the whole word
     * read from keep_logged_in is written back by saveSmartlinc.
     */
    private int flags = 0;
    long createdAt = 0;
    long updatedAt = 0;
    /**
     * address and port stay null and 0 until loadAddress runs, which the constructor skips when it
     * is given null.
     */
    String address;
    int port;
    private List<Room> rooms;
    /**
     * Created by the first addThermostat call, so it is null before then; hasThermostats and
     * findThermostat check for that, while getThermostats can return null.
     */
    private List<ThermostatState> thermostats = null;
    /**
     * Set only by activate(); it gates isConnected and matchesInsteonId.
     */
    private boolean loaded = false;
    private boolean connected = true;
    /**
     * Set true by setCredentials; loadSmartlinc overwrites it with the helper's upgraded flag.
     */
    boolean dirty = false;
    boolean pendingSave = false;
    boolean authorized = false;

    public SmartLinc(ConnectionInfo connectionInfo) {
        if (connectionInfo != null) {
            this.connectionInfo = connectionInfo;
            loadAddress();
        } else
            this.connectionInfo = new ConnectionInfo();
        // rooms is non-null from here on, so findRoom and the room loops need no null check.
        this.rooms = new ArrayList<Room>();
    }

    /**
     * Uses host and port when connectionInfo.useLocalAddress is set, and remoteHost and remotePort
     * otherwise. It runs again in activate() so that fields changed after construction, such as
     * those set by loadSmartlinc, are picked up.
     */
    private void loadAddress() {
        if (this.connectionInfo.useLocalAddress) {
            this.address = this.connectionInfo.host;
            this.port = this.connectionInfo.port;
        } else {
            this.address = this.connectionInfo.remoteHost;
            this.port = this.connectionInfo.remotePort;
        }
    }

    public final void activate() {
        this.loaded = true;
        this.loadAddress();
    }

    public final void addRoom(Room newRoom) {
        if (newRoom != null) {
            int roomNumber = newRoom.getType();
            // A room whose number is already present is ignored, so the first room added for a
            // number wins.
            if (this.findRoom(roomNumber) == null) {
                // A number no larger than the list size is used as the insert position, shifting
                // later rooms, and a larger one is appended. Example: with three rooms, type 1
                // goes in at index 1 and type 9 goes at the end.
                if (roomNumber > this.rooms.size())
                    this.rooms.add(newRoom);
                else
                    this.rooms.add(newRoom.getType(), newRoom);
            }
        }
    }

    public final void addThermostat(ThermostatState newThermostat) {
        ThermostatState curThermostat;
        // The list is created even when newThermostat is null, so getThermostats is non-null after
        // any call.
        if (this.thermostats == null) {
            this.thermostats = new ArrayList<ThermostatState>();
        }

        if (newThermostat != null) {
            curThermostat = findThermostat(newThermostat.getDeviceId());
            // Matching is by device id ignoring case; on a match the existing object is kept and
            // only its flags are copied, so anything already holding that object sees the new
            // flags.
            if (curThermostat == null)
                this.thermostats.add(newThermostat);
            else
                curThermostat.setFlags(newThermostat.getFlags());
        }
    }

    public final String getInsteonId() {
        return this.connectionInfo.insteonId;
    }

    public final String getName() {
        return this.connectionInfo.displayName;
    }

    public final void setName(String newName) {
        // Null or empty names are ignored and the previous display name stays.
        if (newName != null && newName.length() > 0)
            this.connectionInfo.displayName = newName;
    }

    public final boolean isLocal() {
        return this.connectionInfo.useLocalAddress;
    }

    public final void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * This is true only after activate() has run and while setConnected has not turned connected off;
     * connected starts as true.
     */
    public final boolean isConnected() {
        return this.loaded && this.connected;
    }

    public final String getUsername() {
        return this.connectionInfo.hubUsername;
    }

    public final String getToken() {
        return this.connectionInfo.token;
    }

    public final void setCredentials(String username, String password, String token) {
        // Null arguments are stored as given; setFlags later rebuilds the token only when both
        // username and password are non-null.
        this.connectionInfo.hubUsername = username;
        this.connectionInfo.hubPassword = password;
        this.connectionInfo.token = token;
        // Both branches mark the hub dirty; only passwordProtected depends on whether a token was given.
        if (token != null) {
            this.connectionInfo.passwordProtected = true;
            this.dirty = true;
        }
        else {
            this.connectionInfo.passwordProtected = false;
            this.dirty = true;
        }
    }

    public final void setKeepLoggedIn(boolean keep) {
        // Bit 0x2 holds keep-logged-in. Bit 0x1 mirrors connectionInfo.loginSaved and is maintained by
        // getFlags and setFlags.
        if (keep)
            this.flags |= 0x00000002;
        else
            this.flags &= 0xFFFFFFFD;
    }

    public final boolean isKeepLoggedIn() {
        return (this.flags & 0x00000002) == 0x00000002;
    }

    /**
     * Bit 0x1 is refreshed from connectionInfo.loginSaved before returning, so it overrides whatever
     * value setFlags stored there.
     */
    public final int getFlags() {
        if (this.connectionInfo != null) {
            if (this.connectionInfo.loginSaved)
                this.flags |= 0x00000001;
            else
                this.flags &= 0xFFFFFFFE;
        }
        return this.flags;
    }

    /**
     * Bit 0x1 sets connectionInfo.loginSaved. When it is set, the token is rebuilt only if both
     * hubUsername and hubPassword are non-null; otherwise the current token is left as it is.
     */
    public final void setFlags(int flags) {
        this.flags = flags;
        if (this.connectionInfo != null) {
            this.connectionInfo.loginSaved = ((this.flags & 0x00000001) == 0x00000001);
            if (this.connectionInfo.loginSaved && this.connectionInfo.hubUsername != null && this.connectionInfo.hubPassword != null)
                this.connectionInfo.token = SmartLincManager.encodeAuthentication(this.connectionInfo.hubUsername, this.connectionInfo.hubPassword);
        }
    }

    public final ConnectionInfo getConnectionInfo() {
        return connectionInfo;
    }

    public final List<Room> getRooms() {
        return this.rooms;
    }

    /**
     * Linear scan returning the first room with that type, or null, which nextFreeRoomNumber and
     * addRoom read as the number being free.
     */
    public final Room findRoom(int roomType) {
        Room room;
        Iterator<Room> iterator = this.rooms.iterator();
        while (iterator.hasNext()) {
            room = iterator.next();
            if (room.getType() == roomType) {
                return room;
            }
        }
        return null;
    }

    public final boolean hasThermostats() {
        return thermostats != null && thermostats.size() > 0;
    }

    public final List<ThermostatState> getThermostats() {
        return this.thermostats;
    }

    public final ThermostatState findThermostat(String deviceId) {
        ThermostatState thermostat;
        Iterator<ThermostatState> iterator;

        thermostat = null;
        if (this.thermostats != null && this.thermostats.size() > 0) {
            iterator = this.thermostats.iterator();
            while (iterator.hasNext()) {
                thermostat = iterator.next();
                // A null deviceId simply never matches, since equalsIgnoreCase returns false for
                // null.
                if (thermostat.getDeviceId().equalsIgnoreCase(deviceId)) {
                    return thermostat;
                }
            }
            // Reset so that a full scan with no match returns null rather than the last element
            // read.
            thermostat = null;
        }
        return thermostat;
    }

    public final boolean matchesInsteonId(String insteonId) {
        // False before activate(); the insteon id comparison ignores case.
        return this.loaded && this.connectionInfo.insteonId.equalsIgnoreCase(insteonId);
    }

    public final void removeRoom(int roomNumber) {
        // Holds the rooms list's monitor while finding and removing the first room of that type;
        // an unknown number leaves the list unchanged.
        synchronized (this.rooms) {
            int index;
            for (index = 0; index < rooms.size(); ++index)
                if (rooms.get(index).getType() == roomNumber)
                    break;
            if (index >= rooms.size())
                index = -1;
            if (index >= 0)
                this.rooms.remove(index);
        }
    }

    public final void removeThermostat(String deviceId) {
        Iterator<ThermostatState> iterator;
        int i;
        ThermostatState state;
        int roomCount = 0;

        // The count uses a case-sensitive match on each room's controller id; two or more matching
        // rooms keep the thermostat in the list.
        for (Room room : this.rooms) {
            if (room.getControllerDeviceId().equals(deviceId))
                roomCount++;
        }
        // only drop the thermostat when no other room still uses it
        if (roomCount < 2 && deviceId != null) {
            if (deviceId.length() > 0 && this.thermostats != null) {
                iterator = thermostats.iterator();
                // i is the index of the element just read; it is forced back to -1 when the end is
                // reached without a match, so nothing is removed.
                i = -1;
                while (true) {
                    if (!iterator.hasNext()) {
                        i = -1;
                        break;
                    }
                    state = iterator.next();
                    ++i;
                    if (state.getDeviceId().equalsIgnoreCase(deviceId))
                        break;
                }

                if (i >= 0)
                    this.thermostats.remove(i);
            }
        }
    }

    /**
     * Returns the lowest room number from 0 to 14 that no room uses, or -1 when all fifteen are
     * taken; 15 is left out because loadSmartlinc treats it as the thermostat room. Example: rooms
     * 0, 1 and 3 give 2.
     */
    public final int nextFreeRoomNumber() {
        int roomNumber;
        int available;
        available = -1;
        for (roomNumber = 0; roomNumber < 15; ++roomNumber) {
            if (this.findRoom(roomNumber) == null) {
                available = roomNumber;
                break;
            }
        }
        return available;
    }
}
