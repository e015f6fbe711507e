/*
 * Fetches a resale posting's price breakdown and its posting policies in parallel, then hosts the
 * payment step in a child container. The price response fills a text view. The policies response
 * is parsed as host or non-host policies, according to the is_host_event argument, and handed to
 * TmxResalePriceModel before the payment view is added. When there is no posting id, or the
 * policies call fails, the payment view is added anyway, and addPayment makes sure it is added
 * only once.
 */
package com.dranotix.presencesdk.resale;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dranotix.presencesdk.R;
import com.dranotix.presencesdk.network.TmxNetworkRequest;
import com.dranotix.presencesdk.network.TmxNetworkRequestListener;
import com.dranotix.presencesdk.network.TmxNetworkRequestQueue;

/**
 * The resale dialog: a posting's listed price (from the account service) over the payout step,
 * which it hosts with the ticket's arguments once the seller's posting policies are in.
 */
public class TmxResaleDialogView extends DialogFragment {
    /**
     * View id of the payment container; addPayment looks it up again to detect a payment view that
     * is already there.
     */
    static final int PAYMENT_CONTAINER_ID = 0x7e0e0001;
    private static final String POSTING_ID = "posting_id";
    private static final String POSTING_URL = "https://uapi.dranotix.com/tmx/v1/postings/%s.json";
    private static final String POLICIES_URL = "https://uapi.dranotix.com/tmx/v1/postings/%s/policies.json";
    TextView mPrice;

    /**
     * The payment view later receives this same bundle, so event_id and is_host_event are set here
     * for its use.
     */
    public static TmxResaleDialogView newInstance(String postingId, String eventId, boolean isHostEvent) {
        TmxResaleDialogView view = new TmxResaleDialogView();
        Bundle args = new Bundle();
        args.putString(POSTING_ID, postingId);
        args.putString("event_id", eventId);
        args.putBoolean("is_host_event", isHostEvent);
        view.setArguments(args);
        return view;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = getResources().getDimensionPixelSize(R.dimen.presence_sdk_event_list_padding);
        root.setPadding(padding, padding, padding, padding);
        mPrice = new TextView(getContext());
        root.addView(mPrice);
        FrameLayout payment = new FrameLayout(getContext());
        payment.setId(PAYMENT_CONTAINER_ID);
        root.addView(payment);
        return root;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final String postingId = getArguments() == null ? null : getArguments().getString(POSTING_ID);
        // A missing or empty posting id skips both requests and goes straight to payment.
        if (TextUtils.isEmpty(postingId)) {
            addPayment();
            return;
        }
        TmxNetworkRequestQueue queue = TmxNetworkRequestQueue.getInstance(getContext());
        // Both requests are queued at once, so either response may arrive first; the price text
        // and the payment view don't depend on each other.
        queue.addNewRequest(TmxNetworkRequest.newHostGet(getContext(), String.format(POSTING_URL, postingId),
                new TmxNetworkRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        TmxPostingGetListedPriceResponseBody body = TmxPostingGetListedPriceResponseBody.fromJson(response);
                        // A body that fromJson can't turn into an object leaves the price text
                        // empty, and isAdded stops writes after the dialog is gone.
                        if (isAdded() && body != null) {
                            // Builds four lines, one per label, each filled with an amount and a
                            // currency; a missing price shows its label with empty values.
                            mPrice.setText(TextUtils.join("\n", new String[]{
                                    price(R.string.presence_sdk_resale_listed_price, body.getListedPrice()),
                                    price(R.string.presence_sdk_resale_buyer_fees, body.mBuyerFees),
                                    price(R.string.presence_sdk_resale_tax, body.mTax),
                                    price(R.string.presence_sdk_resale_total, body.mTotal)}));
                        }
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        if (isAdded()) {
                            mPrice.setText(R.string.presence_sdk_resale_posting_failed);
                        }
                    }
                }));
        queue.addNewRequest(TmxNetworkRequest.newHostGet(getContext(), String.format(POLICIES_URL, postingId),
                new TmxNetworkRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        boolean host = getArguments().getBoolean("is_host_event");
                        // Exactly one of the two policy bodies is parsed, chosen by the host flag;
                        // the other is passed as null.
                        TmxResalePriceModel.setPostingPolicies(host ? TmxResalePostingPolicyHostResponseBody.fromJson(response) : null,
                                host ? null : TmxResalePostingPolicyArchticsResponseBody.fromJson(response));
                        addPayment();
                    }

                    @Override
                    public void onError(int statusCode, String error) {
                        if (isAdded()) {
                            mPrice.setText(R.string.presence_sdk_resale_posting_failed);
                        }
                        // Payment is still offered after the policies fail, with the failure
                        // message shown above it.
                        addPayment();
                    }
                }));
    }

    /**
     * Formats one line from a label resource that takes the amount, then the currency.
     */
    private String price(int label, TmxPostingGetListedPriceResponseBody.Price price) {
        return getString(label, price == null ? "" : price.mAmount, price == null ? "" : price.mCurrency);
    }

    private void addPayment() {
        // isAdded covers responses that arrive after the dialog is dismissed. The lookup keeps a
        // second call from adding another payment view. commitNowAllowingStateLoss lets a late
        // response add the view even after state has been saved.
        if (isAdded() && getChildFragmentManager().findFragmentById(PAYMENT_CONTAINER_ID) == null) {
            TmxResalePaymentView payment = new TmxResalePaymentView();
            payment.setArguments(getArguments());
            getChildFragmentManager().beginTransaction().add(PAYMENT_CONTAINER_ID, payment).commitNowAllowingStateLoss();
        }
    }
}
