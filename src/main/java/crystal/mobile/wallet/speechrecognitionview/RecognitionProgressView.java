/*
 * Drives a five-dot indicator from the callbacks of a speech recognizer. onReadyForSpeech starts
 * the idle bobbing, onBeginningOfSpeech switches to bars, onRmsChanged resizes those bars,
 * onEndOfSpeech starts the rotation, and stop() makes the dots still. Each change goes through
 * setState, which restarts the animation clock and resets the bar heights. onDraw works out every
 * position from the time since that restart and schedules its own next frame while idle or
 * rotating. The size setters turn dp into pixels using the screen density read once in the
 * constructor.
 */
package crystal.mobile.wallet.speechrecognitionview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.SystemClock;
import android.speech.RecognitionListener;
import android.speech.SpeechRecognizer;
import android.util.AttributeSet;
import android.view.View;

/**
 * Five dots that show the state of a speech recognizer. They bob gently while the recognizer waits
 * for speech, stretch into bars that follow the voice level while the user speaks, and circle
 * around the centre while the speech is processed. stop() returns them to still dots.
 * The view listens to the recognizer itself and passes every callback on to the listener set with
 * setRecognitionListener.
 */
public class RecognitionProgressView extends View implements RecognitionListener {
    /**
     * Sizes every per-bar array. The colors initializer and DEFAULT_BAR_HEIGHTS_DP each hold
     * exactly five entries, so they must change along with this count.
     */
    private static final int BARS_COUNT = 5;
    private static final int[] DEFAULT_BAR_HEIGHTS_DP = {60, 46, 70, 54, 64};
    private static final int IDLE_PERIOD_MS = 1500;
    private static final int ROTATION_PERIOD_MS = 1000;
    // Sound levels reported by recognizers lie roughly between -2 and 10 dB.
    private static final float MIN_RMS_DB = -2f;
    /**
     * Example of the level mapping in onRmsChanged: 4 dB gives (4 - (-2)) / 12 = 0.5, so each bar
     * grows to halfway between a dot and its maximum height.
     */
    private static final float MAX_RMS_DB = 10f;

    private enum State {STILL, IDLE, SPEAKING, ROTATING}

    /**
     * One paint is shared by every dot; its colour is set again before each dot is drawn.
     */
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float density;

    private RecognitionListener recognitionListener;
    private State state = State.STILL;
    /**
     * Uptime in milliseconds at the last state change; both animations measure their phase from
     * this moment.
     */
    private long animationStart;
    private int[] colors = {Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY, Color.GRAY};
    private int[] barMaxHeights = new int[BARS_COUNT];
    /**
     * Pixel heights used only in SPEAKING. setState resets them to a dot's diameter and
     * onRmsChanged rescales them.
     */
    private float[] barHeights = new float[BARS_COUNT];
    private int circleRadius;
    private int spacing;
    private int idleAmplitude;
    private int rotationRadius;

    public RecognitionProgressView(Context context) {
        this(context, null);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecognitionProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Must be read before the dp setters below; until then density is 0, and every size would
        // come out as 0 px.
        density = getResources().getDisplayMetrics().density;
        setBarMaxHeightsInDp(DEFAULT_BAR_HEIGHTS_DP);
        setCircleRadiusInDp(5);
        setSpacingInDp(11);
        setIdleStateAmplitudeInDp(3);
        setRotationRadiusInDp(25);
    }

    /**
     * Makes this view the recognizer's listener; the user's listener still gets every callback.
     */
    public void setSpeechRecognizer(SpeechRecognizer recognizer) {
        // This replaces any listener already on the recognizer, so callers register their own
        // callbacks through setRecognitionListener.
        recognizer.setRecognitionListener(this);
    }

    public void setRecognitionListener(RecognitionListener listener) {
        recognitionListener = listener;
    }

    /**
     * One colour per dot, in order; missing entries keep their current colour.
     */
    public void setColors(int[] colors) {
        // At most five colours are copied; extra entries are ignored. A null array throws
        // NullPointerException at colors.length.
        for (int i = 0; i < BARS_COUNT && i < colors.length; i++) {
            this.colors[i] = colors[i];
        }
        invalidate();
    }

    /**
     * The tallest each bar may grow while the user speaks, one value per bar.
     */
    public void setBarMaxHeightsInDp(int[] heights) {
        // Neither a redraw nor a new layout is requested here. The new heights take effect at the
        // next measure and at the next onRmsChanged.
        for (int i = 0; i < BARS_COUNT && i < heights.length; i++) {
            barMaxHeights[i] = dp(heights[i]);
        }
    }

    public void setCircleRadiusInDp(int radius) {
        circleRadius = dp(radius);
        invalidate();
    }

    public void setSpacingInDp(int spacing) {
        this.spacing = dp(spacing);
        invalidate();
    }

    public void setIdleStateAmplitudeInDp(int amplitude) {
        idleAmplitude = dp(amplitude);
    }

    public void setRotationRadiusInDp(int radius) {
        rotationRadius = dp(radius);
    }

    /**
     * Stops any animation and shows the dots still.
     */
    public void stop() {
        setState(State.STILL);
    }

    /**
     * Restarting the clock makes every animation begin at phase zero. Resetting the heights makes
     * SPEAKING show plain dots until the first sound level arrives.
     */
    private void setState(State newState) {
        state = newState;
        animationStart = SystemClock.uptimeMillis();
        for (int i = 0; i < BARS_COUNT; i++) {
            barHeights[i] = 2 * circleRadius;
        }
        invalidate();
    }

    /**
     * Example: at density 2.625, 5 dp is 13.125 and rounds to 13 px.
     */
    private int dp(int value) {
        return Math.round(value * density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxBar = 0;
        for (int height : barMaxHeights) {
            maxBar = Math.max(maxBar, height);
        }
        // With the defaults at density 1, the row is 5 * 10 + 4 * 11 = 94 px wide, which is more
        // than the rotation circle's 2 * (25 + 5) = 60.
        int width = BARS_COUNT * 2 * circleRadius + (BARS_COUNT - 1) * spacing;
        width = Math.max(width, 2 * (rotationRadius + circleRadius));
        // Room for the tallest bar or the rotation circle, whichever is larger, plus the idle bob
        // above and below. With the defaults at density 1 this is max(70, 60) + 6 = 76 px.
        int height = Math.max(maxBar, 2 * (rotationRadius + circleRadius)) + 2 * idleAmplitude;
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float centerX = getWidth() / 2f;
        // The centre comes from the full view size, so padding does not shift the drawing.
        float centerY = getHeight() / 2f;
        long elapsed = SystemClock.uptimeMillis() - animationStart;

        if (state == State.ROTATING) {
            // The fraction of the current period as an angle. For example, 1250 ms elapsed gives
            // 250 / 1000 of a turn, which is π/2.
            double turn = 2 * Math.PI * (elapsed % ROTATION_PERIOD_MS) / ROTATION_PERIOD_MS;
            for (int i = 0; i < BARS_COUNT; i++) {
                // The dots are spread 2π/5 (72°) apart on the circle.
                double angle = turn + 2 * Math.PI * i / BARS_COUNT;
                float x = centerX + (float) (rotationRadius * Math.cos(angle));
                float y = centerY + (float) (rotationRadius * Math.sin(angle));
                paint.setColor(colors[i]);
                canvas.drawCircle(x, y, circleRadius, paint);
            }
            // Schedules the next frame, so the rotation continues until setState picks another
            // state.
            postInvalidateOnAnimation();
            return;
        }

        float rowWidth = BARS_COUNT * 2 * circleRadius + (BARS_COUNT - 1) * spacing;
        float left = centerX - rowWidth / 2f;
        for (int i = 0; i < BARS_COUNT; i++) {
            // The centre of dot i. With the defaults at density 1, dot 2 sits at left + 2 * 21 +
            // 5.
            float x = left + i * (2 * circleRadius + spacing) + circleRadius;
            float y = centerY;
            // A height equal to the diameter, with corner radius circleRadius, draws the rounded
            // rectangle as a circle. Only SPEAKING replaces it with a taller pill.
            float height = 2 * circleRadius;
            if (state == State.IDLE) {
                // Each dot is a little behind its left neighbour, so the row ripples.
                double phase = 2 * Math.PI * (elapsed % IDLE_PERIOD_MS) / IDLE_PERIOD_MS - i * Math.PI / 4;
                y += (float) (idleAmplitude * Math.sin(phase));
            } else if (state == State.SPEAKING) {
                height = barHeights[i];
            }
            paint.setColor(colors[i]);
            rect.set(x - circleRadius, y - height / 2f, x + circleRadius, y + height / 2f);
            canvas.drawRoundRect(rect, circleRadius, circleRadius, paint);
        }
        // Only the idle ripple needs continuous frames. SPEAKING redraws when onRmsChanged
        // invalidates, and STILL never changes.
        if (state == State.IDLE) {
            postInvalidateOnAnimation();
        }
    }

    @Override
    public void onReadyForSpeech(Bundle params) {
        // Each callback updates the view first and then forwards the event to the user's listener,
        // if one is set.
        setState(State.IDLE);
        if (recognitionListener != null) {
            recognitionListener.onReadyForSpeech(params);
        }
    }

    @Override
    public void onBeginningOfSpeech() {
        setState(State.SPEAKING);
        if (recognitionListener != null) {
            recognitionListener.onBeginningOfSpeech();
        }
    }

    /**
     * Scales each bar between a dot and its maximum height by the current sound level.
     */
    @Override
    public void onRmsChanged(float rmsdB) {
        // Levels that arrive outside SPEAKING change nothing on screen, but they are still
        // forwarded.
        if (state == State.SPEAKING) {
            // Clamps to the range, then maps it to 0..1. For example, 13 dB clamps to 10 and gives
            // 1.0, while -5 dB clamps to -2 and gives 0.
            float level = (Math.max(MIN_RMS_DB, Math.min(MAX_RMS_DB, rmsdB)) - MIN_RMS_DB) / (MAX_RMS_DB - MIN_RMS_DB);
            for (int i = 0; i < BARS_COUNT; i++) {
                float minHeight = 2 * circleRadius;
                // The Math.max keeps a bar whose maximum is below a dot's diameter from shrinking
                // under a dot.
                barHeights[i] = minHeight + (Math.max(barMaxHeights[i], minHeight) - minHeight) * level;
            }
            invalidate();
        }
        if (recognitionListener != null) {
            recognitionListener.onRmsChanged(rmsdB);
        }
    }

    @Override
    public void onBufferReceived(byte[] buffer) {
        if (recognitionListener != null) {
            recognitionListener.onBufferReceived(buffer);
        }
    }

    @Override
    public void onEndOfSpeech() {
        // Rotation lasts until stop(), onReadyForSpeech or onBeginningOfSpeech; onError and
        // onResults leave the state unchanged.
        setState(State.ROTATING);
        if (recognitionListener != null) {
            recognitionListener.onEndOfSpeech();
        }
    }

    @Override
    public void onError(int error) {
        if (recognitionListener != null) {
            recognitionListener.onError(error);
        }
    }

    @Override
    public void onResults(Bundle results) {
        if (recognitionListener != null) {
            recognitionListener.onResults(results);
        }
    }

    @Override
    public void onPartialResults(Bundle partialResults) {
        if (recognitionListener != null) {
            recognitionListener.onPartialResults(partialResults);
        }
    }

    @Override
    public void onEvent(int eventType, Bundle params) {
        if (recognitionListener != null) {
            recognitionListener.onEvent(eventType, params);
        }
    }
}
