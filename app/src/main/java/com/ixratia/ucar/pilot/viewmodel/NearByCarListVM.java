/*
 * Asks /nearbyCars for cars around a point and turns the answer into a NearByCarList; setParams
 * must run before sending, since getParams reads those fields.
 */
package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.ixratia.ucar.pilot.mode.NearByCarList;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONArray;
import org.json.JSONObject;

/** Cars near a point: POST /nearbyCars {lat,lng,cityId} → data {carNumber,items:[{lat,lng}]}. */
public class NearByCarListVM extends BaseViewModel {

    private String lat, lng, cityId;
    private NearByCarList list;

    public NearByCarListVM(Context context) {
        super(context);
    }

    public void setParams(String lat, String lng, String cityId) {
        this.lat = lat;
        this.lng = lng;
        this.cityId = cityId;
    }

    @Override
    protected String getPath() {
        return "/nearbyCars";
    }

    @Override
    protected JSONObject getParams() {
        return json("lat", lat, "lng", lng, "cityId", cityId);
    }

    @Override
    protected void parseData(Object data) {
        // An answer that is not a JSON object leaves the earlier list, or null, in place.
        if (!(data instanceof JSONObject)) return;
        JSONObject d = (JSONObject) data;
        // Each successful parse builds a fresh list rather than adding to the previous one.
        list = new NearByCarList();
        // A missing carNumber reads as 0.
        list.carNumber = d.optInt("carNumber");
        JSONArray items = d.optJSONArray("items");
        // A missing items array gives an empty list; cars keep the server's order.
        for (int i = 0; items != null && i < items.length(); i++) {
            JSONObject o = items.optJSONObject(i);
            NearByCarList.item car = new NearByCarList.item();
            // optDouble gives NaN for a missing coordinate.
            car.latLng = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
            list.items.add(car);
        }
    }

    /** The cars, or null before a successful answer. */
    public NearByCarList getList() {
        return list;
    }
}
