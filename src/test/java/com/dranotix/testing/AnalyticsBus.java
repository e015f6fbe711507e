package com.dranotix.testing;

import com.belravel.common.android.util.RxBus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Subscription;
import rx.functions.Action1;

/** Records the events of the given classes that the app posts on its analytics bus. */
public final class AnalyticsBus {
    /**
     * A synchronized list, because the bus may deliver events on threads other than the test
     * thread.
     */
    public final List<Object> events = Collections.synchronizedList(new ArrayList<>());
    private final List<Subscription> subscriptions = new ArrayList<>();

    public AnalyticsBus(Class<?>... eventClasses) {
        for (Class<?> eventClass : eventClasses) {
            @SuppressWarnings("unchecked")
            Class<Object> type = (Class<Object>) eventClass;
            // One subscription per event class; each is kept so stop() can end it.
            subscriptions.add(RxBus.getNamedInstance(RxBus.ANALYTICS_BUS).register(type, new Action1<Object>() {
                @Override public void call(Object event) { events.add(event); }
            }));
        }
        events.clear(); // the bus replays its latest event to new subscribers
    }

    public Object last() {
        return events.isEmpty() ? null : events.get(events.size() - 1);
    }

    /**
     * Call after each test: the named bus is shared, and live subscriptions would go on filling
     * this list.
     */
    public void stop() {
        for (Subscription subscription : subscriptions) {
            subscription.unsubscribe();
        }
    }
}
