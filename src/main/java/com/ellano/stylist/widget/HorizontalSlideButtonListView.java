/*
 * A ListView that works with its ItineraryAdapter to keep a row's sliding buttons from interfering
 * with normal touches. While the adapter's mLockOnTouch flag is set, down and move events are
 * swallowed, and the first of them also scrolls the adapter's recorded mScrollView back to the
 * left. The next up event clears the lock. setAdapter must run before any touch arrives, because
 * dispatchTouchEvent reads both fields through the stored adapter.
 */
package com.ellano.stylist.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.ellano.stylist.adapter.ItineraryAdapter;

public class HorizontalSlideButtonListView extends ListView {

    private ItineraryAdapter mAdapter;

    public HorizontalSlideButtonListView(Context context, AttributeSet attrs,
                                         int defStyle) {
        super(context, attrs, defStyle);
    }

    public HorizontalSlideButtonListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalSlideButtonListView(Context context) {
        super(context);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        // Only an ItineraryAdapter fits here; any other adapter type makes this cast throw
        // ClassCastException.
        this.mAdapter = (ItineraryAdapter) adapter;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (mAdapter.mLockOnTouch) {
            if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (mAdapter.mScrollView != null) {
                    mAdapter.scrollView(mAdapter.mScrollView, View.FOCUS_LEFT);
                    // Clearing the reference makes the scroll-back run once per lock, not on every
                    // move event.
                    mAdapter.mScrollView = null;
                }
                // Consuming the event keeps the list and its rows from scrolling or clicking while
                // locked.
                return true;

            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // Up ends the lock and still falls through, so the list receives the up event
                // normally.
                mAdapter.mLockOnTouch = false;

            }
        }
        return super.dispatchTouchEvent(ev);
    }

}
