// Stand-in for the patched support library's FragmentActivity (not its source): a platform Activity
// whose menu callbacks reach the app's hooks onCreateOptionsMenu(Menu) and
// onOptionsItemSelected(MenuItem) with the support Menu and MenuItem, with getSupportActionBar() giving the action bar.
package android.support.v4.app;

import android.app.Activity;
import android.support.v4.view.Menu;
import android.support.v4.view.MenuItem;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

public class FragmentActivity extends Activity {
   private ActionBar actionBar;

   /** Called before setContentView; the platform window needs nothing here. */
   public void c() {
   }

   public ActionBar getSupportActionBar() {
      if (actionBar == null) {
         actionBar = com.actionbarsherlock.internal.app.ActionBarWrapper.createFor(this);
      }
      return actionBar;
   }

   public boolean onCreateOptionsMenu(Menu menu) {
      return false;
   }

   public boolean onOptionsItemSelected(MenuItem item) {
      return false;
   }

   @Override
   public boolean onCreateOptionsMenu(android.view.Menu platformMenu) {
      return onCreateOptionsMenu(wrap(Menu.class, platformMenu));
   }

   @Override
   public boolean onOptionsItemSelected(android.view.MenuItem platformItem) {
      return onOptionsItemSelected(wrap(MenuItem.class, platformItem))
            || super.onOptionsItemSelected(platformItem);
   }

   private static <T> T wrap(Class<T> type, Object target) {
      Class<?> platformType = target instanceof android.view.Menu ? android.view.Menu.class
            : android.view.MenuItem.class;
      return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type},
            (proxy, method, args) -> {
               try {
                  if (method.getDeclaringClass().isInstance(target)) {
                     return method.invoke(target, args);
                  }
                  // The support types redeclare these platform calls to give the support item.
                  Object result = platformType.getMethod(method.getName(), method.getParameterTypes())
                        .invoke(target, args);
                  if (result == target) {
                     return proxy;
                  }
                  return result == null ? null : wrap(MenuItem.class, result);
               } catch (InvocationTargetException e) {
                  throw e.getCause();
               }
            }));
   }
}
