/*
 * Robolectric tests of the GoogleAnalytics unit of Voltron against a local TicketingServer whose
 * hits() lists the parameters of each request it received. setUp initializes Voltron with the
 * server URL and a production-endpoint GoogleAnalytics, and purchase() builds the query map of one
 * purchase. The tests send that map with trackData and check the recorded parameters and the reuse
 * of the client id. They also check the failure callback, the builder's required-field check and
 * the error when no analytics unit is registered.
 */
package com.dranotix.voltron;

import android.app.Application;

import com.belravel.stubs.ticketing.TicketingServer;
import com.dranotix.testing.Wait;
import com.dranotix.voltron.datamodel.query.GoogleAnalyticsQuery;
import com.dranotix.voltron.exception.InitializationException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class GoogleAnalyticsTest {
    private TicketingServer server;
    private Application app;
    /**
     * Holds "sent" after a success or the NetworkFailure after a failure; null means no callback
     * yet.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private final NetworkCallback<Object> callback = new NetworkCallback<Object>() {
        @Override public void onSuccess(Object result) { outcome.set("sent"); }
        @Override public void onFail(NetworkFailure error) { outcome.set(error); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TicketingServer(0);
        Voltron.initialize(app, server.baseUrl(), new GoogleAnalytics(GoogleAnalytics.Endpoint.ENDPOINT_PRODUCTION));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Map<String, String> purchase() {
        Map<Integer, String> dimensions = new HashMap<>();
        dimensions.put(1, "E1");
        // Dimension 2 has a null value, and the first test expects it to be left out of the hit,
        // with no cd2 key.
        dimensions.put(2, null);
        // The revenue of 52.5 equals quantity 2 times unit price 25.0, plus fees of 2.5.
        return GoogleAnalyticsQuery.builder().setIsTestEvent(false).setTransactionID("T-1").setTransactionRevenue(52.5)
                .setCurrencyCode("USD").setCustomDimensionsMap(dimensions)
                .setProducts(Collections.singletonList(GoogleAnalyticsQuery.Product.builder().setProductName("Home Opener")
                        .setProductID("E1").setUnitPrice(25.0).setQuantity(2).setMajorCategory("Sports")
                        .setTicketType("Adult").setFees(2.5).build()))
                .build().queryMap();
    }

    @Test
    public void aPurchaseHitReachesTheAnalyticsEndpoint() throws Exception {
        GoogleAnalytics.getInstance().trackData(purchase()).execute(callback);
        Wait.until(() -> outcome.get() != null);
        assertEquals("sent", outcome.get());
        Map<String, String> hit = server.hits().get(0);
        // tid comes from the production endpoint chosen in setUp.
        assertEquals("YOUR_PRODUCTION_PROPERTY_ID", hit.get("tid"));
        assertEquals("T-1", hit.get("ti"));
        assertEquals("52.5", hit.get("tr"));
        // Product fields are numbered by position: pr1 is the first product, with nm for its name
        // and qt for its quantity.
        assertEquals("Home Opener", hit.get("pr1nm"));
        assertEquals("2", hit.get("pr1qt"));
        assertEquals("E1", hit.get("cd1"));
        assertFalse(hit.containsKey("cd2"));
        // cn is the app label and the package name joined by an underscore.
        assertEquals(app.getPackageManager().getApplicationLabel(app.getApplicationInfo()) + "_" + app.getPackageName(), hit.get("cn"));

        // the client id is made once and kept
        GoogleAnalytics.getInstance().trackData(purchase()).execute(callback);
        // outcome is already set from the first send, so the wait is on the hit count instead,
        // which makes sure the second hit was recorded before it is read.
        Wait.until(() -> server.hits().size() == 2);
        assertEquals(hit.get("cid"), server.hits().get(1).get("cid"));
    }

    @Test
    public void failuresAndMisuseAreReported() throws Exception {
        // With the server stopped the request cannot connect, and the callback receives a
        // NetworkFailure that carries a message.
        server.stop();
        GoogleAnalytics.getInstance().trackData(purchase()).execute(callback);
        Wait.until(() -> outcome.get() != null);
        assertNotNull(((NetworkFailure) outcome.get()).getMessage());

        try {
            GoogleAnalyticsQuery.Product.builder().setProductName("Home Opener").build();
            fail();
        } catch (IllegalStateException expected) {
            // The builder names every required property it lacks in one message.
            assertEquals("Missing required properties: productID unitPrice quantity majorCategory ticketType fees", expected.getMessage());
        }

        // Reinitializing Voltron without a GoogleAnalytics unit makes getInstance throw
        // InitializationException.
        Voltron.initialize(app, server.baseUrl());
        try {
            GoogleAnalytics.getInstance();
            fail();
        } catch (InitializationException expected) {
            // no analytics unit registered
        }
    }
}
