// Stand-in for the AMap map SDK's MapView (the real one renders through Android-only native code).
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.amap.api.maps.model.Marker;

/** A FrameLayout holding the markers' views; it reports onMapLoaded after its first layout. */
public class MapView extends FrameLayout {
    private final AMap map;
    private boolean loaded;

    public MapView(Context context, AMapOptions options) {
        super(context);
        // Fills whatever holds it, like the SDK's map.
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        map = new AMap(this, options.camera);
    }

    public AMap getMap() {
        return map;
    }

    // The stand-in has no tiles or threads, so the lifecycle calls have nothing to do.
    public void onCreate(Bundle savedInstanceState) { }

    public void onResume() { }

    public void onPause() { }

    public void onDestroy() { }

    public void onSaveInstanceState(Bundle outState) { }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
        if (!loaded) {
            loaded = true;
            map.loaded();
        }
    }

    void placeMarkers() {
        for (int i = 0; i < getChildCount(); i++) {
            Object tag = getChildAt(i).getTag();
            if (tag instanceof Marker) {
                ((Marker) tag).place();
            }
        }
    }
}
