/*
 * Lets the user pick which server the app talks to by writing the base-URL override in BaseConfig.
 * A spinner switches between no override ("Production") and the test URL resource ("Test"). A text
 * field and its button set any typed URL, or clear the override when the field is empty, and then
 * close the screen. Views are bound through ButterKnife in populateViews, so the bound fields are
 * null before it runs.
 */
package com.belravel.nba.mobile.settings.application;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.nba.mobileapp.R;

public class EnvironmentSettingsActivity extends YinzMenuActivity
{

		public static final String TAG = EnvironmentSettingsActivity.class.getSimpleName();

		/**
		 * Static text placed in the custom base URL field each time the views are populated.
		 */
		public static String baseUrlSet = "";

		@BindView(R.id.environment_spinner) Spinner spinner;
		@BindView(R.id.custom_endpoint) EditText customEndpoint;
		@BindView(R.id.base_button) Button customBaseUrlButton;
		@BindView(R.id.custom_baseurl) EditText customBaseUrl;
		@BindView(R.id.enter_button) Button enterButton;

		private UrlSettingsManager mUrlSettingsManager;
		private boolean firstTime = true;

		public static Intent createIntent(Context context)
		{
			return new Intent(context, EnvironmentSettingsActivity.class);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			mUrlSettingsManager = UrlSettingsManager.getInstance();
			super.onCreate(savedInstanceState);

		}


		@Override
		protected void populateViews()
		{
			setContentView(R.layout.environment_settings_activity);

			ButterKnife.bind(this);

			final ArrayAdapter adapter = ArrayAdapter.createFromResource(this, R.array.environments_array, android.R.layout.simple_spinner_item);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

			spinner.setAdapter(adapter);

			// Reflects the current override: the spinner starts at position 1 only when the
			// override is on and equals the test URL resource; otherwise it stays at position 0.
			if (BaseConfig.OVERRIDE_BASE_URL && !TextUtils.isEmpty(BaseConfig.getOverridenBaseUrl()) && BaseConfig.getOverridenBaseUrl().equals(getString(R.string.test_base_url))) {
				spinner.setSelection(1);
			}

			customBaseUrl.setText(baseUrlSet);

			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
				{
				    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
				    {
				    	// ignore the initial selection callback fired when the listener is attached
				    	if (firstTime)
				    	{
				    		firstTime = false;
				    		return;
						}

						// Labels other than "Production" and "Test" leave BaseConfig unchanged.
						if (adapter.getItem(position) != null) {

							// Production clears both the flag and the stored URL; Test sets the
							// flag and the test URL resource together.
							if ("Production".equals(adapter.getItem(position))) {
								BaseConfig.OVERRIDE_BASE_URL = false;
								BaseConfig.setOverridenBaseUrl(null);
							} else if ("Test".equals(adapter.getItem(position))) {
								BaseConfig.OVERRIDE_BASE_URL = true;
								BaseConfig.setOverridenBaseUrl(getString(R.string.test_base_url));
							}

						}
				    }

				    public void onNothingSelected(AdapterView<?> parent)
						{
				    }
				});
		}

		@OnClick(R.id.enter_button)
		void onClickEnter() {
		}

		@OnClick(R.id.base_button)
		void onBaseClickEnter() {

			String baseUrlText = customBaseUrl.getText().toString();

			// Empty text clears the override, so submitting a blank field undoes an earlier custom
			// URL; any other text is used exactly as typed, with no trimming.
			if (TextUtils.isEmpty(baseUrlText)) {
				BaseConfig.OVERRIDE_BASE_URL = false;
				BaseConfig.setOverridenBaseUrl(null);
			} else {
				BaseConfig.OVERRIDE_BASE_URL = true;
				BaseConfig.setOverridenBaseUrl(baseUrlText);
			}
			customBaseUrl.setText(baseUrlText);
			// Leaves the screen once the new override is in place.
			onBackPressed();
		}
}
