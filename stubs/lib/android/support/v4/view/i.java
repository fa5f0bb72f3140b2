// Stand-in for the patched support library's obfuscated MenuItem type (not its source): a platform
// MenuItem with a(CharSequence) = setTitle, b(boolean) = setEnabled, c(boolean) = setVisible.
package android.support.v4.view;

public interface i extends android.view.MenuItem {
   android.view.MenuItem a(CharSequence title);

   android.view.MenuItem b(boolean enabled);

   android.view.MenuItem c(boolean visible);
}
