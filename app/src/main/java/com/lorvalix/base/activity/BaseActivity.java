/*
 * Base class for the app's screens, adding a short-toast helper.
 */
package com.lorvalix.base.activity;

import android.app.Activity;
import android.widget.Toast;

/** Base of the app's screens. */
public class BaseActivity extends Activity {

    /**
     * Shows the text in a short toast on this activity.
     */
    public void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
