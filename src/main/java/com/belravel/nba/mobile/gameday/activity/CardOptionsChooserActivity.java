/*
 * Shows a two-column grid of gameday experience choices, lets the user highlight one, and on
 * confirm saves the choice and opens the card list activity for it. onCreate copies intent extras
 * into fields before the superclass runs. getFullUrlObservable supplies the stored config URL and
 * getClazz names CardOptionsConfig, and onDataAvailable receives a CardOptionsConfig and installs
 * the grid adapter. The selectedItem field is shared between the adapter's tap handler and the
 * confirm handler. A full-screen instruction overlay appears until the user taps it once.
 */
package com.belravel.nba.mobile.gameday.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.belravel.common.android.loading.RxLoadingActivity;
import com.belravel.nba.mobile.gameday.data.CardOptionsConfig;
import com.belravel.nba.mobile.home.CardOptionsCardListActivity;
import com.belravel.nba.mobileapp.R;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import rx.Observable;

/**
 * Gameday Experience chooser activity allows the user to choose their gameday experience,
 * saves the selection and then opens CardOptionsCardListActivity for it
 **/

public class CardOptionsChooserActivity extends RxLoadingActivity<CardOptionsConfig> implements View.OnClickListener {
    RecyclerView recyclerView;
    TextView button;
    String configUrl, title, analyticsMajor, analyticsMinor;
    boolean showOptions;
    /**
     * Null until the user taps a card; each tap replaces it, and the confirm handler refuses a
     * null item or one whose path is empty.
     */
    CardOptionsConfig.GamedayConfigItem selectedItem;
    /**
     * Preference key for the chosen item's path, written together with GAMEDAY_TYPE_TITLE when the
     * user confirms.
     */
    public static final String GAMEDAY_TYPE_ID = "gameday experience chooser activity type id";
    /**
     * Intent extra key for the config URL; it is read in onCreate and passed on to the list
     * activity under a different key.
     */
    public static final String GAMEDAY_CONFIG_URL = "gameday experience chooser activity config url";
    public static final String GAMEDAY_TYPE_TITLE = "gameday experience chooser activity title";
    /**
     * Preference flag that becomes true only after the instruction overlay has been tapped away.
     */
    private static final String GAMEDAY_INSTRUCTIONS_SHOW = "gameday experience chooser activity instruction shown";


    @Override
    protected Observable<String> getFullUrlObservable() {
        // configUrl is read when the callable runs, not when this method is called, so it returns
        // whatever onCreate stored.
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return configUrl;
            }
        });
    }

    private class ExperienceAdapter extends RecyclerView.Adapter<ViewHolder> {
        private ArrayList<CardOptionsConfig.GamedayConfigItem> items;

        ExperienceAdapter(CardOptionsConfig config) {
            this.items = config.getItems();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                                      .inflate(R.layout.gameday_exp_item, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Picasso.with(CardOptionsChooserActivity.this).load(items.get(position).getImageUrl()).into(holder.iconView);
            holder.label.setText(items.get(position).getTitle());
            // Views are recycled, so the white branch is needed to clear a highlight left over
            // from another item; equals decides which card is selected.
            if (selectedItem != null && selectedItem.equals(items.get(position)))
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(CardOptionsChooserActivity.this, R.color.team_primary));
            else
                ((CardView) holder.itemView).setCardBackgroundColor(ContextCompat.getColor(CardOptionsChooserActivity.this, android.R.color.white));
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition is read at click time rather than capturing the bound
                    // position, because the holder may have been rebound to another item since.
                    selectedItem = items.get(holder.getAdapterPosition());
                    // Rebinds every card so the old selection loses its team color and the new one
                    // gains it.
                    notifyDataSetChanged();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private class ViewHolder extends RecyclerView.ViewHolder {
        ImageView iconView;
        TextView label;

        public ViewHolder(View itemView) {
            super(itemView);
            iconView = (ImageView) itemView.findViewById(R.id.gameday_exp_icon);
            label = (TextView) itemView.findViewById(R.id.gameday_exp_label);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        //Get URL for content
        if (getIntent().hasExtra(GAMEDAY_CONFIG_URL)) {
            configUrl = getIntent().getStringExtra(GAMEDAY_CONFIG_URL);
        }
        if (getIntent().hasExtra("activity title"))
            title = getIntent().getStringExtra("activity title");

        if (getIntent().hasExtra("analytics major"))
            analyticsMajor = getIntent().getStringExtra("analytics major");

        if (getIntent().hasExtra("analytics minor"))
            analyticsMinor = getIntent().getStringExtra("analytics minor");

        // showOptions stays false when the extra is absent.
        if (getIntent().hasExtra("cards show options"))
            showOptions = getIntent().getBooleanExtra("cards show options", false);

        super.onCreate(savedInstanceState);
        this.setTitle("");
        setContentView(R.layout.activity_gameday_exp);
        recyclerView = (RecyclerView) findViewById(R.id.gameday_exp_recycler_View);
        // Two columns; the null checks let a layout without these views still load.
        if (recyclerView != null)
            recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        button = (TextView) findViewById(R.id.gameday_confirm_button);
        if (button != null) {
            button.setOnClickListener(this);
        }

        final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // The overlay is shown on every visit until the flag is saved, which happens only on a
        // tap, so leaving without tapping shows it again next time.
        if (!preferences.getBoolean(GAMEDAY_INSTRUCTIONS_SHOW, false)) {
            // Attaching to the content root lets the overlay sit above the whole activity layout.
            final ViewGroup rootView = ((ViewGroup) superFindViewById(android.R.id.content));
            final View overlay = LayoutInflater.from(this).inflate(R.layout.instruction_overlay, rootView, false);
            ImageView imageView = (ImageView) overlay.findViewById(R.id.instruction_overlay_image_view);
            imageView.setImageDrawable(ContextCompat.getDrawable(this, R.drawable.card_options_select_overlay));
            rootView.addView(overlay);

            overlay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rootView.removeView(overlay);
                    preferences.edit().putBoolean(GAMEDAY_INSTRUCTIONS_SHOW, true).apply();
                }
            });
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == button.getId()) {
            //Save selection and go to list activity
            if (selectedItem != null && !TextUtils.isEmpty(selectedItem.getPath())) {
                // apply saves in the background, so the path and title are stored without blocking
                // the click.
                PreferenceManager.getDefaultSharedPreferences(this)
                                 .edit()
                                 .putString(GAMEDAY_TYPE_ID, selectedItem.getPath())
                                 .putString(GAMEDAY_TYPE_TITLE, selectedItem.getTitle())
                                 .apply();
                Intent i = new Intent(CardOptionsChooserActivity.this, CardOptionsCardListActivity.class);
                i.putExtra("loading path", selectedItem.getPath());
                i.putExtra("card options config file location", configUrl);
                i.putExtra("activity title", title);
                // The list activity is always told to show options, whatever value this activity
                // received.
                i.putExtra("cards show options", true);
                // Analytics labels are forwarded only when non-empty, so the list activity sees no
                // extra rather than an empty one.
                if (!TextUtils.isEmpty(analyticsMajor))
                    i.putExtra("analytics major", analyticsMajor);
                if (!TextUtils.isEmpty(analyticsMinor))
                    i.putExtra("analytics minor", analyticsMinor);
                startActivity(i);
                // Finishing removes the chooser, so Back from the list does not return here.
                finish();
            } else {
                new AlertDialog.Builder(this).setTitle(R.string.error)
                                             .setMessage("Must select your fan type for gameday experience")
                                             .setPositiveButton(com.belravel.nbamoji.R.string.ok, new DialogInterface.OnClickListener() {
                                                 @Override
                                                 public void onClick(DialogInterface dialog, int id) {
                                                     dialog.cancel();
                                                 }
                                             }).create().show();

            }
        }
        // Runs for every click, including confirm clicks that started the list activity.
        super.onClick(v);
    }

    @Override
    protected void onDataAvailable(CardOptionsConfig config) {
        // A new adapter is built for each config delivered; selectedItem persists across them and
        // is matched by equals.
        ExperienceAdapter adapter = new ExperienceAdapter(config);
        recyclerView.setAdapter(adapter);
        // The spinner is hidden only after the adapter is attached, so the grid is in place when
        // it disappears.
        hideSpinner();
    }

    @Override
    protected Class getClazz() {
        return CardOptionsConfig.class;
    }
}
