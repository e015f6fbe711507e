package com.valtetro.android.managers.operationRetryManager;

/**
 * The interface for objects which specify the behavior that a
 * scenario should use when retrying an operation.
 */
public interface IRetryBehavior {

}
