// Stand-in for the patched support library's action bar type (not its source): the members that the
// in-tree action bars override.
package android.support.v4.app;

public abstract class ActionBar {
   protected abstract ActionBar getPublicInstance();

   public abstract void setTitle(int title);

   public abstract void setTitle(CharSequence title);

   public abstract void setDisplayHomeAsUpEnabled(boolean enabled);
}
