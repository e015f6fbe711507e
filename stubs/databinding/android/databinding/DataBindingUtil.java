// Stand-in for the Android data binding runtime (com.android.databinding:library), not served at a usable version.
package android.databinding;

import android.view.View;

/** Binds an inflated data-binding layout, found by the "layout/..._0" tag of its root view. */
public class DataBindingUtil {

	private static final DataBinderMapper mapper = new DataBinderMapperImpl();

	@SuppressWarnings("unchecked")
	public static <T extends ViewDataBinding> T bind(View root) {
		// Always binds anew; the library reuses a root's existing binding.
		Object tag = root.getTag();
		int layoutId = tag instanceof String ? mapper.getLayoutId((String) tag) : 0;
		if (layoutId == 0) throw new IllegalArgumentException("View is not a binding layout: " + tag);
		return (T) mapper.getDataBinder(null, root, layoutId);
	}
}
