/*
 * Adapts RestCallback to raw ResponseBody calls: the inherited success forwards only the Response
 * to the one-argument success that subclasses implement.
 */
package com.valtetro.android.rest;

import okhttp3.ResponseBody;

import retrofit2.Response;

public abstract class ResponseCallback extends RestCallback<ResponseBody> {
    @Override
    public void success(ResponseBody object, Response<ResponseBody> response) {
        success(response);
    }

    public abstract void success(Response<ResponseBody> response);
}
