// Stand-in for the Android data binding runtime (com.android.databinding:library), not served at a usable version.
package android.databinding;

/** Supplies the binding adapters that are instance methods; the app's are all static. */
public interface DataBindingComponent {
}
