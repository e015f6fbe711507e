package com.valtetro.android.managers.operationRetryManager;

/**
 *  Outside classes must treat an IRetryScenario as if it is opaque
 *
 *  This interface is supported by the implementation of RetryScenario for
 *  the sake of the Managers that wrap its functionality.
 *
 *  These managers may manipulate the data in the classes themselves
 *  (e.g., the scenario parameters, behavior & notification handlers) if
 *  necessary
 *
 */
public interface IRetryScenario {

    /**
     * Returns whether the supplied scenario is the same as this scenario
     * @param otherScenario The other scenario to compare against
     * @return True if they're the same.
     */
    boolean isEqual(IRetryScenario otherScenario);
}
