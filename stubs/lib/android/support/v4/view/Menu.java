// Stand-in for the patched support library's Menu (not its source): a platform Menu whose findItem
// and add give the support MenuItem.
package android.support.v4.view;

public interface Menu extends android.view.Menu {
   MenuItem findItem(int id);

   MenuItem add(CharSequence title);
}
