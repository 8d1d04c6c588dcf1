/*
 * Turns taps on a RecyclerView into item clicks. Each touch event passes through the gesture
 * detector; when it reports a single tap, the row under the finger and its adapter position go to
 * the click listener.
 */
package musicapp.tubemusic.com.musicapp;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import musicapp.tubemusic.com.musicapp.Interface.onItemClickListener;

/**
 * Reports a tap on a RecyclerView row as onClick(row view, adapter position).
 */
public class CustomTouchListener implements RecyclerView.OnItemTouchListener {
    private GestureDetector gestureDetector;
    private onItemClickListener clickListener;

    public CustomTouchListener(Context context, final onItemClickListener clickListener) {
        this.clickListener = clickListener;
        // Returning true here is what makes onTouchEvent report a completed tap.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        boolean tap = gestureDetector.onTouchEvent(e);
        if (tap && child != null && clickListener != null) {
            int position = rv.getChildAdapterPosition(child);
            // Skips a row that has no adapter position, such as one being removed.
            if (position != RecyclerView.NO_POSITION) {
                clickListener.onClick(child, position);
            }
        }
        // Never intercepts, so scrolling and the rows' own touch handling go on as usual.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {

    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

    }
}
