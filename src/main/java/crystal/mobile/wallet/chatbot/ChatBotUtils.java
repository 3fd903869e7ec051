package crystal.mobile.wallet.chatbot;

import android.content.Context;

import com.google.cloud.dialogflow.v2beta1.EntityTypesClient;

import dialogflowagent.LocalAgent;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.core.util.DateTimeHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.json.JSONObject;

public class ChatBotUtils {
    //permission
    public static final String[] MY_PERM = {"android.permission.RECORD_AUDIO", "android.permission.WRITE_EXTERNAL_STORAGE"};
    /**
     * Input mode codes, assigned in the static block: speech is 3, text is 2.
     */
    public static int SPEECH_INPUT;
    public static int TEXT_INPUT;
    public static final int MY_PERM_VAL = 11;

    /**
     * Raw resource that held the Dialogflow credentials; only the unused initTestAssistant still
     * reads it.
     */
    public static int rawResource = R.raw.wallethrmobile;
    public static String projectId;
    public static JSONObject data = new JSONObject();

    public static List<String> dayTypeList;
    public static List<String> confirmation;

    //entity values for retreiving data
    public static String eventEntityId;
    public static String profileEntityId;
    public static String eventType;
    public static String categoryEntityId;

    static {
        SPEECH_INPUT = 3;
        TEXT_INPUT = 2;
        dayTypeList = Arrays.asList("First Half", "Full Day", "Second Half");
        confirmation = Arrays.asList("Yes Apply", "Cancel");

        // Fixed entity type ids used when fetching entities; they are kept as plain strings.
        eventEntityId = "816bcd1a-581e-4912-8c06-b816cb226fa3";
        categoryEntityId = "bba6488e-9726-461e-8676-ed324a34e03e";
        profileEntityId = "22d19db6-e513-40ca-8aeb-7c99d2caf8e3";
    }


    /**
     * Method Name- getEntityTypeClient
     * Method Details: Entity Types Client is used to fetch Enitity Id for the currently set entity name
     *
     * @param context Current Context
     * @return the entity types client, or null if it could not be created
     */
    public static EntityTypesClient getEntityTypesClient(Context context) {
        // Any failure returns null. The stack trace is printed before the null is returned to
        // callers.
        try {
            return EntityTypesClient.create(LocalAgent.entityTypesStub());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Method Name- getProjectId
     * Methods Details- Project ID is need to fetch Entities
     *
     * @param context Current context
     * @return Project ID
     */
    public static String getProjectId(Context context) {
        // Caches the id in the static projectId. The agent stand-in needs no credentials.
        projectId = LocalAgent.PROJECT_ID;
        return projectId;
    }

    /**
     * Method Name- getParsedDate
     * Method Details- Parsing the String to types
     *
     * @param dateString dateString
     * @return Date String
     */
    public static String getParsedDate(String dateString) {
        // Reformats an ISO_FORMAT_TYPE_2 string with DATE_FORMAT. Returns null on ParseException;
        // any other exception propagates to the caller.
        String parsedString = null;
        try {
            parsedString = DateTimeHelper.DATE_FORMAT.format(Objects.requireNonNull(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(dateString)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedString;
    }

    /**
     * Method Name - getParsedTime
     * Method Details- parsing time from String type
     *
     * @param dateString DateString
     * @return Time
     */
    public static String getParsedTime(String dateString) {
        // Same as getParsedDate, but keeps only the 24-hour HH:mm time.
        String parsedString = null;
        try {
            parsedString = DateTimeHelper.HH_MM_24_HOURS.format(Objects.requireNonNull(DateTimeHelper.ISO_FORMAT_TYPE_2.parse(dateString)));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return parsedString;
    }


}
