// Stand-in for the library's action item view (not its source): shows its item's title.
package com.actionbarsherlock.internal.view.menu;

import android.content.Context;
import android.widget.TextView;

public class ActionMenuItemView extends TextView {
   public ActionMenuItemView(Context context) {
      super(context);
   }

   public void initialize(MenuItemImpl item) {
      setText(item.getTitle());
   }
}
