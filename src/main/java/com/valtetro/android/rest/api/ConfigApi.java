/*
 * Retrofit GET that fetches a configuration by template id and API key, both placed in the URL
 * path, and returns the raw unparsed body.
 */
package com.valtetro.android.rest.api;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface ConfigApi {

  @GET("sdkconf/templates/{template_id}/api_key/{api_key}")
  Call<ResponseBody> getConfiguration(
          @Path("template_id") String template_id,
          @Path("api_key") String apiKey);

}
