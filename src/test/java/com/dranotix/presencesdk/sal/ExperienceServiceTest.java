/*
 * Robolectric tests of ExperienceService against a local TicketingServer. They cover fetching
 * event infos for upgrade offers, building the launch intent and web view of an experience, the
 * SSO headers from ExpRequestUtil, the eligibility window and the error path. setUp registers an
 * offer for event E1, points ConfigManager at the server and gives PresenceSDK an experience
 * configuration. The listener stores whatever the service reports last in outcome, either the list
 * of responses or an error message, and the tests poll outcome through Wait.until.
 */
package com.dranotix.presencesdk.sal;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.belravel.stubs.ticketing.TicketingServer;
import com.dranotix.presencesdk.ExperienceConfiguration;
import com.dranotix.presencesdk.PresenceSDK;
import com.dranotix.presencesdk.login.ConfigManager;
import com.dranotix.testing.Wait;
import com.zenritor.android.ExperienceSDK;
import com.zenritor.android.activities.ExperienceWebViewActivity;
import com.zenritor.android.model.PaymentProcessor;
import com.zenritor.android.model.TicketSystem;
import com.zenritor.android.model.UserInfo;
import com.zenritor.android.model.api.EventInfoResponse;
import com.zenritor.android.requests.WebViewRequest;
import com.zenritor.android.utils.ExpRequestUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ExperienceServiceTest {
    private TicketingServer server;
    private Application app;
    /**
     * Null means no callback yet, which is what the waits check. JUnit builds a new test instance
     * per test method, so each test starts with an empty reference.
     */
    private final AtomicReference<Object> outcome = new AtomicReference<>();
    private final ExperienceService.ExperienceServiceListener listener = new ExperienceService.ExperienceServiceListener() {
        @Override public void onEventInfosResult(List<EventInfoResponse> eventInfoResponses) { outcome.set(eventInfoResponses); }
        @Override public void onExperienceError(String message) { outcome.set(message); }
    };

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new TicketingServer(0);
        server.addExperienceOffer("E1", true);
        ConfigManager.setServiceUrl(server.baseUrl());
        // app-1 and nba from this configuration reappear as the appId and utm_source query
        // parameters of the launch URL in the first test.
        PresenceSDK.getPresenceSDK(app).setExperienceConfiguration(new ExperienceConfiguration.Builder("knicks", "app-1", "Knicks", "nba")
                .setApiKey("exp-key").setSsoSigningKey("signing-key").setApiVersion("2").build());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void experienceOffersAreFetchedAndTheExperienceOpens() throws Exception {
        ExperienceService service = new ExperienceService(ExperienceSDK.sharedExperienceSDK(), "fan@example.org", "ACC1");
        service.setListener(listener);
        // Only E1 has a registered offer, so asking for E1 and E9 should give a single response,
        // for E1.
        service.getEventInfos(Arrays.asList("E1", "E9"), TicketSystem.HOST);
        Wait.until(() -> outcome.get() != null);
        @SuppressWarnings("unchecked")
        List<EventInfoResponse> offers = (List<EventInfoResponse>) outcome.get();
        assertEquals(1, offers.size());
        assertEquals("E1", offers.get(0).getEventId());
        assertTrue(offers.get(0).hasUpgradesAvailable());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        UserInfo fan = new UserInfo("Ann Fan", "fan@example.org", "5550100", PaymentProcessor.STRIPE, "cus_1");
        fan.setUserAccountId("ACC1");
        fan.setNonce("n-1");
        WebViewRequest request = new WebViewRequest();
        request.addQueryParam("eventId", "E1");
        request.addQueryParam("app", "false");
        // Robolectric records the intent started from host instead of launching it, so the next
        // lines can read its URL extra.
        service.launchExperienceActivity(host, ExperienceSDK.sharedExperienceSDK(), fan, request);
        Intent opened = shadowOf(host).getNextStartedActivity();
        Uri page = Uri.parse(opened.getStringExtra(ExperienceWebViewActivity.EXTRA_URL));
        // The URL carries the two query params added to the request, together with appId and
        // utm_source taken from the configuration.
        assertEquals("/upgrade", page.getPath());
        assertEquals("false", page.getQueryParameter("app"));
        assertEquals("app-1", page.getQueryParameter("appId"));
        assertEquals("nba", page.getQueryParameter("utm_source"));
        assertEquals("E1", page.getQueryParameter("eventId"));

        // The recorded intent is used to build ExperienceWebViewActivity by hand so that its
        // WebView can be inspected; the WebView is expected as the first child of the content
        // frame.
        ExperienceWebViewActivity experience = Robolectric.buildActivity(ExperienceWebViewActivity.class, opened).setup().get();
        WebView web = (WebView) ((ViewGroup) experience.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(page.toString(), shadowOf(web).getLastLoadedUrl());
        // These are the extra headers of the last loadUrl call. The email comes from the UserInfo,
        // and the processor STRIPE is sent lower-cased as stripe.
        Map<String, String> headers = shadowOf(web).getLastAdditionalHttpHeaders();
        assertEquals("fan@example.org", headers.get("X-EXP-EMAIL"));
        assertEquals("stripe", headers.get("X-EXP-PAYMENT-PROCESSOR-ID"));
        assertTrue(headers.containsKey("X-EXP-SSO-TOKEN"));
    }

    @Test
    public void ssoHeadersNeedEveryFieldAndErrorsReachTheListener() throws Exception {
        // With TicketSystem.EMPTY and no nonce, the SSO token and external-ticket-system headers
        // are left out, while the payment processor header is still sent.
        UserInfo fan = new UserInfo("order-1", "E1", "ACC1", TicketSystem.EMPTY, PaymentProcessor.BRAINTREE, null);
        fan.setEmail("fan@example.org");
        Map<String, String> headers = ExpRequestUtil.buildHeaders(fan);
        assertFalse(headers.containsKey("X-EXP-SSO-TOKEN"));
        assertFalse(headers.containsKey("X-EXP-EXTERNAL-TICKET-SYSTEM"));
        assertEquals("braintree", headers.get("X-EXP-PAYMENT-PROCESSOR-ID"));
        fan.setNonce("n-1");
        headers = ExpRequestUtil.buildHeaders(fan);
        // Once the nonce is set, the SSO token and cnonce headers both appear.
        assertTrue(headers.containsKey("X-EXP-SSO-TOKEN") && headers.containsKey("X-EXP-CNONCE"));

        Date now = new Date();
        // A window from one minute ago to one minute ahead contains the present and is eligible; a
        // window that ended a minute ago is not.
        assertTrue(ExperienceService.isEligible(new Date(now.getTime() - 60000), new Date(now.getTime() + 60000)));
        assertFalse(ExperienceService.isEligible(new Date(now.getTime() - 120000), new Date(now.getTime() - 60000)));

        // Stopping the server first makes the request fail, so the listener receives the fixed
        // error message instead of a list.
        server.stop();
        ExperienceService service = new ExperienceService(ExperienceSDK.sharedExperienceSDK(), "fan@example.org", "ACC1");
        service.setListener(listener);
        service.getEventInfos(Arrays.asList("E1"), TicketSystem.HOST);
        Wait.until(() -> outcome.get() != null);
        assertEquals("Experience request failed", outcome.get());
    }
}
