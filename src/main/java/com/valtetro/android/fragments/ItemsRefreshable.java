/*
 * Declares one callback asking an implementer to reload its items.
 */
package com.valtetro.android.fragments;

public interface ItemsRefreshable {
    void refreshItems();
}
