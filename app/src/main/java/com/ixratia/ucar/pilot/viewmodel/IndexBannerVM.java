/*
 * Sends the mall code to /indexBanner; mallCode stays 0 unless setParmas is called before the
 * request.
 */
package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/** The home banner check that refreshes the "mine" badge: POST /indexBanner {mallCode}. */
public class IndexBannerVM extends BaseViewModel {

    private int mallCode;

    public IndexBannerVM(Context context) {
        super(context);
    }

    public void setParmas(int mallCode) {
        this.mallCode = mallCode;
    }

    @Override
    protected String getPath() {
        return "/indexBanner";
    }

    @Override
    protected JSONObject getParams() {
        // Built from the current mallCode whenever the request parameters are read.
        return json("mallCode", mallCode);
    }
}
