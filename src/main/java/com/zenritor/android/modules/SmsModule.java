package com.zenritor.android.modules;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Telephony;

public class SmsModule {

    Context context;

    public SmsModule(Context context) {
        this.context = context;
    }

    /**
     * Opens a composer with the text filled in. The user still sends it.
     */
    public void sendMessage(String number, String message) {

        Intent smsIntent;
        int version = Build.VERSION.SDK_INT;

        // KitKat (API level 19) and above
        if (version >= 19) {
            String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(context);
            // Encoding keeps characters such as '+' or spaces from breaking the URI. For example,
            // "+1 555" becomes "%2B1%20555".
            Uri smsUri = Uri.parse("smsto:" + Uri.encode(number));
            smsIntent = new Intent(Intent.ACTION_SENDTO, smsUri);
            smsIntent.putExtra("sms_body", message);

            // Can be null in case that there is no default, then the user would be able to choose
            // any app that supports this intent.
            if (defaultSmsPackageName != null) {
                smsIntent.setPackage(defaultSmsPackageName);
            }
        }
        // Older version (before API Level 19)
        else {
            smsIntent = new Intent(android.content.Intent.ACTION_VIEW);
            smsIntent.setType("vnd.android-dir/mms-sms");
            smsIntent.putExtra("address" , number);
            smsIntent.putExtra("sms_body", message);
        }

        // Throws ActivityNotFoundException when no app handles the intent.
        context.startActivity(smsIntent);

    }
}
