/*
 * Gives fragments shortcuts to the app instance, to the hosting activity as a BaseActivity, to a
 * short toast and to a one-button tip dialog. The two UI helpers do nothing while the fragment has
 * no activity.
 */
package com.lorvalix.base.fragment;

import android.app.Fragment;
import android.widget.Toast;

import com.ixratia.ucar.R;
import com.lorvalix.base.activity.BaseActivity;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLog;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLogDto;

/** Base of the app's fragments. */
public class BaseFragment extends Fragment {

    public PilotApp getAppContext() {
        return PilotApp.getInstance();
    }

    public BaseActivity getBaseActivity() {
        // Returns null when the host is some other Activity type or when the fragment is detached.
        return getActivity() instanceof BaseActivity ? (BaseActivity) getActivity() : null;
    }

    public void showToast(String text) {
        if (getActivity() != null)
            Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }

    /** A tip with one button that closes it. */
    public void showTipDialog(String text) {
        if (getActivity() != null)
            new SZZCAlertDiaLog().alertDialog(getActivity(),
                    SZZCAlertDiaLogDto.createOneTitleOneButton(text, getString(R.string.dialog_known)), null);
    }
}
