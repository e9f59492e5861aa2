// Stand-in for the AndroidSlidingUpPanel library's SlidingUpPanelLayout (the published one lacks
// setDragView(int,int), get/setParallaxOffset and the five-callback setPanelSlideListener).
package com.sothree.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * Child 0 is the main content, shifted up by the parallax offset while the panel is open; child 1
 * the panel, docked at the bottom. Collapsed, the panel shows down to its drag handle's bottom
 * (68 dp without a handle).
 */
public class SlidingUpPanelLayout extends ViewGroup {
    /**
     * The library's PanelState also has a DRAGGING value, which this stub lacks.
     */
    public enum PanelState {
        EXPANDED, ANCHORED, COLLAPSED, HIDDEN
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);
        void onPanelCollapsed(View panel);
        void onPanelExpanded(View panel);
        void onPanelAnchored(View panel);
        void onPanelHidden(View panel);
    }

    private final int slop;
    private PanelState state = PanelState.COLLAPSED;
    private float offset; // 0 collapsed .. 1 expanded
    private int parallaxOffset;
    private PanelSlideListener listener;
    private View dragView, handle;
    private float downY;
    private boolean inDrag, onHandle;

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public PanelState getPanelState() {
        return state;
    }

    /** Moves the panel at once and tells the listener. */
    public void setPanelState(PanelState s) {
        if (s != state) {
            // Once laid out, the library slides the panel to the new state with an animation; here
            // it jumps.
            settle(s);
        }
    }

    public void setDragView(int dragViewId, int dragHandleId) {
        dragView = findViewById(dragViewId);
        handle = dragView.findViewById(dragHandleId);
    }

    public int getParallaxOffset() {
        return parallaxOffset;
    }

    public void setParallaxOffset(int parallaxOffset) {
        this.parallaxOffset = parallaxOffset;
        apply();
    }

    public void setPanelSlideListener(PanelSlideListener listener) {
        this.listener = listener;
    }

    private void settle(final PanelState s) {
        state = s;
        // ANCHORED is fixed at half open here, while the library takes it from its settable anchor
        // point.
        offset = s == PanelState.EXPANDED ? 1 : s == PanelState.ANCHORED ? 0.5f : 0;
        apply();
        if (listener == null) {
            return;
        }
        View p = getChildAt(1);
        // The listener gets onPanelSlide once, with the final offset, where the library calls it
        // at each step of a drag or slide.
        listener.onPanelSlide(p, offset);
        if (s == PanelState.EXPANDED) {
            listener.onPanelExpanded(p);
        } else if (s == PanelState.ANCHORED) {
            listener.onPanelAnchored(p);
        } else if (s == PanelState.COLLAPSED) {
            listener.onPanelCollapsed(p);
        } else {
            listener.onPanelHidden(p);
        }
    }

    private int range() {
        View panel = getChildAt(1);
        int shown = (int) (68 * getResources().getDisplayMetrics().density);
        if (handle != null && handle.getHeight() > 0) {
            shown = handle.getHeight();
            for (View v = handle; v != panel; v = (View) v.getParent()) {
                shown += v.getTop();
            }
        }
        return Math.max(0, panel.getHeight() - shown);
    }

    private void apply() {
        if (getChildCount() < 2) {
            return;
        }
        View panel = getChildAt(1);
        panel.setTranslationY(state == PanelState.HIDDEN ? panel.getHeight() : (1 - offset) * range());
        getChildAt(0).setTranslationY(-parallaxOffset * offset);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        measureChildren(widthSpec, heightSpec);
        setMeasuredDimension(MeasureSpec.getSize(widthSpec), MeasureSpec.getSize(heightSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int w = r - l, h = b - t;
        View main = getChildAt(0);
        main.layout(0, 0, w, main.getMeasuredHeight());
        View panel = getChildAt(1);
        panel.layout(0, h - panel.getMeasuredHeight(), w, h);
        apply();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        return track(e);
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        track(e);
        return inDrag;
    }

    /** Sees every touch: a swipe that starts on the drag view opens or closes the panel, a tap
     *  on the handle toggles it. */
    private boolean track(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = e.getY();
            inDrag = under(dragView, e);
            onHandle = under(handle, e);
        } else if (e.getActionMasked() == MotionEvent.ACTION_UP && inDrag) {
            float dy = e.getY() - downY;
            if (Math.abs(dy) > slop) {
                // Nothing moves until the finger lifts, unlike the library, whose panel follows
                // the finger during a drag.
                settle(dy < 0 ? PanelState.EXPANDED : PanelState.COLLAPSED);
            } else if (onHandle) {
                settle(state == PanelState.EXPANDED ? PanelState.COLLAPSED : PanelState.EXPANDED);
            }
        }
        return false;
    }

    private boolean under(View v, MotionEvent e) {
        if (v == null || !v.isShown()) {
            return false;
        }
        int[] a = new int[2], b = new int[2];
        v.getLocationOnScreen(a);
        getLocationOnScreen(b);
        float x = e.getX() + b[0] - a[0], y = e.getY() + b[1] - a[1];
        return x >= 0 && y >= 0 && x < v.getWidth() && y < v.getHeight();
    }
}
