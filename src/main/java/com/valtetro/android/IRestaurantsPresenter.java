/*
 * Receives a list of Counter entries through its single setter.
 */
package com.valtetro.android;

import com.valtetro.android.data.Counter;

import java.util.ArrayList;

public interface IRestaurantsPresenter {
	void setRestaurants(ArrayList<Counter> counters);
}
