/*
 * Asks /needPay whether an order is waiting for payment and keeps the server's status text in
 * StatusDescription.
 */
package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/** Whether an order awaits payment: POST /needPay → data {StatusDescription}, empty when none. */
public class NeedPayViewModel extends BaseViewModel {

    public String StatusDescription;

    public NeedPayViewModel(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "/needPay";
    }

    @Override
    protected void parseData(Object data) {
        // An absent or JSON-null StatusDescription leaves the field as it was: null until some
        // answer carries a value.
        if (data instanceof JSONObject && !((JSONObject) data).isNull("StatusDescription")) {
            StatusDescription = ((JSONObject) data).optString("StatusDescription");
        }
    }
}
