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

   /** display options */
   public int a() {
      return displayOptions;
   }

   public void a(int options) {
      displayOptions = options;
   }

   public void a(CharSequence text) {
      title.setText(text);
   }

   public CharSequence b() {
      return title.getText().length() == 0 ? null : title.getText();
   }

   public void b(int resId) {
      title.setText(resId);
   }

   /** Hides the action items. */
   public void c() {
      for (int index = 1; index < getChildCount(); ++index) {
         getChildAt(index).setVisibility(GONE);
      }
   }

   public ActionMenuItemView d() {
      return new ActionMenuItemView(getContext());
   }

   /** Removes the action items before they are added again. */
   public void e() {
      removeViews(1, getChildCount() - 1);
   }

   public void a(ActionMenuItemView item) {
      addView(item);
   }
}
