/*
 * Fetches whether meeting-car invitations exist. parseData stores the data object's isShow flag
 * and showText, and isShow() combines that stored flag with the base class's error number.
 */
package com.lorvalix.biz.mine.redeem.viewmodel;

import android.content.Context;

import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/** Whether the user has meeting-car invitations: POST /meetingInvitations → data {isShow,showText}. */
public class MeetingCarInvitationsVM extends BaseViewModel {

    /** What the invitation dialog shows. */
    public String showText;
    private int isShow;

    public MeetingCarInvitationsVM(Context context) {
        super(context);
    }

    @Override
    protected String getPath() {
        return "/meetingInvitations";
    }

    @Override
    protected void parseData(Object data) {
        // When data is not a JSONObject, both fields keep their previous values.
        if (data instanceof JSONObject) {
            JSONObject d = (JSONObject) data;
            isShow = d.optInt("isShow");
            showText = d.optString("showText");
        }
    }

    public boolean isShow() {
        // Both must hold, so a nonzero errno hides the invitation even if an earlier parse left
        // isShow at 1. A missing key parses as 0 through optInt.
        return getErrno() == 0 && isShow == 1;
    }
}
