/*
 * Holds the SDK's settings. Jackson fills them from JSON through the field annotations, and the
 * ITextCachable methods cache them as text using Gson instead. Gson ignores the Jackson
 * annotations, so the cached text uses the Java field names, and Gson reads the booleans by its
 * own rules. loadFromText parses into a temporary instance, then copyProperties moves its values
 * into this one, so existing references to this object stay valid. Venue and vendor identifiers
 * come from JSON but can be overridden at run time; the override flags decide which value the
 * default-identifier getters return.
 */
package com.valtetro.android.configuration;

import com.valtetro.android.managers.cache.ITextCachable;
import com.fasterxml.jackson.annotation.JsonGetter;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.databind.annotation.JsonDeserialize;
import com.google.gson.Gson;

public class AppetizeSettings implements ITextCachable {

    /**
     * Setting key names; each constant declared here is also listed once in mAvailableParams.
     */
    public static final String APPETIZE_LOG_ENABLED_KEY = "appetizeLogEnabled";
    public static final String SOURCE_JSON_PARAMETER_KEY = "sourceJSONParameter";
    public static final String SHOULD_PRESELECT_DEFAULT_TIP_KEY = "shouldPreSelectDefaultTip";
    public static final String SHOULD_AMEX_CARD_REDUCE_FEE_KEY = "shouldAmexCardReduceFee";
    public static final String USE_STAGING_SERVER_KEY = "useStagingServer";
    public static final String DEFAULT_VENUE_IDENTIFIER_KEY = "defaultVenueIdentifier";
    public static final String DEFAULT_VENDOR_IDENTIFIER_KEY = "defaultVendorIdentifier";
    public static final String SHOW_CHASE_BANNERS_KEY = "showChaseBanners";
    public static final String BEACON_PAYMENT_AT_COUNTER_ENABLED_KEY = "beaconPaymentAtCounterEnabled";
    public static final String API_TOKEN_KEY = "apiToken";
    public static final String ITEMS_OFFLINE_MODE_ENABLED_KEY = "itemsOfflineModeEnabled";
    public static final String ITEMS_IMAGE_OFFLINE_PRE_DOWNLOAD_ENABLED_KEY = "itemsImagesOfflinePreDownloadEnabled";
    public static final String SHOULD_SHOW_USERNAME_ON_CHECKOUT_BUTTON_KEY = "shouldShowUserNameOnCheckoutButton";
    public static final String SHOULD_SHOW_LOGOUT_BUTTON_AT_CHECKOUT_KEY = "shouldShowLogoutButtonAtCheckout";
    public static final String SHOULD_SHOW_EMAIL_BUTTON_ON_CONFIRMATION_SCREEN_KEY = "shouldShowEmailButtonOnConfirmationScreen";
    public static final String SHOULD_USE_APPETIZE_LOGIN_ON_CHECKOUT_KEY = "shouldUseAppetizeLoginOnCheckout";
    public static final String SPONSOR_TERMS_OF_SERVICE_FOOTER_TEXT_FOR_BUNDLES_OFFER_KEY = "sponsorTermsOfServiceFooterTextForBundlesOffer";
    public static final String SPONSOR_TERMS_OF_SERVICE_URL_STRING_FOR_BUNDLES_OFFER_KEY = "sponsorTermsOfServiceUrlStringForBundlesOffer";
    /**
     * Its string value is the per-order limit text's field name, not the name of the
     * alcoholRestrictionsDialogText field.
     */
    public static final String ALCOHOL_RESTRICTIONS_DIALOG_TEXT_KEY = "alcoholPerOrderLimitReachedDialogText";
    public static final String ALCOHOL_PER_EVENT_LIMIT_REACHED_DIALOG_TEXT_KEY = "alcoholPerEventLimitReachedDialogText";
    public static final String ALCOHOL_LIMIT_REACHED_DIALOG_TEXT_KEY = "alcoholLimitReachedDialogText";
    public static final String SHOW_VENDOR_TYPE_SELECTOR_KEY = "showVendorTypeSelector";
    public static final String SHOULD_SHOW_CONFIRMATION_SCREEN_HEADER_KEY = "shouldShowConfirmationScreenHeader";
    public static final String LOGIN_BUTTON_TEXT_KEY = "loginButtonText";
    public static final String CIRCULAR_REVOLVING_IMAGE_KEY = "circularRevolvingImage";
    /**
     * The only private key, yet it is still listed in mAvailableParams like the public ones.
     */
    private static final String LOGIN_SCREEN_LOGO_VISIBLE_KEY = "loginScreenLogoVisible";

    /**
     * Holds every key constant declared above, the private logo key included, so a new key should
     * be added here as well to keep the list complete.
     */
    static String[] mAvailableParams = {
            API_TOKEN_KEY,
            DEFAULT_VENUE_IDENTIFIER_KEY,
            DEFAULT_VENDOR_IDENTIFIER_KEY,
            USE_STAGING_SERVER_KEY,
            BEACON_PAYMENT_AT_COUNTER_ENABLED_KEY,
            SHOULD_USE_APPETIZE_LOGIN_ON_CHECKOUT_KEY,
            ITEMS_OFFLINE_MODE_ENABLED_KEY,
            ITEMS_IMAGE_OFFLINE_PRE_DOWNLOAD_ENABLED_KEY,
            SHOULD_SHOW_EMAIL_BUTTON_ON_CONFIRMATION_SCREEN_KEY,
            SHOULD_SHOW_USERNAME_ON_CHECKOUT_BUTTON_KEY,
            SHOULD_SHOW_LOGOUT_BUTTON_AT_CHECKOUT_KEY,
            APPETIZE_LOG_ENABLED_KEY,
            SPONSOR_TERMS_OF_SERVICE_FOOTER_TEXT_FOR_BUNDLES_OFFER_KEY,
            SPONSOR_TERMS_OF_SERVICE_URL_STRING_FOR_BUNDLES_OFFER_KEY,
            SOURCE_JSON_PARAMETER_KEY,
            ALCOHOL_RESTRICTIONS_DIALOG_TEXT_KEY,
            ALCOHOL_PER_EVENT_LIMIT_REACHED_DIALOG_TEXT_KEY,
            ALCOHOL_LIMIT_REACHED_DIALOG_TEXT_KEY,
            SHOW_CHASE_BANNERS_KEY,
            SHOULD_PRESELECT_DEFAULT_TIP_KEY,
            SHOULD_AMEX_CARD_REDUCE_FEE_KEY,
            SHOULD_SHOW_CONFIRMATION_SCREEN_HEADER_KEY,
            LOGIN_BUTTON_TEXT_KEY,
            SHOW_VENDOR_TYPE_SELECTOR_KEY,
            CIRCULAR_REVOLVING_IMAGE_KEY,
            LOGIN_SCREEN_LOGO_VISIBLE_KEY
    };

    /**
     * Fixed cache key returned by getUniqueKey, so every instance reads and writes the same cache
     * entry; changing the string leaves text cached under the old key unfound.
     */
    private static String settingsCacheKey = "com.appetizeapp.AppetizeSettings.cachKey";

    /**
     * Jackson reads this and the other annotated booleans through MyBooleanDeserializer; Gson,
     * used for the cache text, ignores that annotation.
     */
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean loginScreenLogoVisible;

    private String loginButtonText;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean circularRevolvingImage;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean showVendorTypeSelector;
    /**
     * Identifiers from the JSON; the default-identifier getters fall back to these only when no
     * run-time override is active.
     */
    @JsonProperty("vendorIdentifier")
    private long vendorIdentifier;
    @JsonProperty("venueIdentifier")
    private long venueIdentifier;

    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldCollectNameWithCreditCard;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean appetizeLogEnabled;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldShowConfirmationScreenHeader;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldPreSelectDefaultTip;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldAmexCardReduceFee;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldShowLogoutButtonAtCheckout;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldShowEmailButtonOnConfirmationScreen;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldUseAppetizeLoginOnCheckout;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean shouldShowUserNameOnCheckoutButton;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean useStagingServer;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean beaconPaymentAtCounterEnabled;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean itemsOfflineModeEnabled;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean itemsImagesOfflinePreDownloadEnabled;
    private String apiToken;
    private String sponsorTermsOfServiceFooterTextForBundlesOffer;
    private String sponsorTermsOfServiceUrlStringForBundlesOffer;
    private String sourceJSONParameter;
    private String alcoholPerOrderLimitReachedDialogText;
    private String alcoholPerEventLimitReachedDialogText;
    private String alcoholLimitReachedDialogText;
    /**
     * Jackson reads this from the key isVenutize, while Gson writes and reads it under the field
     * name isVenutizeVenue.
     */
    @JsonProperty("isVenutize")
    private boolean isVenutizeVenue;
    @JsonDeserialize(using = MyBooleanDeserializer.class)
    private boolean showChaseBanners;

    private String alcoholRestrictionsDialogText;
    /**
     * Run-time overrides for the JSON identifiers. The Set flags, not a zero check, tell whether
     * an override is active, so an override of 0 is still honoured.
     */
    private long defaultVendorIdentifier = 0;
    private long defaultVenueIdentifier = 0;
    private boolean defaultVendorIdentifierSet = false;
    private boolean defaultVenueIdentifierSet = false;

    /**
     * Stores the key in apiToken, the same field getAPIToken returns and the cache text carries.
     */
    public void setApiKey(String apiKey) {
        this.apiToken = apiKey;
    }

    /**
     * Writes useStagingServer, the field getUseStagingServer returns.
     */
    public void setUsingStageServer(boolean isUsingStageServer) {
        this.useStagingServer = isUsingStageServer;
    }

    public String getAPIToken() {
        return this.apiToken;
    }

    public boolean getItemsOfflineModeEnabled() {
        return this.itemsOfflineModeEnabled;
    }

    public boolean getItemsImagesOfflinePreDownloadEnabled() {
        return this.itemsImagesOfflinePreDownloadEnabled;
    }

    /**
     * Returns the override when one was set, else the JSON venueIdentifier; e.g. JSON 12 and
     * setDefaultVenueIdentifier(5) give 5, and after clearDefaultVenueIdentifier the result is 12
     * again.
     */
    public long getDefaultVenueIdentifier() {
        return defaultVenueIdentifierSet ? defaultVenueIdentifier : venueIdentifier;
    }

    /**
     * Sets the flag as well as the value, so even 0 counts as an override.
     */
    public void setDefaultVenueIdentifier(long defaultVenueIdentifier) {
        this.defaultVenueIdentifier = defaultVenueIdentifier;
        this.defaultVenueIdentifierSet = true;
    }

    /**
     * Lets callers tell a real override from the fallback, since the getter returns a value either
     * way.
     */
    public boolean isDefaultVenueIdentifierSet() {
        return defaultVenueIdentifierSet;
    }

    public boolean isDefaultVendorIdentifierSet() {
        return defaultVendorIdentifierSet;
    }

    /**
     * Resets the value to 0 and drops the flag, so the getter falls back to the JSON venue.
     */
    public void clearDefaultVenueIdentifier() {
        this.defaultVenueIdentifier = 0;
        this.defaultVenueIdentifierSet = false;
    }

    /**
     * A venue override also blocks the JSON vendorIdentifier: with only
     * setDefaultVenueIdentifier(5) called, this returns defaultVendorIdentifier, which stays 0
     * until setDefaultVendorIdentifier runs, rather than the JSON vendor.
     */
    public long getDefaultVendorIdentifier() {
        return (defaultVendorIdentifierSet || defaultVenueIdentifierSet) ? defaultVendorIdentifier : vendorIdentifier;
    }

    public void setDefaultVendorIdentifier(long defaultVendorIdentifier) {
	    this.defaultVendorIdentifier = defaultVendorIdentifier;
        this.defaultVendorIdentifierSet = true;
    }

    /**
     * Clearing the vendor override alone leaves any venue override active, so the getter keeps
     * returning defaultVendorIdentifier (now 0) until the venue override is cleared too.
     */
    public void clearDefaultVendorIdentifier() {
	    this.defaultVendorIdentifier = 0;
	    this.defaultVendorIdentifierSet = false;
    }

    public boolean getAppetizeLogEnabled() {
        return this.appetizeLogEnabled;
    }

    public String getSourceJSONParameter() { return this.sourceJSONParameter; }

    public boolean getShouldPreSelectDefaultTip(){ return this.shouldPreSelectDefaultTip; }

    public boolean getShouldShowLogoutButtonAtCheckout() { return this.shouldShowLogoutButtonAtCheckout; }

    public boolean getShouldShowEmailButtonOnConfirmationScreen() { return this.shouldShowEmailButtonOnConfirmationScreen; }

    public boolean getShouldAmexCardReduceFee(){ return this.shouldAmexCardReduceFee; }

    public boolean getUseStagingServer(){ return this.useStagingServer; }

    public boolean getBeaconPaymentAtCounterEnabled() { return this.beaconPaymentAtCounterEnabled; }

    public boolean getShouldShowUserNameOnCheckoutButton()  { return this.shouldShowUserNameOnCheckoutButton; }

    public boolean getShouldUseAppetizeLoginOnCheckout() {return this.shouldUseAppetizeLoginOnCheckout; }

    public String getSponsorTermsOfServiceFooterTextForBundlesOffer() { return this.sponsorTermsOfServiceFooterTextForBundlesOffer; }

    public String getSponsorTermsOfServiceUrlStringForBundlesOffer() { return this.sponsorTermsOfServiceUrlStringForBundlesOffer; }

    public String getAlcoholPerOrderLimitReachedDialogText(){ return this.alcoholPerOrderLimitReachedDialogText; }

    public String getAlcoholPerEventLimitReachedDialogText(){return this.alcoholPerEventLimitReachedDialogText;}

    public String getAlcoholLimitReachedDialogText(){return this.alcoholLimitReachedDialogText;}

    public boolean getShowChaseBanners() { return this.showChaseBanners; }

    public boolean getShouldShowConfirmationScreenHeader() { return shouldShowConfirmationScreenHeader; }

    public String getLoginButtonText() { return loginButtonText; }

    public void setLoginButtonText(String loginButtonText) { this.loginButtonText = loginButtonText; }

    public boolean getShowVendorTypeSelector() {
        return showVendorTypeSelector;
    }

    public void setShowVendorTypeSelector(boolean showVendorTypeSelector) {
        this.showVendorTypeSelector = showVendorTypeSelector;
    }

    public boolean getCircularRevolvingImage() {
        return this.circularRevolvingImage;
    }

    public void setCircularRevolvingImage(boolean circularRevolvingImage) { this.circularRevolvingImage = circularRevolvingImage; }

    public boolean getLoginScreenLogoVisible() { return this.loginScreenLogoVisible; }

    public String getAlcoholRestrictionsDialogText() { return alcoholRestrictionsDialogText; }

    public boolean isVenutizeVenue() {
        return isVenutizeVenue;
    }

    /**
     * Changes the JSON-level vendor, which getDefaultVendorIdentifier returns only while neither
     * the vendor nor the venue override flag is set.
     */
    public void setVendorIdentifier(long vendorIdentifier) {
        this.vendorIdentifier = vendorIdentifier;
    }

    /**
     * Explicit names are needed because this method has no get or is prefix, so Jackson would not
     * otherwise treat it as the property's getter.
     */
    @JsonGetter("shouldCollectNameWithCreditCard")
    public boolean shouldCollectNameWithCreditCard() {
        return shouldCollectNameWithCreditCard;
    }

    @JsonSetter("shouldCollectNameWithCreditCard")
    public void setShouldCollectNameWithCreditCard(boolean shouldCollectNameWithCreditCard) {
        this.shouldCollectNameWithCreditCard = shouldCollectNameWithCreditCard;
    }

    /**
     * Moves values from a freshly parsed instance into this one field by field, assigning String
     * references directly; a null source leaves this object unchanged.
     */
    protected void copyProperties(AppetizeSettings source) {
        if (source == null) {
            return;
        }

        this.alcoholLimitReachedDialogText = source.alcoholLimitReachedDialogText;
        this.alcoholPerEventLimitReachedDialogText = source.alcoholPerEventLimitReachedDialogText;
        this.alcoholPerOrderLimitReachedDialogText = source.alcoholPerOrderLimitReachedDialogText;
        this.alcoholRestrictionsDialogText = source.alcoholRestrictionsDialogText;
        this.apiToken = source.apiToken;
        this.appetizeLogEnabled = source.appetizeLogEnabled;
        this.beaconPaymentAtCounterEnabled = source.beaconPaymentAtCounterEnabled;
        this.circularRevolvingImage = source.circularRevolvingImage;
        this.itemsImagesOfflinePreDownloadEnabled = source.itemsImagesOfflinePreDownloadEnabled;
        this.itemsOfflineModeEnabled = source.itemsOfflineModeEnabled;
        this.loginButtonText = source.loginButtonText;
        this.loginScreenLogoVisible = source.loginScreenLogoVisible;
        this.shouldAmexCardReduceFee = source.shouldAmexCardReduceFee;
        this.shouldCollectNameWithCreditCard = source.shouldCollectNameWithCreditCard;
        this.shouldPreSelectDefaultTip = source.shouldPreSelectDefaultTip;
        this.shouldShowConfirmationScreenHeader = source.shouldShowConfirmationScreenHeader;
        this.shouldShowConfirmationScreenHeader = source.shouldShowConfirmationScreenHeader;
        this.shouldShowEmailButtonOnConfirmationScreen = source.shouldShowEmailButtonOnConfirmationScreen;
        this.shouldShowLogoutButtonAtCheckout = source.shouldShowLogoutButtonAtCheckout;
        this.shouldUseAppetizeLoginOnCheckout = source.shouldUseAppetizeLoginOnCheckout;
        this.shouldShowUserNameOnCheckoutButton = source.shouldShowUserNameOnCheckoutButton;
        this.showChaseBanners = source.showChaseBanners;
        this.showVendorTypeSelector = source.showVendorTypeSelector;
        this.sourceJSONParameter = source.sourceJSONParameter;
        this.sponsorTermsOfServiceFooterTextForBundlesOffer = source.sponsorTermsOfServiceFooterTextForBundlesOffer;
        this.sponsorTermsOfServiceUrlStringForBundlesOffer = source.sponsorTermsOfServiceUrlStringForBundlesOffer;
        this.useStagingServer = source.useStagingServer;
        this.vendorIdentifier = source.vendorIdentifier;
        this.venueIdentifier = source.venueIdentifier;
        this.defaultVenueIdentifier = source.defaultVenueIdentifier;
    }

    /**
     * Gson writes each non-static field under its Java name, including the override values and Set
     * flags; the key constants and the cache key are static and left out.
     */
    public String getDataAsText() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * The same key for every instance, taken from settingsCacheKey.
     */
    public String getUniqueKey() {
        return settingsCacheKey;
    }

    /**
     * Returns false when Gson throws on malformed text. Gson returns null for a null string, which
     * copyProperties ignores, so null text yields true with no change.
     */
    public boolean loadFromText(String scaffoldingJson) {
        Gson gson = new Gson();
        try {
            AppetizeSettings scaffolding = gson.fromJson(scaffoldingJson, AppetizeSettings.class);
            // Runs only after fromJson has returned, so a parse failure never leaves this object
            // half-copied.
            this.copyProperties(scaffolding);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

}
