/*
 * Runs a chat screen that talks to a Dialogflow agent by typed text, spoken input, tapped rows and
 * date or time pickers. Every input goes through sendMessage, which echoes it in the ChatAdapter,
 * pushes it to Firebase and starts a RequestTask with this activity as its callback.
 * dialogFlowResponse then either passes a complete action to ChatBotFactory or shows the
 * fulfillment text, suggestions or a picker, and a pick feeds back into sendMessage. onCreate must
 * run init before initLiveAssistant so that the adapter and views exist. The static uuid, used as
 * the session id, is shared across instances and replaced by createNewSession.
 */
package crystal.mobile.wallet.chatbot.ui;

import ai.api.android.GsonFactory;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.api.gax.core.FixedCredentialsProvider;
import com.google.auth.oauth2.GoogleCredentials;
import com.google.auth.oauth2.ServiceAccountCredentials;
import com.google.cloud.dialogflow.v2beta1.DetectIntentResponse;
import com.google.cloud.dialogflow.v2beta1.EntityType;
import com.google.cloud.dialogflow.v2beta1.EntityTypeName;
import com.google.cloud.dialogflow.v2beta1.EntityTypesClient;
import com.google.cloud.dialogflow.v2beta1.QueryInput;
import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.cloud.dialogflow.v2beta1.SessionName;
import com.google.cloud.dialogflow.v2beta1.SessionsClient;
import com.google.cloud.dialogflow.v2beta1.SessionsSettings;
import com.google.cloud.dialogflow.v2beta1.TextInput;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.gson.Gson;

import dialogflowagent.LocalAgent;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.chatbot.ChatBotFactory;
import crystal.mobile.wallet.chatbot.ChatBotUtils;
import crystal.mobile.wallet.chatbot.ICallback;
import crystal.mobile.wallet.chatbot.ui.adapter.ChatAdapter;
import crystal.mobile.wallet.chatbot.util.RequestTask;
import crystal.mobile.wallet.chatbot.util.TexttoSpeech;
import crystal.mobile.wallet.core.RequestListener;
import crystal.mobile.wallet.core.util.StringUtil;
import crystal.mobile.wallet.eip.beans.profile.ApiProfile;
import crystal.mobile.wallet.eip.beans.profile.SettingsItem;
import crystal.mobile.wallet.olms.services.ProfileService;
import crystal.mobile.wallet.service.CoreAppLoginService;
import crystal.mobile.wallet.speechrecognitionview.RecognitionProgressView;
import crystal.mobile.wallet.speechrecognitionview.adapters.RecognitionListenerAdapter;
import crystal.mobile.wallet.timeattendance.beans.ApiAttendanceEventType;
import crystal.mobile.wallet.timeattendance.service.AttendanceEventService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;
import pub.devrel.easypermissions.PermissionRequest;

/**
 * Implements three callback interfaces: permission results from EasyPermissions, row taps from
 * ChatAdapter through onRowClick, and agent replies through dialogFlowResponse.
 */
public class ChatBotActivity extends AppCompatActivity
        implements EasyPermissions.PermissionCallbacks, ChatAdapter.AdapterCallBackListener, ICallback {

    private static final String TAG = ChatBotActivity.class.getSimpleName();
    public static Activity chatActivity;
    private Toolbar mToolbar;
    private SessionsClient client;
    private SessionName session;
    /**
     * Generated once when the class loads and kept across activity instances; initLiveAssistant
     * and initTestAssistant build the session name from it, and createNewSession can replace it.
     */
    public static String uuid = UUID.randomUUID().toString();
    public RecyclerView mRecyclerView;
    /**
     * Used both to log whole agent responses and to turn each profile SettingsItem into the JSON
     * text stored as an entity synonym.
     */
    private Gson gson = GsonFactory.getGson();
    private RecognitionProgressView mVoiceRecognizeView;
    private ImageView mActivateVoice;
    private ImageView mEnableText;
    private ImageView mSendMsg;
    public ChatAdapter mAdapter;
    /**
     * The request code for the system speech activity; onActivityResult acts only on results that
     * carry this code.
     */
    private static int VOICE_RECOGNITION_REQUEST_CODE = 1;
    private SpeechRecognizer speechRecognizer;
    private EditText mEditQuery;
    /**
     * True only between onResume and the next onPause or onDestroy; it is public and static, so it
     * can be read without an instance.
     */
    public static boolean active = false;
    private CardView voiceInputLayout;
    private CardView textInputLayout;
    /**
     * Holds the first non-empty action that createNewSession sees; later results are compared
     * against it.
     */
    private String action;

    private DatabaseReference databaseReference;
    /**
     * Two separate services: eventService feeds the entity updates, and attendanceEventService
     * feeds the event-name suggestions in dialogFlowResponse.
     */
    private AttendanceEventService eventService;
    private AttendanceEventService attendanceEventService;
    private ProfileService service;
    /**
     * Set only when the launching intent's action is "EXTRA_INPUT_TYPE"; the value "Voice", in any
     * case, opens speech recognition as soon as the screen starts.
     */
    private String inputType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chatbot_activity);
        TexttoSpeech.init(this);
        // Every StrictMode check is turned off for this thread, so the disk and network calls made
        // later on it draw no penalty. These include creating clients and the
        // service calls in updateEntities and dialogFlowResponse.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        eventService = new AttendanceEventService(this);
        attendanceEventService = new AttendanceEventService(this);
        service = new ProfileService(this);
        // Must come before initLiveAssistant, which writes to mAdapter and may call sendMessage,
        // which uses mEditQuery; in the other order both would be null.
        init();
        initLiveAssistant();
        requirePermissions();
        updateEntities();
        // Assigned last, so the greeting that initLiveAssistant sends finds databaseReference
        // still null and is not pushed to Firebase; only later messages are.
        databaseReference = FirebaseDatabase.getInstance().getReference();
    }

    /**
     * Builds the sessions client from the local agent stub and a session name from the project id
     * and the static uuid. If this throws, the stack trace is printed and the login check below
     * still runs.
     */
    private void initLiveAssistant() {
        try {
            String projectId = ChatBotUtils.getProjectId(this);
            client = SessionsClient.create(LocalAgent.sessionsStub());
            session = SessionName.of(projectId, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A logged-out user sees a notice and no request is made; a logged-in user triggers the
        // "Hai" greeting, which sendMessage shows as an empty user bubble before querying the
        // agent.
        if (!CoreAppLoginService.getSingleton().isLoggedIn()) {
            mAdapter.addMsg("You need to login to talk with WalletHR bot!");
        } else {
            sendMessage("Hai", ChatBotUtils.TEXT_INPUT);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        active = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        active = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        active = false;
        // Stops the text-to-speech helper that onCreate initialised.
        TexttoSpeech.stop();
    }

    //Updating Dialogflow entities with event types, categories and profile settings.
    private void updateEntities() {
        try {
            final String projectId = ChatBotUtils.getProjectId(this);
            final EntityTypesClient entityTypesClient = ChatBotUtils.getEntityTypesClient(this);
            // Both entity names are built from a fresh getProjectId call rather than the projectId
            // local, which holds the same lookup's result.
            EntityTypeName eventEntityName = EntityTypeName.of(ChatBotUtils.getProjectId(this), ChatBotUtils.eventEntityId);
            EntityTypeName categoryEntityName = EntityTypeName.of(ChatBotUtils.getProjectId(this), ChatBotUtils.categoryEntityId);

            List<EntityType.Entity> eventEntity = new ArrayList<>();
            List<ApiAttendanceEventType> eventTypeList = eventService.getEventTypes();
            // Each event type becomes one entity whose value is its short name and whose only
            // synonym is its full event name, so a user who says the full name resolves to the
            // short name.
            for (ApiAttendanceEventType eventType : eventTypeList) {
                List<String> synonyms = new ArrayList<>();
                synonyms.add(eventType.getEventName());
                eventEntity.add(EntityType.Entity.newBuilder().setValue(eventType.getShortName()).addAllSynonyms(synonyms).build());
            }
            // The update is sent asynchronously and its result is not awaited, so the category
            // update starts without waiting for it.
            entityTypesClient.batchUpdateEntitiesAsync(eventEntityName, eventEntity);

            List<EntityType.Entity> categoryEntity = new ArrayList<>();
            List<ApiAttendanceEventType> eventCategoryList = eventService.getCategories();
            // Each category is its own entity value, with both its full name and its short name as
            // synonyms.
            for (ApiAttendanceEventType category : eventCategoryList) {
                List<String> synonyms = new ArrayList<>();
                synonyms.add(category.getCategoryName());
                synonyms.add(category.getCategoryShortName());
                categoryEntity.add(EntityType.Entity.newBuilder().setValue(category.getCategoryName()).addAllSynonyms(synonyms).build());
            }
            entityTypesClient.batchUpdateEntitiesAsync(categoryEntityName, categoryEntity);

            //Update Profile Entities.
            service.getMyProfile(new RequestListener<ApiProfile>() {
                @Override
                public void onSuccess(String s, ApiProfile apiProfile) {
                    EntityTypeName profileEntityName = EntityTypeName.of(projectId, ChatBotUtils.profileEntityId);
                    List<EntityType.Entity> profileList = new ArrayList<>();
                    for (Map.Entry<String, SettingsItem> item : apiProfile.getSettings().entrySet()) {
                        List<String> synonyms = new ArrayList<>();
                        synonyms.add(gson.toJson(item.getValue()));
                        profileList.add(EntityType.Entity.newBuilder().setValue(item.getKey()).addAllSynonyms(synonyms).build());
                    }
                    entityTypesClient.batchUpdateEntitiesAsync(profileEntityName, profileList);
                }

                @Override
                public void onError(String s, int i) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The extra is read only when the action matches, so a plain launch leaves inputType null
        // and the screen opens in text mode.
        if ("EXTRA_INPUT_TYPE".equals(getIntent().getAction()))
            inputType = getIntent().getStringExtra("InputType");
        mActivateVoice = (ImageView) findViewById(R.id.img_activate_voice);
        mEnableText = (ImageView) findViewById(R.id.img_enable_text);
        mSendMsg = (ImageView) findViewById(R.id.img_send_msg);
        mVoiceRecognizeView = (RecognitionProgressView) findViewById(R.id.voice_recognition_view);
        mEditQuery = (EditText) findViewById(R.id.edit_query);
        voiceInputLayout = (CardView) findViewById(R.id.voiceInputLayout);
        textInputLayout = (CardView) findViewById(R.id.textInputLayout);
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        mAdapter = new ChatAdapter(this);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setCallBackListner(this);

        // Voice start-up mirrors the microphone button: it hides the keyboard and launches
        // recognition if recording is allowed, and otherwise asks for the permission.
        if (!StringUtil.isNullOrEmpty(inputType) && inputType.equalsIgnoreCase("Voice")) {
            if (checkRecordAudioPermission()) {
                hideKeyboard();
                activateVoice();
            } else
                requirePermissions();
        }

        mActivateVoice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkRecordAudioPermission()) {
                    hideKeyboard();
                    activateVoice();
                } else
                    requirePermissions();
            }
        });
        // The Send key is consumed (true) even when the trimmed text is empty, in which case it
        // only hides the keyboard; any other editor action returns false and is left to the
        // default handling.
        mEditQuery.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if (i == EditorInfo.IME_ACTION_SEND) {
                    hideKeyboard();
                    if (mEditQuery.getText().toString().trim().length() > 0)
                        sendMessage(mEditQuery.getText().toString().trim(), ChatBotUtils.TEXT_INPUT);
                    return true;
                }
                return false;
            }
        });
        mEditQuery.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!TextUtils.isEmpty(charSequence.toString())) {
                    mSendMsg.setVisibility(View.VISIBLE);
                    mActivateVoice.setVisibility(View.GONE);
                } else {
                    mSendMsg.setVisibility(View.GONE);
                    mActivateVoice.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        mSendMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mEditQuery.getText().toString().trim().length() > 0)
                    sendMessage(mEditQuery.getText().toString().trim(), ChatBotUtils.TEXT_INPUT);
            }
        });

        // Stops the progress animation and the recognizer before switching the input area to the
        // text card.
        mEnableText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVoiceRecognizeView.stop();
                speechRecognizer.stopListening();
                activateText();
            }
        });
        // Runs after createSpeechRecognizer, because the progress view is handed that recognizer.
        initVoiceProgressView();
    }

    /**
     * Results come back through onRequestPermissionsResult, which EasyPermissions routes to
     * onPermissionsGranted or onPermissionsDenied.
     */
    private void requirePermissions() {
        EasyPermissions.requestPermissions(new PermissionRequest.Builder(this, ChatBotUtils.MY_PERM_VAL, ChatBotUtils.MY_PERM)
                .setRationale("Enable record audio permission.")
                .setPositiveButtonText("Enable")
                .setNegativeButtonText("Cancel")
                .build());
    }

    /**
     * Launches only the system recognition activity; it does not change which input card is
     * visible.
     */
    private void activateVoice() {
        startRecognition();
    }

    private void activateText() {
        textInputLayout.setVisibility(View.VISIBLE);
        voiceInputLayout.setVisibility(View.GONE);
        showKeyboard();
        mEditQuery.requestFocus();
    }

    /**
     * Scrolls to the last item: with 5 items the target is position 4, and with 0 or 1 items it is
     * position 0.
     */
    private void addMySpeech(String myString) {
        mAdapter.addMyChat(myString);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() > 1 ? mAdapter.getItemCount() - 1 : 0);
    }

    public void addSuggestionList(List<String> suggestionList) {
        mAdapter.addSuggestionMsg(suggestionList);
        mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() > 1 ? mAdapter.getItemCount() - 1 : 0);
    }

    /**
     * The text is passed to speech before the null check, so it is spoken even when it is null; an
     * empty string passes the check and is added as a bot message.
     */
    public void addAssistantText(String myString) {
        TexttoSpeech.speak(myString);
        if (myString != null) {
            mAdapter.addBotMsg(myString);
            mRecyclerView.smoothScrollToPosition(mAdapter.getItemCount() > 1 ? mAdapter.getItemCount() - 1 : 0);
        }
    }

    /**
     * The five colours line up with the five bar heights, one bar each.
     */
    private void initVoiceProgressView() {
        final int[] colors = {ContextCompat.getColor(this, R.color.color1), ContextCompat.getColor(this, R.color.color2),
                ContextCompat.getColor(this, R.color.color3), ContextCompat.getColor(this, R.color.color4), ContextCompat.getColor(this, R.color.color5)};
        mVoiceRecognizeView.setSpeechRecognizer(speechRecognizer);
        mVoiceRecognizeView.setRecognitionListener(new RecognitionListenerAdapter() {
            @Override
            public void onResults(Bundle results) {
                // The recognizer is released on the first result before the text is sent on
                // through showResults.
                speechRecognizer.destroy();
                mVoiceRecognizeView.stop();
                mVoiceRecognizeView.setVisibility(View.GONE);
                showResults(results);
            }
        });
        mVoiceRecognizeView.setColors(colors);
        mVoiceRecognizeView.setBarMaxHeightsInDp(new int[]{20, 24, 18, 23, 16});
        mVoiceRecognizeView.setCircleRadiusInDp(2);
        mVoiceRecognizeView.setSpacingInDp(2);
        mVoiceRecognizeView.setIdleStateAmplitudeInDp(2);
        mVoiceRecognizeView.setRotationRadiusInDp(10);
        // Tapping the animation only stops and hides it; the recognizer keeps going.
        mVoiceRecognizeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mVoiceRecognizeView.stop();
                mVoiceRecognizeView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Uses the system recognition activity with the free-form model, US English and a minimum
     * speech length of 3000 ms; the recognised text arrives in onActivityResult.
     */
    public void startRecognition() {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "en-US");
        intent.putExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE, this.getPackageName());
        intent.putExtra(RecognizerIntent.EXTRA_SPEECH_INPUT_MINIMUM_LENGTH_MILLIS, 3000L);
        startActivityForResult(intent, VOICE_RECOGNITION_REQUEST_CODE);
    }

    /**
     * Only the first entry of the recognition list is sent, as speech input.
     */
    private void showResults(Bundle results) {
        ArrayList<String> matches = results
                .getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
        sendMessage(matches.get(0), ChatBotUtils.SPEECH_INPUT);
    }

    /**
     * Uses SHOW_FORCED, so the keyboard is toggled regardless of focus; any exception is printed
     * and ignored.
     */
    public void showKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (inputManager != null)
                inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Needs a focused view for its window token; with nothing focused it does nothing, and
     * exceptions are swallowed.
     */
    public void hideKeyboard() {
        try {
            View view = this.getCurrentFocus();
            if (view != null) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                if (imm != null)
                    imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Checks RECORD_AUDIO at the moment of the call, so a permission granted later is seen on the
     * next tap.
     */
    boolean checkRecordAudioPermission() {
        return checkCallingOrSelfPermission(Manifest.permission.RECORD_AUDIO)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Differs from initLiveAssistant in building the client from service-account credentials in a
     * raw resource, with the project id taken from those credentials. A credential of any other
     * type fails the cast, and the exception is caught and printed.
     */
    private void initTestAssistant() {
        try {
            GoogleCredentials credentials = GoogleCredentials.fromStream(getResources().openRawResource(ChatBotUtils.rawResource));
            String projectId = ((ServiceAccountCredentials) credentials).getProjectId();
            SessionsSettings.Builder settingsBuilder = SessionsSettings.newBuilder();
            SessionsSettings sessionsSettings = settingsBuilder.setCredentialsProvider(FixedCredentialsProvider.create(credentials)).build();
            client = SessionsClient.create(sessionsSettings);
            session = SessionName.of(projectId, uuid);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!CoreAppLoginService.getSingleton().isLoggedIn()) {
            mAdapter.addMsg("You need to login to talk with WalletHR bot!");
        } else {
            sendMessage("Hai", ChatBotUtils.TEXT_INPUT);
        }
    }

    //Sending Message to dialogflow or other processing methods if needed.
    public void sendMessage(String inputText, int inputType) {
        // Blank or whitespace-only input shows a toast and returns without clearing the box,
        // echoing the text or contacting the agent.
        if (inputText.trim().isEmpty()) {
            Toast.makeText(this, "Enter query...", Toast.LENGTH_LONG).show();
        } else {
            // "Datewise", "Hourly" and "Hai" are still sent to the agent but echoed as an empty
            // user bubble. The first two and "Yes Apply" match case exactly, while "Hai" and
            // "Cancel" ignore case.
            if (inputText.equals("Datewise")) {
                addMySpeech("");
            } else if (inputText.equals("Hourly")) {
                addMySpeech("");
            } else if (inputText.equalsIgnoreCase("Hai")) {
                addMySpeech("");
            } else if (inputText.equals("Yes Apply")) {
                // "Yes Apply" never reaches the agent: it runs the confirmation action with a null
                // result and returns early, so the input box is not cleared and nothing is pushed
                // to Firebase.
                ChatBotFactory.handleActions(this, "EventEntry-Confirmation", null);
                return;
            } else if (inputText.equalsIgnoreCase("Cancel")) {
                // "Cancel" shows the bot's refusal line without echoing the user's text and is
                // still sent to the agent below.
                addAssistantText("Your event request is not applied.");
            } else
                addMySpeech(inputText);
            mEditQuery.setText("");
            // Each send also adds an empty bot message through addAssistantText.
            addAssistantText("");
            // push() creates a new child key for each message, so repeated text is stored as
            // separate entries.
            if (databaseReference != null && !StringUtil.isNullOrEmpty(inputText))
                databaseReference.push().setValue(inputText);
            QueryInput queryInput = QueryInput.newBuilder()
                    .setText(TextInput.newBuilder().setText(inputText).setLanguageCode("en"))
                    .build();
            // Uses the session and client set during start-up; if creating them failed, they are
            // null here.
            new RequestTask(this.session, this.client, queryInput, this).execute();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * A tapped row, such as a suggestion, is sent exactly as if it had been typed.
     */
    @Override
    public void onRowClick(String text) {
        sendMessage(text, ChatBotUtils.TEXT_INPUT);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first leaves voice mode, stopping the recognizer, hiding the voice card and showing
        // the text card, without calling super. Otherwise finish() runs before super handles the
        // key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (voiceInputLayout.getVisibility() == View.VISIBLE) {
                speechRecognizer.stopListening();
                voiceInputLayout.setVisibility(View.GONE);
                textInputLayout.setVisibility(View.VISIBLE);
                return false;
            } else
                finish();
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passing this hands the results to the PermissionCallbacks methods below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * A grant starts nothing, so the user taps the microphone again to begin.
     */
    @Override
    public void onPermissionsGranted(int i, @NonNull List<String> list) {

    }

    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
        // Only a permanent denial opens the app-settings dialog; an ordinary denial is left
        // silent.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this).build().show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed recognition returns a code other than RESULT_OK and is ignored.
        if (requestCode == VOICE_RECOGNITION_REQUEST_CODE && resultCode == RESULT_OK) {
            ArrayList<String> thingsYouSaid = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            sendMessage(thingsYouSaid.get(0), ChatBotUtils.SPEECH_INPUT);
        }
    }

    @Override
    public void dialogFlowResponse(DetectIntentResponse result) {
        List<String> suggestionList = new ArrayList<>();
        if (result != null) {
            // Prints the whole response to standard output through Gson.
            System.out.println("Response---" + gson.toJson(result));
            QueryResult result2 = result.getQueryResult();
            // Runs before any branch, so every non-null response is compared with the stored
            // action.
            createNewSession(result2);
            // Once every required parameter is filled and an action is set, the reply is handled
            // entirely by ChatBotFactory and none of the fulfillment text below is shown.
            if (result2.getAllRequiredParamsPresent() && !StringUtil.isNullOrEmpty(result2.getAction())) {
                ChatBotFactory.handleActions(this, result2.getAction(), result2);
                return;
            } else if (!result2.getFulfillmentMessagesList().isEmpty() && result2.getFulfillmentMessagesList().get(0).getPlatform().getNumber() == 8) {
                addAssistantText(result2.getFulfillmentMessagesList().get(0).getSimpleResponses().getSimpleResponses(0).getTextToSpeech());
                if (result2.getFulfillmentMessagesList().size() > 1 && result2.getFulfillmentMessagesList().get(1).getSuggestions().getSuggestionsList().size() > 0) {
                    List<com.google.cloud.dialogflow.v2beta1.Intent.Message.Suggestion> dialogFlowResult = result2.getFulfillmentMessagesList().get(1).getSuggestions().getSuggestionsList();
                    List<String> nameList = new ArrayList<>();
                    for (int i = 0; i < dialogFlowResult.size(); i++) {
                        nameList.add(dialogFlowResult.get(i).getTitle());
                    }
                    addSuggestionList(nameList);
                }
            }
            try {
                String fulfillmentText;
                // An empty fulfillment text falls back to the first text of the first message. An
                // empty list throws, and the throw is handled by the catch.
                if (result2.getFulfillmentText().equalsIgnoreCase("")) {
                    fulfillmentText = result2.getFulfillmentMessagesList().get(0).getText().getTextList().get(0);
                } else if (result2.getFulfillmentText().contains(":")) {
                    fulfillmentText = result2.getFulfillmentText().split(":")[1];
                    if (result2.getFulfillmentText().contains("PromptEventDate")) {
                        dateSelector();
                    } else if (result2.getFulfillmentText().contains("PromptEventTime")) {
                        timeSelector();
                    } else if (result2.getFulfillmentText().contains("PromptEventDayType")) {
                        suggestionList = ChatBotUtils.dayTypeList;
                    } else if (result2.getFulfillmentText().contains("PromptEventType")) {
                        // A missing Category parameter makes get return null, so the call throws
                        // and the catch handles it.
                        String value = result2.getParameters().getFieldsMap().get("Category").getStringValue();
                        // Leave, Permission and Onduty each load one fixed event list whose names
                        // become suggestions; any other category adds none.
                        if (value.equalsIgnoreCase("Leave")) {
                            List<ApiAttendanceEventType> event = attendanceEventService.getEvents("331497a8-d319-4324-96d3-e14084eb41af");
                            for (ApiAttendanceEventType apiItem : event)
                                suggestionList.add(apiItem.getEventName());
                        } else if (value.equalsIgnoreCase("Permission")) {
                            List<ApiAttendanceEventType> event = attendanceEventService.getEvents("358da3d7-a701-41b2-b5b2-ddc7a2c94d06");
                            for (ApiAttendanceEventType apiItem : event)
                                suggestionList.add(apiItem.getEventName());
                        } else if (value.equalsIgnoreCase("Onduty")) {
                            List<ApiAttendanceEventType> event = attendanceEventService.getEvents("43549b43-24e1-45f7-aaa9-948f7b0bbc4e");
                            for (ApiAttendanceEventType apiItem : event)
                                suggestionList.add(apiItem.getEventName());
                        }
                    }
                } else {
                    fulfillmentText = result2.getFulfillmentText();
                }
                if (!StringUtil.isNullOrEmpty(fulfillmentText))
                    addAssistantText(fulfillmentText);
                // Suggestions are shown after the text, so they appear below it in the chat.
                if (suggestionList.size() > 0)
                    addSuggestionList(suggestionList);
            } catch (Exception e) {
                e.printStackTrace();
                // A reply already given from the platform-8 message above is not followed by the error.
                if (result2.getFulfillmentMessagesList().isEmpty() || result2.getFulfillmentMessagesList().get(0).getPlatform().getNumber() != 8)
                    addAssistantText(getString(R.string.error));
            }
        } else {
            // A null response shows the error string and does nothing else.
            addAssistantText(getString(R.string.error));
        }
    }

    /**
     * Once action holds a value it is not reassigned. If the first action is "A", a later "A"
     * keeps the uuid, and each later "B" draws a new uuid. Only the static uuid changes; the
     * session field keeps the name it was built with.
     */
    public void createNewSession(QueryResult result){
        if(StringUtil.isNullOrEmpty(action))
            action = result.getAction();
        else{
            if(!action.equalsIgnoreCase(result.getAction())){
                uuid = UUID.randomUUID().toString();
            }
        }

    }

    /**
     * Opens on today's date. The picker's month is zero-based, so it gets 1 added, and nothing is
     * zero-padded: month index 2 with day 5 is sent as year-3-5.
     */
    private void dateSelector() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mYear = mcurrentDate.get(Calendar.YEAR);
        int mMonth = mcurrentDate.get(Calendar.MONTH);
        int mDay = mcurrentDate.get(Calendar.DAY_OF_MONTH);

        DatePickerDialog mDatePicker = new DatePickerDialog(this, (datepicker, selectedyear, selectedmonth, selectedday) -> {
            sendMessage(selectedyear + "-" + (selectedmonth + 1) + "-" + selectedday, ChatBotUtils.TEXT_INPUT);
        }, mYear, mMonth, mDay);
        mDatePicker.show();
    }

    private void timeSelector() {
        Calendar mcurrentDate = Calendar.getInstance();
        int mHour = mcurrentDate.get(Calendar.HOUR_OF_DAY);
        int mMinute = mcurrentDate.get(Calendar.MINUTE);

        // Passing false for is24HourView shows an AM/PM picker, but the callback still receives
        // the hour in 24-hour form.
        TimePickerDialog mTimePicker = new TimePickerDialog(ChatBotActivity.this, (timepicker, selectedHour, selectedMinute) -> {
            // The minute is padded to two digits. 14:00 gives "14:00" and 9:05 gives "9:05"; the
            // hour is always 0 to 23.
            sendMessage(selectedHour + ":" + (selectedMinute < 10 ? "0" + selectedMinute : String.valueOf(selectedMinute)), ChatBotUtils.TEXT_INPUT);
        }, mHour, mMinute, false);
        mTimePicker.show();
    }

}
