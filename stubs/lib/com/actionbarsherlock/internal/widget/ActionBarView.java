// Stand-in for the library's action bar view (not its source): a row holding a title, display
// options and action item views.
package com.actionbarsherlock.internal.widget;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.internal.view.menu.ActionMenuItemView;

public class ActionBarView extends LinearLayout {
   private final TextView title;
   private int displayOptions;

   public ActionBarView(Context context) {
      super(context);
      title = new TextView(context);
      addView(title);
   }

   public int getDisplayOptions() {
      return displayOptions;
   }

   public void setDisplayOptions(int options) {
      displayOptions = options;
   }

   public void setTitle(CharSequence text) {
      title.setText(text);
   }

   public CharSequence getTitle() {
      return title.getText().length() == 0 ? null : title.getText();
   }

   public void setTitle(int resId) {
      title.setText(resId);
   }

   /** Hides the action items. */
   public void c() {
      for (int index = 1; index < getChildCount(); ++index) {
         getChildAt(index).setVisibility(GONE);
      }
   }

   public ActionMenuItemView newItem() {
      return new ActionMenuItemView(getContext());
   }

   /** Removes the action items before they are added again. */
   public void removeAllItems() {
      removeViews(1, getChildCount() - 1);
   }

   public void addItem(ActionMenuItemView item) {
      addView(item);
   }
}
