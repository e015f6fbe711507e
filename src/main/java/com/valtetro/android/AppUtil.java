/*
 * Static helpers used across the app. They turn cart lines into a JSON order payload, detect card
 * brands, check alcohol limits, build state-based button backgrounds and text colors, show
 * dialogs, and store venue, event, counter, seat and item data as JSON in shared preferences. The
 * drink-limit checks combine the alcohol quantity in the cart with a per-event count and
 * last-order timestamp kept in shared preferences, and reset both once an expiry interval has
 * passed. A static map, locked on itself, holds objects that callers put and fetch by enDataKey.
 * getItems first tries items cached by saveItemsList and falls back to a REST call, which may
 * write the items back to the cache.
 */
package com.valtetro.android;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.valtetro.android.data.BasicCartItem;
import com.valtetro.android.data.CartInfo;
import com.valtetro.android.data.Counter;
import com.valtetro.android.data.Event;
import com.valtetro.android.data.Item;
import com.valtetro.android.data.ItemCart;
import com.valtetro.android.data.SeatInfo;
import com.valtetro.android.data.Venue;
import com.valtetro.android.rest.RestCallback;
import com.valtetro.android.rest.RestClient;
import com.valtetro.android.util.DialogUtil;
import com.valtetro.android.util.service.ItemAvailabilityRuleProcessorService;
import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.PropertyNamingStrategy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kankan.wheel.widget.adapters.AbstractWheelHighlightTextAdapter;

import okhttp3.ResponseBody;

import retrofit2.Response;

/**
 * Every public member is static except getJsonFromResponse, so only that method needs an instance.
 * Session-wide settings and colors are read through the session singleton on each call rather than
 * being cached here.
 */
public class AppUtil {
	/**
	 * This is the one shared formatter behind getDate, so every parse uses the
	 * day/month/four-digit-year layout.
	 */
	private static final SimpleDateFormat DATE_FORMAT3 = new SimpleDateFormat("dd/MM/yyyy");
	
	/**
	 * The package name is compared case-insensitively against one fixed package name, so the same
	 * code can tell which application build it is running in.
	 */
	static public boolean isClientApp(Context context){
		if(context.getPackageName().equalsIgnoreCase("com.appetizeapp.android")){
			return true;
		}
		return false;
	}
	
	/**
	 * The check accepts "true" or "false" in any letter case, such as "TRUE". A null argument
	 * throws, because equalsIgnoreCase is called on it.
	 */
	static public boolean isStringRepresentsValidBoolean(String boolString){
		if(boolString.equalsIgnoreCase("true") || boolString.equalsIgnoreCase("false")){
			return true;
		}
		return false;
	}
	
	/**
	 * This reads the raw OkHttp body under the Retrofit response, not the converted body. It joins
	 * the lines without separators, which drops the line breaks but leaves the JSON valid. If an
	 * IOException occurs, the text read so far is returned.
	 */
	public String getJsonFromResponse(Response response) {
		StringBuilder chaine = new StringBuilder("");
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new InputStreamReader(response.raw().body().byteStream()));
			String line = "";

			while ((line = rd.readLine()) != null) {
				chaine.append(line);
			}
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		return chaine.toString();
	}

	/**
	 * The result is the lowercase hex MD5 digest of the string's bytes in the default charset,
	 * which is UTF-8 on Android. It is always 32 characters, or an empty string if the MD5
	 * algorithm cannot be obtained.
	 */
	static public final String md5(final String s){
		try{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(s.getBytes());
			byte messageDigest[] = digest.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				// The mask 0xFF turns the signed byte into 0 to 255, so a byte of -1 becomes "ff"
				// rather than a sign-extended "ffffffff".
				String h = Integer.toHexString(0xFF & aMessageDigest);
				// Single-digit values are left-padded, so 0x0A becomes "0a" and each byte gives
				// exactly two characters.
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch(NoSuchAlgorithmException e){
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		return "";
	}

	/**
	 * The normal and highlighted text colors both come from the same level-screen wheel color, so
	 * only the size changes between them: 17 for normal and 23 for highlighted.
	 */
	public static void configHighlitedText(Context context, AbstractWheelHighlightTextAdapter adapter) {
		adapter.setItemTextResource(R.id.text);
		adapter.setTextColor(AppetizeSession.getInstance(context).getColorConfigurator().getLevelAndSeat().getWheelOutTextColorLevelScreen());
		adapter.setHighlightTextColor(AppetizeSession.getInstance(context).getColorConfigurator().getLevelAndSeat().getWheelOutTextColorLevelScreen());
		adapter.setTextSize(17);
		adapter.setHighLightTextSize(23);
	}
	
	/**
	 * This is the callback for showAlertWithOkButton, whose single button is the only way to close
	 * that dialog.
	 */
	public interface DialogOKListener {
		public void onOkClick();
	}


	/**
	 * The flag is written under PREF_KEY_ADULT in the default shared preferences. commit() writes
	 * synchronously, and its result says whether the write succeeded. isAdult reads the flag back,
	 * and clearAdultData resets it to false.
	 */
	public static boolean saveConsent(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(PREF_KEY_ADULT, true);

		boolean isOk = ed.commit();

		return isOk;
	}

	/**
	 * The method returns a JSON array of BasicCartItem objects, or null if the input list is empty
	 * or serialization fails. An empty itemCart yields null, not "[]".
	 */
	public static String buildCart(boolean isDelivery, String venueId, ArrayList<ItemCart> itemCart) {


		ArrayList<BasicCartItem> shoppingCart = new ArrayList<BasicCartItem>();
		// Each ItemCart produces its own line, plus one extra line per selected mixer. For
		// example, one drink with two mixers produces three array entries.
		for (int i = 0; i < itemCart.size(); i++) {
			BasicCartItem cartitem = new BasicCartItem();
			cartitem.setVenueId(String.valueOf(venueId));
			cartitem.setQuantity(String.valueOf(itemCart.get(i).getInCart()));
			// Only the main lines get a lane. Mixer lines built in addMixerItemsForSelectedItem
			// leave it unset.
			cartitem.setFastPassLane(isDelivery ? "DELIVERY" : "PICKUP");
			cartitem.setCost(String.valueOf(itemCart.get(i).item.getCost()));
			cartitem.setName(itemCart.get(i).item.getName());
			cartitem.setFoodId(String.valueOf(itemCart.get(i).item.getId()));

			// A group_id of -1 means the line belongs to no group, so the field is left unset and
			// is not serialized as -1.
			if (itemCart.get(i).group_id != -1) {
				cartitem.setGroupId(String.valueOf(itemCart.get(i).group_id));
			}

			// is_alcohol is stored as an int flag, and only the value 1 counts as alcoholic.
			cartitem.setIsalcohol(itemCart.get(i).item.getIs_alcohol() == 1 ? true : false);

			// IF any mixer is selected, add to Cart
			addMixerItemsForSelectedItem(itemCart.get(i), String.valueOf(venueId), shoppingCart);

			// IF any Additional Item is selected, Add into Cart
			ArrayList<String> additionalItems = getAdditionalItems(itemCart.get(i));
			// The list is attached only when it holds at least one id, so lines without extras
			// keep the field at whatever BasicCartItem defaults to.
			if (additionalItems.size() > 0)
				cartitem.setAdditionalItems(additionalItems);

			if (Preferences.DEBUG) Log.d("BuildCart", "Adding CartItem to Array : " + cartitem.toString());
			// The mixers for this line were added just before, so in the output array each item's
			// mixers come ahead of the item itself.
			shoppingCart.add(cartitem);
		}

		if (!shoppingCart.isEmpty()) {
			// Set Json object of cart
			ObjectMapper mapper = new ObjectMapper();

			try {
				// The snake_case strategy changes camelCase properties to lower case with
				// underscores, so venueId is written as venue_id and fastPassLane as
				// fast_pass_lane.
				mapper.setPropertyNamingStrategy(PropertyNamingStrategy.CAMEL_CASE_TO_LOWER_CASE_WITH_UNDERSCORES);
				String json = mapper.writeValueAsString(shoppingCart);

				return json;
			} catch (JsonGenerationException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			} catch (JsonMappingException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}

		}
		return null;
	}

	/**
	 * Each selected mixer becomes its own line with a fixed quantity of "1", whatever the parent
	 * line's quantity. It inherits the parent's venue and group id but not its lane.
	 */
	private static void addMixerItemsForSelectedItem(ItemCart itemCart, String venueId, ArrayList<BasicCartItem> shoppingCart) {
		BasicCartItem cartitem;

		// IF mixer is selected then
		if (itemCart.selectedMixerItems != null && itemCart.selectedMixerItems.size() > 0) {
			for (int k = 0; k < itemCart.selectedMixerItems.size(); k++) {
				cartitem = new BasicCartItem();
				cartitem.setVenueId(venueId);
				// The quantity is fixed at 1, so a line of 3 drinks with one mixer still sends
				// that mixer once.
				cartitem.setQuantity(String.valueOf(1));
				cartitem.setCost(String.valueOf(itemCart.selectedMixerItems.get(k).getCost()));
				cartitem.setName(itemCart.selectedMixerItems.get(k).getName());
				cartitem.setFoodId(String.valueOf(itemCart.selectedMixerItems.get(k).getId()));
				if (itemCart.group_id != -1) {
					cartitem.setGroupId(String.valueOf(itemCart.group_id));
				}
				cartitem.setIsalcohol(itemCart.selectedMixerItems.get(k).getIs_alcohol() == 1 ? true : false);

				if (Preferences.DEBUG) Log.d("BuildCart", "Mixer cart : Adding CartItem to Array : " + cartitem.toString());
				shoppingCart.add(cartitem);
			}
		}
	}

	/**
	 * The result holds only the ids of the selected additional items, as strings. A null or empty
	 * selection gives an empty list, not null.
	 */
	private static ArrayList<String> getAdditionalItems(ItemCart itemCart) {
		ArrayList<String> returnStr = new ArrayList<String>();

		if (itemCart.selectedAdditionalItem != null && itemCart.selectedAdditionalItem.size() > 0) {
			for (int i = 0; i < itemCart.selectedAdditionalItem.size(); i++) {
				returnStr.add(String.valueOf(itemCart.selectedAdditionalItem.get(i).getId()));
			}
		}

		return returnStr;
	}

	/**
	 * The filter paints every pixel in one solid color and keeps the pixel's alpha, so only the
	 * shape of the source is kept. For example, 0xFF336699 gives r = 0x330000 / 0xffff = 51, g =
	 * 0x6600 / 0xff = 102 and b = 0x99 = 153.
	 */
	public static ColorFilter getColorFilterWithColor(int color) {

		// The divisions are integer divisions done before the result is widened to float. They
		// move the red and green bytes down to about 0 to 255.
		float r = (0xff0000 & color) / 0xffff;
		float g = (0xff00 & color) / 0xff;
		float b = color & 0xff;

		// Replaces the RGB channels with the given color, keeping the alpha
		float[] mat = new float[]
				{
						0, 0, 0, 0, r,
						0, 0, 0, 0, g,
						0, 0, 0, 0, b,
						0, 0, 0, 1, 0,
				};
		// In the 4x5 matrix, the first four columns of the RGB rows are zero, so the source color
		// is ignored and the fifth (offset) column supplies the new value. The alpha row keeps the
		// source alpha.
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(new ColorMatrix(mat));

		return colorFilter;
	}

	/**
	 * Each constant holds a prefix pattern, used by getCardType to detect the brand, and an
	 * expected digit count, available through getLength. The length is not part of the matching.
	 */
	public static enum CreditCardType {
		/**
		 * "\\d*" accepts any number of further digits, so a partial number such as "4" already
		 * matches VISA. This lets the brand be detected while the number is still being typed.
		 */
		VISA("^4\\d*$", 16),
		/**
		 * The pattern covers both the 51 to 55 prefixes and the 2221 to 2720 range. A lone "5"
		 * matches nothing, because two digits are needed.
		 */
		MASTERCARD("^(?:5[1-5]|222[1-9]|22[3-9]|2[3-6]|27[01]|2720)[0-9]*$", 16),
		AMEX("^3[47]\\d*$", 15),
		DINERS_CLUB("^3(?:0[0-5]|[68][0-9])\\d*$", 14),
		DISCOVER("^6(?:011|5[0-9]{2})\\d*$", 16),
		/**
		 * Since 3528 does not match the AMEX or DINERS_CLUB patterns, such numbers fall through to
		 * this one.
		 */
		JCB("^(?:2131|1800|35\\d{3})\\d*$", 16);

		public static final String AMERICAN_EXPRESS = "AMERICAN EXPRESS";
		public static final String AMERICAN_EXPRESS_V2 = "AMERICAN_EXPRESS";
		public static final String MASTER = "MASTER";

		private final String pattern;
		private final int length;

		CreditCardType(String pattern, int length) {
			this.pattern = pattern;
			this.length = length;
		}

		/**
		 * @param card_type
		 * @return True if <code>card_type</code> corresponds to Amex card type
		 */
		public static final boolean isAmex(String card_type) {
			// The input matches if it equals this constant's name, "AMEX", or either spelled-out
			// form, ignoring case. A null input returns false.
			return (card_type != null &&
					(card_type.toUpperCase().equalsIgnoreCase(AMEX.toString()) ||
							card_type.equalsIgnoreCase(AMERICAN_EXPRESS) ||
							card_type.toUpperCase().equalsIgnoreCase(AMERICAN_EXPRESS_V2)));
		}

		public int getLength() {
			return length;
		}

		/**
		 * The input must be non-null. Brands are tried in declaration order and the first match
		 * wins. Spaces and dashes are stripped first, so "4111-1111" is tested as "41111111". If
		 * nothing matches, including when no digits remain, the result is null.
		 */
		public static CreditCardType getCardType(String cardNumStr) {
			// remove all non-digits
			String cardNum = cardNumStr.replaceAll("\\D", "");
			for (CreditCardType cardType : CreditCardType.values()) {
				if (cardNum.matches(cardType.pattern)) {
					return cardType;
				}
			}

			return null;
		}

		/**
		 * This maps a brand name string, not a number, to a constant. AMEX is checked first
		 * through isAmex. "Diners..." and "jcb..." names match by prefix, and "maestro" is grouped
		 * under MASTERCARD. A null or unrecognized name gives null.
		 */
		public static CreditCardType forName(String cardType) {
			if (isAmex(cardType)) {
				return CreditCardType.AMEX;
			} else if ("visa".equalsIgnoreCase(cardType)) {
				return CreditCardType.VISA;
			} else if ("master".equalsIgnoreCase(cardType) || "mastercard".equalsIgnoreCase(cardType) || "maestro".equalsIgnoreCase(cardType)) {
				return CreditCardType.MASTERCARD;
			} else if (cardType != null && cardType.toLowerCase().startsWith("diners")) {
				return CreditCardType.DINERS_CLUB;
			} else if ("discover".equalsIgnoreCase(cardType)) {
				return CreditCardType.DISCOVER;
			} else if (cardType != null && cardType.toLowerCase().startsWith("jcb")) {
				return CreditCardType.JCB;
			} else {
				return null;
			}
		}

		/**
		 * A null or unmatched type falls back to the generic credit_card drawable, so callers
		 * always get a usable resource id.
		 */
		public static int getIconForCardType(CreditCardType cardType) {
			if (cardType != null) {
				switch (cardType) {
					case AMEX:
						return R.drawable.amex;
					case VISA:
						return R.drawable.visa;
					case MASTERCARD:
						return R.drawable.mastercard;
					case DINERS_CLUB:
						return R.drawable.diners_club;
					case DISCOVER:
						return R.drawable.discover;
					case JCB:
						return R.drawable.jcb;
				}
			}
			return R.drawable.credit_card;
		}

	}

	/**
	 * This map is shared by the whole process and accessed only inside synchronized blocks on the
	 * map itself, so puts, gets and clears from different threads do not interleave. Each key
	 * holds at most one object.
	 */
	private static HashMap<enDataKey, Object> intentExtraDataCache = new HashMap<enDataKey, Object>();

	/**
	 * Nine cart and order keys are removed here. Venue, event, counter, seat, user, level, section
	 * and payment entries stay in place for later screens.
	 */
	public static void clearCartRelatedIntentExtraData() {
		synchronized (intentExtraDataCache) {
			intentExtraDataCache.remove(enDataKey.cart);
			intentExtraDataCache.remove(enDataKey.item);
			intentExtraDataCache.remove(enDataKey.items);
			intentExtraDataCache.remove(enDataKey.itemCart);
			intentExtraDataCache.remove(enDataKey.mixerItems);
			intentExtraDataCache.remove(enDataKey.miniCartItems);
			intentExtraDataCache.remove(enDataKey.prefilledCart);
			intentExtraDataCache.remove(enDataKey.orderCheckoutSummary);
			intentExtraDataCache.remove(enDataKey.orders);
		}
	}

	public static void clearIntentExtraData() {
		synchronized (intentExtraDataCache) {
			intentExtraDataCache.clear();
		}
	}

	/**
	 * The result is null if nothing was stored under the key or the key was cleared. Callers must
	 * cast it to the type they stored.
	 */
	public static Object getIntentExtraData(enDataKey key) {
		synchronized (intentExtraDataCache) {
			return intentExtraDataCache.get(key);
		}
	}

	/**
	 * Any earlier value under the key is replaced. Storing null keeps the key with a null value,
	 * and getIntentExtraData returns that null just the same.
	 */
	public static void putIntentExtraData(enDataKey key, Object data) {
		synchronized (intentExtraDataCache) {
			intentExtraDataCache.remove(key);
			intentExtraDataCache.put(key, data);
		}
	}

	/**
	 * These are the only keys the shared map accepts. clearCartRelatedIntentExtraData decides
	 * which of them count as cart data.
	 */
	public enum enDataKey {
		additionalItems, cart, counter, event, events, item, items, itemCart, level, levels, mixerItems, miniCartItems, paymentMethods, prefilledCart, orderCheckoutSummary, orders, seatInfo, sections, user, venue, venues
	}

	/***
	 * Sets a rounded rectangle state drawable with the given stroke color as
	 * background of the image button.
	 */
	public static void setBtnDrawableForImageButton(Context context, ImageButton imgButton,
	                                                int inclickableColor, int clickableColor, int colorToSet) {
		// The selected and pressed states share one shape filled with inclickableColor, and every
		// other state uses clickableColor. Both shapes get the same stroke width, stroke color and
		// corner radius from dimension resources.
		StateListDrawable drawable = new StateListDrawable();
		GradientDrawable shape = new GradientDrawable();
		GradientDrawable shape2 = new GradientDrawable();

		Resources res = context.getResources();
		int strokeWidth = res.getDimensionPixelSize(R.dimen.btn_image_rectangle_stroke_default);
		float cornerRadius = res.getDimension(R.dimen.btn_image_rectangle_courner_radius_default);

		shape.setColor(inclickableColor);
		shape.setStroke(strokeWidth, colorToSet);
		shape.setCornerRadius(cornerRadius);

		shape2.setColor(clickableColor);
		shape2.setStroke(strokeWidth, colorToSet);
		shape2.setCornerRadius(cornerRadius);

		// A StateListDrawable shows the first entry whose state set matches. The catch-all {} is
		// added last so the specific states can win.
		drawable.addState(new int[]{android.R.attr.state_selected}, shape);
		drawable.addState(new int[]{android.R.attr.state_pressed}, shape);
		drawable.addState(new int[]{}, shape2);

		imgButton.setBackgroundDrawable(drawable);
	}


	/**
	 * Selected or pressed shows selectedBackgroundcolor, and any other state shows the unselected
	 * color. setBtnDrawableForView below does the same for any View.
	 */
	public static void setBtnDrawable(Button btn, int selectedBackgroundcolor,
	                                  int unSelectedBackgroundColor) {
		StateListDrawable drawable = new StateListDrawable();

		drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(
				selectedBackgroundcolor));
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(
				selectedBackgroundcolor));
		// The empty state set matches every state, so this entry must stay last or it would hide
		// the selected and pressed colors.
		drawable.addState(new int[]{}, new ColorDrawable(unSelectedBackgroundColor));

		btn.setBackgroundDrawable(drawable);
	}

	public static void setBtnDrawableForView(View btn, int selectedBackgroundcolor,
	                                         int unSelectedBackgroundColor) {
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{android.R.attr.state_selected}, new ColorDrawable(
				selectedBackgroundcolor));
		drawable.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(
				selectedBackgroundcolor));
		drawable.addState(new int[]{}, new ColorDrawable(unSelectedBackgroundColor));

		btn.setBackgroundDrawable(drawable);
	}

	/***
	 * Also sets a separate background for the disabled state.
	 *
	 * @param btn
	 * @param clickableBackGroun
	 * @param unClickeableBackColor
	 * @param disbledBackColor
	 */
	public static void setBtnDrawableForView(View btn, int clickableBackGroun,
	                                         int unClickeableBackColor, int disbledBackColor) {
		// Disabled is tested first, so a disabled view shows disbledBackColor even when it is
		// selected. Selected or pressed colors apply only while the view is enabled.
		StateListDrawable drawable = new StateListDrawable();
		drawable.addState(new int[]{-android.R.attr.state_enabled}, new ColorDrawable(
				disbledBackColor));

		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected},
				new ColorDrawable(clickableBackGroun));
		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed},
				new ColorDrawable(clickableBackGroun));

		// This matches an enabled view that is neither selected nor pressed, because every
		// disabled view was already caught by the first entry.
		drawable.addState(new int[]{}, new ColorDrawable(unClickeableBackColor));

		btn.setBackgroundDrawable(drawable);
	}

	/**
	 * All four states use the rounded shape from getDefaultRoundedDrawableWithColor, with the
	 * enabled or disabled button color from the session's color configuration.
	 */
	public static void setBtnBackgroundProgramatically(View btn, Context context) {

		StateListDrawable drawable = new StateListDrawable();

		// Selected is tested before enabled, so a selected view shows the enabled color even if it
		// is disabled. A pressed view shows the disabled color as its feedback.
		drawable.addState(new int[]{android.R.attr.state_selected},
				getDefaultRoundedDrawableWithColor(context,
						AppetizeSession.getInstance(context).getColorConfigurator().getGeneral().getDefaultButtonEnabledColor()));
		drawable.addState(new int[]{android.R.attr.state_pressed},
				getDefaultRoundedDrawableWithColor(context,
						AppetizeSession.getInstance(context).getColorConfigurator().getGeneral().getDefaultButtonDisabledColor()));

		drawable.addState(new int[]{android.R.attr.state_enabled},
				getDefaultRoundedDrawableWithColor(context,
						AppetizeSession.getInstance(context).getColorConfigurator().getGeneral().getDefaultButtonEnabledColor()));
		// This matches a view that is disabled and neither selected nor pressed, and gives it the
		// disabled color.
		drawable.addState(new int[]{},
				getDefaultRoundedDrawableWithColor(context,
						AppetizeSession.getInstance(context).getColorConfigurator().getGeneral().getDefaultButtonDisabledColor()));

		btn.setBackgroundDrawable(drawable);
	}

	/***
	 * Same as the five-argument version, using the default color for the
	 * disabled state too.
	 *
	 * @param res
	 *          : resources, you get by resoruces
	 * @param srcBitmap
	 *          : source bitmap, you would need to apply color only
	 * @return
	 */
	public static StateListDrawable createStateDrawableWithColors(Resources res,
	                                                              Bitmap srcBitmap, int colorToSet1, int colrToSet2) {
		// The default color is reused for the disabled state.
		return createStateDrawableWithColors(res, srcBitmap, colorToSet1, colrToSet2, colrToSet2);
	}

	/***
	 * Colors the bitmap for the selected/pressed, default and disabled states.
	 *
	 * @param res
	 *          : resources, you get by resoruces
	 * @param srcBitmap
	 *          : source bitmap, you would need to apply color only
	 * @return
	 */
	public static StateListDrawable createStateDrawableWithColors(Resources res,
	                                                              Bitmap srcBitmap, int colorToSet1, int colrToSet2, int colorToSet3) {
		// Three separate drawables are created so each can hold its own color filter. Sharing one
		// drawable would make every state show the last filter set.
		Drawable d1 = new BitmapDrawable(res, srcBitmap);
		Drawable d2 = new BitmapDrawable(res, srcBitmap);
		Drawable d3 = new BitmapDrawable(res, srcBitmap);

		// On API 20 and lower, the tint is baked into a new bitmap for each state by drawing the
		// source through the filter. On newer versions, the filter is set on each drawable and the
		// source bitmap is shared.
		if (Build.VERSION.SDK_INT <= 20) {
			Paint paint = new Paint();
			Bitmap btmap1 = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
			Canvas canvas1 = new Canvas(btmap1);
			paint.setColorFilter(getColorFilterWithColor(colorToSet1));
			canvas1.drawBitmap(srcBitmap, 0, 0, paint);
			d1 = new BitmapDrawable(res, btmap1);

			Bitmap btmap2 = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
			Canvas canvas2 = new Canvas(btmap2);
			paint.setColorFilter(getColorFilterWithColor(colrToSet2));
			canvas2.drawBitmap(srcBitmap, 0, 0, paint);
			d2 = new BitmapDrawable(res, btmap2);

			Bitmap btmap3 = Bitmap.createBitmap(srcBitmap.getWidth(), srcBitmap.getHeight(), srcBitmap.getConfig());
			Canvas canvas3 = new Canvas(btmap3);
			paint.setColorFilter(getColorFilterWithColor(colorToSet3));
			canvas3.drawBitmap(srcBitmap, 0, 0, paint);
			d3 = new BitmapDrawable(res, btmap3);
		} else {
			d1.setColorFilter(getColorFilterWithColor(colorToSet1));
			d2.setColorFilter(getColorFilterWithColor(colrToSet2));
			d3.setColorFilter(getColorFilterWithColor(colorToSet3));
		}

		StateListDrawable drawable = new StateListDrawable();

		// Disabled comes first, so a disabled selected view shows colorToSet3 rather than
		// colorToSet1.
		drawable.addState(new int[]{-android.R.attr.state_enabled}, d3);

		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, d1);
		drawable.addState(new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, d1);

		// The catch-all entry goes last and covers an enabled view that is neither selected nor
		// pressed.
		drawable.addState(new int[]{}, d2);

		return drawable;

	}

	/**
	 * The shape is a filled rectangle with no stroke. Its corner radius comes from a dimension
	 * resource, so it scales with screen density.
	 */
	public static GradientDrawable getDefaultRoundedDrawableWithColor(Context context,
	                                                                  int colorToSet) {
		GradientDrawable shape = new GradientDrawable();
		shape.setShape(GradientDrawable.RECTANGLE);
		float radius = context.getResources().getDimension(R.dimen.btn_rounded_drawable_with_color_courner_radius);
		shape.setCornerRadius(radius);
		shape.setColor(colorToSet);

		return shape;

	}

	/**
	 * The state sets and colors are parallel arrays. ColorStateList picks the color at the index
	 * of the first matching set, so the order must match.
	 */
	public static void setBtnTextColorDrawable(Button btn, int selectedcolor, int unSelectedColor) {
		int[][] state = new int[][]{
				new int[]{android.R.attr.state_selected}, // selected
				new int[]{android.R.attr.state_pressed}, new int[]{}, // default

		};

		int[] colors = new int[]{
				selectedcolor,
				selectedcolor,
				unSelectedColor

		};

		ColorStateList csl = new ColorStateList(state, colors);
		btn.setTextColor(csl);
	}

	/**
	 * Disabled is listed first and takes inClickeableColor. Enabled and selected, or enabled and
	 * pressed, take clickableColor, and everything else takes clickableColor2.
	 */
	public static void setBtnTextColorDrawable(Button btn, int clickableColor, int clickableColor2,
	                                           int inClickeableColor) {

		int[][] state = new int[][]{
				new int[]{-android.R.attr.state_enabled}, new int[]{android.R.attr.state_enabled, android.R.attr.state_selected}, // selected
				new int[]{android.R.attr.state_enabled, android.R.attr.state_pressed}, // pressed

				new int[]{}, // default

		};

		int[] colors = new int[]{
				inClickeableColor,
				clickableColor,
				clickableColor,
				clickableColor2

		};

		ColorStateList csl = new ColorStateList(state, colors);
		btn.setTextColor(csl);
	}

	public static void setBtnTextColorDrawable(Button btn, int clickableColor1,
	                                           int clickableColor2, int clickableColor3, int inClickeableColor) {

		// The first matching set wins. Selected and pressed take clickableColor1, any other
		// enabled state takes clickableColor2, and disabled takes clickableColor3.
		int[][] state = new int[][]{
				new int[]{android.R.attr.state_selected}, // selected
				new int[]{android.R.attr.state_pressed}, // pressed
				new int[]{android.R.attr.state_enabled}, // enabled
				new int[]{-android.R.attr.state_enabled}, // disabled

				new int[]{}, // default

		};

		int[] colors = new int[]{
				clickableColor1,
				clickableColor1,
				clickableColor2,
				clickableColor3,
				inClickeableColor

		};

		ColorStateList csl = new ColorStateList(state, colors);
		btn.setTextColor(csl);
	}

	/**
	 * Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB". Unknown text throws
	 * IllegalArgumentException, which is not caught here.
	 */
	public static int parseColorFromStringToInt(String colorStr) {
		return Color.parseColor(colorStr);
	}

	/**
	 * Retry calls onOkClick. Cancel, or dismissing with back or an outside touch, calls
	 * onCancelClick, so every way of closing the dialog reaches the listener exactly once.
	 */
	public static void showErrorDialog(String msg, Context context, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.retry,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onOkClick();
					}
				});

		builder.setNeutralButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onCancelClick();
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
				listener.onCancelClick();

			}
		});

		// show() throws BadTokenException when the context's window is no longer attached, for
		// example while an activity is finishing. The dialog is then skipped without calling
		// either callback.
		try {
			builder.show();
		} catch (android.view.WindowManager.BadTokenException e) {
		}
	}
	/**
	 * This works like the listener version of showErrorDialog, with a warning title and Yes/No
	 * buttons. show() is not wrapped here, so a detached window throws to the caller.
	 */
	public static void showAlertDialog(String msg, Context context, final DialogListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.warning);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.yes,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onOkClick();
					}
				});

		builder.setNeutralButton(R.string.no,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						listener.onCancelClick();
					}
				});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.cancel();
				listener.onCancelClick();

			}
		});

		builder.show();
	}

	/**
	 * The dialog has one OK button and no callback. A BadTokenException from a detached window is
	 * swallowed as in the listener version.
	 */
	public static void showErrorDialog(String msg, Context context) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		try {
			builder.show();
		} catch (android.view.WindowManager.BadTokenException e) {
		}
	}

	/**
	 * The dialog cannot be cancelled, so back and outside touches do nothing. The OK button is the
	 * only way out, and it always calls onOkClick.
	 */
	public static void showAlertWithOkButton(String msg, Context context, final DialogOKListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.error);
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setMessage(msg);
		builder.setPositiveButton(R.string.ok,
				new android.content.DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						listener.onOkClick();
					}
				});

		builder.setCancelable(false);

		builder.show();
	}

	/**
	 * The result is true only when a network is both active and connected. With no active network,
	 * getActiveNetworkInfo returns null and the method returns false.
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetworkInfo = cm.getActiveNetworkInfo();
		return activeNetworkInfo != null && activeNetworkInfo.isConnected();
	}

	@SuppressLint("NewApi")
	public static boolean isSmallDevice(Context context) {
		// The value comes from a boolean resource, so resource qualifiers for screen size or
		// orientation decide it rather than code.
		return context.getResources().getBoolean(R.bool.small_device_value);
	}

	public static boolean shouldLockInPortraitMode(Context context) {
		return context.getResources().getBoolean(R.bool.lock_in_portrait);
	}

	/**
	 * The dp value is scaled by the display density and the fraction is dropped. For example, 15
	 * dp at density 1.5 gives 22.5, returned as 22.
	 */
	public static int getDipValueInPixels(int dipValue, Context context) {
		Resources r = context.getResources();
		int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dipValue, r
				.getDisplayMetrics());
		return px;
	}

	public static int getPxValue(int dip, Context context) {
		return getDipValueInPixels(dip, context);
	}

	public static boolean isEmailValid(String email) {
		String exp = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$";
		Pattern pattern = Pattern.compile(exp, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		return matcher.matches();
	}

	public interface DialogListener {
		public void onOkClick();

		public void onCancelClick();
	}

	/**
	 * The resource id comes from getIconRes, so a missing or unknown icon name still yields the
	 * default drawable.
	 */
	public static Drawable getIcon(String icon, Context context) {
		return context.getResources().getDrawable(getIconRes(icon, context));
	}

	/**
	 * The name is expected to end in a four-character extension such as ".png". A null name, or
	 * one of four characters or fewer, is replaced by DEFAULT_ICON.
	 */
	public static int getIconRes(String icon, Context context) {
		int iconRes = 0;

		if (icon == null || icon.length() <= 4) {
			icon = DEFAULT_ICON;
		}

		// The last four characters are cut off, so "burger.png" becomes "burger" and is looked up
		// as "drawable/burger".
		icon = icon.substring(0, icon.length() - 4); // get rid of .png

		Resources r = context.getResources();
		try {
			iconRes = r.getIdentifier("drawable/" + icon, null, context
					.getPackageName());
			// getIdentifier returns 0 when no such drawable exists, so that case falls back to
			// icon_default as well.
			if (iconRes == 0) {
				iconRes = R.drawable.icon_default;
			}
		} catch (Resources.NotFoundException e) {
			iconRes = R.drawable.icon_default;
		}

		return iconRes;
	}

	/**
	 * This is the shared-preferences key for the consent flag that saveConsent, isAdult and
	 * clearAdultData write and read.
	 */
	public final static String PREF_KEY_ADULT = "21";

	/**
	 * The result is false until saveConsent has succeeded, and false again after clearAdultData.
	 */
	public static boolean isAdult(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		return sp.getBoolean(PREF_KEY_ADULT, false);
	}

	public static boolean clearAdultData(Context context) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor ed = sp.edit();
		ed.putBoolean(PREF_KEY_ADULT, false);
		return ed.commit();
	}

	/**
	 * Unlike getJsonFromResponse, this reads the converted Retrofit body and closes both the
	 * reader and the body once reading ends. Lines are joined without separators.
	 */
	public static String getJsonStringFromResponse(Response<ResponseBody> response) {
		StringBuilder chaine = new StringBuilder("");
		BufferedReader rd = null;
		try {
			rd = new BufferedReader(new InputStreamReader(response.body().byteStream()));
			String line = "";

			while ((line = rd.readLine()) != null) {
				chaine.append(line);
			}
			// The reader and body are closed only after a full read. If readLine throws, the
			// method skips straight to the catch.
			rd.close();
			response.body().close();
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}

		return chaine.toString();
	}

	public static final String APPETIZE_SDK_LOG = "APPETIZE_SDK_LOG";

	/**
	 * The text must follow the dd/MM/yyyy pattern. An unparseable or null string is logged and
	 * gives null.
	 */
	public static Date getDate(String s)
	{
		try
		{
			return DATE_FORMAT3.parse(s);
		}
		catch (Exception ex)
		{
			Log.w("ERR", "Exception occured: " + ex.getClass().getSimpleName(), ex);
		}
		return null;
	}

	/**
	 * When finish is true, the context must be an Activity, because it is cast to one to close the
	 * screen after OK.
	 */
	public static void showDialogWithMessage(final Context context, String message, final boolean finish) {
		new AlertDialog.Builder(context)
				.setMessage(message)
				.setPositiveButton(R.string.okay, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (finish) {
							((Activity) context).finish();
						}
						dialog.dismiss();
					}
				})
				.show();
	}

	// Used for logging purposes to show how many items of each TYPE is available
	private static void showItemsPerTypeLogs(ArrayList<Item> items) {
		// Besides logging, this loop sets additionalItemCount on every item, to the size of its
		// additional_items or 0 if there are none. That change only happens on the logged path in
		// getItems.
		int nFoodItems = 0;
			int nDrinkItems = 0;
			int nAlcoholItems = 0;
			int nMixerItems = 0;
			int nMerchItems = 0;
			int nMealsItems = 0;

			for (int i = 0; i < items.size(); i++) {
				if (items.get(i).getAdditional_items() != null) {
					items.get(i).setAdditionalItemCount(items.get(i).getAdditional_items().size());
				} else {
					items.get(i).setAdditionalItemCount(0);
				}

				// An item can fall into more than one count. An alcoholic MIXER counts as both
				// alcohol and mixer, so the totals can add up to more than the list size.
				if (items.get(i).getIs_alcohol() == 1) {
					nAlcoholItems++;
				}
				if ("MIXER".equals(items.get(i).getType())) {
					nMixerItems++;
				}
				if ("FOOD".equals(items.get(i).getType())) {
					nFoodItems++;
				}
				// Alcoholic DRINK items are left out here and counted only under alcohol.
				if ("DRINK".equals(items.get(i).getType())
						&& !(items.get(i).getIs_alcohol() == 1)) {
					nDrinkItems++;
				}
				if ("MERCH".equals(items.get(i).getType())) {
					nMerchItems++;
				}
				if ("BUNDLE".equals(items.get(i).getType())) {
					nMealsItems++;
				}
			}
			
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nFoodItems+" Food Items");
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nDrinkItems+" Drink Items");
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nAlcoholItems+" Alcohol Items");
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nMixerItems+" Mixer Items");
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nMerchItems+" Merch Items");
			Log.d(APPETIZE_SDK_LOG, "Parsed "+nMealsItems+" Meals Items");
	}

	/**
	 * Every item's type must be non-null, because equals is called on it. A null list returns
	 * false.
	 */
	public static boolean isMerchOnItemList(ArrayList<Item> items) {
		if (items != null) {
			for (Item item : items) {
				if (item.getType().equals("MERCH")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isMixerOrMixerBuiltOnItemList(ArrayList<Item> items) {
		if (items != null) {
			for (Item item : items) {
				// Since && binds tighter than ||, this reads as (MIXER and alcoholic) or
				// MIXER_BUILT. A non-alcoholic MIXER does not count.
				if (item.getType().equals("MIXER") && item.getIs_alcohol() == 1 || item.getType().equals("MIXER_BUILT")) {
					return true;
				}
			}
		}
		return false;
	}

	public static boolean isFoodOrDrinkOrAlcoholOrMealsOnTheList(ArrayList<Item> items) {
		if (items != null) {
			for (Item item : items) {
				// Alcoholic drinks count too, because the DRINK test does not look at the alcohol
				// flag.
				if (item.getType().equals("FOOD") || item.getType().equals("DRINK") || item.getType().equals("BUNDLE")) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * The result is the sum of quantities on alcoholic lines, not the number of lines. For
	 * example, 2 beers and 1 wine give 3.
	 */
	public static int getAlcoholCount(ArrayList<ItemCart> cartItems, boolean addPending) {
		int alcoholCount = 0;

		// When addPending is true, the pending getTempInCart quantities are counted. Otherwise,
		// the committed getInCart quantities are counted.
		if (addPending) {
			if (cartItems != null && cartItems.size() > 0) {
				for (int i = 0; i < cartItems.size(); i++) {
					if (cartItems.get(i).item.getIs_alcohol() == 1) {
						alcoholCount+= cartItems.get(i).getTempInCart();
					}
				}
			}
		} else {
			if (cartItems != null && cartItems.size() > 0) {
				for (int i = 0; i < cartItems.size(); i++) {
					if (cartItems.get(i).item.getIs_alcohol() == 1) {
						alcoholCount+= cartItems.get(i).getInCart();
					}
				}
			}
		}

		return alcoholCount;
	}

	/**
	 * The check uses the cart's committed quantities.
	 */
	public static boolean isDrinkLimitReached(Context context, Counter counter, CartInfo cartInfo) {
		return isDrinkLimitReached(context, counter, cartInfo.getCartItems(), false);
	}


	public static boolean isDrinkLimitReached(Context context, Counter counter, ArrayList<ItemCart> pendingCartItems) {
		return isDrinkLimitReached(context, counter, pendingCartItems, false);
	}

	/**
	 * Checks whether the given cart items reach the per-event or per-order drink limit of the `counter`.
	 * If the flag is true, the pending (temp) quantities are counted instead of the ones in cart.
	 */
	public static boolean isDrinkLimitReached(Context context, Counter counter, ArrayList<ItemCart> targetCartItems, boolean isExcludingTempItems) {
		boolean rc = false;
		boolean limitPerEventReached = false;
		boolean limitPerOrderReached = false;
		// The flag is passed on as addPending, so true counts the pending temp quantities.
		int alcoholQuantity = getAlcoholCount(targetCartItems, isExcludingTempItems);
		if (counter.getAlcohol() != null) {
			// Each limit is checked only when its enabled flag is exactly 1. If the counter has no
			// alcohol settings, neither limit applies and the result is false.
			if (counter.getAlcohol().isAlcoholLimitPerEventEnabled() == 1) {
				limitPerEventReached = isPerEventDrinkLimitReached(context, counter.getAlcohol().getAlcoholLimitPerEvent(), alcoholQuantity);
			}

			if (counter.getAlcohol().isAlcoholLimitPerOrderEnabled() == 1) {
				limitPerOrderReached = isAlcoholLimitPerOrderReached(counter.getAlcohol().getAlcoholLimitPerOrder(), alcoholQuantity);
			}
		}

		if (limitPerEventReached || limitPerOrderReached) {
			rc = true;
		}

		return rc;
	}

	/**
	 * "Reached" uses >=, so the check is true once the next drink would go past the limit. For
	 * example, with a limit of 4, 2 earlier drinks and 2 in the cart give 4 >= 4, which is true. A
	 * limit of 0 or less is never reached.
	 */
	public static boolean isPerEventDrinkLimitReached(Context context, int alcoholLimit, int alcoholQtyToCheckInCart) {
		long currentTime = new Date().getTime();
		long lastAlcoholOrder = SharedPreferencesUtil.getSharedPreferencesLong(context, PER_EVENT_DRINK_LIMIT_LAST_ALCOHOL_ORDER, -1L);

		long expirationInterval = -1;

		// The staging server uses a 15-minute window and production uses 5 hours. This decides how
		// long the stored per-event count stays valid.
		if (AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer()) {
			expirationInterval = PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_STG;
		} else {
			expirationInterval = PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_PROD;
		}

		// Once the window has passed since the last alcohol order, the stored count and timestamp
		// are reset and the limit is reported as not reached. A timestamp of -1 means no order has
		// been recorded, so the reset is skipped.
		if (lastAlcoholOrder > 0 && currentTime - lastAlcoholOrder > expirationInterval) {
			// Clear Limit
			SharedPreferencesUtil.putSharedPreferencesInt(context, PER_EVENT_DRINK_LIMIT_QUANTITY, 0);
			SharedPreferencesUtil.putSharedPreferencesLong(context, PER_EVENT_DRINK_LIMIT_LAST_ALCOHOL_ORDER, -1L);
			return false;
		} else {
			int prevElementsCount = SharedPreferencesUtil.getSharedPreferencesInt(context, PER_EVENT_DRINK_LIMIT_QUANTITY, 0);
			if (alcoholLimit > 0 && prevElementsCount + alcoholQtyToCheckInCart >= alcoholLimit) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * This is the strict version of isDrinkLimitReached. It uses > instead of >=, so it only
	 * becomes true when the committed cart already goes past a limit.
	 */
	public static boolean isDrinkLimitExceeded(Context context, Counter counter, CartInfo cartInfo) {
		boolean rc = false;
		int perEventAlcoholLimit = 0;
		int alcoholPerOrderLimit = 0;
		boolean limitPerEventExceeded = false;
		boolean limitPerOrderExceeded = false;
		// Only committed quantities are counted here, never pending ones.
		int alcoholCount = getAlcoholCount(cartInfo.getCartItems(), false);

		if (counter.getAlcohol() != null) {
			if (counter.getAlcohol().isAlcoholLimitPerEventEnabled() == 1) {
				perEventAlcoholLimit = counter.getAlcohol().getAlcoholLimitPerEvent();
				limitPerEventExceeded = isPerEventDrinkLimitExceeded(context, perEventAlcoholLimit, alcoholCount);
			}
			if (counter.getAlcohol().isAlcoholLimitPerOrderEnabled() == 1) {
				alcoholPerOrderLimit = counter.getAlcohol().getAlcoholLimitPerOrder();
				limitPerOrderExceeded = isAlcoholLimitPerOrderExceeded(alcoholPerOrderLimit, alcoholCount);
			}
		}
		if (limitPerEventExceeded || limitPerOrderExceeded) {
			rc = true;
		}

		return rc;
	}

	/**
	 * This uses the same expiry and reset as isPerEventDrinkLimitReached but compares with >. With
	 * a limit of 4, 2 earlier drinks and 2 in the cart give 4 > 4, which is false, while 3 in the
	 * cart give true.
	 */
	public static boolean isPerEventDrinkLimitExceeded(Context context, int perEventAlcoholLimit, int alcoholCount) {
		long currentTime = new Date().getTime();
		long lastAlcoholOrder = SharedPreferencesUtil.getSharedPreferencesLong(context, PER_EVENT_DRINK_LIMIT_LAST_ALCOHOL_ORDER, -1L);
		boolean rc = false;
		long expirationInterval = -1;

		if (AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer()) {
			expirationInterval = PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_STG;
		} else {
			expirationInterval = PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_PROD;
		}

		if (lastAlcoholOrder > 0 && currentTime - lastAlcoholOrder > expirationInterval) {
			// Clear Limit
			SharedPreferencesUtil.putSharedPreferencesInt(context, PER_EVENT_DRINK_LIMIT_QUANTITY, 0);
			SharedPreferencesUtil.putSharedPreferencesLong(context, PER_EVENT_DRINK_LIMIT_LAST_ALCOHOL_ORDER, -1L);
			rc = false;
		} else {
			int prevElementsCount = SharedPreferencesUtil.getSharedPreferencesInt(context, PER_EVENT_DRINK_LIMIT_QUANTITY, 0);
			if (perEventAlcoholLimit > 0 && prevElementsCount + alcoholCount > perEventAlcoholLimit) {
				rc = true;
			} else {
				rc = false;
			}
		}

		return rc;
	}

	/**
	 * The result is true only when the cart goes past the per-order limit. A limit of 0 or less
	 * disables the check.
	 */
	public static boolean isAlcoholLimitPerOrderExceeded(int alcoholLimitPerOrder, int alcoholCount) {
		if (alcoholLimitPerOrder > 0 && alcoholCount > alcoholLimitPerOrder) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The result is true once the cart equals or goes past the per-order limit. For example, a
	 * limit of 3 with 3 drinks is reached but not exceeded.
	 */
	public static boolean isAlcoholLimitPerOrderReached(int alcoholLimitPerOrder, int alcoholCount) {
		if (alcoholLimitPerOrder > 0 && alcoholCount >= alcoholLimitPerOrder) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * getIconRes strips the last four characters of this name to get the resource name
	 * "icon_default".
	 */
	public static final String DEFAULT_ICON = "icon_default.png";
	public static final String GET_LOCATION = "get_location";
	public static final String KEY_LOCATION = "location";
	public static final String PREF_KEY_LOC_ENABLE = "get_loc_enable";
	public static final String PREF_KEY_MY_LOC_LAT = "my_loc_lat";
	public static final String PREF_KEY_MY_LOC_LNG = "my_loc_lng";
	/**
	 * The OFFLINE_ITEMS keys hold the cached item list written by saveItemsList, together with the
	 * venue, counter and seat ids and the staging flag used when it was saved.
	 */
	public static final String OFFLINE_ITEMS_LAST_SAVED = "offline_items_last_saved";
	public static final String OFFLINE_ITEMS_JSON_LIST = "offline_items_json_list";
	public static final String OFFLINE_ITEMS_IS_STAGE = "offline_items_is_stage";
	public static final String OFFLINE_ITEMS_VENUE_ID = "offline_items_venue_id";
	public static final String OFFLINE_ITEMS_COUNTER_ID = "offline_items_counter_id";
	public static final String OFFLINE_ITEMS_SEAT_ID = "offline_items_seat_id";
	public static final long OFFLINE_ITEMS_EXPIRATION_INTERVAL_STG = 180000; //3 minutes expiration on Stage
	public static final long OFFLINE_ITEMS_EXPIRATION_INTERVAL_PROD = 21600000; //6 hours expiration in Prod
	public static final long PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_STG = 900000; //15 minutes expiration on Stage
	public static final long PER_EVENT_DRINK_LIMIT_EXPIRATION_INTERVAL_PROD = 18000000; //5 hours expiration in Prod
	public static final long VENUE_COUNTER_SEATS_EXPIRATION_INTERVAL_PROD = 21600000; //6 hours expiration in Prod
	public static final long VENUE_COUNTER_SEATS_EXPIRATION_INTERVAL_STG = 180000; //3 minutes expiration on Stage
	/**
	 * This key and the one below hold the per-event drink state: the time of the last alcohol
	 * order in milliseconds (-1 when cleared) and the quantity counted so far.
	 */
	public static final String PER_EVENT_DRINK_LIMIT_LAST_ALCOHOL_ORDER = "per_event_drink_limit_last_alcohol_order";
	public static final String PER_EVENT_DRINK_LIMIT_QUANTITY = "per_event_drink_limit_quantity";
	/**
	 * Each STORED_ group keeps an object's JSON, the time it was saved, and whether it came from
	 * staging (1) or production (0).
	 */
	public static final String STORED_COUNTER_LAST_SAVED = "stored_counter_last_saved";
	public static final String STORED_COUNTER_JSON = "stored_counter_json";
	public static final String STORED_COUNTER_IS_STAGE = "stored_counter_is_stage";
	public static final String STORED_SEAT_LAST_SAVED = "stored_seat_last_saved";
	public static final String STORED_SEAT_JSON = "stored_seat_json";
	public static final String STORED_SEAT_IS_STAGE = "stored_seat_is_stage";
	public static final String STORED_VENUE_LAST_SAVED = "stored_venue_last_saved";
	public static final String STORED_VENUE_JSON = "stored_venue_json";
	public static final String STORED_VENUE_IS_STAGE = "stored_venue_is_stage";
	public static final String STORED_EVENT_LAST_SAVED = "stored_event_last_saved";
	public static final String STORED_EVENT_JSON = "stored_event_json";
	public static final String STORED_EVENT_IS_STAGE = "stored_event_is_stage";

	/**
	 * saveVenue writes this key and getVenueTimezone reads it, so the venue's time zone is
	 * available without parsing the whole venue JSON.
	 */
	private static final String STORED_VENUE_TIMEZONE = "stored_venue_timezone";


	/**
	 * If serialization fails, null is stored as the JSON, while the staging flag, timestamp and
	 * time zone are still written. The venue must be non-null, because its time zone and id are
	 * read directly.
	 */
	public static void saveVenue(final Context context, Venue venue) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = null;
		try {
			json = mapper.writeValueAsString(venue);
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_VENUE_JSON, json);
		SharedPreferencesUtil.putSharedPreferencesInt(context, STORED_VENUE_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, STORED_VENUE_LAST_SAVED, (new Date()).getTime());

		// The time zone is saved here so getVenueTimezone can return it later without loading the
		// full venue.
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_VENUE_TIMEZONE, venue.getTimezone());

		// Refresh the item availability rule cache for this venue
		Intent serviceIntent = new Intent(context.getApplicationContext(), ItemAvailabilityRuleProcessorService.class);
		// The service receives this action and the venue id as an extra, and rebuilds its item
		// availability rules for that venue.
		serviceIntent.setAction("com.valtetro.android.util.service.action.REFRESH_CACHE");
		serviceIntent.putExtra("com.valtetro.android.util.service.extra.VENUE_ID", venue.getId());

		context.startService(serviceIntent);

	}

	/**
	 * The width comes from the default display in pixels, as reported by Display.getSize.
	 */
	public static int getScreenWidth(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.x;
	}

	/**
	 * The height is read the same way as in getScreenWidth and is also in pixels.
	 */
	public static int getScreenHeight(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size.y;
	}

	/**
	 * The result is null if no venue was saved or the stored JSON fails to parse. Unknown JSON
	 * properties are ignored, so JSON saved with extra fields still loads.
	 */
	public static Venue getSavedVenue(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = SharedPreferencesUtil.getSharedPreferencesString(context, STORED_VENUE_JSON, null);
		if(json!=null){
			try {
				Venue venue = mapper.readValue(json, Venue.class);
				return venue;
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}
		return null;
	}

	/**
	 * If no time zone was saved, the method uses America/Los_Angeles. An id that TimeZone does not
	 * recognize gives GMT, as TimeZone.getTimeZone does.
	 */
	public static TimeZone getVenueTimezone(Context context){
		String timezone = SharedPreferencesUtil.getSharedPreferencesString(context, STORED_VENUE_TIMEZONE, null);
		if(TextUtils.isEmpty(timezone)){
			return TimeZone.getTimeZone("America/Los_Angeles");
		}else{
			return TimeZone.getTimeZone(timezone);
		}
	}


	/**
	 * This works like saveVenue, with the STORED_EVENT keys, and starts no service.
	 */
	public static void saveEvent(final Context context, Event event) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = null;
		try {
			json = mapper.writeValueAsString(event);
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_EVENT_JSON, json);
		SharedPreferencesUtil.putSharedPreferencesInt(context, STORED_EVENT_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, STORED_EVENT_LAST_SAVED, (new Date()).getTime());
	}

	/**
	 * The result is null if nothing was saved or the JSON fails to parse. Unknown properties are
	 * ignored.
	 */
	public static Event getSavedEvent(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = SharedPreferencesUtil.getSharedPreferencesString(context, STORED_EVENT_JSON, null);
		if(json!=null){
			try {
				Event event = mapper.readValue(json, Event.class);
				return event;
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}
		return null;
	}

	/**
	 * The counter JSON, staging flag and save time go under the STORED_COUNTER keys. A
	 * serialization failure stores null as the JSON.
	 */
	public static void saveCounter(final Context context, Counter counter) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = null;
		try {
			json = mapper.writeValueAsString(counter);
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_COUNTER_JSON, json);
		SharedPreferencesUtil.putSharedPreferencesInt(context, STORED_COUNTER_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, STORED_COUNTER_LAST_SAVED, (new Date()).getTime());
	}

	/**
	 * This reads back what saveCounter wrote, or returns null if it is missing or cannot be
	 * parsed.
	 */
	public static Counter getSavedCounter(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = SharedPreferencesUtil.getSharedPreferencesString(context, STORED_COUNTER_JSON, null);
		if(json!=null){
			try {
				Counter counter = mapper.readValue(json, Counter.class);
				return counter;
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}
		return null;
	}

	/**
	 * The seat JSON, staging flag and save time go under the STORED_SEAT keys.
	 */
	public static void saveSeatInfo(final Context context, SeatInfo seatInfo) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = null;
		try {
			json = mapper.writeValueAsString(seatInfo);
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_SEAT_JSON, json);
		SharedPreferencesUtil.putSharedPreferencesInt(context, STORED_SEAT_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, STORED_SEAT_LAST_SAVED, (new Date()).getTime());
	}


	/**
	 * The JSON is overwritten with an empty string rather than removed. getSavedSeatInfo then
	 * finds non-null text that Jackson cannot parse, logs the error and returns null.
	 */
	public static void clearSavedSeatInfo(final Context context) {
		SharedPreferencesUtil.putSharedPreferencesString(context, STORED_SEAT_JSON, "");
		SharedPreferencesUtil.putSharedPreferencesInt(context, STORED_SEAT_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, STORED_SEAT_LAST_SAVED, (new Date()).getTime());
	}

	/**
	 * The result is null when no seat was saved, when the seat was cleared by clearSavedSeatInfo,
	 * or when the JSON fails to parse.
	 */
	public static SeatInfo getSavedSeatInfo(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = SharedPreferencesUtil.getSharedPreferencesString(context, STORED_SEAT_JSON, null);
		if(json!=null){
			try {
				SeatInfo seatInfo = mapper.readValue(json, SeatInfo.class);
				return seatInfo;
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}
		return null;
	}

	/**
	 * The venue, counter and seat ids are saved with the list so the session can later tell
	 * whether the cache matches the current selection. The save time supports the OFFLINE_ITEMS
	 * expiry intervals.
	 */
	public static void saveItemsList(final Context context, ArrayList<Item> items, long venueId, long counterId, long seatId) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = null;
		try {
			json = mapper.writeValueAsString(items);
		} catch (IOException e) {
			Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
		}
		SharedPreferencesUtil.putSharedPreferencesLong(context, OFFLINE_ITEMS_VENUE_ID, venueId);
		SharedPreferencesUtil.putSharedPreferencesLong(context, OFFLINE_ITEMS_COUNTER_ID, counterId);
		SharedPreferencesUtil.putSharedPreferencesLong(context, OFFLINE_ITEMS_SEAT_ID, seatId);
		SharedPreferencesUtil.putSharedPreferencesString(context, OFFLINE_ITEMS_JSON_LIST, json);
		SharedPreferencesUtil.putSharedPreferencesInt(context, OFFLINE_ITEMS_IS_STAGE,
				AppetizeSession.getInstance(context).getAppetizeSettings().getUseStagingServer() ? 1 : 0);
		SharedPreferencesUtil.putSharedPreferencesLong(context, OFFLINE_ITEMS_LAST_SAVED, (new Date()).getTime());
	}

	public static ArrayList<Item> getSavedItems(Context context) {
		ObjectMapper mapper = new ObjectMapper();
		mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
		String json = SharedPreferencesUtil.getSharedPreferencesString(context, OFFLINE_ITEMS_JSON_LIST, null);
		if(json!=null){
			try {
				// The TypeReference keeps the element type, so Jackson builds Item objects rather
				// than plain maps.
				ArrayList<Item> savedItems = mapper.readValue(json, new TypeReference<ArrayList<Item>>() {
				});
				return savedItems;
			} catch (IOException e) {
				Log.w("ERR", "Exception occured: " + e.getClass().getSimpleName(), e);
			}
		}
		return null;
	}

	/**
	 * This is the callback for getItems. onSuccess gets either the cached list or the fetched
	 * list, and onFailure gets the REST error message.
	 */
	public interface OnItemsGetListener{

		void onSuccess(ArrayList<Item> results);

		void onFailure(String errorMessage);
	}

	/**
	 * The counter must be non-null, because its id is read on every path. Listener callbacks run
	 * on the main thread, in onPostExecute or in the REST callback. If refreshItems is true, the
	 * cache is skipped and the items are always fetched.
	 */
	public static void getItems(final Context context, final boolean refreshItems, final Venue venue, final Counter counter, final SeatInfo seatInfo, final OnItemsGetListener onItemsGetListener){
		// The cache check and JSON parsing run off the main thread in doInBackground. The choice
		// between cached and network items is made in onPostExecute.
		new AsyncTask<Void, Void, ArrayList<Item>>() {
			@Override
			protected ArrayList<Item> doInBackground(Void... voids) {
				// A null venue is logged and gives null here, so onPostExecute goes on to the
				// network branch.
				if(venue == null) {
					Log.e("AppUtil.getItems()", "venue param must not be null");
					return null;
				}
				ArrayList<Item> offlineItems = null;
				// With no seat, 0 is passed as the seat id. Cached items are loaded only when the
				// session reports them available for this venue, counter and seat.
				if(!refreshItems && AppetizeSession.getInstance(context).isOfflineItemsAvailable(venue.getId(), counter.getId(), seatInfo != null ? seatInfo.getSeatId() : 0)){
					offlineItems = AppUtil.getSavedItems(context);
				}
				return offlineItems;
			}

			@Override
			protected void onPostExecute(ArrayList<Item> offlineItems) {
				// An empty cached list is treated the same as no cache, so the items are fetched
				// from the network.
				if(offlineItems != null && offlineItems.size() > 0){
					if(onItemsGetListener != null){
						onItemsGetListener.onSuccess(offlineItems);
					}
				}else {
					// The success path logs, optionally caches, optionally starts image downloads,
					// and then notifies the listener, in that order. This means the cache is
					// written before the caller sees the items.
					RestCallback<ArrayList<Item>> callback = new RestCallback<ArrayList<Item>>() {
						@Override
						public void success(ArrayList<Item> items, Response<ArrayList<Item>> response) {
							if(AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()){
								if(items != null && items.size() > 0) {
									Log.d(APPETIZE_SDK_LOG, "Parsed " + items.size() + " Items");
									AppUtil.showItemsPerTypeLogs(items);
								}else{
									Log.d(APPETIZE_SDK_LOG, "No Items Parsed");
								}
							}

							// With offline mode on, the fetched list replaces the cache. Here -1
							// is stored as the seat id when there is no seat.
							if(AppetizeSession.getInstance(context).getAppetizeSettings().getItemsOfflineModeEnabled()){
								saveItemsList(context, items, venue.getId(), counter.getId(), seatInfo != null ? seatInfo.getSeatId() : -1);
								// Image pre-download starts only when offline mode is also on. The
								// images download in the background and do not delay onSuccess.
								if(AppetizeSession.getInstance(context).getAppetizeSettings().getItemsImagesOfflinePreDownloadEnabled()){
									Item[] itemTypedArray = items.toArray(new Item[items.size()]);
									BackgroundImageDownloader backgroundImageDownloader = new BackgroundImageDownloader(context);
									backgroundImageDownloader.execute(itemTypedArray);
								}
							}

							if(onItemsGetListener != null) {
								onItemsGetListener.onSuccess(items);
							}
						}

						@Override
						public void failure(String errorMessage, boolean noConnectivity) {
							if(AppetizeSession.getInstance(context).getAppetizeSettings().getAppetizeLogEnabled()){
								Log.d(APPETIZE_SDK_LOG, "Get items failed");
							}

							// Without a listener, the error is shown in a dialog, so the failure
							// is not silent.
							if(onItemsGetListener != null) {
								onItemsGetListener.onFailure(errorMessage);
							}else{
								DialogUtil.showErrorDialog(context, errorMessage);
							}
						}
					};
					// The seat-specific endpoint is used only when the venue requires a seat (flag
					// 1) and seat info is present. Otherwise the items are fetched by venue and
					// counter alone.
					if (venue.getSeatRequired() == 1 && seatInfo != null) {
						RestClient.getVenueApi(context).getAllItemsWithSeat(String.valueOf(venue.getId()),
								String.valueOf(seatInfo.getLevel_id()), String.valueOf(seatInfo.getSection_id()),
								String.valueOf(seatInfo.getRow_id()), String.valueOf(counter.getId()),
								AppetizeSession.getInstance(context).getAppetizeSettings().getAPIToken()).enqueue(callback);
					} else {
						RestClient.getVenueApi(context).getAllItemsWithoutSeat(String.valueOf(venue.getId()),
								String.valueOf(counter.getId()), AppetizeSession.getInstance(context).getAppetizeSettings().getAPIToken()).enqueue(callback);
					}
				}
			}
		}.execute();
	}

	/**
	 * The tint is blended over the color using the tint's alpha, and the original color's alpha is
	 * kept. For example, blue 0xFF0000FF with a 50% red tint 0x80FF0000 gives red (0×127 +
	 * 255×128)/255 = 128, green 0 and blue 127, at alpha 255.
	 */
	public static int applyTintToColor(int color, int tintColor) {
		int a1 = Color.alpha(color);
		int r1 = Color.red(color);
		int g1 = Color.green(color);
		int b1 = Color.blue(color);
		int a2 = Color.alpha(tintColor);
		int r2 = Color.red(tintColor);
		int g2 = Color.green(tintColor);
		int b2 = Color.blue(tintColor);
		// Each channel is a weighted average, and integer division truncates it. At tint alpha 0
		// the color is unchanged, and at 255 each channel equals the tint's.
		return Color.argb(a1, (r1 * (255 - a2) + r2 * a2) / 255, (g1 * (255 - a2) + g2 * a2) / 255, (b1 * (255 - a2) + b2 * a2) / 255);
	}

	/**
	 * The attribute is resolved against the current theme, following references to their final
	 * value. typedValue.data is a color only when the attribute resolves to a color.
	 */
	public static int getColorFromThemeAttributes(Context context, int resourceId) {
		TypedValue typedValue = new TypedValue();
		context.getTheme().resolveAttribute(resourceId, typedValue, true);
		int color = typedValue.data;
		// The debug log masks off alpha, so only the RGB part is printed as #RRGGBB.
		if(Preferences.DEBUG) Log.d("color", "colr: " + String.format("#%06X", (0xFFFFFF & color)));
		return color;
	}

}
