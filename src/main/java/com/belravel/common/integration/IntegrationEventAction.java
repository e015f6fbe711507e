package com.belravel.common.integration;

/**
 * An action that an integration registers for one action type, run with the event's object when
 * it is of the action's parameter type.
 */
public interface IntegrationEventAction<T> {
	/**
	 * The action is picked when this string equals the event's action type.
	 */
	String getActionType();

	Class<T> getParamType();

	void action(T param);
}
