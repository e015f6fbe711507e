/*
 * Maps the single GETTING_TO_THE_GARDEN feature key to the Getting to the Garden screen.
 */
package com.belravel.nba.mobile.custom.msg;

import android.content.Context;
import android.content.Intent;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;

/**
 * URL Resolver for the "GTTG" feature
 */
public class GettingToTheGardenResolver extends AbstractYcUrlResolver
{
	@Override
	public String[] getFeatures() { return new String[] {"GETTING_TO_THE_GARDEN"}; }

	@Override
	public Intent resolve(YCUrl url, Context context) 
	{
		// The url and its parameters are ignored; every match opens the same activity.
		return new Intent(context,MSGGettingToTheGardenActivity.class);
	}
}
