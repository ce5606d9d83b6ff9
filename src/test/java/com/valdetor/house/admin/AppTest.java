package com.valdetor.house.admin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.utils.MyStaticData;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.Backend;
import cn.mivorio.house.admin.R;
import okhttp3.Dispatcher;

/**
 * Runs the app as it starts (Application and launcher from the manifest) against the backend
 * stand-in on this machine, which each test starts afresh from the data file; the terminal's
 * address points at this machine too.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static final Backend backend;

    static {
        try {
            backend = Backend.load(Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")));
            backend.start(0);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        String base = "http://127.0.0.1:" + backend.port() + "/app/";
        System.setProperty("house.api", base);
        System.setProperty("house.api.remote", base);
        System.setProperty("house.terminal", "127.0.0.1");
    }

    @Before
    public void freshData() throws Exception {
        JsonObject data = JsonParser.parseString(Files.readString(
                Paths.get(System.getProperty("backend.data", "stubs/backend-data.json")))).getAsJsonObject();
        synchronized (backend) {
            backend.db.entrySet().clear();
            data.entrySet().forEach(e -> backend.db.add(e.getKey(), e.getValue()));
        }
        MyStaticData.isVersionFrist = true;
        MyStaticData.istoLogin = true;
        TaskDBManager.taskList.clear();
        MyStaticData.push_task_id = "";
    }

    /** Lets no request of this test answer into the next one. */
    @After
    public void quiet() {
        Dispatcher requests = OkHttpUtils.getOkHttpClient().dispatcher();
        requests.cancelAll();
        waitFor(() -> requests.queuedCallsCount() + requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** A saved session, as LoginActivity saves it, then the app's start over it. */
    protected static void savedSession(String token, String flagMark) {
        app().getSharedPreferences("valdetor_user_info", 0).edit().putString("access_token", token)
                .putString("flag_mark", flagMark).commit();
        app().onCreate();
    }

    /** The launcher activity of the manifest, started as the system starts it. */
    protected static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    /** Starts the activity an intent names, as the system would. */
    protected static Activity start(Intent intent) {
        // one request at a time, so that replies come back in the order the app asked
        OkHttpUtils.getOkHttpClient().dispatcher().setMaxRequests(1);
        try {
            Class<? extends Activity> c = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(c, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Starts what the app started last; null when it started nothing. */
    protected static Activity next() {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** Runs the main looper until the condition holds (replies come in from the network). */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the replies already on their way arrive. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 700;
        Dispatcher requests = OkHttpUtils.getOkHttpClient().dispatcher();
        waitFor(() -> System.currentTimeMillis() > end && requests.queuedCallsCount() + requests.runningCallsCount() == 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the latest toast; "" when none was shown. */
    protected static String toast() {
        Toast t = ShadowToast.getLatestToast();
        return t == null ? "" : ((TextView) t.getView().findViewById(R.id.toast_text)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    protected static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    /** The texts the screen shows, in order. */
    protected static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
