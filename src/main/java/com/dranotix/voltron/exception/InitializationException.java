package com.dranotix.voltron.exception;

/**
 * Thrown when a unit is used before it was registered with Voltron.
 */
public class InitializationException extends RuntimeException {
    /**
     * Unchecked, so code using a unit need not declare it.
     */
    public InitializationException(String message) {
        super(message);
    }
}
