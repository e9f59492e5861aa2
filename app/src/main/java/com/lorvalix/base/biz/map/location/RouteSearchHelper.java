/*
 * Builds a JSON request from two coordinate pairs and POSTs it to the map server's /route through
 * BaseViewModel.post. It then turns the reply into a RoutePlan for the listener. Only a reply with
 * errno 0, a data object and a distance key counts as success. Any other reply goes to onError,
 * including the errno -1 that post hands over when the network fails. Each call starts its own
 * request, and nothing is kept between calls.
 */
package com.lorvalix.base.biz.map.location;

import android.content.Context;

import com.lorvalix.base.config.EnvConfig;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

/** Asks the map server for a driving route: POST /route {fromLat,fromLng,toLat,toLng} → data {distance}. */
public class RouteSearchHelper {

    public interface OnRoutePlanListener {
        void onSuccess(RoutePlan routePlan);

        void onError();
    }

    public static class RoutePlan {
        /** Route length in metres. */
        public float distance;
    }

    public RouteSearchHelper(Context context) {
    }

    /** Calls the listener on the main thread. */
    public void onSearchAsyn(double fromLat, double fromLng, double toLat, double toLng,
                             final OnRoutePlanListener listener) {
        JSONObject req = BaseViewModel.json("fromLat", fromLat, "fromLng", fromLng, "toLat", toLat, "toLng", toLng);
        BaseViewModel.post(EnvConfig.getMapServerUrl() + "/route", req, new BaseViewModel.Reply() {
            @Override
            public void on(JSONObject reply) {
                JSONObject data = reply.optJSONObject("data");
                if (reply.optInt("errno", -1) == 0 && data != null && data.has("distance")) {
                    RoutePlan plan = new RoutePlan();
                    // optDouble gives NaN when distance is present but not numeric, and that NaN
                    // is passed on as the route length.
                    plan.distance = (float) data.optDouble("distance");
                    listener.onSuccess(plan);
                } else {
                    listener.onError();
                }
            }
        });
    }
}
