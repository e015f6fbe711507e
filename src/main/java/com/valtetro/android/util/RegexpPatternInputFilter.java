/*
 * An input filter that accepts an edit only when the whole resulting text matches a regular
 * expression. It builds the prospective text from the current text and the replacement. If that
 * text does not match, it returns an empty string so the typed characters are dropped. Deletions
 * pass unchecked.
 */
package com.valtetro.android.util;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpPatternInputFilter implements InputFilter {
    private final Pattern pattern;

    public RegexpPatternInputFilter(String regexpPattern) {
        this(Pattern.compile(regexpPattern));
    }

    protected RegexpPatternInputFilter(Pattern pattern) {
        this.pattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end,
                               Spanned dest, int dstart, int dend) {

        if (start == end) {
            return null;
        }

        // Math.min clamps dend so the tail slice cannot start past the end of the current text.
        CharSequence resultingText = new StringBuilder()
                .append(dest.subSequence(0, dstart))
                .append(source.subSequence(start, end))
                .append(dest.subSequence(Math.min(dend, dest.length()), dest.length())).toString();

        Matcher matcher = pattern.matcher(resultingText);
        if (matcher.matches()) {
            return null;
        }
        // For example, with pattern "[0-9]{0,3}" and text "12", typing "a" gives "12a", which
        // fails, so nothing is inserted.
        return "";
    }
}
