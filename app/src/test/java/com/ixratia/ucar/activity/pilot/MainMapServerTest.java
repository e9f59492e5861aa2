/*
 * Robolectric tests that run the home map activity against a local StandInServer that answers both
 * app and map requests. They cover reverse geocoding, nearby cars, direct orders with their
 * duplicate check, resume-time order and icon state, and the mall promotion dot. Before each test
 * startServer starts the server on port 0, points ucar.appServer and ucar.mapServer at the port it
 * reports, and supplies a location fix; stopServer shuts it down. Tests act on the UI, then poll
 * with await until the server's recorded requests and orders or the views reach the expected
 * state.
 */
package com.ixratia.ucar.activity.pilot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;
import com.ixratia.ucar.activity.flight.BookCarActivity;
import com.ixratia.ucar.pilot.mode.CreateOrderData;
import com.ixratia.ucar.pilot.viewmodel.WaitResultViewModel;
import com.ixratia.ucar.server.StandInServer;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.utils.security.MD5;
import com.lorvalix.base.utils.system.DataUtils;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.function.BooleanSupplier;

/** The home map screen's jobs against the stand-in servers. */
public class MainMapServerTest extends MainMapTestBase {

    /**
     * The fix every test starts at; startAtFix waits for this point's geocoded name.
     */
    private static final LatLng FIX = new LatLng(39.9040, 116.3976);
    private StandInServer server;

    @Before
    public void startServer() throws Exception {
        server = new StandInServer().start(0);
        System.setProperty("ucar.appServer", "http://localhost:" + server.port());
        System.setProperty("ucar.mapServer", "http://localhost:" + server.port());
        giveFix(FIX.latitude, FIX.longitude);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /**
     * Returns "" for a missing view so await conditions can poll before the view exists without
     * throwing.
     */
    private String text(int id) {
        TextView view = view(id);
        return view == null ? "" : view.getText().toString();
    }

    private void startAtFix() {
        // Waiting for the fix's place name means later assertions see the first geocode answer
        // already applied.
        start();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(0x7f0c0380).equals("天安门广场");
            }
        });
    }

    private void moveTo(double lat, double lng) {
        map().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(lat, lng)));
    }

    private int backgroundOf(int id) {
        return shadowOf(view(id).getBackground()).getCreatedFromResId();
    }

    @Test
    public void cameraStopShowsTheNearestPlaceAndSavesItsCity() {
        startAtFix();
        assertEquals("东城区东长安街", text(0x7f0c0381));
        // The first geocode sends usedType 1 and sets city "1", which is also saved under
        // key_home_first_city_info.
        assertEquals(1, server.lastRequest("/regeocode").optInt("usedType"));
        assertEquals("1", app.getCityInfo().cityId);
        assertEquals("1", DataUtils.getPreferences("key_home_first_city_info", ""));

        // Moving to 38.8625, 115.4809 yields "保定站" with usedType 2 and leaves the app's cityId
        // null.
        moveTo(38.8625, 115.4809);
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(0x7f0c0380).equals("保定站");
            }
        });
        assertEquals(2, server.lastRequest("/regeocode").optInt("usedType"));
        assertNull(app.getCityInfo().cityId);

        // At 30.0, 100.0 the description ends as "未获取到详细地址".
        moveTo(30.0, 100.0);
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(0x7f0c0381).equals("未获取到详细地址");
            }
        });
    }

    @Test
    public void carsAreShownUpToCarNumberAndWithin2500m() throws Exception {
        startAtFix();
        // Five markers appear first, and the zoom must differ from 14.141077 by more than 0.001.
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return markers() == 5;
            }
        });
        assertNotEquals(14.141077f, map().getCameraPosition().zoom, 0.001f);
        // With carNumber raised to 10, a camera nudge of 0.0001° north, about 11 m, brings a new
        // answer of six markers, not ten.
        server.set("carNumber", 10);
        moveTo(39.9041, 116.3976);
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return markers() == 6;
            }
        });
    }

    /**
     * Reads the private markerList by reflection and turns failures into AssertionError, because a
     * BooleanSupplier cannot throw checked exceptions.
     */
    private int markers() {
        try {
            return ((List<?>) field(fragment, "markerList")).size();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Signed in, at the fix, once the server's buttons for Beijing are on the panel. */
    private void startWithCityButtons() {
        login();
        startAtFix();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return button("去西站") != null;
            }
        });
    }

    /**
     * Waits for an exact count, so an order count that overshoots never matches.
     */
    private void awaitOrders(final int count) {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return server.orders().size() == count;
            }
        });
    }

    /**
     * Returns the latest dialog once any exists; tests that need a new one call
     * ShadowAlertDialog.reset first.
     */
    private AlertDialog awaitDialog() {
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cityButtonsOrderDirectlyOrFallBackToPreview() {
        startWithCityButtons();
        assertTrue(button("去机场") != null && button(activity.getString(0x7f0500e3)) != null);

        // One click on "去西站" creates an order directly with endPoint "北京西站", ridingTel
        // "8613800000000" and a 32-character asyncToken. Its estimateDistance equals, within 1 m,
        // the straight-line distance between the two fixed points.
        click(button("去西站"));
        awaitOrders(1);
        JSONObject order = server.orders().get(0);
        assertEquals("北京西站", order.optString("endPoint"));
        assertEquals("8613800000000", order.optString("ridingTel"));
        float metres = AMapUtils.calculateLineDistance(new LatLng(39.91421, 116.41092), new LatLng(39.8949, 116.3218));
        assertEquals(metres, order.optDouble("estimateDistance"), 1);
        String token = order.optString("asyncToken");
        assertEquals(32, token.length());

        // Replaying that token through a new WaitResultViewModel fires the listener and leaves
        // errno at ERRNO_TOKEN_USED. The one-element array lets the anonymous class set the flag.
        boolean[] used = {false};
        WaitResultViewModel again = new WaitResultViewModel(activity);
        again.setAsyncToken(token);
        again.setAsyncTokenListener(new WaitResultViewModel.AsyncTokenListener() {
            @Override
            public void OnAsyncTokenHasEffect() {
                used[0] = true;
            }
        });
        again.sendRequestCreateOrder(null, new CreateOrderData());
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return used[0];
            }
        });
        assertEquals(WaitResultViewModel.ERRNO_TOKEN_USED, again.getErrno());

        // With the map server at localhost port 1, the same click opens BookCarActivity, and the
        // server still holds only one order.
        System.setProperty("ucar.mapServer", "http://localhost:1");
        click(button("去西站"));
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(activity).peekNextStartedActivity() != null;
            }
        });
        assertEquals(BookCarActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, server.orders().size());
    }

    @Test
    public void aGpsPreviewInAnUnservedCityTellsTheCityIsNotServed() {
        startWithCityButtons();
        // At the 保定站 point, where cityId is null, the preview button toasts 0x7f0500a5 instead of
        // opening a preview.
        moveTo(38.8625, 115.4809);
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return text(0x7f0c0380).equals("保定站");
            }
        });
        click(button("去机场"));
        assertTrue(ShadowToast.showedToast(activity.getString(0x7f0500a5)));
    }

    @Test
    public void aRepeatedDirectOrderIsCreatedOnlyAfterTheDuplicateDialogsYes() {
        startWithCityButtons();
        click(button("去西站"));
        awaitOrders(1);

        // A repeat click shows the duplicate dialog and creates no order. Only the view tagged
        // "YES" sends it, this time with checkDuplicate false.
        click(button("去西站"));
        AlertDialog dialog = awaitDialog();
        assertEquals("您已有一个相同起终点的订单，确定再下一单吗？",
                ((TextView) dialog.findViewById(0x7f0c024d)).getText().toString());
        assertEquals(1, server.orders().size());
        click(dialog.getWindow().getDecorView().findViewWithTag("YES"));
        awaitOrders(2);
        assertFalse(server.orders().get(1).optBoolean("checkDuplicate"));
        assertEquals("北京西站", server.orders().get(1).optString("endPoint"));
    }

    @Test
    public void resumeShowsTheUnfinishedOrderTheServersIconsAndTheBadge() throws Exception {
        // The server's order makes 0x7f0c0371 visible with the LastOrderWarning text, and clicking
        // it opens OrderDetailActivity for order "9".
        server.set("order", new JSONObject().put("orderId", "9").put("LastOrderWarning", "您有未完成的订单"));
        login();
        PilotApp.setHaveMsg(true);
        start();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view(0x7f0c0371).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("您有未完成的订单", text(0x7f0c04ae));
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view(0x7f0c036f).getVisibility() == View.VISIBLE;
            }
        });
        // 0x7f0c036f shows and 0x7f0c0370 stays gone while partyCarUse is not set.
        assertEquals(View.GONE, view(0x7f0c0370).getVisibility());
        assertEquals(0x7f0201b4, backgroundOf(0x7f0c036a));
        click(0x7f0c0371);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("9", opened.getStringExtra("order_id"));

        // After order is cleared and partyCarUse gets isShow 1, a pause and resume hides the order
        // view and shows 0x7f0c0370.
        server.set("order", null);
        server.set("partyCarUse", new JSONObject().put("isShow", 1).put("showText", "派对"));
        controller.pause().resume();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view(0x7f0c0371).getVisibility() == View.GONE;
            }
        });
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return view(0x7f0c0370).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void meetingAndPartyIconsShowWhatTheServerSays() throws Exception {
        login();
        startAtFix();
        // 0x7f0c036f shows the server's meeting text in a dialog.
        click(0x7f0c036f);
        AlertDialog dialog = awaitDialog();
        assertEquals("您有1条会议用车邀请", ((TextView) dialog.findViewById(0x7f0c024d)).getText().toString());
        dialog.dismiss();
        // The reset clears the latest dialog, so the null check reflects only the next click.
        ShadowAlertDialog.reset();
        click(0x7f0c0370);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // The second click picks up the server's new isShow 1 and brings a dialog.
        server.set("partyCarUse", new JSONObject().put("isShow", 1).put("showText", "您有派对用车行程"));
        click(0x7f0c0370);
        awaitDialog();
    }

    @Test
    public void promotionRedDotOpensTheMallOnceAndMergesVersions() throws Exception {
        login();
        // The stored version pairs the MD5 of the image path with 2. Start then opens MallActivity
        // with 10020 by itself and sets the dot to 0x7f0201b1.
        String image = MD5.MD5Encode("promo/spring.png");
        DataUtils.putPreferences("key_mall_old_member_version", image + ":2");
        start();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                return shadowOf(activity).peekNextStartedActivityForResult() != null;
            }
        });
        IntentForResult mall = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MallActivity.class.getName(), mall.intent.getComponent().getClassName());
        assertEquals(10020, mall.requestCode);
        assertEquals(0x7f0201b1, backgroundOf(0x7f0c01e0));

        // A returned compare_str of image:3 switches the dot to 0x7f0201b0.
        activity.onActivityResult(10020, Activity.RESULT_OK, new Intent().putExtra("compare_str", image + ":3"));
        assertEquals(0x7f0201b0, backgroundOf(0x7f0c01e0));
        // Stored "a:3" merged with returned "a:2,b:1" keeps a:3 and appends b:1, giving "a:3,b:1".
        DataUtils.putPreferences("key_mall_old_member_version", "a:3");
        activity.onActivityResult(10020, Activity.RESULT_OK, new Intent().putExtra("compare_str", "a:2,b:1"));
        assertEquals("a:3,b:1", DataUtils.getPreferences("key_mall_old_member_version", ""));

        // After a destroy and a new start, once the fragment's isChecked flag is true, no mall
        // activity is started again.
        controller.pause().stop().destroy();
        start();
        await(new BooleanSupplier() {
            @Override
            public boolean getAsBoolean() {
                try {
                    return (Boolean) field(fragment, "isChecked");
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });
        settle();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }
}
