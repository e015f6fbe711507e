/*
 * Retrofit declarations for user account, password, profile, payment, promo, order, cart and
 * checkout endpoints. Each method only builds an unsent Call, which the caller runs with execute
 * or enqueue. Every POST here is form-encoded, and every method sends api_key, as a query
 * parameter on GETs and as a form field on POSTs. Paths have no leading slash, so they resolve
 * under the base URL's own path. Several endpoints are shared: user/edit backs three methods,
 * user/cart two and user/checkout two, and each sends a different set of fields.
 */
package com.valtetro.android.rest.api;

import android.support.annotation.Nullable;

import com.valtetro.android.data.CheckoutRequestId;
import com.valtetro.android.data.CreditCardInfo;
import com.valtetro.android.data.Order;
import com.valtetro.android.data.PaymentToken;
import com.valtetro.android.data.PromoItem;
import com.valtetro.android.data.Success;
import com.valtetro.android.data.User;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface UserApi {

  /**
   * Retrofit leaves null field values out of the form body, so a caller can pass null for
   * whichever of password or fb_url it is not using instead of sending an empty value.
   */
  @FormUrlEncoded
  @POST("user/login")
  Call<User> login(@Field("email") String email, @Field("password") String password, @Field("fb_url") String fb_url, @Field("venue_id") String venue_id, @Field("api_key") String api_key);

  /**
   * The parameter order is name, venue_id, email, which differs from login, so positional
   * arguments must follow this method's order, not login's.
   */
  @FormUrlEncoded
  @POST("user")
  Call<User> signUp(@Field("name") String name, @Field("venue_id") String venue_id, @Field("email") String email, @Field("password") String password, @Field("fb_url") String fb_url, @Field("zip_code") String zip_code, @Field("api_key") String api_key);

  /**
   * userId is a long and goes into the query as decimal text. This is the only call here that
   * reads a checkout request id, and both checkout methods send a checkout_request_id field as a
   * long.
   */
  @GET("user/checkout/request")
  Call<CheckoutRequestId> getRequestId(
          @Query("api_key") String apiKey,
          @Query("user_id") long userId);

  /**
   * The platform value is sent as the caller gives it, and the reply is mapped to Success.
   */
  @FormUrlEncoded
  @POST("user/forgotpassword")
  Call<Success> forgotPassword(@Field("email") String email, @Field("platform") String platform, @Field("api_key") String apiKey);

  /**
   * No user id is sent; the auth field identifies the request. Both password copies are sent
   * unchanged, and nothing here checks that they match.
   */
  @FormUrlEncoded
  @POST("user/setnewpassword")
  Call<Success> setNewPassword(@Field("new_password") String password, @Field("repeat_new_password") String repeat_new_password, @Field("auth") String auth, @Field("api_key") String api_key);

  /**
   * This is one of three methods posting to user/edit; this one sends name, email, the current
   * password and new_password.
   */
  @FormUrlEncoded
  @POST("user/edit")
  Call<Success> editProfile(@Field("user_id") String user_id, @Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("new_password") String new_password, @Field("api_key") String api_key);

  /**
   * Same endpoint as editProfile with only the password fields, but typed Call<Object>, so the
   * configured converter decides what the body becomes, with no fixed model.
   */
  @FormUrlEncoded
  @POST("user/edit")
  Call<Object> changePassword(@Field("user_id") String user_id, @Field("password") String password, @Field("new_password") String new_password, @Field("api_key") String api_key);

  /**
   * The order_id and the target email go as form fields, and the reply is mapped to Success.
   */
  @FormUrlEncoded
  @POST("user/email_receipt")
  Call<Success> sendEmail(@Field("order_id") String order_id, @Field("email") String email, @Field("api_key") String api_key);

  /**
   * Same endpoint as editProfile, with profile_photo in place of new_password; the photo must
   * already be encoded as a string by the caller.
   */
  @FormUrlEncoded
  @POST("user/edit")
  Call<Success> updatePhoto(@Field("user_id") String user_id, @Field("name") String name, @Field("email") String email, @Field("password") String password, @Field("profile_photo") String coded_photo, @Field("api_key") String api_key);

  /**
   * user_id is substituted into the path, so a null value fails when Retrofit builds the request,
   * unlike a null query value, which is dropped.
   */
  @GET("user/{user_id}/payment")
  Call<CreditCardInfo> getPaymentProfile(@Path(value = "user_id") String user_id, @Query("venue_id")String venue_id, @Query("api_key")String api_key);

  /**
   * The type parameter fills the status query and date fills start_date; both strings go as given,
   * so their format is the caller's choice.
   */
  @GET("user/{user_id}/orders")
  Call<ArrayList<Order>> getCurrentOrders(@Path(value = "user_id") String user_id, @Query("venue_id")String venue_id, @Query("status")String type, @Query("start_date")String date, @Query("api_key") String api_key);

  /**
   * The card data and gateway token go as form fields. The result is typed Object, like
   * changePassword, so no model class fixes its shape.
   */
  @FormUrlEncoded
  @POST("user/payment")
  Call<Object> savePaymentMethod(@Field("user_id") String user_id, @Field("venue_id") String venue_id, @Field("encryption_type") String encryption_type, @Field("gateway_payment_token") String gateway_payment_token, @Field("card_number") String card_number, @Field("expiration_date") String expiration_date, @Field("api_key") String api_key);

  /**
   * The boolean isRedeemed is written into the query as the text true or false.
   */
  @GET("user/{user_id}/promos")
  Call<ArrayList<PromoItem>> getActivePromoList(@Path(value = "user_id") String user_id, @Query("redeemed")boolean isRedeemed, @Query("api_key") String api_key);

  @FormUrlEncoded
  @POST("user/{user_id}/promos/{promo_id}/redeem")
  Call<Success> redeemActivePromo(@Path(value = "user_id") String user_id, @Path(value = "promo_id") String promo_id, @Field("api_key") String api_key);

  /**
   * The promo code goes as a form field under the user's promos path, and the reply is mapped to
   * Success.
   */
  @FormUrlEncoded
  @POST("user/{user_id}/promos")
  Call<Success> addPromoCode(@Path(value = "user_id") String user_id, @Field("promo_code") String code, @Field("api_key") String api_key);

  /**
   * This is a POST, not a GET, with venue_id as a form field, and the reply is mapped to
   * PaymentToken.
   */
  @FormUrlEncoded
  @POST("user/{user_id}/gateway_token")
  Call<PaymentToken> getBraintreeToken(@Path(value = "user_id") String user_id, @Field("venue_id") String venue_id, @Field("api_key") String api_key);

  /**
   * Returns the raw ResponseBody, so the caller parses the reply itself. The two long fields go as
   * decimal text, and a null pickUpTime is omitted from the body. miniCheckout posts to the same
   * path with a different field set.
   */
  @FormUrlEncoded
  @POST("user/checkout")
  Call<ResponseBody> checkout(
          @Field("cart") String cart,
          @Field("user_id") String user_id,
          @Field("venue_id") String venue_id,
          @Field("vendor_id") String vendor_id,
          @Field("total") String total,
          @Field("tip") String tip,
          @Field("fee") String fee,
          @Field("tax") String tax,
          @Field("order_mode") String order_mode,
          @Field("order_source") String order_source,

          @Field("source") String source,
          @Field("card_number") String card_number,
          @Field("save_payment_info") String save_payment,
          @Field("exp_date") String exp_date,
          @Field("encryption_type") String encryption_type,
          @Field("track_data") String track_data,

          @Field("user_seat_id") String seat,
          @Field("mobile") String mobile,

          @Field("secondary_email") String secondary_email,
          @Field("app_ver") String app_ver,

          @Field("api_key") String api_key,
          @Field("checkout_request_id") long request_id,
          @Field("isUserOptedIn") long isUserOptedIn,
          @Field("pickUpTime") @Nullable String pickUpTime
  );

  /**
   * Posts to the same user/checkout endpoint as checkout, but with a mini cart and a payments
   * list, and ids as numbers.
   */
  @FormUrlEncoded
  @POST("user/checkout")
  Call<ResponseBody> miniCheckout(
          @Field("api_key") String api_key,
          @Field("mini_cart") String mini_cart,
          @Field("payments") String payments,
          @Field("tip") String tip,
          @Field("dorm_id") String dorm_id,
          @Field("dorm_room_id") String dorm_room_id,
          @Field("venue_id") long venue_id,
          @Field("vendor_id") long vendor_id,
          @Field("user_id") long user_id,
          @Field("x_order_submit_date") String x_order_submit_date,
          @Field("promo_info") String promo_info,
          @Field("order_source") String order_source,
          @Field("checkout_request_id") long checkout_request_id,
          @Field("fee") String fee,
          @Field("tax") String tax,
          @Field("pickUpTime") @Nullable String pickUpTime
  );

  /**
   * Posts the cart to user/cart and returns the unparsed body; promo_code and the seat are
   * optional in the sense that null values are simply not sent.
   */
  @FormUrlEncoded
  @POST("user/cart")
  Call<ResponseBody> getCart(
          @Field("cart") String cart,
          @Field("user_id") String userId,
          @Field("vendor_id") String vendor_id,
          @Field("promo_code") String promo_code,
          @Field("user_seat_id") String seat,
          @Field("api_key") String apiKey
  );

  /**
   * Same endpoint as getCart, adding fee, tax and tax_charge_after_discount. userId comes first
   * here, unlike getCart, so callers switching between them must reorder their arguments.
   */
  @FormUrlEncoded
  @POST("user/cart")
  Call<ResponseBody> applyPromoCode(
          @Field("user_id") String userId,
          @Field("cart") String cart,
          @Field("vendor_id") String vendor_id,
          @Field("promo_code") String promo_code,
          @Field("fee") String fee,
          @Field("tax") String tax,
          @Field("tax_charge_after_discount") String tax_charge_after_discount,
          @Field("user_seat_id") String seat,
          @Field("api_key") String apiKey
  );
}
