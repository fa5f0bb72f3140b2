// Stand-in for the patched support library's obfuscated Menu type (not its source): a platform Menu
// whose findItem and add give the support MenuItem.
package android.support.v4.view;

public interface e extends android.view.Menu {
   i findItem(int id);

   i add(CharSequence title);
}
