// Stand-in for the Dialogflow agent service (a cloud service) and its Google credentials: sessions and entity types answered in-process from IntentTable.
package dialogflowagent;

import com.google.api.core.ApiFuture;
import com.google.api.core.ApiFutures;
import com.google.api.gax.longrunning.OperationFuture;
import com.google.api.gax.longrunning.OperationFutures;
import com.google.api.gax.longrunning.OperationSnapshot;
import com.google.api.gax.rpc.ApiCallContext;
import com.google.api.gax.rpc.OperationCallable;
import com.google.api.gax.rpc.StatusCode;
import com.google.api.gax.rpc.UnaryCallable;
import com.google.cloud.dialogflow.v2beta1.BatchUpdateEntitiesRequest;
import com.google.cloud.dialogflow.v2beta1.DetectIntentRequest;
import com.google.cloud.dialogflow.v2beta1.DetectIntentResponse;
import com.google.cloud.dialogflow.v2beta1.EntityType;
import com.google.cloud.dialogflow.v2beta1.Intent;
import com.google.cloud.dialogflow.v2beta1.QueryResult;
import com.google.cloud.dialogflow.v2beta1.stub.EntityTypesStub;
import com.google.cloud.dialogflow.v2beta1.stub.SessionsStub;
import com.google.longrunning.stub.OperationsStub;
import com.google.protobuf.Empty;
import com.google.protobuf.Struct;
import com.google.protobuf.Value;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One agent per process. A query is matched against the intents table by its words; the
 * parameters found in it are filled, and while a required one is missing its prompt is the reply
 * and the next query of the same session fills it (slot filling); "cancel" ends it. Entity
 * entries pushed through batchUpdateEntities (event types, categories) are what the entity
 * parameters recognise.
 */
public final class LocalAgent {

    /** The project the agent lives in; no key or account is needed to reach it. */
    public static final String PROJECT_ID = "wallethrmobile-local";

    /**
     * Entity entries live only in this process's memory and start empty, whereas the service keeps
     * them on the agent between runs.
     */
    private static final Map<String, Map<String, EntityType.Entity>> entities = new HashMap<>();
    private static final Map<String, Pending> sessions = new HashMap<>();

    private static final class Pending {
        IntentTable.Intent intent;
        Map<String, Value> params = new LinkedHashMap<>();
        IntentTable.Param asked;
    }

    private LocalAgent() {
    }

    public static SessionsStub sessionsStub() {
        return new SessionsStub() {
            @Override
            public UnaryCallable<DetectIntentRequest, DetectIntentResponse> detectIntentCallable() {
                return new UnaryCallable<DetectIntentRequest, DetectIntentResponse>() {
                    @Override
                    public ApiFuture<DetectIntentResponse> futureCall(DetectIntentRequest request, ApiCallContext context) {
                        return ApiFutures.immediateFuture(detectIntent(request));
                    }
                };
            }

            // Shutting down does nothing here and isShutdown stays false, unlike the library's
            // gRPC stub, which closes its channel.
            @Override public void close() { }
            @Override public void shutdown() { }
            @Override public boolean isShutdown() { return false; }
            @Override public boolean isTerminated() { return false; }
            @Override public void shutdownNow() { }
            @Override public boolean awaitTermination(long duration, TimeUnit unit) { return true; }
        };
    }

    public static EntityTypesStub entityTypesStub() {
        return new EntityTypesStub() {
            @Override
            public OperationCallable<BatchUpdateEntitiesRequest, Empty, Struct> batchUpdateEntitiesOperationCallable() {
                return new OperationCallable<BatchUpdateEntitiesRequest, Empty, Struct>() {
                    @Override
                    public OperationFuture<Empty, Struct> futureCall(BatchUpdateEntitiesRequest request, ApiCallContext context) {
                        batchUpdateEntities(request);
                        // The entities are stored synchronously and the operation comes back
                        // already done, whereas the service runs batchUpdateEntities as a
                        // long-running operation that finishes later.
                        return OperationFutures.immediateOperationFuture(done("batchUpdateEntities/" + UUID.randomUUID()));
                    }

                    @Override
                    public OperationFuture<Empty, Struct> resumeFutureCall(String operationName, ApiCallContext context) {
                        return OperationFutures.immediateOperationFuture(done(operationName));
                    }

                    @Override
                    public ApiFuture<Void> cancel(String operationName, ApiCallContext context) {
                        // Cancelling has no effect here, since the operation has already finished.
                        return ApiFutures.immediateFuture(null);
                    }
                };
            }

            /** EntityTypesClient builds its operations client from this; the operations finish at once, so it is never asked. */
            @Override
            public OperationsStub getOperationsStub() {
                return new OperationsStub() {
                    @Override public void close() { }
                    @Override public void shutdown() { }
                    @Override public boolean isShutdown() { return false; }
                    @Override public boolean isTerminated() { return false; }
                    @Override public void shutdownNow() { }
                    @Override public boolean awaitTermination(long duration, TimeUnit unit) { return true; }
                };
            }

            @Override public void close() { }
            @Override public void shutdown() { }
            @Override public boolean isShutdown() { return false; }
            @Override public boolean isTerminated() { return false; }
            @Override public void shutdownNow() { }
            @Override public boolean awaitTermination(long duration, TimeUnit unit) { return true; }
        };
    }

    private static OperationSnapshot done(final String name) {
        return new OperationSnapshot() {
            @Override public String getName() { return name; }
            @Override public Object getMetadata() { return Struct.getDefaultInstance(); }
            @Override public boolean isDone() { return true; }
            @Override public Object getResponse() { return Empty.getDefaultInstance(); }
            @Override public StatusCode getErrorCode() { return null; }
            @Override public String getErrorMessage() { return null; }
        };
    }

    /** Adds or replaces entries by value; entries not named stay (as batchUpdateEntities does). */
    private static synchronized void batchUpdateEntities(BatchUpdateEntitiesRequest request) {
        String parent = request.getParent();
        String id = parent.substring(parent.lastIndexOf('/') + 1);
        Map<String, EntityType.Entity> type = entities.get(id);
        // A missing entity type is created here, where the service answers an unknown parent with
        // an error.
        if (type == null) {
            type = new LinkedHashMap<>();
            entities.put(id, type);
        }
        for (EntityType.Entity entity : request.getEntitiesList())
            type.put(entity.getValue(), entity);
    }

    static synchronized DetectIntentResponse detectIntent(DetectIntentRequest request) {
        // Only a text query is read: an event or audio input, the query's language code and any
        // query parameters or contexts are ignored. A request without text is therefore matched as
        // an empty string.
        String text = request.getQueryInput().getText().getText();
        Pending pending = sessions.get(request.getSession());
        if (words(text).contains("cancel")) {
            sessions.remove(request.getSession());
            return response(text, "", null, "Okay, cancelled.", false);
        }
        if (pending != null) {
            Value value = find(pending.asked.kind, text, true);
            if (value != null)
                pending.params.put(pending.asked.name, value);
        } else {
            // Intents are chosen by word overlap with training phrases, not by the service's
            // trained classifier. A paraphrase that contains every word of no phrase falls back.
            IntentTable.Intent intent = match(text);
            if (intent == null)
                return response(text, IntentTable.FALLBACK, null, "I didn't get that.", true);
            pending = new Pending();
            pending.intent = intent;
            for (IntentTable.Param param : intent.params) {
                Value value = find(param.kind, text, false);
                pending.params.put(param.name, value == null ? Value.newBuilder().setStringValue("").build() : value);
            }
        }
        for (IntentTable.Param param : pending.intent.params) {
            Value value = pending.params.get(param.name);
            if (param.prompt != null && value.getKindCase() == Value.KindCase.STRING_VALUE && value.getStringValue().isEmpty()) {
                pending.asked = param;
                sessions.put(request.getSession(), pending);
                return response(text, pending.intent.action, pending.params, param.prompt, false);
            }
        }
        sessions.remove(request.getSession());
        return response(text, pending.intent.action, pending.params, pending.intent.reply, true);
    }

    private static DetectIntentResponse response(String text, String action, Map<String, Value> params, String reply, boolean complete) {
        // The language code is always "en", whatever the request asked for.
        QueryResult.Builder result = QueryResult.newBuilder()
                .setQueryText(text)
                .setLanguageCode("en")
                .setAction(action)
                .setAllRequiredParamsPresent(complete)
                .setFulfillmentText(reply)
                .setIntent(Intent.newBuilder().setDisplayName(action));
        if (params != null)
            result.setParameters(Struct.newBuilder().putAllFields(params));
        if (complete)
            result.addFulfillmentMessages(Intent.Message.newBuilder()
                    .setPlatform(Intent.Message.Platform.ACTIONS_ON_GOOGLE)
                    .setSimpleResponses(Intent.Message.SimpleResponses.newBuilder()
                            .addSimpleResponses(Intent.Message.SimpleResponse.newBuilder().setTextToSpeech(reply))));
        result.addFulfillmentMessages(Intent.Message.newBuilder()
                .setText(Intent.Message.Text.newBuilder().addText(reply)));
        return DetectIntentResponse.newBuilder()
                .setResponseId(UUID.randomUUID().toString())
                .setQueryResult(result)
                .build();
    }

    private static List<String> words(String text) {
        return Arrays.asList(text.toLowerCase(Locale.ENGLISH).split("[^a-z0-9]+"));
    }

    /** The intent with the longest training phrase whose words all occur in the text. */
    private static IntentTable.Intent match(String text) {
        List<String> words = words(text);
        IntentTable.Intent best = null;
        int bestScore = 0;
        for (IntentTable.Intent intent : IntentTable.INTENTS) {
            for (String phrase : intent.phrases) {
                List<String> phraseWords = words(phrase);
                if (words.containsAll(phraseWords) && phraseWords.size() > bestScore) {
                    best = intent;
                    bestScore = phraseWords.size();
                }
            }
        }
        return best;
    }

    /** The value of the given kind found in the text (the longest matching entry), or null. A prompted free-text slot takes the whole text. */
    @SuppressWarnings("unchecked")
    private static Value find(Object kind, String text, boolean prompted) {
        if (kind == IntentTable.ANY)
            return prompted ? string(text.trim()) : null;
        if (kind == IntentTable.DATE) {
            Calendar date = date(text);
            return date == null ? null : string(iso(date));
        }
        if (kind == IntentTable.TIME) {
            // Only clock times written as hours:minutes, with an optional am or pm, are
            // recognised; the service's time entity also understands forms such as "3pm" or
            // "noon".
            Matcher m = Pattern.compile("(\\d{1,2}):(\\d{1,2})\\s*(am|pm)?").matcher(text.toLowerCase(Locale.ENGLISH));
            if (!m.find())
                return null;
            int hour = Integer.parseInt(m.group(1)) % 24;
            if ("pm".equals(m.group(3)) && hour < 12) hour += 12;
            if ("am".equals(m.group(3)) && hour == 12) hour = 0;
            Calendar time = Calendar.getInstance();
            time.set(Calendar.HOUR_OF_DAY, hour);
            time.set(Calendar.MINUTE, Integer.parseInt(m.group(2)) % 60);
            time.set(Calendar.SECOND, 0);
            return string(iso(time));
        }
        if (kind == IntentTable.PERIOD)
            return period(text);
        String lower = " " + String.join(" ", words(text)) + " ";
        if (kind instanceof List) {
            for (String value : (List<String>) kind)
                if (lower.contains(" " + String.join(" ", words(value)) + " "))
                    return string(value);
            return null;
        }
        // An entity matches only when its value or a synonym appears as whole words in the text.
        // The service can also match fuzzily, depending on the entity type's settings.
        Map<String, EntityType.Entity> type = entities.get(kind);
        if (type == null)
            return null;
        String found = null;
        int longest = 0;
        for (EntityType.Entity entity : type.values()) {
            List<String> names = new ArrayList<>(entity.getSynonymsList());
            names.add(entity.getValue());
            for (String name : names) {
                String phrase = " " + String.join(" ", words(name)) + " ";
                if (lower.contains(phrase) && phrase.length() > longest) {
                    found = entity.getValue();
                    longest = phrase.length();
                }
            }
        }
        return found == null ? null : string(found);
    }

    private static Value string(String value) {
        return Value.newBuilder().setStringValue(value).build();
    }

    /** As the service writes a date: local noon (or the time) with the zone offset. */
    private static String iso(Calendar calendar) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.ENGLISH);
        format.setTimeZone(calendar.getTimeZone());
        return format.format(calendar.getTime()).replace("Z", "+00:00");
    }

    private static Calendar date(String text) {
        String lower = text.toLowerCase(Locale.ENGLISH);
        Calendar date = Calendar.getInstance();
        date.set(Calendar.HOUR_OF_DAY, 12);
        date.set(Calendar.MINUTE, 0);
        date.set(Calendar.SECOND, 0);
        date.set(Calendar.MILLISECOND, 0);
        // Dates are recognised only as year-month-day, day/month/year, today, tomorrow or
        // yesterday; the service's date entity understands many more phrasings.
        Matcher ymd = Pattern.compile("(\\d{4})-(\\d{1,2})-(\\d{1,2})").matcher(lower);
        Matcher dmy = Pattern.compile("(\\d{1,2})/(\\d{1,2})/(\\d{4})").matcher(lower);
        if (ymd.find()) {
            date.set(Integer.parseInt(ymd.group(1)), Integer.parseInt(ymd.group(2)) - 1, Integer.parseInt(ymd.group(3)));
        } else if (dmy.find()) {
            date.set(Integer.parseInt(dmy.group(3)), Integer.parseInt(dmy.group(2)) - 1, Integer.parseInt(dmy.group(1)));
        } else if (words(lower).contains("tomorrow")) {
            date.add(Calendar.DATE, 1);
        } else if (words(lower).contains("yesterday")) {
            date.add(Calendar.DATE, -1);
        } else if (!words(lower).contains("today")) {
            return null;
        }
        return date;
    }

    /** A month (with or without its year, the latest one not after this month), "last/this month", or a year. */
    private static Value period(String text) {
        List<String> words = words(text);
        Calendar start = Calendar.getInstance();
        start.set(Calendar.DAY_OF_MONTH, 1);
        start.set(Calendar.HOUR_OF_DAY, 0);
        start.set(Calendar.MINUTE, 0);
        start.set(Calendar.SECOND, 0);
        int field = Calendar.MONTH;
        Integer year = null;
        for (String word : words)
            if (word.matches("\\d{4}"))
                year = Integer.parseInt(word);
        int month = -1;
        String[] names = new DateFormatSymbols(Locale.ENGLISH).getMonths();
        for (int i = 0; i < 12; i++)
            for (String word : words)
                if (word.length() >= 3 && names[i].toLowerCase(Locale.ENGLISH).startsWith(word))
                    month = i;
        if (month >= 0) {
            if (year == null && month > start.get(Calendar.MONTH))
                start.add(Calendar.YEAR, -1);
            start.set(Calendar.MONTH, month);
            if (year != null)
                start.set(Calendar.YEAR, year);
        } else if (text.toLowerCase(Locale.ENGLISH).contains("last month")) {
            start.add(Calendar.MONTH, -1);
        } else if (year != null) {
            start.set(year, Calendar.JANUARY, 1);
            field = Calendar.YEAR;
        } else if (!text.toLowerCase(Locale.ENGLISH).contains("this month")) {
            return null;
        }
        Calendar end = (Calendar) start.clone();
        end.add(field, 1);
        end.add(Calendar.SECOND, -1);
        return Value.newBuilder().setStructValue(Struct.newBuilder()
                .putFields("startDate", string(iso(start)))
                .putFields("endDate", string(iso(end)))).build();
    }
}
