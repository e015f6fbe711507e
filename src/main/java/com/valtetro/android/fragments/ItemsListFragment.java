/*
 * Shows a list of Item objects in a RecyclerView, mixing section header rows with item rows.
 * onViewCreated builds the adapter, widens header rows to the full grid span and adds a divider
 * decoration for vertically scrolling linear layouts. The list given to setItemsList is kept in a
 * field and handed to the adapter once it exists, so it may be set before or after the view is
 * created. The adapter picks a holder type per position by whether the item is a HeaderItem, and
 * item holders pass taps on the row or its add and remove buttons to the interaction listener.
 */
package com.valtetro.android.fragments;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.R;
import com.valtetro.android.configuration.styles.ItemsStyle;
import com.valtetro.android.data.FoodType;
import com.valtetro.android.data.Item;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;
import com.squareup.picasso.Picasso;

import java.util.List;

public class ItemsListFragment extends Fragment {

    private ItemsRecyclerViewAdapter mAdapter;
    /**
     * Kept so that a list set before onViewCreated can be applied there; null shows an empty list,
     * because getItemCount then returns 0.
     */
    private List<Item> mItemsList = null;
    /**
     * Read by the adapter at bind time, so a listener set later reaches only rows bound after
     * that.
     */
    private OnItemInteractionsListener mOnItemInteractionsListener = null;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_items_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The cast requires the root of fragment_items_list to be a RecyclerView.
        RecyclerView recyclerView = (RecyclerView) view;
        mAdapter = new ItemsRecyclerViewAdapter(getContext());
        recyclerView.setAdapter(mAdapter);

        // Stretch headers to full width.
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            final GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();
            final int spanCount = layoutManager.getSpanCount();
            layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // With a span count of 3, for example, a header takes all 3 spans and sits
                    // alone on its row, while each item takes 1.
                    return mAdapter.getItemViewType(position) == BaseViewHolder.HEADER_TYPE ? spanCount : 1;
                }
            });
        }

        // Add separator lines for vertically scrolling lists.
        if (recyclerView.getLayoutManager() instanceof LinearLayoutManager
                && recyclerView.getLayoutManager().canScrollVertically()) {
            // GridLayoutManager extends LinearLayoutManager, so a vertically scrolling grid also
            // passes the check above and gets dividers.
            final int height = getResources().getDimensionPixelSize(R.dimen.list_item_divider_height);
            final ListDividerItemDecoration dividerItemDecoration = new ListDividerItemDecoration(height, AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getSeparatorBetweenItemsColor());
            recyclerView.addItemDecoration(dividerItemDecoration);
        }
        // Applies any list stored by setItemsList before the view existed.
        mAdapter.setItems(mItemsList);
    }

    /**
     * Before onViewCreated the list is only stored. The adapter keeps the same list reference, so
     * later changes to the list show up only after another setItemsList call.
     */
    public void setItemsList(List<Item> itemsList) {
        this.mItemsList = itemsList;
        if (mAdapter != null) {
            mAdapter.setItems(mItemsList);
        }
    }

    public void setOnItemInteractionsListener(OnItemInteractionsListener listener) {
        this.mOnItemInteractionsListener = listener;
    }

    /**
     * Returns null until onViewCreated has run.
     */
    public RecyclerView.Adapter<BaseViewHolder> getAdapter() {
        return mAdapter;
    }

    /**
     * The position passed in each callback comes from getAdapterPosition at the moment of the tap.
     */
    public interface OnItemInteractionsListener {
        void onSelectItem(View view, Item item, int position);

        void onAddItem(View view, Item item, int position);

        void onRemoveItem(View view, Item item, int position);
    }

    /**
     * Paints a filled rectangle under each visible child except the last, in the configured
     * separator color.
     */
    private static class ListDividerItemDecoration extends RecyclerView.ItemDecoration {

        private final Rect mRect;
        private final Paint mPaint;
        private final int separatorHeight;

        private ListDividerItemDecoration(int separatorHeight, int dividerColor) {
            this.separatorHeight = separatorHeight;
            mRect = new Rect();
            mPaint = new Paint();
            mPaint.setColor(dividerColor);
        }

        @Override
        public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
            int left = parent.getPaddingLeft();
            int right = parent.getWidth() - parent.getPaddingRight();

            int childCount = parent.getChildCount();
            // With zero or one child on screen, nothing is drawn.
            for (int i = 0; i < childCount - 1; i++) { // Exclude last child so that divider is not at bottom.
                View child = parent.getChildAt(i);

                boolean isHeader = parent.getChildViewHolder(child) instanceof HeaderViewHolder;

                RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                // With a height of 2, a bottom of 100 and no margin, an item gets a divider
                // spanning 100 to 102. A header's divider starts 2 pixels higher, inside the
                // header, and spans 98 to 102, so it is twice as thick.
                int separatorTop = child.getBottom() + params.bottomMargin - (isHeader ? this.separatorHeight : 0);
                int separatorBottom = separatorTop + this.separatorHeight + (isHeader ? this.separatorHeight : 0);
                // Insets the divider by the child's own padding, so it lines up with the row
                // content rather than the row edges.
                mRect.set(left + child.getPaddingLeft(),
                        separatorTop,
                        right - child.getPaddingRight(),
                        separatorBottom);
                c.drawRect(this.mRect, this.mPaint);
            }
        }
    }

    /**
     * Binds a HeaderItem to a row showing the category icon and the header text.
     */
    private static class HeaderViewHolder extends BaseViewHolder {

        // Use text and icon from Android built-in IDs.
        private final TextView mTextView;
        private final ImageView mImageView;

        private HeaderViewHolder(View view) {
            super(view);
            // The header layout must contain views with the platform text1 and icon ids; if text1
            // is missing, findViewById returns null and the setTextColor call fails.
            this.mTextView = (TextView) view.findViewById(android.R.id.text1);
            this.mImageView = (ImageView)view.findViewById(android.R.id.icon);
            this.mTextView.setTextColor(AppetizeSession.getInstance(view.getContext()).getColorConfigurator().getItems().getRowItemTextColor());
        }

        @Override
        public void bindData(Context context, Item item, OnItemInteractionsListener listener) {
            // The cast relies on the adapter giving the header type only to positions holding a
            // HeaderItem.
            HeaderItem headerItem = (HeaderItem) item;
            // Falls back to the ic_food drawable when there is no food type or its image URL is
            // empty.
            if (headerItem.getFoodType() != null && !TextUtils.isEmpty(headerItem.getFoodType().getCategoryImage())) {
                Picasso.with(context).load(headerItem.getFoodType().getCategoryImage()).resizeDimen(R.dimen.food_type_option_icon_width, R.dimen.food_type_option_icon_height).into(this.mImageView);
            } else {
                this.mImageView.setImageResource(R.drawable.ic_food);
            }
            this.mTextView.setText(headerItem.headerText);
        }

    }

    /**
     * One click listener serves the row and both buttons, and onClick tells them apart by view id.
     */
    private static class ItemViewHolder extends BaseViewHolder implements View.OnClickListener {

        public final ImageView icon;
        public final TextView title;
        public final TextView cost;
        public final ProgressBar spinner;
        public final ImageView indicator;
        public final ImageButton list_btn_add;
        public final ImageButton list_btn_remove;
        public final TextView item_count;
        public final View separator;

        private OnItemInteractionsListener mOnItemInteractionsListener;
        private Item mItem;

        public ItemViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.list_icon);
            this.title = (TextView) view.findViewById(R.id.list_title);
            this.cost = (TextView) view.findViewById(R.id.list_price);
            this.spinner = (ProgressBar) view.findViewById(R.id.appetize_item_image_spinner);
            this.indicator = (ImageView) view.findViewById(R.id.list_indicator);
            this.list_btn_add = (ImageButton) view.findViewById(R.id.list_btn_add);
            this.list_btn_remove = (ImageButton) view.findViewById(R.id.list_btn_remove);
            this.item_count = (TextView) view.findViewById(R.id.list_total);
            this.separator = view.findViewById(R.id.separator);

            view.setOnClickListener(this);
            this.list_btn_add.setOnClickListener(this);
            this.list_btn_remove.setOnClickListener(this);

            Context context = this.itemView.getContext();
            ItemsStyle colorScheme = AppetizeSession.getInstance(context).getColorConfigurator().getItems();

            this.title.setTextColor(colorScheme.getRowItemTextColor());
            this.cost.setTextColor(colorScheme.getItemMultipleTextColor());

            // Both fill states are transparent, so only the configured border color shows on the
            // add and remove buttons.
            int buttonColor = ContextCompat.getColor(context, android.R.color.transparent);

            AppUtil.setBtnDrawableForImageButton(context, this.list_btn_add, buttonColor, buttonColor, colorScheme.getItemMenuAddRemoveButtonBorderColor());
            AppUtil.setBtnDrawableForImageButton(context, this.list_btn_remove, buttonColor, buttonColor, colorScheme.getItemMenuAddRemoveButtonBorderColor());

            ColorFilter filter = AppUtil.getColorFilterWithColor(colorScheme.getItemMenuAddRemoveButtonColor());

            Drawable plus = ContextCompat.getDrawable(context, R.drawable.plus);
            Drawable minus = ContextCompat.getDrawable(context, R.drawable.minus_selected);

            plus.setColorFilter(filter);
            minus.setColorFilter(filter);

            this.list_btn_add.setImageDrawable(plus);
            this.list_btn_remove.setImageDrawable(minus);

            this.separator.setVisibility(View.GONE);
        }

        public void bindData(Context context, Item item, OnItemInteractionsListener listener) {

            this.title.setText(item.getName());
            final String cost = context.getString(R.string.list_cost, Money.FORMAT_PRICE.format(item.getCost()));
            this.cost.setText(cost);

            // The spinner is shown before each load and passed to the loader's callback, because a
            // recycled holder may still carry a previous item's state.
            this.spinner.setVisibility(View.VISIBLE);
            MImageLoader.displayIconForItem(context,this.icon, item, 0, new MImageLoader.HideOnFinishCallback(spinner));

            boolean canShowDetails = item.canShowDetails();

            // INVISIBLE keeps the indicator's space, so titles stay aligned whether or not details
            // can be shown.
            this.indicator.setVisibility(canShowDetails ? View.VISIBLE : View.INVISIBLE);

            // The && binds tighter than ||, so the buttons are hidden when the item has a
            // non-empty additional_items list or when require_additional equals 1. An empty list
            // with require_additional 0 leaves them shown.
            final boolean hiddenVisibility = item.getAdditional_items() != null && item.getAdditional_items().size() > 0 || item.getRequire_additional() == 1;

            if (hiddenVisibility) {
                // The buttons keep their space, while the count is removed from the layout.
                this.list_btn_add.setVisibility(View.INVISIBLE);
                this.list_btn_remove.setVisibility(View.INVISIBLE);
                this.item_count.setVisibility(View.GONE);
            } else {
                this.list_btn_add.setVisibility(View.VISIBLE);
                this.list_btn_remove.setVisibility(View.VISIBLE);
                this.item_count.setVisibility(View.VISIBLE);
            }

            int count = item.getInCart();
            // Appending an empty string turns the count into text, so the int overload of setText,
            // which expects a string resource id, is not used.
            this.item_count.setText(count + "");

            // Stored on each bind because holders are recycled, so onClick always reports the item
            // bound most recently.
            this.mOnItemInteractionsListener = listener;
            this.mItem = item;
        }

        @Override
        public void onClick (View v) {
            // Taps before the first bind, or while no listener is set, are ignored.
            if (this.mOnItemInteractionsListener != null) {
                int id = v.getId();
                if (id == R.id.list_btn_add) {
                    this.mOnItemInteractionsListener.onAddItem(this.itemView, this.mItem, this.getAdapterPosition());
                } else if (id == R.id.list_btn_remove) {
                    this.mOnItemInteractionsListener.onRemoveItem(this.itemView, this.mItem, this.getAdapterPosition());
                } else {
                    // Any other id, which in practice is the row view itself, counts as selecting
                    // the item.
                    this.mOnItemInteractionsListener.onSelectItem(this.itemView, this.mItem, this.getAdapterPosition());
                }
            }
        }
    }

    /**
     * Marks a list entry as a section header. The adapter detects it with instanceof, and only its
     * food type and header text are used when binding.
     */
    @SuppressLint("ParcelCreator")
    public static class HeaderItem extends Item {

        private final String headerText;

        public HeaderItem(FoodType foodType, String headerText) {
            setFoodType(foodType);
            this.headerText = headerText;
        }
    }

    private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

        /**
         * View type ids returned by getItemViewType and also checked by the span lookup in
         * onViewCreated.
         */
        private static final int ITEM_TYPE = 0;
        private static final int HEADER_TYPE = 1;

        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        public static BaseViewHolder createForType(LayoutInflater inflater, ViewGroup parent, int type) {
            switch (type) {
                case HEADER_TYPE:
                    return new HeaderViewHolder(inflater.inflate(R.layout.row_menu_list_header, parent, false));
                case ITEM_TYPE:
                // Any unknown type falls back to a normal item row.
                default:
                    return new ItemViewHolder(inflater.inflate(R.layout.row_menu_list_item, parent, false));
            }
        }

        public abstract void bindData(Context context, Item item, OnItemInteractionsListener listener);

    }

    /**
     * A non-static inner class, so onBindViewHolder can read the fragment's current listener
     * field.
     */
    private class ItemsRecyclerViewAdapter extends RecyclerView.Adapter<BaseViewHolder> {

        private final Context mContext;
        private List<Item> mItems;
        private final LayoutInflater mLayoutInflater;

        private ItemsRecyclerViewAdapter(Context context) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return BaseViewHolder.createForType(mLayoutInflater, parent, viewType);
        }

        @Override
        public void onBindViewHolder(BaseViewHolder holder, int position) {
            // Never reached while mItems is null, because getItemCount then returns 0.
            Item item = mItems.get(position);
            holder.bindData(mContext, item, mOnItemInteractionsListener);
        }

        @Override
        public int getItemCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            Item item = mItems.get(position);
            return (item instanceof HeaderItem ? BaseViewHolder.HEADER_TYPE
                    : BaseViewHolder.ITEM_TYPE);
        }

        /**
         * Redraws every row on each call, since no finer change notifications are sent.
         */
        public void setItems(List<Item> items) {
            this.mItems = items;
            this.notifyDataSetChanged();
        }

    }
}
