// Stand-in for the library's integer resource id: the most action items an action bar shows.
package com.actionbarsherlock;

public final class d {
   public static final int a = 0x01060000;
}
