/*
 * Turns SmartLinc response text into model objects by matching quoted array assignments such as
 * MA[n] = "name". parseItems fills a SmartLinc's room list, applySceneConfig fills one room's
 * scenes, and applyTimerSettings sets one scene's schedule flags; each writes into the objects
 * passed in. mergeWithCatalog copies stored thermostat and link details onto the rooms currently
 * in the list, so running it after parseItems lets newly parsed rooms keep those details. All
 * helpers are static and keep no state.
 */
package com.smarthome.smartlinc;

import com.smarthome.core.ThermostatState;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts rooms, scenes and timer settings from the responses of the
 * SmartLinc web interface.
 */
public final class SceneParser
{
	/**
	 * Returns the text between startStr and the next endStr, or an empty
	 * string when startStr is not found after the first character or no
	 * endStr follows it.
	 */
	public static String extractBetween(String searchValue, String startStr, String endStr)
	{
		String returnValue = "";
		int startIndex = searchValue.indexOf(startStr);
		if (startIndex > 0)
		{
			final int targetStart = startIndex + startStr.length();
			// Example: searchValue "x CD[0]=true;", startStr "CD[0]" and endStr ";" give start 7
			// and end 12, so the result is "=true".
			final int targetEnd = searchValue.indexOf(endStr, targetStart);
			if (targetEnd >= 0)
				returnValue = searchValue.substring(targetStart, targetEnd);
		}
		return returnValue;
	}
	/**
	 * Adds the day, on/off time and status check flags found in the data
	 * to the scene's flags, and applies the trigger address and name.
	 */
	public static void applyTimerSettings(Scene scene, String data)
	{
		// Starts from the scene's current flags, so this method only adds bits and never clears
		// them.
		int flags = scene.getFlags();
		// CD[0] to CD[6] map to Monday through Sunday; any "true" between the key and the next
		// semicolon sets that day.
		if (extractBetween(data, "CD[0]", ";").contains("true")) {
			flags |= TimerFlag.Monday.getValue();
		}
		if (extractBetween(data, "CD[1]", ";").contains("true")) {
			flags |= TimerFlag.Tuesday.getValue();
		}
		if (extractBetween(data, "CD[2]", ";").contains("true")) {
			flags |= TimerFlag.Wednesday.getValue();
		}
		if (extractBetween(data, "CD[3]", ";").contains("true")) {
			flags |= TimerFlag.Thursday.getValue();
		}
		if (extractBetween(data, "CD[4]", ";").contains("true")) {
			flags |= TimerFlag.Friday.getValue();
		}
		if (extractBetween(data, "CD[5]", ";").contains("true")) {
			flags |= TimerFlag.Saturday.getValue();
		}
		if (extractBetween(data, "CD[6]", ";").contains("true")) {
			flags |= TimerFlag.Sunday.getValue();
		}
		String code = extractBetween(data, "CD[7]", ";");
		// CD[7] sets the on-time mode: a quoted 3 adds only OnTime, a quoted 1 adds OnTime and
		// OnSun, and anything else adds nothing.
		if (code.contains("\"3\"")) {
			flags |= TimerFlag.OnTime.getValue();
		} else if (code.contains("\"1\"")) {
			flags |= TimerFlag.OnTime.getValue();
			flags |= TimerFlag.OnSun.getValue();
		}
		// CD[8] sets the off-time flags by the same rule.
		code = extractBetween(data, "CD[8]", ";");
		if (code.contains("\"3\"")) {
			flags |= TimerFlag.OffTime.getValue();
		} else if (code.contains("\"1\"")) {
			flags |= TimerFlag.OffTime.getValue();
			flags |= TimerFlag.OffSun.getValue();
		}
		String address = "";
		// Device address written as XX.XX.XX
		Pattern p = Pattern.compile("[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}\\.[0-9A-Fa-f]{2}",Pattern.CASE_INSENSITIVE); 
		Matcher m = p.matcher(data);
		// Only the first XX.XX.XX in the whole data is used, with the dots removed; e.g. 1A.2B.3C
		// becomes 1A2B3C.
		if(m.find()){
			address = m.group().replace(".", "");
		}
		// A match always yields six characters, so this test fails only when no match was found;
		// CheckStatus is read only when an address is set.
		if (address.length() == 6)
		{
			scene.setAddress(address);
			if (extractBetween(data, "CC[4]", ";").contains("true")) {
				flags |= TimerFlag.CheckStatus.getValue();
			}
		}
		scene.setFlags(flags);
		
		// An empty result keeps the scene's existing name.
		String deviceName = extractBetween(data, "value ='", "' id= 'G01'");
		if (deviceName.length() > 0) {
			scene.setName(deviceName);
		}
	}
	
	/**
	 * Copies the thermostat and connection details of the stored rooms of
	 * the same SmartLinc into the rooms of the given SmartLinc.
	 * 
	 * @param smartLinc
	 */
	public static void mergeWithCatalog(SmartLinc smartLinc)
	{
		if (smartLinc != null)
		{
			// The stored entry is looked up by Insteon id; without one, the live rooms are left
			// unchanged.
			SmartLinc catalogEntry = SmartLincApplication.getManager().getSmartLinc(smartLinc.getInsteonId());
			if (catalogEntry != null)
			{
				for (Room liveRoom : smartLinc.getRooms())
				{
					if (liveRoom.getType() != 15)
					{
						// get the persisted room from the smartlinc catalog
						Room catalogRoom = catalogEntry.findRoom(liveRoom.getType());
						if (catalogRoom != null)
						{
							// The stored controller is set on the live room and also added to the
							// live SmartLinc's thermostats.
							if (catalogRoom.hasController())
							{
								ThermostatState thermoState = catalogRoom.getController();
								liveRoom.setController(thermoState);
								smartLinc.addThermostat(thermoState);
							}
							String roomUrl = liveRoom.getUrl();
							// Link details are copied only when the live room already has a URL
							// longer than one character that matches the stored full or short URL,
							// ignoring case, so the stored user and password are applied only to
							// the same address.
							if (roomUrl.length() > 1) 
							{
								if (catalogRoom.getUrl().equalsIgnoreCase(roomUrl) ||
									catalogRoom.getShortUrl().equalsIgnoreCase(roomUrl))
								{
									liveRoom.setInfo(catalogRoom.getUrl(),
													 catalogRoom.getShortUrl(),
													 catalogRoom.getUrlUser(),
													 catalogRoom.getUrlPassword());
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * Reads the display name from HA[0] and room names from MA[0] to MA[15], applies RCA enable
	 * states, then replaces the room list with the enabled rooms. It returns false and leaves the
	 * list untouched when no in-range room name is found, though the display name is still
	 * applied.
	 */
	public static boolean parseItems(SmartLinc smartLinc, String data)
	{
		boolean hasItems = false;
		Pattern roomRegex = Pattern.compile("HA\\[0]\\s*=\\s*\"[^\"]*" ,Pattern.CASE_INSENSITIVE);
		Matcher findRoom = roomRegex.matcher(data);
		if (findRoom.find()) {
			String nameEntry = findRoom.group();
			// The pattern stops before the closing quote, so everything after the first quote is
			// the name; e.g. HA[0] = "Home" gives Home.
			smartLinc.getConnectionInfo().displayName = nameEntry.substring(nameEntry.indexOf("\"") + 1);
		}
		
		Room[] foundRooms = new Room[16];
		roomRegex = Pattern.compile("MA\\[\\d{1,2}\\]\\s*=\\s*\"[^\"]*" ,Pattern.CASE_INSENSITIVE);
		findRoom = roomRegex.matcher(data);
		while (findRoom.find()) {
			String room = findRoom.group();
			// E.g. MA[3] = "Kitchen" fills slot 3 with Kitchen; indexes of 16 and above are
			// ignored, and a repeated index keeps the last name.
			int index = Integer.parseInt(room.substring(room.indexOf("[") + 1, room.indexOf("]")));
			if (index >= 0 && index < 16) {
				String name = room.substring(room.indexOf("\"") + 1);
				foundRooms[index] = new Room(name, index, 0);
				hasItems = true;
			}
		}
		if (hasItems) {
			Pattern enabledRegex = Pattern.compile("RCA\\[[^\\]]*\\]\\s*=\\s*\"[^\"]*" ,Pattern.CASE_INSENSITIVE);
			Matcher findEnabled = enabledRegex.matcher(data);
			// RCA entries are matched by their order in the data, not by their bracket index, so
			// the n-th entry sets slot n; e.g. the third one ending in true enables slot 2.
			int matchCount = 0;
			while (findEnabled.find()) {
				String enableState = findEnabled.group();
				if (matchCount >= 0 && matchCount < 16 && foundRooms[matchCount] != null) {
					foundRooms[matchCount].setEnabled(enableState.endsWith("true"));
				}
				matchCount++;
			}
			
			List<Room> rooms = smartLinc.getRooms();
			// The existing list is cleared and refilled in slot order, so rooms come out sorted by
			// index with disabled ones dropped.
			rooms.clear();
			for (int i = 0; i < 16; i++) {
				if (foundRooms[i] != null && foundRooms[i].isEnabled())	{
					rooms.add(foundRooms[i]);
				}
			}
		}
		return hasItems;
	}
	
	/**
	 * Replaces the scenes of the given room with the enabled scenes found
	 * in the data and applies the room name.
	 * 
	 * @param smartLinc
	 * @param data
	 * @param roomId
	 * @return false when the room is not found
	 */
	public static boolean applySceneConfig(SmartLinc smartLinc, String data, int roomId)
	{
		boolean success = false;
		final Room room = smartLinc.findRoom(roomId);
		if (room != null)
		{
			// Success depends only on finding the room; data with no usable entries still counts
			// as success and leaves the room with no scenes.
			success = true;
			// Defaults: 4 light chars for each of 16 scenes (64), 16 enabled chars, 16 increment
			// chars, and 2 custom chars per scene (32).
			String sceneLights = "tttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttt";
			String sceneEnabled = "ffffffffffffffff";
			String sceneIncrements = "tttttttttttttttt";
			String sceneCustom = "ffffffffffffffffffffffffffffffff";
			
			Pattern namesRegex = Pattern.compile("MA\\[\\d{1,2}\\]\\s*=\\s*\"[^\"]*" ,Pattern.CASE_INSENSITIVE);
			Matcher findNames = namesRegex.matcher(data);
			Scene foundScenes[] = new Scene[16];
			while (findNames.find())
			{
				final String nameValue = findNames.group();
				// Slots 0 to 15 are scene names; the scene is built with index + 1, so slot 0 is
				// passed as 1.
				final int index = Integer.parseInt(nameValue.substring(nameValue.indexOf("[") + 1, nameValue.indexOf("]")));
				if (index >= 0 && index < 16)
				{
					final String name = nameValue.substring(nameValue.indexOf("\"") + 1);
					foundScenes[index] = new Scene(name, index + 1, 1);
				}
				// Entries 16 to 19 hold the per-scene flag strings
				else if (index == 16)
				{
					sceneLights = nameValue.substring(nameValue.indexOf("\"") + 1);
				}
				else if (index == 17)
				{
					sceneEnabled = nameValue.substring(nameValue.indexOf("\"") + 1);
				}
				else if (index == 18)
				{
					sceneIncrements = nameValue.substring(nameValue.indexOf("\"") + 1);
				}
				else if (index == 19)
				{
					sceneCustom = nameValue.substring(nameValue.indexOf("\"") + 1);
				}
			}
			
			// Short flag strings are replaced so the charAt reads below stay in range; longer
			// strings are used as they are.
			if (sceneLights.length() < 64) {
				sceneLights = "tttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttttt";
			}
			
			// If MA[17] is absent the all-f default stays and no scene is enabled, but a present
			// value shorter than 16 becomes all t.
			if (sceneEnabled.length() < 16) {
				sceneEnabled = "tttttttttttttttt";
			}
			
			if (sceneIncrements.length() < 16) {
				sceneIncrements = "tttttttttttttttt";
			}
			
			if (sceneCustom.length() < 32) {
				sceneCustom = "ffffffffffffffffffffffffffffffff";
			}
			
			List<Scene> smartScenes = room.scenes;
			smartScenes.clear();
			for (int i = 0; i < 16; i++)
			{
				// A scene with no name entry is skipped.
				if (sceneEnabled.charAt(i) == 't' && foundScenes[i] != null)
				{
					foundScenes[i].markModified();
					
					int sceneFlags = 0;
					// Scene i owns four light chars from i * 4; e.g. scene 2 reads chars 8 to 11
					// for Bright, On, Off and Dim.
					if (sceneLights.charAt(i * 4) == 't') {
						sceneFlags |= TimerFlag.Bright.getValue();
					}
					if (sceneLights.charAt(i * 4 + 1) == 't') {
						sceneFlags |= TimerFlag.On.getValue();
					}
					if (sceneLights.charAt(i * 4 + 2) == 't') {
						sceneFlags |= TimerFlag.Off.getValue();
					}
					if (sceneLights.charAt(i * 4 + 3) == 't') {
						sceneFlags |= TimerFlag.Dim.getValue();
					}
					if (sceneIncrements.charAt(i) == 't') {
						sceneFlags |= TimerFlag.Incremental.getValue();
					}
					
					// Scene i owns two custom chars from i * 2; e.g. scene 2 reads chars 4 and 5.
					if (sceneCustom.charAt(i * 2) == 't') {
						sceneFlags |= TimerFlag.CustomOn.getValue();
					}
					if (sceneCustom.charAt(i * 2 + 1) == 't') {
						sceneFlags |= TimerFlag.CustomOff.getValue();
					}
					foundScenes[i].setFlags(sceneFlags);
					
					smartScenes.add(foundScenes[i]);
				}
			}
			
			// This needs the exact text HA[3] = " with single spaces, unlike the regex lookups
			// above, which allow any spacing; names shorter than two characters are ignored.
			String roomName = extractBetween(data, "HA[3] = \"", "\";");
			if (roomName.length() > 1) {
				room.setInfo(roomName, roomName, "", "");
			}
		}
		return success;
	}
}
