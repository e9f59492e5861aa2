package com.lorvalix.biz.mine.more.activity;

import com.amap.api.services.core.PoiItem;
import com.lorvalix.base.activity.BaseActivity;
import com.lorvalix.base.biz.szmapserver.SZZCPoiItem;

import java.util.List;

/** The address search screen, an intent target only; it names what a search picks. */
public class SearchAddressActivity extends BaseActivity {

    /** A picked place, its position and the recommended pick-up points near it. */
    public static class PoiItemAndRecommendList {
        public PoiItem poiItem;
        public List<SZZCPoiItem> rPoiItem;
        public double lat, lng;
    }
}
