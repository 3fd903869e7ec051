package crystal.mobile.wallet.chatbot.util;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import crystal.mobile.wallet.core.log.CrystalLog;

/**
 * Speaks the assistant's replies through the platform TextToSpeech engine. Text given before the
 * engine is ready is kept and spoken once it is; only the latest text is kept, as each reply
 * replaces the previous one.
 */
public class TexttoSpeech {
    private static final String TAG = TexttoSpeech.class.getSimpleName();

    private static TextToSpeech textToSpeech;
    private static boolean ready;
    private static String pendingText;

    /**
     * Creates the engine unless one is already running. After stop a new one is created.
     */
    public static void init(Context context) {
        if (textToSpeech != null) {
            return;
        }
        ready = false;
        pendingText = null;
        textToSpeech = new TextToSpeech(context.getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status != TextToSpeech.SUCCESS) {
                    CrystalLog.e(TAG, "Text to speech init failed: " + status);
                    return;
                }
                ready = true;
                if (pendingText != null) {
                    speak(pendingText);
                    pendingText = null;
                }
            }
        });
    }

    /**
     * Null or empty text is ignored.
     */
    public static void speak(String text) {
        if (text == null || text.isEmpty() || textToSpeech == null) {
            return;
        }
        if (!ready) {
            pendingText = text;
            return;
        }
        textToSpeech.speak(text, TextToSpeech.QUEUE_FLUSH, null, null);
    }

    /**
     * Stops any speech and releases the engine.
     */
    public static void stop() {
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
            textToSpeech = null;
        }
        ready = false;
        pendingText = null;
    }
}
