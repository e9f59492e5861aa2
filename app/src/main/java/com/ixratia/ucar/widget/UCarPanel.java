/*
 * A vertical panel holds a handle image above a grid that addBtns fills with buttons, three per
 * row. Each button shows an icon and a name, and sends a click to one of two listeners, chosen by
 * whether its item has an stype. The listeners are read at click time, so they may be set before
 * or after the buttons. setPanelState swaps the handle's image, and getExpandBtnsCount gives how
 * many buttons the last addBtns added.
 */
package com.ixratia.ucar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixratia.ucar.R;
import com.lorvalix.base.mode.CustomIconInfo;

import java.util.List;

/** The bottom panel: a drag handle over a 3-column grid of buttons, each an icon and a name. */
public class UCarPanel extends LinearLayout {

    /** A click on the add button (an item with no stype). */
    public interface OnExpandCustomBtnClickLinstener {
        void OnExpandCustomBtnClick(CustomIconInfo info, int position);
    }

    /** A click on any other button. */
    public interface OnSingleBtnClickLinstener {
        void OnClick(CustomIconInfo info);
    }

    /**
     * Added first, so it sits above the grid.
     */
    private final ImageView handle;
    /**
     * Holds one horizontal row for every three buttons.
     */
    private final LinearLayout grid;
    /**
     * Set by addBtns.
     */
    private int count;
    private OnExpandCustomBtnClickLinstener expandListener;
    private OnSingleBtnClickLinstener itemListener;

    public UCarPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundResource(R.color.panel_bg);
        handle = new ImageView(context);
        handle.setId(R.id.panel_handle);
        handle.setImageResource(R.drawable.panel_handle_closed);
        int pad = getResources().getDimensionPixelSize(R.dimen.gap);
        handle.setPadding(0, pad, 0, pad);
        addView(handle, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        grid = new LinearLayout(context);
        grid.setOrientation(VERTICAL);
        addView(grid, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /** Replaces the buttons. */
    public void addBtns(List<CustomIconInfo> infos) {
        // Old rows are removed so each call replaces the buttons instead of adding to them.
        grid.removeAllViews();
        // A null list counts as empty and leaves the grid empty.
        count = infos == null ? 0 : infos.size();
        LinearLayout row = null;
        for (int i = 0; i < count; i++) {
            // A new row starts at positions 0, 3, 6 and so on; with 7 items the rows start at 0, 3
            // and 6, and the last holds one button.
            if (i % 3 == 0) {
                row = new LinearLayout(getContext());
                // Fixes the row's total weight at 3, one share per column, however many buttons
                // the row holds.
                row.setWeightSum(3);
                grid.addView(row, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            }
            // Final copies let the click listener use this item and its index.
            final CustomIconInfo info = infos.get(i);
            final int position = i;
            // Inflated with the row as parent for its layout params but not attached; row.addView
            // attaches it below.
            View item = LayoutInflater.from(getContext()).inflate(R.layout.panel_item, row, false);
            ((ImageView) item.findViewById(R.id.panel_item_icon))
                    .setImageResource(info.imgResId != 0 ? info.imgResId : R.drawable.icon_placeholder);
            ((TextView) item.findViewById(R.id.panel_item_name)).setText(info.sname);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // An item without stype is the add button and goes to the expand listener with
                    // its position.
                    if (info.stype == null) {
                        // A click with no matching listener set does nothing.
                        if (expandListener != null)
                            expandListener.OnExpandCustomBtnClick(info, position);
                    } else if (itemListener != null) {
                        itemListener.OnClick(info);
                    }
                }
            });
            // row is never null here, because i == 0 always creates one.
            row.addView(item);
        }
    }

    public int getExpandBtnsCount() {
        return count;
    }

    /** Sets the drag handle's image. */
    public void setPanelState(int drawableRes) {
        handle.setImageResource(drawableRes);
    }

    public void setOnExpandCustomBtnClickLinstener(OnExpandCustomBtnClickLinstener listener) {
        expandListener = listener;
    }

    public void setOnItemClickLisetener(OnSingleBtnClickLinstener listener) {
        itemListener = listener;
    }
}
