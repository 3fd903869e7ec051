/*
 * Robolectric tests for the employee's leave, permission, on-duty, regularization, balance and
 * report screens, run against an in-process HrServer that each test starts on a free port. setUp
 * points the login singleton at that server, logs in as asha and syncs user info, leave types and
 * leaves into the local database. Each test then either fills a form shown in a bare activity with
 * the dashboard layout and checks the row the server stored, or edits the server's tables, syncs,
 * and checks what calendars, lists or notifications show. Asynchronous steps share the done flag,
 * which callbacks set and LocalServer.await polls, so syncs and logins run one at a time.
 */
package crystal.mobile.wallet.olms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMyInfo;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.views.CalendarView;
import crystal.mobile.wallet.core.views.DatePickerButton;
import crystal.mobile.wallet.core.views.TimePickerButton;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.olms.beans.ApiLeaveType;
import crystal.mobile.wallet.olms.beans.ApiMyAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyDateWiseOD;
import crystal.mobile.wallet.olms.beans.CalendarSettingModel;
import crystal.mobile.wallet.olms.beans.IAggregateData;
import crystal.mobile.wallet.olms.beans.ApiMyHourlyOD;
import crystal.mobile.wallet.olms.beans.ApiMyLeave;
import crystal.mobile.wallet.olms.beans.ApiMyPermission;
import crystal.mobile.wallet.olms.beans.ApiMyRegularization;
import crystal.mobile.wallet.olms.beans.ApiMyTimeLog;
import crystal.mobile.wallet.olms.beans.LeaveDayTypeEnum;
import crystal.mobile.wallet.olms.ui.activities.RegularizationActivity;
import crystal.mobile.wallet.olms.ui.fragments.my.MyAttendanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLeaveBalanceFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLateFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyLeaveFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyReportFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestDatewiseOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestHourlyOnDutyFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestLeaveFragment;
import crystal.mobile.wallet.olms.ui.fragments.my.MyPermissionLogFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.MyRequestPermissionFragment;
import crystal.mobile.wallet.olms.ui.fragments.request.RegularizationFragment;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;

import com.google.gson.JsonObject;

import hrserver.HrServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Employee leave jobs (OLMS mode) against the HR server replacement, logged in as asha. */
@RunWith(RobolectricTestRunner.class)
public class LeaveJobsTest {
    /**
     * Fresh per test: started in setUp, stopped in tearDown. Tests read and edit its tables
     * directly to seed data or to check what a form sent.
     */
    private HrServer server;
    private Context context;
    /**
     * Set by the login and sync callbacks. Every asynchronous step resets it to false first, so
     * the await that follows waits for that step and not for one that already finished.
     */
    private boolean done;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // Port 0 lets the server take any free port, which getPort reports on the next line, so
        // parallel or repeated runs do not collide.
        server = new HrServer().start(0);
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        // Every later login and sync request from the app goes to this local server instead of a
        // remote one.
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        done = false;
        // A failed login raises an AssertionError carrying the server's message; success only
        // flips done.
        login.doLogin(1, "asha", "asha123", false, new LoginListener() {
            @Override public void onLoginComplete(String status, String user) { done = true; }
            @Override public void onLoginFailed(String message) { throw new AssertionError(message); }
        });
        // Login completes through the listener, so the test blocks here until onLoginComplete has
        // run.
        LocalServer.await(() -> done);
        // Each test starts with user info, leave types and leaves already local; the leave forms,
        // cards, calendars and balance list read these rows.
        sync(ApiMyInfo.class, ApiLeaveType.class, ApiMyLeave.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Runs the sync task of each class in turn and waits for it before starting the next, since
     * all of them share one done flag.
     */
    private void sync(Class<?>... classes) throws Exception {
        for (Class<?> cls : classes) {
            done = false;
            // Either callback ends the wait. addAllTask ignores follow-up tasks, so only the
            // classes named here are synced.
            SyncHelper.getSyncHelper(context, cls).getSyncTask(context, new ISyncController() {
                @Override public void stopSync() { done = true; }
                @Override public void nextSync() { done = true; }
                @Override public void addAllTask(List<SyncTask> task) { }
            }, false).run();
            // Without this wait the next class would reset done while the previous task was still
            // running.
            LocalServer.await(() -> done);
        }
    }

    /** Rows of cls with this reason after syncing cls. */
    private int synced(Class<?> cls, String reason) throws Exception {
        // Syncs first, so the count covers rows the server sent back rather than only rows the app
        // wrote locally.
        sync(cls);
        // Queries the local table by Reason; tests expect exactly 1, meaning the submitted request
        // appears once after syncing.
        return SyncHelper.getSyncHelper(context, cls).getDatabaseHelper().getList("Reason = ?", new String[]{reason}, null, null).size();
    }

    /**
     * Today's date with only the hour replaced; minutes and seconds keep the current time. At
     * 14:37:12, at(9) is 09:37:12 and at(10) is 10:37:12, so their difference is exactly one hour.
     */
    private static Date at(int hour) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        return c.getTime();
    }

    /** Applies the form and waits for the app's result dialog; returns the server's stored row. */
    private JsonObject apply(View form, String table, String reason) throws Exception {
        form.findViewById(R.id.buttonApply).performClick();
        // The in-flight request shows a ProgressDialog, which is itself an AlertDialog, so the
        // wait skips it and ends only when the app's result dialog appears.
        LocalServer.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The server's own table is the proof the form was sent; the row is found by the reason
        // text the test typed.
        JsonObject stored = server.find(table, "Reason", reason);
        assertNotNull(table, stored);
        // Every newly applied request must be stored as pending, "P".
        assertEquals("P", stored.get("Status").getAsString());
        return stored;
    }

    /** Picks the day's month in the calendar, as the month picker does. */
    private static void showMonth(Fragment calendar, Date day) {
        // Only the year and month of day matter to the calendar page; the rest of the Calendar is
        // taken from day as well.
        Calendar month = Calendar.getInstance();
        month.setTime(day);
        ((CalendarView) calendar.getView().findViewById(R.id.calendarView)).setCalendar(month);
        // Idling the main looper runs the page change and any loading the calendar posts, so
        // callers can read its cells right away.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The fragment in the dashboard's layout (its container and spinner), as the drawer and FABs show it. */
    private AppCompatActivity show(Fragment fragment) {
        // A plain AppCompatActivity with activity_main provides mainContainer and the report
        // spinner that the fragments look up.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        // commitNow attaches the fragment synchronously, so its views exist when this method
        // returns.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainContainer, fragment).commitNow();
        return activity;
    }

    /**
     * Moves forward from today plus fromToday until the day is Monday to Friday. If today plus 10
     * is a Saturday, two days are added and Monday is returned, so requests never land on a
     * weekend.
     */
    private static Date workDay(int fromToday) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, fromToday);
        while (c.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || c.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) c.add(Calendar.DATE, 1);
        return c.getTime();
    }

    @Test
    public void applyLeaveIsStoredPendingAndListedAfterSync() throws Exception {
        AppCompatActivity activity = show(new MyRequestLeaveFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        Spinner type = v.findViewById(R.id.spinnerTypeOfLeaves);
        DatePickerButton from = v.findViewById(R.id.editStartDate), to = v.findViewById(R.id.editEndDate);
        EditText reason = v.findViewById(R.id.editReason);

        // Position 1 must map to the type whose LeaveDefinitionId the server stores as 1, checked
        // below.
        type.setSelection(1); // Casual Leave
        Date day = workDay(10);
        from.setDate(day);
        // An end date one day (86,400,000 ms) before the start triggers the date-order check
        // before the reason check.
        to.setDate(new Date(day.getTime() - 86400000L));
        v.findViewById(R.id.buttonApply).performClick();
        assertEquals(activity.getString(R.string.from_date_less_to_date), ShadowToast.getTextOfLatestToast());

        // With the dates now valid, the empty reason is the next check to fail.
        to.setDate(day);
        v.findViewById(R.id.buttonApply).performClick();
        assertEquals("Enter reason", ShadowToast.getTextOfLatestToast());

        reason.setText("Wedding");
        // The server stores the leave type chosen in the spinner as LeaveDefinitionId 1.
        assertEquals(1, apply(v, "leaves", "Wedding").get("LeaveDefinitionId").getAsInt());
        // The app's own row of the new leave, before any sync, holds the day type codes.
        assertEquals("F", SyncHelper.getSyncHelper(context, ApiMyLeave.class).getDatabaseHelper().getList("Reason = ?", new String[]{"Wedding"}, null, null).get(0).getToDayType());
        // After the sync, exactly one local row carries the reason, so the server's copy and the
        // app's own row end up as one.
        assertEquals(1, synced(ApiMyLeave.class, "Wedding"));
    }

    /** The dashboard card of a leave from a second half to a first half shows each date with its own day type. */
    @Test
    public void leaveCardShowsTheEndDateWithItsOwnDayType() throws Exception {
        // Leave 502 is seeded on the server; its day types are changed there before syncing, so
        // the local row receives them.
        JsonObject leave = server.find("leaves", "Id", "502");
        leave.addProperty("FromDayType", "SH");
        leave.addProperty("ToDayType", "FH");
        sync(ApiMyLeave.class);
        ApiMyLeave row = (ApiMyLeave) SyncHelper.getSyncHelper(context, ApiMyLeave.class).getDatabaseHelper()
                .getList("Reason = ?", new String[]{"Medical appointment"}, null, null).get(0);
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Builds the dashboard card for the synced row with no parent view, as a list adapter
        // would.
        View card = row.getBody(activity, activity.getLayoutInflater(), null, null);
        // The start date's label must use FromDayType "SH" and the end date's label ToDayType
        // "FH", not one shared type.
        assertTrue(((TextView) card.findViewById(R.id.textFromDateAndType)).getText().toString().endsWith("(Second Half)"));
        assertTrue(((TextView) card.findViewById(R.id.textToDateAndType)).getText().toString().endsWith("(First Half)"));
    }

    @Test
    public void leaveNeedingAttachmentUploadsPickedFileAndSendsIt() throws Exception {
        AppCompatActivity activity = show(new MyRequestLeaveFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        ((Spinner) v.findViewById(R.id.spinnerTypeOfLeaves)).setSelection(4); // Medical Leave
        // Idling lets the spinner's selection listener run, which reveals the attachment area for
        // this leave type.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.attachment_container).getVisibility());
        ListView files = v.findViewById(R.id.files_list_field);
        // Position 0 is the "add" row while no file is listed, so this click opens the file
        // picker.
        files.performItemClick(null, 0, 0); // the "add" row
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The started intent wraps a GET_CONTENT request in EXTRA_INTENT, so the action is read
        // from the inner intent.
        assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) picker.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());

        File file = new File(context.getCacheDir(), "certificate.pdf");
        // The file only needs a PDF header so the app treats it as application/pdf when viewing
        // it.
        Files.write(file.toPath(), "%PDF-1.4 test".getBytes());
        // Delivers the picked file's URI as a successful picker result, which starts the upload to
        // the server.
        shadowOf(activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The list grows to two rows once the upload finishes: the uploaded file and the add row.
        LocalServer.await(() -> files.getAdapter().getCount() == 2);
        // Drops the picker intent, so the next started activity seen is the one that opens the
        // file.
        shadowOf(activity).clearNextStartedActivities();
        files.performItemClick(null, 0, 0); // view the uploaded file
        LocalServer.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The viewer intent carries the uploaded file's MIME type.
        assertEquals("application/pdf", shadowOf(activity).getNextStartedActivity().getType());

        Date day = workDay(12);
        ((DatePickerButton) v.findViewById(R.id.editStartDate)).setDate(day);
        ((DatePickerButton) v.findViewById(R.id.editEndDate)).setDate(day);
        ((EditText) v.findViewById(R.id.editReason)).setText("Fever");
        // The stored leave lists the upload under Attachments, with its name and a true Exist
        // flag.
        JsonObject attachment = apply(v, "leaves", "Fever").getAsJsonArray("Attachments").get(0).getAsJsonObject();
        assertEquals("certificate.pdf", attachment.get("FileName").getAsString());
        assertTrue(attachment.get("Exist").getAsBoolean());
    }

    @Test
    public void compOffLeaveNeedsAChosenCompOffAndSendsIt() throws Exception {
        AppCompatActivity activity = show(new MyRequestLeaveFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        ((Spinner) v.findViewById(R.id.spinnerTypeOfLeaves)).setSelection(6); // Comp off
        // Idling lets the type listener show the comp-off picker for this leave type.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, v.findViewById(R.id.layoutCompOff).getVisibility());
        Date day = workDay(20);
        ((DatePickerButton) v.findViewById(R.id.editStartDate)).setDate(day);
        ((DatePickerButton) v.findViewById(R.id.editEndDate)).setDate(day);
        ((EditText) v.findViewById(R.id.editReason)).setText("Comp off for the release weekend");
        v.findViewById(R.id.buttonApply).performClick();
        // With dates and reason filled, the only missing field is the comp-off date, which blocks
        // the request.
        assertEquals(activity.getString(R.string.select_compoff_date), ShadowToast.getTextOfLatestToast());

        v.findViewById(R.id.editCompOff).performClick();
        // The comp-off choices load asynchronously and then open in an AlertDialog list.
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Two rows: the one seeded comp-off entry and a total row after it; position 0 is the
        // entry.
        assertEquals(2, entries.getAdapter().getCount()); // the seeded entry and the total row
        entries.performItemClick(null, 0, 0);
        // Choosing that entry sends its CompOffGroupId, 1.
        assertEquals(1, apply(v, "leaves", "Comp off for the release weekend").get("CompOffGroupId").getAsInt());
    }

    @Test
    public void compOffChosenThenOtherLeaveTypeSendsNoCompOff() throws Exception {
        AppCompatActivity activity = show(new MyRequestLeaveFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        Spinner type = v.findViewById(R.id.spinnerTypeOfLeaves);
        type.setSelection(6); // Comp off
        shadowOf(Looper.getMainLooper()).idle();
        Date day = workDay(20);
        ((DatePickerButton) v.findViewById(R.id.editStartDate)).setDate(day);
        ((DatePickerButton) v.findViewById(R.id.editEndDate)).setDate(day);
        v.findViewById(R.id.editCompOff).performClick();
        LocalServer.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        type.setSelection(1); // Casual Leave
        // Idling lets the type listener handle the switch away from comp off before the form is
        // applied.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) v.findViewById(R.id.editReason)).setText("Home shifting");
        // The server receives CompOffGroupId 0 for the casual leave, so the earlier choice was
        // cleared.
        assertEquals(0, apply(v, "leaves", "Home shifting").get("CompOffGroupId").getAsInt());
    }

    @Test
    public void applyPermissionShowsEntitlementAndIsListedAfterSync() throws Exception {
        AppCompatActivity activity = show(new MyRequestPermissionFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        // Entitlement loads from the server after the form opens, so the test waits for the count
        // before reading the other fields.
        LocalServer.await(() -> "2".equals(((TextView) v.findViewById(R.id.entitlementCount)).getText().toString()));
        assertEquals("04:00", ((TextView) v.findViewById(R.id.entitlementHrs)).getText().toString());
        // The permission text ends with the working window, 09:00 AM to 06:00 PM.
        assertTrue(((TextView) v.findViewById(R.id.permissionText)).getText().toString().endsWith(" from 09:00 AM to 06:00 PM"));
        TimePickerButton start = v.findViewById(R.id.editStartTime), end = v.findViewById(R.id.editEndTime);
        start.setTime(at(11));
        // End before start, with the reason still empty, shows which check the form runs first.
        end.setTime(at(10));
        v.findViewById(R.id.buttonApply).performClick();
        // The reason check comes before the time check: with both wrong, the reason toast is
        // shown.
        assertEquals(activity.getString(R.string.enter_reason), ShadowToast.getTextOfLatestToast());

        ((EditText) v.findViewById(R.id.editReasons)).setText("Tax office visit");
        v.findViewById(R.id.buttonApply).performClick();
        // With a reason entered, the end-before-start times are now rejected.
        assertEquals(activity.getString(R.string.start_time_lessthan_end_time), ShadowToast.getTextOfLatestToast());

        start.setTime(at(9));
        // at(9) to at(10) is one hour, sent as "01:00".
        assertEquals("01:00", apply(v, "permissions", "Tax office visit").get("Hours").getAsString());
        assertEquals(1, synced(ApiMyPermission.class, "Tax office visit"));
    }

    @Test
    public void applyHourlyOnDutyIsListedAfterSync() throws Exception {
        AppCompatActivity activity = show(new MyRequestHourlyOnDutyFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        ((TimePickerButton) v.findViewById(R.id.editStartTime)).setTime(at(14));
        ((TimePickerButton) v.findViewById(R.id.editEndTime)).setTime(at(16));
        ((EditText) v.findViewById(R.id.editReasons)).setText("Vendor review");
        // at(14) to at(16) is two hours, stored as "02:00".
        assertEquals("02:00", apply(v, "hourlyOD", "Vendor review").get("Hours").getAsString());
        assertEquals(1, synced(ApiMyHourlyOD.class, "Vendor review"));
    }

    /** A permission or hourly on-duty form left before the server answers it shows nothing more, and the request is still made. */
    @Test
    public void formLeftBeforeItsReplyShowsNothing() throws Exception {
        // Runs the same scenario on both forms that share these field ids.
        for (Fragment form : new Fragment[]{new MyRequestPermissionFragment(), new MyRequestHourlyOnDutyFragment()}) {
            AppCompatActivity activity = show(form);
            View v = form.getView();
            ((TimePickerButton) v.findViewById(R.id.editStartTime)).setTime(at(9));
            ((TimePickerButton) v.findViewById(R.id.editEndTime)).setTime(at(10));
            ((EditText) v.findViewById(R.id.editReasons)).setText("Left the form");
            v.findViewById(R.id.buttonApply).performClick();
            // Right after the click, the latest dialog is the progress dialog of the pending
            // request.
            android.app.Dialog progress = ShadowDialog.getLatestDialog();
            // Removes the form while its request is still running.
            activity.getSupportFragmentManager().beginTransaction().remove(form).commitNow();
            // The progress dialog closing marks that the server's reply has arrived and been
            // handled.
            LocalServer.await(() -> !progress.isShowing());
            // No newer dialog appeared, so the removed form showed no result dialog for the reply.
            assertEquals(progress, ShadowDialog.getLatestDialog());
        }
        // The requests from both removed forms still reached the server.
        assertNotNull(server.find("permissions", "Reason", "Left the form"));
        assertNotNull(server.find("hourlyOD", "Reason", "Left the form"));
    }

    @Test
    public void applyDatewiseOnDutyIsListedAfterSync() throws Exception {
        AppCompatActivity activity = show(new MyRequestDatewiseOnDutyFragment());
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        Date day = workDay(15);
        ((DatePickerButton) v.findViewById(R.id.editStartDate)).setDate(day);
        ((DatePickerButton) v.findViewById(R.id.editEndDate)).setDate(day);
        ((Spinner) v.findViewById(R.id.spinnerStartDateType)).setSelection(LeaveDayTypeEnum.FIRST_HALF.ordinal());
        ((Spinner) v.findViewById(R.id.spinnerEndDateType)).setSelection(LeaveDayTypeEnum.SECOND_HALF.ordinal());
        ((EditText) v.findViewById(R.id.editReasons)).setText("Site audit");
        // A first half start and a second half end on the same day are rejected as an invalid date
        // range.
        v.findViewById(R.id.buttonApply).performClick();
        assertEquals(activity.getString(R.string.invalid_date), ShadowToast.getTextOfLatestToast());

        ((Spinner) v.findViewById(R.id.spinnerEndDateType)).setSelection(LeaveDayTypeEnum.FIRST_HALF.ordinal());
        // The same day from first half to first half is half a day, stored as 0.5 in ODDays.
        assertEquals(0.5, apply(v, "datewiseOD", "Site audit").get("ODDays").getAsDouble(), 0);
        assertEquals(1, synced(ApiMyDateWiseOD.class, "Site audit"));
    }

    /** The regularization screen, opened with a day and an employee, shows the form for them. */
    @Test
    public void regularizationScreenShowsItsForm() throws Exception {
        // The employee id and today's date in DATE_FORMAT are the extras the screen reads.
        Intent intent = new Intent(context, RegularizationActivity.class).putExtra("EmployeeId", 1001)
                .putExtra("date", DateTimeHelper.DATE_FORMAT.format(DateTimeHelper.getTodayDate()));
        RegularizationActivity activity = Robolectric.buildActivity(RegularizationActivity.class, intent).setup().get();
        // Idling lets the activity add its fragment after setup.
        shadowOf(Looper.getMainLooper()).idle();
        Fragment form = activity.getSupportFragmentManager().findFragmentById(R.id.reg_container);
        // The fragment's string form is the failure message, showing what was found instead.
        assertTrue(String.valueOf(form), form instanceof RegularizationFragment);
        // The activity passes its EmployeeId extra through to the fragment's arguments.
        assertEquals(1001, form.getArguments().getInt("EmployeeId"));
        // Checks the form is visible and laid out with a real height, not only attached.
        assertTrue(form.getView().isShown() && form.getView().getHeight() > 0);
    }

    @Test
    public void applyRegularizationForTodayIsListedAfterSync() throws Exception {
        Bundle args = new Bundle(); // as the dashboard's regularization button passes them
        args.putString("date", DateTimeHelper.DATE_FORMAT.format(DateTimeHelper.getTodayDate()));
        args.putInt("EmployeeId", 1001);
        RegularizationFragment fragment = new RegularizationFragment();
        fragment.setArguments(args);
        AppCompatActivity activity = show(fragment);
        View v = activity.findViewById(R.id.buttonApply).getRootView();
        ((Spinner) v.findViewById(R.id.regularization_daystatus_value)).setSelection(0); // Casual Leave
        v.findViewById(R.id.buttonApply).performClick();
        // Without remarks the form stops with this toast.
        assertEquals("Please enter reason.", ShadowToast.getTextOfLatestToast());

        ((EditText) v.findViewById(R.id.editRemarks)).setText("Forgot to punch");
        v.findViewById(R.id.buttonApply).performClick();
        // The test polls the server's table for the row rather than waiting on a dialog.
        LocalServer.await(() -> server.find("regularizations", "Reason", "Forgot to punch") != null);
        JsonObject stored = server.find("regularizations", "Reason", "Forgot to punch");
        assertEquals("P", stored.get("Status").getAsString());
        assertEquals("CL", stored.get("DayStatusCode").getAsString());
        assertEquals(1, synced(ApiMyRegularization.class, "Forgot to punch"));
    }

    @Test
    public void myReportsLeaveCalendarShowsSyncedLeaveOnItsDay() throws Exception {
        // Calendar settings must be local before the report screen opens; they decide which
        // entries the spinner offers.
        sync(CalendarSettingModel.class);
        AppCompatActivity activity = show(new MyReportFragment());
        Spinner reports = activity.findViewById(R.id.spinner);
        List<String> titles = new ArrayList<>();
        // Titles are collected so the leave entry is found by its label, not by a fixed position.
        for (int i = 0; i < reports.getCount(); i++) titles.add((String) reports.getItemAtPosition(i));
        assertTrue(titles.toString(), titles.contains(activity.getString(R.string.leave)));
        reports.setSelection(titles.indexOf(activity.getString(R.string.leave)));
        // Idling lets the spinner's selection swap the child fragment to the leave calendar.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        // The report fragment hosts each calendar as a child in fragmentContainer.
        MyLeaveFragment calendar = (MyLeaveFragment) report.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Medical appointment is a seeded leave that the setUp sync already brought down.
        ApiMyLeave pending = (ApiMyLeave) SyncHelper.getSyncHelper(context, ApiMyLeave.class).getDatabaseHelper()
                .getList("Reason = ?", new String[]{"Medical appointment"}, null, null).get(0);
        showMonth(calendar, pending.getFromDate());
        // A positive height shows the calendar was laid out and drawn, not only given data.
        assertTrue(calendar.getView().findViewById(R.id.calendarView).getHeight() > 0); // drawn, not only loaded
        // Clicking the leave's start day opens a dialog listing that day's leaves.
        calendar.onDateClicked(pending.getFromDate());
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // The day holds exactly one leave, shown under its type name.
        assertEquals(1, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Sick Leave", ((TextView) row.findViewById(R.id.text_LeaveType)).getText().toString());
    }

    @Test
    public void attendanceCalendarDayOnLeaveOpensItsLeaveDialog() throws Exception {
        // The attendance calendar combines all of these tables, so every one is synced before the
        // screen opens.
        sync(CalendarSettingModel.class, ApiMyAggregateData.class, ApiMyTimeLog.class, ApiMyRegularization.class,
                ApiMyHourlyOD.class, ApiMyDateWiseOD.class, ApiMyPermission.class);
        // The report spinner starts on attendance, so its calendar is the child shown first.
        AppCompatActivity activity = show(new MyReportFragment()); // opens on the attendance calendar
        shadowOf(Looper.getMainLooper()).idle();
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        MyAttendanceFragment calendar = (MyAttendanceFragment) report.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        // Family function is a seeded leave found through the local table, so the test clicks its
        // real start day.
        ApiMyLeave approved = (ApiMyLeave) SyncHelper.getSyncHelper(context, ApiMyLeave.class).getDatabaseHelper()
                .getList("Reason = ?", new String[]{"Family function"}, null, null).get(0);
        showMonth(calendar, approved.getFromDate());
        calendar.onDateClicked(approved.getFromDate());
        // Idling lets the click's handling post and show the leave dialog.
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Casual Leave", ((TextView) row.findViewById(R.id.text_LeaveType)).getText().toString());
        // The dialog row shows the leave type and its reason as remarks.
        assertEquals("Family function", ((TextView) row.findViewById(R.id.textRemarks)).getText().toString());
    }

    @Test
    public void permissionWithoutEndTimeOpensItsDayDialog() throws Exception {
        // Copies the first seeded permission, gives it to employee 1001 and removes ToTime, so
        // asha owns a permission with no end time.
        JsonObject open = server.table("permissions").get(0).deepCopy();
        open.addProperty("EmployeeId", 1001);
        open.remove("ToTime");
        server.table("permissions").add(open);
        sync(ApiMyPermission.class);
        // The permission calendar is created through its factory and shown on its own, outside the
        // report spinner.
        MyPermissionLogFragment calendar = MyPermissionLogFragment.create();
        show(calendar);
        // The first local permission row supplies the day to open.
        Date day = ((ApiMyPermission) SyncHelper.getSyncHelper(context, ApiMyPermission.class).getDatabaseHelper().getList(null, null, null, null).get(0)).getEntryDate();
        showMonth(calendar, day);
        // The cache for that day fills asynchronously after the month is shown; clicking earlier
        // would find nothing.
        LocalServer.await(() -> ((CalendarView) calendar.getView().findViewById(R.id.calendarView)).getCache(day) != null);
        calendar.onDateClicked(day);
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        // The dialog still renders the row, showing its start time even though the end time is
        // missing.
        assertEquals("04:00 PM", ((TextView) row.findViewById(R.id.textonPrmStartTime)).getText().toString());
    }

    @Test
    public void lateReportDayOffersLateDialogFromShiftStartToFirstPunch() throws Exception {
        sync(CalendarSettingModel.class, ApiMyAggregateData.class, ApiMyTimeLog.class);
        AppCompatActivity activity = show(new MyReportFragment());
        Spinner reports = activity.findViewById(R.id.spinner);
        // Index 1 is Late because attendance is entry 0.
        reports.setSelection(1); // Late, the first entry after attendance
        shadowOf(Looper.getMainLooper()).idle();
        Fragment report = activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer);
        MyLateFragment calendar = (MyLateFragment) report.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
        Date lateDay = null;
        // Rows come newest first, and only the first with a Late value is kept, so lateDay is the
        // most recent late day.
        for (Object row : SyncHelper.getSyncHelper(context, ApiMyAggregateData.class).getDatabaseHelper().getList(null, null, "Date desc", null))
            if (lateDay == null && ((ApiMyAggregateData) row).getLate() != null) lateDay = ((ApiMyAggregateData) row).getDate();
        // The seed must contain at least one late day for the test to mean anything.
        assertNotNull(lateDay);

        showMonth(calendar, lateDay);
        // A late day offers a choice between the time log and the late details instead of opening
        // one dialog.
        calendar.onDateClicked(lateDay);
        ListView options = ShadowAlertDialog.getLatestAlertDialog().getListView();
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < options.getCount(); i++) labels.add(options.getItemAtPosition(i).toString());
        assertEquals(Arrays.asList(activity.getString(R.string.time_log), activity.getString(R.string.late)), labels);
        // Position 1 is the late option, per the labels checked above.
        options.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        View row = rows.getAdapter().getView(0, null, rows);
        // The late row starts from the shift start, 09:00, leading up to the first punch.
        assertTrue(((TextView) row.findViewById(R.id.text_timeLog)).getText().toString().startsWith("09:00"));
    }

    @Test
    public void leaveBalanceShowsSyncedTypesWithOpening() throws Exception {
        AppCompatActivity activity = show(new MyLeaveBalanceFragment());
        ListView list = activity.findViewById(R.id.list);
        // Four of the synced leave types are listed; Loss of Pay is left out because it has no
        // opening balance.
        assertEquals(4, list.getAdapter().getCount()); // Loss of Pay has no opening
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Casual Leave", ((TextView) row.findViewById(R.id.text_decsription)).getText().toString());
        // Casual Leave comes first, with a closing balance of 11.
        assertEquals("Closing(11)", ((TextView) row.findViewById(R.id.text_balance)).getText().toString());

        // The leave is cancelled on the server; Refresh, soon after the last sync, shows the new balance.
        server.find("leaves", "Id", "501").addProperty("Cancelled", true);
        // Refresh syncs again and reloads the list.
        shadowOf(activity).clickMenuItem(R.id.action_refresh);
        // After the cancellation the closing balance rises from 11 to 12.
        LocalServer.await(() -> "Closing(12)".equals(((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_balance)).getText().toString()));
    }

    @Test
    public void statusChangeOnServerNotifiesOwnRequestAfterSync() throws Exception {
        // Turns on the general notification setting and each per-type setting, so a missing
        // notification can come only from the sync logic.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(SettingsFragment.KEY_EMP_SHOW_NOTIFICATION, true)
                .putBoolean(SettingsFragment.KEY_EMP_SHOW_LEAVE_NOTIFICATION, true).putBoolean(SettingsFragment.KEY_EMP_SHOW_ONDUTY_NOTIFICATION, true)
                .putBoolean(SettingsFragment.KEY_EMP_SHOW_PERMISSION_NOTIFICATION, true).putBoolean(SettingsFragment.KEY_EMP_SHOW_REGULARIZATION_NOTIFICATION, true)
                .putBoolean("FirstTimeSync", true).commit();
        // Without this flag, status changes of own regularizations raise no notification.
        SettingsFragment.setHasApprovalMenuId(context, true); // own regularizations notify only users with the approval menu
        String[] tables = {"permissions", "datewiseOD", "regularizations"}; // asha's own: copies of meena's, and a pending regularization
        // The regularization row is built fresh with Id 801, the start date of leave 501 and
        // pending status.
        List<JsonObject> mine = Arrays.asList(server.table(tables[0]).get(0).deepCopy(), server.table(tables[1]).get(0).deepCopy(),
                HrServer.obj("Id", 801, "Date", server.find("leaves", "Id", "501").get("FromDate"), "Status", "P"));
        for (int i = 0; i < 3; i++) {
            mine.get(i).addProperty("EmployeeId", 1001);
            // Each new row is assigned to employee 1001 and added to its server table.
            server.table(tables[i]).add(mine.get(i));
        }
        // This first sync records the rows as seen; the assertion below requires that it raise
        // nothing.
        sync(ApiMyHourlyOD.class, ApiMyPermission.class, ApiMyDateWiseOD.class, ApiMyRegularization.class); // rows seen for the first time do not notify
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The baseline sync must post no notifications.
        assertEquals(0, shadowOf(manager).getAllNotifications().size());

        server.find("leaves", "Id", "502").addProperty("Status", "A");
        server.find("hourlyOD", "Id", "651").addProperty("Status", "R");
        // Changes status on leave 502, hourly on-duty 651 and the three added rows, so five
        // requests change between syncs.
        for (JsonObject row : mine) row.addProperty("Status", "A");
        sync(ApiMyLeave.class, ApiMyHourlyOD.class, ApiMyPermission.class, ApiMyDateWiseOD.class, ApiMyRegularization.class);
        List<String> actions = new ArrayList<>();
        // Each notification is identified by the action of the intent it opens.
        for (Notification n : shadowOf(manager).getAllNotifications()) actions.add(shadowOf(n.contentIntent).getSavedIntent().getAction());
        // Sorting makes the check independent of the order notifications were posted.
        Collections.sort(actions);
        assertEquals(Arrays.asList("crystal.mobile.wallet.action.DATEWISE_OD_APPROVED", "crystal.mobile.wallet.action.HOURLY_OD_APPROVED",
                "crystal.mobile.wallet.action.LEAVE_APPROVED", "crystal.mobile.wallet.action.PERMISSION_APPROVED",
                "crystal.mobile.wallet.action.REGULARIZATION_APPROVED"), actions);
    }

    /** Days with data in the report's calendar over the pages of last, this and next month, each loaded as paging does. */
    static int cells(Fragment report) throws Exception {
        // Shared by all calendar reports, which keep their loaded days in the view's cache.
        CalendarView calendar = report.getView().findViewById(R.id.calendarView);
        int n = 0;
        // Visits last, this and next month, each loaded the way paging to it would.
        for (int month = -1; month <= 1; month++) {
            Calendar day = Calendar.getInstance();
            day.add(Calendar.MONTH, month);
            showMonth(report, day.getTime());
            // Waits while a loading ProgressDialog is showing, so the cache is read after that
            // month's data has arrived.
            LocalServer.await(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog) || !ShadowDialog.getLatestDialog().isShowing());
            day = Calendar.getInstance();
            day.add(Calendar.DATE, -45);
            // Scans 90 days from 45 days ago; the same day can be counted on several pages, which
            // is harmless because callers only need a count above zero.
            for (int i = 0; i < 90; i++, day.add(Calendar.DATE, 1)) {
                Object cell = calendar.getCache(DateTimeHelper.getDatePart(day.getTime()));
                // Aggregate cells count only with a first in-punch, list cells only when
                // non-empty, and any other cell when present.
                if (cell instanceof IAggregateData ? ((IAggregateData) cell).getFirstInPunch() != null : cell instanceof List ? !((List<?>) cell).isEmpty() : cell != null) n++;
            }
        }
        return n;
    }

    /** Selects each report the spinner offers and waits until it has synced or loaded days with data. */
    static void everyReportShowsData(Spinner reports, Fragment host) throws Exception {
        // Every spinner entry is tried, so a report that loads nothing fails the test.
        for (int i = 0; i < reports.getCount(); i++) {
            reports.setSelection(i);
            shadowOf(Looper.getMainLooper()).idle();
            Fragment report = host.getChildFragmentManager().findFragmentById(R.id.fragmentContainer);
            try {
                // Retries until the report shows data, since its sync or load runs asynchronously.
                LocalServer.await(() -> cells(report) > 0);
            } catch (AssertionError e) {
                // Replaces the timeout error with the report's title, so the failure names the
                // empty report.
                throw new AssertionError(reports.getItemAtPosition(i) + " shows no data");
            }
        }
    }

    /** Every entry of my reports syncs its data from the server and shows it (asha gets copies of meena's permission and date-wise on-duty). */
    @Test
    public void myReportsEveryEntryShowsServerData() throws Exception {
        for (String table : new String[]{"permissions", "datewiseOD"}) {
            // Copies of the first permission and date-wise on-duty rows, given to employee 1001,
            // so asha has data in those reports.
            JsonObject mine = server.table(table).get(0).deepCopy();
            mine.addProperty("EmployeeId", 1001);
            server.table(table).add(mine);
        }
        sync(CalendarSettingModel.class);
        AppCompatActivity activity = show(new MyReportFragment());
        Spinner reports = activity.findViewById(R.id.spinner);
        // The seeded calendar settings enable every report, giving 13 entries.
        assertEquals(13, reports.getCount()); // the seed's calendar settings turn every entry on
        // Entry 7 is the regularization report; its label is trimmed before comparing.
        assertEquals(context.getString(R.string.regularization), reports.getItemAtPosition(7).toString().trim());
        everyReportShowsData(reports, activity.getSupportFragmentManager().findFragmentById(R.id.mainContainer));
    }
}
