/*
 * The fragment counterpart of the activity loader. It builds a request from the same overridable
 * single-value observables, runs it with OkHttp on an io thread, converts the response to T with
 * DataTypeAdapter and calls onDataAvailable on the main thread. Loads start in onCreate when
 * shouldLoadOnCreate is true. A timer also reloads when shouldAutoUpdate is true and the fragment
 * is resumed and visible. Load subscriptions share one CompositeSubscription that lives from
 * onCreate to onDestroy. A global bus string pauses timer reloads while a YouTube video plays, and
 * the spinner is driven through the host activity.
 */
package com.belravel.common.android.loading;

import android.os.Bundle;
import android.support.annotation.NonNull;

import com.belravel.common.android.activity.YinzActivity;
import com.belravel.common.android.fragment.YinzSupportFragment;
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

public abstract class RxLoadingFragment<T> extends YinzSupportFragment {

    /**
     * Timer for periodic reloads. Null or unsubscribed means none is running.
     */
    private Subscription mRefreshSubscription;

    /**
     * Must match T: DataTypeAdapter converts into this class, and nodeToType instantiates it by
     * reflection.
     */
    protected abstract Class<T> getClazz();

    /**
     * Runs on the main thread, right after the spinner is hidden, once for each successful load.
     */
    protected abstract void onDataAvailable(T data);

    /**
     * Opt-in for timer reloads, checked in onResume and in setUserVisibleHint.
     */
    public boolean shouldAutoUpdate(){
        return false;
    }

    /**
     * Return false to skip the load in onCreate and call loadData yourself later.
     */
    public boolean shouldLoadOnCreate(){
        return true;
    }

    /**
     * Holds every in-flight load so onDestroy can cancel them together.
     */
    private CompositeSubscription subscriptions;
    /**
     * Set from YouTube player bus messages. When true, timer ticks skip the reload, but direct
     * loadData calls still run.
     */
    boolean disableRefresh = false;

    private void startBackgroundRefresh() {
        // Prevents a second timer when onResume and setUserVisibleHint both try to start one.
        if (mRefreshSubscription == null || mRefreshSubscription.isUnsubscribed()){
            DLog.v("Starting background refresh at interval: " + AutoupdateManager.AUTOUPDATE_PERIOD);

            // The first tick arrives after one full period. Ticks are delivered on the main
            // thread, so disableRefresh is read there. Up to 20 pending ticks are buffered, and
            // overflow ends the timer with an error that the second action logs.
            mRefreshSubscription = Observable.interval(AutoupdateManager.AUTOUPDATE_PERIOD, TimeUnit.MILLISECONDS)
                    .observeOn(AndroidSchedulers.mainThread())
                    .onBackpressureBuffer(20)
                    .subscribe(new Action1<Long>() {
                        @Override
                        public void call(Long aLong) {
                            if (!disableRefresh) loadData();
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
            // Nulling lets the next start create a fresh timer.
            mRefreshSubscription = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before loadData runs, because loadData adds to it.
        subscriptions = new CompositeSubscription();
        if (shouldLoadOnCreate()) loadData();
    }

    /**
     * Player-state bus registration. It is made in each onResume and released in onPause, so one
     * is live while the fragment is resumed.
     */
    Subscription subYoutubePlayerStateChange;
    @Override
    public void onResume() {
        super.onResume();
        if (shouldAutoUpdate()) {
            startBackgroundRefresh();
        }
        // pause auto refresh while a YouTube video is playing
        subYoutubePlayerStateChange = RxBus.getInstance()
                .register(String.class, new Action1<String>() {
                    @Override
                    public void call(String s) {
                        // Matches exact strings. Playing sets the flag, paused or stopped clears
                        // it, and any other String on the bus leaves it unchanged.
                        if (s.equals("Youtube player playing")) {
                            disableRefresh = true;
                        } else if (s.equals("Youtube player paused")
                                || s.equals("Youtube player stopped")) {
                            disableRefresh = false;
                        }
                    }
                });
    }

    @Override
    public void onPause() {
        // The timer stops on every pause; onResume restarts it if auto-update is enabled.
        stopBackgroundRefresh();
        super.onPause();
        if (subYoutubePlayerStateChange != null &&
                !subYoutubePlayerStateChange.isUnsubscribed())
            subYoutubePlayerStateChange.unsubscribe();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The timer runs only when auto-update is on, the page is visible and the fragment is
        // resumed; any other combination stops it. For example, a pager passing false when the
        // page is swiped away stops the timer, and passing true while resumed restarts it.
        if (shouldAutoUpdate() && isVisibleToUser && isResumed()) {
            startBackgroundRefresh();
        } else {
            stopBackgroundRefresh();
        }
    }

    @Override
    public void onDestroy() {
        // Unsubscribing cancels in-flight loads, so no onDataAvailable runs after destroy. The
        // composite cannot take new loads afterwards.
        if (!subscriptions.isUnsubscribed()) subscriptions.unsubscribe();
        // Hides a spinner that a cancelled load may have left showing.
        hideSpinner();
        super.onDestroy();
    }

    /**
     * Each call shows the spinner and adds one load; onNext or onError hides the spinner again.
     */
    public void loadData() {

        showSpinner();

        subscriptions.add(
                getResponseObservable().map(new Func1<Response, T>() {
                    @Override
                    public T call(Response response) {
                        try {
                            // Every response, whatever its status, goes to DataTypeAdapter.
                            // Exceptions are wrapped by Exceptions.propagate and reach onError.
                            return DataTypeAdapter.responseToType(response, getClazz());
                        }
                        catch (Exception e) {
                            throw Exceptions.propagate(e);
                        }
                    }
                })
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(new Subscriber<T>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable throwable) {
                    hideSpinner();
                    throwable.printStackTrace();
                }

                @Override
                public void onNext(T data) {
                    hideSpinner();
                    onDataAvailable(data);
                }
            })
        );

    }

    /**
     * Builds T through its public constructor that takes a single Node. A missing one throws
     * NoSuchMethodException.
     */
    protected T nodeToType(Node node) throws IllegalAccessException, java.lang.InstantiationException, NoSuchMethodException, InvocationTargetException {
        return getClazz().getConstructor(Node.class).newInstance(node);
    }

    @NonNull
    private Observable<Node> getNodeObservable() {
        // Parses the body as an XML Node, and a read failure gives an empty Node. A non-2xx status
        // shows the error popup on the host activity and also gives an empty Node, so the status
        // never produces an error here.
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
                    Connection connection = new Connection();
                    connection.setErrorCode(response.code());
                    Popup.popup(getActivity(), Connection.errorPopupTitle(response.code()),
                            Connection.errorPopupMessage(connection));
                    return new Node();
                }
            }
        });
    }

    private Observable<Response> getResponseObservable() {
        // Executes the call synchronously on the subscribing thread. On IOException the stack
        // trace is printed and null is emitted as the response.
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
        return getFullUrlObservable().zipWith(
            getDefaultHeadersObservable().zipWith(
                getAdditionalHeadersObservable(),
                new Func2<Map<String, String>, Map<String, String>, Map<String, String>>() {
                    @Override
                    public Map<String, String> call(Map<String, String> stringStringMap, Map<String, String> stringStringMap2) {
                        // Merges into a new map, so neither input map is changed. Additional
                        // headers are put last and win on duplicate names: {A=1} plus {A=2} gives
                        // A=2.
                        HashMap<String, String> map = new HashMap<>();
                        map.putAll(stringStringMap);
                        map.putAll(stringStringMap2);
                        return map;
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

        // Concatenates base, path and id, then adds the default, additional and optional geo query
        // parameters in that order. For example, base B, path /games and id /7 give B/games/7
        // before any query string. zip pairs items one to one, so a hook that emits nothing yields
        // no URL.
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
                // The base URL for the league chosen by resolveLeagueParam is read when the
                // request is built, not when the observable is created.
                return BaseConfig.getBaseUrl(resolveLeagueParam());
            }
        });
    }

    private String resolveLeagueParam() {
        // The fragment's own leagueParam wins. Otherwise a YinzActivity host supplies its override
        // league string, and any other host, or none, gives null.
        if (leagueParam != null) return leagueParam;
        else {
            return (getActivity() != null && getActivity() instanceof YinzActivity) ?
                    ((YinzActivity) getActivity()).getOverrideLeagueString() : null;
        }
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
                // Each load gets its own copy of DEFAULT_HEADERS.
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

    public void showSpinner() {
        // Casts the host to YinzMenuActivity. A different host type throws ClassCastException, and
        // a detached fragment's null activity throws NullPointerException. Both are caught and
        // logged, so loading still proceeds without a spinner.
        try {
            ((YinzMenuActivity) getActivity()).showSpinner();
        } catch (Exception e) {
            DLog.v("This Fragment is not hosted in the YinzMenuActivity class.");
        }
    }

    public void hideSpinner() {
        // Same cast and fallback as showSpinner, so onDestroy and the load callbacks never fail on
        // a host of another type.
        try {
            ((YinzMenuActivity) getActivity()).hideSpinner();
        } catch (Exception e) {
            DLog.v("This Fragment is not hosted in the YinzMenuActivity class.");
        }
    }

}
