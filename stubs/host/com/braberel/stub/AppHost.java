// The host stand-in (Robolectric plays the device) and the README start: see the class comment below.
package com.braberel.stub;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.NetworkConfig;

/**
 * The host stand-in: Robolectric plays the device. It starts the backend replacement, launches the
 * manifest's launcher activity, plays the system's part for every activity the app starts (and the
 * installer's for a package archive), prints each screen's views with their texts and writes a PNG
 * of the last screen (target/screen.png).
 * Run: mvn test -Dtest=AppHost [-Dclicks=id,id:row,android:id,id=text,tab:N,dialog:B,...] — each
 * click names a view id of the current screen (id:row clicks that row of a list, android:id a
 * platform id, id=text types the text into that field), tab:N selects main tab N, dialog:B presses
 * button B of the showing dialog (-1 positive, -2 negative, -3 neutral), in order. Settings:
 * stub.version puts a newer version (e.g. 1.1) on the backend replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    private static final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();

    @Test
    public void run() throws Exception {
        Backend.start();
        String version = System.getProperty("stub.version");
        if (version != null) {
            Backend.add("versions", "{\"version\":\"" + version + "\",\"show_version\":\"" + version
                    + "\",\"download_url\":\"download/braberel-" + version + ".apk\",\"features\":\"\",\"force\":false}");
        }
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = follow(launch(launch));
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (click.isEmpty()) {
                continue;
            }
            String[] parts = click.split(":");
            System.out.println("== click " + click);
            if (click.contains("=")) {
                String[] typed = click.split("=", 2);
                ((TextView) screen.findViewById(app.getResources().getIdentifier(typed[0], "id", app.getPackageName()))).setText(typed[1]);
            } else if ("dialog".equals(parts[0])) {
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Integer.parseInt(parts[1])).performClick();
            } else if ("tab".equals(parts[0])) {
                ((TabHost) screen.findViewById(android.R.id.tabhost)).setCurrentTab(Integer.parseInt(parts[1]));
            } else {
                String pkg = app.getPackageName();
                if ("android".equals(parts[0])) {
                    pkg = "android";
                    parts = Arrays.copyOfRange(parts, 1, parts.length);
                }
                View view = screen.findViewById(app.getResources().getIdentifier(parts[0], "id", pkg));
                if (parts.length > 1) {
                    AdapterView<?> list = (AdapterView<?>) view;
                    int row = Integer.parseInt(parts[1]);
                    list.performItemClick(list.getAdapter().getView(row, null, list), row, list.getItemIdAtPosition(row));
                } else {
                    view.performClick();
                }
            }
            screen = follow(screen);
        }
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        screen.getWindow().getDecorView().draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== last screen written to target/screen.png");
    }

    /** Starts the activity an intent names, as the system would, above the current one. */
    public static Activity launch(Intent intent) throws ClassNotFoundException {
        // Finished activities are only dropped from this stack, without onDestroy, which a device
        // would call on an activity that has finished.
        screens.removeIf(controller -> controller.get().isFinishing());
        if (!screens.isEmpty()) {
            // The covered activity is only paused, while a device would also stop it once the new
            // screen covers it.
            screens.peek().pause();
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        screens.push(controller);
        settle();
        return controller.get();
    }

    /** Runs the main looper while background work finishes (until 250 ms of quiet, 3 s at most). */
    public static void settle() {
        long end = System.currentTimeMillis() + 3000;
        for (int quiet = 0; quiet < 5 && System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idle();
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean busy() {
        return ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0
                || ((ThreadPoolExecutor) NetworkConfig.CACHED_POOL_EXECUTOR).getActiveCount() > 0
                || !shadowOf(Looper.getMainLooper()).isIdle();
    }

    /**
     * Prints the screen, then launches each activity the app started and returns to the one below
     * (with its result) when the top one finishes, until nothing is left to do.
     */
    public static Activity follow(Activity screen) throws ClassNotFoundException {
        while (true) {
            settle();
            // a download's progress bar (the app's own thread): wait until it ends or starts something
            for (int i = 0; i < 20 && downloading() && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null; i++) {
                settle();
            }
            print(screen);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null && next.getComponent() == null) {
                System.out.println("== system intent " + next);
                // Only package archives are acted on (see install); any other intent without a
                // component is printed and dropped, where a device would hand it to a matching
                // app.
                install(next);
            } else if (next != null) {
                screen = launch(next);
            } else if (screen.isFinishing() && screens.size() > 1) {
                // The popped activity is not destroyed, and the one below goes straight from
                // paused to resumed.
                Activity finished = screens.pop().get();
                ShadowActivity done = shadowOf(finished);
                screen = screens.peek().get();
                System.out.println("== back, result " + done.getResultCode());
                try {
                    shadowOf(screen).receiveResult(finished.getIntent(), done.getResultCode(), done.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without a request code: no result to deliver
                }
                screens.peek().resume();
            } else {
                return screen;
            }
        }
    }

    private static boolean downloading() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ProgressDialog && dialog.isShowing() && !((ProgressDialog) dialog).isIndeterminate();
    }

    /** Plays the installer's part for a package archive: its package becomes installed on the device. */
    public static void install(Intent intent) {
        if (!"application/vnd.android.package-archive".equals(intent.getType())) {
            return;
        }
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Flags 0 ask for no signatures, and the package is installed at once, without the
        // confirmation screen a device's installer shows first.
        PackageInfo info = pm.getPackageArchiveInfo(intent.getData().getPath(), 0);
        if (info != null) {
            shadowOf(pm).installPackage(info);
            System.out.println("== installed " + info.packageName + " " + info.versionName);
        }
    }

    public static void print(Activity activity) {
        System.out.println("== screen " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView(), "  ");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast \"" + ShadowToast.getTextOfLatestToast() + "\"");
        }
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0 ? " #" + idName(view) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        if (!name.isEmpty() || !text.isEmpty()) {
            System.out.println(indent + view.getClass().getSimpleName() + name + text);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    private static String idName(View view) {
        try {
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return String.valueOf(view.getId());
        }
    }
}
