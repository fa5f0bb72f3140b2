// Stand-in for the patched support library's obfuscated Menu type (not its source): a platform Menu
// with the two calls the app makes, findItem as a(int) and add as a(CharSequence).
package android.support.v4.view;

public interface e extends android.view.Menu {
   i a(int id);

   i a(CharSequence title);
}
