package com.smarthome.smartlinc;

/**
 * One list row: a scene's room and slot plus the name shown.
 */
final class SceneSlot
{
    final WizardConfigScenes scenes;
    public String name;
    public int room;
    public int slot;

    public SceneSlot(WizardConfigScenes wizardconfigscenes, int i, int j, String s)
    {
        scenes = wizardconfigscenes;
        room = 0;
        slot = 1;
        room = i;
        slot = j;
        name = s;
    }
}
