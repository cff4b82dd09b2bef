/*
 * Clicks each button of both demo menus and checks that the intent they start names the expected
 * screen, that the manifest resolves it, and that the screen builds. A second test gives
 * LogcatActivity an uninstall line directly, then checks the shown text, the toast and the started
 * UninstallActivity.
 */
package com.huawei.sharedrive.sdk.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.huawei.sharedrive.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The demo's menus open their screens; the log watcher opens the uninstall screen. */
public class DemoMenusTest extends DemoTestBase {

    @Test
    public void menusOpenTheirScreens() {
        Activity main = start(MainActivity.class);
        opens(main, R.id.btn_file, SSFActivity.class);
        opens(main, R.id.btn_folder, FolderActivity.class);
        opens(main, R.id.btn_share, ShareActivity.class);
        opens(main, R.id.btn_userer, UserActivity.class);
        opens(main, R.id.btn_async_task, AsyncTaskActivity.class);
        // The second menu is built from the intent the first one started, so its buttons are
        // checked on that screen.
        Activity second = opens(main, R.id.btn_main_test, MainActivityV2.class);
        opens(second, R.id.btn_file, SSFActivityV2.class);
        opens(second, R.id.btn_folder, FolderActivityV2.class);
        opens(second, R.id.btn_share, ShareActivity.class);
        opens(second, R.id.btn_sharev2_test, ShareActivityV2.class);
        opens(second, R.id.btn_link, LinkActivityV2.class);
        opens(second, R.id.btn_userer, UserActivityV2.class);
        opens(second, R.id.btn_async_task, AsyncTaskActivity.class);
    }

    /**
     * Returns the opened screen so that a menu it leads to can be clicked in turn.
     */
    private static Activity opens(Activity menu, int button, Class<? extends Activity> screen) {
        click(menu, button);
        return started(menu, screen);
    }

    /** Starts the screen that the last one asked for, which the manifest must name. */
    private static Activity started(Activity from, Class<? extends Activity> screen) {
        // Takes the next started intent in order, so each click must be followed by exactly one
        // check.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // A null resolution means the manifest does not declare the screen.
        assertNotNull(screen.getName(), from.getPackageManager().resolveActivity(intent, 0));
        // Building the screen with the same intent runs its full setup, so a crash in its creation
        // fails the test.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * LogcatScanner reads the output of the "logcat" command, which this host lacks; the line it
     * would hand on is given to the screen directly.
     */
    @Test
    public void uninstallLineOpensUninstallScreen() {
        LogcatActivity screen = start(LogcatActivity.class);
        // The line names this app's package as the target of the delete action.
        String line = "I/ActivityManager: START u0 {act=android.intent.action.DELETE dat=package:"
                + screen.getPackageName() + "}";
        screen.handleNewLine(line);
        // Idles the main looper so that work the screen posted runs before the checks.
        idle();
        assertTrue(((TextView) screen.findViewById(R.id.txtInfo)).getText().toString().contains(line));
        assertEquals("uninstalled", ShadowToast.getTextOfLatestToast());
        started(screen, UninstallActivity.class);
    }
}
