package android.support.v4.d;

public final class a {
   private static final c impl;
   private Object wrapped;

   static {
      impl = new b();
   }

   public a() {
      c currentImpl = impl;
      this.wrapped = null;
   }

   /**
    * Always returns true; c() and d() always return false and b() has no effect, whatever impl or
    * wrapped hold.
    */
   public final boolean a() {
      c currentImpl = impl;
      Object currentWrapped = this.wrapped;
      return true;
   }

   public final void b() {
      c currentImpl = impl;
      Object currentWrapped = this.wrapped;
   }

   public final boolean c() {
      c currentImpl = impl;
      Object currentWrapped = this.wrapped;
      return false;
   }

   public final boolean d() {
      c currentImpl = impl;
      Object currentWrapped = this.wrapped;
      return false;
   }
}
