// Stand-in for the patched support library's obfuscated MenuItem type (not its source): a platform
// MenuItem whose setTitle, setEnabled and setVisible give the support MenuItem.
package android.support.v4.view;

public interface i extends android.view.MenuItem {
   i setTitle(CharSequence title);

   i setEnabled(boolean enabled);

   i setVisible(boolean visible);
}
