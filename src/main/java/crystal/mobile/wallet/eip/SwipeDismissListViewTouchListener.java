/*
 * Attach the listener with listView.setOnTouchListener and, so that swipes pause while the list
 * scrolls, pass makeScrollListener to setOnScrollListener. One gesture at a time is tracked in the
 * down* fields, velocityTracker and swiping, and resetGesture clears them after each up or cancel.
 * A null velocityTracker means no gesture is being tracked. Dismissals outlive the gesture: each
 * one is counted in dismissAnimationRefCount and queued in pendingDismisses until its collapse
 * ends.
 */
package crystal.mobile.wallet.eip;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets the user swipe a ListView row sideways to dismiss it. A drag past half the row's width, or a
 * sideways fling, slides the row out, collapses its height and then reports it through
 * DismissCallbacks.onDismiss. Rows dismissed while others are still collapsing are reported together,
 * once the last collapse ends, with positions sorted in descending order so the caller can remove
 * them by index one after another.
 * Taps and long presses still reach the list: the down event is never consumed, and the list's
 * gesture is cancelled only once a sideways drag starts.
 */
public class SwipeDismissListViewTouchListener implements View.OnTouchListener {
    private final int slop;
    private final int minFlingVelocity;
    private final int maxFlingVelocity;
    private final long animationTime;

    private final ListView listView;
    private final DismissCallbacks callbacks;
    // The row width, fixed at the first touch; a width of 1 avoids division by zero before that.
    private int viewWidth = 1;

    /**
     * Filled by performDismiss, then emptied once the last running collapse has ended and been
     * reported.
     */
    private final List<PendingDismiss> pendingDismisses = new ArrayList<>();
    /**
     * Raised when a row starts sliding out and lowered when its collapse ends. Reaching zero means
     * no dismissal is still animating.
     */
    private int dismissAnimationRefCount = 0;
    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Plus or minus slop, following the drag direction. It is subtracted from the offset, so the
     * row starts moving from 0 instead of jumping by slop when the swipe begins.
     */
    private int swipingSlop;
    private VelocityTracker velocityTracker;
    private int downPosition;
    private View downView;
    /**
     * Set through setEnabled. While it is set, new downs are ignored and moves of a gesture
     * already under way stop driving the row.
     */
    private boolean paused;

    public interface DismissCallbacks {
        boolean canDismiss(int position);

        /**
         * reverseSortedPositions holds the dismissed positions, highest first.
         */
        void onDismiss(ListView listView, int[] reverseSortedPositions);
    }

    public SwipeDismissListViewTouchListener(ListView listView, DismissCallbacks callbacks) {
        ViewConfiguration vc = ViewConfiguration.get(listView.getContext());
        slop = vc.getScaledTouchSlop();
        // The platform minimum fling speed is multiplied by 16, so only fast sideways flicks count
        // as flings.
        minFlingVelocity = vc.getScaledMinimumFlingVelocity() * 16;
        maxFlingVelocity = vc.getScaledMaximumFlingVelocity();
        animationTime = listView.getContext().getResources().getInteger(android.R.integer.config_shortAnimTime);
        this.listView = listView;
        this.callbacks = callbacks;
    }

    public void setEnabled(boolean enabled) {
        paused = !enabled;
    }

    /**
     * Pauses swiping while the list scrolls, so a vertical scroll never turns into a dismissal.
     */
    public AbsListView.OnScrollListener makeScrollListener() {
        return new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                setEnabled(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        };
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // A width below 2 means the list had not been measured yet, so it is read again on every
        // event until a real width appears.
        if (viewWidth < 2) {
            viewWidth = listView.getWidth();
        }

        switch (motionEvent.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                if (paused) {
                    return false;
                }
                // Raw screen coordinates are used so that findChildAt can convert them against the
                // list's own position on screen.
                downView = findChildAt((int) motionEvent.getRawX(), (int) motionEvent.getRawY());
                if (downView != null) {
                    downX = motionEvent.getRawX();
                    downY = motionEvent.getRawY();
                    downPosition = listView.getPositionForView(downView);
                    // Only a row the callbacks allow gets a velocity tracker. Every other down
                    // leaves the tracker null, so the following moves and the up are ignored.
                    if (downPosition != ListView.INVALID_POSITION && callbacks.canDismiss(downPosition)) {
                        velocityTracker = VelocityTracker.obtain();
                        velocityTracker.addMovement(motionEvent);
                    } else {
                        downView = null;
                    }
                }
                // The down is never consumed, so the list can still turn it into a click, long
                // press or scroll.
                return false;
            }

            case MotionEvent.ACTION_CANCEL: {
                if (velocityTracker == null) {
                    break;
                }
                // A row that had already moved slides back into place.
                if (downView != null && swiping) {
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetGesture();
                break;
            }

            case MotionEvent.ACTION_UP: {
                if (velocityTracker == null) {
                    break;
                }
                float deltaX = motionEvent.getRawX() - downX;
                velocityTracker.addMovement(motionEvent);
                // Velocities are in pixels per second.
                velocityTracker.computeCurrentVelocity(1000);
                float velocityX = velocityTracker.getXVelocity();
                float absVelocityX = Math.abs(velocityX);
                float absVelocityY = Math.abs(velocityTracker.getYVelocity());
                boolean dismiss = false;
                boolean dismissRight = false;
                // viewWidth / 2 is integer division. A 1080 px row is dismissed by a drag of more
                // than 540 px.
                if (Math.abs(deltaX) > viewWidth / 2 && swiping) {
                    dismiss = true;
                    dismissRight = deltaX > 0;
                } else if (minFlingVelocity <= absVelocityX && absVelocityX <= maxFlingVelocity
                        && absVelocityY < absVelocityX && swiping) {
                    // A fling counts only in the direction the row was dragged.
                    dismiss = (velocityX < 0) == (deltaX < 0);
                    // The fling direction decides which side the row leaves by.
                    dismissRight = velocityX > 0;
                }
                if (dismiss && downPosition != ListView.INVALID_POSITION) {
                    // The gesture fields are copied because resetGesture, just below, clears them
                    // long before the slide-out animation ends.
                    final View dismissView = downView;
                    final int dismissPosition = downPosition;
                    // The count goes up before the slide-out starts, so a row whose collapse ends
                    // in the meantime does not report early without this one.
                    ++dismissAnimationRefCount;
                    // The row slides a full width off screen while fading out, and only then is
                    // its height collapsed.
                    downView.animate()
                            .translationX(dismissRight ? viewWidth : -viewWidth)
                            .alpha(0)
                            .setDuration(animationTime)
                            .setListener(new AnimatorListenerAdapter() {
                                @Override
                                public void onAnimationEnd(Animator animation) {
                                    performDismiss(dismissView, dismissPosition);
                                }
                            });
                } else if (downView != null) {
                    // Any other release snaps the row back to its resting position and full
                    // opacity.
                    downView.animate().translationX(0).alpha(1).setDuration(animationTime).setListener(null);
                }
                resetGesture();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (velocityTracker == null || paused) {
                    break;
                }
                velocityTracker.addMovement(motionEvent);
                float deltaX = motionEvent.getRawX() - downX;
                float deltaY = motionEvent.getRawY() - downY;
                // A swipe starts once the sideways movement passes slop and the vertical movement
                // is below half of it. With slop 24, a move of dx 30 and dy 10 starts it, while dy
                // 20 does not.
                if (Math.abs(deltaX) > slop && Math.abs(deltaY) < Math.abs(deltaX) / 2) {
                    swiping = true;
                    swipingSlop = (deltaX > 0 ? slop : -slop);
                    // Keeps the list and its parents from taking over the gesture as a scroll.
                    listView.requestDisallowInterceptTouchEvent(true);
                    // Cancels the list's own handling, so no click or long press follows the swipe.
                    MotionEvent cancelEvent = MotionEvent.obtain(motionEvent);
                    // The pointer index is carried over in the action bits, as the list expects
                    // for a multi-pointer event.
                    cancelEvent.setAction(MotionEvent.ACTION_CANCEL
                            | (motionEvent.getActionIndex() << MotionEvent.ACTION_POINTER_INDEX_SHIFT));
                    listView.onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
                if (swiping) {
                    downView.setTranslationX(deltaX - swipingSlop);
                    // Opacity falls linearly and reaches 0 at half the row width. With a 1000 px
                    // row, a 250 px drag gives alpha 0.5.
                    downView.setAlpha(Math.max(0f, Math.min(1f, 1f - 2f * Math.abs(deltaX) / viewWidth)));
                    // Once swiping, each move is consumed so the list does not scroll.
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * Returns null when the point hits no child, for example the empty area below the last row.
     * Hit rects are in the list's coordinates, hence the offset by its screen position.
     */
    private View findChildAt(int rawX, int rawY) {
        Rect rect = new Rect();
        int[] listViewCoords = new int[2];
        listView.getLocationOnScreen(listViewCoords);
        int x = rawX - listViewCoords[0];
        int y = rawY - listViewCoords[1];
        for (int i = 0; i < listView.getChildCount(); i++) {
            View child = listView.getChildAt(i);
            child.getHitRect(rect);
            if (rect.contains(x, y)) {
                return child;
            }
        }
        return null;
    }

    /**
     * A null tracker makes the following events of the same touch be ignored until a new down.
     */
    private void resetGesture() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
        }
        velocityTracker = null;
        downX = 0;
        downY = 0;
        downView = null;
        downPosition = ListView.INVALID_POSITION;
        swiping = false;
    }

    /**
     * Collapses the row's height. When no other dismissal is still animating, every pending row is
     * reported at once and the rows are restored, since the list reuses them for other positions.
     */
    private void performDismiss(final View dismissView, final int dismissPosition) {
        // The same LayoutParams object is changed on every animation frame. Its starting height is
        // queued below so the row can be restored once the dismissal is reported.
        final ViewGroup.LayoutParams lp = dismissView.getLayoutParams();
        // The animation starts from the measured height in pixels, since lp.height may be a layout
        // constant rather than a size.
        final int originalHeight = dismissView.getHeight();

        ValueAnimator animator = ValueAnimator.ofInt(originalHeight, 1).setDuration(animationTime);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each collapse lowers the count once. Only the one that brings it to zero
                // reports.
                --dismissAnimationRefCount;
                if (dismissAnimationRefCount == 0) {
                    // Sorting uses PendingDismiss.compareTo, so positions come out highest first.
                    Collections.sort(pendingDismisses);
                    int[] dismissPositions = new int[pendingDismisses.size()];
                    for (int i = 0; i < pendingDismisses.size(); i++) {
                        dismissPositions[i] = pendingDismisses.get(i).position;
                    }
                    callbacks.onDismiss(listView, dismissPositions);

                    // Cancels any swipe that started on a row the list is about to re-bind.
                    downPosition = ListView.INVALID_POSITION;
                    // Alpha, offset and height are restored on each pending row.
                    for (PendingDismiss pendingDismiss : pendingDismisses) {
                        pendingDismiss.view.setAlpha(1f);
                        pendingDismiss.view.setTranslationX(0);
                        ViewGroup.LayoutParams params = pendingDismiss.view.getLayoutParams();
                        params.height = pendingDismiss.originalHeight;
                        pendingDismiss.view.setLayoutParams(params);
                    }
                    pendingDismisses.clear();
                }
            }
        });
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                lp.height = (Integer) valueAnimator.getAnimatedValue();
                dismissView.setLayoutParams(lp);
            }
        });

        // The row is queued before its collapse starts, so it is already listed if this collapse
        // is the last one to end.
        pendingDismisses.add(new PendingDismiss(dismissPosition, dismissView, lp.height));
        animator.start();
    }

    private static class PendingDismiss implements Comparable<PendingDismiss> {
        final int position;
        final View view;
        final int originalHeight;

        PendingDismiss(int position, View view, int originalHeight) {
            this.position = position;
            this.view = view;
            this.originalHeight = originalHeight;
        }

        /**
         * Highest position first.
         */
        @Override
        public int compareTo(PendingDismiss other) {
            // For positions 3 and 7, comparing 3 against 7 gives 4, so 7 sorts first.
            return other.position - position;
        }
    }
}
