/*
 * Shows a list of (title, value) pairs as rows of two stacked text views built in code. A value
 * that is a List is read as price breakdown lines and joined one per line; any other value is cast
 * to String.
 */
package com.dranotix.presencesdk.event_tickets;

import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;
import java.util.Locale;

/**
 * One row per (title, value) pair; a price block lists each price on its own line.
 */
class TmxTicketDetailsAdapter extends RecyclerView.Adapter<TmxTicketDetailsAdapter.Holder> {
    private final List<Pair<String, ?>> mData;

    TmxTicketDetailsAdapter(List<Pair<String, ?>> data) {
        mData = data;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        LinearLayout row = new LinearLayout(parent.getContext());
        row.setOrientation(LinearLayout.VERTICAL);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return new Holder(row);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Pair<String, ?> item = mData.get(position);
        holder.title.setText(item.first);
        // Elements of such a list must be BreakdownPrice, or the cast throws ClassCastException.
        if (item.second instanceof List) {
            StringBuilder prices = new StringBuilder();
            for (Object price : (List<?>) item.second) {
                TmxEventTicketsResponseBody.BreakdownPrice breakdown = (TmxEventTicketsResponseBody.BreakdownPrice) price;
                // The newline goes only between lines, so there is no trailing newline; an empty
                // list leaves the value blank.
                if (prices.length() > 0) {
                    prices.append('\n');
                }
                // The US locale fixes the decimal point: amount 12.5 with description Fee gives
                // "Fee: $12.50".
                prices.append(String.format(Locale.US, "%s: $%.2f", breakdown.description, breakdown.amount));
            }
            holder.value.setText(prices);
        } else {
            // A null value clears the text.
            holder.value.setText((String) item.second);
        }
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * The holder creates its own title and value views, so the row from onCreateViewHolder starts
     * empty.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView value;

        Holder(LinearLayout row) {
            super(row);
            title = new TextView(row.getContext());
            value = new TextView(row.getContext());
            row.addView(title);
            row.addView(value);
        }
    }
}
