package com.belravel.common.android.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

/**
 * Base of the app's list adapters: the context, its inflater and a view formatter.
 */
public abstract class GenericListAdapter extends BaseAdapter {

	protected Context context;
	protected LayoutInflater inflate;
	protected ViewFormatter format;

	public GenericListAdapter(Context context) {
		this.context = context;
		// The inflater and formatter are made once here for every subclass's rows.
		this.inflate = LayoutInflater.from(context);
		this.format = new ViewFormatter();
	}
}
