// Stand-in for the support library's tab info (not its source): a() gives the tab's fragment or null.
package android.support.v4.app;

public class b {
   private Object fragment;

   public Object a() {
      return fragment;
   }
}
