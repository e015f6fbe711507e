/*
 * Loads one value of type T over HTTP and hands it to the subclass. The request is built by
 * zipping single-value observables for base URL, path, id, query parameter maps, a geo flag and
 * header maps. The OkHttp call and the conversion by DataTypeAdapter run on an io thread, and
 * onDataAvailable runs on the main thread. Loads start in onCreate, on each ForceRefreshDataEvent
 * from a named bus, and on a timer between onResume and onPause when shouldAutoRefresh returns
 * true. Subclasses shape the request by overriding the protected observable hooks.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belravel.common.android.analytics.AnalyticsManager;
import com.belravel.common.android.bus.events.ForceRefreshDataEvent;
import com.belravel.common.android.loading.autoupdate.AutoupdateManager;
import com.belravel.common.android.network.Connection;
import com.belravel.common.android.network.ConnectionFactory;
import com.belravel.common.android.network.OkConnectionFactory;
import com.belravel.common.android.ui.menu.YinzMenuActivity;
import com.belravel.common.android.util.DLog;
import com.belravel.common.android.util.Popup;
import com.belravel.common.android.util.RxBus;
import com.belravel.common.android.util.config.BaseConfig;
import com.belravel.common.android.xml.Node;
import com.belravel.common.android.xml.NodeFactory;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.exceptions.Exceptions;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public abstract class RxLoadingActivity<T> extends YinzMenuActivity {

    /**
     * Must match T: DataTypeAdapter converts the response into this class, and nodeToType
     * instantiates it by reflection.
     */
    protected abstract Class<T> getClazz();

    /**
     * Called on the main thread with each converted result. Loads from onCreate, the bus and the
     * timer each call it again.
     */
    protected abstract void onDataAvailable(T data);
    // hook for subclasses to auto refresh
    public boolean shouldAutoRefresh() {
        return false;
    }

    /**
     * Timer for periodic reloads. Null or unsubscribed means no timer is running, which
     * startBackgroundRefresh checks before creating one.
     */
    private Subscription mRefreshSubscription;
    /**
     * Bus registration made in onCreate and released in onDestroy.
     */
    private Subscription forceReloadSubscription;

    private void startBackgroundRefresh() {
        // Keeps repeated onResume calls from stacking a second timer.
        if (mRefreshSubscription == null || mRefreshSubscription.isUnsubscribed()){
            DLog.v("Starting background refresh at interval: " + AutoupdateManager.AUTOUPDATE_PERIOD);

            // interval emits its first tick after one full period, not immediately, and then one
            // tick every period. The tick count is ignored; each tick just reloads. Ticks are
            // delivered on the main thread and up to 50 pending ticks are buffered. Overflowing
            // that buffer ends the timer with an error, which the second action logs.
            mRefreshSubscription = Observable.interval(AutoupdateManager.AUTOUPDATE_PERIOD, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureBuffer(50)
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            loadData();
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DLog.e("Error while refreshing background data", throwable);
                        }
                    });
        }
    }

    private void stopBackgroundRefresh() {

        if (mRefreshSubscription != null && !mRefreshSubscription.isUnsubscribed()){
            DLog.v("Stopping background refresh");
            mRefreshSubscription.unsubscribe();
            // Nulling lets the next startBackgroundRefresh build a fresh timer.
            mRefreshSubscription = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The spinner is shown before the first load starts.
        showSpinner();
        loadData();
        // Any ForceRefreshDataEvent posted on this named bus triggers a full reload for as long as
        // the registration lives.
        forceReloadSubscription = RxBus.getNamedInstance("MODE_UPDATE_BUS")
                .register(ForceRefreshDataEvent.class, new Action1<ForceRefreshDataEvent>() {
                    @Override
                    public void call(ForceRefreshDataEvent forceRefreshDataEvent) {
                        loadData();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dropping the registration keeps bus events from reloading into a destroyed activity.
        if(forceReloadSubscription != null && !forceReloadSubscription.isUnsubscribed())
            forceReloadSubscription.unsubscribe();
    }

    @Override
    protected void onResume(){
        super.onResume();
        // An unsubscribed CompositeSubscription also reports no subscriptions and would
        // immediately unsubscribe anything added to it, so an empty or released one is replaced
        // here.
        if(subscriptions == null || !subscriptions.hasSubscriptions()){
            subscriptions = new CompositeSubscription();
        }
        // The timer runs only between onResume and onPause.
        if (shouldAutoRefresh()) {
            startBackgroundRefresh();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopBackgroundRefresh();
    }

    /**
     * Each call adds one new request to subscriptions. Overlapping calls therefore run side by
     * side, and each delivers its own result to onDataAvailable.
     */
    protected void loadData() {

        subscriptions.add(
            getResponseObservable().map(new Func1<Response, T>() {
                @Override
                public T call(Response response) {
                    // A 2xx response is converted to T. Any conversion exception is wrapped by
                    // Exceptions.propagate, so it reaches onError as an unchecked error.
                    if (response.isSuccessful()) {
                        try {
                            return DataTypeAdapter.responseToType(response, getClazz());
                        }
                        catch (Exception e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                    else {
                        // For a non-2xx status, the code picks the popup title and message through
                        // Connection and is recorded as a page-load error under
                        // analyticsKeyPageLoad. An exception is then thrown, so no value reaches
                        // onDataAvailable. For example, a 404 shows the 404 popup and ends in
                        // onError.
                        postHideSpinner();
                        Connection connection = new Connection();
                        connection.setErrorCode(response.code());
                        Popup.popup(RxLoadingActivity.this, Connection.errorPopupTitle(response.code()),
                                Connection.errorPopupMessage(connection));
                        AnalyticsManager.errorPageLoad(analyticsKeyPageLoad, String.valueOf(response.code()));
                        throw Exceptions.propagate(new RuntimeException("Server error: " + Connection.errorPopupMessage(connection)));
                    }
                }
            })
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(new Subscriber<T>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    // After hiding the spinner, the error is only printed; the subscriber does not
                    // retry.
                    postHideSpinner();
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(T data) {
                    onDataAvailable(data);
                }
            })
        );

    }


    /**
     * Builds T through its public constructor that takes a single Node. getConstructor sees only
     * public constructors, and a missing one throws NoSuchMethodException.
     */
    protected T nodeToType(Node node) throws IllegalAccessException, InstantiationException, NoSuchMethodException, InvocationTargetException {
        return getClazz().getConstructor(Node.class).newInstance(node);
    }

    @NonNull
    private Observable<Node> getNodeObservable() {
        // Sends the same request as loadData but parses the body as an XML Node. A read failure
        // yields an empty Node. A non-2xx status shows the error popup, records analytics and also
        // yields an empty Node, so the status never produces an error here.
        return getResponseObservable().map(new Func1<Response, Node>() {
            @Override
            public Node call(Response response) {
                if (response.isSuccessful()) {
                    try {
                        return NodeFactory.nodeFromBytes(response.body().bytes());
                    }
                    catch (IOException e) {
                        return new Node();
                    }
                } else {
                    postHideSpinner();
                    Connection connection = new Connection();
                    connection.setErrorCode(response.code());
                    Popup.popup(RxLoadingActivity.this, Connection.errorPopupTitle(response.code()),
                            Connection.errorPopupMessage(connection));
                    AnalyticsManager.errorPageLoad(analyticsKeyPageLoad, String.valueOf(response.code()));
                    return new Node();
                }
            }
        });
    }

    /**
     * Executes the call synchronously on whatever thread subscribes, which is the io thread in
     * loadData. On IOException the stack trace is printed and null is emitted as the response.
     */
    private Observable<Response> getResponseObservable() {
        return getRequestObservable().map(new Func1<Request, Response>() {
            @Override
            public Response call(Request request) {
                OkHttpClient client = OkConnectionFactory.getOkHttpClient();
                Response response = null;
                try {
                    DLog.v("RxLoad", "Requesting: " + request.url().toString());
                    response = client.newCall(request).execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                return response;
            }
        });
    }

    protected Observable<Request> getRequestObservable() {
        // Zips the full URL with the merged headers. Every hook emits exactly one item by default,
        // so the zip yields one Request.
        return getFullUrlObservable().zipWith(
            getDefaultHeadersObservable().zipWith(
                getAdditionalHeadersObservable(),
                new Func2<Map<String, String>, Map<String, String>, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(Map<String, String> stringStringMap, Map<String, String> stringStringMap2) {
                        // Additional headers are put last, so they win on duplicate names:
                        // defaults {A=1} plus additional {A=2} give A=2. This writes into the
                        // default map, which the default hook creates fresh on each call, so
                        // DEFAULT_HEADERS itself is left unchanged.
                        stringStringMap.putAll(stringStringMap2);
                        return stringStringMap;
                    }
                }
            ),
            new Func2<String, Map<String, String>, Request>() {
                @Override
                public Request call(String fullUrl, Map<String, String> headers) {
                    // No method is set, so the builder's default GET is used. Headers.of throws if
                    // a name or value is null.
                    return new Request.Builder()
                            .url(fullUrl)
                            .headers(Headers.of(headers))
                            .build();
                }
            }
        );
    }

    protected Observable<String> getFullUrlObservable() {

        // Builds the URL by plain concatenation of base, path and id, then adds the default
        // parameters, then the additional parameters, then the geo parameters if the flag is true.
        // For example, base B, path /games and id /7 give B/games/7 before any query string. zip
        // pairs items one to one, so a hook that emits nothing yields no URL and no request.
        return getLoadingUrlObservable().zipWith(
            getLoadingPathObservable(),
            new Func2<String, String, String>() {
                @Override
                public String call(String base, String path) {
                    return base + path;
                }
            }
        ).zipWith(
            getLoadingIdObservable(),
            new Func2<String, String, String>() {
                @Override
                public String call(String base, String id) {
                    return base + id;
                }
            }
        ).zipWith(
            getDefaultParametersMapObservable(),
            new Func2<String, Map<String, String>, String>() {
                @Override
                public String call(String base, Map<String, String> params) {
                    return ConnectionFactory.addQueryParameters(base, params);
                }
            }
        ).zipWith(
            getAdditionalParametersMapObservable(),
            new Func2<String, Map<String, String>, String>() {
                @Override
                public String call(String base, Map<String, String> params) {
                    return ConnectionFactory.addQueryParameters(base, params);
                }
            }
        ).zipWith(
            getShouldAddGeoParametersObservable(),
            new Func2<String, Boolean, String>() {
                @Override
                public String call(String base, Boolean add) {
                    if (add) {
                        return ConnectionFactory.addQueryParameters(base, ConnectionFactory.GEO_PARAMETERS);
                    }
                    else {
                        return base;
                    }
                }
            }
        );
    }

    protected Observable<String> getLoadingUrlObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // The base URL for the activity's overrideLeague is read when the request is
                // built, because fromCallable defers the call until subscription.
                return BaseConfig.getBaseUrl(overrideLeague);
            }
        });
    }

    protected Observable<String> getLoadingPathObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                // Path and id are empty by default, so the URL is the base URL plus query
                // parameters until a subclass overrides them.
                return "";
            }
        });
    }

    protected Observable<String> getLoadingIdObservable() {
        return Observable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return "";
            }
        });
    }

    protected Observable<Map<String, String>> getDefaultParametersMapObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // Returned as is, not copied.
                return ConnectionFactory.DEFAULT_PARAMETERS;
            }
        });
    }

    protected Observable<Map<String, String>> getAdditionalParametersMapObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // A new empty map per load, meaning no extra query parameters unless overridden.
                return new HashMap<String, String>();
            }
        });
    }

    protected Observable<Map<String, String>> getDefaultHeadersObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // Copied into a new map so the header merge in getRequestObservable can write to
                // it without changing DEFAULT_HEADERS.
                HashMap<String, String> map = new HashMap<>();
                map.putAll(ConnectionFactory.DEFAULT_HEADERS);
                return map;
            }
        });
    }

    protected Observable<Boolean> getShouldAddGeoParametersObservable() {
        return Observable.fromCallable(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // Geo parameters are off by default.
                return false;
            }
        });
    }

    protected Observable<Map<String, String>> getAdditionalHeadersObservable() {
        return Observable.fromCallable(new Callable<Map<String, String>>() {
            @Override
            public Map<String, String> call() throws Exception {
                // No extra headers by default.
                return new HashMap<String, String>();
            }
        });
    }

}
