package crystal.mobile.wallet.utils;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps and long presses on RecyclerView rows with the row's adapter position.
 * Callers build it in a field initializer, before the fragment has an activity or a list, so the
 * constructor's context and RecyclerView may be null. Hit-testing always uses the RecyclerView
 * that delivers the touch events.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener mListener;
    private GestureDetector mGestureDetector;
    // The list that sent the latest event; long presses are resolved against it.
    private RecyclerView mRecyclerView;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    public RecyclerItemClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mRecyclerView = recyclerView;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                RecyclerView view = mRecyclerView;
                if (view == null || mListener == null) {
                    return;
                }
                View child = view.findChildViewUnder(e.getX(), e.getY());
                if (child != null) {
                    int position = view.getChildAdapterPosition(child);
                    if (position != RecyclerView.NO_POSITION) {
                        mListener.onLongItemClick(child, position);
                    }
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        mRecyclerView = view;
        View child = view.findChildViewUnder(e.getX(), e.getY());
        if (child != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            int position = view.getChildAdapterPosition(child);
            if (position != RecyclerView.NO_POSITION) {
                mListener.onItemClick(child, position);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
