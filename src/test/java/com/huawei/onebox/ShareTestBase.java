package com.huawei.onebox;

import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * What the sharing and link tests share: rows of lists and their more popups, handing a result
 * back to the screen that asked for it, the user search screens, and the shares and links the
 * server stand-in holds.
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
        return type.cast(first(view, type::isInstance));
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

    /**
     * Hands the finished screen's result to the one that started it and brings that one to the
     * front again, as Android does.
     */
    protected void returnTo(Activity caller, Activity finished) {
        returnResult(caller, finished);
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

    /** The links the stand-in holds for the node. */
    protected static List<Map<String, Object>> linksOf(long node) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> link : server.links()) {
            if (((Number) link.get("nodeId")).longValue() == node) {
                out.add(link);
            }
        }
        return out;
    }

    /** A file of the owner's (password: the name and 123) with its name as content, shared with the users named. */
    protected static long sharedFile(String owner, String name, String... to) throws Exception {
        String token = token(owner, owner + "123");
        long file = upload(token, server.userId(owner), 0, name, name.getBytes());
        for (String user : to) {
            share(token, server.userId(owner), file, user);
        }
        return file;
    }

    /** On a user search screen: finds the user, picks the row, sends with the message and waits for the screen to close. */
    protected void sendFromSearch(Activity search, String query, String row, String message) {
        type(search, R.id.share_file_search_edittext, query);
        clickRow(search, row);
        click(search, R.id.share_file_search_go_button);
        Dialog dialog = awaitDialog(R.id.share_file_message_edittext);
        ((TextView) dialog.findViewById(R.id.share_file_message_edittext)).setText(message);
        dialog.findViewById(R.id.dialog_message_ok_bt).performClick();
        waitUntil("the search screen to close", search::isFinishing);
    }
}
