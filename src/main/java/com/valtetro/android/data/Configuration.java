/*
 * Holds one set of configuration values in private fields and gives each a read-only getter.
 * Nothing in the class assigns them: there is no explicit constructor, setter or other mutator.
 * Every value must therefore be written by code outside the class that sets private fields
 * directly, such as reflection-based mapping. Any field left unwritten keeps its Java default: 0
 * for int and long, null for String. Getters return the stored value with no conversion,
 * validation or fallback. There is no static or shared state, so getters may be called in any
 * order and any number of times.
 */
package com.valtetro.android.data;

/**
 * The class has only the implicit no-argument constructor, so new Configuration() yields an
 * instance where every int flag reads 0, venueIdentifier reads 0 and every text or color reads
 * null.
 */
public class Configuration {

    /**
     * The flags are plain ints rather than booleans, and nothing here maps them to true or false.
     * Callers decide which values count as on. An unwritten flag reads 0.
     */
    private int beaconPaymentAtCounterEnabled;
    private int shouldPreselectDefaultTip;
    private int shouldUseAppetizeLoginOnCheckout;
    private int itemsOfflineModeEnabled;
    private int itemsImagesOfflinePreDownloadEnabled;
    /**
     * Both sponsor strings are held independently. Nothing links the footer text to the URL, so
     * either may be null while the other is set.
     */
    private String sponsorTermsOfServiceFooterTextForBundlesOffer;
    private String sponsorTermsOfServiceUrlStringForBundlesOffer;
    private int shouldShowEmailButtonOnConfirmationScreen;
    private int shouldShowUserNameOnCheckoutButton;
    private int shouldShowLogoutButtonAtCheckout;
    /**
     * The three dialog texts are stored exactly as written, with no formatting or placeholder
     * substitution here. Each is null when unset.
     */
    private String alcoholRestrictionsDialogText;
    private String alcoholPerEventLimitReachedDialogText;
    private String alcoholLimitReachedDialogText;
    /**
     * Despite the ResId suffix, these two fields hold Strings, not int resource ids. Any lookup or
     * conversion happens outside this class.
     */
    private String mActionBarLogoImageResId;
    private String mLoginSignupLogoImageResId;
    /**
     * Every color field from here on is a String kept verbatim, and this class does no parsing. A
     * caller that parses one receives null when the value was never written, and a malformed value
     * reaches it unchanged.
     */
    private String loginFieldsTextColor;
    private String backgroundColor;
    private String vendorCellVendorNameTextColor;
    private String vendorCellVendorSubtitleTextColor;
    private String vendorCellOverlayColor;
    private String foodTypeTabTextColor;
    private String foodTypeTabSelectedTextColor;
    private String menuSectionNormalColor;
    private String menuSectionSelectedColor;
    private String buildDrinkLabelsTextColor;
    private String buildDrinkLabelsSubtitleTextColor;
    private String cartItemTextColor;
    private String promoCodeTextColor;
    private String orderInformationBackgroundColor;
    private String stadiumInfoTextColor;
    private String stadiumInfoColor;
    private String levelTitleTextColor;
    private String orderConfirmationTextColor;
    private String confirmItemTextColor;
    private String rowItemTextColor;
    private String itemDetailsTitleTextColor;
    private String itemDetailsPriceTextColor;
    private String itemDetailsTextColor;
    private String mixerRowItemTextColor;
    private String editPaymentProfileTextColor;
    private String pastOrderListVenueTitleColor;
    private String pastOrderListRowDateColor;
    private String pastOrderListRowRefundTitleColor;
    private String pastOrderListRowPriceColor;
    private String pastOrderListRowItemColor;
    private String pastOrderDetailsTextColorSelected;
    private String pastOrderDetailsTextColorDeSelected;
    private String pastOrderDetailsDividerColorDeSelected;
    private String pastOrderDetailsPriceAndQuantityTextColor;
    private String pastOrderDetailsRowItemTextColor;
    private String pastOrderDetailsOrderSelectorTitleTextColor;
    private String pastOrderDetailsProgressBarColorActive;
    private String pastOrderDetailsProgressBarColorInActive;
    private String pastOrderDetailsProgressBarTick;
    private String pastOrderDetailsTableBackgroundColor;
    private String buildDrinkBottleAreaBackground;
    private String wheelBackgroundColor;
    /**
     * This field name starts with a capital letter, unlike its neighbours, while its getter uses
     * the usual spelling. Reflection-based code that matches on field names sees the capitalised
     * form, so renaming the field changes which name is matched.
     */
    private String PastOrderListDateColor;
    private String basicButtonUnselectedColor;
    private String basicButtonSelectedColor;
    private String basicButtonColor;
    private String applePayDisplayedYourAppName;
    private String applePayDisplayedEndMerchantName;
    /**
     * A long rather than an int, so it holds identifiers beyond the int range. An unwritten value
     * reads 0, which callers cannot tell apart from an explicit 0.
     */
    private long venueIdentifier;
    private String applePayMerchantIdentifier;
    /**
     * The value is kept as an opaque String. Nothing in this class reads or interprets it as JSON.
     */
    private String sourceJSONParameter;
    private int showChaseBanners;
    private int appetizeLogEnabled;
    private int shouldShowConfirmationScreenHeader;

    /**
     * The only field declared apart from the main block. It behaves like the others: null until
     * written, returned unchanged by its getter.
     */
    private String loginButtonText;

    /**
     * Each getter below reads exactly one field and returns it directly, so a getter's result
     * changes only if outside code rewrites the field.
     */
    public int getBeaconPaymentAtCounterEnabled() { return beaconPaymentAtCounterEnabled; }

    public int getShouldPreselectDefaultTip() { return shouldPreselectDefaultTip; }

    public int getShouldUseAppetizeLoginOnCheckout() { return shouldUseAppetizeLoginOnCheckout; }

    public int getItemsOfflineModeEnabled() { return itemsOfflineModeEnabled; }

    public int getItemsImagesOfflinePreDownloadEnabled() { return itemsImagesOfflinePreDownloadEnabled; }

    public String getSponsorTermsOfServiceFooterTextForBundlesOffer() { return sponsorTermsOfServiceFooterTextForBundlesOffer; }

    public String getSponsorTermsOfServiceUrlStringForBundlesOffer() { return sponsorTermsOfServiceUrlStringForBundlesOffer; }

    /**
     * Like the other int getters, this returns the raw value with no range check. Values other
     * than 0 and 1 pass through unchanged.
     */
    public int getShouldShowEmailButtonOnConfirmationScreen(){
        return shouldShowEmailButtonOnConfirmationScreen;
    }

    public int getShouldShowUserNameOnCheckoutButton() {return shouldShowUserNameOnCheckoutButton; }

    public int getShouldShowLogoutButtonAtCheckout() { return shouldShowLogoutButtonAtCheckout; }

    public String getAlcoholRestrictionsDialogText() {
        return alcoholRestrictionsDialogText;
    }

    public String getAlcoholPerEventLimitReachedDialogText() {
        return alcoholPerEventLimitReachedDialogText;
    }

    public String getAlcoholLimitReachedDialogText() {
        return alcoholLimitReachedDialogText;
    }

    /**
     * The lowercase m after get follows the field name as it stands. Code that derives property
     * names from getters sees the name with this m, not ActionBarLogoImageResId.
     */
    public String getmActionBarLogoImageResId() {
        return mActionBarLogoImageResId;
    }

    /**
     * Same naming pattern as the getter above: the m from the field name is kept after get.
     */
    public String getmLoginSignupLogoImageResId() {
        return mLoginSignupLogoImageResId;
    }

    public String getLoginFieldsTextColor() {
        return loginFieldsTextColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public String getVendorCellVendorNameTextColor() {
        return vendorCellVendorNameTextColor;
    }

    public String getVendorCellVendorSubtitleTextColor() {
        return vendorCellVendorSubtitleTextColor;
    }

    public String getVendorCellOverlayColor() {
        return vendorCellOverlayColor;
    }

    public String getFoodTypeTabTextColor() {
        return foodTypeTabTextColor;
    }

    public String getFoodTypeTabSelectedTextColor() {
        return foodTypeTabSelectedTextColor;
    }

    public String getMenuSectionNormalColor() {
        return menuSectionNormalColor;
    }

    public String getMenuSectionSelectedColor() {
        return menuSectionSelectedColor;
    }

    public String getBuildDrinkLabelsTextColor() {
        return buildDrinkLabelsTextColor;
    }

    public String getBuildDrinkLabelsSubtitleTextColor() {
        return buildDrinkLabelsSubtitleTextColor;
    }

    public String getCartItemTextColor() {
        return cartItemTextColor;
    }

    public String getPromoCodeTextColor() {
        return promoCodeTextColor;
    }

    public String getOrderInformationBackgroundColor() {
        return orderInformationBackgroundColor;
    }

    public String getStadiumInfoTextColor() {
        return stadiumInfoTextColor;
    }

    public String getStadiumInfoColor() {
        return stadiumInfoColor;
    }

    public String getLevelTitleTextColor() {
        return levelTitleTextColor;
    }

    public String getOrderConfirmationTextColor() {
        return orderConfirmationTextColor;
    }

    public String getConfirmItemTextColor() {
        return confirmItemTextColor;
    }

    public String getRowItemTextColor() {
        return rowItemTextColor;
    }

    public String getItemDetailsTitleTextColor() {
        return itemDetailsTitleTextColor;
    }

    public String getItemDetailsPriceTextColor() {
        return itemDetailsPriceTextColor;
    }

    public String getItemDetailsTextColor() {
        return itemDetailsTextColor;
    }

    public String getMixerRowItemTextColor() {
        return mixerRowItemTextColor;
    }

    public String getEditPaymentProfileTextColor() {
        return editPaymentProfileTextColor;
    }

    public String getPastOrderListVenueTitleColor() {
        return pastOrderListVenueTitleColor;
    }

    public String getPastOrderListRowDateColor() {
        return pastOrderListRowDateColor;
    }

    public String getPastOrderListRowRefundTitleColor() {
        return pastOrderListRowRefundTitleColor;
    }

    public String getPastOrderListRowPriceColor() {
        return pastOrderListRowPriceColor;
    }

    public String getPastOrderListRowItemColor() {
        return pastOrderListRowItemColor;
    }

    public String getPastOrderDetailsTextColorSelected() {
        return pastOrderDetailsTextColorSelected;
    }

    public String getPastOrderDetailsTextColorDeSelected() {
        return pastOrderDetailsTextColorDeSelected;
    }

    public String getPastOrderDetailsDividerColorDeSelected() {
        return pastOrderDetailsDividerColorDeSelected;
    }

    public String getPastOrderDetailsPriceAndQuantityTextColor() {
        return pastOrderDetailsPriceAndQuantityTextColor;
    }

    public String getPastOrderDetailsRowItemTextColor() {
        return pastOrderDetailsRowItemTextColor;
    }

    public String getPastOrderDetailsOrderSelectorTitleTextColor() {
        return pastOrderDetailsOrderSelectorTitleTextColor;
    }

    public String getPastOrderDetailsProgressBarColorActive() {
        return pastOrderDetailsProgressBarColorActive;
    }

    public String getPastOrderDetailsProgressBarColorInActive() {
        return pastOrderDetailsProgressBarColorInActive;
    }

    public String getPastOrderDetailsProgressBarTick() {
        return pastOrderDetailsProgressBarTick;
    }

    public String getPastOrderDetailsTableBackgroundColor() {
        return pastOrderDetailsTableBackgroundColor;
    }

    public String getBuildDrinkBottleAreaBackground() {
        return buildDrinkBottleAreaBackground;
    }

    public String getWheelBackgroundColor() {
        return wheelBackgroundColor;
    }

    /**
     * Reads the capitalised field PastOrderListDateColor. The getter name alone does not reveal
     * that spelling.
     */
    public String getPastOrderListDateColor() {
        return PastOrderListDateColor;
    }

    public String getBasicButtonUnselectedColor() {
        return basicButtonUnselectedColor;
    }

    public String getBasicButtonSelectedColor() {
        return basicButtonSelectedColor;
    }

    public String getBasicButtonColor() {
        return basicButtonColor;
    }

    /**
     * Returns the primitive long, so an absent value comes back as 0 and never as null.
     */
    public long getVenueIdentifier(){
        return venueIdentifier;
    }

    public String getApplePayMerchantIdentifier(){
        return applePayMerchantIdentifier;
    }

    public String getSourceJSONParameter(){
        return sourceJSONParameter;
    }

    /**
     * Returns the raw int written into the field, 0 when nothing was written. The class applies no
     * default of its own.
     */
    public int getShowChaseBanners(){
        return showChaseBanners;
    }

    public int getAppetizeLogEnabled(){
        return appetizeLogEnabled;
    }

    /**
     * Declared after the other int flags but behaves the same way: it returns the stored value
     * unchanged, 0 when unset.
     */
    public int getShouldShowConfirmationScreenHeader(){ return shouldShowConfirmationScreenHeader; }

    /**
     * Returns the stored String, or null when it was never written. It is read separately from
     * applePayDisplayedYourAppName, and nothing here checks that both are present.
     */
    public String getApplePayDisplayedEndMerchantName() { return applePayDisplayedEndMerchantName; }

    public String getApplePayDisplayedYourAppName(){ return applePayDisplayedYourAppName; }

    /**
     * Returns the stored text as written, or null when unset. Any default label comes from outside
     * this class.
     */
    public String getLoginButtonText() { return loginButtonText; }
}
