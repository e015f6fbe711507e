/*
 * Holds the concrete query value and its builder. The builder collects each transaction field, and
 * autoBuild checks that the test flag and the query map were set before passing every field to the
 * private constructor. Eight fields may be null, while isTestEvent and queryMap are required.
 * equals, hashCode and toString all cover the same ten fields, so instances compare by content
 * rather than by identity. Lists and maps are stored as the references handed in, so a caller's
 * later changes to those collections show through the accessors.
 */
package com.dranotix.voltron.datamodel.query;

import android.support.annotation.Nullable;

import java.util.List;
import java.util.Map;

/**
 * Only the nested Builder can create instances, since the constructor is private; the abstract
 * parent's builder() hands that Builder out.
 */
final class AutoValue_GoogleAnalyticsQuery extends GoogleAnalyticsQuery {
  private final String transactionID;
  private final Double transactionRevenue;
  private final Double baseProductTax;
  private final Double baseProductShippingFee;
  private final String currencyCode;
  private final String transactionAffiliation;
  private final List<GoogleAnalyticsQuery.Product> products;
  private final Map<Integer, String> customDimensionsMap;
  /**
   * This field is primitive while the builder holds a Boolean, so a built instance always carries
   * a definite true or false.
   */
  private final boolean isTestEvent;
  /**
   * A built instance never has this null, because autoBuild rejects a missing map; equals and
   * hashCode therefore call it without a null check.
   */
  private final Map<String, String> queryMap;

  /**
   * Parameters follow the field order above, and autoBuild passes its values in that same order,
   * so reordering them here must be mirrored there.
   */
  private AutoValue_GoogleAnalyticsQuery(
      @Nullable String transactionID,
      @Nullable Double transactionRevenue,
      @Nullable Double baseProductTax,
      @Nullable Double baseProductShippingFee,
      @Nullable String currencyCode,
      @Nullable String transactionAffiliation,
      @Nullable List<GoogleAnalyticsQuery.Product> products,
      @Nullable Map<Integer, String> customDimensionsMap,
      boolean isTestEvent,
      Map<String, String> queryMap) {
    this.transactionID = transactionID;
    this.transactionRevenue = transactionRevenue;
    this.baseProductTax = baseProductTax;
    this.baseProductShippingFee = baseProductShippingFee;
    this.currencyCode = currencyCode;
    this.transactionAffiliation = transactionAffiliation;
    this.products = products;
    this.customDimensionsMap = customDimensionsMap;
    this.isTestEvent = isTestEvent;
    this.queryMap = queryMap;
  }

  @Override
  @Nullable
  String transactionID() {
    return transactionID;
  }

  @Override
  @Nullable
  Double transactionRevenue() {
    return transactionRevenue;
  }

  @Override
  @Nullable
  Double baseProductTax() {
    return baseProductTax;
  }

  @Override
  @Nullable
  Double baseProductShippingFee() {
    return baseProductShippingFee;
  }

  @Override
  @Nullable
  String currencyCode() {
    return currencyCode;
  }

  @Override
  @Nullable
  String transactionAffiliation() {
    return transactionAffiliation;
  }

  @Override
  @Nullable
  List<GoogleAnalyticsQuery.Product> products() {
    return products;
  }

  @Override
  @Nullable
  Map<Integer, String> customDimensionsMap() {
    return customDimensionsMap;
  }

  @Override
  boolean isTestEvent() {
    return isTestEvent;
  }

  @Override
  public Map<String, String> queryMap() {
    return queryMap;
  }

  @Override
  public String toString() {
    // String concatenation prints unset fields as "null", so a query with no currency shows
    // "currencyCode=null".
    return "GoogleAnalyticsQuery{"
        + "transactionID=" + transactionID() + ", "
        + "transactionRevenue=" + transactionRevenue() + ", "
        + "baseProductTax=" + baseProductTax() + ", "
        + "baseProductShippingFee=" + baseProductShippingFee() + ", "
        + "currencyCode=" + currencyCode() + ", "
        + "transactionAffiliation=" + transactionAffiliation() + ", "
        + "products=" + products() + ", "
        + "customDimensionsMap=" + customDimensionsMap() + ", "
        + "isTestEvent=" + isTestEvent() + ", "
        + "queryMap=" + queryMap()
        + "}";
  }

  @Override
  public boolean equals(Object o) {
    if (o == this) {
      return true;
    }
    // Accepts any GoogleAnalyticsQuery, not only this class, and reads the other side through its
    // accessors, so equality depends only on the ten property values.
    if (o instanceof GoogleAnalyticsQuery) {
      GoogleAnalyticsQuery that = (GoogleAnalyticsQuery) o;
      // A nullable field matches when both sides are null or when equals holds, so two queries
      // that both lack a transactionID can still be equal. The Double fields use Double.equals,
      // which treats 0.0 and -0.0 as different and NaN as equal to NaN. queryMap is compared
      // without a null check because a built instance always has one.
      return ((this.transactionID == null) ? (that.transactionID() == null) : this.transactionID.equals(that.transactionID()))
           && ((this.transactionRevenue == null) ? (that.transactionRevenue() == null) : this.transactionRevenue.equals(that.transactionRevenue()))
           && ((this.baseProductTax == null) ? (that.baseProductTax() == null) : this.baseProductTax.equals(that.baseProductTax()))
           && ((this.baseProductShippingFee == null) ? (that.baseProductShippingFee() == null) : this.baseProductShippingFee.equals(that.baseProductShippingFee()))
           && ((this.currencyCode == null) ? (that.currencyCode() == null) : this.currencyCode.equals(that.currencyCode()))
           && ((this.transactionAffiliation == null) ? (that.transactionAffiliation() == null) : this.transactionAffiliation.equals(that.transactionAffiliation()))
           && ((this.products == null) ? (that.products() == null) : this.products.equals(that.products()))
           && ((this.customDimensionsMap == null) ? (that.customDimensionsMap() == null) : this.customDimensionsMap.equals(that.customDimensionsMap()))
           && (this.isTestEvent == that.isTestEvent())
           && (this.queryMap.equals(that.queryMap()));
    }
    return false;
  }

  @Override
  public int hashCode() {
    // Each step multiplies the running value by 1000003 and then XORs in the next field's hash, so
    // the same values in a different field order hash differently, and int overflow simply wraps.
    // A null field contributes 0, which matches equals treating two nulls as equal.
    int h = 1;
    h *= 1000003;
    h ^= (transactionID == null) ? 0 : this.transactionID.hashCode();
    h *= 1000003;
    h ^= (transactionRevenue == null) ? 0 : this.transactionRevenue.hashCode();
    h *= 1000003;
    h ^= (baseProductTax == null) ? 0 : this.baseProductTax.hashCode();
    h *= 1000003;
    h ^= (baseProductShippingFee == null) ? 0 : this.baseProductShippingFee.hashCode();
    h *= 1000003;
    h ^= (currencyCode == null) ? 0 : this.currencyCode.hashCode();
    h *= 1000003;
    h ^= (transactionAffiliation == null) ? 0 : this.transactionAffiliation.hashCode();
    h *= 1000003;
    h ^= (products == null) ? 0 : this.products.hashCode();
    h *= 1000003;
    h ^= (customDimensionsMap == null) ? 0 : this.customDimensionsMap.hashCode();
    h *= 1000003;
    // true and false add different constants, the same ones Boolean.hashCode uses.
    h ^= this.isTestEvent ? 1231 : 1237;
    h *= 1000003;
    h ^= this.queryMap.hashCode();
    return h;
  }

  /**
   * Each setter overwrites its field and returns this for chaining; nothing is checked until
   * autoBuild.
   */
  static final class Builder extends GoogleAnalyticsQuery.Builder {
    private String transactionID;
    private Double transactionRevenue;
    private Double baseProductTax;
    private Double baseProductShippingFee;
    private String currencyCode;
    private String transactionAffiliation;
    private List<GoogleAnalyticsQuery.Product> products;
    private Map<Integer, String> customDimensionsMap;
    /**
     * The flag is boxed so that null can mean "never set", which both isTestEvent() and autoBuild
     * test for.
     */
    private Boolean isTestEvent;
    private Map<String, String> queryMap;
    Builder() {
    }
    /**
     * Seeds a builder from an existing query so that fields can be changed and rebuilt. It takes
     * whatever the source's accessors return, and for an instance of this class those are the
     * stored list and maps themselves.
     */
    Builder(GoogleAnalyticsQuery source) {
      this.transactionID = source.transactionID();
      this.transactionRevenue = source.transactionRevenue();
      this.baseProductTax = source.baseProductTax();
      this.baseProductShippingFee = source.baseProductShippingFee();
      this.currencyCode = source.currencyCode();
      this.transactionAffiliation = source.transactionAffiliation();
      this.products = source.products();
      this.customDimensionsMap = source.customDimensionsMap();
      // Unboxing the source's primitive flag means a builder seeded this way always has
      // isTestEvent set.
      this.isTestEvent = source.isTestEvent();
      this.queryMap = source.queryMap();
    }
    @Override
    public GoogleAnalyticsQuery.Builder setTransactionID(@Nullable String transactionID) {
      this.transactionID = transactionID;
      return this;
    }

    @Override
    @Nullable
    public String transactionID() {
      return transactionID;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setTransactionRevenue(@Nullable Double transactionRevenue) {
      this.transactionRevenue = transactionRevenue;
      return this;
    }

    @Override
    @Nullable
    public Double transactionRevenue() {
      return transactionRevenue;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setBaseProductTax(@Nullable Double baseProductTax) {
      this.baseProductTax = baseProductTax;
      return this;
    }

    @Override
    @Nullable
    public Double baseProductTax() {
      return baseProductTax;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setBaseProductShippingFee(@Nullable Double baseProductShippingFee) {
      this.baseProductShippingFee = baseProductShippingFee;
      return this;
    }

    @Override
    @Nullable
    public Double baseProductShippingFee() {
      return baseProductShippingFee;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setCurrencyCode(@Nullable String currencyCode) {
      this.currencyCode = currencyCode;
      return this;
    }

    @Override
    @Nullable
    public String currencyCode() {
      return currencyCode;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setTransactionAffiliation(@Nullable String transactionAffiliation) {
      this.transactionAffiliation = transactionAffiliation;
      return this;
    }

    @Override
    @Nullable
    public String transactionAffiliation() {
      return transactionAffiliation;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setProducts(@Nullable List<GoogleAnalyticsQuery.Product> products) {
      this.products = products;
      return this;
    }

    @Override
    @Nullable
    public List<GoogleAnalyticsQuery.Product> products() {
      return products;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setCustomDimensionsMap(@Nullable Map<Integer, String> customDimensionsMap) {
      this.customDimensionsMap = customDimensionsMap;
      return this;
    }

    @Override
    @Nullable
    public Map<Integer, String> customDimensionsMap() {
      return customDimensionsMap;
    }
    @Override
    public GoogleAnalyticsQuery.Builder setIsTestEvent(boolean isTestEvent) {
      this.isTestEvent = isTestEvent;
      return this;
    }

    /**
     * Unlike the other getters, this one throws IllegalStateException when the flag was never set.
     * GoogleAnalyticsQuery.Builder.build() reads it, so build() fails here before autoBuild's own
     * check runs.
     */
    @Override
    public boolean isTestEvent() {
      if (isTestEvent == null) {
        throw new IllegalStateException("Property \"isTestEvent\" has not been set");
      }
      return isTestEvent;
    }
    /**
     * Declared public here, but outside callers see only the parent type, where it is
     * package-private; build() is what fills the map.
     */
    @Override
    public GoogleAnalyticsQuery.Builder setQueryMap(Map<String, String> queryMap) {
      this.queryMap = queryMap;
      return this;
    }
    @Override
    public GoogleAnalyticsQuery autoBuild() {
      // Names of every unset required property are gathered first so that one exception reports
      // them all. With neither set, the message is "Missing required properties: isTestEvent
      // queryMap", since each name carries its own leading space.
      String missing = "";
      if (this.isTestEvent == null) {
        missing += " isTestEvent";
      }
      if (this.queryMap == null) {
        missing += " queryMap";
      }
      if (!missing.isEmpty()) {
        throw new IllegalStateException("Missing required properties:" + missing);
      }
      // Nullable fields pass through as they are; unboxing isTestEvent cannot fail, because the
      // check above ruled out null.
      return new AutoValue_GoogleAnalyticsQuery(
          this.transactionID,
          this.transactionRevenue,
          this.baseProductTax,
          this.baseProductShippingFee,
          this.currencyCode,
          this.transactionAffiliation,
          this.products,
          this.customDimensionsMap,
          this.isTestEvent,
          this.queryMap);
    }
  }

}
