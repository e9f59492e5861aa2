/*
 * Robolectric tests that drive the home map activity and its fragment with no server. They cover
 * the panel buttons, location fixes, address picks, activity results, header clicks, the
 * back-press order and the message badge. Each test prepares preferences, a fix or a login, calls
 * start(), and then checks views, started intents, toasts and dialogs through Robolectric shadows.
 * The helpers here read the next started-for-result intent, a view's background resource and the
 * pop-up's root view.
 */
package com.ixratia.ucar.activity.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.ixratia.ucar.activity.flight.BookCarActivity;
import com.ixratia.ucar.activity.flight.FlightActivity;
import com.ixratia.ucar.activity.flight.SelectCityActivity;
import com.ixratia.ucar.activity.login.LoginActivity;
import com.ixratia.ucar.fragment.MainMapFragment;
import com.ixratia.ucar.utils.VersionUpdateInfo;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.biz.basedata.UCarBaseInfo;
import com.lorvalix.base.biz.szmapserver.SZZCPoiItem;
import com.lorvalix.base.mode.BaseCityInfo;
import com.lorvalix.base.mode.CustomIconInfo;
import com.lorvalix.base.mode.DriveServer;
import com.lorvalix.base.mode.NormalLocation;
import com.lorvalix.base.utils.system.DataUtils;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLog;
import com.lorvalix.biz.mine.more.activity.SearchAddressActivity;
import com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelState;
import com.ixratia.ucar.widget.UCarPanel;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

/** The home map screen's jobs that need no server. */
public class MainMapActivityTest extends MainMapTestBase {

    /**
     * Cached list in the form CustomIconViewModel saves under key_custom_icons. The first item
     * carries start and end cities, coordinates and names; the second has only sname and stype.
     */
    private static final String PREVIEW = "[{\"sname\":\"去机场\",\"stype\":\"2\",\"sstartCityId\":\"1\","
            + "\"sestimateBoardLat\":\"39.9087\",\"sestimateBoardLon\":\"116.3975\",\"sestimateBoardPosition\":\"天安门\","
            + "\"sendCityId\":\"5\",\"sestimateOffLat\":\"39.08\",\"sestimateOffLon\":\"117.2\",\"sendPosition\":\"天津站\"},"
            + "{\"sname\":\"坏地址\",\"stype\":\"1\"}]";

    /**
     * getNextStartedActivityForResult removes the intent it returns, so successive calls walk the
     * started activities in order, and a call with none pending yields null.
     */
    private IntentForResult next() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    /**
     * Checks both the component class and the request code, such as LoginActivity with 1005 for
     * clicks made while signed out.
     */
    private void assertStarted(Class<?> target, int requestCode) {
        IntentForResult started = next();
        assertEquals(target.getName(), started.intent.getComponent().getClassName());
        assertEquals(requestCode, started.requestCode);
    }

    /**
     * Compares the drawable resource the background was created from, so badge and dot checks
     * compare resource ids rather than pixels.
     */
    private int backgroundOf(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    /**
     * Climbs from the description text view to the ancestor whose parent is the MapView; that
     * ancestor is the view the pop-up tests click.
     */
    private View popUp() {
        View v = view(0x7f0c0381);
        while (!(v.getParent() instanceof MapView)) {
            v = (View) v.getParent();
        }
        return v;
    }

    /** The address search's pick: a place in Beijing with one recommended point 8.5 m east of it. */
    private SZZCPoiItem pickAddress() {
        SearchAddressActivity.PoiItemAndRecommendList pick = new SearchAddressActivity.PoiItemAndRecommendList();
        pick.lat = 39.9087;
        pick.lng = 116.3975;
        pick.poiItem = new PoiItem("p1", new LatLonPoint(pick.lat, pick.lng), "天安门", "东长安街");
        pick.poiItem.setCityName("北京市");
        pick.poiItem.setAdName("东城区");
        SZZCPoiItem point = new SZZCPoiItem("推荐点", "东长安街1号", "东城区", "北京市", "010", 39.9087, 116.3976);
        pick.rPoiItem = Collections.singletonList(point);
        // The pick reaches the activity through app, because the result intent below carries no
        // extras.
        app.setPoiItemAndRecommendList(pick);
        // 1001 is the request code the address search is started with, as the pop-up and
        // city-select tests check.
        activity.onActivityResult(1001, Activity.RESULT_OK, new Intent());
        settle();
        return point;
    }

    @Test
    public void firstOpenShowsDefaultButtonsExpandedThenCollapses() {
        start();
        // With nothing cached the panel counts four buttons, two of them found by their label
        // strings 0x7f0501b7 and 0x7f0500e3.
        assertEquals(4, ((UCarPanel) view(0x7f0c036e)).getExpandBtnsCount());
        assertNotNull(button(activity.getString(0x7f0501b7)));
        assertNotNull(button(activity.getString(0x7f0500e3)));
        SlidingUpPanelLayout sliding = view(0x7f0c036c);
        // The panel opens expanded with 0x7f0c0372 hidden. After 1.5 s of looper time it has
        // collapsed by itself, and expanding it by hand then shows that view.
        assertEquals(PanelState.EXPANDED, sliding.getPanelState());
        assertFalse(view(0x7f0c0372).isShown());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertEquals(PanelState.COLLAPSED, sliding.getPanelState());
        sliding.setPanelState(PanelState.EXPANDED);
        assertTrue(view(0x7f0c0372).isShown());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void laterOpenShowsCachedButtonsCollapsed() throws Exception {
        // PREVIEW holds two items, yet the panel counts three buttons, opens collapsed, and shows
        // the cached "去机场".
        DataUtils.putPreferences("key_custom_icons", PREVIEW);
        // getInstance creates the singleton, then setStatic sets the static instance field back to
        // null before start().
        VersionUpdateInfo.getInstance();
        setStatic(VersionUpdateInfo.class, "instance", null);
        start();
        assertEquals(3, ((UCarPanel) view(0x7f0c036e)).getExpandBtnsCount());
        assertNotNull(button("去机场"));
        assertEquals(PanelState.COLLAPSED, ((SlidingUpPanelLayout) view(0x7f0c036c)).getPanelState());
        assertFalse(view(0x7f0c0372).isShown());
    }

    @Test
    public void locationFixMovesMarkerAndCameraAndLocateReturnsToIt() throws Exception {
        // The fix is supplied before start(), and await polls until app.location is non-null.
        giveFix(39.95, 116.45);
        start();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return app.location != null;
            }
        });
        LatLng fix = new LatLng(39.95, 116.45);
        assertEquals(fix, map().getCameraPosition().target);
        assertEquals(fix, ((Marker) field(fragment, "locationMarker")).getPosition());
        // After the camera is moved away, clicking 0x7f0c0155 must put the camera target back
        // exactly on the fix, compared as LatLng.
        map().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9, 116.4)));
        settle();
        click(0x7f0c0155);
        assertEquals(fix, map().getCameraPosition().target);
    }

    @Test
    public void noFixGivesTheLocationFailedToast() {
        // With no giveFix call, start ends in the toast string 0x7f050223.
        start();
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f050223)));
    }

    @Test
    public void recommendedPointSnapsTheCameraAndShowsItsText() {
        login();
        start();
        SZZCPoiItem point = pickAddress();
        // The picked place's name shows before any camera move.
        assertEquals("天安门", ((TextView) view(0x7f0c0380)).getText().toString());
        // 116.39765 lies midway between the pick at 116.3975 and the recommended point at
        // 116.3976, about 4.3 m from each at this latitude. The camera still ends on the
        // recommended point, and the description switches to the recommendation text and colour.
        map().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(39.9087, 116.39765)));
        settle();
        assertEquals(new LatLng(point.getiLatitude(), point.getiLongitude()), map().getCameraPosition().target);
        TextView desc = view(0x7f0c0381);
        assertEquals("此处为推荐上车地点", desc.getText().toString());
        assertEquals(activity.getColor(0x7f0b010f), desc.getCurrentTextColor());
    }

    @Test
    public void panelButtonsPreviewEditOrAskToLogIn() {
        DataUtils.putPreferences("key_custom_icons", PREVIEW);
        start();
        // While signed out, both a cached button and the edit button go to LoginActivity with
        // 1005.
        click(button("去机场"));
        assertStarted(LoginActivity.class, 1005);
        click(button(activity.getString(0x7f0500e3)));
        assertStarted(LoginActivity.class, 1005);

        login();
        // Signed in, the cached "去机场" item with stype "2" opens a BookCarActivity preview with
        // server type "14". Its down location is named from sendPosition, and its up location's
        // city comes from sstartCityId "1".
        click(button("去机场"));
        Intent preview = next().intent;
        assertEquals(BookCarActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals("14", ((DriveServer.ServerItem) preview.getSerializableExtra("server_info")).type);
        assertEquals("天津站", ((NormalLocation) preview.getSerializableExtra("downLocation")).name);
        assertEquals("beijing", ((NormalLocation) preview.getSerializableExtra("upLocation")).cityPy);
        assertTrue(preview.getBooleanExtra("previewOrder", false));

        // The edit button passes a CustomIconInfo whose ssortId and spassengerMobile do not appear
        // in PREVIEW.
        click(button(activity.getString(0x7f0500e3)));
        Intent edit = next().intent;
        assertEquals(CustomIconActivity.class.getName(), edit.getComponent().getClassName());
        CustomIconInfo icon = (CustomIconInfo) edit.getSerializableExtra("icon_info");
        assertEquals("2", icon.ssortId);
        assertEquals("+8613800000000", icon.spassengerMobile);

        // The second cached item, which has only sname and stype, ends in the toast 0x7f050131
        // rather than a new activity.
        click(button("坏地址"));
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f050131)));
    }

    @Test
    public void defaultPreviewButtonWithNoTripTellsTheOrderFailed() {
        login();
        start();
        // With nothing cached, the default button labelled by 0x7f0501b7 gives the same toast as
        // the item with no addresses.
        click(button(activity.getString(0x7f0501b7)));
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f050131)));
    }

    @Test
    public void popUpClickSearchesAddressPicksCityOrAsksToLogIn() {
        start();
        // A pop-up click while signed out goes to LoginActivity.
        click(popUp());
        assertStarted(LoginActivity.class, 1005);

        login();
        // After a pick whose city name is "北京市", the pop-up reopens the address search with 1001
        // and a cityInfo named "北京".
        pickAddress();
        click(popUp());
        IntentForResult search = next();
        assertEquals(1001, search.requestCode);
        assertEquals("北京", ((BaseCityInfo) search.intent.getSerializableExtra("cityInfo")).city_name);

        ((TextView) view(0x7f0c0381)).setText(activity.getString(0x7f050192));
        // With the description set to string 0x7f050192, the same click goes to SelectCityActivity
        // with 10171 instead.
        click(popUp());
        assertStarted(SelectCityActivity.class, 10171);
    }

    @Test
    public void citySelectResultOpensTheServiceOrAddressSearch() {
        start();
        BaseCityInfo city = new BaseCityInfo(UCarBaseInfo.getInstance().getCityWithCityID(1));
        // Each row gives server_type, the activity that opens, and the hex string resource of the
        // service name, parsed below with Integer.decode. For example, "13" opens BookCarActivity
        // named by 0x7f050088.
        String[][] cases = {{"7", FlightActivity.class.getName(), "0x7f050053"},
                {"13", BookCarActivity.class.getName(), "0x7f050088"},
                {"14", BookCarActivity.class.getName(), "0x7f05013a"}};
        for (String[] c : cases) {
            activity.onActivityResult(10171, Activity.RESULT_OK,
                    new Intent().putExtra("select_city", city).putExtra("server_type", c[0]));
            Intent opened = next().intent;
            assertEquals(c[1], opened.getComponent().getClassName());
            DriveServer.ServerItem server = (DriveServer.ServerItem) opened.getSerializableExtra("server_info");
            assertEquals(c[0], server.type);
            assertEquals(activity.getString(Integer.decode(c[2])), server.name);
            assertEquals("北京", ((NormalLocation) opened.getSerializableExtra("upLocation")).city);
        }
        // Without server_type, the same result opens the address search with 1001 and the title
        // string 0x7f0503bf.
        activity.onActivityResult(10171, Activity.RESULT_OK, new Intent().putExtra("select_city", city));
        IntentForResult search = next();
        assertEquals(SearchAddressActivity.class.getName(), search.intent.getComponent().getClassName());
        assertEquals(1001, search.requestCode);
        assertEquals(activity.getString(0x7f0503bf), search.intent.getStringExtra("title"));
    }

    @Test
    public void loginResultRefreshesBadgeUnlocksMenuAndTipsWithoutCity() {
        start();
        // While signed out, openLeftSlide leaves the menu closed.
        activity.openLeftSlide();
        assertFalse(activity.getLeftSlideOpened());
        login();
        // A login result with a pending message sets the badge to 0x7f0201b4 and shows a tip
        // dialog with string 0x7f0500a5.
        PilotApp.setHaveMsg(true);
        activity.onActivityResult(1005, Activity.RESULT_OK, null);
        settle();
        assertEquals(0x7f0201b4, backgroundOf(0x7f0c036a));
        AlertDialog tip = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(tip.isShowing());
        assertEquals(activity.getString(0x7f0500a5),
                ((TextView) tip.findViewById(0x7f0c024d)).getText().toString());
        // After login the same call opens the menu.
        activity.openLeftSlide();
        assertTrue(activity.getLeftSlideOpened());
    }

    @Test
    public void headerButtonsOpenMallLoginMenuOrTellThereIsNoCity() {
        start();
        // 0x7f0c01df opens MallActivity with 10020 even when signed out, while 0x7f0c0369 asks for
        // login with 10010.
        click(0x7f0c01df);
        assertStarted(MallActivity.class, 10020);
        click(0x7f0c0369);
        assertStarted(LoginActivity.class, 10010);
        // Both icons toast 0x7f0500a5. The reset between them makes the second assertion check a
        // new toast rather than the one left by the first click.
        click(0x7f0c036f);
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f0500a5)));
        ShadowToast.reset();
        click(0x7f0c0370);
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f0500a5)));

        // Signed in, after closeDrawerSlideLock, 0x7f0c0369 opens the left menu instead of asking
        // for login.
        login();
        activity.closeDrawerSlideLock();
        click(0x7f0c0369);
        assertTrue(activity.getLeftSlideOpened());
    }

    @Test
    public void backClosesMenuThenGuideThenPanelThenLeaves() {
        login();
        start();
        // Idling 1.5 s first lets the automatic collapse run, so it cannot undo the expand that
        // follows.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        SlidingUpPanelLayout sliding = view(0x7f0c036c);
        sliding.setPanelState(PanelState.EXPANDED);
        activity.openLeftSlide();
        // Each back press undoes one layer in order: the menu, then 0x7f0c0372, then the expanded
        // panel. Only the fourth press finishes the activity.
        activity.onBackPressed();
        assertFalse(activity.getLeftSlideOpened());
        assertTrue(view(0x7f0c0372).isShown());
        activity.onBackPressed();
        assertFalse(view(0x7f0c0372).isShown());
        assertEquals(PanelState.EXPANDED, sliding.getPanelState());
        activity.onBackPressed();
        assertEquals(PanelState.COLLAPSED, sliding.getPanelState());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpsOffAsksToOpenLocationSettings() {
        // With both providers off, start shows dialog text 0x7f05019d. Its ONCLICK_RIGHT_LEFTBTN
        // button opens the location source settings with 10223.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(0x7f05019d),
                ((TextView) dialog.findViewById(0x7f0c024d)).getText().toString());
        click(dialog.getWindow().getDecorView().findViewWithTag(SZZCAlertDiaLog.ONCLICK_RIGHT_LEFTBTN));
        IntentForResult settings = next();
        assertEquals("android.settings.LOCATION_SOURCE_SETTINGS", settings.intent.getAction());
        assertEquals(10223, settings.requestCode);
    }

    @Test
    public void logoutBroadcastResetsTheLbsUser() throws Exception {
        login();
        start();
        // After login the fragment's lbsService holds userId "u1", and the logOutReInitLBS
        // broadcast turns it into an empty string.
        assertEquals("u1", field(field(fragment, "lbsService"), "userId"));
        activity.sendBroadcast(new Intent(MainMapFragment.logOutReInitLBS));
        settle();
        assertEquals("", field(field(fragment, "lbsService"), "userId"));
    }

    @Test
    public void hasMsgSwitchesTheMineBadge() {
        start();
        // setHasMsg switches the badge between 0x7f0201b4 for true and 0x7f0201b3 for false.
        fragment.setHasMsg(true);
        assertEquals(0x7f0201b4, backgroundOf(0x7f0c036a));
        fragment.setHasMsg(false);
        assertEquals(0x7f0201b3, backgroundOf(0x7f0c036a));
    }
}
