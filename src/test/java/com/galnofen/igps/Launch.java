/*
 * Runs the app once, from its launcher activity to the screen that activity starts and, when a
 * login is given, to the screen after login. Each screen is built from the intent its predecessor
 * started and handed to show. show idles the main looper so replies can arrive, prints the visible
 * texts through print, and saves a picture numbered by the shot counter.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.nextStarted;
import static com.galnofen.igps.Screens.serve;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import igps.standin.StandInServer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Executors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program: the stand-in server, then the manifest's launcher under Robolectric. It prints
 * the texts of each screen it reaches and saves a picture of it (PNG, in -Dshots, default target/).
 * With -Dlogin=BRANCHCODE,USER,PASSWORD it logs in on the login screen and goes on to Home.
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    /**
     * Counts the pictures taken so far, so file names number the screens in the order they were
     * reached.
     */
    private int shot;

    @Test
    public void run() throws Exception {
        // Passes null where BusListTest passes a changed data set.
        StandInServer server = serve(null);
        System.out.println("Stand-in server at http://127.0.0.1:" + server.port());
        // What WorkManager's initializer provider does when the app starts on a device.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(RuntimeEnvironment.getApplication(),
                new Configuration.Builder().build(), new WorkManagerTaskExecutor(Executors.newSingleThreadExecutor()), true));
        try {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0);
            // Resolving through the package manager lets the manifest decide which activity comes
            // first; that screen is expected to start another, shown next.
            Activity screen = show(launcher.setClassName(info.activityInfo.packageName, info.activityInfo.name));
            screen = show(nextStarted(screen));
            String login = System.getProperty("login", "");
            // Login is skipped when no -Dlogin is given or the screen reached has no login button.
            if (login.isEmpty() || !(screen.findViewById(R.id.btn_login) != null)) {
                return;
            }
            // Limiting the split to three parts keeps any comma inside the password.
            String[] fields = login.split(",", 3);
            ((EditText) screen.findViewById(R.id.rg_et_branchcode)).setText(fields[0]);
            ((EditText) screen.findViewById(R.id.rg_et_username)).setText(fields[1]);
            ((EditText) screen.findViewById(R.id.rg_et_password)).setText(fields[2]);
            System.out.println("Logging in as " + fields[1] + " of branch " + fields[0]);
            screen.findViewById(R.id.btn_login).performClick();
            show(nextStarted(screen));
        } finally {
            // Stops the server even when a screen fails to build or draw.
            server.stop();
        }
    }

    private Activity show(Intent intent) throws Exception {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity screen = Robolectric.buildActivity(type, intent).setup().get();
        // Lets the screen's first requests come back.
        for (int i = 0; i < 20; i++) {
            // Twenty rounds of idling and 100 ms sleeps, about two seconds in all, let replies
            // from background threads post back to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        System.out.println("== " + type.getSimpleName());
        View root = screen.getWindow().getDecorView();
        print(root);
        File dir = new File(System.getProperty("shots", "target"));
        dir.mkdirs();
        File png = new File(dir, "screen" + (++shot) + "-" + type.getSimpleName() + ".png");
        // The picture takes the decor view's laid-out size; the NATIVE graphics mode makes draw
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("picture: " + png.getAbsolutePath());
        return screen;
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // A DrawerLayout's first child is its content; any other child is a drawer, skipped with
        // all it holds while closed.
        if (view.getParent() instanceof DrawerLayout && view != ((ViewGroup) view.getParent()).getChildAt(0)
                && !((DrawerLayout) view.getParent()).isDrawerOpen(view)) {
            return; // a closed menu
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            // An empty EditText prints its hint in brackets; any other empty text prints nothing.
            String shown = text.getText().length() > 0 || !(view instanceof EditText) ? text.getText().toString()
                    : "[" + text.getHint() + "]";
            if (!shown.isEmpty()) {
                System.out.println("  " + view.getClass().getSimpleName() + ": " + shown);
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
