/*
 * Shows a venue's menu as a tabbed list, where food, drinks, alcohol and meals buttons filter
 * which items appear. When the view is created, the cart, counter, items, seat and venue are read
 * from the AppUtil extra store; they are written back before the item details screen opens. The
 * hosting activity may supply an add/remove callback for the item adapter and a refresh handler,
 * which leads to onRefreshItems with new data. mSelectedFoodType holds the current tab, and the
 * click methods, selectButton and both adapter filters all key off it; meals use a second list
 * that is shown in place of the main one.
 */
package com.valtetro.android.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valtetro.android.AppUtil;
import com.valtetro.android.AppetizeSession;
import com.valtetro.android.ChaseMealDialog;
import com.valtetro.android.ItemDetailsActivity;
import com.valtetro.android.Preferences;
import com.valtetro.android.R;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.util.CardNumberParser;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.widget.ItemListAdapter;
import com.valtetro.android.widget.MealItemListAdapter;

import java.util.ArrayList;

/**
 * Needs onCreateView to run before any public update method, since those use the adapters and
 * views created there.
 */
public class MenuFragment extends Fragment implements OnRefreshItemsListener {


	/**
	 * Taken from the hosting activity when it implements this interface, and passed to
	 * ItemListAdapter so list rows can change the cart.
	 */
	public interface AddRemoveItemListener {
		public void onAddItem(ItemCart cart);
		public void onAddMixerItem(ItemCart cart);
		public void onRemoveItem(ItemCart cart);
	}
	
	
	/**Current stadium data */
	private Venue mStadium;
	
	/** Context */
	private Context mContext;
	
	/**Root View*/
	private View root;
	
	/** Current cart information */
	private CartInfo mCartInfo;
	
	/**User Seat Information */
	private SeatInfo mSeatInfo;
	
	/** All items */
	private ArrayList<Item> mAllItems;
	
	/** Selected Food Type */
	private String mSelectedFoodType;
	
	/** Counter Data */
	private Counter mCounter;
	
	/** Dialog */
	private Dialog pg;
	
	/** Items List */
	private RecyclerView mList;
	
	/** Adapter for items list */
	private ItemListAdapter mAdapter;
	
	/**Callback for adding and removing items*/
	private AddRemoveItemListener mListener;
	
	/**Callback to ItemsRefreshed*/
	private ItemsRefreshable mRefreshItemsHandler;
	/**Meals items List */
	private RecyclerView mMealList;
	
	/** Adapter for Meals items list */
	private MealItemListAdapter  mMealsAdapter;
	
	/**
	 * Wraps the main list; pulling it down asks the hosting activity to reload items, and the
	 * spinner is cleared in updateAllViews.
	 */
	private SwipeRefreshLayout mSwipeRefreshLayout;
    private SwipeRefreshLayout mMealsSwipeRefreshLayout;

	/**
	 * Raised for the length of onRefreshItems and lowered at its end.
	 */
	private boolean refreshingList=true;
	
		
	
	/**
	 * Called with fresh data; the new list replaces mAllItems only after in-cart counts are copied
	 * across and venue counts are recomputed, and both happen before the views are redrawn.
	 */
	@Override
	public void onRefreshItems(Venue venueData, ArrayList<Item> items) {

		refreshingList=true;
		//Carry the in-cart values of the previous items over to the refreshed ones

		for(int i=0;mAllItems!=null && i<items.size();i++){
			for(int prev=0;prev<mAllItems.size();prev++) {
				if (items.get(i).getId() == mAllItems.get(prev).getId()) {
					items.get(i).setInCart(mAllItems.get(prev).getInCart());
					break;
				}
			}
		}


		// mStadium must be replaced before updateVenueFields, because that method writes the type
		// counts into mStadium.
		mStadium=venueData;
		mAllItems=items;
		updateVenueFields(items);
		updateAllViews();
		refreshingList=false;
	}

	/**
	 * Redraws after a refresh. It recounts the drink kinds for the tab bar and keeps the current
	 * tab if its type still has items, otherwise it falls back to the first available type. Then
	 * it reloads and refilters both adapters and stops both spinners.
	 */
	private void updateAllViews() {
		if(mAllItems !=null){
			int alcoholicDrinksCount=0;
			int nonAlcoholicDrinksCount=0;
            for (int i = 0; i < mAllItems.size(); i++) {
                // An item counts as alcoholic if it is a DRINK with the alcohol flag 1 or is
                // MIXER_BUILT; type names are matched ignoring case, and null items or types are
                // skipped.
                if (mAllItems.get(i) != null && mAllItems.get(i).getType() != null &&
                        (mAllItems.get(i).getType().equalsIgnoreCase("DRINK") && mAllItems.get(i).getIs_alcohol() == 1 || mAllItems.get(i).getType().equalsIgnoreCase("MIXER_BUILT"))) {
                    alcoholicDrinksCount++;
                } else if (mAllItems.get(i) != null && mAllItems.get(i).getType() != null && mAllItems.get(i).getType().equalsIgnoreCase("DRINK") && mAllItems.get(i).getIs_alcohol() == 0) {
                    nonAlcoholicDrinksCount++;
                }
            }

            initializeFoodTab(alcoholicDrinksCount, nonAlcoholicDrinksCount);

            // Example: if DRINK was selected and the refreshed list has no non-alcoholic drink,
            // setAvailableItemType picks FOOD first if any food exists.
            if(isSelectedItemTypeOnList())
                selectButton(mSelectedFoodType);
            else
                setAvailableItemType();
            mAdapter.setItems(mAllItems);
            mAdapter.getFilter().filter(mSelectedFoodType);
            mMealsAdapter.setItems(mAllItems);
            mMealsAdapter.getFilter().filter(mSelectedFoodType);

            mMealsSwipeRefreshLayout.setRefreshing(false);
            mSwipeRefreshLayout.setRefreshing(false);
        }

	}

	/**
	 * Sets each item's additional item count, which is 0 when its list is null, and stores
	 * per-type counts in mStadium. Example: FOOD, DRINK with flag 0, DRINK with flag 1 and MIXER
	 * give food 1, drink 1, mixer 1. The alcoholic count of 1 is only logged.
	 */
	private void updateVenueFields(ArrayList<Item> items){
		int alcoholicDrinksCount=0;
		int mixerCount=0;
		int foodItemCount=0;
		int drinkCount=0;
		int merchCount=0;
		int bundleCount=0;

		for (int i=0;i<items.size();i++){
			if(items.get(i).getAdditional_items()!=null)
				items.get(i).setAdditionalItemCount(items.get(i).getAdditional_items().size());
			else
				items.get(i).setAdditionalItemCount(0);
			if(items.get(i).getIs_alcohol()==1 )
				alcoholicDrinksCount++;
			if("MIXER".equals(items.get(i).getType()))
				mixerCount++;
			if("FOOD".equals(items.get(i).getType()))
				foodItemCount++;
			// Drinks flagged alcoholic are left out here, so the drinks tab count covers soft
			// drinks only.
			if("DRINK".equals(items.get(i).getType()) && items.get(i).getIs_alcohol()!=1)
				drinkCount++;
			if("MERCH".equals(items.get(i).getType()))
				merchCount++;
			if("BUNDLE".equals(items.get(i).getType()))
				bundleCount++;
		}

		if(Preferences.DEBUG) {
			Log.d("OnRefersh", "Alcoholic Drinks: " + alcoholicDrinksCount + "");
		}
		mStadium.setMixerCount(mixerCount);
		mStadium.setFoodCount(foodItemCount);
		mStadium.setDrinkCount(drinkCount);
		mStadium.setMerchCount(merchCount);
		mStadium.setBundle_count(bundleCount);
	}

	/**
	 * initScreen has to run before setViewColorsFromColorConfigurator, because it assigns mList,
	 * which that method colours.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		root=inflater.inflate(R.layout.menu_fragment, container, false);
		mContext=getActivity();
		mCartInfo=(CartInfo)AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
		mCounter=(Counter) AppUtil.getIntentExtraData(AppUtil.enDataKey.counter);
		mAllItems=(ArrayList<Item>) AppUtil.getIntentExtraData(AppUtil.enDataKey.items);
		mSeatInfo=(SeatInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.seatInfo);
		mStadium=(Venue) AppUtil.getIntentExtraData(AppUtil.enDataKey.venue);
		// Both callbacks stay null when the activity lacks the interface; the adapter then gets a
		// null listener and pull-to-refresh does nothing.
		if(getActivity() instanceof AddRemoveItemListener)
			mListener=(AddRemoveItemListener)getActivity();
		if(getActivity() instanceof ItemsRefreshable){
			mRefreshItemsHandler=(ItemsRefreshable) getActivity();
		}
		initScreen();
		setViewColorsFromColorConfigurator();
		// The swipe layouts are looked up after initScreen, so the tab selection done during
		// initScreen reaches them only through findViewById in selectButton.
		mSwipeRefreshLayout=(SwipeRefreshLayout)root.findViewById(R.id.swipe_refresh_layout);
        mSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getActionBarColor());

        mMealsSwipeRefreshLayout=(SwipeRefreshLayout)root.findViewById(R.id.meals_swipe_refresh_layout);
        mMealsSwipeRefreshLayout.setColorSchemeColors(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getGeneral().getActionBarColor());

        // Both lists share the same refresh path, so either gesture reloads the full item set.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getItemsOnRefresh();
            }
        });
        mMealsSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getItemsOnRefresh();
            }
        });

		return root;
	}

    /**
     * Only asks the activity to reload; the spinners stop once the new data arrives through
     * onRefreshItems and updateAllViews.
     */
    private void getItemsOnRefresh() {
        if(mRefreshItemsHandler!=null){
            mRefreshItemsHandler.refreshItems();
        }
    }

	/**
	 * Every colour comes from the session's colour configurator. Each tab button gets a text
	 * colour pair and a background pair for its selected and normal states, so the selection set
	 * in selectButton changes its look.
	 */
	private void setViewColorsFromColorConfigurator() {
		mList.setBackgroundColor(AppetizeSession.getInstance(getActivity()).getColorConfigurator().getItems().getItemListBackgroundColor());
		int selectedTextColor=AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getFoodTypeTabSelectedTextColor();
		int unSelectedColor=AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getFoodTypeTabTextColor();
		AppUtil.setBtnTextColorDrawable((Button)root.findViewById(R.id.food_btn),selectedTextColor,unSelectedColor);
		AppUtil.setBtnTextColorDrawable((Button)root.findViewById(R.id.drinks_btn),selectedTextColor,unSelectedColor);
		AppUtil.setBtnTextColorDrawable((Button)root.findViewById(R.id.alcohol_btn),selectedTextColor,unSelectedColor);
		AppUtil.setBtnTextColorDrawable((Button)root.findViewById(R.id.meals_btn),selectedTextColor,unSelectedColor);

		int selectedColor=AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getMenuSectionSelectedColor();
		int unSelectedBGColor=AppetizeSession.getInstance(mContext).getColorConfigurator().getSegmentedControl().getMenuSectionNormalColor();
		AppUtil.setBtnDrawable((Button)root.findViewById(R.id.food_btn),selectedColor,unSelectedBGColor);
		AppUtil.setBtnDrawable((Button)root.findViewById(R.id.drinks_btn),selectedColor,unSelectedBGColor);
		AppUtil.setBtnDrawable((Button)root.findViewById(R.id.alcohol_btn),selectedColor,unSelectedBGColor);
		AppUtil.setBtnDrawable((Button)root.findViewById(R.id.meals_btn),selectedColor,unSelectedBGColor);


		root.findViewById(R.id.rootView).setBackgroundColor(AppetizeSession.getInstance(mContext).getColorConfigurator().getGeneral().getBackgroundColor());

	}

	/**
	 * Initialize the menu Screen 
	 * 
	 */
	private void initScreen() {

		//Setup Items List
		mList=(RecyclerView) root.findViewById(R.id.list);
		// The meals adapter below gets no cart or add/remove listener; only this adapter does.
		mAdapter=new ItemListAdapter(mContext,mStadium,mCounter,mListener,mCartInfo);
		mList.setAdapter(mAdapter);
		mAdapter.setOnItemClickListener(mListItemClick);
		mAdapter.setItems(mAllItems);

		//Setup Meals List
		mMealList=(RecyclerView) root.findViewById(R.id.meals_list);
		mMealsAdapter =new MealItemListAdapter(mContext,mStadium,mCounter);
		mMealList.setAdapter(mMealsAdapter);
		mMealsAdapter.setOnItemClickListener(mMealsListItemClick);
		mMealsAdapter.setItems(mAllItems);

		// Button listeners are set before the first tab choice, which may call the click methods
		// directly.
		initBtns();
		if(mAllItems !=null){
			int alcoholicDrinksCount=0;
			int nonAlcoholicDrinksCount=0;
			for (int i = 0; i < mAllItems.size(); i++) {
				if(mAllItems.get(i) != null && mAllItems.get(i).getType() != null &&
						(mAllItems.get(i).getType().equalsIgnoreCase("DRINK") && mAllItems.get(i).getIs_alcohol() == 1 || mAllItems.get(i).getType().equalsIgnoreCase("MIXER_BUILT"))){
					alcoholicDrinksCount++;
				} else if(mAllItems.get(i) != null && mAllItems.get(i).getType() != null && mAllItems.get(i).getType().equalsIgnoreCase("DRINK") && mAllItems.get(i).getIs_alcohol() == 0 ){
					nonAlcoholicDrinksCount++;
				}
			}

			initializeFoodTab(alcoholicDrinksCount, nonAlcoholicDrinksCount);
		// mSelectedFoodType is still null on first creation, which the check treats as FOOD. If
		// any FOOD item exists, selectFirstScreen applies the counter's preferred screen;
		// otherwise the fallback order is used.
		if(!isSelectedItemTypeOnList())
			setAvailableItemType();
			else
				selectFirstScreen();
		}

	}

	/**
	 * Null, FOOD and ALL all test for food. BUNDLE tests for meals, and any other value returns
	 * false, which makes callers choose a new tab.
	 */
	private boolean isSelectedItemTypeOnList(){
		if(mSelectedFoodType==null || mSelectedFoodType.equalsIgnoreCase("FOOD") || mSelectedFoodType.equalsIgnoreCase("ALL"))
			return isFoodOnItemList();
		else if(mSelectedFoodType.equalsIgnoreCase("DRINK"))
			return isDrinkOnItemList();
		else if(mSelectedFoodType.equalsIgnoreCase("ALCOHOL"))
			return isAlcoholOnItemList();
		else if(mSelectedFoodType.equalsIgnoreCase("BUNDLE"))
			return isMealOnItemList();
		else
			return false;

	}
	/**
	 * Picks the first type that has items, in the order FOOD, DRINK, ALCOHOL, BUNDLE. If none has
	 * items, the selection stays null and neither button state nor filter changes.
	 */
	private void setAvailableItemType() {

		mSelectedFoodType=null;

		if(isFoodOnItemList()){
			mSelectedFoodType="FOOD";
		}
		else if(isDrinkOnItemList()){
			mSelectedFoodType="DRINK";
		}
		else if(isAlcoholOnItemList()){
			mSelectedFoodType="ALCOHOL";
		}
		else if(isMealOnItemList()){
			mSelectedFoodType="BUNDLE";
		}
		// BUNDLE is the one type filtered through the meals adapter; the others filter the main
		// list.
		if(mSelectedFoodType!=null && mSelectedFoodType !="BUNDLE") {
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
		else if(mSelectedFoodType!=null && mSelectedFoodType =="BUNDLE"){
            selectButton(mSelectedFoodType);
            mMealsAdapter.getFilter().filter(mSelectedFoodType);
        }
	}

	/**
	 * Shows or hides the food, drinks, alcohol and meals buttons and orders them
	 * by the venue's tab sort priority
	 */
	private void initializeFoodTab(int alcoholicDrinksCount, int nonAlcoholicDrinksCount) {

		if(mStadium != null) {
			// Starts from all four buttons and subtracts one for each hidden button. Example:
			// drinks 0, alcohol 2, bundles 0, food 5 gives 2, which is used as the weight sum, so
			// the two visible buttons split the row.
			float btnCount = 4.0f;
			// Drinks and food use the counts stored on mStadium by updateVenueFields, while
			// alcohol uses the count passed in.
			if(mStadium.getDrinkCount()>0){
				root.findViewById(R.id.drinks_btn).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.drinks_btn).setVisibility(View.GONE);
				btnCount -= 1.0f;
			}
			if(alcoholicDrinksCount > 0){
				root.findViewById(R.id.alcohol_btn).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.alcohol_btn).setVisibility(View.GONE);
				btnCount -= 1.0f;
			}
			if(mStadium.getBundle_count() > 0){
				root.findViewById(R.id.meals_btn).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.meals_btn).setVisibility(View.GONE);
				btnCount -= 1.0f;
			}
			if(mStadium.getFoodCount() > 0){
				root.findViewById(R.id.food_btn).setVisibility(View.VISIBLE);
			} else {
				root.findViewById(R.id.food_btn).setVisibility(View.GONE);
				btnCount -= 1.0f;
			}

			((LinearLayout)root.findViewById(R.id.drinks_buttons)).setWeightSum(btnCount);
			// A bar with one button or none is hidden, since there is nothing to switch between.
			if((int)btnCount>1)
				((LinearLayout)root.findViewById(R.id.drinks_buttons)).setVisibility(View.VISIBLE);
			else
				((LinearLayout)root.findViewById(R.id.drinks_buttons)).setVisibility(View.GONE);
			// A comma-separated list of food, drinks, alcohol and meals, matched ignoring case;
			// tokens are not trimmed, so a token with spaces matches no button.
			String ItemTypeTabsOrder=mStadium.getItemTabSortPriority();
			if(ItemTypeTabsOrder!=null && ItemTypeTabsOrder.length()>0){
				String[] spiltString=ItemTypeTabsOrder.split(",");
				LinearLayout btns= ((LinearLayout)root.findViewById(R.id.drinks_buttons));
				int childCount = btns.getChildCount();
				ArrayList<AppCompatButton> orderedBtn=new ArrayList<>();
				for (int i=0;i<childCount;i++){
					if(btns.getChildAt(i) instanceof AppCompatButton){
						orderedBtn.add((AppCompatButton) btns.getChildAt(i));
					}
				}
				// Every button is detached first, so re-adding them in token order rebuilds the
				// row. Other child views stay in place ahead of them.
				for (Button button: orderedBtn){
					btns.removeView(button);
				}
				// Example: "drinks,food" adds the drinks button and then the food button; alcohol
				// and meals are left detached until the next loop.
				for(String type: spiltString){
					for(Button button: orderedBtn){
						int btnId=button.getId();
						if(        (btnId==R.id.food_btn && type.compareToIgnoreCase("food")==0)
								|| (btnId==R.id.drinks_btn && type.compareToIgnoreCase("drinks")==0)
								|| (btnId==R.id.alcohol_btn && type.compareToIgnoreCase("alcohol")==0)
								|| (btnId==R.id.meals_btn && type.compareToIgnoreCase("meals")==0)
								){
							btns.addView(button);
							break;
						}
					}
				}

				//Buttons missing from the sort priority are re-added hidden
				for(Button button: orderedBtn){
					int btnId=button.getId();
					// A detached button is no longer found under root, which marks it as one that
					// no token named.
					if(root.findViewById(btnId)==null ){
						button.setVisibility(View.GONE);
						btns.addView(button);
					}
				}

			}
		}

	}

	
	/**
	 * Meals need a valid card number typed into the dialog before their details open. Every
	 * positive outcome closes the dialog after its message or screen is shown.
	 */
	private void showChaseDialog(final Item item) {

		ChaseMealDialog chaseDialog = new ChaseMealDialog(mContext, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,	int which) {
						EditText etChaseCreditCard = (EditText) ((Dialog) dialog).findViewById(R.id.chase_credit_card);
						String chaseNumber = etChaseCreditCard.getText().toString();
						if (CardNumberParser.isChaseCardNumber(chaseNumber)) {
							// An item without additional items gets a toast if its status is 0 and
							// an error dialog otherwise.
							if (item.hasAddItems()) {
								showItemDetailsView(item);
							} else {
								if (item.getStatus() == 0) {
									Toast.makeText(mContext, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
								} else {
									DialogUtil.showErrorDialogWithTitle(getContext(), "Meals Error", "Item inactive and has no additional items to it");
								}
							}
						} else {
							DialogUtil.showErrorDialogWithTitle(getContext(), "Chase Card Error", "Typed card is not valid Chase Card");
						}
						dialog.dismiss();
					}
				},

				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog,	int which) {
						dialog.dismiss();
					}
				});

		chaseDialog.show();
	}

	/** Items list click listener */
	private final ItemListAdapter.OnItemClickListener mListItemClick=new ItemListAdapter.OnItemClickListener() {
	
		// Items that cannot show details only get a toast when their status is 0; otherwise the
		// click does nothing.
		@Override
		public void onItemClicked(ItemListAdapter adapter, int position,Item item) {
				if(item.canShowDetails()){
					showItemDetailsView(item);
				} else{
					if(item.getStatus() == 0){
						Toast.makeText(mContext, R.string.item_unavailable, Toast.LENGTH_SHORT).show();
					}
				}


		}
	
	};

	/** Meals items list click listener */
	private final MealItemListAdapter.OnItemClickListener mMealsListItemClick = new MealItemListAdapter.OnItemClickListener() {

		// Every meal click goes through the card check instead of opening details directly.
		@Override
		public void onItemClicked(MealItemListAdapter adapter, int position, Item item) {
			showChaseDialog(item);
		}

	};
	
	/**
	 * Show items details View
	 * @param item
	 */
	private void showItemDetailsView(Item item){
		// The data is passed through the AppUtil extra store, not through the intent, and the
		// details screen reads it from there. It is written fresh here so the screen sees the
		// current cart, items and seat.
		Intent intent=new Intent(mContext,ItemDetailsActivity.class);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, mCartInfo);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.counter, mCounter);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.item, item);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.items, mAllItems);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.seatInfo, mSeatInfo);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.venue, mStadium);
		// The request is started on the hosting activity, so the result with code 1023 is
		// delivered to that activity.
		getActivity().startActivityForResult(intent,1023);
		
		// Zero for both animations shows the details screen without a transition.
		getActivity().overridePendingTransition(0, 0);
	}
	
	/**
	 * Init buttons listener
	 */
	private void initBtns(){
		root.findViewById(R.id.food_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onFoodClick();
			}
		});
		root.findViewById(R.id.drinks_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onDrinkClick();
			}
		});
		root.findViewById(R.id.alcohol_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onAlcoholClick();
			}
		});
		root.findViewById(R.id.meals_btn).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onMealsClick();
			}
		});
	}

	/**
	 * Reads the counter's preferred first screen, so mCounter must be non-null. FOOD, a null value
	 * with food present, or any value with food present and no other branch taken, lead to the
	 * food tab.
	 */
	public void selectFirstScreen() {
		if((mCounter.getFirst_screen()!=null && !mCounter.getFirst_screen().equals("FOOD"))|| !isFoodOnItemList()){
			// ALCOHOL is honoured only when some DRINK item has the alcohol flag 1; otherwise
			// control goes to the fallback below.
			if(mCounter.getFirst_screen()!=null && mCounter.getFirst_screen().equals("ALCOHOL") && isAlcoholOnItemList()){
				onAlcoholClick();

			} else if(mCounter.getFirst_screen() != null && mCounter.getFirst_screen().equals("DRINKS")) {

				if (mStadium.getDrinkCount() > 0) {
					onDrinkClick();
				}else{
					onAlcoholClick();
				}

			} else if(mCounter.getFirst_screen() != null && mCounter.getFirst_screen().equals("BUNDLE") && isMealOnItemList()){
				onMealsClick();

			}else {

				// Fallback when no preference applies: food if the stored food count is nonzero,
				// otherwise drinks if any, otherwise alcohol.
				if (mStadium.getFoodCount() == 0 ) {

					if (mStadium.getDrinkCount() > 0) {
						onDrinkClick();
					} else {
						onAlcoholClick();
					}
				} else {
					onFoodClick();
				}
			}

		}else{
			onFoodClick();
		}
	}


	/**
	 * Does nothing when FOOD is already selected, so repeated taps skip the refilter. The same
	 * rule holds for the three click methods below.
	 */
	public void onFoodClick() {
		if(mSelectedFoodType==null || !mSelectedFoodType.equals("FOOD")){
			mSelectedFoodType="FOOD";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
	}
	
	public void onDrinkClick() {
		if(mSelectedFoodType==null || !mSelectedFoodType.equals("DRINK")){
			mSelectedFoodType="DRINK";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
	}
	
	public void onAlcoholClick() {
		if(mSelectedFoodType==null || !mSelectedFoodType.equals("ALCOHOL")){
			mSelectedFoodType="ALCOHOL";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
	}
	public void onMealsClick() {
		if(mSelectedFoodType==null || !mSelectedFoodType.equals("BUNDLE")){
			mSelectedFoodType="BUNDLE";
			selectButton(mSelectedFoodType);
			mMealsAdapter.getFilter().filter(mSelectedFoodType);
		}
	}
	
	
	/**
	 * Clears all four buttons and shows the main list before marking the chosen one, so exactly
	 * one list is visible. An unknown type leaves no button selected and shows the main list.
	 */
	private void selectButton(String type){
		
		Button foodBtn=((Button)root.findViewById(R.id.food_btn));
		if(foodBtn!=null) foodBtn.setSelected(false);
		Button drinksBtn=((Button)root.findViewById(R.id.drinks_btn));
		if(drinksBtn!=null) drinksBtn.setSelected(false);
		Button alcoholBtn=((Button)root.findViewById(R.id.alcohol_btn));
		if(alcoholBtn!=null) alcoholBtn.setSelected(false);
		Button mealsBtn=((Button)root.findViewById(R.id.meals_btn));
		if(mealsBtn!=null) mealsBtn.setSelected(false);
		root.findViewById(R.id.swipe_refresh_layout).setVisibility(View.VISIBLE);
		root.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.GONE);
		if("FOOD".equals(type) && foodBtn!=null)
			foodBtn.setSelected(true);
		else if("DRINK".equals(type) && drinksBtn!=null)
			drinksBtn.setSelected(true);
		else if("ALCOHOL".equals(type) && alcoholBtn!=null)
			alcoholBtn.setSelected(true);
		else if("BUNDLE".equals(type) && mealsBtn!=null){
			mealsBtn.setSelected(true);
			root.findViewById(R.id.swipe_refresh_layout).setVisibility(View.GONE);
			root.findViewById(R.id.meals_swipe_refresh_layout).setVisibility(View.VISIBLE);
		}
		
	}

	/**
	 * Only hands the result to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	
	
	/**
	 * Replaces the cart and items, then refilters both adapters with the current type. It does not
	 * recompute venue counts or tab visibility; seprateList then reapplies the selected tab.
	 */
	public void updateValues(CartInfo cartInfo,ArrayList<Item> allItems){
		mCartInfo=cartInfo;
		mAllItems=allItems;
		mAdapter.setItems(allItems);
		mAdapter.getFilter().filter(mSelectedFoodType);

		mMealsAdapter.setItems(allItems);
		mMealsAdapter.getFilter().filter(mSelectedFoodType);
		seprateList();
	}
	
	/**
	 * Stored only for the next details screen launch; the adapters keep the cart passed to them at
	 * creation.
	 */
	public void updateCartInfo(CartInfo cartInfo){
		mCartInfo=cartInfo;
	}
	
	/**
	 * The checks run in order and each one tests the value left by the one before it. Example:
	 * null becomes FOOD in the first check, and the later checks then fail. A type such as ALL
	 * matches none of them and stays unchanged.
	 */
	private void seprateList() {
		if(mSelectedFoodType==null || mSelectedFoodType.equals("FOOD")){
			mSelectedFoodType="FOOD";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
		if(mSelectedFoodType==null || mSelectedFoodType.equals("DRINK")){
			mSelectedFoodType="DRINK";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
		if(mSelectedFoodType==null || mSelectedFoodType.equals("ALCOHOL")){
			mSelectedFoodType="ALCOHOL";
			selectButton(mSelectedFoodType);
			mAdapter.getFilter().filter(mSelectedFoodType);
		}
		if(mSelectedFoodType==null || mSelectedFoodType.equals("BUNDLE")){
			mSelectedFoodType="BUNDLE";
			selectButton(mSelectedFoodType);
			mMealsAdapter.getFilter().filter(mSelectedFoodType);
		}


		
	}

	/**
	 * Stored for the next details screen launch.
	 */
	public void updateSeat(SeatInfo seatInfo) {
		this.mSeatInfo=seatInfo;
		
	}
	/**
	 * These checks match type names exactly, with case, unlike the case-ignoring counts in
	 * updateAllViews. Each returns on its first match and is false for a null list.
	 */
	private boolean isDrinkOnItemList(){
		if(mAllItems != null) {
			for (Item item : mAllItems)
				if (item.getType().equals("DRINK") && item.getIs_alcohol() == 0)
					return true;
		}
		return false;
	}
	
	/**
	 * Only DRINK items with the alcohol flag 1 count here; MIXER_BUILT items do not.
	 */
	private boolean isAlcoholOnItemList(){
		if(mAllItems != null) {
			for (Item item : mAllItems)
				if (item.getType().equals("DRINK") && item.getIs_alcohol() == 1)
					return true;

		}
		return false;
	}
	
	private boolean isFoodOnItemList(){

		if(mAllItems != null) {
			for (Item item : mAllItems)
				if (item.getType().equals("FOOD"))
					return true;
		}
		return false;
	}

	private boolean isMealOnItemList(){

		if(mAllItems != null) {
			for (Item item : mAllItems)
				if (item.getType().equals("BUNDLE"))
					return true;
		}
		return false;
	}
	
	
}
