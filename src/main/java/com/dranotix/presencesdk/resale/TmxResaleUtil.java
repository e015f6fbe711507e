package com.dranotix.presencesdk.resale;

import java.util.Locale;

final class TmxResaleUtil {
    private TmxResaleUtil() {
    }

    /**
     * "American Express" gives "AMEX", "MasterCard" "MC", other names their first four letters in
     * capitals ("Visa" gives "VISA"); null stays null.
     */
    static String shortenCardTypeName(String cardTypeName) {
        if (cardTypeName == null) {
            return null;
        }
        // Trimmed and upper-cased with Locale.US so " visa " gives "VISA" on any device before the
        // matches below.
        String name = cardTypeName.trim().toUpperCase(Locale.US);
        if (name.startsWith("AMERICAN EXPRESS") || name.equals("AMEX")) {
            return "AMEX";
        }
        // Any name starting "MASTER" maps to "MC", whatever follows it.
        if (name.startsWith("MASTER")) {
            return "MC";
        }
        return name.length() > 4 ? name.substring(0, 4) : name;
    }
}
