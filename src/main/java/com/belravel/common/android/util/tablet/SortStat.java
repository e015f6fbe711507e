package com.belravel.common.android.util.tablet;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * This is a data "struct" for holding a statistic on which to sort, AND that statistics value
 */
public class SortStat implements Serializable {
	
	private static final long serialVersionUID = 1812334463876285862L;
	private static final String TAG = SortStat.class.getSimpleName();
	public enum Type {
		LOGO, TEXT, SB, PLAYER_CARD, WL, POSITION;
		/**
		 * Throws on a null string. Any code not listed, including an explicit text marker, maps to
		 * TEXT.
		 */
		public static Type fromString(String str) {
			if(str.equals("L")) {
				return Type.LOGO;
			} else if(str.equals("SB")) {
				return Type.SB;
			} else if(str.equals("PLAYER_CARD")) {
				return Type.PLAYER_CARD;
			} else if(str.equals("W/L")) {
				return Type.WL;
			} else if(str.equals("P")) {
				return Type.POSITION;
			} else {
				return Type.TEXT;
			}
		}
	}
	
	public Type type;
	public String value;
	public String rank;
	public String url;
	public String width;
	public int index;
	public String paramName;
	public String color;
	public String pluralDesc;
	public String singluarDesc;
	
	public SortStat(String type, String value, String rank, String url, String width, int index) {
		// An empty paramName is stored rather than null.
		this(type, value, rank, url, width, index, "");
	}
	
	public SortStat(String type, String value, String rank, String url, String width, int index, String paramName) {
		this.type = Type.fromString(type);
		this.value = value;
		this.rank = rank;
		this.index = index;
		this.width = width;
		this.url = url;
		this.paramName = paramName;
	}
	
	public String getContentDesc() {
		
		String desc = "";
		
        // if number formatting properly, append label
        if(value.contains(".")) {

            // this # can expect decimals (could be WIN PERCENTAGE just as an example)
            // 	so search for "1" as-is
            float fval = -1.0f;
            try {
                fval = Float.parseFloat(value);
            }
            catch(NumberFormatException nfe) { }
            // Only exactly 1 takes the singular label, so "1.0" is singular while "1.00001" and
            // "0.5" are plural.
            if(fval == 1.0)
            {
	            // When the chosen label is empty the description stays blank and the result ends
	            // with a trailing space after the value.
	            if (!TextUtils.isEmpty(singluarDesc)) {
		            desc = singluarDesc;
	            }
            }
            else
            {
	            if (!TextUtils.isEmpty(pluralDesc)) {
		            desc = pluralDesc;
	            }
            }
        }
        else {
            // assume its a whole # (would not expect decimals)
            //  so search for 1 as an int
            int ival = -1;
            try {
                ival = Integer.parseInt(value);
            }
            catch(NumberFormatException nfe) { }

            if(ival == 1)
            {
	            if (!TextUtils.isEmpty(singluarDesc)) {
		            desc = singluarDesc;
	            }
            }
            else
            {
	            if (!TextUtils.isEmpty(pluralDesc)) {
		            desc = pluralDesc;
	            }
            }
        }

		// Both description fields are never set by the constructors, so unless assigned elsewhere
		// the result is the value followed by a space.
		return (value + " "+desc);
	}
	/**
	 * Uses the same singular or plural choice as getContentDesc but returns only the label,
	 * without the value, and may be empty.
	 */
	public String getContentDescForLadder() {
		String desc = "";
		if(value.contains(".")) {

			// this # can expect decimals (could be WIN PERCENTAGE just as an example)
			// 	so search for "1" as-is
			float fval = -1.0f;
			try {
				fval = Float.parseFloat(value);
			}
			catch(NumberFormatException nfe) { }
			if(fval == 1.0)
			{
				if (!TextUtils.isEmpty(singluarDesc)) {
					desc = singluarDesc;
				}
			}
			else
			{
				if (!TextUtils.isEmpty(pluralDesc)) {
					desc = pluralDesc;
				}
			}
		}
		else {
			// assume its a whole # (would not expect decimals)
			//  so search for 1 as an int
			int ival = -1;
			try {
				ival = Integer.parseInt(value);
			}
			catch(NumberFormatException nfe) { }

			if(ival == 1)
			{
				if (!TextUtils.isEmpty(singluarDesc)) {
					desc = singluarDesc;
				}
			}
			else
			{
				if (!TextUtils.isEmpty(pluralDesc)) {
					desc = pluralDesc;
				}
			}
		}
		return desc;
	}
}
