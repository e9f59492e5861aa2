// Stand-in for the AMap map SDK's Marker: an ImageView on the MapView, with its info window view.
package com.amap.api.maps.model;

import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.amap.api.maps.AMap;

/**
 * An ImageView at the projected point, or at the pixels of setPositionByPixels. A marker with a
 * title has an info window, whose view is asked of the adapter once (when added, or else at the
 * first showInfoWindow) and then shown above the marker or hidden.
 */
public class Marker {
    private final AMap map;
    private final ViewGroup parent;
    private final ImageView icon;
    private final String title;
    private final float anchorU, anchorV;
    private final BitmapDescriptor bd;
    private LatLng position;
    private Point pixels;
    private View info;
    private boolean visible = true, infoShown;

    /** Made by AMap.addMarker; parent is the MapView. */
    public Marker(AMap map, ViewGroup parent, MarkerOptions o) {
        this.map = map;
        this.parent = parent;
        position = o.position;
        title = o.title;
        anchorU = o.anchorU;
        anchorV = o.anchorV;
        bd = o.icon;
        icon = new ImageView(parent.getContext());
        if (bd != null) {
            icon.setImageBitmap(bd.getBitmap());
        }
        icon.setTag(this);
        icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                map.clickMarker(Marker.this);
            }
        });
        parent.addView(icon, new FrameLayout.LayoutParams(-2, -2));
        if (title != null) {
            fetchInfo();
        }
        place();
    }

    private void fetchInfo() {
        info = map.infoWindowFor(this);
        if (info != null) {
            info.setVisibility(View.GONE);
            info.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    map.clickInfoWindow(Marker.this);
                }
            });
            parent.addView(info, new FrameLayout.LayoutParams(-2, -2));
        }
    }

    /** For MapView: places the views for the current camera. */
    public void place() {
        Point p = pixels != null ? pixels
                : position == null ? null : map.getProjection().toScreenLocation(position);
        boolean show = visible && p != null;
        icon.setVisibility(show ? View.VISIBLE : View.GONE);
        if (info != null) {
            info.setVisibility(show && infoShown ? View.VISIBLE : View.GONE);
        }
        if (p == null) {
            return;
        }
        float top = p.y - (bd == null ? 0 : anchorV * bd.getHeight());
        icon.setX(p.x - (bd == null ? 0 : anchorU * bd.getWidth()));
        icon.setY(top);
        if (info != null) {
            info.setX(p.x - info.getMeasuredWidth() / 2f);
            info.setY(top - info.getMeasuredHeight());
        }
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        pixels = null;
        place();
    }

    /** Pins the marker to these MapView pixels, whatever the camera does. */
    public void setPositionByPixels(int x, int y) {
        pixels = new Point(x, y);
        place();
    }

    /**
     * Other markers' info windows stay open here, unlike the SDK, which shows one at a time.
     */
    public void showInfoWindow() {
        if (info == null && title != null) {
            fetchInfo();
        }
        if (info != null) {
            infoShown = true;
            info.bringToFront();
            place();
        }
    }

    public void hideInfoWindow() {
        infoShown = false;
        place();
    }

    public boolean isInfoWindowShown() {
        return infoShown;
    }

    public void setToTop() {
        icon.bringToFront();
        if (info != null) {
            info.bringToFront();
        }
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        place();
    }

    public void remove() {
        parent.removeView(icon);
        if (info != null) {
            parent.removeView(info);
        }
    }
}
