// Stand-in for the library's action bar factory (not its source): hands the activity's platform
// action bar to the in-tree wrapper ActionBarWrapperImpl.
package com.actionbarsherlock.internal.app;

import android.app.Activity;
import android.support.v4.app.ActionBar;

public final class ActionBarWrapper {
   private ActionBarWrapper() {
   }

   public static ActionBar createFor(Activity activity) {
      return new ActionBarWrapperImpl(activity, (byte) 0);
   }
}
