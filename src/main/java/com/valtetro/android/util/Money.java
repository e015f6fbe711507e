/*
 * Money arithmetic on BigDecimal values and a text filter for typing amounts. Results that go
 * through rounded are set to two decimals with banker's rounding (half-even). getPercentageChange
 * works to four decimals before scaling, so the percentage keeps two decimals. The formats use
 * English symbols, so the decimal separator is always a dot.
 */
package com.valtetro.android.util;

import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.regex.Pattern;

public class Money {
    private static final int DECIMALS = 2;
    private static final int EXTRA_DECIMALS = 4;
    /**
     * Half-even rounding sends an exact half to the even neighbour, so 1.505 becomes 1.50 and
     * 1.515 becomes 1.52.
     */
    private static final int ROUNDING_MODE = BigDecimal.ROUND_HALF_EVEN;
    private static final DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.ENGLISH);

    public static final DecimalFormat FORMAT_PRICE = new DecimalFormat("$0.00", new DecimalFormatSymbols(Locale.ENGLISH));
    public static final DecimalFormat FORMAT_AMOUNT = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.ENGLISH));

    private static final BigDecimal TWO = new BigDecimal("2");
    private static final BigDecimal HUNDRED = new BigDecimal("100");
    private static final BigDecimal PERCENT = new BigDecimal("0.01");

    public static BigDecimal getSum(BigDecimal amount1, BigDecimal amount2) {
        return amount1.add(amount2);
    }

    public static BigDecimal getDifference(BigDecimal amount1, BigDecimal amount2) {
        // Returns the second argument minus the first, so getDifference(80, 100) is 20.
        return amount2.subtract(amount1);
    }

    public static BigDecimal getAverage(BigDecimal amount1, BigDecimal amount2) {
        BigDecimal sum = getSum(amount1, amount2);
        // The quotient keeps the scale of the sum. For example 1.00 + 2.01 = 3.01, and 3.01 / 2 =
        // 1.505 rounds half-even to 1.50.
        return sum.divide(TWO, ROUNDING_MODE);
    }

    public static BigDecimal getPercentage(BigDecimal originalAmount, BigDecimal percentage) {
        // A null percentage returns the amount unchanged. For example 200.00 with 15 gives 200.00
        // × 0.15 = 30.0000, which rounds to 30.00.
        return percentage != null ? rounded(originalAmount.multiply(percentage.multiply(PERCENT))) : originalAmount;
    }

    public static BigDecimal getPercentageChange(BigDecimal originalAmount, BigDecimal newAmount) {
        BigDecimal difference = getDifference(originalAmount, newAmount);
        // For example 80 to 100: 20 / 80 = 0.2500, × 100 = 25.0000, rounded to 25.00. A zero
        // original amount makes divide throw ArithmeticException.
        return rounded(difference.divide(originalAmount, EXTRA_DECIMALS, ROUNDING_MODE).multiply(HUNDRED));
    }

    public static BigDecimal rounded(BigDecimal amount) {
        return amount.setScale(DECIMALS, ROUNDING_MODE);
    }

    public static BigDecimal asBigDecimal(double value) {
        // new BigDecimal(double) keeps the exact binary value of the double, so 0.1 gives a long
        // expansion unless it is passed through rounded.
        return new BigDecimal(value);
    }

    public static BigDecimal getProduct(BigDecimal value, int count) {
        BigDecimal multiplier = new BigDecimal(count);
        return value.multiply(multiplier);
    }

    public static class AmountInputFilter implements InputFilter {
        /**
         * Accepts 0, or digits without a leading zero, then an optional dot with up to two
         * decimals. "0.5", "12." and "7.25" pass; "05", ".5" and "1.234" fail.
         */
        private static final String AMOUNT_REG_EXP = "^(([1-9][0-9]*)|[0-9])(\\.[0-9]{0,"
                + DECIMALS + "})?$";

        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest,
                                   int dstart, int dend) {

            // An empty replacement is a deletion, which is always allowed, so the field can be
            // cleared even though the pattern never matches empty text.
            if (start == end) {
                return null;
            }

            // Builds the text the field would hold after the edit, so the whole result is checked
            // rather than just the typed characters.
            CharSequence filtered = TextUtils.concat(TextUtils.substring(dest, 0, dstart),
                    TextUtils.substring(source, start, end),
                    TextUtils.substring(dest, dend, dest.length()));

            if (Pattern.matches(AMOUNT_REG_EXP, filtered)) {
                return null;
            }

            // Returning the text that was in the replaced range cancels the edit and leaves the
            // field as it was.
            return TextUtils.substring(dest, dstart, dend);
        }
    }
}
