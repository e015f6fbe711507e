package com.belravel.nba.mobile.custom.msg.hub.resolvers;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belravel.common.android.util.AbstractYcUrlResolver;
import com.belravel.common.android.util.YCUrl;
import com.belravel.nba.mobile.custom.msg.hub.activity.STMHubBarcodeActivity;
import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;

/**
 * Resolves the STH_CARD feature to the barcode screen, passing the member group's card URL.
 */
public class DiscountCardResolver extends AbstractYcUrlResolver {

	@Override
	public String[] getFeatures() {
		return new String[] { "STH_CARD" };
	}

	@Override
	public Intent resolve(YCUrl ycUrl, Context context) {
		parseYCUrl(ycUrl);
		

		Intent intent = new Intent(context, STMHubBarcodeActivity.class);
        if (!TextUtils.isEmpty(title)){
        	intent.putExtra("Ticket hub home activity title", title);
        }
		// The card URL is read from the member singleton at resolve time; it is only passed when a
		// member with a group is loaded.
		if (MemberDataSingleton.INSTANCE.getMember() != null
				&& MemberDataSingleton.INSTANCE.getMember().Group != null) {
			intent.putExtra("barcode url for item", MemberDataSingleton.INSTANCE.getMember().Group.CardUrl);
		}
        
		return intent;
	}

}
