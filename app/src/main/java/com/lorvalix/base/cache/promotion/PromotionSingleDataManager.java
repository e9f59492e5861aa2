/*
 * Fetches the signed-in user's promotion from the app server and parses the reply into a
 * PromotionDto for the callback. One shared instance serves all callers and keeps no state between
 * calls. The sign-in check runs on the caller's thread. BaseViewModel.post then does the request
 * in the background, and the parsing and callback happen on the main thread.
 */
package com.lorvalix.base.cache.promotion;

import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.config.EnvConfig;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Fetches the promotion: POST /promotion {type,userId} → data {statusOpen,showType,newMember,
 * newMemberTs,oldMemberTs,imageList:[{imageUrl,version}]}.
 */
public class PromotionSingleDataManager {

    public interface IPromotionSingleData {
        /** dto is null on any failure. */
        void onSingleDataSuccess(PromotionDto dto);

        void loginFaild();
    }

    private static final PromotionSingleDataManager INSTANCE = new PromotionSingleDataManager();

    public static PromotionSingleDataManager getInstance() {
        return INSTANCE;
    }

    /** Calls back on the main thread; loginFaild() at once when nobody is signed in. */
    public void getPromotionSingleData(int type, final IPromotionSingleData callback) {
        PilotApp app = PilotApp.getInstance();
        // Without a signed-in account no request is sent, and onSingleDataSuccess is not called
        // for this attempt.
        if (!app.isLogin()) {
            callback.loginFaild();
            return;
        }
        JSONObject req = BaseViewModel.json("type", type, "userId", app.getAccount().id);
        BaseViewModel.post(EnvConfig.getAppServerUrl() + "/promotion", req, new BaseViewModel.Reply() {
            @Override
            public void on(JSONObject reply) {
                JSONObject d = reply.optJSONObject("data");
                // A non-zero errno, including -1 for a network failure, or a missing data object
                // gives null instead of a dto.
                callback.onSingleDataSuccess(reply.optInt("errno", -1) == 0 && d != null ? parse(d) : null);
            }
        });
    }

    private static PromotionDto parse(JSONObject d) {
        PromotionDto dto = new PromotionDto();
        dto.statusOpen = d.optBoolean("statusOpen");
        dto.showType = d.optInt("showType");
        dto.newMember = d.optBoolean("newMember");
        dto.newMemberTs = d.optLong("newMemberTs");
        dto.oldMemberTs = d.optLong("oldMemberTs");
        JSONArray images = d.optJSONArray("imageList");
        // The null check sits in the loop condition, so a missing imageList leaves the list empty;
        // entries keep the server's order.
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject o = images.optJSONObject(i);
            PromotionImageDto img = new PromotionImageDto();
            img.imageUrl = o.optString("imageUrl");
            img.version = o.optString("version");
            dto.imageList.add(img);
        }
        return dto;
    }
}
