/*
 * Turns a Retrofit call into a ResponseHolder. Retrofit2Requester runs the call synchronously and
 * rethrows IOException as RuntimeException. onExecute then returns a placeholder data object on
 * success, a NetworkFailure with HTTP details on an unsuccessful status, or a NetworkFailure
 * wrapping the exception. The private constructor makes the two static factories the only way to
 * build one.
 */
package com.dranotix.voltron;

import android.support.annotation.NonNull;
import android.util.Log;

import com.dranotix.voltron.internal.DataMapper;

import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

class GoogleAnalyticsRetrofitExecutor<R, D> extends NetworkExecutor<Response<R>, D> {

    private GoogleAnalyticsRetrofitExecutor(DataMapper<Response<R>, D> mapper,
                                             NetworkRequester<Response<R>> requester) {
        super(mapper, requester);
    }

    static <R, D> GoogleAnalyticsRetrofitExecutor withMapper(DataMapper<Response<R>, D> mapper,
            @NonNull Call<R> call) {
        // The mapper is stored, but onExecute never consults it.
        return new GoogleAnalyticsRetrofitExecutor<>(mapper, new Retrofit2Requester<>(call));
    }

    static <R> GoogleAnalyticsRetrofitExecutor withOutMapper(
            @NonNull Call<R> call) {
        return new GoogleAnalyticsRetrofitExecutor<>(null, new Retrofit2Requester<>(call));
    }

    @NonNull
    @Override
    public ResponseHolder<D> onExecute() {
        try {
            // Blocks the current thread until the call completes or fails.
            Response<R> response = networkRequester.makeRequest();
            if (response.isSuccessful()) {
                // The response body is not mapped; any successful response counts as data
                return new ResponseHolder(new Object());
            } else {
                NetworkFailure failure = buildNetworkFailure(response);
                // Closing the error body releases the underlying connection; buildNetworkFailure
                // runs first and reads only status data from the raw response, not the body.
                response.errorBody().close();
                return new ResponseHolder<>(failure);
            }
        } catch (RuntimeException exception) {
            // getMessage may be null, and Log.e rejects a null message, so it is passed through
            // String.valueOf.
            Log.e("TAG", String.valueOf(exception.getMessage()));
            return new ResponseHolder<>(new NetworkFailure(exception));
        }
    }

    private boolean hasMapper() {
        return mapper != null;
    }

    /**
     * For example, a 404 response yields a failure whose HTTP code is 404, with the request URL
     * and the status message taken from the raw response.
     */
    public NetworkFailure buildNetworkFailure(Response<R> response) {
        NetworkFailure networkFailure = new NetworkFailure(response.message());
        networkFailure.setUrl(response.raw().request().url().toString());
        networkFailure.setHttpCode(response.raw().code());
        networkFailure.setServerMessage(response.raw().message());

        return networkFailure;
    }

    protected static class Retrofit2Requester<R> implements NetworkRequester<Response<R>> {

        private final Call<R> call;

        protected Retrofit2Requester(Call<R> call) {
            this.call = call;
        }

        @Override
        public Response<R> makeRequest() throws RuntimeException {
            try {
                return call.execute();
            } catch (IOException e) {
                // Rethrowing as RuntimeException lets the single catch in onExecute handle network
                // errors and other runtime failures alike.
                throw new RuntimeException(e);
            }
        }

        @Override
        public void cancel() {
            call.cancel();
        }
    }
}
