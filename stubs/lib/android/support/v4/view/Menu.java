// Stand-in: the support library's Menu under its plain name; the same menu as e.
package android.support.v4.view;

public interface Menu extends e {
}
