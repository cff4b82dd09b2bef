/*
 * Boots the app under Robolectric and registers the app's cloud-drive service binder, so that
 * screens which bind it get connected. It then launches either the launcher activity or the class
 * named by the start.activity property. After that it follows up to ten activities that the app
 * starts by itself. Each hop goes through launch, which runs the full activity setup and then
 * idles the main looper for two seconds so delayed posts can run. The last activity's visible
 * texts are printed, and its decor view, with animations cleared, is drawn into a bitmap and
 * written as a PNG.
 */
package com.huawei.onebox;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.onebox.service.CloudDriveService;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric is the app's host here. It boots the app from the manifest, starts the
 * LAUNCHER activity (or the one named by -Dstart.activity), follows the screens the app opens
 * itself, then prints the screen it reached and writes a PNG of it (target/start.png).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        // the host's part Robolectric leaves out: binding the app's service for the screens that bind it
        Application app = RuntimeEnvironment.getApplication();
        // The binder comes from a freshly created service instance; Robolectric hands it to any
        // bindService call for that component.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, CloudDriveService.class),
                Robolectric.buildService(CloudDriveService.class).create().get().onBind(new Intent()));
        String name = System.getProperty("start.activity", "");
        // An empty property selects the package manager's launcher intent. Any other value becomes
        // an explicit intent for that class name in this package. launch needs an intent that
        // names a component either way.
        Intent intent = name.isEmpty()
                ? RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName())
                : new Intent().setClassName(RuntimeEnvironment.getApplication(), name);
        Activity activity = launch(intent);
        // Each getNextStartedActivity call pops one recorded start. Each screen is replaced by the
        // one it opened, and the loop stops at the first screen that opens nothing or after ten
        // hops.
        for (int i = 0; i < 10; i++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next == null) {
                break;
            }
            activity = launch(next);
        }
        View root = activity.getWindow().getDecorView();
        StringBuilder texts = new StringBuilder();
        collectTexts(root, texts);
        System.out.println("Screen: " + activity.getClass().getName() + texts);
        // The size comes from the decor view after setup and idling. createBitmap throws if the
        // width or height is zero.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        endAnimations(root);
        root.draw(new Canvas(bitmap));
        // The start.png property overrides the path. A relative path resolves against the working
        // directory, which is why the absolute path is printed.
        File png = new File(System.getProperty("start.png", "target/start.png"));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    private static Activity launch(Intent intent) throws Exception {
        // The component's class is loaded by name, so the intent must be explicit. setup drives
        // the activity through create, start, resume and visible.
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                .setup().get();
        // Two seconds of looper time let posted work such as a splash delay run, and that work may
        // record the next activity to start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return activity;
    }

    /** Robolectric draws no frames that would run the views' own animations: the picture shows their end. */
    private static void endAnimations(View view) {
        // This walks the tree depth first, clearing each view's own animation before it descends
        // into the children.
        view.clearAnimation();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                endAnimations(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void collectTexts(View view, StringBuilder texts) {
        // A hidden or gone view ends the walk for its whole subtree, so texts under an invisible
        // parent are left out.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // A TextView with empty text contributes its hint instead. Each non-empty text goes on
            // its own indented line after the screen name.
            CharSequence text = textView.getText().length() > 0 ? textView.getText() : textView.getHint();
            if (text != null && text.length() > 0) {
                texts.append("\n  ").append(text);
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
