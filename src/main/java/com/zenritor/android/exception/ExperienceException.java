package com.zenritor.android.exception;

/**
 * Checked, so callers of the API client must handle failures. The message carries the HTTP code,
 * or the cause is attached.
 */
public class ExperienceException extends Exception {
    public ExperienceException(String message) {
        super(message);
    }

    public ExperienceException(String message, Throwable cause) {
        super(message, cause);
    }
}
