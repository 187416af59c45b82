package com.telvodex.os.kswidget;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;

import balance.BalanceBackend;

/** Shared set-up: the signed-in accounts, cached balances, bound widgets and the backend. */
public class Fixtures {

    public static final String GSM_TOKEN = "gsm-demo";
    public static final String FTTB_TOKEN = "fttb-demo";
    public static final String GSM_ACCOUNT = "+380671234567";
    public static final String TARIFF = "{\"errorCode\":0,\"errorMsg\":null,\"value\":\"Smart\"}";

    /**
     * Static, so every addWidget call takes a new id, starting at 1.
     */
    static int nextWidgetId = 1;

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    public static SharedPreferences creds() {
        return app().getSharedPreferences(PrefHelper.EXT_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    /** Stores a token and an account the way the web bridge does. */
    public static void login(int type, String token) {
        // Type 0 is GSM, any other value FTTB; the account key stored differs with the type.
        creds().edit().putString(type == 0 ? "gsm_token" : "fttb_token", token)
                .putString(type == 0 ? "gsm_key" : "fttb_key", type == 0 ? GSM_ACCOUNT : "1234567").commit();
    }

    /** A successful refresh of the past, in the shapes that Test.java shows. */
    public static void cache(int type, long successTime) {
        // The next update time is one hour ahead (3600000 ms), so the cached account is not due
        // yet.
        PrefHelper.saveSuccess(type == 0 ? Test.balanceGsm : Test.balanceFttb, type == 0 ? Test.bonusGsm : Test.bonusFttb,
                TARIFF, System.currentTimeMillis() + 3600000, app(), type);
        // Written after saveSuccess, so the given success time is the one that stays stored.
        app().getSharedPreferences(PrefHelper.PREF_NAME, Context.MODE_PRIVATE).edit()
                .putLong(type == 0 ? PrefHelper.GSM_SUCCESS_TIME : PrefHelper.FTTB_SUCCESS_TIME, successTime).commit();
    }

    public static void checkAll(int widgetId) {
        // Checks 0 to 4; they stay pending until saveFromPendingSettings stores them.
        for (int i = 0; i < 5; i++) {
            PrefHelper.setExtCheck(widgetId, i, true);
        }
        PrefHelper.saveFromPendingSettings(app());
    }

    /** Binds a widget of the provider, as the home screen does when it is placed. */
    public static int addWidget(Class<? extends CustomProvider> provider) {
        AppWidgetProviderInfo info = new AppWidgetProviderInfo();
        info.provider = new ComponentName(app(), provider);
        // The layout comes from a fresh provider instance, so each provider needs a no-argument
        // constructor.
        info.initialLayout = ReflectionHelpers.callConstructor(provider).getLayoutId();
        int id = nextWidgetId++;
        shadowOf(AppWidgetManager.getInstance(app())).addBoundWidget(id, info);
        return id;
    }

    public static View widgetView(int widgetId) {
        return shadowOf(AppWidgetManager.getInstance(app())).getViewFor(widgetId);
    }

    public static CustomProvider provider(int widgetId) {
        try {
            // A new instance is built from the bound class name, sharing no state with the one
            // that drew the widget.
            return (CustomProvider) Class.forName(AppWidgetManager.getInstance(app()).getAppWidgetInfo(widgetId).provider.getClassName())
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }

    /** The backend's account data: a copy of stubs/backend/accounts.txt that a test may change. */
    public static Path data;

    /** Starts the backend replacement on a free port and points the app at it. */
    public static BalanceBackend backend() throws IOException {
        // A temporary copy, so one test's edits never reach the stub file or other tests.
        data = Files.createTempFile("accounts", ".txt");
        Files.copy(Paths.get("stubs/backend/accounts.txt"), data, StandardCopyOption.REPLACE_EXISTING);
        BalanceBackend backend = new BalanceBackend(0, data);
        // ServiceHelper reads its base URL from this key, which points it at the local backend.
        creds().edit().putString(PrefHelper.EXT_API_URL, "http://127.0.0.1:" + backend.port() + "/").commit();
        return backend;
    }

    /** Runs the backend replacement around each test. */
    public static class Backend extends ExternalResource {
        public BalanceBackend backend;

        @Override
        protected void before() throws IOException {
            backend = backend();
        }

        @Override
        protected void after() {
            // Runs after every test, failed or not, so the port is freed.
            backend.stop();
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds: work of other threads posts back to it. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Deadline of 20000 ms with 10 ms between polls; idling first lets results posted from
        // other threads be drawn before the check.
        for (long end = System.currentTimeMillis() + 20000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
        }
        throw new AssertionError("timed out");
    }
}
