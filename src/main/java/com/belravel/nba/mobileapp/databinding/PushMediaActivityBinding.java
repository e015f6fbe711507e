package com.belravel.nba.mobileapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout push_media_activity (variable "item"): the layout binds no view to it, so the binding only
 * holds the value.
 */
public class PushMediaActivityBinding extends ViewDataBinding {

	private Object item;

	public PushMediaActivityBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		if (variableId != 1) return false;
		item = value;
		return true;
	}

	@Override
	public void executePendingBindings() {
	}
}
