// Stand-in for the library's menu item (not its source): title, icon, action view and show-as-action
// flags (1 if room, 2 always).
package com.actionbarsherlock.internal.view.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItemImpl {
   private CharSequence title;
   private Drawable icon;
   private View actionView;
   private int flags;
   private ActionMenuItemView itemView;

   public MenuItemImpl(CharSequence title, int flags) {
      this.title = title;
      this.flags = flags;
   }

   public CharSequence getTitle() {
      return title;
   }

   public Drawable getIcon() {
      return icon;
   }

   public View getActionView() {
      return actionView;
   }

   public int getShowAsAction() {
      return flags;
   }

   /** Drops the view it had before it is placed again. */
   public void c() {
      itemView = null;
   }

   public void setItemView(int menuType, ActionMenuItemView view) {
      itemView = view;
   }
}
