// Stand-in for the library's view ids (not its source): the action bar view and its container.
package com.actionbarsherlock;

public final class c {
   public static final int a = 0x01020300;
   public static final int b = 0x01020301;
}
