/*
 * Groups the per-screen style objects and caches them as JSON text through ITextCachable, using
 * Gson. loadFromText parses the text into a temporary instance, then copyProperties moves its
 * style objects into this one, so holders of this instance see the new styles without fetching it
 * again. getUniqueKey returns one fixed key, so every instance shares a single cache entry.
 */
package com.valtetro.android.configuration;

import com.valtetro.android.configuration.styles.BuildADrinkStyle;
import com.valtetro.android.configuration.styles.CartStyle;
import com.valtetro.android.configuration.styles.ConfirmationStyle;
import com.valtetro.android.configuration.styles.CreditCardStyle;
import com.valtetro.android.configuration.styles.GeneralStyle;
import com.valtetro.android.configuration.styles.ItemsStyle;
import com.valtetro.android.configuration.styles.LevelAndSeatStyle;
import com.valtetro.android.configuration.styles.LoginStyle;
import com.valtetro.android.configuration.styles.OrderDetailStyle;
import com.valtetro.android.configuration.styles.PastOrderStyle;
import com.valtetro.android.configuration.styles.QuickOrderStyle;
import com.valtetro.android.configuration.styles.SegmentedControlStyle;
import com.valtetro.android.configuration.styles.VendorStyle;
import com.valtetro.android.managers.cache.ITextCachable;
import com.google.gson.Gson;

public class ColorConfigurator implements ITextCachable {

    private GeneralStyle general;
    private ItemsStyle items;
    private ConfirmationStyle confirmation;
    private CartStyle cart;
    /**
     * Typed CreditCardStyle but stored as payment, which is also the JSON key Gson uses, since
     * Gson goes by field names.
     */
    private CreditCardStyle payment;
    private SegmentedControlStyle segmentedControl;
    private LevelAndSeatStyle levelAndSeat;
    private BuildADrinkStyle buildADrink;
    private VendorStyle vendor;
    private LoginStyle login;
    private PastOrderStyle pastOrder;
    private OrderDetailStyle orderDetail;
    private QuickOrderStyle quickOrder;

    /**
     * Each getter returns the style object itself, not a copy, or null until a load supplies that
     * section; Gson leaves a field null when its key is missing from the text.
     */
    public GeneralStyle getGeneral() { return general; }

    public ItemsStyle getItems() {
        return items;
    }

    public ConfirmationStyle getConfirmation() {
        return confirmation;
    }

    public CartStyle getCart() {
        return cart;
    }

    public CreditCardStyle getPayment() {
        return payment;
    }

    public SegmentedControlStyle getSegmentedControl() {
        return segmentedControl;
    }

    public LevelAndSeatStyle getLevelAndSeat() {
        return levelAndSeat;
    }

    public BuildADrinkStyle getBuildADrink() {
        return buildADrink;
    }

    public VendorStyle getVendor() {
        return vendor;
    }

    public LoginStyle getLogin() {
        return login;
    }

    public PastOrderStyle getPastOrder() {
        return pastOrder;
    }

    public OrderDetailStyle getOrderDetail() {
        return orderDetail;
    }

    public QuickOrderStyle getQuickOrder() {
        return quickOrder;
    }

    /**
     * Assigns the parsed style references rather than copying the objects; the source is a
     * throwaway from loadFromText, so nothing else holds them. A null source leaves this object
     * unchanged.
     */
    protected void copyProperties(ColorConfigurator source) {
        if (source == null) {
            return;
        }

        this.general = source.general;
        this.items = source.items;
        this.confirmation = source.confirmation;
        this.cart = source.cart;
        this.payment = source.payment;
        this.segmentedControl = source.segmentedControl;
        this.levelAndSeat = source.levelAndSeat;
        this.buildADrink = source.buildADrink;
        this.vendor = source.vendor;
        this.login = source.login;
        this.pastOrder = source.pastOrder;
        this.orderDetail = source.orderDetail;
        this.quickOrder = source.quickOrder;
    }

    /**
     * Fixed key returned by getUniqueKey; renaming it leaves text cached under the old key
     * unfound.
     */
    private static String colorConfiguratorCacheKey = "com.appetizeapp.ColorConfigurator.cachKey";

    /**
     * Gson serializes each non-static field by its Java name, so the static cache key is not part
     * of the text.
     */
    public String getDataAsText() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    public String getUniqueKey() {
        return colorConfiguratorCacheKey;
    }

    /**
     * Returns false if Gson throws on malformed text; the styles then stay as they were, because
     * copying follows only a successful parse. A null string parses to null and returns true with
     * no change.
     */
    public boolean loadFromText(String scaffoldingJson) {
        Gson gson = new Gson();
        try {
            ColorConfigurator scaffolding = gson.fromJson(scaffoldingJson, ColorConfigurator.class);
            this.copyProperties(scaffolding);
            return true;
        } catch (Exception exception) {
            return false;
        }
    }

}
