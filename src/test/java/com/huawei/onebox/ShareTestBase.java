package com.huawei.onebox;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowDialog;

/**
 * What the sharing and link tests share: rows of lists and their more popups, handing a result
 * back to the screen that asked for it, and the other user's side set up through the server
 * stand-in's HTTP API.
 */
public abstract class ShareTestBase extends AppTestBase {

    // ---- driving the screens ----

    /** Opens the row's more popup in a list and clicks one of its actions. */
    protected void moreAction(Activity activity, String name, int action) {
        View row = waitForRow(activity, name);
        row.findViewById(R.id.item_more_ll).performClick();
        idle();
        popupClick(action);
    }

    /** Clicks a view of the popup window shown last. */
    protected void popupClick(int id) {
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
        idle();
    }

    protected <T extends Activity> T openFromMore(Activity activity, String name, int action, Class<T> type) {
        moreAction(activity, name, action);
        return awaitActivity(type);
    }

    /** Clicks the list row that shows the text, as a tap on it would. */
    protected void clickRow(Activity activity, String name) {
        View row = waitForRow(activity, name);
        AbsListView list = (AbsListView) row.getParent();
        list.performItemClick(row, list.getPositionForView(row), list.getItemIdAtPosition(list.getPositionForView(row)));
        idle();
    }

    /** The positions of the rows showing the texts, in their list. */
    protected List<Integer> positions(Activity activity, String... names) {
        List<Integer> out = new ArrayList<>();
        for (String name : names) {
            View row = waitForRow(activity, name);
            out.add(((ViewGroup) row.getParent()).indexOfChild(row));
        }
        return out;
    }

    /** Waits for the list row that shows the text, scrolling the lists down as a person would. */
    protected View waitForRow(Activity activity, String name) {
        View[] found = new View[1];
        waitUntil("a row " + name, () -> {
            found[0] = row(activity, name);
            if (found[0] == null) {
                scroll(activity.getWindow().getDecorView());
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Scrolls each shown list on by half its height, or back to its top at its end. */
    private static void scroll(View view) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            if (list.canScrollList(1)) {
                list.scrollListBy(list.getHeight() / 2);
            } else {
                list.setSelection(0);
            }
        } else if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                scroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Pulls a list down from its top and lets go, as a person asks for a refresh. */
    protected void pullDown(View list) {
        long start = SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, x, 10, 0));
        for (int i = 1; i <= 20; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(start, start + i * 10, MotionEvent.ACTION_MOVE, x, 10 + i * 40, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(start, start + 300, MotionEvent.ACTION_UP, x, 810, 0));
        idle();
    }

    /** The first shown view of the type in the tree. */
    protected static <T extends View> T find(View view, Class<T> type) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row of the screen that shows the text, or null. */
    protected static View row(Activity activity, String text) {
        return row(activity.getWindow().getDecorView(), text);
    }

    private static View row(View view, String text) {
        if (view instanceof AbsListView) {
            AbsListView list = (AbsListView) view;
            for (int i = 0; i < list.getChildCount(); i++) {
                if (shows(list.getChildAt(i), text)) {
                    return list.getChildAt(i);
                }
            }
        }
        if (view instanceof ViewGroup && view.getVisibility() == View.VISIBLE) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View r = row(group.getChildAt(i), text);
                if (r != null) {
                    return r;
                }
            }
        }
        return null;
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The texts of the rows of a list view, one joined string per row. */
    protected static List<String> listed(Activity activity, int listId) {
        AbsListView list = activity.findViewById(listId);
        assertNotNull(list);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            List<String> texts = new ArrayList<>();
            collect(list.getChildAt(i), texts);
            out.add(String.join(" | ", texts));
        }
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    // ---- the other side's data, through the stand-in's HTTP API ----

    private static final ObjectMapper JSON = new ObjectMapper();

    static String token(String user, String password) throws Exception {
        return api("POST", "/uam/api/v2/login", null, map("loginName", user, "password", password)).path("token").asText();
    }

    static long folder(String token, long owner, long parent, String name) throws Exception {
        return api("POST", "/ufm/api/v2/folders/" + owner, token, map("name", name, "parent", parent)).path("id").asLong();
    }

    static long upload(String token, long owner, long parent, String name, byte[] bytes) throws Exception {
        JsonNode pre = api("PUT", "/ufm/api/v2/files/" + owner, token,
                map("name", name, "parent", parent, "size", bytes.length, "md5", "x" + System.nanoTime()));
        return send("PUT", new URL(pre.path("uploadUrl").asText()), null, bytes).path("id").asLong();
    }

    static void share(String token, long owner, long node, String toLogin) throws Exception {
        api("PUT", "/ufm/api/v2/shareships/" + owner + "/" + node, token,
                map("sharedUser", map("sharedUserLoginName", toLogin)));
    }

    static JsonNode api(String method, String path, String token, Object body) throws Exception {
        return send(method, new URL("http://127.0.0.1:" + server.getPort() + path), token,
                body == null ? null : JSON.writeValueAsBytes(body));
    }

    private static JsonNode send(String method, URL url, String token, byte[] body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) url.openConnection();
        c.setRequestMethod(method);
        if (token != null) {
            c.setRequestProperty("Authorization", token);
        }
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body);
            }
        }
        int status = c.getResponseCode();
        try (InputStream in = status < 300 ? c.getInputStream() : c.getErrorStream()) {
            ByteArrayOutputStream all = new ByteArrayOutputStream();
            if (in != null) {
                in.transferTo(all);
            }
            String text = all.toString(StandardCharsets.UTF_8);
            assertTrue(method + " " + url + ": " + status + " " + text, status < 300);
            return text.isEmpty() ? JSON.createObjectNode() : JSON.readTree(text);
        }
    }

    private static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /**
     * Hands the finished screen's result to the one that started it and brings that one to the
     * front again, as Android does.
     */
    protected void returnTo(Activity caller, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                shadowOf(finished).getResultIntent());
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(caller);
        idle();
    }

    /** The user ids the stand-in has the node shared with. */
    protected static List<Long> recipients(long node) {
        List<Long> out = new ArrayList<>();
        for (Map<String, Object> share : server.shares()) {
            if (((Number) share.get("nodeId")).longValue() == node) {
                out.add(((Number) share.get("sharedUserId")).longValue());
            }
        }
        return out;
    }

    /** Waits (bounded) for a dialog to show, and returns it. */
    protected Dialog awaitDialog(int viewId) {
        waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(viewId) != null);
        return ShadowDialog.getLatestDialog();
    }
}
