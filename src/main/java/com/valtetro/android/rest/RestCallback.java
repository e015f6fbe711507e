package com.valtetro.android.rest;

import android.util.Log;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Wraps the Callback interface to remove the need for implementing
 * onFailure and then handling networkErrors in the success callback.  Also extracts
 * the relevant error message if one can be found in the JSON body.
 */
public abstract class RestCallback<T> implements Callback<T> {

  /**
   * Called only for 2xx responses; the body may be null.
   */
  public abstract void success(T object, Response<T> response);

  /**
   * The message is null for failures other than IOException. networkError is true only for
   * IOException.
   */
  public abstract void failure(String message, boolean networkError);

  @Override
  public void onFailure(Call<T> call, Throwable throwable) {
    String message = null;
    boolean networkError = false;
    // Only I/O failures count as network errors. Other throwables reach failure with a null
    // message.
    if (IOException.class.isAssignableFrom(throwable.getClass())) {
      message = "Internet call failed";
      Log.e("RestCallback", message, throwable);
      networkError = true;
    }
    failure(message, networkError);
  }

  @Override
  public void onResponse(Call<T> call, Response<T> response) {
    if (response.isSuccessful()) {
      success(response.body(), response);
    } else {
      ResponseBody errorBody = response.errorBody();
      try {
        // Expects a JSON body carrying a string "error" field; any other shape gives a generic
        // message.
        failure(new JSONObject(errorBody.string()).getString("error"), false);
      } catch (IOException | JSONException e) {
        failure("Cannot read response", false);
      }
      // Closing releases the connection. It is not reached if failure throws, and an unsuccessful
      // response with a null errorBody throws before this.
      errorBody.close();
    }
  }
}
