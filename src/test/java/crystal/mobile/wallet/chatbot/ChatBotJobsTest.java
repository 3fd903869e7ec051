/*
 * Tests the chat assistant end to end against an HrServer started fresh for each test. login
 * drives CoreAppLoginService against that server and then runs the named sync tasks one at a time,
 * so answers can come from local rows. open builds ChatBotActivity in text mode; type fills the
 * query box and taps send; rows rebinds every adapter item to read its text; awaitRow polls rows
 * until a match appears. pickDate and pickTime answer the latest dialog the assistant opened, so
 * they must run right after the prompt that opens it.
 */
package crystal.mobile.wallet.chatbot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.FirebaseDatabase;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.beans.ApiMySubordinate;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;
import crystal.mobile.wallet.core.sync.ISyncController;
import crystal.mobile.wallet.core.sync.SyncHelper;
import crystal.mobile.wallet.core.sync.SyncTask;
import crystal.mobile.wallet.core.web.LocalServer;
import crystal.mobile.wallet.core.web.LoginListener;
import crystal.mobile.wallet.eip.services.EIPApiDataService;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.timeattendance.service.AttendanceDataService;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;
import crystal.mobile.wallet.timeattendance.service.AttendanceRequestService;
import crystal.mobile.wallet.ui.activities.DashboardActivity;
import crystal.mobile.wallet.ui.fragments.SettingsFragment;
import crystal.mobile.wallet.widget.ChatBotWidget;

import hrserver.HrServer;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

/** Chat assistant jobs: a typed query goes to the agent, reaches its action, and the answer shows in the chat list. */
@RunWith(RobolectricTestRunner.class)
public class ChatBotJobsTest {
    /**
     * The Robolectric application context, shared by the services, sync helpers and intents below.
     */
    private final Context context = RuntimeEnvironment.getApplication();
    private HrServer server;
    private ChatBotActivity chat;

    @Before
    public void setUp() throws Exception {
        // The server binds port 0, and every URL below is built from getPort, so tests read back
        // whichever port it actually took.
        server = new HrServer().start(0);
    }

    @After
    public void tearDown() {
        // The activity is finished before the server stops, so no chat screen outlives the test.
        if (chat != null) chat.finish();
        server.stop();
    }

    /** Logs in as the login screen does, then runs the sync tasks of the given tables. */
    private void login(String user, String password, SyncHelper<?>... tables) throws Exception {
        // The singleton login service keeps the base URL and session between calls, which lets a
        // test log in twice as different users.
        CoreAppLoginService login = CoreAppLoginService.getSingleton();
        login.setBaseUrl("http://127.0.0.1:" + server.getPort());
        // A one-element array lets the anonymous listener hand back its result; null means
        // pending, "ok" means success, anything else is the failure message shown by the
        // assertion.
        final String[] result = {null};
        login.doLogin(1, user, password, false, new LoginListener() {
            @Override public void onLoginComplete(String status, String userName) { result[0] = "ok"; }
            @Override public void onLoginFailed(String message) { result[0] = message; }
        });
        LocalServer.await(() -> result[0] != null);
        assertEquals("ok", result[0]);
        // Tables sync strictly in order: each task is run and awaited before the next starts.
        for (SyncHelper<?> table : tables) {
            final boolean[] done = {false};
            // Either stopSync or nextSync ends the wait; addAllTask is ignored, so follow-up tasks
            // a sync offers are not run.
            table.getSyncTask(context, new ISyncController() {
                @Override public void stopSync() { done[0] = true; }
                @Override public void nextSync() { done[0] = true; }
                @Override public void addAllTask(List<SyncTask> task) { }
            }, false).run();
            LocalServer.await(() -> done[0]);
        }
    }

    private void open() {
        // The action and InputType extra ask ChatBotActivity for text input.
        Intent intent = new Intent(context, ChatBotActivity.class).setAction("EXTRA_INPUT_TYPE").putExtra("InputType", "Text");
        // setup takes the activity through create, start and resume, so the greeting logic has run
        // once this returns.
        chat = Robolectric.buildActivity(ChatBotActivity.class, intent).setup().get();
    }

    /** The texts of the chat rows, each row bound as the list binds it. */
    private List<String> rows() {
        List<String> texts = new ArrayList<>();
        RecyclerView list = chat.mRecyclerView;
        // Every item is bound into a fresh holder rather than read from on-screen children, so
        // rows outside the laid-out viewport are counted too.
        for (int i = 0; i < chat.mAdapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = chat.mAdapter.createViewHolder(list, chat.mAdapter.getItemViewType(i));
            chat.mAdapter.bindViewHolder(holder, i);
            StringBuilder row = new StringBuilder();
            collect(holder.itemView, row);
            // collect leaves a trailing space after each text, which trim removes so startsWith
            // and endsWith checks match exactly.
            texts.add(row.toString().trim());
        }
        return texts;
    }

    private static void collect(View view, StringBuilder out) {
        // Only each TextView's own visibility is checked; its texts are joined with single spaces.
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) out.append(((TextView) view).getText()).append(' ');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
    }

    /** Waits until a row contains the text. */
    private void awaitRow(String text) throws Exception {
        try {
            // The AssertionError from a timed-out wait is replaced by a failure that lists the
            // rows present, to show what the assistant did answer.
            LocalServer.await(() -> rows().stream().anyMatch(r -> r.contains(text)));
        } catch (AssertionError e) {
            fail("no row with \"" + text + "\" in " + rows());
        }
    }

    /** Types the text in the query box and taps send. */
    private void type(String text) {
        ((EditText) chat.findViewById(R.id.edit_query)).setText(text);
        // Tapping send is what submits the query; setting the text alone does not.
        chat.findViewById(R.id.img_send_msg).performClick();
    }

    @Test
    public void greetingWhenLoggedInAndNoticeWhenNot() throws Exception {
        // Before any login the assistant only shows the login notice.
        open();
        awaitRow("You need to login to talk with WalletHR bot!");
        chat.finish();

        login("asha", "asha123");
        open();
        awaitRow("Hai i'm Eedo! How can I help you?");
        type("hello there");
        // Any free text after login is answered with the greeting again, so a second greeting row
        // appears; the user's own row starts with the typed text.
        LocalServer.await(() -> rows().stream().filter(r -> r.contains("Hai i'm Eedo!")).count() == 2);
        assertTrue(rows().toString(), rows().stream().anyMatch(r -> r.startsWith("hello there")));
    }

    @Test
    public void payAndProfileFactsComeFromSyncedRows() throws Exception {
        // Profile and payslip/tax/PF tables are synced first, so designation and pay answers come
        // from stored rows.
        login("asha", "asha123", new ProfileService(context).getMyProfileSyncHelper(), new EIPApiDataService(context).getPayslipTaxPFSyncHelper());
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // Last month's English name; in January the year read from last also rolls back, keeping
        // month and year consistent.
        String month = new SimpleDateFormat("MMMM", Locale.ENGLISH).format(last.getTime());
        open();
        awaitRow("How can I help you?");

        type("What is my designation?");
        awaitRow("Executive");
        type("net pay for " + month + " " + last.get(Calendar.YEAR));
        // The answer writes month and year as "Month,Year" with no space, unlike the query.
        awaitRow("Net Pay for " + month + "," + last.get(Calendar.YEAR) + " is: 42000");
        type("my basic pay");
        awaitRow("Basic Pay: Rs. 20000.00");
    }

    @Test
    public void eventBalanceFromTheServer() throws Exception {
        // The server is switched to its TA mode before login.
        server.setMode("TA");
        login("asha", "asha123", new AttendanceEventService(context).getEventTypeSyncHelper());
        open();
        awaitRow("How can I help you?");

        type("Casual Leave balance");
        awaitRow("Your CL balance as per request.");
        // The balance row is laid out one figure per line: opening 12 minus used 1 gives balance
        // 11.
        assertTrue(rows().toString(), rows().stream().anyMatch(r -> r.contains("Opening : 12\nUsed : 1\nBalance : 11")));
    }

    /** Picks the date in the date dialog the assistant opened. */
    private void pickDate(Calendar date) {
        // Assumes the newest dialog is the date picker the assistant just opened.
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are 0-based like Calendar.MONTH, so the calendar fields pass
        // through unchanged.
        dialog.updateDate(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Clicking the positive button delivers the picked date to the assistant's listener.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void datewiseEventAppliedOnYesApply() throws Exception {
        server.setMode("TA");
        login("asha", "asha123", new AttendanceEventService(context).getEventTypeSyncHelper());
        Calendar day = Calendar.getInstance();
        // The start day is at least 14 days ahead and then moved forward to the next Wednesday (0
        // to 6 more days), so the two-day range lands on Wednesday and Thursday.
        day.add(Calendar.DATE, 14);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY) day.add(Calendar.DATE, 1);
        Calendar next = (Calendar) day.clone();
        next.add(Calendar.DATE, 1);
        SimpleDateFormat shown = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH);
        open();
        awaitRow("How can I help you?");

        type("I want to apply casual leave");
        awaitRow("From which date?");
        pickDate(day);
        awaitRow("Which part of the from date?");
        type("Second Half");
        awaitRow("Till which date?");
        pickDate(next);
        awaitRow("Which part of the to date?");
        type("Full Day");
        awaitRow("What is the reason?");
        type("Family function");
        // The confirmation shows both dates as dd/MM/yyyy, each followed by its chosen day part in
        // parentheses.
        awaitRow("Are you sure, you want to apply CL from " + shown.format(day.getTime()) + "(Second Half) to " + shown.format(next.getTime()) + "(Full Day)");
        type("Yes Apply");
        awaitRow("CL has been applied successfully.");
    }

    @Test
    public void hourlyEventAppliedOnYesApply() throws Exception {
        server.setMode("TA");
        login("asha", "asha123", new AttendanceEventService(context).getEventTypeSyncHelper());
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 14);
        while (day.get(Calendar.DAY_OF_WEEK) != Calendar.THURSDAY) day.add(Calendar.DATE, 1);
        open();
        awaitRow("How can I help you?");

        type("apply hourly on duty");
        // The query is first echoed back as the short event code before the date prompt.
        awaitRow("You selected HOD");
        awaitRow("On which date?");
        pickDate(day);
        awaitRow("From what time?");
        pickTime(10, 30);
        awaitRow("Till what time?");
        pickTime(12, 0);
        awaitRow("What is the reason?");
        type("Client visit");
        // Times are echoed in 24-hour HH:mm form, so 12, 0 becomes 12:00.
        awaitRow("Are you sure, you want to apply HOD on " + new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(day.getTime()) + " from 10:30 to 12:00");
        type("Yes Apply");
        awaitRow("HOD has been applied successfully.");
    }

    private void pickTime(int hour, int minute) {
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // Hours are given on a 24-hour clock.
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void widgetOpensTheAssistantInTextOrVoiceMode() throws Exception {
        login("asha", "asha123", new ProfileService(context).getMyProfileSyncHelper());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The permission is granted up front, so the voice path below is not stopped by a
        // permission prompt.
        app.grantPermissions(ChatBotUtils.MY_PERM);
        AppWidgetManager widgets = AppWidgetManager.getInstance(context);
        // createWidget returns a widget id for the layout, and getViewFor returns its inflated
        // view whose click targets fire like a real home screen.
        View widget = shadowOf(widgets).getViewFor(shadowOf(widgets).createWidget(ChatBotWidget.class, R.layout.chat_bot_widget));

        widget.findViewById(R.id.tvWidget).performClick();
        // The widget's tap only queues an intent; the activity is built from that intent by hand.
        chat = Robolectric.buildActivity(ChatBotActivity.class, app.getNextStartedActivity()).setup().get();
        // The text entry starts exactly one activity.
        assertNull(app.getNextStartedActivity());
        awaitRow("How can I help you?");
        type("Who is my manager?");
        awaitRow("Ravi");
        chat.finish();

        widget.findViewById(R.id.voiceInput).performClick();
        chat = Robolectric.buildActivity(ChatBotActivity.class, app.getNextStartedActivity()).setup().get();
        // In voice mode the assistant itself starts speech recognition, the next queued intent.
        Intent listen = app.getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        awaitRow("How can I help you?");
        // Feeding one recognized phrase back as the activity result makes it a query, as if it had
        // been typed.
        shadowOf(chat).receiveResult(listen, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList("what is my department"))));
        awaitRow("Sales");
    }

    @Test
    public void payslipAndTaxSheetFetchedAndOpened() throws Exception {
        login("asha", "asha123");
        Calendar last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // The period keeps a dash, e.g. "March-2024"; the query replaces it with a space, while
        // the PDF name ends with the dashed form.
        String period = new SimpleDateFormat("MMMM-yyyy", Locale.ENGLISH).format(last.getTime());
        open();
        awaitRow("How can I help you?");

        type("send my payslip for " + period.replace('-', ' '));
        awaitRow("PaySlip-");
        type("tax sheet of " + period.replace('-', ' '));
        awaitRow("TaxSheet-");
        // Index of the first payslip row, reused to rebind that row below.
        int at = rows().indexOf(rows().stream().filter(r -> r.startsWith("PaySlip-")).findFirst().get());
        assertTrue(rows().get(at), rows().get(at).endsWith(period + ".pdf"));

        RecyclerView.ViewHolder payslip = chat.mAdapter.createViewHolder(chat.mRecyclerView, chat.mAdapter.getItemViewType(at));
        chat.mAdapter.bindViewHolder(payslip, at);
        // Tapping the file view sends a chooser whose wrapped intent views the PDF.
        payslip.itemView.findViewById(R.id.fileView).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent viewer = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());

        // The server has pay for the last six months, and tax sheets for the last three.
        last.add(Calendar.MONTH, -4);
        // Last month minus 4 is five months back: outside the three tax months, inside the six pay
        // months.
        type("tax sheet of " + new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(last.getTime()));
        awaitRow("No TaxSheet available for the provided month.");
        last.add(Calendar.MONTH, -4);
        // A further 4 back is nine months back, outside the six pay months too.
        type("send my payslip for " + new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(last.getTime()));
        awaitRow("No payslip available for the provided month.");
    }

    @Test
    public void profileDocumentsFetchedIntoTheChat() throws Exception {
        login("asha", "asha123", new ProfileService(context).getMyProfileSyncHelper());
        open();
        awaitRow("How can I help you?");

        type("show my documents");
        // The document row shows the stored file name.
        awaitRow("offer-letter.pdf");
    }

    @Test
    public void unknownQueryAnsweredAsUnknownAndLogged() throws Exception {
        login("asha", "asha123", new ProfileService(context).getMyProfileSyncHelper());
        open();
        awaitRow("How can I help you?");

        type("qwzx blorp");
        awaitRow("Unknown request!");
        // a later query keeps the earlier one's record
        type("vrem tulp");
        // Waiting for two unknown answers makes sure the second query has been handled before the
        // log is read.
        LocalServer.await(() -> rows().stream().filter(r -> r.contains("Unknown request!")).count() == 2);
        // getRoot is private, so reflection reads the database's root map; entries that are maps
        // are the logged records.
        Method root = FirebaseDatabase.class.getDeclaredMethod("getRoot");
        root.setAccessible(true);
        Map<?, ?> record = ((Map<?, ?>) root.invoke(FirebaseDatabase.getInstance())).values().stream().filter(v -> v instanceof Map).map(v -> (Map<?, ?>) v)
                .filter(v -> "qwzx blorp".equals(v.get("mMsg"))).findFirst().orElseThrow(AssertionError::new);
        assertEquals("http://127.0.0.1:" + server.getPort(), record.get("mUrl"));
        assertEquals("1001", record.get("mAssociateCode"));
        // The time must look like yyyy/MM/dd HH:mm:ss.
        assertTrue(String.valueOf(record.get("mTime")).matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
    }

    @Test
    public void myRequestsAttendanceAndTeam() throws Exception {
        server.setMode("TA");
        // Logged in as the manager with the subordinate table synced, so the team question has
        // rows to list.
        login("ravi", "ravi123", new AttendanceEventService(context).getEventTypeSyncHelper(), SyncHelper.getSyncHelper(context, ApiMySubordinate.class));
        open();
        awaitRow("How can I help you?");

        type("who are my employees");
        // Team rows read "code - name", one per line, with 1001 before 1003.
        awaitRow("1001 - Asha Rao\n1003 -");
        chat.finish();

        // Logging in again as the employee syncs her event types, requests and attendance.
        login("asha", "asha123", new AttendanceEventService(context).getEventTypeSyncHelper(), new AttendanceRequestService(context).getMyRequestSyncHelper(),
                new AttendanceDataService(context).getMySyncHelper());
        Calendar applied = Calendar.getInstance();
        // Eight days back; the month in the query comes from the same calendar, so it matches even
        // when those days fall in the previous month.
        applied.add(Calendar.DATE, -8);
        open();
        awaitRow("How can I help you?");
        type("show my requests for " + new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH).format(applied.getTime()));
        awaitRow("Casual Leave\nFrom: " + new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(applied.getTime()));
        // The query uses the unpadded yyyy-M-d form, while the answer shows the date as
        // dd/MM/yyyy.
        type("my attendance on " + new SimpleDateFormat("yyyy-M-d", Locale.ENGLISH).format(applied.getTime()));
        String day = new SimpleDateFormat("dd/MM/yyyy", Locale.ENGLISH).format(applied.getTime());
        awaitRow("Attendance on: " + day + "\nYou have applied Casual Leave on " + day);
    }

    @Test
    public void approvalsOpenOnlyWithApprovalRights() throws Exception {
        login("ravi", "ravi123");
        open();
        awaitRow("How can I help you?");
        type("show my leave approvals");
        // Without the approval setting the assistant refuses.
        awaitRow("No Approval rights!!");

        // The dashboard sets this when the user's menus include an approval menu.
        SettingsFragment.setHasApprovalMenuId(context, true);
        // The same query now hands off to DashboardActivity instead of answering in the chat.
        type("show my leave approvals");
        awaitRow("Showing approvals as per request.");
        Intent dashboard = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DashboardActivity.class.getName(), dashboard.getComponent().getClassName());
        // The dashboard learns what to open from the Action extra.
        assertEquals("crystal.mobile.wallet.action.CHATBOT_EVENT_APPROVALS", dashboard.getStringExtra("Action"));
    }
}
