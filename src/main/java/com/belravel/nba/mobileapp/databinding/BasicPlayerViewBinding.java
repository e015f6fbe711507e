package com.belravel.nba.mobileapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.view.View;

/**
 * Binding of layout basic_player_view (variable "player"): the layout binds no view to it, so the binding only
 * holds the value.
 */
public class BasicPlayerViewBinding extends ViewDataBinding {

	private Object player;

	public BasicPlayerViewBinding(DataBindingComponent bindingComponent, View root) {
		super(bindingComponent, root, 0);
	}

	@Override
	public boolean setVariable(int variableId, Object value) {
		// Only variable id 2 is accepted. Other ids return false, telling the caller the variable
		// isn't this layout's.
		if (variableId != 2) return false;
		player = value;
		return true;
	}

	@Override
	public void executePendingBindings() {
	}
}
