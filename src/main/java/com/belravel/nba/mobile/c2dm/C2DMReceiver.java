/*
 * Handles C2DM broadcasts. REGISTRATION intents are sorted by their extras into an error, an
 * unregistration, or a new registration id. The latter two keep BetterC2DMManager.REGISTRATION_KEY
 * and the private preferences entry in step, then report onRegistrationComplete with false or
 * true. RECEIVE intents go straight to BetterC2DMManager.handleIncomingMessage, and any other
 * action is ignored.
 */
package com.belravel.nba.mobile.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import com.belravel.common.android.util.DLog;

public class C2DMReceiver extends BroadcastReceiver {


  @Override
  public void onReceive(Context context, Intent intent) {
    DLog.v("Calling onReceive in C2DM Receiver");
    
    if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())) {
      handleRegistration(context, intent);

    } else if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
      handleMessage(context, intent);
     
    }
  }
  
  private void handleRegistration(Context context, Intent intent) {
    String registrationId = intent.getStringExtra("registration_id");

      // The error check comes first, so an intent carrying both an error and a registration_id is
      // handled as a failure.
      String error = intent.getStringExtra("error");
      if (error != null) {
          Bundle b = intent.getExtras();
          for (String key : b.keySet()) {
              DLog.v("Key found: " + key + " value: " + b.getSerializable(key) + " class: " + b.getSerializable(key).getClass());
          }
          DLog.v("registration failed");
          // Maps the error string to 0–5. An empty or unrecognised error leaves -1, so the switch
          // below logs nothing for it, yet onRegistrationError still runs.
          int ord = -1;
          final String err = intent.getStringExtra("error");
          if (!TextUtils.isEmpty(err)) {
              switch (err) {
                  case "SERVICE_NOT_AVAILABLE":
                      ord = 0;
                      break;
                  case "ACCOUNT_MISSING":
                      ord = 1;
                      break;
                  case "AUTHENTICATION_FAILED":
                      ord = 2;
                      break;
                  case "TOO_MANY_REGISTRATIONS":
                      ord = 3;
                      break;
                  case "INVALID_SENDER":
                      ord = 4;
                      break;
                  case "PHONE_REGISTRATION_ERROR":
                      ord = 5;
                      break;
              }
          }
          switch (ord) {
              case 0:
                  DLog.v("SERVICE_NOT_AVAILABLE");
                  break;
              case 1:
                  DLog.v("ACCOUNT_MISSING");
                  break;
              case 2:
                  DLog.v("AUTHENTICATION_FAILED");
                  break;
              case 3:
                  DLog.v("TOO_MANY_REGISTRATIONS");
                  break;
              case 4:
                  DLog.v("INVALID_SENDER");
                  break;
              case 5:
                  DLog.v("PHONE_REGISTRATION_ERROR");
                  break;
          }
          BetterC2DMManager.onRegistrationError();
      } else if (intent.getStringExtra("unregistered") != null) {
          Bundle b = intent.getExtras();
          for (String key : b.keySet()) {
              DLog.v("Key found: " + key + " value: " + b.getSerializable(key) + " class: " + b.getSerializable(key).getClass());
          }
          DLog.v("unregistered");
          // Clears the in-memory key here and the stored key just below, so neither keeps a key
          // after unregistration.
          BetterC2DMManager.REGISTRATION_KEY = null;

          //reset the preference saved locally
          SharedPreferences.Editor pref = context.getSharedPreferences("C2DM Preferences File Name", Context.MODE_PRIVATE).edit();
          pref.remove("Pref Registration Key");
          pref.apply();

          BetterC2DMManager.onRegistrationComplete(false);
      } else if (registrationId != null) {
          DLog.v("Registration successful!: " + registrationId);

                    /* Place new ID in application variable
                       and set it as the current registration ID.*/
          BetterC2DMManager.REGISTRATION_KEY = registrationId;

          //preferences
          SharedPreferences.Editor pref = context.getSharedPreferences("C2DM Preferences File Name", Context.MODE_PRIVATE).edit();
          // Stored under the same file and key that the unregistered branch removes.
          pref.putString("Pref Registration Key", BetterC2DMManager.REGISTRATION_KEY);
          pref.apply();

          BetterC2DMManager.onRegistrationComplete(true);
      }
  }
  
  private void handleMessage(Context context, Intent intent) {
    BetterC2DMManager.handleIncomingMessage(context, intent);
  }
}
