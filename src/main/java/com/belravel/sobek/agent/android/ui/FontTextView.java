package com.belravel.sobek.agent.android.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView that applies the typefaces from FontService according to its style attributes.
 */
public class FontTextView extends TextView {
    /**
     * Selects the typeface family, and any unrecognized or missing value falls back to PRIMARY.
     */
    private enum UseType {
        PRIMARY,
        TITLE;

        public static UseType fromString(String s) {
            if (s == null) {
                return PRIMARY;
            } else if (PRIMARY.name().toLowerCase().equals(s)) {
                return PRIMARY;
            } else if (TITLE.name().toLowerCase().equals(s)) {
                return TITLE;
            } else {
                return PRIMARY;
            }
        }
    }

    /**
     * Styleable attribute ids supplied by the host app. While ATTRS is null, no typeface is applied.
     */
    public static int[] ATTRS;
    /**
     * Indexes into ATTRS for the text style and use type attributes.
     */
    public static int ATTR_TEXT_STYLE;
    /**
     * A value of 0 means the use type attribute is never read, so PRIMARY is used.
     */
    public static int ATTR_USE_TYPE;

    /**
     * Constructors.
     */
    public FontTextView(Context context) {
        super(context);
        init(null, 0);
    }

    public FontTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FontTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    /**
     * Enable subpixel text and pick the typeface from the style attributes, if any.
     */
    private void init(AttributeSet attrs, int defStyle) {
        // Enable subpixel text positioning
        setPaintFlags(getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        // Set Typeface
        if (ATTRS == null) {
            return;
        }

        boolean bold = false;
        boolean italic = false;
        UseType useType = UseType.PRIMARY;

        // Without attributes the view gets the regular primary typeface.
        if (attrs != null) {
            TypedArray t = getContext().obtainStyledAttributes(attrs, ATTRS, defStyle, 0);

            // 1 means bold, 2 italic and 3 both, the same values as Typeface.BOLD, ITALIC and
            // BOLD_ITALIC; any other value is regular.
            int valueTextStyle = t.getInteger(ATTR_TEXT_STYLE, 0);
            if (ATTR_USE_TYPE != 0) {
                useType = UseType.fromString(t.getString(ATTR_USE_TYPE));
            }

            if (valueTextStyle == 1) {
                bold = true;
            } else if (valueTextStyle == 2) {
                italic = true;
            } else if (valueTextStyle == 3) {
                bold = true;
                italic = true;
            }
        }

        switch (useType) {
            case TITLE:
                setTitleTypeface(bold, italic);
                break;
            case PRIMARY:
            default:
                setPrimaryTypeface(bold, italic);
                break;
        }
    }

    private void setPrimaryTypeface(boolean bold, boolean italic) {
        if (bold && italic) {
            // The BOLD_ITALIC style lets the view embolden and slant the text synthetically when the
            // typeface is not bold italic itself, such as the system fallback.
            super.setTypeface(FontService.primaryBoldItalic(), Typeface.BOLD_ITALIC);
        } else if (bold) {
            super.setTypeface(FontService.primaryBold());
        } else if (italic) {
            super.setTypeface(FontService.primaryItalic(), Typeface.ITALIC);
        } else {
            super.setTypeface(FontService.primaryRegular());
        }
    }

    private void setTitleTypeface(boolean bold, boolean italic) {
        if (bold && italic) {
            super.setTypeface(FontService.titleBoldItalic(), Typeface.BOLD_ITALIC);
        } else if (bold) {
            super.setTypeface(FontService.titleBold());
        } else if (italic) {
            super.setTypeface(FontService.titleItalic(), Typeface.ITALIC);
        } else {
            super.setTypeface(FontService.titleRegular());
        }
    }
}
