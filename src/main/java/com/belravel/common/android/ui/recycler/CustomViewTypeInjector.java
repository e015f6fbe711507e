package com.belravel.common.android.ui.recycler;

/**
 * Gives items of a recycler view a custom view type (or -1 to leave an item to the built-in types).
 */
public interface CustomViewTypeInjector<T> {
	/**
	 * Called for each item. Returns -1 for any item without a custom type.
	 */
	int getViewType(T item);
}
