// Start command, not a test: runs the home map screen against StandInServer and prints what it shows.
package com.ixratia.ucar.server;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.model.Marker;
import com.ixratia.ucar.R;
import com.ixratia.ucar.activity.pilot.MainMapActivity;
import com.ixratia.ucar.fragment.MainMapFragment;
import com.lorvalix.base.application.PilotApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** mvn -q -pl app test -Dtest=HomeScreenLauncher -Dsurefire.failIfNoSpecifiedTests=false */
@RunWith(RobolectricTestRunner.class)
public class HomeScreenLauncher {

    @Test
    public void launch() throws Exception {
        StandInServer server = new StandInServer().start(0);
        String url = "http://localhost:" + server.port();
        System.setProperty("ucar.appServer", url);
        System.setProperty("ucar.mapServer", url);
        PilotApp app = PilotApp.getInstance();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.9040); // about 90 m north of 天安门广场
        fix.setLongitude(116.3976);
        fix.setTime(System.currentTimeMillis());
        lm.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        PilotApp.Account demo = new PilotApp.Account();
        demo.id = "demo";
        demo.tel = "13800000000";
        demo.countryCode = "86";
        app.setAccount(demo);

        Activity act = Robolectric.buildActivity(MainMapActivity.class).setup().get();
        View root = act.getWindow().getDecorView();
        TextView title = null;
        // Until the title is filled and 1 s more for the buttons and cars, or 10 s.
        for (int i = 0, end = 200; i < end; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
            title = root.findViewById(R.id.pop_title);
            if (end == 200 && title != null && title.length() > 0) end = i + 20;
        }
        TextView desc = root.findViewById(R.id.pop_desc);
        MainMapFragment fragment = (MainMapFragment) act.getFragmentManager().findFragmentById(R.id.main_map_container);
        int markers = 0;
        for (int i = 0; i < fragment.mapView.getChildCount(); i++) {
            Object tag = fragment.mapView.getChildAt(i).getTag();
            if (tag instanceof Marker && ((Marker) tag).isVisible()) markers++;
        }
        Field cars = MainMapFragment.class.getDeclaredField("markerList");
        cars.setAccessible(true);
        List<CharSequence> names = new ArrayList<CharSequence>();
        collect(root.findViewById(R.id.ucar_panel), names);
        System.out.println("fix: " + fix.getLatitude() + "," + fix.getLongitude() + "  server: " + url);
        System.out.println("pop-up title: " + (title == null ? null : title.getText()));
        System.out.println("pop-up description: " + (desc == null ? null : desc.getText()));
        System.out.println("markers on the map: " + markers + ", of them cars: " + ((List<?>) cars.get(fragment)).size());
        System.out.println("panel buttons: " + names);
        server.stop();
    }

    private static void collect(View v, List<CharSequence> names) {
        if (v instanceof TextView && v.getId() == R.id.panel_item_name) names.add(((TextView) v).getText());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            collect(((ViewGroup) v).getChildAt(i), names);
        }
    }
}
