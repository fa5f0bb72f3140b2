/*
 * Model of one room: name, type, id, INSTEON id, optional webcam settings, optional thermostat
 * state, and a list of Scene objects keyed by scene type. findScene's linear scan underlies the
 * scene methods: addOrUpdateScene inserts new types or copies fields into the existing scene, and
 * nextFreeSceneId picks the lowest unused type from 1 to 16. setController and clearController tie
 * the INSTEON id to the thermostat's device id when the room type is 15. The string getters return
 * "" rather than null.
 */
package com.smarthome.smartlinc;

import com.smarthome.core.ThermostatState;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Type 15 marks the thermostat room. For that type the room's INSTEON id is the controller's device id.
 */
public final class Room
{
	private boolean enabled = false;
	private int type = 0;
	private int roomId = 0;
	private String insteonId = "";
	private String name = "";

	long timestamp = 0;
	long pollTime = 0;

	private WebcamSettings info = null;

	private ThermostatState controller = null;
	
	/**
	 * SceneStatusTask iterates this list directly; only removeScene synchronizes on it.
	 */
	List scenes;

	public Room() {
		this("room", 0, 0);
	}

	public Room(String name, int type, int roomId)
	{
		this.name = name;
		this.type = type;
		this.roomId = roomId;
		
		this.enabled = false;
		
		this.scenes = new ArrayList();
	}

	/**
	 * Returns the first scene with the given type, or null when none matches.
	 */
	public final Scene findScene(int type)
	{
		Scene foundScene = null;
		
		for(Iterator it = this.scenes.iterator(); it.hasNext();)
		{
			Scene scene = (Scene)it.next();
			
			if(scene.getType() == type) {
				foundScene = scene;
				break;
			}
		}

		return foundScene;
	}

	/**
	 * Passing null clears the controller but, unlike clearController, leaves insteonId as it was.
	 */
	public final void setController(ThermostatState thermostatInfo)
	{
		this.controller = thermostatInfo;
		
		// insteonId is overwritten only for the thermostat room.
		if((thermostatInfo != null) && (this.type == 15))
		{
			this.insteonId = thermostatInfo.getDeviceId();
		}
	}
	
	/**
	 * A null scene is ignored. An existing scene of the same type stays the same object, so
	 * references to it see the copied fields and the modified mark.
	 */
	public final void addOrUpdateScene(Scene scene)
	{
		if(scene != null)
		{
			int type = scene.getType();
			Scene targetScene = this.findScene(type);
			
			if(this.findScene(type) == null)
			{
				// A new type is inserted at position type - 1; for example, type 3 goes to index
				// 2, after types 1 and 2.
				this.scenes.add(type - 1, scene);
			}
			else
			{
				targetScene.setName(scene.getName());
				targetScene.setAddress(scene.getAddress());
				targetScene.setFlags(scene.getFlags());
				targetScene.setOnTime(scene.getOnTime());
				targetScene.setOffTime(scene.getOffTime());
				targetScene.setDescription(scene.getDescription());
				targetScene.setExtra(scene.getExtra());
				
				targetScene.markModified();
			}
		}
	}

	public final void setName(String name) {
		this.name = name;
	}

	/**
	 * A null or empty url drops the webcam settings entirely. Otherwise the settings object is
	 * reused or created, and null extras become "", so getShortUrl, getUrlUser and getUrlPassword
	 * never return null.
	 */
	public final void setInfo(String url, String shortUrl, String user, String password)
	{
		if((url != null) && (url.length() > 0))
		{
			if(this.info == null)
			{
				this.info = new WebcamSettings();
			}
			
			this.info.url = url;
			this.info.shortUrl = (shortUrl != null) ? shortUrl : "";
			this.info.user = (user != null) ? user : "";
			this.info.password = (password != null) ? password : "";
		}
		else
		{
			this.info = null;
		}
	}
	
	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public final boolean isEnabled() {
		return this.enabled;
	}

	public final String getName() {
		return (this.name != null) ? this.name : "";
	}

	/**
	 * Removes only the first scene of the given type; with no match the list is unchanged.
	 */
	public final void removeScene(int type)
	{
		synchronized(this.scenes)
		{
			int index = -1;
			
			for(int i = 0; i < this.scenes.size(); i++)
			{
				Scene scene = (Scene)this.scenes.get(i);
				
				if(scene.getType() == type) {
					index = i;
					break;
				}
			}

			if(index >= 0) {
				this.scenes.remove(index);
			}
		}
	}

	public final void setInsteonId(String insteonId) {
		this.insteonId = insteonId;
	}
	
	public final int getType() {
		return type;
	}
	
	public final int getRoomId() {
		return this.roomId;
	}
	
	/**
	 * Returns the lowest type from 1 to 16 that has no scene; with types 1, 2 and 4 present it
	 * returns 3. Returns -1 when all 16 are taken.
	 */
	public final int nextFreeSceneId()
	{
		int freeId = -1;
		
		for(int i = 1; i < 17; i++)
		{
			Scene scene = this.findScene(i);
			
			if(scene == null) {
				freeId = i;
				break;
			}
		}

		return freeId;
	}
	
	public final boolean isThermostatRoom() {
		return this.type == 15;
	}

	public final String getInsteonId() {
		return (this.insteonId != null) ? this.insteonId : "";
	}

	public final String getUrl() {
		return (this.info != null) ? this.info.url : "";
	}

	public final String getShortUrl() {
		return (this.info != null) ? this.info.shortUrl : "";
	}

	public final String getUrlUser() {
		return (this.info != null) ? this.info.user : "";
	}

	public final String getUrlPassword() {
		return (this.info != null) ? this.info.password : "";
	}

	public final boolean hasController() {
		return (this.controller != null);
	}

	/**
	 * Drops the controller. The thermostat room also clears the INSTEON id it set.
	 */
	public final void clearController()
	{
		this.controller = null;
		
		if(this.type == 15)
		{
			this.insteonId = "";
		}
	}

	public final ThermostatState getController()
	{
		return this.controller;
	}	
	
	public final String getControllerDeviceId()
	{
		return (this.controller != null) ? this.controller.getDeviceId() : "";
	}
	
	public final int getControllerFlags()
	{
		return (this.controller != null) ? this.controller.getFlags() : 0;
	}	
}
