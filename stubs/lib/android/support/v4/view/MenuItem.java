// Stand-in for the patched support library's MenuItem (not its source): a platform MenuItem whose
// setTitle, setEnabled and setVisible give the support MenuItem.
package android.support.v4.view;

public interface MenuItem extends android.view.MenuItem {
   MenuItem setTitle(CharSequence title);

   MenuItem setEnabled(boolean enabled);

   MenuItem setVisible(boolean visible);
}
