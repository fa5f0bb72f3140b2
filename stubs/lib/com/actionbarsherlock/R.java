// Stand-in for the library's resource ids (not its source): the action bar view and its container,
// and the integer resource for the most action items an action bar shows.
package com.actionbarsherlock;

public final class R {
   public static final class id {
      public static final int abs__action_bar = 0x01020300;
      public static final int abs__action_bar_container = 0x01020301;
   }

   public static final class integer {
      public static final int abs__max_action_buttons = 0x01060000;
   }
}
