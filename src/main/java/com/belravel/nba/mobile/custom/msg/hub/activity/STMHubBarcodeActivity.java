/*
 * Extends the barcode screen so it shows the loaded member's full name above the barcode and the
 * member's account number below it. Both values are read from MemberDataSingleton after the base
 * class has finished its setup.
 */
package com.belravel.nba.mobile.custom.msg.hub.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.belravel.nba.mobile.custom.msg.hub.data.MemberDataSingleton;
import com.belravel.nba.mobile.tickets.hub.STHBarcodeActivity;
import com.belravel.nba.mobileapp.R;

public class STMHubBarcodeActivity extends STHBarcodeActivity
{

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        // Runs first so the views found below already exist.
        super.onCreate(savedInstanceState);

        TextView nmText = (TextView) findViewById(R.id.barcode_text_top);
        TextView txText = (TextView) findViewById(R.id.barcode_text_bottom);

        // Empty values, or no member loaded, leave the layout's default text in place.
        if (MemberDataSingleton.INSTANCE.getMember() != null && !TextUtils.isEmpty(MemberDataSingleton.INSTANCE.getMember().FullName))
        {
            nmText.setText(MemberDataSingleton.INSTANCE.getMember().FullName);
        }

        if (MemberDataSingleton.INSTANCE.getMember() != null && !TextUtils.isEmpty(MemberDataSingleton.INSTANCE.getMember().VeritixAccountNumber))
        {
            txText.setText(MemberDataSingleton.INSTANCE.getMember().VeritixAccountNumber);
        }
    }

}
