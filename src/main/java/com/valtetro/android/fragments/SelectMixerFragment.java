/*
 * Lets the user finish a drink built from an alcohol item by attaching one mixer and any number of
 * garnishes, then adds it to the cart. onCreateView reads the alcohol item, mixer list, counter
 * and cart from AppUtil's shared data store, styles the views and wires the clicks. Mixer and
 * garnish picking go to the hosting activity through SwitchDrinkScreenListner, which is expected
 * to call showSelectedMixer and showSelectedGarnishes back with the choices. The chosen mixer,
 * mMixerSelected and the selected and unselected garnish lists are shared by those callbacks,
 * calculateCost and the add-to-cart path. That path builds an ItemCart, hands it to
 * MenuFragment.AddRemoveItemListener and pops this fragment off the back stack.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.MImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Hashtable;

public class SelectMixerFragment extends Fragment {

    private View mRoot;
    private Context mContext;
    /**
     * The base alcohol item; its cost, status, require_additional flag and additional items drive
     * the rules on this screen.
     */
    private Item mAlcoholItem;
    /**
     * Mixer chosen through showSelectedMixer; null until then, and calculateCost and changeTotal
     * treat null as no mixer.
     */
    private Item mMixerItem;
    private ArrayList<Item> mAllItems;
    /**
     * Non-alcohol mixers, passed unchanged to the mixer picker.
     */
    private ArrayList<Item> mMixerItems;
    private CartInfo mCartInfo;
    private Counter mCounter;
    /**
     * Host activity callback for opening the pickers; assigned only when the activity implements
     * the interface, otherwise it stays null.
     */
    private SwitchDrinkScreenListner mListener;
    private MenuFragment.AddRemoveItemListener mAddRemoveListener;
    /**
     * Garnishes currently on the drink; replaced wholesale by showSelectedGarnishes and copied
     * into the cart entry by changeTotal.
     */
    private ArrayList<AdditionalItem> mSelectedItems;
    /**
     * Garnishes still offered by the picker; it starts as the alcohol item's own additional-items
     * list, so adding to it also adds to that list.
     */
    private ArrayList<AdditionalItem> mUnSelectedItems;
    /**
     * Set by showSelectedMixer; while false, add to cart is refused with the no-mixer dialog.
     */
    private boolean mMixerSelected = false;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.select_mixer_fragment, container, false);
        mContext = getActivity();
        // All values come from AppUtil's shared extra-data store rather than the fragment
        // arguments, so the caller must store them before this fragment is created.
        mAllItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
        mAlcoholItem = (Item) AppUtil.getIntentExtraData(AppUtil.enDataKey.item);
        mMixerItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.mixerItems);
        if (getActivity() instanceof SwitchDrinkScreenListner)
            mListener = ((SwitchDrinkScreenListner) getActivity());
        if (getActivity() instanceof MenuFragment.AddRemoveItemListener)
            mAddRemoveListener = ((MenuFragment.AddRemoveItemListener) getActivity());
        // Starts empty; garnishes are added only through the picker callback.
        mSelectedItems = new ArrayList<>();
        mUnSelectedItems = mAlcoholItem.getAdditional_items();
        setViewColorsFromColorConfigurator();
        initViews();
        return mRoot;
    }

    /**
     * Applies colors from the session's color configurator: the general background and button text
     * colors, the build-a-drink label color for name and price, and the mixer-row color for the
     * three add labels.
     */
    private void setViewColorsFromColorConfigurator() {
        mRoot.findViewById(R.id.rootSelectMixer).setBackgroundColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getGeneral().getBackgroundColor());

        ((TextView) mRoot.findViewById(R.id.item_name)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getBuildADrink().getBuildDrinkLabelsTextColor());
        ((TextView) mRoot.findViewById(R.id.cost)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getBuildADrink().getBuildDrinkLabelsTextColor());

        ((TextView) mRoot.findViewById(R.id.label_add_mixer)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getBuildADrink().getMixerRowItemTextColor());
        ((TextView) mRoot.findViewById(R.id.label_add_garnish)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getBuildADrink().getMixerRowItemTextColor());
        ((TextView) mRoot.findViewById(R.id.label_add_more_garnish)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getBuildADrink().getMixerRowItemTextColor());

        // The add-to-cart button background is set through AppUtil rather than from a single color
        // value.
        AppUtil.setBtnBackgroundProgramatically(mRoot.findViewById(R.id.bt_add_to_cart), mContext);

        ((Button) mRoot.findViewById(R.id.add_to_cart)).setTextColor(AppetizeSession.getInstance(mContext)
                .getColorConfigurator().getGeneral().getBasicButtonTextColor());

    }

    /**
     * Fills the header from the alcohol item, decides whether garnishes can be offered, shows the
     * starting total and wires the mixer, garnish and add-to-cart clicks.
     */
    private void initViews() {
        ((TextView) mRoot.findViewById(R.id.item_name)).setText(mAlcoholItem.getName());
        ((TextView) mRoot.findViewById(R.id.cost)).setText("$" + String.format("%.2f", Double.valueOf(mAlcoholItem.getCost())));
        // With a mixer icon URL, the spinner shows while MImageLoader loads the image and
        // HideOnFinishCallback hides it afterwards; the yellow blank bottle is the fallback in
        // both branches.
        if (mAlcoholItem.getMixer_icon_url() != null && mAlcoholItem.getMixer_icon_url().length() > 0) {
            mRoot.findViewById(R.id.appetize_item_details_spinner).setVisibility(View.VISIBLE);
            MImageLoader.displayImage(mContext, mAlcoholItem.getMixer_icon_url(), (ImageView) mRoot.findViewById(R.id.alcohol_image), R.drawable.blank_bottle_yellow,
                    new MImageLoader.HideOnFinishCallback(mRoot.findViewById(R.id.appetize_item_details_spinner)));
        } else {
            mRoot.findViewById(R.id.appetize_item_details_spinner).setVisibility(View.GONE);
            ((ImageView) mRoot.findViewById(R.id.alcohol_image)).setImageResource(R.drawable.blank_bottle_yellow);
        }

        // Default garnish state: only the first add-garnish row; the more-garnish row and the list
        // of added garnishes stay hidden until showSelectedGarnishes runs.
        mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.add_more_garnish_layout).setVisibility(View.GONE);
        mRoot.findViewById(R.id.new_garnish_layout).setVisibility(View.GONE);

        // The garnish row is shown only when status is 1 and the item has at least one additional
        // item; any other status hides it.
        if (mAlcoholItem.getStatus() == 1) {
            if (mAlcoholItem.getAdditional_items() != null && mAlcoholItem.getAdditional_items().size() > 0) {
                mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.VISIBLE);
            } else {
                mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.GONE);
            }
        } else {
            mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.GONE);
        }

        mRoot.findViewById(R.id.add_mixer_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The host opens the mixer picker and is expected to report the choice through
                // showSelectedMixer.
                mListener.pickMixerScreen(mMixerItems);
            }
        });
        mRoot.findViewById(R.id.add_garnish_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Status 1 with additional items opens the garnish picker with both current lists;
                // status 0 shows a toast; any other status does nothing.
                if (mAlcoholItem.getStatus() == 1) {

                    if (mAlcoholItem.getAdditional_items() != null
                            && mAlcoholItem.getAdditional_items().size() > 0)
                        mListener.pickGarnishScreen(mUnSelectedItems, mSelectedItems);

                } else if (mAlcoholItem.getStatus() == 0) {
                    Toast.makeText(mContext, "Garnish not available..", Toast.LENGTH_SHORT)
                            .show();
                }
            }
        });

        ((TextView) mRoot.findViewById(R.id.total_cost)).setText("$" + String.format("%.2f", calculateCost()));
        mRoot.findViewById(R.id.bt_add_to_cart).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in order: a mixer must be chosen, then the garnish requirement must
                // be met, then age consent is checked.
                if (mMixerSelected) {
                    boolean proceed = false;
                    // require_additional 0 needs no garnish; 1 needs at least one selected
                    // garnish; any other value blocks the add and shows the no-garnish dialog.
                    if (mAlcoholItem.getRequire_additional() == 0) {
                        proceed = true;
                    } else if (mAlcoholItem.getRequire_additional() == 1 && mSelectedItems != null && mSelectedItems.size() > 0) {
                        proceed = true;
                    } else
                        proceed = false;


                    if (proceed) {
                        // Without saved adult consent the dialog asks first, and addToCart runs
                        // only after consent is saved.
                        if (AppUtil.isAdult(mContext))
                            addToCart();
                        else {
                            showDialog();
                        }
                    } else {
                        DialogUtil.showNoGarnishDialog(mContext);
                    }
                } else {
                    DialogUtil.showNoMixerDialog(mContext);
                }
            }
        });
    }

    /**
     * Moves every selected garnish back into the unselected list and clears the selected flag on
     * all of the alcohol item's additional items, so the next build of this item starts with none
     * checked; mSelectedItems itself is left unchanged.
     */
    private void unselectAllAdditionals() {
        if (mSelectedItems != null && mSelectedItems.size() > 0)
            mUnSelectedItems.addAll(mSelectedItems);

        if (mAlcoholItem.getAdditional_items() != null && mAlcoholItem.getAdditional_items().size() > 0)
            for (int i = 0; i < mAlcoholItem.getAdditional_items().size(); i++) {
                mAlcoholItem.getAdditional_items().get(i).setSelected(false);
            }
    }


    /**
     * Rechecks consent because it is also re-entered from the restriction dialog; with consent, a
     * reached drink limit for this counter and cart shows the limit dialog instead of adding.
     * Without consent, confirming the restriction dialog saves consent and calls this method
     * again.
     */
    private void addToCart() {
        if (AppUtil.isAdult(getActivity())) {
            if (AppUtil.isDrinkLimitReached(mContext, mCounter, mCartInfo))
                DialogUtil.showDrinkLimitDialog(mContext, mCounter, mCartInfo);
            else
                changeTotal();
        } else {
            DialogUtil.showAlcoholRestrictionDialog(getContext(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (AppUtil.saveConsent(getActivity()))
                        addToCart();
                }
            });
        }
    }

    /**
     * Builds the cart entry with quantity 1.0 from a copy of the selected garnishes (null when
     * none), a one-element mixer list (null when no mixer) and an includes map from that mixer's
     * id to true (empty when no mixer). It then resets garnish selection and pops one back-stack
     * entry.
     */
    public void changeTotal() {
        // A separate list, so later removals from mSelectedItems on this screen do not alter the
        // entry.
        ArrayList<AdditionalItem> tempSelectedItems = mSelectedItems != null && mSelectedItems.size() > 0 ? new ArrayList<AdditionalItem>() : null;
        if (tempSelectedItems != null)
            tempSelectedItems.addAll(mSelectedItems);
        Hashtable<Long, Boolean> includes = new Hashtable<Long, Boolean>();
        ArrayList<Item> mixerList = mMixerItem != null ? new ArrayList<Item>() : null;
        if (mMixerItem != null)
            mixerList.add(mMixerItem);
        if (mixerList != null && mixerList.size() > 0)
            for (int i = 0; i < mixerList.size(); i++)
                includes.put(mixerList.get(i).getId(), true);

        mAddRemoveListener.onAddMixerItem(new ItemCart(mAlcoholItem, 1.0, tempSelectedItems, includes, mixerList));
        unselectAllAdditionals();
        popBackStackFragments();
    }

    /**
     * Callback from the mixer picker: records the mixer, enables add to cart, swaps the add icon
     * for the minus icon, refreshes the total and shows the mixer's image, name and price on the
     * mixer row.
     */
    public void showSelectedMixer(Item mixerItem) {

        mMixerItem = mixerItem;
        mMixerSelected = true;
        mRoot.findViewById(R.id.btn_add).setVisibility(View.GONE);
        mRoot.findViewById(R.id.btn_minus).setVisibility(View.VISIBLE);
        String cost = String.format("%.2f", calculateCost());
        ((TextView) mRoot.findViewById(R.id.total_cost)).setText("$" + cost);

        mRoot.findViewById(R.id.mixer_image).setVisibility(View.VISIBLE);
        mRoot.findViewById(R.id.label_mixer_cost).setVisibility(View.VISIBLE);

        // The first image URL is used when present and non-empty; otherwise AppUtil.getIcon builds
        // a drawable from the item's image field. The mixer price is shown as its raw value,
        // unlike the two-decimal total.
        if (mixerItem.getImages() != null && mixerItem.getImages().size() > 0 && mixerItem.getImages().get(0).getImage().length() > 0)
            MImageLoader.displayImage(mContext, mixerItem.getImages().get(0).getImage(), (ImageView) mRoot.findViewById(R.id.mixer_image), 0);
        else
            ((ImageView) mRoot.findViewById(R.id.mixer_image)).setImageDrawable(AppUtil.getIcon(mMixerItem.getImage(), mContext));
        ((TextView) mRoot.findViewById(R.id.label_add_mixer)).setText(mixerItem.getName());
        ((TextView) mRoot.findViewById(R.id.label_mixer_cost)).setText("$" + mixerItem.getCost());
    }

    /**
     * Sums the alcohol cost, the mixer cost when one is chosen and each selected garnish cost as
     * BigDecimal; callers round to cents only when formatting with %.2f. Example: alcohol 6.00,
     * mixer 1.50 and one garnish at 0.25 give 7.75, shown as $7.75.
     */
    public BigDecimal calculateCost() {
        BigDecimal total = new BigDecimal(mAlcoholItem.getCost());

        if (mMixerItem != null)
            total = new BigDecimal(mAlcoholItem.getCost()).add(new BigDecimal(mMixerItem.getCost()));

        if (mSelectedItems != null)
            for (int i = 0; i < mSelectedItems.size(); i++) {
                total = total.add(new BigDecimal(mSelectedItems.get(i).getCost().doubleValue()));
            }
        return total;
    }

    /**
     * Callback from the garnish picker: adopts the picker's two lists, refreshes the total and
     * appends one row for the newly chosen garnish. Each row's delete button puts its garnish back
     * in the unselected list, removes the row and reruns updateView.
     */
    public void showSelectedGarnishes(final AdditionalItem selectedGarnish,
                                      ArrayList<AdditionalItem> unselected, ArrayList<AdditionalItem> selected) {
        mUnSelectedItems = unselected;
        mSelectedItems = selected;
        String cost = String.format("$%.2f", calculateCost());
        ((TextView) mRoot.findViewById(R.id.total_cost)).setText(cost);
        final LinearLayout newGarnishLayout = (LinearLayout) mRoot.findViewById(R.id.new_garnish_layout);

        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View addGarnishView = inflater.inflate(R.layout.add_garnish_layout,
                newGarnishLayout, false);

        ((ImageView) addGarnishView.findViewById(R.id.new_garnish_image)).setImageDrawable(AppUtil.getIcon(selectedGarnish.getImage(), mContext));
        ((TextView) addGarnishView.findViewById(R.id.label_new_garnish)).setText(selectedGarnish.getName());
        ((TextView) addGarnishView.findViewById(R.id.label_new_garnish_cost)).setText("$" + selectedGarnish.getCost());


        addGarnishView.findViewById(R.id.btn_delete_garnish).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reverses the pick for this garnish only; the total is then recomputed
                        // from the remaining selected list.
                        selectedGarnish.setSelected(false);
                        mUnSelectedItems.add(selectedGarnish);
                        mSelectedItems.remove(selectedGarnish);
                        String cost = String.format("$%.2f", calculateCost());
                        ((TextView) mRoot.findViewById(R.id.total_cost)).setText(cost);
                        newGarnishLayout.removeView(addGarnishView);
                        updateView(addGarnishView);

                    }
                });

        // The more-garnish row reopens the picker with the current lists; each call rebinds it,
        // which only replaces the listener.
        mRoot.findViewById(R.id.add_more_garnish_layout).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListener.pickGarnishScreen(mUnSelectedItems, mSelectedItems);
            }
        });

        newGarnishLayout.addView(addGarnishView);

        updateView(addGarnishView);
    }

    /**
     * Sets garnish row visibility from the two list sizes. Example: one selected and two
     * unselected shows the more-garnish row and this row's divider, hides the first add-garnish
     * row and shows the added list; deleting the last selected garnish hides the added list and
     * brings back the add-garnish row.
     */
    protected void updateView(View addGarnishView) {
        if (mUnSelectedItems.size() == 0) {
            mRoot.findViewById(R.id.add_more_garnish_layout).setVisibility(View.GONE);

        } else {
            if (mSelectedItems.size() != 0) {
                mRoot.findViewById(R.id.add_more_garnish_layout).setVisibility(View.VISIBLE);
                addGarnishView.findViewById(R.id.viewxx).setVisibility(View.VISIBLE);
            } else {
                addGarnishView.findViewById(R.id.viewxx).setVisibility(View.GONE);
                mRoot.findViewById(R.id.add_more_garnish_layout).setVisibility(View.GONE);
            }
        }

        if (mSelectedItems.size() == 0) {
            mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.VISIBLE);
            mRoot.findViewById(R.id.new_garnish_layout).setVisibility(View.GONE);
        } else {
            mRoot.findViewById(R.id.add_garnish_layout).setVisibility(View.GONE);
            mRoot.findViewById(R.id.new_garnish_layout).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pops one back-stack entry, if there is one, to leave this screen after the item is added.
     */
    private void popBackStackFragments() {
        if (getActivity().getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getActivity().getSupportFragmentManager().popBackStack();
            if (Preferences.DEBUG)
                Log.d("SelectMixerFragment", "No of fragments on Stack:after popback" + getActivity().getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    /**
     * Implemented by the hosting activity: the two pick methods open the mixer and garnish
     * pickers, and the two show methods carry the choices back, matching this fragment's public
     * methods of the same names.
     */
    public interface SwitchDrinkScreenListner {
        void pickMixerScreen(ArrayList<Item> mixerItems);

        void pickGarnishScreen(ArrayList<AdditionalItem> unselected, ArrayList<AdditionalItem> selected);

        void showSelectedMixer(Item item);

        void showSelectedGarnishes(AdditionalItem selectedGarnish, ArrayList<AdditionalItem> unselected,
                                   ArrayList<AdditionalItem> selected);
    }

    /**
     * Shows the configured alcohol-limit text as a confirm dialog; OK saves consent and, if saving
     * succeeds, retries addToCart, while cancel leaves the drink out of the cart.
     */
    private void showDialog() {
        String mess = AppetizeSession.getInstance(mContext).getAppetizeSettings().getAlcoholLimitReachedDialogText();
        AppUtil.showAlertDialog(mess, mContext, new AppUtil.DialogListener() {

            @Override
            public void onOkClick() {
                if (AppUtil.saveConsent(mContext))
                    addToCart();
            }

            @Override
            public void onCancelClick() {
            }
        });

    }

    /**
     * Called by the host on back navigation so garnish selections made here do not carry over to
     * the next visit.
     */
    public void onBackPressed() {
        unselectAllAdditionals();
    }
}
