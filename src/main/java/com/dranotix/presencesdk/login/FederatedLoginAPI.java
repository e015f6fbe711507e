/*
 * Keeps at most one signed-in account per backend in an EnumMap, with every access synchronized so
 * sign-in code and screens can use it from different threads. Adding an account again replaces the
 * old one, and findAccount returns null when a backend has none.
 */
package com.dranotix.presencesdk.login;

import java.util.EnumMap;
import java.util.Map;

/**
 * The accounts signed in on each backend.
 */
public class FederatedLoginAPI {
    private final Map<TMLoginApi.BackendName, Account> accounts = new EnumMap<>(TMLoginApi.BackendName.class);

    public static class Account {
        public final String username;

        Account(String username) {
            this.username = username;
        }
    }

    synchronized void addAccount(TMLoginApi.BackendName backendName, String username) {
        accounts.put(backendName, new Account(username));
    }

    public synchronized Account findAccount(TMLoginApi.BackendName backendName) {
        return accounts.get(backendName);
    }

    synchronized void clear() {
        accounts.clear();
    }
}
