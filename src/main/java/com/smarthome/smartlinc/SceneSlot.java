/*
 * One entry of the scene list: the room and the slot within it that locate the scene, plus the
 * name shown in the row.
 */
package com.smarthome.smartlinc;

final class SceneSlot
{
    final WizardConfigScenes scenes;
    public String name;
    public int room;
    public int slot;

    public SceneSlot(WizardConfigScenes scenes, int room, int slot, String name)
    {
        this.scenes = scenes;
        this.room = room;
        this.slot = slot;
        this.name = name;
    }
}
