package com.lorvalix.base.application;

import android.app.Application;

import com.amap.api.location.AMapLocation;
import com.lorvalix.base.mode.BaseCityInfo;
import com.lorvalix.base.utils.system.DataUtils;
import com.lorvalix.plugin.PluginInstallController;

import java.io.Serializable;
import java.util.Calendar;

/**
 * The application: keeps the instance, the signed-in account, the last location and city, and
 * installs the bundled plugins at start.
 */
public class PilotApp extends Application {

    /** Minutes from now to the earliest time a booking may start. */
    private static final int BOOK_LEAD_MINUTES = 30;
    private static final String KEY_HAVE_MSG = "key_have_msg";

    /**
     * Set in onCreate and null before that.
     */
    private static PilotApp instance;

    /**
     * Public with no setter; callers read and write it directly.
     */
    public AMapLocation location;
    /**
     * Held in memory only; isLogin depends on it being non-null.
     */
    private Account account;
    private BaseCityInfo cityInfo;
    private Object poiItemAndRecommendList;

    /** The signed-in user. */
    public static class Account implements Serializable {
        public String id, tel, countryCode, name;
    }

    public static PilotApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the plugins install, so code run during the install can already use
        // getInstance.
        instance = this;
        PluginInstallController.getInstance().installBuildinApps(this);
    }

    /** The stored unread-message flag. */
    public static boolean getHaveMsg() {
        // Anything other than the stored string "1" reads as false, including nothing stored.
        return "1".equals(DataUtils.getPreferences(KEY_HAVE_MSG, ""));
    }

    public static void setHaveMsg(boolean haveMsg) {
        DataUtils.putPreferences(KEY_HAVE_MSG, haveMsg ? "1" : "0");
    }

    public boolean isLogin() {
        return account != null;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public void saveCityInfo(BaseCityInfo cityInfo) {
        this.cityInfo = cityInfo;
    }

    public BaseCityInfo getCityInfo() {
        return cityInfo;
    }

    /** The earliest time a booking may start: now plus the booking lead time. */
    public Calendar getBookOrderTime_noCallingAfter() {
        // Local time zone. At 10:45 with a 30-minute lead it returns 11:15, rolling over hours and
        // days as needed.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.MINUTE, BOOK_LEAD_MINUTES);
        return c;
    }

    /** What the address search screen picked (a SearchAddressActivity.PoiItemAndRecommendList). */
    public Object getPoiItemAndRecommendList() {
        return poiItemAndRecommendList;
    }

    public void setPoiItemAndRecommendList(Object picked) {
        poiItemAndRecommendList = picked;
    }
}
