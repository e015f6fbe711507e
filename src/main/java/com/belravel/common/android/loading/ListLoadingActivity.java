package com.belravel.common.android.loading;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belravel.common.android.ui.ArrayListAdapter;

/**
 * A loading screen that shows its rows in a list, through the adapter from getAdapter().
 */
public abstract class ListLoadingActivity<T> extends LoadingActivity implements AdapterView.OnItemClickListener {

	protected ListView list;
	protected ArrayListAdapter<T> listAdapter;

	@Override
	protected void populateViews() {
		super.populateViews();
		// A custom layout must contain a ListView with id android:id/list. With 0, a bare ListView
		// created in code becomes the whole content.
		if (getLayoutId() != 0) {
			setContentView(getLayoutId());
			list = (ListView) findViewById(android.R.id.list);
		} else {
			list = new ListView(this);
			setContentView(list);
		}
		// The adapter is fetched once per populateViews and kept in listAdapter for subclasses to
		// fill.
		listAdapter = getAdapter();
		list.setAdapter(listAdapter);
		list.setOnItemClickListener(this);
	}

	/** A layout holding the list as @android:id/list, or 0 for a bare list. */
	protected int getLayoutId() {
		return 0;
	}

	protected abstract ArrayListAdapter<T> getAdapter();

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
}
