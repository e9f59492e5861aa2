/*
 * Reads the cities.json asset once, on the first getInstance, into a list of UCarCityInfo and
 * answers lookups by id.
 */
package com.lorvalix.base.biz.basedata;

import com.lorvalix.base.application.PilotApp;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The served cities, loaded once from the asset cities.json:
 * [{"id":1,"name":"北京","spell":"beijing","lat":..,"lng":..}, ...].
 */
public class UCarBaseInfo {

    private static UCarBaseInfo instance;
    private final List<UCarCityInfo> cities = new ArrayList<UCarCityInfo>();

    public static synchronized UCarBaseInfo getInstance() {
        if (instance == null) instance = new UCarBaseInfo();
        return instance;
    }

    private UCarBaseInfo() {
        // Needs PilotApp.getInstance to be set, so the first getInstance must come after the
        // application's onCreate.
        try (InputStream in = PilotApp.getInstance().getAssets().open("cities.json")) {
            // The \A delimiter makes the whole stream one token, so next returns the full file.
            JSONArray arr = new JSONArray(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
            for (int i = 0; i < arr.length(); i++) {
                JSONObject o = arr.getJSONObject(i);
                UCarCityInfo c = new UCarCityInfo();
                // id, name, lat and lng are required, and a missing one throws; a missing spell
                // becomes empty.
                c.cityId = o.getInt("id");
                c.cityName = o.getString("name");
                c.citySpell = o.optString("spell");
                c.lat = o.getDouble("lat");
                c.lng = o.getDouble("lng");
                cities.add(c);
            }
        } catch (Exception e) {
            // Any read or parse failure fails construction, so instance stays null and the next
            // getInstance tries again.
            throw new IllegalStateException("cannot read cities.json", e);
        }
    }

    public List<UCarCityInfo> getCities() {
        // Returns the live list, not a copy.
        return cities;
    }

    /** The served city with that id, or null. */
    public UCarCityInfo getCityWithCityID(int id) {
        // Linear search; when ids repeat, the first listed city wins.
        for (UCarCityInfo c : cities) {
            if (c.cityId == id) return c;
        }
        return null;
    }
}
