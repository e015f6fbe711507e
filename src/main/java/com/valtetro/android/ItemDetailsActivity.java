/*
 * Shows one item, lets the user choose its additional items, and returns the built cart entry to
 * the caller. For non-merch items the additional items appear as an inline checkbox list; merch
 * items pick one option from a single-choice dialog. Selection state lives on the AdditionalItem
 * objects themselves, so the list, the dialog, the total label and changeTotal all read the same
 * flags. Adding to the cart checks sold-out status, required selections, and for alcohol the age
 * consent and drink limit. The resulting ItemCart and the updated item go back through AppUtil's
 * shared extra store with RESULT_OK, and cart callbacks keep mCartInfo current for the drink-limit
 * check.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.data.AdditionalItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.User;
import com.valtetro.android.fragments.CartFragment;
import com.valtetro.android.proxy.ActionBarSettings;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.Money;
import com.valtetro.android.widget.MImageLoader;

import java.util.ArrayList;

public class ItemDetailsActivity extends MenuBaseActivity implements CartFragment.CartFragmentCallbacks, ActionBarSettings {
	/**
	 * Boolean intent extra. When true, finishSelf uses finishAfterTransition; otherwise it
	 * finishes with no animation.
	 */
	public static final String CUSTOM_ANIMATIONS = "com.valtetro.android.ItemDetailsActivity.EXTRA_CUSTOM_ANIMATIONS";

	/**
	 * Taken from AppUtil's extra store in onCreate. Its additional items' selected flags are
	 * changed in place by this screen.
	 */
	private Item mItem;
	/**
	 * Holds one inflated row per additional item. unCheckAllAditionals relies on each child having
	 * a list_check checkbox.
	 */
	private LinearLayout mList;
	private boolean isSelected;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A non-client app with a menu proxy lets the proxy wrap the layout in its navigation;
		// otherwise the layout is set directly.
		if (!AppUtil.isClientApp(this) && null != mMenuProxy) {
			mMenuProxy.setContentViewWithNavigation(this, R.layout.item_details);
		} else {
			setContentView(R.layout.item_details);
		}

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            //noinspection ResourceType
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }

		isSelected = getIntent().getBooleanExtra("selected", false);
		// The item comes from the shared store, not the intent. It must be non-null, because
		// initScreen dereferences it without checks.
		mItem = (Item) AppUtil.getIntentExtraData(AppUtil.enDataKey.item);

		// Colors are applied first, then the action bar is set up, then initScreen fills in texts
		// and lists.
		initViewsColorsFromColorConfigurator();
		initActionBar();
		initScreen();

		// use the alternate title when one is configured
		String alternateSdkTitle = AppetizeSession.getInstance(this).getAlternateSdkTitle();
		// The alternate title is used only when non-empty. getAlternateSdkTitle's result is used
		// without a null check.
		if(alternateSdkTitle.length() > 0)
			setTitle(alternateSdkTitle);
	}

	private void initViewsColorsFromColorConfigurator() {
		/**
		 * item title
		 */
		((TextView)findViewById(R.id.item_name)).setTextColor(
				AppetizeSession.getInstance(this).getColorConfigurator().getItems().getItemDetailsTitleTextColor()
		);

		/**
		 * price
		 */
		((TextView)findViewById(R.id.cost)). setTextColor(
				AppetizeSession.getInstance(this).getColorConfigurator().getItems().getItemDetailsPriceTextColor()
		);

		/**
		 * desc
		 */
		((TextView)findViewById(R.id.description)). setTextColor(
				AppetizeSession.getInstance(this).getColorConfigurator().getItems().getItemDetailsTextColor()
		);

		/**
		 * Total Button at bottom
		 */
        AppUtil.setBtnBackgroundProgramatically(findViewById(R.id.bt_add_to_cart), this);

        ((Button)findViewById(R.id.add_to_cart)). setTextColor(
				AppetizeSession.getInstance(this).getColorConfigurator().getGeneral().getBasicButtonTextColor()
		);

        /**
         * list for additional items
         */
        findViewById(R.id.list).setBackgroundColor(AppetizeSession.getInstance(this).getColorConfigurator().getItems().getItemListBackgroundColor());



	}

	private void initActionBar() {

		getSlidingMenu().setTouchModeAbove(1);

		actionBarSetupHelper.showAppLogo();

		actionBarSetupHelper.showHamburgerMenu();

		actionBarSetupHelper.showCart();

		View cartBtn = findViewById(R.id.btn_actionbar_cart);
		cartBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the cart fragment is already attached, its login/checkout buttons and label
				// are refreshed before the cart opens as the secondary menu.
				Fragment frag = getSupportFragmentManager().findFragmentByTag(CartFragment.class.getSimpleName());
				if (frag != null) {
					CartFragment cFrag = (CartFragment) frag;
					cFrag.updateLoginCheckoutButtons();
					cFrag.updateThanksUsingAmexLabel();
				}
				getSlidingMenu().showSecondaryMenu(true);
			}
		});


		if (!AppUtil.isClientApp(this)) {
			initActionBarBasedOnProxy();
		}


		setupActionBarButtonColorsIfTheyExist();
	}

	/**
	 * Same precedence as the home screen: menu proxy first, then back proxy, else the toolbar is
	 * hidden.
	 */
	private void initActionBarBasedOnProxy() {
		if (null != mMenuProxy) {
			actionBarSetupHelper.showHamburgerMenu();

			actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mMenuProxy.handleNavigationDrawer(ItemDetailsActivity.this);
				}
			});


		} else if (null != mOnBackProxy) {
			actionBarSetupHelper.showClose();
			mOnBackProxy.setupActionBar(actionBarSetupHelper);

			actionBarSetupHelper.setLeftMenuClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mOnBackProxy.onNavigationPress(ItemDetailsActivity.this);
				}
			});

		} else {
			Toolbar toolbar = (Toolbar)findViewById(R.id.actionBar);
			toolbar.setVisibility(View.GONE);
		}
	}

	private void initScreen() {
		View addToCart = findViewById(R.id.bt_add_to_cart);
		addToCart.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onAddToCartClick();
			}
		});

		// A null or empty venue URL passes null, so only the event_stub placeholder shows. Both
		// branches tint the image with venue_bg.
		if (null != mCounter.getImage_url() && mCounter.getImage_url().length() > 0) {

			MImageLoader.displayImage(this, mCounter.getImage_url(), (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub, null, new MImageLoader.ColorTintTransformation(getResources().getColor(R.color.venue_bg)));
		} else {
			MImageLoader.displayImage(this, null, (ImageView) findViewById(R.id.venue_image), R.drawable.event_stub, null, new MImageLoader.ColorTintTransformation(getResources().getColor(R.color.venue_bg)));
		}


		((TextView) findViewById(R.id.item_name)).setText(mItem.getName());

		((TextView) findViewById(R.id.cost)).setText(Money.FORMAT_PRICE.format(mItem.getCost()));

		// Only the first image is shown, and only when the list is non-null and non-empty.
		if (null != mItem.getImages() && mItem.getImages().size() > 0) {
			MImageLoader.displayImage(this, mItem.getImages().get(0).getImage(), (ImageView) findViewById(R.id.item_image), 0);
			((ImageView) findViewById(R.id.item_image)).setScaleType(ImageView.ScaleType.CENTER);
		}

		String descr = mItem.getDescription();
		// The description is shown only when show_desc is exactly 1 and the text is non-empty.
		if (mItem.getShow_desc() == 1 && !TextUtils.isEmpty(descr)) {
			(findViewById(R.id.description)).setVisibility(View.VISIBLE);

			((TextView) findViewById(R.id.description)).setText(descr);
		} else {
			(findViewById(R.id.description)).setVisibility(View.GONE);
		}

		((TextView) findViewById(R.id.total_cost)).setText(Money.FORMAT_PRICE.format(mItem.getCost()));

		mList = (LinearLayout) findViewById(R.id.list);
		mList.setVisibility(View.VISIBLE);


		// non-merch items list their additional items inline, merch items pick one from a dialog
		if (!mItem.isMerch()) {
			mList.setVisibility(View.VISIBLE);

			(findViewById(R.id.more_options)).setVisibility(View.GONE);
			(findViewById(R.id.line01)).setVisibility(View.GONE);
			(findViewById(R.id.line02)).setVisibility(View.GONE);

			if (mItem.hasAddItems()) {
				// Old rows are removed before inflating so rows aren't duplicated. Rows are
				// inflated with attachToRoot false because addAddItemView adds each one itself.
				mList.removeAllViews();

				LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				for (int i = 0; i < mItem.getAdditional_items().size(); i++) {
					View v = inflater.inflate(R.layout.row_add_item, mList, false);
					addAddItemView(mItem.getAdditional_items().get(i), v);
				}
				// Recomputed after all rows are built, so additional items already flagged as
				// selected count toward the initial total.
				changeBtnCost();

				mList.setVisibility(View.VISIBLE);
			} else {
				mList.setVisibility(View.GONE);


				(findViewById(R.id.more_options)).setVisibility(View.GONE);
				(findViewById(R.id.line01)).setVisibility(View.GONE);
				(findViewById(R.id.line02)).setVisibility(View.GONE);
			}
		} else {

			// Merch items hide the inline list and instead show the more-options row, but only if
			// there is something to pick.
			mList.setVisibility(View.GONE);

			if (mItem.hasAddItems()) {
				(findViewById(R.id.more_options)).setVisibility(View.VISIBLE);
				(findViewById(R.id.line01)).setVisibility(View.VISIBLE);
				(findViewById(R.id.line02)).setVisibility(View.VISIBLE);

				(findViewById(R.id.more_options)).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showMoreOptions();
					}
				});
			} else {
				(findViewById(R.id.more_options)).setVisibility(View.GONE);
				(findViewById(R.id.line01)).setVisibility(View.GONE);
				(findViewById(R.id.line02)).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * setChecked(false) on a row that is checked fires that row's listener, which deselects its
	 * item and recomputes the total. Rows already unchecked fire nothing.
	 */
	private void unCheckAllAditionals() {
		if (mList != null) {
			for (int i = 0; i < mList.getChildCount(); i++) {
				CheckBox c = (CheckBox) mList.getChildAt(i).findViewById(R.id.list_check);
				c.setChecked(false);
			}
		}
	}

	private void showMoreOptions() {
		// Passing -1 means no option is pre-checked, so each time the dialog opens it starts with
		// nothing marked, whatever is currently selected.
		new AlertDialog.Builder(this)
				.setTitle(R.string.select_size)
				.setSingleChoiceItems(new MoreOptionsAdapter(this, R.id.text, mItem.getAdditional_items()), -1, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// first unselect all
						for (AdditionalItem ai : mItem.getAdditional_items()) {
							ai.setSelected(false);
						}
						// now select the one checked
						AdditionalItem selectedOne = mItem.getAdditional_items().get(which);
						selectedOne.setSelected(true);

						((TextView)findViewById(R.id.label_select_option)).setText(selectedOne.getName());

						dialog.dismiss();

						// also update cost
						changeBtnCost();
					}
				}).show();
	}

	private void changeBtnCost() {

		// The total is converted to double only for formatting.
		double totalCost = mItem.getCostIncludingSelectedAdditionalItems().doubleValue();

		((TextView) findViewById(R.id.total_cost)).setText(Money.FORMAT_PRICE.format(totalCost));

	}

	private void onAddToCartClick() {
		// Sold-out is checked here and again in addToCart, because addToCart is also re-entered
		// from the consent dialog.
		if (mItem.get_sold_out() == 1) {
			Toast.makeText(this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
			return;
		}

		if (null == mItem.getAdditional_items() || mItem.getAdditional_items().size() ==0) {
			// case 1:  item has no additional items. just add to cart.
			addToCart();
			return;
		} else {
			// now we know it has at least one addl item
			boolean somethingSelected = false;
			// The loop has no break; it only records whether any additional item is selected.
			for (AdditionalItem ai : mItem.getAdditional_items()) {
				if (ai.isSelected()) {
					somethingSelected = true;
				}
			}

			boolean requireAnyAdditionalItem = mItem.getRequire_additional() != 0;

			// Example: require_additional 0 gives canAdd true with no selection; 1 with nothing
			// selected gives false and the toast; any value other than 0 or 1 gives false.
			boolean canAdd = !requireAnyAdditionalItem || ((mItem.getRequire_additional() == 1) && somethingSelected);

			if (canAdd) {
				addToCart();
			} else {
				Toast.makeText(this, "Please select Item.", Toast.LENGTH_SHORT).show();
			}

		}

	}

	private void addToCart() {
		if (mItem.get_sold_out() == 1) {
			Toast.makeText(this, R.string.item_soldout, Toast.LENGTH_SHORT).show();
			return;
		}

		// A MIXER_BUILT type or an alcohol flag of 1 triggers the age gate. Adults then face the
		// drink-limit check against mCounter and mCartInfo; everyone else gets the restriction
		// dialog first.
		if ("MIXER_BUILT".equals(mItem.getType()) ||
				mItem.getIs_alcohol() == 1) {

			if (AppUtil.isAdult(this)) {
				if (!AppUtil.isDrinkLimitReached(this, mCounter, mCartInfo)) {
					changeTotal();
				} else {
					DialogUtil.showDrinkLimitDialog(this, mCounter, mCartInfo);
				}
			} else {
				DialogUtil.showAlcoholRestrictionDialog(this, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only when consent is saved does addToCart run again, which repeats the
						// sold-out and age checks.
						if (AppUtil.saveConsent(ItemDetailsActivity.this)) {
							addToCart();
						}
					}
				});

			}
		} else {
			changeTotal();
		}

	}

	private void changeTotal() {
		/**
		 * collect the selected additional items
		 */
		ArrayList<AdditionalItem> selectedAdditionalItemsList = new ArrayList<>();

		// Selected additional items are gathered in list order. The result is an empty list when
		// there are none.
		if ((mItem.getAdditional_items() != null)
				&& (mItem.getAdditional_items().size() > 0)) {

			for (int k = 0; k < mItem.getAdditional_items().size(); k++) {

				if (mItem.getAdditional_items().get(k).isSelected()) {

					selectedAdditionalItemsList.add(mItem.getAdditional_items().get(k));
				}
			}
		}

		// Each add creates an entry with quantity 1; the last two arguments are left null.
		ItemCart iCart = new ItemCart(mItem,
				1d,
				selectedAdditionalItemsList,
				null, null);
		addItemtoCartinfo(iCart);
	}

	private void addItemtoCartinfo(ItemCart iCart) {

		// The in-cart count is incremented on mItem before it is handed back, so the caller
		// receives the updated count.
		int inCart = mItem.getInCart();
		mItem.setInCart(inCart + 1);

		// Runs after changeTotal has built the selected list; clearing the flags returns the item
		// with nothing selected.
		if (mItem.getAdditional_items() != null && mItem.getAdditional_items().size() > 0) {
			for (int i = 0; i < mItem.getAdditional_items().size(); i++) {
				mItem.getAdditional_items().get(i).setSelected(false);
			}
		}

		// The Intent carries no extras. The cart entry and item travel through AppUtil's store, so
		// the caller must read them from there.
		Intent i = new Intent();
		AppUtil.putIntentExtraData(AppUtil.enDataKey.itemCart, iCart);
		AppUtil.putIntentExtraData(AppUtil.enDataKey.item, mItem);

		setResult(RESULT_OK, i);

		finishSelf();
	}

	private void finishSelf() {
		boolean useCustomActivityAnimations = getIntent().getBooleanExtra(CUSTOM_ANIMATIONS, false);
		if (useCustomActivityAnimations) {
			ActivityCompat.finishAfterTransition(this);
		} else {
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Builds one row from the item's name, its price formatted through the list_cost string, and a
	 * checkbox that starts in the item's current selected state.
	 */
	private void addAddItemView(final AdditionalItem item, final View v) {
		String name = item.getName();
		double cost = item.getCost();

		final String priceFormatted = getString(R.string.list_cost, Money.FORMAT_PRICE.format(cost));

		((TextView)v.findViewById(R.id.list_price)).setTextColor(
				AppetizeSession.getInstance(this).getColorConfigurator().getItems().getItemDetailsTextColor()
		);

		((TextView) v.findViewById(R.id.list_title)).setText(name);
		((TextView) v.findViewById(R.id.list_price)).setText(priceFormatted);

		final CheckBox cb = (CheckBox) v.findViewById(R.id.list_check);
		cb.setChecked(item.isSelected());

		cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (compoundButton.isChecked()) {

					if (mItem.getRestrictSingleModifier() == 1) {
						for (AdditionalItem ai : mItem.getAdditional_items()) {
							item.setSelected(false);
						}

						// When only one modifier is allowed, this listener is detached while every
						// row is unchecked, so cb's own uncheck doesn't re-enter it. The listeners
						// on the other rows still fire and deselect their items. cb is then
						// rechecked and the listener reattached.
						cb.setOnCheckedChangeListener(null);
						unCheckAllAditionals();
						cb.setChecked(true);
						cb.setOnCheckedChangeListener(this);
					}

					// Marks this item selected and refreshes the total, covering both the
					// single-modifier and the multi-select case.
					item.setSelected(true);
					changeBtnCost();
				} else {
					item.setSelected(false);
					changeBtnCost();
				}
			}
		});

		// Tapping anywhere on the row toggles the checkbox, which goes through the same listener
		// as tapping the box itself.
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (cb.isChecked()) {
					cb.setChecked(false);
				} else {
					cb.setChecked(true);
				}
			}
		});

		mList.addView(v);
	}

	/**
	 * Feeds the merch options dialog. Each row shows the option's name and formatted cost.
	 */
	public class MoreOptionsAdapter extends ArrayAdapter<AdditionalItem> {

		private int mSelected = -1;

		private final LayoutInflater mInflater;

		public MoreOptionsAdapter(Context activity, int textViewResourceId, ArrayList<AdditionalItem> object) {
			super(activity, textViewResourceId, object);

			mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;

			// A row is inflated only when there is no view to reuse. Its ViewHolder is stored as
			// the tag, so reused views skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.dialog_more_item, parent, false);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.optionName.setText(getItem(position).getName());
			holder.price.setText(Money.FORMAT_PRICE.format(getItem(position).getCost()));

			return convertView;
		}

		class ViewHolder {
			final TextView optionName;
			final TextView price;


			ViewHolder(View view) {
				optionName = (TextView) view.findViewById(R.id.option_name);
				price = (TextView) view.findViewById(R.id.item_price);
			}


		}
	}

	@Override
	public void onBackPressed() {
		// No result is set on this path, so the caller receives the default cancelled result
		// unless one was set earlier.
		super.onBackPressed();
		finishSelf();
	}

	@Override
	public void updateActionBarTotal(String text) {
		((TextView) findViewById(R.id.btn_actionbar_cart)).setText(text + "");
	}

	@Override
	public void setActionBarTitleFontFromAssets(String fontName) {
		//nothing to do
	}

	@Override
	public void setActionBarTitleFontSize(float fontSize) {
		//nothing to do
	}

	@Override
	public void setActionBarImageResource(int imgDrawableResource) {
		//nothing to do
	}

	@Override
	public void closeSlidingMenu() {
		// Closes the secondary menu, the panel the cart button opens with showSecondaryMenu.
		if (getSlidingMenu().isSecondaryMenuShowing()) {
			getSlidingMenu().toggle();
		}

	}

	@Override
	public void setActionBarTitle(String fontName) {
		//nothing to do
	}

	@Override
	public void updateUser(User mUser) {
		//nothing to do
	}

	@Override
	public void updateCartInfo(CartInfo cartInfo) {
		// Stores the latest cart info; addToCart passes it to the drink-limit check and dialog.
		this.mCartInfo = cartInfo;
	}

	@Override
	public void updateCartInfoOnly(CartInfo cartInfo) {
		// Same as updateCartInfo, so either callback keeps the drink-limit check up to date.
		this.mCartInfo = cartInfo;
	}
}
