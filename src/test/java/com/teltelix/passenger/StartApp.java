/*
 * Boots the app under Robolectric with native graphics, so drawing the decor view gives real
 * pixels, and reports where the app ends up. start picks the launch target and builds it with
 * setup. It then takes whatever AppHost.startNext hands over until the settle time runs out, so
 * the variable activity always holds the newest screen. printTexts relies on collect to keep only
 * shown TextViews that have text or a hint, then orders them by screen position.
 */
package com.teltelix.passenger;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: not a test (surefire's default names leave it out), run by the README's command.
 * It starts the stand-in server, launches the manifest's MAIN/LAUNCHER activity (or the activity
 * named by -Dactivity, with -Dextras=KEY=value,KEY=value) through the app's Application, follows
 * the activities the app starts until the screen settles, prints the visible texts top to bottom
 * and writes a PNG of the screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        AppHost.startServer();
        // Permissions and a location are in place before any activity is created, so the first
        // screen's start-up already sees them.
        AppHost.grantPermissionsAndLocation(25.2854, 51.531);
        Application app = RuntimeEnvironment.getApplication();
        // This launcher intent is only used to resolve the MAIN/LAUNCHER activity; with -Dactivity
        // it is replaced by a plain intent that carries the extras.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            ResolveInfo launcher = app.getPackageManager().resolveActivity(intent, 0);
            // resolveActivity gives null when the manifest declares no launcher activity for the
            // package, and this line then throws.
            name = launcher.activityInfo.name;
        } else {
            intent = new Intent();
            // A name without a dot is taken as short: -Dactivity=SplashActivity becomes
            // com.teltelix.passenger.main.SplashActivity, while a dotted name is used as given.
            if (!name.contains(".")) {
                name = "com.teltelix.passenger.main." + name;
            }
            // Only the first '=' splits a pair, so "A=1,B=x=y" gives A="1" and B="x=y". Every
            // extra is a String, and pairs without '=' (including the empty default) are skipped.
            for (String pair : System.getProperty("extras", "").split(",")) {
                if (pair.contains("=")) {
                    intent.putExtra(pair.substring(0, pair.indexOf('=')), pair.substring(pair.indexOf('=') + 1));
                }
            }
        }
        intent.setClassName(app, name);
        // getActivityInfo throws NameNotFoundException for a class the manifest does not declare,
        // so an unknown name fails here before anything is built.
        app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup().get();
        // The settle time is in milliseconds, 8000 unless -Dsettle says otherwise. The loop always
        // runs for the whole period rather than stopping once the app is quiet.
        long settleBy = System.currentTimeMillis() + Long.getLong("settle", 8000);
        while (System.currentTimeMillis() < settleBy) {
            // The condition never holds, so this works as a pause of about 500 ms in which the
            // app's background work can run.
            AppHost.waitFor(() -> false, 500);
            // startNext gives null when no new activity was started, and the last one it returns
            // before the deadline is the one reported.
            Activity next = AppHost.startNext();
            if (next != null) {
                activity = next;
            }
        }
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getName());
        printTexts(root);
        // The latest dialog may belong to an earlier activity, so it is printed only while it is
        // still showing.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            printTexts(dialog.getWindow().getDecorView());
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("== toast: " + ShadowToast.getTextOfLatestToast());
        }
        // The file is written under target relative to the working directory, named after the
        // activity's simple class name, so a later run for the same activity overwrites it.
        File png = new File("target/screen-" + activity.getClass().getSimpleName() + ".png").getAbsoluteFile();
        // createBitmap rejects a zero width or height, which a decor view that was never laid out
        // reports, hence the minimum of 1.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== picture: " + png);
    }

    /**
     * The visible texts of the tree are printed one per line, sorted by screen y and then x. For
     * example, a view at (300, 50) prints before one at (10, 200).
     */
    private static void printTexts(View root) {
        List<View> views = new ArrayList<>();
        collect(root, views);
        views.sort((a, b) -> {
            int[] pa = new int[2], pb = new int[2];
            a.getLocationOnScreen(pa);
            b.getLocationOnScreen(pb);
            return pa[1] != pb[1] ? Integer.compare(pa[1], pb[1]) : Integer.compare(pa[0], pb[0]);
        });
        for (View view : views) {
            TextView text = (TextView) view;
            // An empty text prints its hint in brackets instead; collect only lets through views
            // where one of the two is non-empty.
            System.out.println(text.getText().length() > 0 ? text.getText() : "[" + text.getHint() + "]");
        }
    }

    /**
     * Walks the tree depth first. isShown is false when the view or any ancestor is hidden, so a
     * hidden group cuts off its whole subtree.
     */
    private static void collect(View view, List<View> out) {
        if (!view.isShown()) {
            return;
        }
        // Subclasses such as Button and EditText count as TextViews here too.
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            if (text.getText().length() > 0 || (text.getHint() != null && text.getHint().length() > 0)) {
                out.add(view);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }
}
