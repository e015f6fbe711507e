/*
 * Lets the user pick one or several stored payment methods for a checkout: campus cards for the
 * order's venue and the user's saved credit card. It hands the choice back through AppUtil's
 * shared extra storage. onCreate reads the cart and any earlier selection, computes the order
 * total in cents, and either loads the list or sends the user to log in first; loadCardsData
 * builds ListDataHolder rows that CardsAdapter renders through a view holder per row type. Row
 * clicks, tab changes and typed amounts all change those holders and then call updateRemaining,
 * which enables or disables the confirm button. Confirming walks the checked rows and decrypts
 * campus card data, and may pause for an authentication screen whose result calls
 * prepareDataAndReturn again.
 */
package com.valtetro.android;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valtetro.android.configuration.styles.SegmentedControlStyle;
import com.valtetro.android.controllers.CartCheckoutController;
import com.valtetro.android.data.CampusCardsStorage;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.PaymentMethod;
import com.valtetro.android.data.User;
import com.valtetro.android.security.SecureStorageManager;
import com.valtetro.android.util.Money;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableEntryException;
import java.security.cert.CertificateException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

public class SelectMultipleCardsActivity extends BaseActivity {

	/**
	 * Request codes for startActivityForResult; onActivityResult tells the three launched screens
	 * apart by these values, so they must stay distinct.
	 */
	private static final int LOGIN_REQUEST_CODE = 48076;
	private static final int ACTION_ADD_CREDIT_CARD = 43962;
	private static final int ACTION_ADD_CAMPUS_CARD = 43963;

	public static final String EXTRA_REQUEST_SINGLE_METHOD = "com.valtetro.android.SelectMultipleCardsActivity.EXTRA_REQUEST_SINGLE_METHOD";
	public static final String EXTRA_SELECTED_PAYMENT_METHODS = "com.valtetro.android.SelectMultipleCardsActivity.EXTRA_SELECTED_PAYMENT_METHODS";

	/**
	 * Methods chosen on an earlier visit, read in onCreate and used by loadCardsData to pre-check
	 * matching rows.
	 */
	private ArrayList<PaymentMethod> selectedMethods;

	private TabLayout tabBar;
	private final TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.OnTabSelectedListener() {
		@Override
		public void onTabSelected(TabLayout.Tab tab) {
			// Tab 0 is single selection and any later tab is multi selection, matching the order
			// in which onCreate adds the tabs.
			SelectMultipleCardsActivity.this.multiselectMode = tab.getPosition() > 0;
			if (!SelectMultipleCardsActivity.this.multiselectMode) {
				// Leaving multi selection clears every check and collapses every amount field, so
				// that at most one row stays selected afterwards.
				for (int i = 0; i < mCardsAdapter.data.size(); i++) {
					ListDataHolder holder = mCardsAdapter.data.get(i);
					holder.expanded = false;
					holder.checked = false;
					mCardsAdapter.notifyItemChanged(i, holder);
				}
			} else {
				// Entering multi selection opens the amount field on rows that were already
				// checked, so their share of the total can be typed in.
				for (int i = 0; i < mCardsAdapter.data.size(); i++) {
					ListDataHolder holder = mCardsAdapter.data.get(i);
					if (holder.checked) {
						holder.expanded = true;
						mCardsAdapter.notifyItemChanged(i, holder);
					}
				}
			}
			updateRemaining();
		}

		@Override
		public void onTabUnselected(TabLayout.Tab tab) {
			//no op
		}

		@Override
		public void onTabReselected(TabLayout.Tab tab) {
			//no op
		}
	};

	private CardsAdapter mCardsAdapter;
	private final OnCardListItemChangeListener mOnCardListItemChangeListener = new OnCardListItemChangeListener() {
		@Override
		public void onItemClickedListener(View v, int position) {
			// The position comes from getAdapterPosition at click time, so it stays correct after
			// rows are inserted by onActivityResult.
			ListDataHolder holder = mCardsAdapter.data.get(position);
			if (holder.type == ListDataHolder.DataType.CARD) {
				// In multi selection a click toggles the row, and the amount field is shown
				// exactly while the row is checked.
				if (multiselectMode) {
					holder.checked = !holder.checked;
					holder.expanded = holder.checked;
					mCardsAdapter.notifyItemChanged(position, holder);
				} else if (!holder.checked) {
					for (int i = 0; i < mCardsAdapter.data.size(); i++) {
						mCardsAdapter.data.get(i).checked = false;
						mCardsAdapter.notifyItemChanged(i, mCardsAdapter.data.get(i));
					}
					holder.checked = true;
					mCardsAdapter.notifyItemChanged(position, holder);
				}
				updateRemaining();
			} else if (holder.type == ListDataHolder.DataType.ADD_NEW_BUTTON) {
				AlertDialog.Builder builder = new AlertDialog.Builder(SelectMultipleCardsActivity.this);
				builder.setTitle(R.string.add_payment_method);
				builder.setItems(R.array.new_payment_options, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Index 0 of the full options array opens the credit card screen; any
						// other index opens the campus card screen.
						if (which == 0) {
							showCreditCardEditScreen();
						} else {
							showCampusCardEditScreen();
						}
					}
				});
				//a user with a saved credit card can only add campus cards
				if (!TextUtils.isEmpty(mUser.getCreditCard())) {
					builder.setItems(R.array.new_payment_options_no_credit_card, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							showCampusCardEditScreen();
						}
					});
				}
				builder.show();
			}
		}

		@Override
		public void onItemAmountChanged(View v, int position) {
			updateRemaining();
		}
	};

	/**
	 * True while several cards may be checked, each with its own amount; read by the click
	 * handler, updateRemaining, loadCardsData and prepareDataAndReturn.
	 */
	private boolean multiselectMode = false;
	/**
	 * Order total in cents, so the sums in updateRemaining work on whole numbers; 12.50 becomes
	 * 1250.
	 */
	private long mTotal;
	private Drawable campusCardDrawable;
	private Drawable creditCardDrawable;
	private TextView mRemainingLabel;
	private View mAcceptButton;
	private SecureStorageManager mSecurityManager;
	/**
	 * Set when prepareDataAndReturn stopped for an authentication screen, so the next
	 * onActivityResult is routed back to it instead of the other request codes.
	 */
	private boolean mWaitingForAccess;
	private User mUser;
	private CartInfo cartInfo;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_select_multiple_cards);
		// Below Android O the screen is locked to portrait.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// The earlier selection comes from AppUtil's shared extra storage rather than the Intent;
		// a null value falls back to an empty list, so nothing is pre-checked.
		selectedMethods = (ArrayList<PaymentMethod>) AppUtil.getIntentExtraData(AppUtil.enDataKey.paymentMethods);
		if (selectedMethods == null) {
			selectedMethods = new ArrayList<>();
		}

		//setup tabs
		Intent currentIntent = getIntent();
		// When the caller asks for one method, the tab bar is hidden and tabBar stays null, which
		// initActionBar checks for.
		if (currentIntent.getBooleanExtra(EXTRA_REQUEST_SINGLE_METHOD, false)) {
			multiselectMode = false;
			findViewById(R.id.tabBar).setVisibility(View.GONE);
		} else {
			// Opens on the multi selection tab only when more than one method was chosen before.
			multiselectMode = selectedMethods.size() > 1;

			tabBar = (TabLayout) findViewById(R.id.tabBar);
			tabBar.addTab(tabBar.newTab().setText(R.string.label_select_single_card), !multiselectMode);
			tabBar.addTab(tabBar.newTab().setText(R.string.label_select_multiple_cards), multiselectMode);

			tabBar.setOnTabSelectedListener(onTabSelectedListener);
		}

		initActionBar();

		RecyclerView cardsView = (RecyclerView) findViewById(R.id.cardsListView);

		// The adapter starts with an empty list, so updateRemaining can run before any cards are
		// loaded.
		mCardsAdapter = new CardsAdapter(getLayoutInflater(), mOnCardListItemChangeListener);
		cardsView.setAdapter(mCardsAdapter);

		cardsView.addItemDecoration(new CardsListItemDecoration(this));

		campusCardDrawable = ContextCompat.getDrawable(this, R.drawable.school_placeholder);
		creditCardDrawable = ContextCompat.getDrawable(this, R.drawable.credit_card);

		cartInfo = (CartInfo) AppUtil.getIntentExtraData(AppUtil.enDataKey.cart);
		// Rounds the cart total and scales it to cents, for example 8.40 becomes 840.
		mTotal = Money.rounded(new CartCheckoutController(this, cartInfo).getTotal())
				.multiply(BigDecimal.valueOf(100)).longValue();

		mRemainingLabel = (TextView) findViewById(R.id.amount_remaining);
		mAcceptButton = findViewById(R.id.confirm_button);
		// Runs after the label, button, adapter and mTotal are set, since it reads all four.
		updateRemaining();

		mSecurityManager = new SecureStorageManager(this);

		mAcceptButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				prepareDataAndReturn();
			}
		});

		// Cards can only be loaded for a logged-in user; otherwise the list stays empty until the
		// login result arrives in onActivityResult.
		if (User.isUserLoggedIn(this)) {
			mUser = new User(this);
			loadCardsData();
		} else {
			requestLoginScreen();
		}
	}

	private void requestLoginScreen() {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", true);
		// The venue id is turned into a String by concatenation before it is put into the Intent.
		intent.putExtra("venue_id", cartInfo.getCounter().getVenue_id() + "");
		startActivityForResult(intent, LOGIN_REQUEST_CODE);
	}

	/**
	 * Recomputes whether the selection can be confirmed. In multi selection, the amounts of
	 * checked rows are summed in cents and compared to mTotal: with a total of 1250 and checked
	 * amounts 500 and 300, the sum is 800, so the label shows 4.50 remaining and the button stays
	 * disabled until the sum reaches 1250. In single selection, any checked row enables the
	 * button.
	 */
	private void updateRemaining() {
		if (multiselectMode) {
			long amountFilled = 0;
			for (ListDataHolder next : mCardsAdapter.data) {
				if (next.checked) {
					amountFilled += next.amount;
				}
			}
			if (amountFilled >= mTotal) {
				mRemainingLabel.setVisibility(View.GONE);
				mAcceptButton.setEnabled(true);
			} else {
				mRemainingLabel.setVisibility(View.VISIBLE);
				mRemainingLabel.setText(String.format(
						getString(R.string.label_remaining_amount),
						Money.FORMAT_PRICE.format((mTotal - amountFilled) * 0.01)
				));
				mAcceptButton.setEnabled(false);
			}
		} else {
			mRemainingLabel.setVisibility(View.GONE);
			mAcceptButton.setEnabled(false);
			for (ListDataHolder next : mCardsAdapter.data) {
				if (next.checked) {
					mAcceptButton.setEnabled(true);
					break;
				}
			}
		}
	}

	/**
	 * Builds a new row list off to the side and swaps it into the adapter at the end, replacing
	 * any earlier rows. Order: campus cards header and cards, credit card header and card, then
	 * the add button, which stays last.
	 */
	private void loadCardsData() {
		final List<ListDataHolder> data = new ArrayList<>();

		ExecutorService service = Executors.newCachedThreadPool();

		//load campus cards
		final Set<CampusCardsStorage.CampusCardDataWrapper> ids = new TreeSet<>(CampusCardsStorage.getCampusCardIdsForUser(this, mUser.getId()));
		if (!ids.isEmpty()) {
			boolean needsHeader = true;
			for (final CampusCardsStorage.CampusCardDataWrapper id : ids) {
				// Only cards whose university id equals the current counter's venue id are listed;
				// the header is added once, before the first match.
				if (cartInfo.getCounter().getVenue_id() == id.getUniversityId()) {
					if (needsHeader) {
						data.add(ListDataHolder.createHeader(getString(R.string.label_campus_cards)));
						needsHeader = false;
					}
					final ListDataHolder holder = ListDataHolder.createCard(campusCardDrawable, id.getCardId());
					// Taken before the add, so it is the index this holder will have in the list
					// and the position the icon task refreshes.
					final int listSize = data.size();
					holder.methodType = PaymentMethod.PaymentMethodType.CAMPUS_CARD;
					data.add(holder);

					// Stored icons are read and decoded on a pool thread so the list shows at once
					// with the placeholder icon.
					service.execute(new Runnable() {
						@Override
						public void run() {
							CampusCardsStorage.CampusCardDataWrapper cardData = CampusCardsStorage.readCampusCardIcon(SelectMultipleCardsActivity.this, id);
							byte[] icon = cardData.getIconData();
							if (icon != null) {
								final BitmapDrawable drawable = new BitmapDrawable(getResources(), BitmapFactory.decodeByteArray(icon, 0, icon.length));
								// The row and its list are changed on the main thread only.
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										holder.mIcon = drawable;
										mCardsAdapter.notifyItemChanged(listSize);
									}
								});
							}
						}
					});
				}
			}
		}

		//add credit cards
		String creditCard = mUser.getCreditCard();
		// The user has at most one saved credit card; it gets its own header.
		if (!TextUtils.isEmpty(creditCard)) {
			data.add(ListDataHolder.createHeader(getString(R.string.label_credit_debit_cards)));
			ListDataHolder holder = ListDataHolder.createCard(creditCardDrawable, creditCard);

			String cardType = mUser.getCard_type();

			holder.methodType = PaymentMethod.PaymentMethodType.CREDIT_CARD;
			// The row icon comes from the card type name; the stored expiration date and type
			// travel in extraData into the returned PaymentMethod.
			holder.mIcon = ContextCompat.getDrawable(
					this,
					AppUtil.CreditCardType.getIconForCardType(
							AppUtil.CreditCardType.forName(cardType)
					)
			);

			holder.extraData.putString("expiration_date", mUser.getExpiration_date());
			holder.extraData.putString("card_type", cardType);

			data.add(holder);
		}

		//select existing payment methods
		for (PaymentMethod method : selectedMethods) {
			// A stored method matches a row when both the method type and the label (the card id
			// or number) are equal; matched rows get the saved amount converted to cents.
			for (ListDataHolder holder : data) {
				if (method.getMethodType() == holder.methodType) {
					if (method.getPaymentItemId().equals(holder.mLabel)) {
						holder.checked = true;
						// The amount field opens only in multi selection.
						holder.expanded = multiselectMode;
						if (method.getAmount() != null) {
							holder.amount = (long) (method.getAmount() * 100);
						}
					}
				}
			}
		}

		data.add(ListDataHolder.createAddButton(
				ContextCompat.getDrawable(this, R.drawable.plus),
				getString(R.string.label_add_new_payment_method)
		));

		mCardsAdapter.data = data;
		mCardsAdapter.notifyDataSetChanged();
	}

	/**
	 * Shows the back button and title, and colors the tab bar from the session's segmented control
	 * style when the tabs are shown.
	 */
	private void initActionBar() {
		actionBarSetupHelper.showBack();
		actionBarSetupHelper.setActionBarTitle(R.string.title_select_multiple_cards);

		if (tabBar != null) {
			AppetizeSession session = AppetizeSession.getInstance(this);
			SegmentedControlStyle controlStyle = session.getColorConfigurator().getSegmentedControl();

			tabBar.setTabTextColors(
					controlStyle.getMenuSectionNormalColor(),
					controlStyle.getMenuSectionSelectedColor()
			);
			tabBar.setSelectedTabIndicatorColor(controlStyle.getMenuSectionSelectedColor());
		}
	}

	/**
	 * Turns the checked rows into PaymentMethod objects and returns them. For each campus card,
	 * authenticateManager returning true means an authentication screen was started: the method
	 * marks mWaitingForAccess and returns, and onActivityResult runs it again from the start once
	 * access is granted.
	 */
	private void prepareDataAndReturn() {
		// Cleared at the start of every pass so a completed pass does not look like a pending
		// wait.
		mWaitingForAccess = false;
		ArrayList<PaymentMethod> result = new ArrayList<>();
		for (ListDataHolder next : mCardsAdapter.data) {
			if (next.checked) {
				if (next.methodType == PaymentMethod.PaymentMethodType.CAMPUS_CARD) {
					if (mSecurityManager.authenticateManager(
							getString(R.string.dialog_authorize_access_secure_title),
							getString(R.string.dialog_authorize_access_secure_message))) {
						mWaitingForAccess = true;
						return;
					} else {
						// Reads the stored record again by the current user's id and the row's
						// card id.
						final CampusCardsStorage.CampusCardDataWrapper cardDataWrapper = CampusCardsStorage.readCampusCardDataForId(
								SelectMultipleCardsActivity.this,
								new User(SelectMultipleCardsActivity.this).getId(),
								next.mLabel
						);
						byte[] encodedCardData = cardDataWrapper.getEncodedCardData();

						if (encodedCardData != null) {
							try {
								// The decrypted record holds UTF strings written in sequence; the
								// first three are skipped and the fourth is kept as the card
								// number for the payment.
								byte[] data = mSecurityManager.decryptData(encodedCardData);
								DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
								try {
									stream.readUTF();
									stream.readUTF();
									stream.readUTF();

									next.extraData.putString("cardNumber", stream.readUTF());
								} catch (IOException e) {
									Log.e("SelectMultipleCards", "loadCampusCardData: ", e);
								} finally {
									try {
										stream.close();
									} catch (IOException ignore) {
									}
								}
							} catch (CertificateException |
									UnrecoverableEntryException |
									NoSuchAlgorithmException |
									KeyStoreException |
									InvalidAlgorithmParameterException |
									NoSuchPaddingException |
									IOException |
									IllegalBlockSizeException |
									InvalidKeyException |
									BadPaddingException |
									RuntimeException exc) {
								// Any failure to decrypt or read the record is treated as corrupt
								// data: after the dialog, the card is deleted from storage and the
								// screen closes without returning a result.
								new AlertDialog.Builder(SelectMultipleCardsActivity.this)
										.setTitle(R.string.error)
										.setMessage(R.string.dialog_corrupted_campus_card_data_message)
										.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												CampusCardsStorage.removeCampusCard(SelectMultipleCardsActivity.this, cardDataWrapper);
												SelectMultipleCardsActivity.this.finish();
											}
										})
										.setOnDismissListener(new DialogInterface.OnDismissListener() {
											@Override
											public void onDismiss(DialogInterface dialog) {
												CampusCardsStorage.removeCampusCard(SelectMultipleCardsActivity.this, cardDataWrapper);
												SelectMultipleCardsActivity.this.finish();
											}
										})
										.show();
								// Stops building the result so nothing is returned while the
								// dialog is shown.
								return;
							}
						} else {
							Toast.makeText(
									SelectMultipleCardsActivity.this,
									R.string.campus_card_not_found_message,
									Toast.LENGTH_SHORT
							).show();
						}
					}
				}
				// Multi selection passes each row's amount in currency units (750 cents becomes
				// 7.50); single selection leaves the amount out.
				if (multiselectMode) {
					result.add(new PaymentMethod(
							next.methodType,
							next.mLabel,
							next.amount * 0.01,
							next.extraData
					));
				} else {
					result.add(new PaymentMethod(
							next.methodType,
							next.mLabel,
							next.extraData
					));
				}
			}
		}
		// The result list travels through AppUtil's shared storage; the returned Intent is empty.
		AppUtil.putIntentExtraData(AppUtil.enDataKey.paymentMethods, result);
		setResult(RESULT_OK, new Intent());
		finish();
	}

	private void showCreditCardEditScreen() {
		Intent i = new Intent(this, PaymentProfileActivity.class);
		// The credit card screen reads the cart from the same shared storage.
		AppUtil.putIntentExtraData(AppUtil.enDataKey.cart, cartInfo);
		i.putExtra("com.appetizeapp.android.intent_get_card", false);
		i.putExtra("com.valtetro.android.extra.CHECKOUT_IN_PROCESS", false);
		startActivityForResult(i, ACTION_ADD_CREDIT_CARD);
		// Passing 0 for both animations switches off the screen transition.
		overridePendingTransition(0, 0);
	}

	private void showCampusCardEditScreen() {
		Intent intent = new Intent(this, EditCampusCardActivity.class);
		// The campus card screen is given the counter's venue id, the same value loadCardsData
		// matches campus cards against.
		intent.putExtra("EditCampusCardActivity.EXTRA_CAMPUS_ID", cartInfo.getCounter().getVenue_id());

		startActivityForResult(intent, ACTION_ADD_CAMPUS_CARD);
		overridePendingTransition(0, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A pending authentication takes priority: the result goes to the security manager, and on
		// success the confirm flow runs again from the first checked row.
		if (mWaitingForAccess) {
			if (mSecurityManager.onActivityResult(requestCode, resultCode, data)) {
				prepareDataAndReturn();
			} else {
				// On a failed check the user can retry, which runs the confirm flow and so starts
				// authentication again.
				new AlertDialog.Builder(this)
						.setTitle(R.string.error)
						.setMessage(R.string.dialog_wrong_password_message)
						.setCancelable(true)
						.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								prepareDataAndReturn();
							}
						})
						.show();
			}
			return;
		}

		// Without a successful login the screen closes and reports cancellation to its caller.
		if (requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == RESULT_OK) {
				mUser = new User(SelectMultipleCardsActivity.this);
				loadCardsData();
			} else {
				setResult(RESULT_CANCELED);
				finish();
			}
		}

		if (resultCode == RESULT_OK) {
			if (requestCode == ACTION_ADD_CAMPUS_CARD) {
				// Walks backward from the last row to the last campus card; index++ then points
				// just after it, where the new card goes.
				int index = mCardsAdapter.data.size() - 1;
				boolean campusCardsHeaderExists = false;

				//find the position right after the last campus card
				for (; index >= 0; index--) {
					ListDataHolder next = mCardsAdapter.data.get(index);
					if (next.type == ListDataHolder.DataType.CARD) {
						if (next.methodType == PaymentMethod.PaymentMethodType.CAMPUS_CARD) {
							index++;
							campusCardsHeaderExists = true;
							break;
						}
					}
				}

				// With no campus card in the list, a campus header is put at the top and the new
				// card goes right under it at index 1.
				if (!campusCardsHeaderExists) {
					mCardsAdapter.data.add(
							0,
							ListDataHolder.createHeader(
									getString(R.string.label_campus_cards)
							)
					);
					mCardsAdapter.notifyItemInserted(0);
					index = 1;
				}

				//now add new card item
				final String campusCardNumber = data.getStringExtra("EditCampusCardActivity.EXTRA_CAMPUS_CARD");
				final ListDataHolder newCardDataHolder = ListDataHolder.createCard(campusCardDrawable, campusCardNumber);
				newCardDataHolder.methodType = PaymentMethod.PaymentMethodType.CAMPUS_CARD;
				mCardsAdapter.data.add(
						index,
						newCardDataHolder
				);
				mCardsAdapter.notifyItemInserted(index);
				// Copied into a final local so the background task can refresh that row later.
				final int holderIndex = index;

				//load icon in background
				new AsyncTask<String, Void, BitmapDrawable>() {
					@Override
					protected BitmapDrawable doInBackground(String... params) {
						String cardNumber = params[0];
						byte[] icon = CampusCardsStorage.readCampusCardDataForId(
								SelectMultipleCardsActivity.this,
								mUser.getId(), cardNumber
						).getIconData();
						return icon != null ?
								new BitmapDrawable(
										getResources(),
										BitmapFactory.decodeByteArray(icon, 0, icon.length)
								) :
								null;
					}

					@Override
					protected void onPostExecute(BitmapDrawable drawable) {
						super.onPostExecute(drawable);
						if (drawable != null) {
							newCardDataHolder.mIcon = drawable;
							mCardsAdapter.notifyItemChanged(holderIndex);
						}
					}
				}.execute(campusCardNumber);
			} else if (requestCode == ACTION_ADD_CREDIT_CARD) {
				//insert new credit card item
				int index = mCardsAdapter.getItemCount() - 1;
				boolean creditCardsHeaderExists = false;

				// The credit card screen leaves the updated user in AppUtil's shared storage; the
				// row is built from it.
				User user = (User) AppUtil.getIntentExtraData(AppUtil.enDataKey.user);

				String number = user.getCreditCard();
				String date = user.getExpiration_date();
				ListDataHolder cardHolder = ListDataHolder.createCard(
						ContextCompat.getDrawable(
								this,
								AppUtil.CreditCardType.getIconForCardType(
										AppUtil.CreditCardType.forName(
												user.getCard_type()
										)
								)
						),
						number
				);
				cardHolder.methodType = PaymentMethod.PaymentMethodType.CREDIT_CARD;
				cardHolder.extraData.putString("expiration_date", date);

				mCardsAdapter.data.add(index, cardHolder);
				mCardsAdapter.notifyItemInserted(index);

				//go back until a header or a campus card is reached
				index = index - 1;
				// With only the add button in the list, index becomes -1; the walk is skipped and
				// the header goes in at position 0.
				if (index > 0) {
					for (; index > 0; index--) {
						ListDataHolder next = mCardsAdapter.data.get(index);
						if (next.type == ListDataHolder.DataType.HEADER) {
							creditCardsHeaderExists = true;
							break;
						}
						if (next.type == ListDataHolder.DataType.CARD) {
							if (next.methodType == PaymentMethod.PaymentMethodType.CAMPUS_CARD) {
								break;
							}
						}
					}
				}

				//add "Credit/Debit Cards" header if needed
				if (!creditCardsHeaderExists) {
					mCardsAdapter.data.add(
							index + 1,
							ListDataHolder.createHeader(
									getString(R.string.label_credit_debit_cards)
							)
					);
					mCardsAdapter.notifyItemInserted(index + 1);
				}
				// Reloads the user so the add dialog now sees the saved credit card and offers
				// only campus cards.
				mUser = new User(this);
			} else {
				// Any other successful result rebuilds the whole list from storage.
				loadCardsData();
			}
		}
	}

	/**
	 * Shows ListDataHolder rows. The view type is the row's DataType ordinal, which
	 * createHolderForType maps back to a holder class.
	 */
	private static class CardsAdapter extends RecyclerView.Adapter<BaseViewHolder> {

		private final OnCardListItemChangeListener listener;
		/**
		 * Replaced by loadCardsData and changed directly by the activity, which sends the matching
		 * notify calls itself.
		 */
		private List<ListDataHolder> data = new ArrayList<>();
		private final LayoutInflater inflater;

		private CardsAdapter(LayoutInflater inflater, OnCardListItemChangeListener listener) {
			this.inflater = inflater;
			this.listener = listener;
		}

		@Override
		public int getItemViewType(int position) {
			ListDataHolder holder = data.get(position);
			return holder.type.ordinal();
		}

		@Override
		public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			return BaseViewHolder.createHolderForType(inflater, parent, viewType);
		}

		@Override
		public void onBindViewHolder(BaseViewHolder holder, int position) {
			holder.bindData(data.get(position), listener);
		}

		@Override
		public int getItemCount() {
			return data.size();
		}
	}

	private abstract static class BaseViewHolder extends RecyclerView.ViewHolder {

		/**
		 * Every row layout is expected to have a text view with the id text1; it shows the row
		 * label.
		 */
		private final TextView textView;

		protected BaseViewHolder(View itemView) {
			super(itemView);
			textView = (TextView) itemView.findViewById(android.R.id.text1);
		}

		private static BaseViewHolder createHolderForType(LayoutInflater inflater, ViewGroup parent, int viewType) {
			// Works because getItemViewType returns the DataType ordinal; reordering the enum
			// keeps both sides in step.
			ListDataHolder.DataType dataType = ListDataHolder.DataType.values()[viewType];
			switch (dataType) {
				case HEADER:
					return new HeaderViewHolder(inflater.inflate(R.layout.simple_centered_list_item, parent, false));
				case ADD_NEW_BUTTON:
					return new AddNewButtonViewHolder(inflater.inflate(R.layout.row_select_card_item, parent, false));
				case CARD:
				// Any unknown type falls back to a card row.
				default:
					return new CardViewHolder(inflater.inflate(R.layout.row_select_card_item, parent, false));
			}
		}

		void bindData(ListDataHolder holder, OnCardListItemChangeListener listener) {
			textView.setText(holder.mLabel);
		}
	}

	private static class HeaderViewHolder extends BaseViewHolder {
		public HeaderViewHolder(View itemView) {
			super(itemView);
		}
	}

	private static class CardViewHolder extends BaseViewHolder {

		private final ImageView iconView;
		/**
		 * The checkbox only mirrors the holder's checked flag; clicks are handled on the whole row
		 * through the listener.
		 */
		private final Checkable checkbox;
		private final View chargeFrame;
		private final EditText charge;
		private TextWatcher amountChangeWatcher;

		private CardViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.card_logo);
			checkbox = (Checkable) itemView.findViewById(R.id.checkbox);
			chargeFrame = itemView.findViewById(R.id.card_charge_frame);
			charge = (EditText) itemView.findViewById(R.id.card_charge);
		}

		@Override
		void bindData(final ListDataHolder dataHolder, final OnCardListItemChangeListener listener) {
			super.bindData(dataHolder, listener);
			iconView.setImageDrawable(dataHolder.mIcon);
			checkbox.setChecked(dataHolder.checked);
			if (dataHolder.expanded) {
				chargeFrame.setVisibility(View.VISIBLE);
				// Holders are recycled, so the watcher from an earlier bind is removed before the
				// text is set and a new one is added; otherwise showing this amount, and edits,
				// would update old rows.
				if (amountChangeWatcher != null) {
					charge.removeTextChangedListener(amountChangeWatcher);
				}
				// Holder amounts are in cents and are shown in currency units, so 1250 shows as
				// 12.50 in FORMAT_AMOUNT.
				charge.setText(Money.FORMAT_AMOUNT.format(dataHolder.amount * 0.01));
				charge.setFilters(new InputFilter[]{
						new Money.AmountInputFilter()
				});
				amountChangeWatcher = new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
						//no op
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
						//no op
					}

					@Override
					public void afterTextChanged(Editable s) {
						// An empty field counts as 0; text that does not parse is ignored and
						// leaves the last amount in place.
						String typedText = charge.getText().toString();
						if (TextUtils.isEmpty(typedText)) {
							dataHolder.amount = 0;
							listener.onItemAmountChanged(itemView, getAdapterPosition());
						} else {
							try {
								Number value = Money.FORMAT_AMOUNT.parse(typedText);
								// Rounds to the nearest cent, so 3.75 becomes 375.
								dataHolder.amount = Math.round(value.doubleValue() * 100);
								listener.onItemAmountChanged(itemView, getAdapterPosition());
							} catch (ParseException ignore) {
							}
						}

					}
				};
				charge.addTextChangedListener(amountChangeWatcher);
			} else {
				chargeFrame.setVisibility(View.GONE);
				// Collapsed rows drop their watcher so a recycled view does not keep writing into
				// another row's holder.
				if (amountChangeWatcher != null) {
					charge.removeTextChangedListener(amountChangeWatcher);
					amountChangeWatcher = null;
				}
			}
			// A new click listener is set on each bind; it reads the position when clicked, not
			// when bound.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickedListener(itemView, getAdapterPosition());
				}
			});
		}
	}

	private static class AddNewButtonViewHolder extends BaseViewHolder {

		private final ImageView iconView;

		private AddNewButtonViewHolder(View itemView) {
			super(itemView);
			iconView = (ImageView) itemView.findViewById(R.id.card_logo);
		}

		@Override
		void bindData(final ListDataHolder holder, final OnCardListItemChangeListener listener) {
			super.bindData(holder, listener);
			// The add row sends its click to the same listener as card rows; the activity tells
			// them apart by the holder's type.
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onItemClickedListener(itemView, getAdapterPosition());
				}
			});

			iconView.setImageDrawable(holder.mIcon);
		}

	}

	/**
	 * One row of the list: a header, a card or the add button.
	 */
	private static final class ListDataHolder {

		/**
		 * For card rows this is the card id or number; it is matched against PaymentMethod item
		 * ids and returned as the item id.
		 */
		private String mLabel;
		private Drawable mIcon;
		private boolean checked;
		/**
		 * Amount in cents assigned to this card in multi selection.
		 */
		private long amount = 0;
		/**
		 * Whether the amount field is shown for this row.
		 */
		private boolean expanded;
		private DataType type;
		private PaymentMethod.PaymentMethodType methodType;
		/**
		 * Extra card details, such as the expiration date, card type and decrypted card number,
		 * handed to the PaymentMethod built on confirm.
		 */
		private final Bundle extraData = new Bundle();

		private static ListDataHolder createHeader(String headerText) {
			ListDataHolder holder = new ListDataHolder();
			holder.type = DataType.HEADER;
			holder.mLabel = headerText;
			return holder;
		}

		private static ListDataHolder createAddButton(Drawable icon, String text) {
			ListDataHolder holder = new ListDataHolder();
			holder.type = DataType.ADD_NEW_BUTTON;
			holder.mLabel = text;
			holder.mIcon = icon;
			return holder;
		}

		private static ListDataHolder createCard(Drawable icon, String text) {
			ListDataHolder holder = new ListDataHolder();
			holder.type = DataType.CARD;
			holder.mLabel = text;
			holder.mIcon = icon;
			return holder;
		}

		private boolean isCheckable() {
			return DataType.CARD.equals(type);
		}

		private enum DataType {
			HEADER,
			CARD,
			ADD_NEW_BUTTON,
		}
	}

	/**
	 * Adds spacing around rows and draws a gray bar above each header except the first row.
	 */
	private static class CardsListItemDecoration extends RecyclerView.ItemDecoration {
		private final Paint separatorColor;
		private final int spacing;
		private final Rect tempRect;

		private CardsListItemDecoration(Context context) {
			spacing = context.getResources().getDimensionPixelOffset(R.dimen.select_card_item_spacing);
			separatorColor = new Paint();
			separatorColor.setColor(ContextCompat.getColor(context, R.color.light_gray));
			tempRect = new Rect();
		}

		@Override
		public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
			int holderPosition = parent.getChildAdapterPosition(view);
			ListDataHolder.DataType dataType = ListDataHolder.DataType.values()[parent.getAdapter().getItemViewType(holderPosition)];

			// Cards get spacing above and below, the add button four times that, and headers only
			// above.
			if (ListDataHolder.DataType.CARD == dataType) {
				outRect.top = spacing;
				outRect.bottom = spacing;
			} else if (ListDataHolder.DataType.ADD_NEW_BUTTON == dataType) {
				outRect.top = spacing * 4;
				outRect.bottom = spacing * 4;
			} else {
				outRect.top = spacing;
			}
		}

		@Override
		public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
			super.onDrawOver(c, parent, state);
			int left = parent.getPaddingLeft();
			int right = parent.getWidth() - parent.getPaddingRight();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View child = parent.getChildAt(i);
				int position = parent.getChildAdapterPosition(child);
				// Skips position 0 so no bar is drawn above the first header; views with no
				// adapter position report -1 and are skipped too.
				if (position > 0) {
					if (parent.getAdapter().getItemViewType(position) == ListDataHolder.DataType.HEADER.ordinal()) {
						RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

						// The bar fills the gap of one spacing that getItemOffsets leaves above
						// each header.
						int top = child.getTop() - spacing + params.topMargin;
						int bottom = top + spacing;

						tempRect.set(
								left + child.getPaddingLeft(),
								top,
								right - child.getPaddingRight(),
								bottom
						);
						c.drawRect(tempRect, separatorColor);
					}
				}
			}
		}
	}

	/**
	 * Callbacks from row view holders to the activity; positions are adapter positions at the time
	 * of the event.
	 */
	private interface OnCardListItemChangeListener {
		void onItemClickedListener(View v, int position);

		void onItemAmountChanged(View v, int position);
	}

}
