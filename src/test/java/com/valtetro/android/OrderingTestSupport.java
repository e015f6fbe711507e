package com.valtetro.android;

import android.app.Application;
import android.preference.PreferenceManager;

import com.belravel.stubs.orderingbackend.OrderingBackend;
import com.braintreepayments.api.CardGateway;
import com.valtetro.android.configuration.ConfigurationManager;
import com.valtetro.android.data.User;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

/**
 * Starts the ordering backend replacement on localhost with the seed catalogue, points the module's
 * backend URL setting at it and initialises the module (configuration download) the way a host app does.
 */
public abstract class OrderingTestSupport {
    public static final String API_KEY = "test-key";

    protected OrderingBackend backend;
    public Application app;

    @Before
    public void startBackend() throws Exception {
        // spinners report a selection as Android does (after layout), not at once
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // Retrofit tells Android by the VM's name; on it, callbacks come on the main thread
        vmName = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        app = RuntimeEnvironment.getApplication();
        resetStatics();
        CardGateway.setApproving(false);
        backend = new OrderingBackend(new File(getClass().getResource("/ordering/seed.json").toURI()), 0);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("ordering_api_base_url", backend.apiUrl()).commit();
    }

    private String vmName;

    @After
    public void stopBackend() {
        System.setProperty("java.vm.name", vmName);
        System.clearProperty("robolectric.useRealSpinnerSelection");
        backend.stop();
        CardGateway.setApproving(false);
    }

    /** The module keeps its session in statics; each test starts from a fresh one. */
    private static void resetStatics() throws Exception {
        for (String[] f : new String[][]{{"com.valtetro.android.AppetizeSession", "mSession"},
                {"com.valtetro.android.configuration.ConfigurationManager", "mManager"}}) {
            java.lang.reflect.Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        AppUtil.clearIntentExtraData();
        // bound to this test's application at once, before a late callback of an earlier test can
        AppetizeSession.getInstance(RuntimeEnvironment.getApplication());
        ConfigurationManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /** Runs the main looper until the condition holds (the backend answers on OkHttp's threads). */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // let the clock run, so that layout passes and delayed posts happen too
            shadowOf(getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            Thread.sleep(10);
        }
        shadowOf(getMainLooper()).idle();
    }

    /** Initialises the module with the test API key and waits for the configuration. */
    public void initModule() throws Exception {
        final boolean[] done = new boolean[2];
        AppetizeSession.initAppetize(app, API_KEY, false, new AppetizeSession.InitializationCallback() {
            @Override
            public void onSuccess(android.content.Context context) {
                done[0] = true;
                done[1] = true;
            }

            @Override
            public void onFailure(android.content.Context context, int reason) {
                done[0] = true;
            }
        });
        waitFor(() -> done[0]);
        assertTrue("configuration download failed", done[1]);
    }

    /** Signs a new user up through the module and returns it, as stored on the device. */
    protected User signUp(String email) throws Exception {
        final boolean[] done = new boolean[2];
        AppetizeSession.registerUserWithParameters(email, "secret123", null, "Pat Doe", app, "1",
                new User.UserLoginResponseHandler() {
                    @Override
                    public void onSuccess(User user) {
                        done[0] = true;
                        done[1] = true;
                    }

                    @Override
                    public void onFailure(Throwable error, String message) {
                        done[0] = true;
                    }
                });
        waitFor(() -> done[0]);
        assertTrue("sign up failed", done[1]);
        return new User(app);
    }

    protected static ConfigurationManager config(Application app) {
        return ConfigurationManager.getInstance(app);
    }
}
