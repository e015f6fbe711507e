// Stand-in for the Android data binding runtime (com.android.databinding:library), not served at a usable version.
package android.databinding;

import android.view.View;

/** The binding of one inflated layout: its root view and its variables. */
public abstract class ViewDataBinding {

	private final View root;
	protected final DataBindingComponent bindingComponent;

	/**
	 * localFieldCount is ignored; no observables are tracked here.
	 */
	protected ViewDataBinding(DataBindingComponent bindingComponent, View root, int localFieldCount) {
		this.bindingComponent = bindingComponent;
		this.root = root;
	}

	public View getRoot() {
		return root;
	}

	/** Sets the variable with the given BR id; false when the layout has no such variable. */
	public abstract boolean setVariable(int variableId, Object value);

	/** Writes the variables into the views now. */
	public abstract void executePendingBindings();
}
