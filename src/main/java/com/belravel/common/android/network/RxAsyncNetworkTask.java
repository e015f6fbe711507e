/*
 * Runs one OkHttp request off the main thread and reports the outcome on the Android main thread
 * through a Callback. execute gets the shared client from OkConnectionFactory and runs the call on
 * the io scheduler. It then passes the Response to onResponse, or a wrapped IOException to
 * onFailure. cancel acts only on the Subscription that execute stored.
 */
package com.belravel.common.android.network;

import android.util.Log;

import java.io.IOException;
import java.util.concurrent.Callable;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class RxAsyncNetworkTask {

    private final static String TAG = RxAsyncNetworkTask.class.getSimpleName();

    /**
     * Each execute call reuses this request and overwrites mSubscription, so cancel then stops
     * only the latest run.
     */
    private Request mRequest;
    private Subscription mSubscription;

    public RxAsyncNetworkTask(Request request) {
        mRequest = request;
    }

    public RxAsyncNetworkTask execute(final Callback callback) {

        // Looking up the client inside fromCallable puts that lookup on the io thread as well,
        // because subscribeOn applies to the whole chain.
        mSubscription = Observable.fromCallable(new Callable<OkHttpClient>() {
            @Override
            public OkHttpClient call() throws Exception {
                return OkConnectionFactory.getOkHttpClient();
            }
        }).map(new Func1<OkHttpClient, Response>() {
            @Override
            public Response call(OkHttpClient okHttpClient) {
                try {
                    Log.d(TAG, "Request URL: " + mRequest.url());
                    // An IOException is rethrown, so RxJava reports it through onError and
                    // callback.onFailure receives it wrapped. The Response body is never closed
                    // here, so the callback owns it.
                    return okHttpClient.newCall(mRequest).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                    throw Exceptions.propagate(e);
                }
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Response>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Every error, including the propagated IOException, arrives wrapped in a
                        // new IOException whose cause is the original.
                        callback.onFailure(new IOException(e));
                    }

                    @Override
                    public void onNext(Response response) {
                        callback.onResponse(response);
                    }
                });

        return this;
    }

    /**
     * Unsubscribing stops delivery to the callback. It is skipped when execute was never called or
     * delivery has already ended.
     */
    public void cancel() {
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
        }
    }

    public interface Callback {

        void onResponse(Response response);

        void onFailure(IOException error);
    }
}
