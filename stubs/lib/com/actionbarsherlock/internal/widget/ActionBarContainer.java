// Stand-in for the library's action bar container view (not its source).
package com.actionbarsherlock.internal.widget;

import android.content.Context;
import android.widget.FrameLayout;

public class ActionBarContainer extends FrameLayout {
   public ActionBarContainer(Context context) {
      super(context);
   }
}
