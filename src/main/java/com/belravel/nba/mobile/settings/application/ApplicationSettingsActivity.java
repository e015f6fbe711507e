/*
 * Builds the settings screen as a vertical list of header rows and setting rows, in the order
 * notifications, custom settings, accounts, about. Before the list is built, onCreate registers
 * the LOCATION setting once per process. When the screen is opened from the notifications popup,
 * onCreate also opts the device into push. Each setting row loads and saves its own value through
 * loadSetting and saveSetting: the push row goes through BetterC2DMManager and the location row
 * through a private preferences file. The version row counts taps in an instance field to reach
 * the hidden settings.
 */
package com.belravel.nba.mobile.settings.application;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.nba.mobile.accounts.BelravelAccountManager;
import com.belravel.nba.mobile.accounts.LinkAccountActivity;
import com.belravel.nba.mobile.c2dm.BetterC2DMManager;
import com.belravel.nba.mobileapp.R;

/**
 * The app's settings: push notifications, the custom settings of CustomSettingsManager (location
 * among them), linked accounts, and the app version, which opens the hidden settings when tapped
 * seven times and the environment settings when pressed long.
 */
public class ApplicationSettingsActivity extends YinzMenuActivity
{
    public static final String EXTRA_NOTIFICATIONS_ENABLED = "Notifications enabled from popup";
    private static final String PREFS = "Application settings";
    private static final int TAPS_FOR_HIDDEN_SETTINGS = 7;

    /** A row of the settings list: a header, or a setting that draws its own row. */
    public static class ApplicationSettingsRow
    {
        public enum Type { HEADER, CUSTOM }

        public String header;
        public Type type;

        public ApplicationSettingsRow(String header, Type type)
        {
            this.header = header;
            this.type = type;
        }
    }

    /**
     * A process-wide flag that makes registerDefaultSettings add the LOCATION setting only on its
     * first call.
     */
    private static boolean defaultSettingsRegistered;

    /** The LOCATION setting that the onboarding pages turn on and off, kept in the preferences. */
    public static void registerDefaultSettings(final Context context)
    {
        if (defaultSettingsRegistered)
            return;
        defaultSettingsRegistered = true;
        // The preferences come from the application context; the LOCATION value is stored under
        // the CustomSettingsManager.LOCATION key and reads as false until it is first saved.
        final SharedPreferences prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        CustomSettingsManager.addCustomSetting(CustomSettingsManager.LOCATION, new CustomSettingsManager.CustomBooleanSetting("LOCATION SERVICES") {
            @Override
            public void loadSetting() {
                currentSettingValue = prefs.getBoolean(CustomSettingsManager.LOCATION, false);
            }

            @Override
            public void saveSetting() {
                prefs.edit().putBoolean(CustomSettingsManager.LOCATION, currentSettingValue).apply();
            }
        });
    }

    private int versionTaps;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Registered before super.onCreate, so the LOCATION setting is already in
        // CustomSettingsManager when populateViews lists the custom settings.
        registerDefaultSettings(this);
        // Arriving with the extra set opts into push before the screen is set up; without the
        // extra, nothing changes.
        if (getIntent().getBooleanExtra(EXTRA_NOTIFICATIONS_ENABLED, false))
            BetterC2DMManager.optIn(true, null);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void populateViews()
    {
        setContentView(R.layout.application_settings_activity);
        LinearLayout list = (LinearLayout) findViewById(R.id.settings_list);

        addHeader(list, "NOTIFICATIONS");
        // The push row reads its state from the current registration, and saving it opts in or out
        // to match.
        list.addView(new CustomSettingsManager.CustomBooleanSetting("PUSH NOTIFICATIONS") {
            @Override
            public void loadSetting() {
                currentSettingValue = BetterC2DMManager.isRegistered();
            }

            @Override
            public void saveSetting() {
                BetterC2DMManager.optIn(currentSettingValue, null);
            }
        }.getSettingsRow(inflate, format));

        // The SETTINGS header appears only when there is at least one custom setting to show under
        // it.
        if (CustomSettingsManager.hasCustomSettings())
        {
            addHeader(list, "SETTINGS");
            for (CustomSettingsManager.CustomSetting setting : CustomSettingsManager.getCustomSettings())
                list.addView(setting.getSettingsRow(inflate, format));
        }

        // The accounts section needs a loaded config with at least one account.
        if (BelravelAccountManager.getConfig() != null && !BelravelAccountManager.getConfig().accounts.isEmpty())
        {
            addHeader(list, "ACCOUNTS");
            list.addView(new CustomSettingsManager.CustomButtonSetting("LINKED ACCOUNTS", "MANAGE", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ApplicationSettingsActivity.this, LinkAccountActivity.class);
                    intent.putExtra(LinkAccountActivity.EXTRA_ACCOUNTS_CONFIG, BelravelAccountManager.getConfig());
                    startActivityForResult(intent, LinkAccountActivity.REQUEST_CODE_ACCOUNT_LINK);
                }
            }) {
                // The button keeps no value, so load and save do nothing; it only opens
                // LinkAccountActivity with the config, for a result under
                // REQUEST_CODE_ACCOUNT_LINK.
                @Override
                public void loadSetting() {}

                @Override
                public void saveSetting() {}
            }.getSettingsRow(inflate, format));
        }

        addHeader(list, "ABOUT");
        TextView version = (TextView) inflate.inflate(R.layout.settings_version_row, list, false);
        version.setText("VERSION " + versionName());
        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The seventh tap opens the hidden settings and resets the count, so taps 8 to 14
                // open them again. The count lives in this instance, so each new activity starts
                // from zero.
                if (++versionTaps == TAPS_FOR_HIDDEN_SETTINGS) {
                    versionTaps = 0;
                    startActivity(new Intent(ApplicationSettingsActivity.this, HiddenSettingsActivity.class));
                }
            }
        });
        // a long press opens the environment settings (the base-URL override)
        version.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                startActivity(EnvironmentSettingsActivity.createIntent(ApplicationSettingsActivity.this));
                // Returning true consumes the long press, so it does not also count as a tap.
                return true;
            }
        });
        list.addView(version);
    }

    private void addHeader(LinearLayout list, String text)
    {
        // Inflated against the list without attaching, so the row gets the list's layout params
        // and is added only once, by addView.
        View row = inflate.inflate(R.layout.table_header_row, list, false);
        format.formatTextView(row, R.id.table_header_row_text, text);
        list.addView(row);
    }

    private String versionName()
    {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            // A missing version name, or a package lookup that fails, gives an empty string, so
            // the row reads just VERSION.
            return info.versionName == null ? "" : info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    @Override
    public String getAnalyticsMajorString()
    {
        return "SETTINGS";
    }
}
