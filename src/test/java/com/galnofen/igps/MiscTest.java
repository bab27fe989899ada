/*
 * Drives the FAQ, feedback, admin-notification and notification-settings screens under
 * Robolectric. Each test builds an activity, acts on its views, and then reads the outcome from
 * the views, the latest toast or dialog, or the requests the server kept. The Served rule gives
 * every test a server and a prefs object. served.server.kept(name) returns the recorded requests
 * under that name as field maps, so a test can check both what the screen shows and what it sent.
 * Loads that finish later are awaited with Screens.waitFor before any assertion reads them.
 */
package com.galnofen.igps;

import static com.galnofen.igps.Screens.rebound;
import static com.galnofen.igps.Screens.row;
import static com.galnofen.igps.Screens.text;
import static com.galnofen.igps.Screens.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import app.storage.NotificationDatabase;

import com.galnofen.igps.activity.Activity_FAQ;
import com.galnofen.igps.activity.Activity_ListAdminNotification;
import com.galnofen.igps.activity.Activity_NotificationSettings;
import com.galnofen.igps.activity.FeedbackActivity;
import com.galnofen.igps.activity.HomeActivity;
import com.galnofen.igps.util.AdminMessagingService;

import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** FAQ, feedback, admin notifications and notification settings, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class MiscTest {

    /**
     * The rule wraps each test. The tests read its server field through kept(...) and its prefs
     * field through getPageSize and getBusSearchSetting, and compare what the screens did against
     * both.
     */
    @Rule
    public final Screens.Served served = new Screens.Served(true);
    /**
     * Robolectric's application for the running test. It is used to build explicit intents and to
     * open NotificationDatabase directly, outside any screen.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void faqOpensFromItsIntentAndListsItsEntries() {
        // Built from an explicit intent and taken through setup, so the RecyclerView is bound
        // before the assertions read its rows.
        Activity_FAQ faq = Robolectric.buildActivity(Activity_FAQ.class, new Intent(app, Activity_FAQ.class)).setup().get();
        assertEquals("FAQ", text(faq.getWindow().getDecorView(), R.id.header_logo));
        RecyclerView list = faq.findViewById(R.id.rv_faq);
        // Twelve entries. Rows 0 and 11 are then checked by their title strings, which pins the
        // first and last entries of the order.
        assertEquals(12, list.getAdapter().getItemCount());
        assertEquals(faq.getString(R.string.batteryondetail), text(row(list, 0), R.id.txtTitle));
        assertEquals(faq.getString(R.string.location_off_detail), text(row(list, 11), R.id.txtTitle));
        ImageView icon = row(list, 11).findViewById(R.id.imgLogo);
        // getCreatedFromResId reports the drawable resource the icon was made from, so the check
        // compares resource ids rather than pixels.
        assertEquals(R.drawable.ic_location_off, shadowOf(icon.getDrawable()).getCreatedFromResId());
        // the last row's padded background does not stay on a recycled row
        ImageView reused = rebound(list, 11, 0).findViewById(R.id.imgLogo);
        // A zero left padding and a null background mean that binding row 0 reset both values
        // instead of keeping what row 11 had set.
        assertEquals(0, reused.getPaddingLeft());
        assertNull(reused.getBackground());
    }

    /**
     * Builds a new FeedbackActivity, types the four fields and taps send. It returns without
     * waiting, so callers either read the toast at once or wait for the reply dialog themselves.
     */
    private FeedbackActivity fillFeedback(String name, String phone, String email, String comment) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.fb_et_name)).setText(name);
        ((EditText) feedback.findViewById(R.id.fb_et_phone)).setText(phone);
        ((EditText) feedback.findViewById(R.id.fb_et_email)).setText(email);
        ((EditText) feedback.findViewById(R.id.fb_et_comment)).setText(comment);
        // Validation runs inside this click, so a refused form has already shown its toast when
        // the activity is returned.
        feedback.findViewById(R.id.btnFeedBack).performClick();
        return feedback;
    }

    @Test
    public void feedbackIsSentTheServerMessageShownAndOkGoesHome() throws Exception {
        // The comment ends in a space, and FM_Comment is expected below as "Works well", so the
        // screen sends it trimmed.
        FeedbackActivity feedback = fillFeedback("Asha", "9876543210", "asha@example.com", "Works well ");
        assertEquals("1.0(1)", text(feedback.getWindow().getDecorView(), R.id.tv_currentVersion));
        // The reply dialog appears only after the server answers. Waiting until the latest dialog
        // also holds btnPositive makes sure the dialog read next is that reply.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btnPositive) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Thank you Asha, your feedback no. 1 on \"Application\" has been received", text(dialog.getWindow().getDecorView(), R.id.txtTitle));
        // The first feedback request the server kept, as a name-to-value map of the posted fields.
        Map<String, String> sent = served.server.kept("feedback").get(0);
        assertEquals("9876543210", sent.get("FM_CustPhone"));
        assertEquals("Works well", sent.get("FM_Comment"));
        assertEquals("7", sent.get("CM_CompanyID"));

        // OK on the reply dialog goes home: HomeActivity with NEW_TASK and CLEAR_TASK, which
        // replaces the task, and the feedback screen finishes.
        dialog.findViewById(R.id.btnPositive).performClick();
        Intent home = shadowOf(feedback).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        // The flags are compared with equals, so any extra flag on the intent fails the test.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void feedbackRefusesTheFieldsInTheCodesOrder() throws Exception {
        // Each row is name, phone, email, comment, then the toast expected. Row 1 has a blank name
        // and row 2 a five-digit phone. Row 3 has both a bad email and a blank comment yet expects
        // the email message, so email is checked before the empty comment. Row 4 shows a blank
        // comment on its own falls back to the fill-all message.
        String[][] forms = {
                {"", "9876543210", "asha@example.com", "Hi", "Please, Fill All The Fields !!!"},
                {"Asha", "98765", "asha@example.com", "Hi", "Please, Enter Valid Mobile Number !!!"},
                {"Asha", "9876543210", "asha.example.com", "", "Please, Enter Valid Email Adress !!!"},
                {"Asha", "9876543210", "asha@example.com", "", "Please, Fill All The Fields !!!"}};
        for (String[] form : forms) {
            FeedbackActivity feedback = fillFeedback(form[0], form[1], form[2], form[3]);
            assertEquals(form[4], ShadowToast.getTextOfLatestToast());
            // Idling runs anything the click posted, so a start of another activity queued after
            // the toast would still be caught by the null check.
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(feedback).getNextStartedActivity());
        }
        // None of the four forms reached the server.
        assertTrue(served.server.kept("feedback").isEmpty());
    }

    /**
     * Builds the MESSAGING_EVENT intent with title, description and messagetype "1" as extras.
     * Each push creates a new service and runs one startCommand with flags 0 and start id 1.
     */
    private void push(String title, String description) {
        Intent message = new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("title", title).putExtra("description", description)
                .putExtra("messagetype", "1");
        Robolectric.buildService(AdminMessagingService.class, message).create().startCommand(0, 1);
    }

    @Test
    public void pushMessagesAreStoredListedNewestFirstAndClearedAll() throws Exception {
        // An empty title and description is still stored, which makes three rows below.
        push("", "");
        push("Holiday", "School is closed on <b>Monday</b>");
        push("Route change", "Route 2 starts at 07:10");

        Activity_ListAdminNotification list = Robolectric.buildActivity(Activity_ListAdminNotification.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_notification);
        waitFor(() -> rows.getAdapter() != null);
        // Newest first: the last push, "Route change", is row 0, the HTML one is row 1 and the
        // empty one is row 2.
        assertEquals(3, rows.getAdapter().getItemCount());
        assertEquals("Route change", text(row(rows, 0), R.id.txtTitle));
        // The description shows no <b> tags, so the markup is rendered rather than printed.
        assertEquals("School is closed on Monday", text(row(rows, 1), R.id.txtDescription));
        // a recycled row shows nothing of the earlier message for one with no title or text
        View reused = rebound(rows, 1, 2);
        // Both fields read empty rather than keeping the text bound into the reused view.
        assertEquals("", text(reused, R.id.txtTitle));
        assertEquals("", text(reused, R.id.txtDescription));

        TextView clearAll = list.findViewById(R.id.txtClearAll);
        assertEquals(View.VISIBLE, clearAll.getVisibility());
        clearAll.performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Only the dialog's positive button clears; idling then lets the clear and its toast run.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Successfully clear recent notifications", ShadowToast.getTextOfLatestToast());
        // After clearing, the adapter is removed rather than emptied, and reading the database
        // directly confirms the stored rows are gone.
        assertNull(rows.getAdapter());
        assertTrue(new NotificationDatabase(app).getNotifications().isEmpty());
    }

    /**
     * Opens the settings screen and waits for its rows from the server. Every open, including each
     * reopen, also checks that there are five rows.
     */
    private Activity_NotificationSettings openSettings() throws Exception {
        Activity_NotificationSettings settings = Robolectric.buildActivity(Activity_NotificationSettings.class).setup().get();
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        waitFor(() -> rows.getAdapter() != null);
        assertEquals(5, rows.getAdapter().getItemCount());
        return settings;
    }

    /**
     * Reads the toggle in one row through the RecyclerView's laid-out child, so the row must be
     * bound when this is called.
     */
    private static boolean on(Activity_NotificationSettings settings, int position) {
        return ((ToggleButton) row(settings.findViewById(R.id.rv_settings), position).findViewById(R.id.toggleNotificationSettings)).isChecked();
    }

    @Test
    public void alertRightsAreListedSwitchedAndKeptByTheServer() throws Exception {
        Activity_NotificationSettings settings = openSettings();
        RecyclerView rows = settings.findViewById(R.id.rv_settings);
        // Row 2 is "Over Speed". At first row 0 is on and row 2 is off, so select-all starts
        // unchecked.
        assertEquals("Over Speed", text(row(rows, 2), R.id.txtNotificationDetail));
        assertTrue(on(settings, 0));
        assertFalse(on(settings, 2));
        CheckBox selectAll = settings.findViewById(R.id.chkSelectNotification);
        assertFalse(selectAll.isChecked());

        // One tap sends exactly one alertrights request, with GCMAM "3" and ISActive "1".
        row(rows, 2).findViewById(R.id.toggleNotificationSettings).performClick();
        waitFor(() -> served.server.kept("alertrights").size() == 1);
        assertEquals("3", served.server.kept("alertrights").get(0).get("GCMAM"));
        assertEquals("1", served.server.kept("alertrights").get(0).get("ISActive"));
        // A reopened screen loads its state from the server again. Row 2 being on shows the change
        // was kept, and row 4 staying off shows nothing else changed.
        Activity_NotificationSettings reopened = openSettings();
        assertTrue(on(reopened, 2));
        assertFalse(on(reopened, 4));

        // Uses the first screen's checkbox. It sends a second request with GCMAM "0", and
        // afterwards every row and the box itself load as on.
        selectAll.performClick();
        waitFor(() -> served.server.kept("alertrights").size() == 2);
        assertEquals("0", served.server.kept("alertrights").get(1).get("GCMAM"));
        reopened = openSettings();
        for (int i = 0; i < 5; i++) assertTrue(on(reopened, i));
        assertTrue(((CheckBox) reopened.findViewById(R.id.chkSelectNotification)).isChecked());
    }

    @Test
    public void pageSizeAndSearchModeAreSaved() throws Exception {
        Activity_NotificationSettings settings = openSettings();
        ((Spinner) settings.findViewById(R.id.spnDisplayRecord)).setSelection(2);
        waitFor(() -> served.prefs.getPageSize() == 30);
        assertEquals(2, Robolectric.buildActivity(Activity_NotificationSettings.class).setup().get()
                .<Spinner>findViewById(R.id.spnDisplayRecord).getSelectedItemPosition());

        // Choosing bus-trip search stores "2" at once, starts HomeActivity with CLEAR_TOP as its
        // only flag, and finishes the screen.
        settings.findViewById(R.id.rdb_bus_trip).performClick();
        assertEquals("2", served.prefs.getBusSearchSetting());
        Intent home = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags());
        assertTrue(settings.isFinishing());
    }
}
