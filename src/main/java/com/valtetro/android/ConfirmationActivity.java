/*
 * Shows the receipt for a finished order: confirmation code, card logo and last four digits,
 * delivery or pickup details, fee note, promo and bundle savings, total, tip and the ordered
 * items. onCreate reads the card type from the intent and reads the counter, seat, order summary,
 * venue and user through AppUtil.getIntentExtraData. It then wraps the summary's cart in a
 * CartCheckoutController, which supplies the total and the tip. initScreen fills every view and
 * creates the RecyclerView, and only afterwards does setViewColorsFromColorConfigurator apply
 * colours, because it uses mList. Both exit paths close the screen without a transition animation.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.OrderCheckoutSummary;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.User;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.MImageLoader;

import java.math.BigDecimal;
import java.util.ArrayList;

import org.json.JSONException;

public class ConfirmationActivity extends BaseActivity {

    private Counter mCounter;
    private SeatInfo mSeatInfo;
    private User mUser;
    private Venue mStadium;
    private ConfirmAdapter mConfirmAdapter;
    private RecyclerView mList;
    /**
     * Stays null when no order summary arrives; every cart-based section then hides itself and the
     * item list shows zero rows.
     */
    private CartInfo mCartInfo = null;
    private CartCheckoutController cartController;
    private OrderCheckoutSummary mOrderSummary;
    /**
     * Card type string from the intent, handed to the controller before the total and tip text is
     * built. The logo and the fee note use the summary's checkout card type instead.
     */
    private String mCardType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.confirmation);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        mCardType = getIntent().getStringExtra("card_type");
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mOrderSummary = (OrderCheckoutSummary) AppUtil.getIntentExtraData(AppUtil.enDataKey.orderCheckoutSummary);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
        mUser = (User)AppUtil.getIntentExtraData(AppUtil.enDataKey.user);

        if(mOrderSummary != null)
            mCartInfo = mOrderSummary.getCart();

        // The controller is created even when the cart is null; initScreen later reads the total
        // and the tip from it.
        cartController = new CartCheckoutController(this, mCartInfo);
        initActionBar();
        // initScreen must run before setViewColorsFromColorConfigurator because mList is assigned
        // inside initScreen. Reversing the two calls would call setBackgroundColor on a null list.
        initScreen();
        setViewColorsFromColorConfigurator();
    }

    private void setViewColorsFromColorConfigurator(){
        // getColorConfigurator() and getConfirmation() are dereferenced without checks, so the
        // colour configuration must already be loaded when this screen opens.
        findViewById(R.id.rootConfirm).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationBackgroundColor());
        findViewById(R.id.bottom_layout).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationBackgroundColor());
        ((TextView) findViewById(R.id.orderId)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationTextColor());
        ((TextView) findViewById(R.id.deliveryTime)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationTextColor());
        ((TextView) findViewById(R.id.seat)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationTextColor());
        ((TextView) findViewById(R.id.pickup_info)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationTextColor());
        // Both button backgrounds come from the AppUtil helper rather than from the configurator;
        // only their text colour is set from it here.
        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.layout_done),this);
        ((TextView) findViewById(R.id.btn_done)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.layout_send_email_btn),this);
        ((TextView) findViewById(R.id.btn_send_email)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor());
        mList.setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getOrderConfirmationListBackgroundColor());
    }

    private void initScreen() {
        // mStadium and mCounter are used without null checks throughout, so the venue and counter
        // extras are required. With a non-empty venue image URL, the counter's image URL is loaded
        // into venue_image; otherwise null is passed and the event_stub drawable shows.
        if(mStadium.getImageUrl() != null && mStadium.getImageUrl().length() > 0) {
            MImageLoader.displayImage(this, mCounter.getImage_url(), (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub);
        }
        else
            MImageLoader.displayImage(this,null, (ImageView)findViewById(R.id.venue_image), R.drawable.event_stub);

        // getAppetizeSettings() is also dereferenced unchecked here and below, so settings must be
        // loaded before this screen starts.
        if(AppetizeSession.getInstance(this).getAppetizeSettings().getShouldShowConfirmationScreenHeader())
            findViewById(R.id.top_layout).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.top_layout).setVisibility(View.GONE);

        if(mOrderSummary != null) {
            ((TextView) findViewById(R.id.orderId)).setText(mOrderSummary.getSavedConfirmationCode());
            ((TextView)findViewById(R.id.card_number)).setText(mOrderSummary.getCheckoutResponseCardLastFour()+"");
        }

        showCCLogo();

        // A fast-pass-lane value of 0 selects seat delivery: the delivery text and seat line are
        // shown and the pickup line is hidden. Any other value selects pickup: the pickup line is
        // shown and the delivery and seat lines are hidden.
        if(mCounter.getFast_pass_lane() == 0)  {
            if(mOrderSummary != null && mOrderSummary.getWaitTime() != null) {
                ((TextView) findViewById(R.id.deliveryTime)).setText(getString(R.string.label_order_info_delivery, mOrderSummary.getWaitTime() ));
            } else {
                ((TextView) findViewById(R.id.deliveryTime)).setText("Delivering to");
            }
            findViewById(R.id.seat).setVisibility(View.VISIBLE);
            // With seat info, the seat description is shown and deliveryTime keeps its visibility.
            // With no seat but a wait time, deliveryTime is shown. With neither, deliveryTime is
            // hidden, so the "Delivering to" text set above never appears.
            if(mSeatInfo != null) {
                String mSeatInfoAsString = mSeatInfo.describeSeatingInfo(this);
                ((TextView) findViewById(R.id.seat)).setText(mSeatInfoAsString);
            } else if(mOrderSummary != null && mOrderSummary.getWaitTime() != null){
                findViewById(R.id.deliveryTime).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.deliveryTime).setVisibility(View.GONE);
            }
            findViewById(R.id.pickup_info).setVisibility(View.GONE);
        } else {
            findViewById(R.id.pickup_info).setVisibility(View.VISIBLE);
            // Pickup text is set only for a non-empty location; otherwise the layout's own text
            // for pickup_info remains.
            if(mCounter.getPickup_location() != null && mCounter.getPickup_location().length() > 0) {
                ((TextView) findViewById(R.id.pickup_info)).setText("Pickup at: " + mCounter.getPickup_location());
            }
            findViewById(R.id.deliveryTime).setVisibility(View.GONE);
            findViewById(R.id.seat).setVisibility(View.GONE);
        }

        // Without an order summary, the card check runs on an empty string.
        boolean isAmex = AppUtil.CreditCardType.isAmex(mOrderSummary != null ? mOrderSummary.getCheckoutCardType() : "");
        // The fee-waived note needs both the settings flag and a matching card type; either
        // missing hides it.
        if(AppetizeSession.getInstance(this).getAppetizeSettings().getShouldAmexCardReduceFee() && isAmex) {
            findViewById(R.id.amex_thanks_layout).setVisibility(View.VISIBLE);

            // A fee_in_percent of 1 means the fee is a percentage, cast to int before display, so
            // 3.5 shows as "3%". Any other value shows a dollar amount, so 3.5 shows as "$3.50".
            if (mCounter.getFee_in_percent() == 1) {
                ((TextView) findViewById(R.id.fee_waived_value)).setText(String.format(getString(R.string.amex_fee_waived_string), (int) mCounter.getConvince_fee() + "%"));
            } else {
                ((TextView) findViewById(R.id.fee_waived_value)).setText(String.format(getString(R.string.amex_fee_waived_string), String.format("$%.2f", mCounter.getConvince_fee())));
            }
        }
        else
            findViewById(R.id.amex_thanks_layout).setVisibility(View.GONE);

        String originalSubtotal = null;
        // The promo response must exist and hold a non-null "original_subtotal"; org.json's isNull
        // is also true when the key is absent. A JSONException during the read is only logged,
        // which leaves originalSubtotal null and hides the view.
        if(mCartInfo != null && mCartInfo.getCartResponseJSONAfterApplyingPromoCode() != null && !mCartInfo.getCartResponseJSONAfterApplyingPromoCode().isNull("original_subtotal")) {
            try {
                originalSubtotal = mCartInfo.getCartResponseJSONAfterApplyingPromoCode().getString("original_subtotal");
            } catch (JSONException e) {
                Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
            }
        }
        if(originalSubtotal != null) {
            // The stored value must be a numeric string, because the BigDecimal constructor throws
            // NumberFormatException otherwise.
            BigDecimal orig = new BigDecimal(originalSubtotal);
            // The struck-through amount appears only when the original subtotal exceeds the
            // controller total. For example, "20.00" against 15.00 shows "$20.00" struck through,
            // while an equal or lower subtotal hides it.
            if(orig.compareTo(cartController.getTotal()) > 0) {
                TextView tv = ((TextView)findViewById(R.id.total_amount_before_promo));
                tv.setVisibility(View.VISIBLE);
                // String.format with %.2f accepts the BigDecimal directly and rounds it half-up to
                // two decimal places.
                tv.setText("$"+String.format("%.2f", orig));
                //set strikethrough
                tv.setPaintFlags(tv.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else
                findViewById(R.id.total_amount_before_promo).setVisibility(View.GONE);
        } else
            findViewById(R.id.total_amount_before_promo).setVisibility(View.GONE);

        //check for bundles and display savings
        if(mCartInfo != null && mCartInfo.getBundleItems() != null) {
            findViewById(R.id.saved_amount_value).setVisibility(View.VISIBLE);
            // Savings add each bundle's original cost minus its cart cost, floored at zero. A
            // bundle costing 12.00 against 10.00 adds 2.00 and one costing 8.00 against 9.00 adds
            // 0, so the text reads "You have saved $2.00". Each entry counts once, regardless of
            // its quantity.
            double saved = 0.0;
            for(ItemCart item : mCartInfo.getBundleItems()) {
                double sbundle = item.item.getOriginalBundleCost() - item.getCartItemCost();
                if(sbundle < 0) sbundle = 0;
                saved += sbundle;
            }

            ((TextView)findViewById(R.id.saved_amount_value)).setText("You have saved $"+String.format("%.2f", saved));
        }
        else
            findViewById(R.id.saved_amount_value).setVisibility(View.GONE);

        // The card type is set after getTotal() was already read for the promo comparison above,
        // and before the total and tip text below.
        cartController.setCardType(mCardType);

        ((TextView) findViewById(R.id.total_value)).setText("$" + String.format("%.2f", cartController.getTotal().doubleValue()));
        ((TextView) findViewById(R.id.total_value)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getTotalTextConfirmationScreenColor());
        ((TextView) findViewById(R.id.label_total)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getTotalTextConfirmationScreenColor());
        // Tips
        if (mCounter.getTip_enabled() != 0) {
            ((TextView) findViewById(R.id.tip_value)).setText("$" + String.format("%.2f", cartController.getTip().doubleValue()));
            ((TextView) findViewById(R.id.tip_value)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getTotalTextConfirmationScreenColor());
            ((TextView) findViewById(R.id.label_tip)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getConfirmation().getTotalTextConfirmationScreenColor());
        } else {
            ((TextView) findViewById(R.id.tip_value)).setVisibility(View.GONE);
            ((TextView) findViewById(R.id.label_tip)).setVisibility(View.GONE);
        }

        // Done button
        findViewById(R.id.layout_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // finish() is called through the outer instance because this runs inside an
               // anonymous listener.
               ConfirmationActivity.this.finish();
               // Passing 0 and 0 right after finish() suppresses the exit animation for this
               // close; onBackPressed does the same, so both exits look alike.
               overridePendingTransition(0, 0);
            }
        });

        // The email button gets its click listener only when the setting shows it; when hidden, it
        // never gets one.
        if(AppetizeSession.getInstance(this).getAppetizeSettings().getShouldShowEmailButtonOnConfirmationScreen()) {
            findViewById(R.id.layout_send_email_btn).setVisibility(View.VISIBLE);
            initSendEmail();
        }
        else
            findViewById(R.id.layout_send_email_btn).setVisibility(View.GONE);

        // The banner logo's visibility follows a single settings flag and nothing else.
        if(AppetizeSession.getInstance(this).getAppetizeSettings().getShowChaseBanners())
            findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.banner_logo).setVisibility(View.GONE);

        // A null cart gives the adapter a null list, which getItemCount reports as zero rows.
        mConfirmAdapter = new ConfirmAdapter(this, mCartInfo != null ? mCartInfo.getCartItems() : null);
        mList = (RecyclerView) findViewById(R.id.list);
        mList.setAdapter(mConfirmAdapter);

        final ImageView ad = (ImageView)findViewById(R.id.ad_banner_image);
        // The ad image is shown when the campaign is enabled. A failed download is only logged,
        // and the ImageView stays visible.
        if(mStadium.getAdCampaignEnabled()) {
            ad.setVisibility(View.VISIBLE);
            MImageLoader.displayImage(this, mStadium.getAdCampaignImageUrl(), ad, 0, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    Log.e("initScreen()", "ConfirmationActivity.initScreen() - could not download the file " + mStadium.getAdCampaignImageUrl());
                }
            });

            // The banner opens its URL through an ACTION_VIEW intent only when the URL is
            // non-empty; without one, the image has no click handler.
            final String path = mStadium.getAdCampaignUrl();
            if(path != null && path.length() > 0) {
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(path));
                        startActivity(intent);
                    }
                });
            }

        } else {
            ad.setVisibility(View.GONE);
        }
    }

    private void showCCLogo() {
        // ccType starts empty and can become null from the summary. Both null and empty hide the
        // logo.
        String ccType = "";

        if(mOrderSummary != null)
            ccType = mOrderSummary.getCheckoutCardType();

        View logoview = findViewById(R.id.card_logo);
        if(ccType != null && ccType.length() > 0) {
            logoview.setVisibility(View.VISIBLE);

            // Brand names match case-insensitively against the CreditCardType names, and "MASTER"
            // is also accepted for the mastercard logo. An unrecognised brand hides the logo.
            if (ccType.equalsIgnoreCase(AppUtil.CreditCardType.MASTERCARD.toString()) || ccType.equalsIgnoreCase("MASTER"))
                logoview.setBackgroundResource(R.drawable.mastercard);
            else if (AppUtil.CreditCardType.isAmex(ccType))
                logoview.setBackgroundResource(R.drawable.amex);
            else if (ccType.equalsIgnoreCase(AppUtil.CreditCardType.VISA.toString()))
                logoview.setBackgroundResource(R.drawable.visa);
            else if (ccType.equalsIgnoreCase(AppUtil.CreditCardType.DINERS_CLUB.toString()))
                logoview.setBackgroundResource(R.drawable.diners_club);
            else if (ccType.equalsIgnoreCase(AppUtil.CreditCardType.DISCOVER.toString()))
                logoview.setBackgroundResource(R.drawable.discover);
            else if (ccType.equalsIgnoreCase(AppUtil.CreditCardType.JCB.toString()))
                logoview.setBackgroundResource(R.drawable.jcb);
            else
                logoview.setVisibility(View.GONE);
        }
        else
            logoview.setVisibility(View.GONE);
    }

    /**
     * Binds each cart entry to a row showing its name with mixers, its additional items, the line
     * cost, the quantity and an icon. The adapter holds the list reference it was given.
     */
    private class ConfirmAdapter extends RecyclerView.Adapter<ConfirmAdapter.ViewHolder> {

        private final ArrayList<ItemCart> objects;
        private final Context context;
        private final LayoutInflater mInflater;

        public ConfirmAdapter(Context context, ArrayList<ItemCart> objects) {
            this.context = context;
            this.objects = objects;
            this.mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getItemCount() {
            // With a null list this returns 0, so onBindViewHolder and its objects.get call are
            // never reached.
            return objects != null ? objects.size() : 0;
        }
        public class ViewHolder extends RecyclerView.ViewHolder {
            public final TextView item_name;
            public final TextView item_cost;
            public final TextView item_count;
            public final TextView additional_item_info;
            public final ImageView item_image;

            public ViewHolder(View v) {
                super(v);
                this.item_name = (TextView) v.findViewById(R.id.item_name);
                this.item_cost = (TextView) v.findViewById(R.id.item_cost);
                this.item_count = (TextView) v.findViewById(R.id.item_count);
                this.additional_item_info = (TextView) v.findViewById(R.id.additional_items);
                this.item_image = (ImageView) v.findViewById(R.id.item_image);
            }
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            holder.item_name.setTextColor(AppetizeSession.getInstance(ConfirmationActivity.this).getColorConfigurator().getConfirmation().getConfirmItemTextColor()); //set color
            final ItemCart cart = objects.get(position);
            final Item item = cart.item;
            // The title line includes mixers, while the second line lists only additional items,
            // built by the same helper with false.
            holder.item_name.setText(buildCartItemTitle(cart, true));

            String addlItems = buildCartItemTitle(cart, false);
            // A null or empty result from the helper hides the second line, so rows without
            // additional items take less height.
            if(addlItems != null && addlItems.length() > 0) {
                holder.additional_item_info.setVisibility(View.VISIBLE);
                holder.additional_item_info.setText(addlItems);
                holder.additional_item_info.setTextColor(AppetizeSession.getInstance(ConfirmationActivity.this).getColorConfigurator().getConfirmation().getConfirmItemTextColor());
            } else {
                holder.additional_item_info.setVisibility(View.GONE);
            }

            // Line total is unit cost times quantity; for example, 4.50 × 2 shows "$9.00".
            double costsum = cart.getCartItemCost()*cart.getInCart();
            holder.item_cost.setText(String.format("$%.2f",costsum));
            holder.item_cost.setTextColor(AppetizeSession.getInstance(ConfirmationActivity.this).getColorConfigurator().getConfirmation().getConfirmItemTextColor());
            holder.item_count.setText(String.valueOf(cart.getInCart()));
            MImageLoader.displayIconForItem(ConfirmationActivity.this, holder.item_image, cart.item);
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = mInflater.inflate(R.layout.row_confirm_cart_item, parent, false);
            return new ViewHolder(v);
        }
    }

    private void initSendEmail() {
        findViewById(R.id.layout_send_email_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if(mOrderSummary != null) {
                    // A tap does nothing without an order summary, because the saved order id
                    // comes from it; mUser is passed as read, possibly null.
                    DialogUtil.showSendEmailDialog(ConfirmationActivity.this, mOrderSummary.getSavedOrderId(), mUser);
                }

            }

        });
    }

    private void initActionBar() {
        findViewById(R.id.label_order_confirmation).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.label_order_confirmation)).setTextColor(AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getActionBarTextColor());
        setupActionBarButtonColorsIfTheyExist();
    }

    /**
     * Build up a display title for an item
     * @param cart		Cart item to display
     * @param includeMixers	if true, return the item name followed by its mixer items.  if false, only display additional items
     * @return			String to display
     */
    private String buildCartItemTitle(ItemCart cart, boolean includeMixers) {
        // Each list is joined with ", " and has no trailing separator. A null or empty list leaves
        // its string null rather than empty.
        String addlItems = null;
        String mixerItems = null;
        StringBuilder addsb = new StringBuilder();
        StringBuilder mixsb = new StringBuilder();

        if(cart.selectedAdditionalItem != null && cart.selectedAdditionalItem.size() > 0) {
            for(int i = 0; i < cart.selectedAdditionalItem.size(); i++) {
                addsb.append(cart.selectedAdditionalItem.get(i).getName());
                if(i < cart.selectedAdditionalItem.size()-1) {
                    addsb.append(", ");
                }
            }
            addlItems = addsb.toString();
        }

        if(cart.selectedMixerItems != null && cart.selectedMixerItems.size() > 0) {
            for(int i = 0; i < cart.selectedMixerItems.size(); i++) {
                mixsb.append(cart.selectedMixerItems.get(i).getName());
                if(i < cart.selectedMixerItems.size()-1) {
                    mixsb.append(", ");
                }
            }

            mixerItems = mixsb.toString();
        }

        // With true, a cart item "Soda" with mixers "Lime" and "Ice" gives "Soda and Lime, Ice",
        // and with no mixers it gives just "Soda". With false, additional items "Cheese" and
        // "Bacon" give "with Cheese, Bacon", and having none gives null.
        if(includeMixers) {
            if(mixerItems != null) {
                return cart.item.getName()+" and "+mixerItems;
            }

            return cart.item.getName();
        } else {
            if(addlItems != null) {
                return "with " + addlItems;
            }

            return null;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Must follow super.onBackPressed(), which finishes the screen, so that the zero
        // animations apply to this close.
        overridePendingTransition(0,0);
    }
}
