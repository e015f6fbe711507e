package com.belravel.common.android.util;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

/**
 * BelraVel URI format has a multitude of features, as well as resource types, that different BelraVel apps may or may not support.
 * It would be far too restrictive to bake these in at the BelraVel common library level.
 *
 * If you need to add support for a new BelraVel URL feature, subclass from this class.
 *
 */

public abstract class AbstractYcUrlResolver {

	/** A special Intent action which tells YinzMenuActivity to defer resolving the intent to an external integration (such as an ad.) **/
	public static final String DeferExternalIntentAction = "Defer resolving to external integrations";

	/** The title parameter from the YCUrl **/
	protected String title;
	/** The url param from the YCUrl. This should contain a valid, fully escaped url. **/
	protected String url;
	/** The path param from the YCUrl. **/
	protected String path;
	/** The feature type found in the YCUrl. The feature will be one of the features returned from {@link #getFeatures()}**/
	protected String feature;
	/** The major resource. **/
	protected String majorResource;
	/** The minor resource. **/
	protected String minorResource;
	/** The disableIdleTimer param from the YCUrl. **/
	protected String disableIdleTimer;
	/** The id parameter from the YCUrl. **/
	protected String id;

    /** Resolve an {@link Intent} from a YC Url.
	 * @param url The matching YC_URL Uri to this activity.
	 * @param context The current activity context.
	 * @return A deep-link {@link Intent} which should correspond with this YC Url, or null
	 */
	public abstract Intent resolve(YCUrl url, Context context);

	/**
	 * Specifies the features that this resolver handles. You can add more than one feature per resolver.
	 *
	 * @return An array of strings of the features
	 */
	public abstract String[] getFeatures();

	/**
	 * Parse the YC_URL into the local defined params.
	 * @param yc_url The YC Url to parse
     */
	protected void parseYCUrl(YCUrl yc_url){

		// The first path segment selects the feature; every other value comes from query
		// parameters and stays null when absent.
		this.feature = yc_url.getFirstPathSegment();
		DLog.v("YCUrlResolver","feature found: "+feature);

		majorResource = yc_url.getQueryParameter("majorResource");
		minorResource = yc_url.getQueryParameter("minorResource");
		title = yc_url.getQueryParameter("title");
		path = yc_url.getQueryParameter("path");
		disableIdleTimer = yc_url.getQueryParameter("disableIdleTimer");
		id = yc_url.getQueryParameter("id");
		// "androidUrl" takes priority over the generic "url" when both are present.
		url = yc_url.getQueryParameter("androidUrl");
		if(TextUtils.isEmpty(url)){
			url = yc_url.getQueryParameter("url");
		}
		// fall back to alternate resource parameter names
		if(TextUtils.isEmpty(majorResource)){
			majorResource = yc_url.getQueryParameter("resourceMajor");
		}
		if(TextUtils.isEmpty(majorResource)){
			majorResource = yc_url.getQueryParameter("resMajor");
		}
		if(TextUtils.isEmpty(minorResource)){
			minorResource = yc_url.getQueryParameter("resourceMinor");
		}
		if(TextUtils.isEmpty(minorResource)){
			minorResource = yc_url.getQueryParameter("resMinor");
		}
	}

	/**
	 * Returns a bare intent carrying only the defer action, which YinzMenuActivity reads as a
	 * signal to hand resolution to an external integration.
	 */
	protected static Intent getDeferToIntegrationIntent() {
		return new Intent(DeferExternalIntentAction);
	}

}
