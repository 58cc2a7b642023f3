/*
 * The start command (see README): runs the app in its host, Robolectric, against the stand-in server in stubs/server.
 * The manifest's launcher activity is created through the real Application; the splash runs to the start page, and
 * the start button is pressed to reach the game screen. Each screen's texts and buttons (and the URL the game WebView
 * loads) are printed, and a PNG of each is saved under target/screens.
 */
package jp.melvoza.vcard.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import jp.melvoza.vcard.R;
import standin.StandInServer;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    /**
     * Opens the splash from the launcher intent and waits for it to start the next activity, then
     * presses the start page's button and waits for the game screen. The test fails if either step
     * starts nothing within 30 seconds, or if the game screen's WebView loaded no URL.
     */
    @Test
    public void start() throws Exception {
        StandInServer.start();
        Application app = RuntimeEnvironment.getApplication();
        // Granted before any activity starts, so the app finds POST_NOTIFICATIONS already allowed.
        shadowOf(app).grantPermissions(android.Manifest.permission.POST_NOTIFICATIONS);
        System.out.println("application: " + app.getClass().getName());

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launch, "splash");
        Intent next = waitForNextActivity(app, 30);
        assertNotNull("the splash did not lead on", next);

        Activity startPage = open(next, "start page");
        startPage.findViewById(R.id.startButton).performClick();
        System.out.println("[start page] start button pressed");
        next = waitForNextActivity(app, 30);
        assertNotNull("the start button did not lead to the game screen", next);

        Activity game = open(next, "game screen");
        WebView web = findWebView(game.getWindow().getDecorView());
        // Passing null when no WebView exists makes one assertion fail both for a missing view and
        // for a view that loaded nothing.
        assertNotNull("the game screen loaded no page", web == null ? null : shadowOf(web).getLastLoadedUrl());
    }

    /**
     * Searches the view tree depth-first and returns the first WebView in child order, or null.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Activity open(Intent intent, String name) throws Exception {
        // The activity class is taken from the intent's component, so open works for whichever
        // activity the app started.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() drives the activity through its lifecycle until it is resumed and visible.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        // Waits about 3 seconds after setup so that work posted back from background threads has
        // run before the screen is printed.
        settle(3);
        show(name, activity);
        return activity;
    }

    /** Lets the main looper run what the app's background threads post, for about the given seconds. */
    private static void settle(int seconds) throws InterruptedException {
        // Runs twenty rounds per second, each idling the main looper and then sleeping 50 ms; 3
        // seconds gives 60 rounds.
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /**
     * Polls the started-activity queue at the same 50 ms pace. An intent with no component is
     * taken off the queue and skipped. Null after seconds*20 rounds means nothing was started.
     */
    private static Intent waitForNextActivity(Application app, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    private static void show(String name, Activity activity) throws Exception {
        System.out.println("== " + name + ": " + activity.getClass().getName());
        View root = activity.getWindow().getDecorView();
        print(root, "  ");
        // Only the most recent dialog is printed, and only while it is still showing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("  dialog:");
            print(dialog.getWindow().getDecorView(), "    ");
        }
        save(name, root);
    }

    private static void print(View view, String indent) {
        // A view that is not VISIBLE is skipped together with all of its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Views without an id print an empty name.
        String id = view.getId() > 0 ? idName(view) : "";
        if (view instanceof WebView) {
            System.out.println(indent + "web view " + id + " url: " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + " " + id + ": " + ((TextView) view).getText());
        } else if (view instanceof ImageView && view.isClickable()) {
            System.out.println(indent + "button " + id);
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent);
            }
        }
    }

    private static String idName(View view) {
        try {
            // getResourceEntryName throws for an id with no resource entry, so the name falls back
            // to an empty string.
            return view.getResources().getResourceEntryName(view.getId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    private static void save(String name, View root) {
        try {
            // A view that was never laid out has zero size, and createBitmap would reject it, so
            // no image is written.
            if (root.getWidth() == 0 || root.getHeight() == 0) {
                return;
            }
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screens");
            dir.mkdirs();
            // Spaces in the name become dashes; for example, "start page" is saved as
            // start-page.png.
            File file = new File(dir, name.replace(' ', '-') + ".png");
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("  saved " + file);
        } catch (Throwable e) {
            System.out.println("  (no PNG: " + e + ")");
        }
    }
}
