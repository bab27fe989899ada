package com.galnofen.igps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.storage.AppPreferences;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import igps.standin.StandInServer;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.function.UnaryOperator;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/** What the screen tests share: the stand-in, the logged-in session, waiting on the main looper, rows and texts. */
final class Screens {

    static final String COMPANY = "Riverside School Transport";

    private Screens() {
    }

    /** Starts the stand-in on the data file (null: the shipped one) and points the app's service URLs at it. */
    static StandInServer serve(Path data) throws IOException {
        StandInServer server = data == null ? StandInServer.start(0) : StandInServer.start(0, data);
        String base = "http://127.0.0.1:" + server.port();
        System.setProperty("igps.soap.url", base + "/Gateway.asmx");
        System.setProperty("igps.google.url", base);
        System.setProperty("igps.usage.url", base + "/Tracker/MUT_Anroid");
        return server;
    }

    /** A temporary copy of the shipped data file (stubs/server/data.txt), changed by edit. */
    static Path data(UnaryOperator<String> edit) throws IOException {
        Path data = Files.createTempFile("standin", ".txt");
        // The copy is removed only when the JVM exits, not after each test.
        data.toFile().deleteOnExit();
        // The path is relative, so it resolves against the working directory the tests run in.
        return Files.writeString(data, edit.apply(Files.readString(Paths.get("stubs/server/data.txt"))));
    }

    /** What login stores for the user of branch MAIN01 (11) of company 7 (stubs/server/data.txt). */
    static AppPreferences session(String company, int userId, String user) {
        AppPreferences prefs = new AppPreferences(RuntimeEnvironment.getApplication());
        prefs.saveCompanyDetails(7, company, 11, "Navrangpura Campus", "MAIN01", 1, "Ahmedabad", 0, userId, user, false);
        return prefs;
    }

    /** User admin (101). */
    static AppPreferences session() {
        return session(COMPANY, 101, "admin");
    }

    /** Per test: the stand-in on the shipped data file; with logIn, user admin's session and the splash screen's version. */
    static final class Served extends ExternalResource {
        private final boolean logIn;
        StandInServer server;
        AppPreferences prefs;

        Served(boolean logIn) {
            this.logIn = logIn;
        }

        @Override
        protected void before() throws IOException {
            server = serve(null);
            prefs = logIn ? session() : new AppPreferences(RuntimeEnvironment.getApplication());
            // The same version the splash screen saves, so screens that check it see an installed
            // version.
            if (logIn) prefs.saveVersion(1, "1.0", "phone-1");
        }

        @Override
        protected void after() {
            server.stop();
        }
    }

    /** Runs the main looper (its clock too) until done; background tasks talk to the stand-in meanwhile. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // A 20 second wall-clock cap, so a condition that never comes true fails the test instead
        // of hanging it.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so the first one found is kept
        // here rather than asked for again.
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    static GoogleMap map(FragmentActivity activity, int id) throws InterruptedException {
        return map((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(id));
    }

    static GoogleMap map(SupportMapFragment fragment) throws InterruptedException {
        GoogleMap[] map = new GoogleMap[1];
        // The map arrives by callback on the main looper, which only runs while waitFor idles it.
        fragment.getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** The list's row at position, freshly bound by its adapter. */
    static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // The holder is made for the view type at this position, so adapters with several row
        // layouts get the right one.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** One row holder bound to position first, then rebound to position then, as a scrolled list recycles it. */
    static View rebound(RecyclerView list, int first, int then) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(first));
        adapter.bindViewHolder(holder, first);
        // Rebinding without a fresh holder shows any view state left over from the first binding.
        adapter.bindViewHolder(holder, then);
        return holder.itemView;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
