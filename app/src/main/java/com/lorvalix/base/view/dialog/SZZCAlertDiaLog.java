/*
 * Inflates dialog_alert, fills the title, the description and two buttons from an
 * SZZCAlertDiaLogDto, and shows the dialog at once. Both buttons share one handler that calls the
 * caller's listener and then dismisses. The listener tells the buttons apart by the clicked view's
 * tag.
 */
package com.lorvalix.base.view.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixratia.ucar.R;

/** The app's alert dialog, in its own layout. A button click goes to the listener, then closes. */
public class SZZCAlertDiaLog {
    public static final String ONCLICK_RIGHT_LEFTBTN = "ONCLICK_RIGHT_LEFTBTN";

    public AlertDialog alertDialog(Activity activity, SZZCAlertDiaLogDto dto, final View.OnClickListener listener) {
        View view = View.inflate(activity, R.layout.dialog_alert, null);
        final AlertDialog dialog = new AlertDialog.Builder(activity).setView(view).create();
        ((TextView) view.findViewById(R.id.dialog_title)).setText(dto.title);
        TextView desc = (TextView) view.findViewById(R.id.dialog_desc);
        desc.setText(dto.desc);
        // A null description hides its view, so the layout keeps no empty gap.
        desc.setVisibility(dto.desc == null ? View.GONE : View.VISIBLE);
        View.OnClickListener click = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onClick(v);
                dialog.dismiss();
            }
        };
        button(view, R.id.dialog_left, dto.leftText, dto.leftTag, click);
        button(view, R.id.dialog_right, dto.rightText, dto.rightTag, click);
        dialog.show();
        return dialog;
    }

    private static void button(View root, int id, String text, Object tag, View.OnClickListener click) {
        Button b = (Button) root.findViewById(id);
        b.setText(text);
        b.setTag(tag);
        b.setOnClickListener(click);
        // A button with null text is hidden, which is how the one-button dialogs show only the
        // right button.
        b.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
