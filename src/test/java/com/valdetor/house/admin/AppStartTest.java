/*
 * Checks how the app starts: the screen it ends on with and without a saved session, which tab
 * shows first and which requests it sends, back-key handling between tabs, the tab badge tied to
 * the pushed-task list, and the upgrade prompt. recordRequests swaps the OkHttpUtils client for
 * one whose interceptor stores each request path below /app/, so a test can assert that a request
 * was or was not sent. A tab counts as shown when its fragment in MainActivity's fragment manager
 * is not hidden.
 */
package com.valdetor.house.admin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;

import com.valdetor.house.admin.sqlite.TaskDBManager;
import com.valdetor.house.admin.views.MyPromptDialog;
import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import cn.mivorio.house.admin.R;
import okhttp3.OkHttpClient;

public class AppStartTest extends AppTest {

    /**
     * The interceptor adds to this list on OkHttp's threads while the test reads it on the main
     * thread. JUnit builds a new instance for each test, so the list starts empty.
     */
    private final List<String> asked = new CopyOnWriteArrayList<>();

    /** Keeps the path of every request the app sends from now on. */
    private void recordRequests() {
        OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(chain -> {
            // Strips the base path, e.g. /app/renderController/selectRenders is stored as
            // renderController/selectRenders. This must run before launch so that start() sets its
            // one-request limit on the new client's dispatcher.
            asked.add(chain.request().url().encodedPath().substring("/app/".length()));
            return chain.proceed(chain.request());
        }).build());
    }

    private static MainActivity landlordMain() {
        savedSession("landlord-session", "1");
        return (MainActivity) launch();
    }

    private static boolean shown(MainActivity main, int fragment) {
        // Visibility is read from the fragment manager, because hidden fragments keep their views.
        return !main.getSupportFragmentManager().findFragmentById(fragment).isHidden();
    }

    @Test
    public void withoutSessionTheAppEndsOnSignIn() {
        launch();
        waitFor(() -> shadowOf(app()).peekNextStartedActivity() != null);
        assertTrue(next() instanceof LoginActivity);
        // Lets every pending reply arrive, so nothing else may be started after the login screen.
        settle();
        assertNull(next());
    }

    @Test
    public void withSessionItShowsTheTabsAndLoadsTheFirst() {
        savedSession("landlord-session", "1");
        recordRequests();
        MainActivity main = (MainActivity) launch();
        // Waits for the first tab's request before settling. The mine tab's request must never go
        // out, because that tab was not opened.
        waitFor(() -> asked.contains("renderController/selectRenders"));
        settle();
        assertNull(next());
        assertTrue(texts(main.findViewById(R.id.layout1).getRootView()).endsWith("租客\n写卡任务\n我的\n"));
        assertTrue(shown(main, R.id.main_fragment1));
        assertFalse(shown(main, R.id.main_fragment2) || shown(main, R.id.main_fragment3));
        assertFalse(asked.contains("ownerReport/ownerMine"));
    }

    @Test
    public void withoutThePhoneStatePermissionItStillShowsTheTabs() {
        // Denies READ_PHONE_STATE on the telephony shadow before the app starts.
        shadowOf(app().getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
        assertTrue(texts(landlordMain().findViewById(R.id.layout1).getRootView()).endsWith("租客\n写卡任务\n我的\n"));
    }

    @Test
    public void tabsSwitchAndBackReturnsToTheFirstThenLeaves() {
        MainActivity main = landlordMain();
        main.findViewById(R.id.layout3).performClick();
        settle();
        assertTrue(shown(main, R.id.main_fragment3));
        assertFalse(shown(main, R.id.main_fragment1));
        assertEquals(main.getResources().getColor(R.color.tab_text_press), ((android.widget.TextView) main.findViewById(R.id.text3)).getCurrentTextColor());
        // The first back from another tab returns to tab one without finishing; the second back
        // finishes the activity.
        back(main);
        assertTrue(shown(main, R.id.main_fragment1));
        assertFalse(shown(main, R.id.main_fragment3) || main.isFinishing());
        back(main);
        assertTrue(main.isFinishing());
    }

    private static void back(Activity activity) {
        // Both down and up are sent, as a real key press would send them.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    @Test
    public void theRedDotShowsWhilePushedTasksAreKept() {
        try {
            // taskList is static, so the finally block clears it for later tests even when an
            // assertion fails.
            TaskDBManager.taskList.add("41");
            assertEquals(View.VISIBLE, landlordMain().findViewById(R.id.my_tab_dot).getVisibility());
            TaskDBManager.taskList.clear();
            assertEquals(View.GONE, launch().findViewById(R.id.my_tab_dot).getVisibility());
        } finally {
            TaskDBManager.taskList.clear();
        }
    }

    private static List<Dialog> offers() {
        List<Dialog> offers = new ArrayList<>(ShadowDialog.getShownDialogs());
        offers.removeIf(d -> !(d instanceof MyPromptDialog));
        return offers;
    }

    @Test
    public void aNewerVersionIsOfferedAtTheFirstStartOnly() {
        // freshData resets MyStaticData.isVersionFrist before each test. If the prompt count stays
        // at one, the second launch did not offer the version again.
        backend.db.add("version", com.google.gson.JsonParser.parseString(
                "{\"version\":\"1.1\",\"forceUpgrade\":\"0\",\"content\":\"<p>新功能</p>\",\"url\":\"http://127.0.0.1/a.apk\"}"));
        landlordMain();
        waitFor(() -> offers().size() == 1);
        assertTrue(texts(offers().get(0).getWindow().getDecorView()).contains("发现新版本"));
        launch();
        settle();
        assertEquals(1, offers().size());
    }
}
