package com.belravel.common.integration;

/**
 * An Application that hosts the Wham City light show integration and updates it on request.
 */
public interface WhamCityInterface {
	/**
	 * Takes no arguments, so the implementation reads the state it needs itself.
	 */
	void update();
}
