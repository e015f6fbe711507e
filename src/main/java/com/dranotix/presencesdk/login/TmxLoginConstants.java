/*
 * Holds fixed strings for the login package, grouped by request. Neither class can be
 * instantiated.
 */
package com.dranotix.presencesdk.login;

final class TmxLoginConstants {
    private TmxLoginConstants() {
    }

    static final class AccountDetails {
        static final String HEADER_VALUE_SESSION_ID_VALUE = "presence-sdk";

        private AccountDetails() {
        }
    }
}
