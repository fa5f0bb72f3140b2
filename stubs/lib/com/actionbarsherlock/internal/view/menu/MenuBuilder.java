// Stand-in for the library's menu (not its source): its items and whether action items need a title.
package com.actionbarsherlock.internal.view.menu;

import java.util.ArrayList;
import java.util.List;

public class MenuBuilder {
   private final List<f> items = new ArrayList<f>();
   private boolean titleRequired;

   public int size() {
      return items.size();
   }

   public boolean b() {
      return titleRequired;
   }

   public f b(int index) {
      return items.get(index);
   }
}
