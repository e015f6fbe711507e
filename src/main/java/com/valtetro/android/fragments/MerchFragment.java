/*
 * Shows the "MERCH" items from a shared item list in a vertical RecyclerView, with an optional
 * horizontal strip of first-level category tabs that filters it. onCreateView reads the cart,
 * counter, items, seat and venue from AppUtil's extra-data store, and fillMerchGrid builds both
 * lists from them. onRefreshItems and updateValues replace that state and call fillMerchGrid
 * again, while swipe-to-refresh asks the host activity to reload. The selected category lives in
 * the fragment field mSelectedCategory and is shared with the inner CategoryAdapter, which sets it
 * on a tap and clears it when a new category list lacks it.
 */
package com.valtetro.android.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.CategoryGroupLevel;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.widget.ItemListAdapter;

import java.util.ArrayList;

public class MerchFragment extends Fragment implements OnRefreshItemsListener {

    /**
     * Display name of the synthetic category with id -1, which is appended for merch items that
     * have no first-level category groups; filtering recognises it by this name, ignoring case.
     */
    public static final String OTHER_CATEGORY = "Other";
    private RecyclerView mList;
    private ItemListAdapter mAdapter;
    private View mRoot;
    private RecyclerView mCategoryListView;
    private CartInfo mCartInfo;
    private Counter mCounter;
    private SeatInfo mSeatInfo;
    private Venue mStadium;
    /**
     * Set only when the host activity implements the interface, otherwise left null and passed to
     * ItemListAdapter as is.
     */
    private MenuFragment.AddRemoveItemListener mListener;
    private ItemsRefreshable mRefreshItemsHandler;
    private Context mContext;
    /**
     * Every item of every type, including any in-cart flags; mMerchItems below is the "MERCH"
     * subset, rebuilt on each fillMerchGrid.
     */
    private ArrayList<Item> mAllItems;
    private ArrayList<Item> mMerchItems;
    /**
     * Null means no category filter, so the whole merch list is shown.
     */
    private CategoryGroupLevel mSelectedCategory;
    private CategoryAdapter mCategoryAdapter;
	private SwipeRefreshLayout mMerchSwipeRefreshLayout;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.merch_fragment, container, false);
        mContext = getActivity();
        // These casts assume AppUtil holds values of these types under these keys; a null or empty
        // items list makes fillMerchGrid leave the views untouched.
        mCartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
        mCounter = (Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
        mAllItems = (ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
        mSeatInfo = (SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
        mStadium = (Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);

        if (getActivity() instanceof MenuFragment.AddRemoveItemListener) {
            mListener = (MenuFragment.AddRemoveItemListener) getActivity();
        }
        if (getActivity() instanceof ItemsRefreshable) {
            mRefreshItemsHandler =  (ItemsRefreshable) getActivity();
        }

        // mList is looked up here so that it exists even when fillMerchGrid skips its body.
        mList = (RecyclerView) mRoot.findViewById(R.id.list);
        fillMerchGrid();

		setColorsFromColorConfigurator();

		// The refresh spinner uses the action bar colour, and in this class it is switched off
		// only in onRefreshItems.
		mMerchSwipeRefreshLayout = (SwipeRefreshLayout) mRoot.findViewById(R.id.merch_swipe_refresh_layout);
		mMerchSwipeRefreshLayout.setColorSchemeColors(
				AppetizeSession.getInstance(getActivity())
				.getColorConfigurator()
				.getGeneral()
				.getActionBarColor());
		mMerchSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshItems();
			}
		});

        return mRoot;
    }

	private void setColorsFromColorConfigurator() {
		mList.setBackgroundColor(
			AppetizeSession.getInstance(getActivity())
				.getColorConfigurator()
				.getItems()
				.getItemListBackgroundColor());
	}

	/**
	 * Copies the in-cart flag from each old item to the new item with the same id, for example an
	 * old in-cart item with id 7 marks the new item 7 as in cart; new items with no match keep
	 * their own flag. The mAllItems null check in the loop condition skips the copy on a first
	 * load.
	 */
	@Override
    public void onRefreshItems(Venue venue, ArrayList<Item> allItems) {
        // First make sure we keep all the in_cart flags
        for (int i = 0; mAllItems != null && i < allItems.size(); i++) {
            for (int j = 0; j < mAllItems.size(); j++) {
                if (allItems.get(i).getId() == mAllItems.get(j).getId()) {
                    allItems.get(i).setInCart(mAllItems.get(j).getInCart());
                    break;
                }
            }
        }
        // Clearing the selection makes CategoryAdapter.setItems reset its selected position to -1,
        // so a refresh always returns to the full merch list.
        mSelectedCategory = null;
        mAllItems = allItems;
        mStadium = venue;
        // Runs before fillMerchGrid so the venue handed to the new ItemListAdapter already carries
        // the fresh counts; mStadium must be non-null here.
        updateVenueFields(allItems);

        fillMerchGrid();
		mMerchSwipeRefreshLayout.setRefreshing(false);
    }

	private void refreshItems() {
        if (mRefreshItemsHandler != null) {
            mRefreshItemsHandler.refreshItems();
        }
	}

    /**
     * Sets each item's additional-item count to the size of its add-on list, or 0 when that list
     * is null, and writes per-type counts into mStadium. Type strings are compared
     * case-sensitively and other types are not counted. Drinks exclude alcoholic ones, and the
     * alcoholic total is only logged in debug builds. Example: DRINK with is_alcohol 1, DRINK with
     * 0 and one MERCH give drinks 1, merch 1, alcoholic 1.
     */
    private void updateVenueFields(ArrayList<Item> allItems) {
        int mixers = 0;
        int foods = 0;
        int drinks = 0;
        int alcoholic = 0;
        int merch = 0;
        int bundle_count = 0;
        for (int i = 0; i < allItems.size(); i++) {
            if (allItems.get(i).getAdditional_items() != null) {
                allItems.get(i).setAdditionalItemCount(allItems.get(i).getAdditional_items().size());
            } else {
                allItems.get(i).setAdditionalItemCount(0);
            }

            if (allItems.get(i).getIs_alcohol() == 1) {
                ++alcoholic;
            }
            if ("MIXER".equals(allItems.get(i).getType())) {
                ++mixers;
            }
            if ("FOOD".equals(allItems.get(i).getType())) {
                ++foods;
            }
            if ("DRINK".equals(allItems.get(i).getType()) && allItems.get(i).getIs_alcohol() != 1) {
                ++drinks;
            }
            if ("MERCH".equals(allItems.get(i).getType())) {
                ++merch;
            }
            if ("BUNDLE".equals(allItems.get(i).getType())) {
                ++bundle_count;
            }
        }
        if (Preferences.DEBUG) {
            Log.d("OnRefersh", "Alcoholic Drinks: " + alcoholic);
        }
        mStadium.setMixerCount(mixers);
        mStadium.setFoodCount(foods);
        mStadium.setDrinkCount(drinks);
        mStadium.setMerchCount(merch);
        mStadium.setBundle_count(bundle_count);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Does nothing when mAllItems is null or empty, so whatever was shown before stays on screen.
     */
    private void fillMerchGrid() {
        if (mAllItems != null && mAllItems.size() > 0) {
            if (AppetizeSession.getInstance(getActivity()).getAppetizeSettings().getShowChaseBanners()) {
                mRoot.findViewById(R.id.banner_logo).setVisibility(View.VISIBLE);
            } else {
                mRoot.findViewById(R.id.banner_logo).setVisibility(View.GONE);
            }
            mMerchItems = new ArrayList<Item>();
            for (int i = 0; i < mAllItems.size(); i++) {
                if ("MERCH".equals(mAllItems.get(i).getType())) {
                    mMerchItems.add(mAllItems.get(i));
                }
            }

            mCategoryListView = (RecyclerView) mRoot.findViewById(R.id.category_horizontal_list);
            // The strip is shown only for two or more categories; a single category such as a lone
            // "Other", or a null list, hides it.
            ArrayList<CategoryGroupLevel> categories = getCategoriesFromMerchList();
            if (categories != null && categories.size() > 1) {
                mCategoryListView.setVisibility(View.VISIBLE);
                LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
                linearLayout.setOrientation(LinearLayoutManager.HORIZONTAL);
                mCategoryListView.setLayoutManager(linearLayout);
                // The category adapter is reused across fills so it keeps its selected position;
                // setItems looks mSelectedCategory up again in the new list and clears the
                // selection if it is gone.
                if (mCategoryAdapter == null) {
                    mCategoryAdapter = new CategoryAdapter(categories);
                    mCategoryListView.setAdapter(mCategoryAdapter);
                } else {
                    mCategoryAdapter.setItems(categories);
                    mCategoryListView.setAdapter(mCategoryAdapter);
                }
                // The width is worked out before notifying so the cells bound next pick it up.
                mCategoryAdapter.adjustCellWidth();
                mCategoryAdapter.notifyDataSetChanged();
            } else {
                mCategoryListView.setVisibility(View.GONE);
            }

            mList = (RecyclerView) mRoot.findViewById(R.id.list);
            // A new item adapter is built on every fill and is given the items of the selected
            // category, or every merch item when none is selected.
            mAdapter = new ItemListAdapter(mContext, mStadium, mCounter, mListener, mCartInfo);
            mList.setAdapter(mAdapter);
            mAdapter.setItems(filterItemsBaseOnSelectedCategory());
            // Details open only for items with is_clickable 1 that report canShowDetails. State
            // travels through the AppUtil store rather than intent extras, and the call goes
            // through the activity, so request code 1023 is delivered to the activity.
            // overridePendingTransition(0, 0) removes the transition animation.
            mAdapter.setOnItemClickListener(new ItemListAdapter.OnItemClickListener() {
                @Override
                public void onItemClicked(ItemListAdapter adapter, int position, Item item) {
                    if (item.getIs_clickable() == 1 && item.canShowDetails()) {
                        Intent itemDetailIntent = new Intent(mContext, ItemDetailsActivity.class);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.item, item);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
                        AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
                        getActivity().startActivityForResult(itemDetailIntent, 1023);
                        getActivity().overridePendingTransition(0, 0);
                    }
                }
            });
        }
    }

    /**
     * Unlike onRefreshItems, this keeps the selected category when it is still present and does
     * not copy in-cart flags or recount the venue.
     */
    public void updateValues(CartInfo updatedCartInfo, ArrayList<Item> updatedItems) {
        mCartInfo = updatedCartInfo;
        mAllItems = updatedItems;

        fillMerchGrid();
    }

    /**
     * Builds the union of the merch items' first-level groups in order of first appearance,
     * dropping duplicates through contains and hence equals. "Other" is appended last if any item
     * has no groups. Returns null when there are no merch items. Example: A[Shirts], B[Hats,
     * Shirts], C[] gives [Shirts, Hats, Other].
     */
    private ArrayList<CategoryGroupLevel> getCategoriesFromMerchList() {
        ArrayList<CategoryGroupLevel> categories = null;
        boolean addOther = false;
        for (Item merch: mMerchItems) {
            ArrayList<CategoryGroupLevel> itemCategories = merch.getCategory_groups_level_1();
            if (itemCategories != null && itemCategories.size() > 0) {
                if (categories == null) {
                    categories = new ArrayList<CategoryGroupLevel>();
                }
                for (CategoryGroupLevel cat : itemCategories) {
                    if (!categories.contains(cat)) {
                        categories.add(cat);
                    }
                }
            } else {
                if (categories == null) {
                    categories = new ArrayList<CategoryGroupLevel>();
                }
                addOther = true;
            }
        }
        if (addOther) {
            categories.add(new CategoryGroupLevel(-1L, OTHER_CATEGORY));
        }
        return categories;
    }

    /**
     * Only stored: the current ItemListAdapter is not given the new cart, which is used from the
     * next fillMerchGrid or item click on.
     */
    public void updateCartInfo(CartInfo updatedCartInfo) {
        mCartInfo = updatedCartInfo;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }

    public void updateSeat(SeatInfo seatInfo) {
        mSeatInfo = seatInfo;
    }

    /**
     * Horizontal category tabs; mSelectedPosition -1 means no tab is selected, and mCellWidth is
     * shared by every cell.
     */
    public class CategoryAdapter extends RecyclerView.Adapter<MerchFragment.CategoryViewHolder> {
        private ArrayList<CategoryGroupLevel> mCategories;
        private int mSelectedPosition = -1;
        private int mCellWidth;
        private final int mMinCellWidth;

        public CategoryAdapter(ArrayList<CategoryGroupLevel> categories) {
            mCategories = categories;
            // Minimum cell width: 100 converted through AppUtil.getPxValue for this activity.
            mMinCellWidth = AppUtil.getPxValue(100, getActivity());
        }

        public void setItems(ArrayList<CategoryGroupLevel> categories) {
            mCategories = categories;
            if (mSelectedCategory != null && mCategories.contains(mSelectedCategory)) {
                for (int i = 0; i < mCategories.size(); i++) {
                    if (mCategories.get(i).equals(mSelectedCategory)) {
                        mSelectedPosition = i;
                        break;
                    }
                }
            } else {
                mSelectedPosition = -1;
                mSelectedCategory = null;
            }
        }

        public MerchFragment.CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.category_row, null);
            MerchFragment.CategoryViewHolder holder = new MerchFragment.CategoryViewHolder(view);
            return holder;
        }

        /**
         * Colours a cell as active or inactive from the session's colour configuration, depending
         * on whether it is at mSelectedPosition.
         */
        private void setSelected(MerchFragment.CategoryViewHolder holder, int position) {
            if (position == mSelectedPosition) {
                holder.categoryName.setTextColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getActiveItemCategoryTextColor());
                holder.categoryView.setBackgroundColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getActiveItemCategoryBackgroundColor());
            } else {
                holder.categoryName.setTextColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getInactiveItemCategoryTextColor());
                holder.categoryView.setBackgroundColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getInactiveItemCategoryBackgroundColor());
            }
        }

        /**
         * Spreads the cells evenly across the screen when they all fit at the minimum width,
         * otherwise uses the minimum and lets the strip scroll. Example: screen 1080 px and
         * minimum 300 px, three categories need 900, so each cell gets 360; four need 1200, so
         * each gets 300. Needs a non-empty category list, which fillMerchGrid guarantees.
         */
        public void adjustCellWidth() {
            int screenWidth = AppUtil.getScreenWidth(getActivity());
            if (shouldChangeWidth()) {
                mCellWidth = screenWidth / mCategories.size();
            } else {
                mCellWidth = mMinCellWidth;
            }
        }

        private boolean shouldChangeWidth() {
            int screenWidth = AppUtil.getScreenWidth(getActivity());
            return (mCategories.size() * mMinCellWidth) < screenWidth;
        }

        public void onBindViewHolder(final MerchFragment.CategoryViewHolder holder, final int position) {
            holder.categoryName.setText(mCategories.get(position).getDisplay_name().toUpperCase());

            setSelected(holder, position);

            // The width is applied in a posted runnable, after the view has been attached and its
            // LinearLayout params exist.
            holder.categoryName.post(new Runnable() {
                public void run() {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.categoryName.getLayoutParams();
                    params.width = mCellWidth;
                    holder.categoryName.setLayoutParams(params);
                }
            });
            // Uses the position captured at bind time. It refilters the item list, then redraws
            // every category cell so the previously selected tab goes back to inactive colours.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    mSelectedPosition = position;
                    setSelected(holder, position);
                    mSelectedCategory = mCategories.get(position);
                    mAdapter.setItems(filterItemsBaseOnSelectedCategory());
                    mAdapter.notifyDataSetChanged();
                    mCategoryAdapter.notifyDataSetChanged();
                }
            });

        }

        public int getItemCount() {
            return mCategories != null ? mCategories.size() : 0;
        }
    }

    /**
     * The "Other" category is matched by its display name, ignoring case, and selects items with
     * no first-level category groups. With no selection the
     * full merch list itself is returned, not a copy.
     */
    private ArrayList<Item> filterItemsBaseOnSelectedCategory() {
        // Example: with A[Shirts], B[Hats, Shirts] and C[], selecting Hats yields [B] and
        // selecting Other yields [C]; any category whose display name is "other" in any case is
        // treated as Other.
        if (mSelectedCategory != null) {
            ArrayList<Item> itemsForSelectedCategory = new ArrayList<Item>();
            for (Item merch : mMerchItems) {
                if (mSelectedCategory.getDisplay_name().equalsIgnoreCase(OTHER_CATEGORY)) {
                    if (merch.getCategory_groups_level_1() == null || merch.getCategory_groups_level_1().size() == 0) {
                        itemsForSelectedCategory.add(merch);
                    }
                } else  {
                    if (merch.getCategory_groups_level_1() != null
                            && merch.getCategory_groups_level_1().contains(mSelectedCategory)) {
                        itemsForSelectedCategory.add(merch);
                    }
                }
            }
            return itemsForSelectedCategory;
        } else {
            return mMerchItems;
        }
    }

    /**
     * Expects the category_row layout to hold a LinearLayout category_view and a TextView
     * category_name.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public final TextView categoryName;
        public final LinearLayout categoryView;
        public CategoryViewHolder(View view) {
            super(view);
            categoryView = (LinearLayout) view.findViewById(R.id.category_view);
            categoryName = (TextView) view.findViewById(R.id.category_name);
        }
    }
}
