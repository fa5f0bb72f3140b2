/*
 * Keeps one static impl created when the class loads; each of the four methods returns a constant
 * or does nothing, using neither field.
 */
package android.support.v4.d;

public final class a {
   private static final c impl;
   private Object wrapped;

   static {
      impl = new b();
   }

   public a() {
      this.wrapped = null;
   }

   public final boolean a() {
      return true;
   }

   public final void b() {
   }

   public final boolean c() {
      return false;
   }

   public final boolean d() {
      return false;
   }
}
