/*
 * Asks /checkOrder for the user's unfinished order and keeps the flag and a ServingOrderEntry
 * built from the answer.
 */
package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.ixratia.ucar.pilot.mode.ServingOrderEntry;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/** The user's unfinished order: POST /checkOrder {userId} → data {isShow,orderId,LastOrderWarning}. */
public class StartCheckOrderViewModel extends BaseViewModel {

    /** 1 when there is an unfinished order to offer. */
    public int isShow;
    private ServingOrderEntry entry;

    public StartCheckOrderViewModel(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "/checkOrder";
    }

    @Override
    protected void parseData(Object data) {
        // Resets first, so an answer that is not a JSON object leaves isShow 0 and no entry
        // instead of the previous request's values.
        isShow = 0;
        entry = null;
        if (!(data instanceof JSONObject)) return;
        JSONObject d = (JSONObject) data;
        isShow = d.optInt("isShow");
        // An entry is built for every object answer, even when isShow is 0; missing strings become
        // empty through optString.
        entry = new ServingOrderEntry();
        entry.orderId = d.optString("orderId");
        entry.LastOrderWarning = d.optString("LastOrderWarning");
    }

    public ServingOrderEntry getServerOrderEntry() {
        return entry;
    }
}
