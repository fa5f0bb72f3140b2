// Stand-in for the patched support library's action bar type (not its source): the members that the
// in-tree action bars override.
package android.support.v4.app;

public abstract class ActionBar {
   protected abstract ActionBar a();

   public abstract void a(int title);

   public abstract void a(CharSequence title);

   /** setDisplayHomeAsUpEnabled */
   public abstract void a(boolean enabled);
}
