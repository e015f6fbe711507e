/*
 * Shows menu items in a RecyclerView and lets the user add or remove one unit at a time through
 * the fragment's add/remove listener. setItems stores the full list in mAllItems and shows all of
 * it. The filter builds a narrowed copy from mAllItems and swaps it into mItems, so positions and
 * getItem always refer to the shown list. Each bound row reads its count from the shared CartInfo,
 * and every add or remove rebinds that row with notifyItemChanged so the count stays current.
 * Alcoholic items must pass age consent and the drink limit before the listener is called.
 */
package com.valtetro.android.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.Venue;
import com.valtetro.android.fragments.MenuFragment;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;

import java.util.ArrayList;

/**
 * RecyclerView adapter for the menu's items: name, price, image, sold-out mark, the count in the
 * cart and add/remove buttons. Its filter keeps one menu section: FOOD, DRINK (soft drinks),
 * ALCOHOL (alcoholic drinks); ALL or no constraint shows every item.
 */
public class ItemListAdapter extends RecyclerView.Adapter<ItemListAdapter.ViewHolder> implements Filterable {

    public interface OnItemClickListener {
        void onItemClicked(ItemListAdapter adapter, int position, Item item);
    }

    private final Context mContext;
    private final LayoutInflater mInflater;
    private final Venue mStadium;
    private final Counter mCounter;
    private final MenuFragment.AddRemoveItemListener mAddRemoveListener;
    private final CartInfo mCartInfo;
    /**
     * The list the rows show: either the same object as mAllItems or the last filter result.
     */
    private ArrayList<Item> mItems = new ArrayList<>();
    /**
     * Every item from the last setItems. The filter always reads from here, so running it again
     * never narrows an already narrowed list.
     */
    private ArrayList<Item> mAllItems = new ArrayList<>();
    /**
     * Optional; while it is null, row taps do nothing.
     */
    private OnItemClickListener onItemClickListener;
    /**
     * Built on the first getFilter call and reused after that.
     */
    private Filter filter;

    public ItemListAdapter(Context context, Venue stadium, Counter counter,
                           MenuFragment.AddRemoveItemListener addRemoveListener, CartInfo cartInfo) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mStadium = stadium;
        mCounter = counter;
        mAddRemoveListener = addRemoveListener;
        mCartInfo = cartInfo;
    }

    public void setItems(ArrayList<Item> items) {
        // A null list becomes an empty one, so getItemCount never has to handle null.
        mAllItems = items != null ? items : new ArrayList<Item>();
        // Any active filter is dropped here: all items show until the filter runs again.
        mItems = mAllItems;
        notifyDataSetChanged();
    }

    /**
     * The position is in the shown, possibly filtered, list, not in mAllItems.
     */
    public Item getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        onItemClickListener = listener;
    }

    /** How many of the item the cart holds. */
    private int countInCart(Item item) {
        // Matches by id, not by object identity, and sums every matching cart entry. An item in
        // the cart as entries of 2 and 1 counts as 3. A null cart or cart list gives 0.
        int count = 0;
        if (mCartInfo != null && mCartInfo.getCartItems() != null) {
            for (ItemCart itemCart : mCartInfo.getCartItems()) {
                if (itemCart.item != null && itemCart.item.getId() == item.getId()) {
                    count += itemCart.getInCart();
                }
            }
        }
        return count;
    }

    /**
     * Holds the row's views, looked up once when the row is inflated.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView price;
        final ImageView image;
        final TextView soldOut;
        final TextView count;
        final ImageButton btnAdd;
        final ImageButton btnRemove;

        ViewHolder(View view) {
            super(view);
            name = (TextView) view.findViewById(R.id.item_name);
            price = (TextView) view.findViewById(R.id.list_price);
            image = (ImageView) view.findViewById(R.id.item_image);
            soldOut = (TextView) view.findViewById(R.id.item_soldout);
            count = (TextView) view.findViewById(R.id.item_count);
            btnAdd = (ImageButton) view.findViewById(R.id.list_btn_add);
            btnRemove = (ImageButton) view.findViewById(R.id.list_btn_remove);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        return new ViewHolder(mInflater.inflate(R.layout.row_menu_item, parent, false));
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final Item item = getItem(position);
        holder.name.setText(item.getName());
        holder.price.setText(Money.FORMAT_PRICE.format(item.getCost()));
        MImageLoader.displayIconForItem(mContext, holder.image, item);
        // Only a sold-out value of exactly 1 marks the item as sold out.
        boolean soldOut = item.get_sold_out() == 1;
        holder.soldOut.setVisibility(soldOut ? View.VISIBLE : View.GONE);
        // The count, its label and the remove button are hidden at zero, so remove can only be
        // tapped when the cart holds at least one.
        int count = countInCart(item);
        holder.count.setText(String.valueOf(count));
        holder.count.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        holder.btnRemove.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
        // Add is disabled for sold-out items and when no listener was given. addToCart calls the
        // listener without checking it, so this disabled state keeps a tap from reaching a null
        // listener.
        holder.btnAdd.setEnabled(!soldOut && mAddRemoveListener != null);
        // Listeners are set on every bind because holders are reused for other items. Each closure
        // captures the item from this bind.
        holder.btnAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addToCart(item, holder);
            }
        });
        holder.btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mAddRemoveListener != null) {
                    mAddRemoveListener.onRemoveItem(new ItemCart(item, 1, null, null, null));
                    // Rebinds only this row, so its count and remove button follow the cart.
                    notifyItemChanged(holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read at click time rather than at bind, since the row may
                    // have moved. NO_POSITION means the row is being removed, so the click is
                    // ignored.
                    int p = holder.getAdapterPosition();
                    if (p == RecyclerView.NO_POSITION) {
                        return;
                    }
                    onItemClickListener.onItemClicked(ItemListAdapter.this, p, mItems.get(p));
                }
            }
        });
    }

    /** Adds one of the item, as ItemDetailsActivity.addToCart does: drinks need age consent and room under the limit. */
    private void addToCart(final Item item, final ViewHolder holder) {
        // The alcohol checks cover mixer-built items and any item flagged as alcoholic.
        if ("MIXER_BUILT".equals(item.getType()) || item.getIs_alcohol() == 1) {
            if (!AppUtil.isAdult(mContext)) {
                DialogUtil.showAlcoholRestrictionDialog(mContext, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Once consent is saved, the whole method runs again, so the drink limit
                        // is still checked. If saving fails, nothing is added.
                        if (AppUtil.saveConsent(mContext)) {
                            addToCart(item, holder);
                        }
                    }
                });
                return;
            }
            // When the limit computed from the counter and the current cart is reached, a dialog
            // is shown and nothing is added.
            if (AppUtil.isDrinkLimitReached(mContext, mCounter, mCartInfo)) {
                DialogUtil.showDrinkLimitDialog(mContext, mCounter, mCartInfo);
                return;
            }
        }
        mAddRemoveListener.onAddItem(new ItemCart(item, 1, null, null, null));
        notifyItemChanged(holder.getAdapterPosition());
    }

    /** Whether an item belongs to a menu section (FOOD, DRINK, ALCOHOL or another item type). */
    static boolean isInSection(Item item, String section) {
        // No section, an empty section or ALL keeps everything. Section names are compared
        // ignoring case, but the two drink sections need the item type to be exactly DRINK.
        if (section == null || section.length() == 0 || "ALL".equalsIgnoreCase(section)) {
            return true;
        }
        if ("DRINK".equalsIgnoreCase(section)) {
            return "DRINK".equals(item.getType()) && item.getIs_alcohol() == 0;
        }
        if ("ALCOHOL".equalsIgnoreCase(section)) {
            return "DRINK".equals(item.getType()) && item.getIs_alcohol() == 1;
        }
        // Any other section is compared to the item type ignoring case: "food" keeps items of type
        // FOOD. A MIXER_BUILT item only appears under a section with that name, never under DRINK
        // or ALCOHOL.
        return section.equalsIgnoreCase(item.getType());
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    ArrayList<Item> filtered = new ArrayList<>();
                    String section = constraint == null ? null : constraint.toString();
                    // Loops over a snapshot of mAllItems, so changes to that list during filtering
                    // can't break the loop.
                    for (Item item : new ArrayList<>(mAllItems)) {
                        if (isInSection(item, section)) {
                            filtered.add(item);
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = filtered;
                    results.count = filtered.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. The result becomes the shown list, and mAllItems
                    // stays whole for the next filter.
                    mItems = (ArrayList<Item>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }
}
