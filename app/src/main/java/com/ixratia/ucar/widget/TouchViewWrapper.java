package com.ixratia.ucar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

/** A frame that passes the touches it gets to another view (the map beneath it). */
public class TouchViewWrapper extends FrameLayout {
    private View touchView;

    public TouchViewWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchView(View view) {
        touchView = view;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // With no target it behaves as a plain frame.
        if (touchView == null)
            return super.onTouchEvent(event);
        // The target's result is ignored. Returning true claims the gesture, so the rest of it
        // arrives here too.
        touchView.dispatchTouchEvent(event);
        return true;
    }
}
