// Stand-in for the support library's version implementation base type used by d/a.java.
package android.support.v4.d;

class c {
}
