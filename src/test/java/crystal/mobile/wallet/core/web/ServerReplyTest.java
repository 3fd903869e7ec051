/*
 * Posts through BaseWebService to a LocalServer and checks what each reply envelope gives the
 * screens. call wraps a RequestListener in RequestCompletedListenerWrapper. Whichever callback
 * fires records the command text, the value and the error code, then sets done, and call pumps the
 * looper until done is set. Success envelopes give a message and typed Data. A sync envelope gives
 * its date, HasMore and rows. Error envelopes and an unanswered path give a message and a code,
 * and a raw listener receives a parsed failed-login object.
 */
package crystal.mobile.wallet.core.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.beans.Attachment;
import crystal.mobile.wallet.core.beans.FailedLoginModel;
import crystal.mobile.wallet.core.beans.SyncResponse;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each reply envelope the server sends, posted and parsed by the app's own request path, reaches
 * the callback the screens rely on.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerReplyTest {
    private LocalServer server;
    private Context context;
    /**
     * Anonymous subclass whose service name "Test" becomes the first path segment, so method
     * "Save" is posted to /Test/Save.
     */
    private BaseWebService service;

    /**
     * The next four fields are written by the callbacks and read after await. done is cleared at
     * the start of each call.
     */
    private String message;
    private Object result;
    private int errorCode;
    private boolean done;

    @Before
    public void setUp() throws Exception {
        context = RuntimeEnvironment.getApplication();
        // CoreAppApplication registers this key at start-up.
        BeanFactory.getInstance().AddMapping("Attachment", Attachment.class);
        server = new LocalServer();
        service = new BaseWebService(context, server.login(context)) {
            @Override
            public String getServiceName() {
                return "Test";
            }
        };
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void call(String method) throws Exception {
        done = false;
        // The request body is an empty JSON object. The wrapper turns the raw reply into either
        // onSuccess or onError for the inner listener.
        service.callMethod(method, 0, new JsonRequestContent(new JSONObject()), true,
                new RequestCompletedListenerWrapper<Object>(context, new RequestListener<Object>() {
                    @Override
                    public void onSuccess(String command, Object value) {
                        // For a success envelope, command carries the envelope's Message; for
                        // example, the Save reply gives "Saved".
                        message = command;
                        result = value;
                        errorCode = 0;
                        done = true;
                    }

                    @Override
                    public void onError(String command, int code) {
                        // For failures, command carries the text to show, and code is the one the
                        // error came with.
                        message = command;
                        result = null;
                        errorCode = code;
                        done = true;
                    }
                }));
        LocalServer.await(() -> done);
    }

    @Test
    public void successRepliesGiveMessageAndData() throws Exception {
        server.replies.put("/Test/Save", "{\"__type\":\"SuccessJsonDataModel\",\"Message\":\"Saved\","
                + "\"Data\":{\"__type\":\"Attachment\",\"FileName\":\"a.pdf\",\"SaveName\":\"f1\"}}");
        call("Save");
        assertEquals("Saved", message);
        assertEquals("f1", ((Attachment) result).getSaveName());

        server.replies.put("/Test/Sync", "{\"__type\":\"SyncResponse\",\"SyncDate\":\"2024-05-01T10:00:00.000\",\"HasMore\":true,"
                + "\"Data\":[{\"__type\":\"Attachment\",\"FileName\":\"a\"},{\"__type\":\"Attachment\",\"FileName\":\"b\"}]}");
        call("Sync");
        SyncResponse sync = (SyncResponse) result;
        // Server dates carry no zone and are read as device-local time.
        assertEquals(new GregorianCalendar(2024, Calendar.MAY, 1, 10, 0).getTime(), sync.getSyncDate());
        assertTrue(sync.isHasMore());
        assertEquals("b", ((Attachment) sync.getData().get(1)).getFileName());
    }

    @Test
    public void errorRepliesGiveTheMessageToShow() throws Exception {
        server.replies.put("/Test/Apply", "{\"__type\":\"ErrorJsonModel\",\"Message\":\"No leave balance\"}");
        call("Apply");
        assertEquals("No leave balance", message);
        // An ErrorJsonModel arrives with HTTP status 200, and that status is the code passed to
        // onError.
        assertEquals(200, errorCode);

        // No reply is set for /Test/Missing, so LocalServer answers 500 with no body. The message
        // is then the app's standard text for status 500.
        call("Missing");
        assertEquals(WebService.getErrorMessage(context, 500), message);
        assertEquals(500, errorCode);
    }

    /** The login service reads a rejected login from the raw reply. */
    @Test
    public void failedLoginReachesRawListener() throws Exception {
        server.replies.put("/Test/Login", "{\"__type\":\"FailedLoginModel\",\"Error\":\"Invalid user\"}");
        final Object[] reply = new Object[1];
        // Passes false instead of true and a raw listener taking id, status, response and headers.
        // The listener stores the parsed response object as it arrives.
        service.callMethod("Login", 0, new JsonRequestContent(new JSONObject()), false,
                (id, status, response, headers) -> reply[0] = response);
        // Waits on an array slot, because the lambda cannot assign a local variable.
        LocalServer.await(() -> reply[0] != null);
        assertEquals("Invalid user", ((FailedLoginModel) reply[0]).getError());
    }
}
