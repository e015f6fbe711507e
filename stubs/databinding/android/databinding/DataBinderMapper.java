// Stand-in for the Android data binding runtime (com.android.databinding:library), not served at a usable version.
package android.databinding;

import android.view.View;

/** Finds the binding class of a layout (by id or by the tag of its root view). */
public abstract class DataBinderMapper {
	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId);

	public abstract ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId);

	public abstract int getLayoutId(String tag);

	public abstract String convertBrIdToString(int id);
}
