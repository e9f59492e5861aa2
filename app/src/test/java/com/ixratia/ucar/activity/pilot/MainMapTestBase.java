/*
 * Base class for Robolectric tests that bring up MainMapActivity. Before each test it clears
 * static state and points two server properties at an unreachable local port. A test may then call
 * login() and giveFix() so that account and location are in place before start() builds the
 * activity and looks up its map fragment. settle() and await() run the main looper while
 * background work finishes. controller, activity and fragment are set only by start(), so map(),
 * view(), click() and button() need start() to have run first.
 */
package com.ixratia.ucar.activity.pilot;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.ixratia.ucar.R;
import com.ixratia.ucar.fragment.MainMapFragment;
import com.ixratia.ucar.utils.VersionUpdateInfo;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.utils.system.SystemWrapperUtil;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Starts MainMapActivity as the launcher does, on a fresh process state. */
@RunWith(RobolectricTestRunner.class)
public abstract class MainMapTestBase {

    protected final PilotApp app = PilotApp.getInstance();
    protected final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    protected ActivityController<MainMapActivity> controller;
    protected MainMapActivity activity;
    protected MainMapFragment fragment;

    @Before
    public void freshProcess() throws Exception {
        // Nulls the singleton so that an instance built by an earlier test in the same JVM is not
        // reused.
        setStatic(VersionUpdateInfo.class, "instance", null);
        // Resets the static last-click value that an earlier test may have left behind.
        setStatic(SystemWrapperUtil.class, "lastClick", -1L);
        // Nothing normally listens on port 1 of localhost, so any request built from these
        // properties fails on the machine itself.
        System.setProperty("ucar.appServer", "http://localhost:1");
        System.setProperty("ucar.mapServer", "http://localhost:1");
    }

    /**
     * getDeclaredField finds only fields declared on the type itself, not inherited ones. A wrong
     * name throws NoSuchFieldException, which fails the test.
     */
    protected static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /**
     * The lookup uses the owner's runtime class, so a field declared in a superclass is not found.
     */
    protected static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    protected void login() {
        PilotApp.Account account = new PilotApp.Account();
        account.id = "u1";
        account.tel = "+8613800000000";
        account.countryCode = "86";
        account.name = "张三";
        app.setAccount(account);
    }

    /**
     * Sets only the GPS provider's last known location; no listener is called. The current time is
     * used so the fix is not old.
     */
    protected void giveFix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    protected MainMapActivity start() {
        // setup() drives the activity through create, start, post-create, resume and visible.
        controller = Robolectric.buildActivity(MainMapActivity.class).setup();
        activity = controller.get();
        // Gives null if the container holds no fragment, and throws ClassCastException if it holds
        // another type.
        fragment = (MainMapFragment) activity.getFragmentManager().findFragmentById(R.id.main_map_container);
        settle();
        return activity;
    }

    /** Runs the main looper while the worker threads of requests finish. */
    protected void settle() {
        // Eight rounds of 50 ms looper time plus a 25 ms real sleep each: 400 ms on the looper
        // clock and about 200 ms of wall time, so worker threads can post results back. An
        // interrupt returns early and skips the final idle.
        for (int i = 0; i < 8; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                return;
            }
        }
        // Runs whatever tasks are due at the current looper time.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected void await(BooleanSupplier condition) {
        // The 10 s deadline is wall-clock time. Each pass is a whole settle(), so the condition is
        // checked about every 200 ms or more. fail() throws AssertionError.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            settle();
            if (condition.getAsBoolean()) return;
        }
        fail("timed out");
    }

    protected AMap map() {
        return fragment.mapView.getMap();
    }

    @SuppressWarnings("unchecked")
    protected <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    /** A click after the fast-click guard's interval. */
    protected void click(View view) {
        // Moves the looper clock 600 ms ahead before clicking.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        view.performClick();
        settle();
    }

    protected void click(int id) {
        click(view(id));
    }

    /** The panel button with this name. */
    protected View button(String name) {
        // Searches under the view with this raw id.
        return find(view(0x7f0c036e), name);
    }

    /**
     * Searches depth-first and returns the parent of the first TextView whose text equals the name
     * exactly, so each button is expected to wrap its label. Gives null when nothing matches.
     */
    private static View find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (View) root.getParent();
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
