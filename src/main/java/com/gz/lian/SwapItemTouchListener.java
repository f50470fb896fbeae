/*
 * Turns touches on a RecyclerView into item click and long-press callbacks. It feeds each event to
 * a gesture detector and finds the child view under the touch point. It also tracks whether the
 * finger has moved since it went down, so that a drag does not count as a long press.
 * onInterceptTouchEvent always returns false, so the RecyclerView still scrolls normally.
 */
package com.gz.lian;

import android.support.v4.view.GestureDetectorCompat;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public abstract class SwapItemTouchListener implements RecyclerView.OnItemTouchListener{

    private GestureDetectorCompat mGestureDetector;
    private RecyclerView recyclerView;
    private boolean isMove = false;
    private int lastDownX;
    private int lastDownY;

    public SwapItemTouchListener(RecyclerView rv) {
        recyclerView = rv;
        mGestureDetector = new GestureDetectorCompat(rv.getContext(), new ItemTouchHelperGestureListener());
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // Raw screen coordinates are used here, so the later moves are measured in the same space
        // even while the list scrolls.
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            lastDownX = (int) e.getRawX();
            lastDownY = (int) e.getRawY();
            isMove = false;
        }

        if (e.getAction() == MotionEvent.ACTION_MOVE) {
            // A move counts only when the finger has gone more than 2 px on both axes. A purely
            // horizontal or purely vertical drag leaves isMove false.
            isMove = Math.abs(e.getRawX() - lastDownX) > 2.0f && Math.abs(e.getRawY() - lastDownY) > 2.0f;
        }

        // Reset so the next gesture starts clean.
        if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
            isMove = false;
        }

        mGestureDetector.onTouchEvent(e);
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        mGestureDetector.onTouchEvent(e);
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }

    abstract public void onItemLongClick(RecyclerView.ViewHolder vh);
    abstract public void onItemClick(RecyclerView.ViewHolder vh);

    private class ItemTouchHelperGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Looks up the child by the event's x and y within the RecyclerView. A tap on empty
            // space calls no callback but is still reported as handled.
            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemClick(vh);
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // Suppresses the long press once the movement check above has marked the gesture as a
            // move.
            if (isMove) return;

            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
            if (child != null) {
                RecyclerView.ViewHolder vh = recyclerView.getChildViewHolder(child);
                onItemLongClick(vh);
            }
        }
    }
}
