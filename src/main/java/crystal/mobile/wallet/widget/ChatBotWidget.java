/*
 * Home-screen widget provider that rebuilds the widget's views on each update. Tapping the text
 * area opens ChatBotActivity in text mode, and tapping the voice control opens it in voice mode.
 * Both taps target the same activity and action and differ only in the "InputType" extra, so each
 * intent gets its own data URI to keep the two PendingIntents apart.
 */
package crystal.mobile.wallet.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.RemoteViews;

import crystal.mobile.wallet.R;
import crystal.mobile.wallet.chatbot.ui.ChatBotActivity;

/**
 * ChatBot Widget
 */
public class ChatBotWidget extends AppWidgetProvider {

    /**
     * Used as the intent action, not as an extra key; the extra itself is named "InputType".
     */
    public static final String EXTRA_INPUT_TYPE="EXTRA_INPUT_TYPE";

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
    }

    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        // Get the layout for the App Widget and attach an on-click listener
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.chat_bot_widget);

        //Text Send Intent
        Intent textSendIntent = new Intent(context, ChatBotActivity.class);
        textSendIntent.setAction(EXTRA_INPUT_TYPE);
        textSendIntent.putExtra("InputType", "Text");
        // PendingIntent matching ignores extras. Without distinct data, both taps would resolve to
        // one PendingIntent, and with request code 0 and FLAG_UPDATE_CURRENT the voice extra would
        // overwrite the text one. The URI form includes the extras, so the data differs between
        // the two intents.
        textSendIntent.setData(Uri.parse(textSendIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent textSendPendingIntent = PendingIntent.getActivity(context, 0, textSendIntent, PendingIntent.FLAG_UPDATE_CURRENT);


        //Voice Send Intent
        Intent voiceSendIntent = new Intent(context, ChatBotActivity.class);
        voiceSendIntent.setAction(EXTRA_INPUT_TYPE);
        voiceSendIntent.putExtra("InputType", "Voice");
        voiceSendIntent.setData(Uri.parse(voiceSendIntent.toUri(Intent.URI_INTENT_SCHEME)));
        final PendingIntent voiceSendPendingIntent = PendingIntent.getActivity(context, 0, voiceSendIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Each view gets its own PendingIntent, so the text and voice modes depend on which view
        // is tapped.
        views.setOnClickPendingIntent(R.id.tvWidget, textSendPendingIntent);
        views.setOnClickPendingIntent(R.id.voiceInput, voiceSendPendingIntent);
        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }
}
