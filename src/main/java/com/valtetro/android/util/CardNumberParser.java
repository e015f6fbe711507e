package com.valtetro.android.util;

/**
 * Checks the card numbers typed for card-holder offers.
 */
public class CardNumberParser {

    /**
     * A card of the offer's issuer: a Visa number (16 digits starting with 4, spaces and dashes
     * allowed) that passes the Luhn check.
     */
    public static boolean isChaseCardNumber(String number) {
        if (number == null) {
            return false;
        }
        String digits = number.replaceAll("[\\s-]", "");
        return digits.matches("4\\d{15}") && passesLuhn(digits);
    }

    static boolean passesLuhn(String digits) {
        int sum = 0;
        boolean dbl = false;
        for (int i = digits.length() - 1; i >= 0; i--) {
            int d = digits.charAt(i) - '0';
            if (dbl) {
                d *= 2;
                if (d > 9) {
                    d -= 9;
                }
            }
            sum += d;
            dbl = !dbl;
        }
        return sum % 10 == 0;
    }
}
