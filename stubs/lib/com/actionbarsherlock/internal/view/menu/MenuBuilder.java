// Stand-in for the library's menu (not its source): its items and whether action items need a title.
package com.actionbarsherlock.internal.view.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
   private final List<MenuItemImpl> items = new ArrayList<MenuItemImpl>();
   private boolean titleRequired;

   public int size() {
      return items.size();
   }

   public boolean b() {
      return titleRequired;
   }

   public MenuItemImpl getItem(int index) {
      return items.get(index);
   }
}
