package com.valtetro.android;

/**
 * Keeps preferences without splitting up into build types
 */
public class Preferences
{
	/** Default: false */
	public static final boolean USE_TEST_API = false;
        /**
         * Shows chase in payments when enabled
         */
	public static final boolean showChase = false;
	/** Default: false */
	public static final boolean USES_ONLY_GUEST_CHECKOUTS = false;

	/**
	 * Minimum length for the password on the sign up screen.
	 */
	public static final int SIGNUP_MIN_CHARACTER_COUNT = 8;
        /**
         * Follows the build type, unlike the fixed flags above.
         */
        public static final boolean DEBUG = BuildConfig.DEBUG;
}
