package com.belravel.common.android.ui.recycler;

import android.view.View;

/**
 * A view holder with a share button.
 */
public interface ShareButtonClick {
	/**
	 * The listener is told when the holder's share button is tapped.
	 */
	void addOnShareClickListener(View.OnClickListener listener);
}
