/*
 * Keeps event buses built on RxJava subjects: one process-wide default bus plus named buses looked
 * up by string. post pushes an object into a bus's subject, and register subscribes an action that
 * receives only non-null objects whose runtime class equals the given type. The default bus wraps
 * a PublishSubject in a SerializedSubject, so subscribers see only events posted after they
 * register. Each supported named bus uses a BehaviorSubject, which replays its latest event to
 * every new subscriber.
 */
package com.belravel.common.android.util;

import java.util.HashMap;

import rx.Subscription;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.subjects.BehaviorSubject;
import rx.subjects.PublishSubject;
import rx.subjects.SerializedSubject;
import rx.subjects.Subject;

public class RxBus {

    public static final String ANALYTICS_BUS = "ANALYTICS_BUS";
    public static final String MODE_UPDATE_BUS = "MODE_UPDATE_BUS";
    /**
     * Volatile so that the double-checked creation in getInstance publishes a fully built bus to
     * other threads.
     */
    private static volatile RxBus sInstance;
    private static HashMap<String, RxBus> namedBuses;

    private final Subject<Object, Object> mSubject;

    private RxBus(){
        mSubject = new SerializedSubject<>(PublishSubject.create());
    }

    private RxBus(Subject<Object, Object> mSubject){
        this.mSubject = mSubject;
    }

    public static RxBus getInstance(){
        if(sInstance == null){
            synchronized (RxBus.class){
                if(sInstance == null){
                    sInstance = new RxBus();
                }
            }
        }
        return sInstance;
    }

    /**
     * Returns the same bus for the same name. Creation runs under the class lock with a second
     * containsKey check, so two racing callers cannot create two buses for one name. Any name
     * other than the two constants throws RuntimeException.
     */
    public static RxBus getNamedInstance(String name) {
        if (namedBuses == null) {
            synchronized (RxBus.class){
                if(namedBuses == null) {
                    namedBuses = new HashMap<>();
                }
            }
        }

        RxBus bus = null;
        if (namedBuses.containsKey(name)) {
            bus = namedBuses.get(name);
        } else {
            synchronized (RxBus.class){
                if (namedBuses.containsKey(name)) {
                    bus = namedBuses.get(name);
                } else {
                    Subject<Object, Object> namedBusSubject = createNamedBusSubject(name);
                    if (namedBusSubject != null) {
                        bus = new RxBus(namedBusSubject);
                        namedBuses.put(name, bus);
                    } else {
                        throw new RuntimeException("UNSUPPORTED NAMED RXBUS " + name);
                    }
                }
            }
        }

        return bus;
    }

    /**
     * Only the two constants map to a subject, and the null return marks the name as unsupported
     * for the caller. A null name throws NullPointerException from the string switch.
     */
    private static Subject<Object, Object> createNamedBusSubject(String name) {
        switch (name) {
            case ANALYTICS_BUS:
                return BehaviorSubject.create();
            case MODE_UPDATE_BUS:
                return BehaviorSubject.create();
        }
        return null;
    }

    public void post(Object o){
        mSubject.onNext(o);
    }

    /**
     * Posts null so that a BehaviorSubject's remembered value becomes null; register filters out
     * nulls, so later subscribers receive nothing on subscribe.
     */
    public void removeLastStickyEvent() {
        mSubject.onNext(null);
    }

    /**
     * Matching is by exact class, so subclasses of eventType are not delivered. The caller must
     * unsubscribe the returned Subscription to stop delivery.
     */
    public <T> Subscription register(Class<T> eventType, Action1<T> action){
        return mSubject
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o != null;
                    }
                })
                .filter(new Func1<Object, Boolean>() {
                    @Override
                    public Boolean call(Object o) {
                        return o.getClass().equals(eventType);
                    }
                }).map(new Func1<Object, T>() {
                    @Override
                    public T call(Object o) {
                        // The previous filter guarantees that o's class equals eventType when this
                        // cast runs.
                        return (T)o;
                    }
                }).subscribe(action);
    }
}
