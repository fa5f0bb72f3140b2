package com.smarthome.smartlinc;

/**
 * Updates the status bar and options menu, doing nothing until both statusBar and hubStatus are
 * set.
 */
final class InvalidateMenuTask implements Runnable
{
    final RoomActivity activity;
    
    private InvalidateMenuTask(RoomActivity activity)
    {
        this.activity = activity;
    }
    
    /**
     * The byte argument only selects this package-visible constructor.
     */
    InvalidateMenuTask(RoomActivity activity, byte ignored)
    {
        this(activity);
    }
    
    public final void run()
    {
        if (this.activity.statusBar != null && this.activity.hubStatus != null)
        {
            this.activity.statusBar.update(this.activity.hubStatus.getState());
            activity.invalidateOptionsMenu();
        }
    }
}
