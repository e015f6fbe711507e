/*
 * Fragment that offers drinks in two modes: build-your-own, where the user picks an alcoholic
 * mixer in a centred Gallery and then hands it with the non-alcoholic mixers to the host activity,
 * and a RecyclerView list of pre-built drinks. onCreateView reads the cart, counter, items, seat
 * and venue from AppUtil's shared data store. It then applies tab colours and counts item types to
 * decide whether the tab bar shows and which mode opens first. Both modes rebuild their lists from
 * mAllItems each time their tab is tapped. Tapping a pre-built drink stores the current data back
 * in AppUtil's store and opens ItemDetailsActivity through the host activity. updateValues,
 * updateCartInfo and updateSeat let the host replace the state later.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.widget.AlcoholAdapter;
import com.valtetro.android.widget.ItemListAdapter;

import java.util.ArrayList;

public class BuildDrinkFragment extends Fragment {
    /**
     * Every view lookup goes through this root, so the helper methods only work after onCreateView
     * has inflated it.
     */
    private View mRoot;
    /**
     * Stays null unless the host activity implements BuildDrinkDetailListner.
     */
    private BuildDrinkDetailListner mListener;
    /**
     * Stays null unless the host activity implements the interface; it is handed as is to each new
     * ItemListAdapter.
     */
    private MenuFragment.AddRemoveItemListener mAddRemoveListener;
    private Venue mStadium;
    private Counter mCounter;
    private CartInfo mCartInfo;
    /**
     * Full item list; each tab filters it by getType into its own list.
     */
    private ArrayList<Item> mAllItems;
    private Gallery mGallery;
    private ItemListAdapter mAdapter;
    private Context mContext;
    private Dialog mPg;
    private AlcoholAdapter mAlcoholAdapter;
    /**
     * Rebuilt by separateItems; the gallery adapter is built on mAlcoholItems, so the gallery
     * position in SelectListener indexes straight into it.
     */
    private ArrayList<Item> mAlcoholItems, mMixerItems;
    private SeatInfo mSeatInfo;
    /**
     * The alcohol item the gallery last reported as selected; null until the gallery fires its
     * first selection.
     */
    private Item mSelectedItem;
    /**
     * Filled by checkTopTabs: mMixerCount counts MIXER items with is_alcohol 1, and
     * mMixerBuiltCount counts MIXER_BUILT items.
     */
    private int mMixerCount = 0, mMixerBuiltCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.build_drink_fragment, container, false);
        mContext = getActivity();
        // These values come from AppUtil's shared store rather than fragment arguments, so they
        // are whatever was stored under each key when the view is created.
        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mAllItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        if (getActivity() instanceof BuildDrinkDetailListner)
            mListener = (BuildDrinkDetailListner) getActivity();
        if (getActivity() instanceof MenuFragment.AddRemoveItemListener)
            mAddRemoveListener = (MenuFragment.AddRemoveItemListener) getActivity();
        // Theme-attribute colours are set first and the colour-configurator colours second, so the
        // configurator's values are the ones applied last. checkTopTabs must run before initViews
        // because initViews branches on the counts it fills.
        initSelectorsForViews();
        setViewColorsFromColorConfigurator();
        checkTopTabs(mAllItems);
        initViews();
        return mRoot;
    }

    /**
     * Finds the gallery, wires the three click listeners, and opens the build mode when any
     * alcoholic mixer exists, or the pre-built mode only when there are none. For example, 2
     * alcoholic MIXER items and 3 MIXER_BUILT items open the build tab. With neither count above
     * zero, no list is filled.
     */
    private void initViews() {
        mGallery = (Gallery) mRoot.findViewById(R.id.gallery);

        // Default state before the branch: pre-built list hidden, alcohol picker shown.
        mRoot.findViewById(R.id.lv).setVisibility(View.GONE);
        mRoot.findViewById(R.id.alcohol_layout).setVisibility(View.VISIBLE);
        if (mMixerCount > 0) {
            separateItems(mAllItems);
            onTabBuildDrinkClick();
        } else if (mMixerBuiltCount > 0) {
            preBuiltDrinks(mAllItems);
            onTabPreBuilt();
        }
        mRoot.findViewById(R.id.tab_build_drink).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // Each tap rebuilds the lists and a new AlcoholAdapter, so the gallery
                        // returns to its middle item.
                        separateItems(mAllItems);
                        onTabBuildDrinkClick();
                    }
                });
        mRoot.findViewById(R.id.tab_pre_built).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {

                        preBuiltDrinks(mAllItems);
                        onTabPreBuilt();
                    }
                });
        mRoot.findViewById(R.id.btn_next_step).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Passes the item the gallery last selected and the mixer list from the latest
                // separateItems call.
                mListener.showBuildDrinkListener(mSelectedItem, mMixerItems);
            }
        });
    }

    /**
     * Builds the tab buttons' text and background selectors from theme attributes; the selected
     * state is toggled by the two tab methods.
     */
    private void initSelectorsForViews() {
        int btnSelTextColor = AppUtil.getColorFromThemeAttributes(mContext, R.attr.foodTypeTabSelectedTextColor);
        int btnNorTextColor = AppUtil.getColorFromThemeAttributes(mContext, R.attr.foodTypeTabTextColor);
        AppUtil.setBtnTextColorDrawable((Button) mRoot.findViewById(R.id.tab_build_drink), btnSelTextColor, btnNorTextColor);
        AppUtil.setBtnTextColorDrawable((Button) mRoot.findViewById(R.id.tab_pre_built), btnSelTextColor, btnNorTextColor);
        int btnSelectedBg = AppUtil.getColorFromThemeAttributes(mContext, R.attr.menuSectionSelectedColor);
        int btnNormalBg = AppUtil.getColorFromThemeAttributes(mContext, R.attr.menuSectionNormalColor);
        AppUtil.setBtnDrawable((Button) mRoot.findViewById(R.id.tab_build_drink), btnSelectedBg, btnNormalBg);
        AppUtil.setBtnDrawable((Button) mRoot.findViewById(R.id.tab_pre_built), btnSelectedBg, btnNormalBg);
    }

    /**
     * Applies the session's colour configurator to the tabs, background, alcohol name and price
     * labels and the next-step button.
     */
    private void setViewColorsFromColorConfigurator() {
        int btnSelTextColor = AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getFoodTypeTabSelectedTextColor();
        int btnNorTextColor = AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getFoodTypeTabTextColor();
        AppUtil.setBtnTextColorDrawable((Button) mRoot.findViewById(R.id.tab_build_drink), btnSelTextColor, btnNorTextColor);
        AppUtil.setBtnTextColorDrawable((Button) mRoot.findViewById(R.id.tab_pre_built), btnSelTextColor, btnNorTextColor);
        int btnSelectedBg = AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getMenuSectionSelectedColor();
        int btnNormalBg = AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getMenuSectionNormalColor();
        AppUtil.setBtnDrawable((Button) mRoot.findViewById(R.id.tab_build_drink), btnSelectedBg, btnNormalBg);
        AppUtil.setBtnDrawable((Button) mRoot.findViewById(R.id.tab_pre_built), btnSelectedBg, btnNormalBg);
        mRoot.findViewById(R.id.rootView).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBackgroundColor());
        ((TextView) mRoot.findViewById(R.id.alcohol_name)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getBuildADrink().getBuildDrinkLabelsTextColor());
        ((TextView) mRoot.findViewById(R.id.alcohol_price)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getBuildADrink().getBuildDrinkLabelsTextColor());
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.btn_next_step), mContext);
        ((Button) mRoot.findViewById(R.id.btn_next_step)).setTextColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBasicButtonTextColor());
    }

    /**
     * Shows the alcohol picker and marks the build tab as selected.
     */
    private void onTabBuildDrinkClick() {
        mRoot.findViewById(R.id.lv).setVisibility(View.GONE);
        mRoot.findViewById(R.id.alcohol_layout).setVisibility(View.VISIBLE);
        // This runs after separateItems, so it decides next_step_layout's visibility: it shows
        // whenever an AlcoholAdapter was created by any earlier separateItems call.
        if (mAlcoholAdapter != null)
            mRoot.findViewById(R.id.next_step_layout).setVisibility(View.VISIBLE);
        else mRoot.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        // setSelected switches the tab buttons between the selected and normal colours from their
        // selectors.
        mRoot.findViewById(R.id.tab_build_drink).setSelected(true);
        mRoot.findViewById(R.id.tab_pre_built).setSelected(false);
    }

    /**
     * Shows the pre-built list and hides the picker and the next-step bar.
     */
    private void onTabPreBuilt() {
        mRoot.findViewById(R.id.lv).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.alcohol_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.tab_build_drink).setSelected(false);
        mRoot.findViewById(R.id.tab_pre_built).setSelected(true);
    }

    /**
     * Counts item types to decide whether the tab bar is shown. Items with a null type and
     * non-alcoholic MIXER items are not counted, and the counts are added to without being reset.
     * For example, [MIXER alcohol 1, MIXER alcohol 0, MIXER_BUILT] gives mMixerCount 1 and
     * mMixerBuiltCount 1.
     */
    private void checkTopTabs(ArrayList<Item> allItems) {
        if (allItems != null && allItems.size() > 0) {
            for (int i = 0; i < allItems.size(); i++) {
                Item item = allItems.get(i);
                if (item.getType() != null && item.getType().equals("MIXER_BUILT")) {
                    mMixerBuiltCount++;
                } else if (item.getType() != null && item.getType().equals("MIXER")) {
                    if (item.getIs_alcohol() == 1) mMixerCount++;
                }
            }
        }
        // The tab bar appears only when both kinds exist; otherwise only the mode that initViews
        // opened can be reached.
        if (mMixerCount > 0 && mMixerBuiltCount > 0)
            mRoot.findViewById(R.id.drinks_buttons).setVisibility(View.VISIBLE);
        else
            mRoot.findViewById(R.id.drinks_buttons).setVisibility(View.GONE);
    }

    /**
     * Splits MIXER items into alcoholic (is_alcohol 1) and mixer (any other value) lists; other
     * types are ignored, and calling equals on the literal handles a null type. A null or empty
     * list leaves the previous lists and adapter in place.
     */
    private void separateItems(ArrayList<Item> allItems) {
        if (allItems != null && allItems.size() > 0) {
            mAlcoholItems = new ArrayList<>();
            mMixerItems = new ArrayList<>();
            for (int i = 0; i < allItems.size(); i++) {
                Item item = allItems.get(i);
                if ("MIXER".equals(item.getType()) && item.getIs_alcohol() == 1) {
                    mAlcoholItems.add(item);
                } else if ("MIXER".equals(item.getType()) && item.getIs_alcohol() != 1) {
                    mMixerItems.add(item);
                }
            }
            // With at least one alcoholic item, a new adapter and selection listener go on the
            // gallery; otherwise the next-step bar is hidden.
            if (mAlcoholItems.size() > 0) {
                mRoot.findViewById(R.id.next_step_layout).setVisibility(View.VISIBLE);
                mAlcoholAdapter = new AlcoholAdapter(mContext, mAlcoholItems);
                mGallery.setAdapter(mAlcoholAdapter);
                mGallery.setOnItemSelectedListener(new SelectListener(mContext));
                // Starts at the middle item: size 5 gives index 2, and size 4 also gives index 2.
                mGallery.setSelection(mAlcoholItems.size() / 2);
            } else
                mRoot.findViewById(R.id.next_step_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Filters MIXER_BUILT items into a new ItemListAdapter on the RecyclerView. If none match, or
     * the input is null or empty, the view keeps whatever adapter it had.
     */
    private void preBuiltDrinks(ArrayList<Item> filterList) {
        RecyclerView mListItem = (RecyclerView) mRoot.findViewById(R.id.lv);
        ArrayList<Item> preBuiltList = new ArrayList<>();
        if (filterList != null && filterList.size() > 0) {
            for (int i = 0; i < filterList.size(); i++) {
                if ("MIXER_BUILT".equals(filterList.get(i).getType())) {
                    preBuiltList.add(filterList.get(i));
                }
            }
            if (preBuiltList != null && preBuiltList.size() > 0) {
                mAdapter = new ItemListAdapter(mContext, mStadium, mCounter, mAddRemoveListener, mCartInfo);
                mListItem.setAdapter(mAdapter);
                mAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                    @Override
                    public void onItemClicked(ItemListAdapter adapter, int position, Item selectedItem) {
                        // The details screen opens when the item has status 1 and add-on items, or
                        // when show_desc is 1. Otherwise a toast shows only for status 0, and for
                        // example status 1 with no add-ons and show_desc 0 does nothing here.
                        if (((selectedItem.getStatus() == 1) && selectedItem.hasAddItems()) || selectedItem.getShow_desc() == 1) {
                            Intent detailsIntent = new Intent(mContext, ItemDetailsActivity.class);
                            // The details data travels through AppUtil's store, not as extras on
                            // detailsIntent.
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.item, selectedItem);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
                            AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
                            // Started through the host activity, so the result for request 1023
                            // goes to the activity's onActivityResult rather than this fragment's.
                            getActivity().startActivityForResult(detailsIntent, 1023);
                            // Passing 0 for both animations turns off the transition animation.
                            getActivity().overridePendingTransition(0, 0);
                        } else if (selectedItem.getStatus() == 0)
                            Toast.makeText(mContext, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
                    }
                });
                // The click listener is attached before the items are set.
                mAdapter.setItems(preBuiltList);
            }
        }
    }

    /**
     * Only the pre-built list is rebuilt here; the alcohol gallery picks up the new items the next
     * time the build tab is tapped, and the tab counts are not recomputed.
     */
    public void updateValues(CartInfo cart, ArrayList<Item> allItems) {
        mCartInfo = cart;
        mAllItems = allItems;
        preBuiltDrinks(mAllItems);
    }

    /**
     * Adapters already created keep the cart they were given; only later preBuiltDrinks calls and
     * details launches use the new one.
     */
    public void updateCartInfo(CartInfo cart) {
        mCartInfo = cart;
    }

    /**
     * On each gallery selection it moves the grow animation from the previous cover view to the
     * new one, updates the name and price labels, and records mSelectedItem.
     */
    private class SelectListener implements AdapterView.OnItemSelectedListener {
        private Animation grow = null;
        private View lastView = null;

        @SuppressWarnings("deprecation")
        public SelectListener(Context context) {
            grow = AnimationUtils.loadAnimation(context, R.anim.grow);
        }

        @Override
        public void onItemSelected(AdapterView<?> mAdapter, View mView,
                                   int arg2, long arg3) {
            // Exceptions from the animation calls are ignored, so the labels still update.
            try {
                if (lastView != null) {
                    lastView.clearAnimation();
                }
            } catch (Exception e) {
            }
            try {
                mView.findViewById(R.id.cover_page).startAnimation(grow);
            } catch (Exception e) {
            }

            // arg2 is the gallery position and serves as the index into mAlcoholItems, the
            // adapter's list.
            lastView = mView.findViewById(R.id.cover_page);
            ((TextView) mRoot.findViewById(R.id.alcohol_name)).setText(mAlcoholItems.get(arg2).getName());
            ((TextView) mRoot.findViewById(R.id.alcohol_price)).setText("$" + String.format("%.2f", mAlcoholItems.get(arg2).getCost()));
            mSelectedItem = mAlcoholItems.get(arg2);
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    }

    /**
     * Implemented by the host activity to receive the chosen alcohol item and the mixer list when
     * Next is tapped.
     */
    public interface BuildDrinkDetailListner {
        void showBuildDrinkListener(Item alcoholItem, ArrayList<Item> mMixerItems);
    }

    /**
     * The new seat is used at the next details launch.
     */
    public void updateSeat(SeatInfo seatInfo) {
        mSeatInfo = seatInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
