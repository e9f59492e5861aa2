package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.lorvalix.biz.mine.redeem.viewmodel.MeetingCarInvitationsVM;

/** Whether the user has party-car trips: POST /partyCarUse → data {isShow,showText}, as the invitations. */
public class PartyCarUseVM extends MeetingCarInvitationsVM {

    public PartyCarUseVM(Context context) {
        super(context);
    }

    /**
     * Only the path is overridden; the request body and parsing are the parent's.
     */
    @Override
    protected String getPath() {
        return "/partyCarUse";
    }
}
