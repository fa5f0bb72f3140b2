package com.actionbarsherlock.internal.app;

import android.app.Activity;
import android.support.v4.app.ActionBar;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.actionbarsherlock.internal.view.menu.ActionMenuItemView;
import com.actionbarsherlock.internal.view.menu.MenuItemImpl;
import com.actionbarsherlock.internal.widget.ActionBarContainer;
import com.actionbarsherlock.internal.widget.ActionBarView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Action bar drawn by an ActionBarView from the activity's layout. Call init() first: the title and
 * home setters dereference actionBarView without a null check.
 */
public final class ActionBarImpl extends ActionBar {
   private ActionBarContainer container;
   private ActionBarView actionBarView;
   private final Activity activity;
   private final List tabs = new ArrayList();
   private Animation fadeIn;
   private Animation fadeOut;

   public ActionBarImpl(Activity activity) {
      this.activity = activity;
   }

   @Override
   protected final ActionBar getPublicInstance() {
      return this;
   }

   @Override
   public final void setTitle(int title) {
      this.actionBarView.setTitle(title);
   }

   // Places the menu's action items into the action bar view.
   public final void onMenuInflated(com.actionbarsherlock.internal.view.menu.MenuBuilder menu) {
      if(this.actionBarView != null) {
         // Upper bound on action items, read from an integer resource.
         int maxItems = this.activity.getResources().getInteger(com.actionbarsherlock.R.integer.abs__max_action_buttons);
         int size = menu.size();
         boolean titleRequired = menu.b();
         List items = new ArrayList();
         int optionalCount = 0;

         int index;
         MenuItemImpl item;
         for(index = 0; index < size; ++index) {
            item = menu.getItem(index);
            // With a required title, an item qualifies only if its title is non-null and
            // non-empty. Otherwise it needs an icon or an action view.
            if((titleRequired || item.getIcon() != null || item.getActionView() != null) && (!titleRequired || item.getTitle() != null && !"".equals(item.getTitle()))) {
               // SHOW_AS_ACTION_ALWAYS items are always added. Going over maxItems evicts the most
               // recent SHOW_AS_ACTION_IF_ROOM item, scanning from the end. Example: maxItems 3 and list [opt, opt,
               // opt], then a required item arrives: the size becomes 4, the last optional is
               // dropped, giving [opt, opt, req].
               if((item.getShowAsAction() & android.view.MenuItem.SHOW_AS_ACTION_ALWAYS) != 0) {
                  items.add(item);
                  if(items.size() > maxItems && optionalCount > 0) {
                     int position = items.size() - 1;

                     while(position >= 0) {
                        if((((MenuItemImpl) items.get(position)).getShowAsAction() & android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM) != 0) {
                           items.remove(position);
                           --optionalCount;
                           break;
                        }

                        --position;
                     }
                  }
               } else if((item.getShowAsAction() & android.view.MenuItem.SHOW_AS_ACTION_IF_ROOM) != 0 && items.size() < maxItems) {
                  items.add(item);
                  ++optionalCount;
               }
            }
         }

         // Called once, before any item view is added.
         this.actionBarView.removeAllItems();
         Iterator iterator = items.iterator();

         while(iterator.hasNext()) {
            item = (MenuItemImpl)iterator.next();
            item.c();
            ActionMenuItemView view = this.actionBarView.newItem();
            view.initialize(item);
            item.setItemView(0, view);
            this.actionBarView.addItem(view);
         }

      }
   }

   @Override
   public final void setTitle(CharSequence title) {
      this.actionBarView.setTitle(title);
   }

   @Override
   public final void setDisplayHomeAsUpEnabled(boolean enabled) {
      int flag;
      if(enabled) {
         flag = android.app.ActionBar.DISPLAY_HOME_AS_UP;
      } else {
         flag = 0;
      }

      // & ~DISPLAY_HOME_AS_UP clears only that bit (4) and keeps the other display flags. Example:
      // current 14 gives 10 when disabled and 14 when enabled.
      this.actionBarView.setDisplayOptions(flag | this.actionBarView.getDisplayOptions() & ~android.app.ActionBar.DISPLAY_HOME_AS_UP);
   }

   public final void init() {
      this.actionBarView = (ActionBarView)this.activity.findViewById(com.actionbarsherlock.R.id.abs__action_bar);
      this.container = (ActionBarContainer)this.activity.findViewById(com.actionbarsherlock.R.id.abs__action_bar_container);
      // Fails when the layout lacks this view id, so init() cannot run against other layouts.
      if(this.actionBarView == null) {
         StringBuilder message = new StringBuilder();
         throw new IllegalStateException(message.append(this.getClass().getSimpleName()).append(" can only be used with a screen_*.xml layout").toString());
      } else {
         this.fadeIn = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_in);
         this.fadeOut = AnimationUtils.loadAnimation(this.activity, android.R.anim.fade_out);
         // The activity title is applied only when actionBarView.getTitle() returns null.
         if(this.actionBarView.getTitle() == null) {
            this.actionBarView.setTitle(this.activity.getTitle());
         }

      }
   }

   public final void c() {
      for(Object tab : this.tabs) {
      }
   }

   public final void d() {
      // Does nothing before init() has found the view.
      if(this.actionBarView != null) {
         this.actionBarView.c();
      }

   }
}
