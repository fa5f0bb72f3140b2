// Stand-in: the support library's MenuItem under its plain name; the same item as i.
package android.support.v4.view;

public interface MenuItem extends i {
}
