package com.galnofen.igps;

import static com.galnofen.igps.Screens.data;
import static com.galnofen.igps.Screens.nextStarted;
import static com.galnofen.igps.Screens.serve;
import static com.galnofen.igps.Screens.session;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.work.Configuration;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import app.storage.AppPreferences;

import com.galnofen.igps.activity.Activity_FAQ;
import com.galnofen.igps.activity.ExceptionHandlerActivity;
import com.galnofen.igps.activity.HomeActivity;
import com.galnofen.igps.activity.InternetErrorActivity;
import com.galnofen.igps.activity.RegistrationActivity;
import com.galnofen.igps.activity.SplashScreen;
import com.galnofen.igps.util.CheckLogin;

import igps.standin.StandInServer;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Executor;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** Start and session: launcher, login, logout/exit, version check, CheckLogin, error screens. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Tests mask an intent's flags with this and compare, so the check passes only when both task
     * flags are set, whatever other flags the intent carries.
     */
    private static final int CLEARED_TASK = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

    /**
     * False means the rule stores no session and saves no version before each test. Its after step
     * stops whatever server served.server holds at the end.
     */
    @Rule
    public final Screens.Served served = new Screens.Served(false);
    private final Application app = RuntimeEnvironment.getApplication();
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // Read here because the rule's before step has already run by the time setUp does.
        prefs = served.prefs;
        // What WorkManager's initializer provider does on a device, with its jobs run in the calling thread.
        Executor direct = Runnable::run;
        // With a direct executor, enqueue and query calls finish before they return, so
        // getWorkInfosForUniqueWork(...).get() sees the work at once.
        Configuration config = new Configuration.Builder().setExecutor(direct).build();
        // After setDelegate, WorkManager.getInstance returns this instance. It must be set before
        // any screen schedules CheckLogin.
        WorkManagerImpl.setDelegate(new WorkManagerImpl(app, config, new WorkManagerTaskExecutor(direct), true));
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(null); // the screens install CrashHandler JVM-wide
    }

    private void logIn() {
        session();
        prefs.setLoginUserName("admin");
        prefs.setLoginPassword("admin123");
        prefs.setLoggedIn(true);
    }

    private Activity splashAfterPause() {
        // setup runs the splash through create, start and resume. Idling the main looper's clock
        // two seconds then runs any posts due in that time, which is when the splash routes.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        return splash;
    }

    /**
     * The activity is returned right after the click without waiting, so callers can check field
     * errors at once or wait for the next start.
     */
    private static RegistrationActivity loginWith(String code, String user, String password) {
        RegistrationActivity login = Robolectric.buildActivity(RegistrationActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.rg_et_branchcode)).setText(code);
        ((EditText) login.findViewById(R.id.rg_et_username)).setText(user);
        ((EditText) login.findViewById(R.id.rg_et_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /**
     * With no session stored yet, the version 1 and "1.0" checked below can only have come from
     * the splash itself.
     */
    @Test
    public void splashSavesVersionAndRoutesByNetworkAndSession() throws Exception {
        // logged out: the login screen
        Activity splash = splashAfterPause();
        assertEquals(RegistrationActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, prefs.getVersionCode());
        assertEquals("1.0", prefs.getVersionName());
        // An empty list means the splash did not schedule CheckLogin while logged out.
        assertTrue(WorkManager.getInstance(app).getWorkInfosForUniqueWork("CheckLogin").get().isEmpty());

        // logged in: Home on a cleared task, and CheckLogin scheduled
        logIn();
        // A new splash is built. The first one is already finishing and is not reused.
        Intent home = nextStarted(splashAfterPause());
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(CLEARED_TASK, home.getFlags() & CLEARED_TASK);
        List<WorkInfo> work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("CheckLogin").get();
        assertEquals(1, work.size());
        // The state is read right after scheduling, when the work is waiting and has not run.
        assertEquals(WorkInfo.State.ENQUEUED, work.get(0).getState());

        // offline: the internet error screen, caller "SplashScreen"
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // With no active network, the splash sends the user to the error screen whatever the
        // session. The caller extra decides where that screen's back and retry buttons lead (see
        // internetErrorBackAndRetryFollowTheCaller).
        Intent error = nextStarted(splashAfterPause());
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("SplashScreen", error.getStringExtra("caller"));
    }

    @Test
    public void loginSavesTheSessionAndOpensHome() throws Exception {
        RegistrationActivity login = loginWith("MAIN01", "admin", "admin123");
        Intent home = nextStarted(login);
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(CLEARED_TASK, home.getFlags() & CLEARED_TASK);
        assertEquals(7, prefs.getCompanyId());
        assertEquals("Riverside School Transport", prefs.getCompanyName());
        assertEquals(11, prefs.getBranchId());
        assertEquals("MAIN01", prefs.getBranchCode());
        assertEquals(101, prefs.getBranchUserId());
        assertEquals("admin", prefs.getLoginUserName());
        assertEquals("admin123", prefs.getLoginPassword());
        assertTrue(prefs.isLoggedIn());
        // The rule saved no version, so login itself stored version code 1.
        assertEquals(1, prefs.getVersionCode());
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("CheckLogin").get().size());
    }

    @Test
    public void loginRefusesEmptyFieldsWrongPasswordAndNoReply() throws Exception {
        // With an empty user name the field gets an error. Idling the looper afterwards gives any
        // queued start a chance to show up, so the null check below is meaningful.
        RegistrationActivity login = loginWith("MAIN01", "", "admin123");
        assertNotNull(((EditText) login.findViewById(R.id.rg_et_username)).getError());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(login).getNextStartedActivity());

        login = loginWith("MAIN01", "admin", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Invalid Branch Code, User Name or Password", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(prefs.isLoggedIn());

        // With the server stopped the login gets no reply, and the screen opens the error screen
        // with caller "Error". From there back leads to login and retry leads to the splash.
        served.server.stop();
        Intent error = nextStarted(loginWith("MAIN01", "admin", "admin123"));
        assertEquals(InternetErrorActivity.class.getName(), error.getComponent().getClassName());
        assertEquals("Error", error.getStringExtra("caller"));
        // start(0) does not repoint the URL properties, unlike serve. This server exists so the
        // rule's after step has one to stop, and nothing later in this test calls it.
        served.server = StandInServer.start(0);
    }

    /**
     * Exit finishes the screen but keeps the session. Logout is then clicked on the same, already
     * finishing, screen: it clears the company (id back to 0) and the logged-in flag and opens
     * login on a cleared task.
     */
    private void exitThenLogout(Class<? extends Activity> screen) throws Exception {
        Activity activity = Robolectric.buildActivity(screen).setup().get();
        activity.findViewById(R.id.ivMenuExit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive).performClick();
        assertTrue(activity.isFinishing());
        assertTrue(prefs.isLoggedIn());

        activity.findViewById(R.id.ivMenuLogout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.aresurelogout), text(dialog, R.id.txtTitle));
        dialog.findViewById(R.id.btnPositive).performClick();
        Intent login = nextStarted(activity);
        assertEquals(RegistrationActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(CLEARED_TASK, login.getFlags() & CLEARED_TASK);
        assertEquals(0, prefs.getCompanyId());
        assertFalse(prefs.isLoggedIn());
    }

    @Test
    public void logoutAndExitFromTheSlidingMenuAndTheDrawer() throws Exception {
        // logIn runs again before the second screen because the first screen's logout cleared the
        // session.
        logIn();
        exitThenLogout(Activity_FAQ.class);
        logIn();
        exitThenLogout(HomeActivity.class);
    }

    /** Starts the stand-in on the shipped data plus the given version rows, clicks Update, returns the dialog. */
    private Dialog versionDialog(Activity screen, String versionRows) throws Exception {
        // serve repoints the URL properties at the new port. Storing the server in served.server
        // lets the rule stop it after the test.
        served.server.stop();
        served.server = serve(data(d -> d + versionRows));
        // The wait ends only on a dialog newer than this one that also has a txtTitle view.
        Dialog before = ShadowDialog.getLatestDialog();
        screen.findViewById(R.id.ivMenuUpdate).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog().findViewById(R.id.txtTitle) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void updateButtonShowsLatestOptionalAndForcedUpdateDialogs() throws Exception {
        logIn();
        Activity faq = Robolectric.buildActivity(Activity_FAQ.class).setup().get();
        // No rows are appended, so the shipped data gives the "latest version" dialog, whose only
        // button is the positive one.
        Dialog latest = versionDialog(faq, "");
        assertEquals(app.getString(R.string.youusinglatestversion), text(latest, R.id.txtTitle));
        assertEquals(View.GONE, latest.findViewById(R.id.btnNegative).getVisibility());

        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // With this one row appended the dialog can be declined with Not now. With the second row
        // as well (below), it can neither be declined nor cancelled.
        Dialog optional = versionDialog(home, "version|2|1.1|1\n");
        assertEquals(app.getString(R.string.newversionavailable), text(optional, R.id.txtTitle));
        assertEquals(app.getString(R.string.newupdateavilable), shadowOf(optional).getTitle().toString());
        assertEquals(app.getString(R.string.notnow), text(optional, R.id.btnNegative));
        assertEquals(View.VISIBLE, optional.findViewById(R.id.btnNegative).getVisibility());

        Dialog forced = versionDialog(home, "version|2|1.1|1\nversion|3|2.0|2\n");
        assertEquals(app.getString(R.string.newversionavailable), text(forced, R.id.txtTitle));
        assertEquals(View.GONE, forced.findViewById(R.id.btnNegative).getVisibility());
        assertFalse(shadowOf(forced).isCancelable());
        // Accepting the forced update starts an ACTION_VIEW intent and finishes the screen
        // underneath.
        forced.findViewById(R.id.btnPositive).performClick();
        assertEquals(Intent.ACTION_VIEW, shadowOf(home).getNextStartedActivity().getAction());
        assertTrue(home.isFinishing());
    }

    /** Runs CheckLogin, its login request in this thread, then the request's result on the main looper. */
    private void runCheckLogin() throws Exception {
        // The override makes the worker's AsyncTask run inline. get() waits for the enqueue to
        // finish, and because of setUp's direct executor the worker has run by then. Idling
        // afterwards delivers results the task posted to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        WorkManager.getInstance(app).enqueue(OneTimeWorkRequest.from(CheckLogin.class)).getResult().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void checkLoginKeepsAnAcceptedLoginAndEndsARefusedOne() throws Exception {
        logIn();
        runCheckLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.isLoggedIn());

        // no reply: the login is kept
        served.server.stop();
        runCheckLogin();
        assertNull(shadowOf(app).getNextStartedActivity());
        assertTrue(prefs.isLoggedIn());
        // serve repoints the URL properties at the new server's port.
        served.server = Screens.serve(null);

        prefs.setLoginPassword("changed");
        runCheckLogin();
        // The worker has no activity, so the start is recorded on the application.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(CLEARED_TASK, next.getFlags() & CLEARED_TASK);
        assertFalse(prefs.isLoggedIn());
        // A refused login leaves empty strings for the stored credentials.
        assertEquals("", prefs.getLoginUserName());
        assertEquals("", prefs.getLoginPassword());
    }

    /**
     * A null caller puts no extra on the intent. The screen must be finishing whichever button is
     * pressed, and the result is the activity it started, or null if none.
     */
    private Intent press(String caller, boolean retry) {
        Intent intent = new Intent(app, InternetErrorActivity.class);
        if (caller != null) intent.putExtra("caller", caller);
        ActivityController<InternetErrorActivity> controller = Robolectric.buildActivity(InternetErrorActivity.class, intent).setup();
        if (retry) controller.get().findViewById(R.id.btn_Retry).performClick();
        else controller.get().onBackPressed();
        assertTrue(controller.get().isFinishing());
        return shadowOf(controller.get()).getNextStartedActivity();
    }

    @Test
    public void internetErrorBackAndRetryFollowTheCaller() {
        // For caller "SplashScreen" both back and retry lead to the splash. For caller "Error",
        // back leads to login and retry leads to the splash.
        assertEquals(SplashScreen.class.getName(), press("SplashScreen", false).getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), press("SplashScreen", true).getComponent().getClassName());
        assertEquals(RegistrationActivity.class.getName(), press("Error", false).getComponent().getClassName());
        assertEquals(SplashScreen.class.getName(), press("Error", true).getComponent().getClassName());
        // Without a caller the screen finishes and starts nothing.
        assertNull(press(null, false));
        assertNull(press(null, true));
    }

    @Test
    public void crashHandlerOpensTheCrashScreenWithTheReport() throws Exception {
        logIn();
        Activity faq = Robolectric.buildActivity(Activity_FAQ.class).setup().get();
        // The handler is the one the screen installed at setup. It is called directly rather than
        // by throwing, so the test thread keeps running while the handler starts the crash screen
        // from the current screen and kills the process, which ShadowProcess records.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
        Intent crash = shadowOf(faq).getNextStartedActivity();
        assertEquals(ExceptionHandlerActivity.class.getName(), crash.getComponent().getClassName());
        assertEquals("Activity_FAQ", crash.getStringExtra("ACTIVITY_NAME"));
        assertTrue(crash.getStringExtra("STACKTRACE_REPORT").contains("boom"));
        assertNotNull(crash.getStringExtra("DNT_REPORT"));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The recorded crash intent, with its report extras, is fed to the crash screen, and its
        // retry button returns to the splash.
        Activity screen = Robolectric.buildActivity(ExceptionHandlerActivity.class, crash).setup().get();
        assertEquals("Error Occurred, Please try again", ((TextView) screen.findViewById(R.id.tv_ErrorMsg)).getText().toString());
        screen.findViewById(R.id.btn_Retry).performClick();
        assertEquals(SplashScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
