package com.lorvalix.base.biz.szmapserver;

/** Callbacks of SZZCMapLBSService. */
public interface SZZCMapLBSServiceListener {

    interface OnSaveLogListener {
        void onSaveLog(String log);
    }

    /**
     * An abstract class, so an implementation extends it and cannot extend another class.
     */
    abstract class OnPoiSearchListener {
        /** rCode is 0 with the item on success, else the error number and null. */
        public abstract void onRegeocodeSearched(SZZCPoiItem poiItem, int rCode);
    }
}
