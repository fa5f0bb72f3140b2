// Stand-in for the support library's default implementation used by d/a.java.
package android.support.v4.d;

class b extends c {
}
