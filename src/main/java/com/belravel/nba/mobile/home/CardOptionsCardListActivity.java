/*
 * Extends the card list with an action-bar button that replaces this screen with the card options
 * chooser. The chooser's config URL and page title are passed along from this activity's own
 * extras. On first launch a one-time instruction overlay covers the content until the user taps
 * it.
 */
package com.belravel.nba.mobile.home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belravel.nba.mobile.gameday.activity.CardOptionsChooserActivity;
import com.belravel.nba.mobileapp.R;

/** Card list with a menu button that opens the card options chooser to update the options.
 */
public class CardOptionsCardListActivity extends CardListActivity
{

    public static final String CONFIG_FILE_LOCATION = "card options config file location";
    public static final String CONFIG_PAGE_TITLE = "card options config page title";
    public static final String SHOW_OPTIONS = "cards show options";
    /**
     * SharedPreferences key recording that the instruction overlay has been dismissed.
     */
    private static final String CARD_OPTIONS_LIST_INSTRUCTIONS_SHOW = "card options list activity instruction shown";

    private String configUrl;
    private String configPageTitle;
    private MenuItem menuItem;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Extras are read before super.onCreate, in the same order CardListActivity uses for its
        // own extras.
        if (getIntent() != null && getIntent().getExtras() != null)
        {
            Bundle args = getIntent().getExtras();
            if (args.containsKey(CONFIG_FILE_LOCATION))
                configUrl = args.getString(CONFIG_FILE_LOCATION);
            if (args.containsKey(CONFIG_PAGE_TITLE))
                configPageTitle = args.getString(CONFIG_PAGE_TITLE);
        }

        super.onCreate(savedInstanceState);

        // Instruction overlay. Show the first time, then never show again
        final SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        // The flag is written only in the tap handler, so leaving without tapping shows the
        // overlay again on the next launch. Adding it to the window's content view lets it lie
        // over the whole layout.
        if (!sp.getBoolean(CARD_OPTIONS_LIST_INSTRUCTIONS_SHOW, false))
        {
            final ViewGroup rootView = (ViewGroup) superFindViewById(android.R.id.content);
            final View view = LayoutInflater.from(this).inflate(R.layout.instruction_overlay, rootView, false);
            ImageView iv = (ImageView) view.findViewById(R.id.instruction_overlay_image_view);
            iv.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.card_options_page_overlay));
            rootView.addView(view);
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    rootView.removeView(view);
                    sp.edit().putBoolean(CARD_OPTIONS_LIST_INSTRUCTIONS_SHOW, true).apply();
                }
            });

        }


    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.card_options_menu, menu);

        // The item is kept so onOptionsItemSelected can match its id; that match requires this
        // method to have run first.
        menuItem = menu.findItem(R.id.edit_cards_button);
        tintMenuIcon(this, menuItem);

		return true;
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {


		if (item.getItemId() == menuItem.getItemId())
        {
            final Intent intent = new Intent(this, CardOptionsChooserActivity.class);
            // The config URL and title are added only when non-empty. finish() closes this list
            // once the chooser has started, and the item is still passed on to the superclass.
            if (!TextUtils.isEmpty(configUrl))
                intent.putExtra("gameday experience chooser activity config url", configUrl);
            if (!TextUtils.isEmpty(configPageTitle))
                intent.putExtra(ACTIVITY_TITLE, configPageTitle);
            startActivity(intent);
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
