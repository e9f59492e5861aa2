/*
 * Drives the home map screen: a fixed centre marker shows in its pop-up the address under the map
 * centre, a location client tracks the device, and a sliding panel offers one-tap order buttons.
 * Location fixes can move the camera. Each camera stop either snaps to a nearby recommended
 * boarding point or, after a short delay, starts a reverse-geocode. That result resolves the city,
 * fills cityInfo and the pop-up, and loads nearby cars and the city's custom buttons. cityInfo is
 * the shared state that the order, preview, city-select and search flows read. Lifecycle calls
 * must be forwarded to mapView and activate paired with deactivate, and launched screens report
 * back through onActivityResult by request code.
 */
package com.ixratia.ucar.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapOptions;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;
import com.ixratia.ucar.activity.flight.BookCarActivity;
import com.ixratia.ucar.activity.flight.FlightActivity;
import com.ixratia.ucar.activity.flight.SelectCityActivity;
import com.ixratia.ucar.activity.login.LoginActivity;
import com.ixratia.ucar.activity.pilot.CustomIconActivity;
import com.ixratia.ucar.activity.pilot.MainMapActivity;
import com.ixratia.ucar.activity.pilot.MallActivity;
import com.ixratia.ucar.annimation.BounceAnimator;
import com.ixratia.ucar.pilot.mode.CreateOrderData;
import com.ixratia.ucar.pilot.mode.NearByCarList;
import com.ixratia.ucar.pilot.mode.ServingOrderEntry;
import com.ixratia.ucar.pilot.viewmodel.IndexBannerVM;
import com.ixratia.ucar.pilot.viewmodel.NearByCarListVM;
import com.ixratia.ucar.pilot.viewmodel.NeedPayViewModel;
import com.ixratia.ucar.pilot.viewmodel.PartyCarUseVM;
import com.ixratia.ucar.pilot.viewmodel.StartCheckOrderViewModel;
import com.ixratia.ucar.pilot.viewmodel.WaitResultViewModel;
import com.ixratia.ucar.utils.GpsUtils;
import com.ixratia.ucar.utils.VersionUpdateInfo;
import com.ixratia.ucar.widget.TouchViewWrapper;
import com.ixratia.ucar.widget.UCarPanel;
import com.ixratia.ucar.widget.UCarPanelGuideView;
import com.lorvalix.base.activity.BaseActivity;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.biz.basedata.UCarBaseInfo;
import com.lorvalix.base.biz.basedata.UCarCityInfo;
import com.lorvalix.base.biz.map.MapCurrentStatus;
import com.lorvalix.base.biz.map.location.POISearchHelper;
import com.lorvalix.base.biz.map.location.RecommendUpLocation;
import com.lorvalix.base.biz.map.location.RouteSearchHelper;
import com.lorvalix.base.biz.monitor.ClientMonitor;
import com.lorvalix.base.biz.monitor.Keys;
import com.lorvalix.base.biz.szmapserver.LBSEngineType;
import com.lorvalix.base.biz.szmapserver.SZZCMapLBSService;
import com.lorvalix.base.biz.szmapserver.SZZCMapLBSServiceListener;
import com.lorvalix.base.biz.szmapserver.SZZCPoiItem;
import com.lorvalix.base.cache.promotion.PromotionDto;
import com.lorvalix.base.cache.promotion.PromotionImageDto;
import com.lorvalix.base.cache.promotion.PromotionSingleDataManager;
import com.lorvalix.base.config.EnvConfig;
import com.lorvalix.base.fragment.BaseFragment;
import com.lorvalix.base.mode.BaseCityInfo;
import com.lorvalix.base.mode.CustomIconInfo;
import com.lorvalix.base.mode.DriveServer;
import com.lorvalix.base.mode.NormalLocation;
import com.lorvalix.base.mode.PassengerEntry;
import com.lorvalix.base.utils.debug.UCARDebug;
import com.lorvalix.base.utils.security.MD5;
import com.lorvalix.base.utils.system.DataUtils;
import com.lorvalix.base.utils.system.SystemWrapperUtil;
import com.lorvalix.base.utils.tools.CityCodetools;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLog;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLogDto;
import com.lorvalix.base.viewmodel.BaseHttpResponseListener;
import com.lorvalix.base.viewmodel.BaseViewModel;
import com.lorvalix.biz.mine.more.activity.SearchAddressActivity;
import com.lorvalix.biz.mine.redeem.viewmodel.MeetingCarInvitationsVM;
import com.lorvalix.biz.mine.trip.mode.CustomIconQueryRequest;
import com.lorvalix.biz.mine.trip.viewmodel.CustomIconViewModel;
import com.lorvalix.singledex.SingleDex;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ValidFragment")
public class MainMapFragment extends BaseFragment
        implements View.OnClickListener, AMap.InfoWindowAdapter, AMapLocationListener,
        AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, AMap.OnInfoWindowClickListener,
        SZZCMapLBSServiceListener.OnSaveLogListener {

    /**
     * Distance in metres, as returned by AMapUtils.calculateLineDistance, beyond which the first
     * fix after returning to the screen re-centres the camera; see needMoveByDistance.
     */
    private static final int DISTANCE_MOVE = 200;
    /**
     * 5 * 60 * 1000 = 300000 ms, so five minutes away from the screen before the first fix after
     * returning re-centres the camera; see needMoveByTime.
     */
    private static final long TIME_INTERVAL = 5 * 60 * 1000;

    /**
     * Broadcast action that makes the receiver below replace lbsService with one carrying an empty
     * user id and phone.
     */
    public static final String logOutReInitLBS = "logOutReInitLBS";
    /**
     * Usage type passed to the first regeocode call after creation; usedTypeLater goes with every
     * later call.
     */
    private static final int usedTypeFirst = 1;
    private static final int usedTypeLater = 2;

    /**
     * Initial camera target in initMapView, and the target of the locate button when the stored
     * fix has zero coordinates.
     */
    private static final LatLng DEFAULT_LATLNG = new LatLng(39.915184, 116.403945);

    private AMap aMap;
    public MapView mapView;
    private Marker centerMarker;
    private Marker locationMarker; // 现在的位置

    /**
     * Static, so it outlives this fragment instance; set in onPause and compared with the resume
     * time in onResume. Zero means the screen has never been left, which needMoveByTime treats as
     * no move.
     */
    private static long lastEnterTime = 0;
    /**
     * Last valid fix seen by onLocationChanged; null until the first one, which needMoveByDistance
     * treats as a reason to move.
     */
    private LatLng mLatesetLatLng;
    /**
     * Decided on the first fix after returning; it also makes onCameraChangeFinish reprocess an
     * unchanged target, and that method clears it.
     */
    private boolean needMove;// 是否需要移动到当前位置
    private boolean needMoveByDistance;
    private boolean needMoveByTime;
    /**
     * Set in onPause and cleared by the first valid fix afterwards, so the move decision runs once
     * per return.
     */
    private boolean isLeave;
    /**
     * True after the user picks an address through the search screen; it blocks automatic
     * re-centring until the next onPause resets it.
     */
    private boolean isUserSelect;

    /**
     * Created lazily by activate, then destroyed and nulled by deactivate, so each resume builds a
     * fresh client.
     */
    private AMapLocationClient mAMapLocationManager;

    private View view;
    private UCarPanel ucarPanel;
    private SlidingUpPanelLayout slidingLayout;
    private UCarPanelGuideView ucarPanelGuideView;
    private TextView popTitle;
    private TextView popDesc;

    /**
     * 进入时间View
     */
    private View intexTimeLayout;
    /**
     * 进入时间
     */
    private TextView intexTime;
    /**
     * 进入时间的黄色控制圈
     */
    private ImageView index_time_img;
    private View popTitleLayout;

    /**
     * Holds the recommended boarding points drawn on aMap; asked for the nearest distance on
     * camera stops and for the chosen point's index in createLocation.
     */
    private RecommendUpLocation recommendUpLocation;

    /**
     * Car markers from the latest nearby-car response; clearMarkers removes them from the map
     * before new ones are added.
     */
    private List<Marker> markerList = new ArrayList<Marker>();
    /**
     * Optional shared car icon; while it is null each car marker loads the default resource icon.
     */
    private BitmapDescriptor indexCarBD = null;

    /**
     * True only until the first addOverlays call, so only the first nearby-car result fits the
     * camera around the cars.
     */
    private boolean isCameraRangeSet = true;

    // 首页用户提交订单页面需要参数
    private BaseCityInfo cityInfo = null;

    // 进入首页标示
    private boolean isMoveToLoction = true;

    /**
     * Set when the camera rests on a recommended point; afterMyCity then replaces the pop-up
     * description with the recommended-point text in another colour.
     */
    private boolean isPopDescIsRecommend;

    // 是否有消息
    private boolean hasMsg;
    // 是否有进行中订单
    private boolean hasUnShareOrder = false;

    /**
     * Shared map status singleton that receives the current zoom level on every camera change.
     */
    private MapCurrentStatus mMapStatus = MapCurrentStatus.getInstance();

    /**
     * Runs the delayed reverse-geocode after a camera stop; its pending callbacks are dropped when
     * the camera moves again, on pause and on destroy.
     */
    private Handler relocationHandler = new Handler();
    /**
     * Metres the camera target must move between two onCameraChange calls before an open pop-up is
     * hidden.
     */
    private float TOW_LOCATION_DISTANCE = 1;
    /**
     * Latest address under the map centre, from the reverse-geocode listener or the search screen;
     * afterMyCity copies it into cityInfo.
     */
    private PoiItem poiInfo;

    /**
     * POI type filter for regeocode; onCreateView replaces it with the helper's value when that is
     * non-empty.
     */
    private String poiTypes = "";

    /**
     * Makes the panel guide appear on the first expansion only, for the life of this fragment.
     */
    protected boolean isPanelGuideShown = false;

    /**
     * Buttons for the bottom panel, first from the cache in getInitList, then from the server in
     * fetchCustomIcons.
     */
    private ArrayList<CustomIconInfo> customIconList = new ArrayList<CustomIconInfo>();

    /**
     * Cleared once the first resolved city has been stored in firstLoadCity.
     */
    private boolean isFirstEntrance = true;

    /**
     * Registered on the hosting activity in onActivityCreated and unregistered in onDestroy.
     */
    BroadcastReceiver logOutReInitLBSBR = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                String action = intent.getAction();
                if (logOutReInitLBS.equals(action)) {
                    // Replaces the service outright, so later lookups carry no user identity until
                    // initOrUpdateLbsService sets one.
                    lbsService = new SZZCMapLBSService(getAppContext(), SZZCMapLBSService.FormType.user, "", "");
                }
            }
        }
    };

    /**
     * A tap on any marker, car or recommended point, moves the centre marker to the tapped
     * position and shows its pop-up.
     */
    private AMap.OnMarkerClickListener markerClick = new AMap.OnMarkerClickListener() {

        @Override
        public boolean onMarkerClick(Marker marker) {
            updateCenterPop(marker.getPosition());
            if (centerMarker != null && centerMarker.isVisible()) {
                // 显示弹出 文字
                centerMarker.showInfoWindow();
            }
            // Returning true marks the tap as handled, so the map does not also run its default
            // marker behaviour.
            return true;
        }

    };

    /**
     * Places the centre marker once the map has a camera target, retrying every 1500 ms until aMap
     * and its target exist; first posted from onActivityCreated.
     */
    Handler reflushCenterPopHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (aMap == null || aMap.getCameraPosition() == null
                    || aMap.getCameraPosition().target == null) {
                this.sendEmptyMessageDelayed(0, 1500);
            } else {
                LatLng latlng = aMap.getCameraPosition().target;
                updateCenterPop(latlng);
            }
        }
    };

    Handler refulshIndexCarIconHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        }
    };

    /**
     * 关闭首页侧滑
     */
    private Handler closePanelHanler = new Handler();

    /**
     * Set when the delayed auto-collapse has run, so closePanelDelay schedules it once per
     * fragment.
     */
    private boolean isFirstPanelClosed = false;

    private TextView flightCarSelect, bookCarSelect;

    /**
     * Previous target seen by onCameraChange, used to skip work when the target has not moved.
     */
    LatLng lastTarget_onCamerChange = null;
    /**
     * Previous target handled by onCameraChangeFinish; a repeat of it is ignored unless needMove
     * is set.
     */
    LatLng lastTarget_onCamerChangeFinish = null;

    /**
     * Timestamp id of the newest reverse-geocode request; listeners created for older requests
     * compare against it and drop their results.
     */
    private long currentTaskID = 0;

    /**
     * 0 until the first address is shown, then 1, so the default-location event is sent once.
     */
    private int clientMonitorEventType = 0;

    private SZZCMapLBSService lbsService;

    /**
     * See usedTypeFirst; the first requestLocalDetail call clears it.
     */
    private boolean isFirstUseLBSService = true;

    /**
     * Set by deactivate and cleared by activate; onResume restarts location only when it is set.
     */
    private boolean isMapDeactivate = false;

    /**
     * 规范化的跳起高度
     */
    private float mXValues[] = new float[]{0.0f, 0.2f, 0.4f, 0.6f, 0.8f, 1.0f};
    /**
     * 根据X点，来得到的抛物线每一个点的Y值
     */
    private float mYValues[] = new float[mXValues.length];

    /**
     * 跳起高度
     */
    private int offset = 70;
    /**
     * Frame state of jumpPoint: index walks mYValues up and back down, status is 0 while rising
     * and 1 while falling, and lastOffset is the pixel lift of the current frame.
     */
    private int index;
    private int status;
    private int lastOffset;

    /**
     * Gift box icon whose background checkShowGiftRed switches between two resources to mark new
     * promotion images.
     */
    private ImageView giftDoor;

    /**
     * Latest promotion from checkHaveNew; read by showMall and by the 10020 result handling.
     */
    private PromotionDto mPromotionDto;
    /**
     * isChecked is set when the promotion check finishes and isLockReseted on destroy; either one
     * releases the thread waiting in waitShowMall.
     */
    private boolean isChecked = false;
    private boolean isLockReseted = false;
    /**
     * Posts showMall back from the waiting thread; onDestroy nulls it, so a late wake-up posts
     * nothing.
     */
    private Handler myHandler = new Handler();

    /**
     * Background of the personal-centre button, switched between two resources to mark pending
     * messages.
     */
    private ImageView mineIconState;
    /**
     * 继续上次订单
     */
    private RelativeLayout presentOrderLayout;
    /**
     * Shows the warning text of the unfinished order found by checkResumeOrder.
     */
    private TextView presentOrderDes;
    /**
     * Unfinished order handed to the activity when the present-order bar is tapped.
     */
    private ServingOrderEntry servingOrderInfo;

    /**
     * Item of the last order attempt, kept so the duplicate-order dialog can resend it without the
     * duplicate check.
     */
    private CustomIconInfo lastOrderInfo;
    /**
     * Monitor object shared by waitShowMall and notifyShowMall.
     */
    private final Object LOCK = new Object();
    /**
     * Token reused by createSpeedOrder across repeated attempts; a new one is made only when
     * isChangeAsyncToken is true, which the create response and the token-effect callback set.
     */
    String asyncToken = "";
    Boolean isChangeAsyncToken = true;

    /**
     * Created in onCreateView and reused by every checkResumeOrder call.
     */
    private StartCheckOrderViewModel checkOrderViewModel;

    /**
     * Dialogs kept as fields so checkNeedPay can skip a second dialog while its first is open, and
     * showLocationTip can reach its window.
     */
    private AlertDialog noGPSDialog, checkNeedPayDialog, checkDuplicateDialog;

    private ImageView meetingCarIcon;
    private ImageView partyCarIcon;

    /**
     * 首页首次加载获取的cityInfo
     */
    private BaseCityInfo firstLoadCity;
    /**
     * Replaced only by non-null bitmaps through updateCenterPopBitmap.
     */
    private Bitmap centerMarkBitmap;

    /**
     * Absolute parallax offset read when the panel is built; refreshPanel subtracts one row height
     * from it for each missing row of buttons.
     */
    private int slidingOffset;

    private MarkerOptions centerMarkerOptions;
    /**
     * Bounce animation on the centre marker; stopped when the camera moves and on pause, destroyed
     * in onDestroy.
     */
    private BounceAnimator mBounceAnimator;

    /**
     * Spinning animation for the timer ring in the pop-up, built once and restarted on each newly
     * inflated pop-up.
     */
    private RotateAnimation mRotateAnimation;

    /**
     * 跳动动画结束回调
     */
    public interface AnimFinishListener {
        /**
         * Called once the jumpPoint animation has put the marker back on its start pixel.
         */
        void onAnimFinish();
    }

    /**
     * Starts the centre-marker polling, refreshes the message badge for a logged-in user and
     * registers the log-out receiver on the hosting activity; onDestroy undoes the registration.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        reflushCenterPopHandler.sendEmptyMessageDelayed(0, 1500);
        refulshIndexCarIconHandler.sendEmptyMessageDelayed(0, 1500);

        if (getAppContext().isLogin()) {
            ((MainMapActivity) getActivity()).refreshMsgLogo(PilotApp.getHaveMsg());
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(logOutReInitLBS);
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null && logOutReInitLBSBR != null) {
            baseActivity.registerReceiver(logOutReInitLBSBR, filter);
        }
    }

    /**
     * Sets this fragment as the LBS log sink and creates lbsService with the account's id and
     * phone when logged in, or with empty strings otherwise, before building the map and the
     * views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        UCARDebug.Info("Life MainMapFragment onCreateView");
        Log.v("XPC", "onCreateView");
        view = inflater.inflate(2130903216, null);
        SZZCMapLBSService.saveLogListener = this;
        if (getAppContext().isLogin() && getAppContext().getAccount() != null)
            lbsService = new SZZCMapLBSService(getAppContext(), SZZCMapLBSService.FormType.user, getAppContext()
                    .getAccount().id, getAppContext().getAccount().tel);
        else
            lbsService = new SZZCMapLBSService(getAppContext(), SZZCMapLBSService.FormType.user, "", "");
        // initMapView must run before initView, because initPanel hands mapView to the touch
        // wrapper and both need the centre marker.
        initMapView(savedInstanceState);
        initView();
        checkOrderViewModel = new StartCheckOrderViewModel(getActivity());
        String tmp_poiTypes = POISearchHelper.getInstance().getPoiTypes(getAppContext());
        if (!TextUtils.isEmpty(tmp_poiTypes))
            poiTypes = tmp_poiTypes;
        // Starts the promotion check whose completion waitShowMall waits for.
        checkHaveNew();
        return view;
    }

    /**
     * Drops every pending handler message and nulls the handlers so late callbacks have nothing to
     * post to, releases any thread in waitShowMall, stops the pop-up spinner and destroys the map
     * view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        UCARDebug.Info("Life MainMapFragment onDestroy");
        if (reflushCenterPopHandler != null) {
            reflushCenterPopHandler.removeCallbacksAndMessages(null);
            reflushCenterPopHandler = null;
        }

        if (refulshIndexCarIconHandler != null) {
            refulshIndexCarIconHandler.removeCallbacksAndMessages(null);
            refulshIndexCarIconHandler = null;
        }
        if (myHandler != null) {
            myHandler.removeCallbacksAndMessages(null);
            myHandler = null;
        }

        if (relocationHandler != null) {
            relocationHandler.removeCallbacksAndMessages(null);
            relocationHandler = null;
        }

        // Sets isLockReseted and wakes the waiter, so its thread returns without showing the mall.
        resetShowMallLock();

        clearTimeAnim();

        // MapView needs its lifecycle forwarded; onResume, onPause and onSaveInstanceState do the
        // same.
        mapView.onDestroy();
        BaseActivity baseActivity = getBaseActivity();
        if (baseActivity != null && logOutReInitLBSBR != null) {
            baseActivity.unregisterReceiver(logOutReInitLBSBR);
        }
        if (mBounceAnimator != null)
            mBounceAnimator.destroyAnimator();
    }

    /**
     * 收起展开的面板
     *
     * @return 是否执行了收起
     */
    private boolean closePanel() {
        boolean result = false;
        // Only an expanded or anchored panel is collapsed; a collapsed or hidden panel leaves the
        // result false.
        if (slidingLayout != null) {
            if (slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.EXPANDED
                    || slidingLayout.getPanelState() == SlidingUpPanelLayout.PanelState.ANCHORED) {
                slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                result = true;
            }
        }
        return result;
    }

    /**
     * Returns true when the back press was used up, by hiding the panel guide or by collapsing the
     * panel; false lets the caller handle it.
     */
    public boolean onBackPressed() {
        if (ucarPanelGuideView != null && ucarPanelGuideView.isShown()) {
            ucarPanelGuideView.hide();
            return true;
        }
        return closePanel();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UCARDebug.Info("LIFE Fragment onActivityResult  requestCode ==" + requestCode);
        // Request codes 1001, 1002, 10010, 1005, 10020 and 10171 match the startActivityForResult
        // calls in this class. Each branch clears isMoveToLoction so the next location fix does
        // not override the user's choice.
        if (requestCode == 1001) {
            isMoveToLoction = false;
            if (resultCode == Activity.RESULT_OK) {
                isUserSelect = true;
                if (data != null) {
                    // The chosen address arrives through the application context, not the intent;
                    // a null holder leaves the camera where it was.
                    final SearchAddressActivity.PoiItemAndRecommendList poiItemAndRecommendList = (SearchAddressActivity.PoiItemAndRecommendList) getAppContext()
                            .getPoiItemAndRecommendList();
                    if (poiItemAndRecommendList != null) {
                        poiInfo = poiItemAndRecommendList.poiItem;
                        recommendUpLocation.setRecommendUpLocation(poiItemAndRecommendList.rPoiItem);
                        // One-shot listener: the camera move below fires its finish, which puts
                        // the fragment back as listener and resolves the chosen address directly,
                        // so the normal stop handling with snapping and reverse-geocode is skipped
                        // for this move.
                        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

                            @Override
                            public void onCameraChangeFinish(CameraPosition cameraPosition) {
                                aMap.setOnCameraChangeListener(MainMapFragment.this);
                                isPopDescIsRecommend = false;
                                if (poiInfo != null) {
                                    requestCityInfo(poiItemAndRecommendList.lng, poiItemAndRecommendList.lat,
                                            poiInfo, null);
                                }
                                centerMarker.showInfoWindow();
                            }

                            @Override
                            public void onCameraChange(CameraPosition cameraPosition) {
                            }
                        });
                        // Called after the listener is installed so that this move's finish event
                        // reaches it.
                        aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(
                                poiItemAndRecommendList.lat, poiItemAndRecommendList.lng)));
                    }
                }
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == 10171) {
            isMoveToLoction = false;
            // 获取城市信息
            BaseCityInfo mCityInfo = (BaseCityInfo) data.getSerializableExtra("select_city");
            // 如果获取为null就不再跳了
            if (mCityInfo != null) {
                // 根据类型跳转
                String serverType = data.getStringExtra("server_type");
                // Server type 7, 13 or 14 opens that booking flow for the chosen city; no type
                // opens the address search for it, whose answer returns as 1001; any other type
                // does nothing.
                if (!TextUtils.isEmpty(serverType) && serverType.equals("7")) {
                    onResultTurn(7, mCityInfo);
                } else if (!TextUtils.isEmpty(serverType) && serverType.equals("13")) {
                    onResultTurn(13, mCityInfo);
                } else if (!TextUtils.isEmpty(serverType) && serverType.equals("14")) {
                    onResultTurn(14, mCityInfo);
                } else if (TextUtils.isEmpty(serverType)) {
                    Intent intent = new Intent(getActivity(), SearchAddressActivity.class);
                    intent.putExtra("cityInfo", mCityInfo);
                    intent.putExtra("city", mCityInfo.city_name);
                    intent.putExtra("isStart", true);
                    intent.putExtra("lat", mCityInfo.city_lat);
                    intent.putExtra("lng", mCityInfo.city_lng);
                    intent.putExtra("address", mCityInfo.poi_name);
                    intent.putExtra("title", getString(2131035071));
                    intent.putExtra("cityListType", 252);
                    getActivity().startActivityForResult(intent, 1001);
                }
            }
        } else if (requestCode == 1002) {
            isMoveToLoction = false;
            if (resultCode == Activity.RESULT_OK) {
                // Login finished: re-run the promotion check, then for a logged-in user refresh
                // the badge, query orders, put the account on lbsService and unlock the drawer.
                checkHaveNew();
                if (getAppContext().isLogin()) {
                    MainMapActivity activity = (MainMapActivity) getActivity();
                    activity.refreshMsgLogo(PilotApp.getHaveMsg());
                    activity.requestCheckOrder();
                    // 注册[上报用户ID]
                    initOrUpdateLbsService();
                    ((MainMapActivity) getActivity()).closeDrawerSlideLock();// 解锁左侧菜单
                }

                // With no resolved city yet a tip dialog is shown.
                if (cityInfo == null)
                    showTipDialog(getString(2131034277));
            }
        } else if (requestCode == 10010) {
            // Same handling as 1002, without the city tip.
            isMoveToLoction = false;
            if (resultCode == Activity.RESULT_OK) {
                checkHaveNew();
                if (getAppContext().isLogin()) {
                    MainMapActivity activity = (MainMapActivity) getActivity();
                    activity.refreshMsgLogo(PilotApp.getHaveMsg());
                    activity.requestCheckOrder();
                    // 注册[上报用户ID]
                    initOrUpdateLbsService();
                    ((MainMapActivity) getActivity()).closeDrawerSlideLock();// 解锁左侧菜单
                }
            }
        } else if (requestCode == 1005) {
            isMoveToLoction = false;
            if (resultCode == Activity.RESULT_OK) {
                checkHaveNew();
                if (getAppContext().isLogin()) {
                    MainMapActivity activity = (MainMapActivity) getActivity();
                    activity.refreshMsgLogo(PilotApp.getHaveMsg());
                    activity.requestCheckOrder();
                    // 注册[上报用户ID]
                    initOrUpdateLbsService();
                    ((MainMapActivity) getActivity()).closeDrawerSlideLock();// 解锁左侧菜单
                }

                if (cityInfo == null)
                    showTipDialog(getString(2131034277));
            }
        } else if (requestCode == 10020) {
            UCARDebug.Log("首页礼物推荐返回");
            // The mall reports viewed images as key:version pairs; for each key the larger of that
            // and the stored version is kept and written back under the member type's preference.
            // Example: returned a:2,b:5 with stored a:4 gives a:4,b:5.
            if (data != null) {
                String compare_tmp = data.getStringExtra("compare_str");
                if (mPromotionDto != null && mPromotionDto.isStatusOpen()
                        && mPromotionDto.getShowType() == 1) {
                    Map<String, Long> compare_version = getSavedVersion(compare_tmp);
                    Map<String, Long> original_version = getSavedVersion(getSavedVersionString(mPromotionDto
                            .isNewMember()));
                    StringBuffer sb = new StringBuffer();
                    if (compare_version != null && compare_version.size() > 0) {
                        int i = 0;
                        for (String key : compare_version.keySet()) {
                            // i counts keys so that a comma goes between pairs but not after the
                            // last one.
                            i++;
                            if (original_version != null && original_version.size() > 0
                                    && original_version.containsKey(key)) {
                                long returnedVersion = compare_version.get(key);
                                long savedVersion = original_version.get(key);
                                if (returnedVersion < savedVersion)
                                    compare_version.put(key, savedVersion);
                            }
                            sb.append(key).append(":").append(compare_version.get(key));
                            if (i < compare_version.size())
                                sb.append(",");
                        }

                        if (mPromotionDto.isNewMember())
                            DataUtils.putPreferences("key_mall_new_member_version", sb.toString());
                        else
                            DataUtils.putPreferences("key_mall_old_member_version", sb.toString());

                    }
                    // Re-evaluates the red dot against the versions just stored.
                    checkShowGiftRed(mPromotionDto.getImageList(),
                            getSavedVersion(getSavedVersionString(mPromotionDto.isNewMember())));

                }
            }
        }
    }

    /**
     * True when more than TIME_INTERVAL passed between leaving and returning; a t1 of 0, never
     * left, gives false. Example: left at 1,000,000 ms and back at 1,400,000 ms gives 400,000 >
     * 300,000, so true.
     */
    private boolean needMoveByTime(long t1, long t2) {
        if (Math.abs(t1 - t2) > TIME_INTERVAL && t1 > 0) {
            return true;
        }
        return false;
    }

    /**
     * True with no previous fix, or when the two fixes are more than DISTANCE_MOVE metres apart; a
     * null second point gives false.
     */
    private boolean needMoveByDistance(LatLng latlng1, LatLng latlng2) {
        if (latlng1 == null) {
            return true;
        } else {
            if (latlng1 != null && latlng2 != null) {
                float distance = AMapUtils.calculateLineDistance(latlng1, latlng2);
                if (distance > DISTANCE_MOVE) {
                    return true;
                }
            }
        }
        return false;

    }

    /**
     * A move is due only on the first fix after returning, when the user has not picked an
     * address, and when distance or time calls for it.
     */
    private boolean needMove() {
        if ((needMoveByDistance || needMoveByTime) && !isUserSelect && isLeave) {
            return true;
        }
        return false;
    }

    /**
     * 判断两个点是否同一个点
     */
    private boolean isSameLatLng(LatLng latlng1, LatLng latlng2) {
        // Exact double comparison, so any difference counts as a new position.
        if (latlng1.latitude == latlng2.latitude && latlng1.longitude == latlng2.longitude) {
            return true;
        }
        return false;
    }

    /**
     * Schedules the first-run panel collapse, resumes the map, restarts location if onPause
     * stopped it, refreshes the buttons for the first city, measures the time away and refreshes
     * the order, invitation, charter and badge indicators.
     */
    @Override
    public void onResume() {
        super.onResume();
        UCARDebug.Info("Life MainMapFragment onResume");
        closePanelDelay();
        mapView.onResume();
        // False on the very first resume; location then starts from onMapLoaded instead.
        if (isMapDeactivate) {
            UCARDebug.Info("Life", "MainMapFragment onResume activate");
            this.activate();
        }

        if (firstLoadCity != null && !TextUtils.isEmpty(firstLoadCity.cityId)) {
            fetchCustomIcons(firstLoadCity.cityId);
        }

        long enterTime = System.currentTimeMillis();
        // lastEnterTime holds the pause time here, so this measures how long the screen was left.
        needMoveByTime = needMoveByTime(lastEnterTime, enterTime);

        checkResumeOrder();
        checkMeetInvitations();
        checkPartyCarUse();

        // 刷新我的按钮
        requestUpdateMineIcon();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onPause() {
        if (EnvConfig.IS_DEBUG) {
            UCARDebug.Info("Life MainMapFragment onPause");
            UCARDebug.Info("Map", "MaxZoomLevel == " + aMap.getMaxZoomLevel());
            UCARDebug.Info("Map", "MinZoomLevel == " + aMap.getMinZoomLevel());
        }
        // Cancels the pending auto-collapse so it cannot run while the screen is away.
        removeClosePanelMsg();

        mapView.onPause();
        // Stops and destroys the location client; onResume recreates it through activate.
        deactivate();
        // Reset for each visit: the next fix checks distance and time again, and re-centring is
        // allowed again.
        isUserSelect = false;
        isLeave = true;
        // Start of the away period that needMoveByTime measures on resume.
        lastEnterTime = System.currentTimeMillis();

        if (mBounceAnimator != null)
            mBounceAnimator.stopAndRemoveAnimation();

        if (relocationHandler != null)
            relocationHandler.removeCallbacksAndMessages(null);

        super.onPause();

    }

    /**
     * 方法必须重写
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        UCARDebug.Info("Life MainMapFragment onStart");
        super.onStart();
    }

    @Override
    public void onStop() {
        UCARDebug.Info("Life MainMapFragment onStop");
        super.onStop();
    }

    /**
     * Builds the MapView in code with the default camera at zoom 14.141077, hands it the saved
     * state, adds it to its container and registers this fragment for load, info-window and marker
     * events; the camera listener is added later in onMapLoaded.
     */
    private void initMapView(Bundle savedInstanceState) {
        AMapOptions options = new AMapOptions();
        options.camera(new CameraPosition(DEFAULT_LATLNG, 14.141077f, 0, 0));
        mapView = new MapView(getActivity(), options);
        mapView.onCreate(savedInstanceState);
        ((LinearLayout) view.findViewById(2131493204)).addView(mapView);
        aMap = mapView.getMap();

        recommendUpLocation = new RecommendUpLocation(aMap, getAppContext());

        aMap.setOnMapLoadedListener(MainMapFragment.this);
        // The map's own location layer and button are off; locationMarker and the locate button
        // from initView take their place.
        aMap.setMyLocationEnabled(false);
        aMap.setMyLocationType(1);
        aMap.setInfoWindowAdapter(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);
        aMap.getUiSettings().setZoomControlsEnabled(false);

        aMap.setOnMarkerClickListener(markerClick);

        // The centre marker must exist before any camera or location callback, since those
        // dereference it.
        initCenterPop();

        addMapLocation();
    }

    /**
     * 地图定位图标
     */
    private void addMapLocation() {
        // Anchored at its middle so the icon's centre sits on the fix.
        locationMarker = aMap.addMarker(new MarkerOptions().anchor(0.5f, 0.5f).icon(
                BitmapDescriptorFactory.fromResource(2130837954)));
    }

    /**
     * Finds the sliding panel, lets the map beneath it receive touches through TouchViewWrapper,
     * fills the panel with the given buttons and wires its click, edit and slide listeners.
     */
    private void initPanel(List<CustomIconInfo> panelList) {
        slidingLayout = (SlidingUpPanelLayout) view.findViewById(2131493740);
        slidingLayout.setDragView(2131493742, 2131494238);
        // Stored as a positive base value; refreshPanel derives the offset in use from it.
        slidingOffset = Math.abs(slidingLayout.getParallaxOffset());
        TouchViewWrapper touchViewWrapper = (TouchViewWrapper) view
                .findViewById(2131493741);
        touchViewWrapper.setTouchView(mapView);
        ucarPanelGuideView = (UCarPanelGuideView) view.findViewById(2131493746);
        ucarPanel = (UCarPanel) view.findViewById(2131493742);
        refreshPanel(panelList);
        ucarPanel.setOnExpandCustomBtnClickLinstener(new UCarPanel.OnExpandCustomBtnClickLinstener() {

            @Override
            public void OnExpandCustomBtnClick(CustomIconInfo iconInfo, int position) {
                // Editing needs the account's name and phone, so a logged-out user goes to login
                // first with result 1005.
                if (getAppContext().isLogin()) {
                    editCustomIcon(iconInfo, position);
                } else {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1005);
                }
            }
        });

        ucarPanel.setOnItemClickLisetener(new UCarPanel.OnSingleBtnClickLinstener() {

            @Override
            public void OnClick(CustomIconInfo iconInfo) {
                // Buttons without a type, such as the add button, are ignored here.
                if (iconInfo == null || iconInfo.stype == null)
                    return;
                if (!getAppContext().isLogin()) {
                    startActivityForResult(new Intent(getActivity(), LoginActivity.class), 1005);
                    return;
                }
                // Types 1, 4 and 5 and any unknown type order at once, 2 opens the preview and 3
                // does nothing; each named type logs its own event first.
                switch (iconInfo.stype) {
                    case "1":// 直接下单
                        ClientMonitor.event(getAppContext(), "HF_zjxd", new Object[]{});
                        directOrder(iconInfo);
                        break;
                    case "2":// 预览
                        ClientMonitor.event(getAppContext(), "HF_yl", new Object[]{});
                        previewOrder(iconInfo);
                        break;
                    case "3":
                        break;
                    case "4":// 营销，活动，直接下单
                        ClientMonitor.event(getAppContext(), "HF_yx", new Object[]{});
                        directOrder(iconInfo);
                        break;
                    case "5":// 优惠券,直接下单
                        ClientMonitor.event(getAppContext(), "HF_yhq", new Object[]{});
                        directOrder(iconInfo);
                        break;
                    default:
                        directOrder(iconInfo);
                        break;
                }

            }
        });

        // On a first launch the panel starts expanded, and closePanelDelay later collapses it
        // once.
        if (VersionUpdateInfo.getInstance().isFirstOpen()) {
            slidingLayout.setPanelState(SlidingUpPanelLayout.PanelState.EXPANDED);
            ucarPanel.setPanelState(2130837728);
        }
        slidingLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
            }

            @Override
            public void onPanelAnchored(View panel) {
            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (EnvConfig.IS_DEBUG)
                    UCARDebug.Log("slidingLayout onPanelCollapsed");
            }

            @Override
            public void onPanelExpanded(View panel) {
                if (EnvConfig.IS_DEBUG)
                    UCARDebug.Log("slidingLayout onPanelExpanded removeClosePanelMsg");
                // An expansion cancels the pending auto-collapse.
                removeClosePanelMsg();
                if (!isPanelGuideShown) {
                    isPanelGuideShown = true;
                    startPanelGuide();
                }
            }

            @Override
            public void onPanelHidden(View panel) {

            }
        });
    }

    /**
     * Passes count % 3, the number of buttons in the last partial row (0 when rows are full), to
     * the guide. Example: 7 buttons give 1.
     */
    private void startPanelGuide() {
        if (ucarPanel != null && ucarPanelGuideView != null) {
            int count = ucarPanel.getExpandBtnsCount();
            UCARDebug.Log("slidingLayout", "startPanelGuide count " + count);
            ucarPanelGuideView.show(count % 3);
        }
    }

    /**
     * 根据城市id 去获取自定义图标信息
     */
    private void fetchCustomIcons(String cityId) {
        UCARDebug.Info("FUNC", "fetchCustomIcons");
        // Requests the home-page buttons for the city without a loading indicator; on errno 0 the
        // list becomes customIconList and the panel is rebuilt, while any other errno leaves the
        // panel unchanged.
        CustomIconQueryRequest req = new CustomIconQueryRequest();
        req.cityId = cityId;
        req.isHomePage = "1";
        final CustomIconViewModel viewModel = new CustomIconViewModel(getActivity());
        viewModel.showLoading = false;
        viewModel.setParams(req);
        viewModel.sendRequest(new BaseHttpResponseListener() {
            @SuppressWarnings("unchecked")
            @Override
            public void onResponseSuccess(BaseViewModel baseViewModel) {

                if (viewModel.getErrno() == 0) {
                    customIconList = (ArrayList<CustomIconInfo>) viewModel.getList();
                    final int count = customIconList == null ? 0 : customIconList.size();
                    List<CustomIconInfo> mItemList = null;
                    // 1 to 8 buttons get an add button appended with ssortId equal to the old
                    // size, so 5 buttons give ssortId 5 and six entries; 9 or more get none; an
                    // empty or null list falls back to defaultIconList.
                    if (count > 0) {
                        if (count < 9) {
                            CustomIconInfo info = new CustomIconInfo();
                            info.sname = getString(2131034339);
                            info.ssortId = String.valueOf(customIconList.size());
                            info.imgResId = 2130837729;
                            customIconList.add(info);
                        }
                        mItemList = customIconList;
                    } else {
                        mItemList = defaultIconList(false);
                    }
                    refreshPanel(mItemList);
                }
            }
        });

    }

    /**
     * Fallback panel of three preset buttons sorted 0, 1 and 2 with types 2 (preview), 1 (direct
     * order) and 3 (no action), followed by the untyped add button.
     */
    private List<CustomIconInfo> defaultIconList(boolean isnull) {

        List<CustomIconInfo> buttonsInfos = new ArrayList<CustomIconInfo>();

        CustomIconInfo iconInfo0 = new CustomIconInfo();
        iconInfo0.sname = getString(2131034551);
        iconInfo0.ssortId = "0";
        iconInfo0.imgResId = 2130837811;
        iconInfo0.stype = "2";
        buttonsInfos.add(iconInfo0);

        CustomIconInfo iconInfo = new CustomIconInfo();
        iconInfo.sname = getString(2131034426);
        iconInfo.ssortId = "1";
        iconInfo.imgResId = 2130837819;
        iconInfo.stype = "1";
        buttonsInfos.add(iconInfo);

        CustomIconInfo iconInfo1 = new CustomIconInfo();
        iconInfo1.sname = getString(2131034440);
        iconInfo1.ssortId = "2";
        iconInfo1.imgResId = 2130837824;
        iconInfo1.stype = "3";
        buttonsInfos.add(iconInfo1);

        CustomIconInfo iconInfo4 = new CustomIconInfo();
        iconInfo4.sname = getString(2131034339);
        iconInfo4.imgResId = 2130837729;
        buttonsInfos.add(iconInfo4);
        return buttonsInfos;
    }

    /***
     * 直接下单
     *
     * @param item
     */
    private void directOrder(final CustomIconInfo item) {
        // The whole preparation is inside the try, so a null cityInfo or an unparsable coordinate
        // string ends in a toast rather than an exception.
        try {
            // GPS-based buttons take the boarding point from the current map centre held in
            // cityInfo, overwriting the item's stored boarding fields.
            if ("1".equals(item.sisGps)) {
                item.sstartCityId = cityInfo.cityId;
                item.sestimateBoardLat = String.valueOf(cityInfo.city_lat);
                item.sestimateBoardLon = String.valueOf(cityInfo.city_lng);
                item.sestimateBoardPosition = cityInfo.poi_name;
                item.sestimateBoardPositionDetail = cityInfo.poi_address;
            }

            // A route is planned only to get its distance for the order; if planning fails the
            // user is sent to the preview instead of an order being sent.
            RouteSearchHelper routeSearchHelper = new RouteSearchHelper(getActivity());
            routeSearchHelper.onSearchAsyn(Double.parseDouble(item.sestimateBoardLat),
                    Double.parseDouble(item.sestimateBoardLon),
                    Double.parseDouble(item.sestimateOffLat), Double.parseDouble(item.sestimateOffLon),
                    new RouteSearchHelper.OnRoutePlanListener() {

                        @Override
                        public void onSuccess(RouteSearchHelper.RoutePlan mRoutePlan) {
                            item.distance = mRoutePlan.distance;
                            // true asks the server to check for duplicates; a duplicate reply
                            // opens showDuplicateOrderDialog.
                            createSpeedOrder(item, true);
                        }

                        @Override
                        public void onError() {// 走到错误的情况，直接进入预览页面
                            previewOrder(item);
                        }
                    });
        } catch (Exception e) {
            showToast(getString(2131034417));
            e.printStackTrace();
        }

    }

    /**
     * 预览
     */
    private void previewOrder(CustomIconInfo item) {
        // Opens the booking screen in preview mode with service type 14, filling the boarding and
        // drop-off locations from the current centre or from the button's saved points.
        Intent intent = new Intent(getActivity(), BookCarActivity.class);

        DriveServer.ServerItem serverItem = new DriveServer.ServerItem();
        serverItem.type = "14";
        serverItem.name = getString(2131034426);

        BaseCityInfo upCityInfo = null;
        BaseCityInfo downCityInfo;
        NormalLocation upLocation = new NormalLocation();
        NormalLocation downLocation = new NormalLocation();

        if ("1".equals(item.sisGps)) {// 跳转到预览页面，使用当前定位地点
            // A GPS button needs a resolved city id; without one a toast is shown and nothing
            // opens.
            if (cityInfo == null || cityInfo.cityId == null) {
                showToast(getString(2131034277));
                return;
            }
            UCarCityInfo info = UCarBaseInfo.getInstance().getCityWithCityID(
                    Integer.valueOf(cityInfo.cityId));
            upCityInfo = new BaseCityInfo(info);
            upLocation.cityPy = info.citySpell;
            upLocation.name = cityInfo.poi_name;
            upLocation.address = cityInfo.poi_address;
            upLocation.lat = String.valueOf(cityInfo.city_lat);
            upLocation.lng = String.valueOf(cityInfo.city_lng);
        } else {
            // A saved boarding point needs its city id; a missing one shows the generic error
            // toast.
            if (item.sstartCityId == null) {
                showToast(getString(2131034417));
                return;
            }
            UCarCityInfo info = UCarBaseInfo.getInstance().getCityWithCityID(
                    Integer.valueOf(item.sstartCityId));
            upCityInfo = new BaseCityInfo(info);
            upLocation.cityPy = info.citySpell;
            upLocation.name = item.sestimateBoardPosition;
            upLocation.address = item.sestimateBoardPositionDetail;
            upLocation.lat = item.sestimateBoardLat;
            upLocation.lng = item.sestimateBoardLon;
        }
        // The drop-off city always comes from the button's saved end city.
        UCarCityInfo downInfo = UCarBaseInfo.getInstance().getCityWithCityID(
                Integer.valueOf(item.sendCityId));
        downCityInfo = new BaseCityInfo(downInfo);
        downLocation.cityPy = downInfo.citySpell;
        downLocation.name = item.sendPosition;
        downLocation.address = item.sendPositionDetail;
        downLocation.lat = item.sestimateOffLat;
        downLocation.lng = item.sestimateOffLon;
        // 设置intent
        intent.putExtra("server_info", serverItem);
        intent.putExtra("city_info", upCityInfo);
        intent.putExtra("downCityInfo", downCityInfo);
        intent.putExtra("upLocation", upLocation);
        intent.putExtra("downLocation", downLocation);
        intent.putExtra("isCompany", false);
        intent.putExtra("companyId", "");
        intent.putExtra("speedyOrderType", item.stype);
        {// 将营销ID，或者优惠券ID传给预览页面
            if ("4".equals(item.stype)) {// 营销订单
                intent.putExtra("speedyOrderId", item.smarketingId);
            } else if ("5".equals(item.stype)) {// 优惠券订单
                intent.putExtra("speedyOrderId", item.speedyId);
            }
        }
        {

            // Car type defaults to "2" when the button has none, as in getRequestData.
            intent.putExtra(
                    "customCarType",
                    TextUtils.isEmpty(item.sestimateCarType) ? "2"
                            : item.sestimateCarType);
            PassengerEntry passengerEntry = new PassengerEntry();
            passengerEntry.name = item.spassengerName;
            passengerEntry.phone = item.spassengerMobile;
            passengerEntry.countryCode = item.spassengerCountryCode;
            passengerEntry.messageForDriver = item.sdriverMessage;
            passengerEntry.isMessageNotify = item.sisPassengerSms;
            intent.putExtra("select_passenger", passengerEntry);
            intent.putExtra("previewOrder", true);
            intent.putExtra("isEdit", item.sisEdit);
        }

        startActivity(intent);

    }

    /**
     * 编辑自定义按钮
     *
     * @param sortId
     */

    private void editCustomIcon(CustomIconInfo iconInfo, int sortId) {
        // Opens the editor with the current city, the button's position as ssortId and the
        // account's phone, country code and name as passenger defaults; firstCityId is added only
        // once a first city is known.
        Intent intent = new Intent();
        intent.putExtra("city_info", cityInfo);
        iconInfo.ssortId = String.valueOf(sortId);
        iconInfo.spassengerMobile = getAppContext().getAccount().tel;
        iconInfo.spassengerCountryCode = getAppContext().getAccount().countryCode;
        iconInfo.spassengerName = getAppContext().getAccount().name;
        intent.putExtra("icon_info", iconInfo);
        if (firstLoadCity != null) {
            intent.putExtra("firstCityId", firstLoadCity.cityId);
        }
        intent.setClass(getActivity(), CustomIconActivity.class);
        startActivity(intent);
    }

    /**
     * Binds the header buttons and the hidden order, meeting and charter indicators to onClick,
     * then builds the bottom panel from the cached buttons.
     */
    private void initView() {
        mineIconState = (ImageView) view.findViewById(2131493738);
        giftDoor = (ImageView) view.findViewById(2131493344);
        // 个人中心
        view.findViewById(2131493737).setOnClickListener(this);
        // 礼物盒
        view.findViewById(2131493343).setOnClickListener(this);
        // GPS当前位置按钮
        view.findViewById(2131493205).setOnClickListener(this);
        // A long press only logs an event.
        view.findViewById(2131492978).setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                ClientMonitor.event(getAppContext(), "HF_ble", new Object[]{});
                return true;
            }
        });

        presentOrderDes = (TextView) view.findViewById(2131494062);
        presentOrderLayout = (RelativeLayout) view.findViewById(2131493745);
        // Hidden until checkResumeOrder finds an unfinished order.
        presentOrderLayout.setVisibility(View.GONE);
        presentOrderLayout.setOnClickListener(this);

        meetingCarIcon = (ImageView) view.findViewById(2131493743);
        meetingCarIcon.setVisibility(View.GONE);
        meetingCarIcon.setOnClickListener(this);
        partyCarIcon = (ImageView) view.findViewById(2131493744);
        partyCarIcon.setVisibility(View.GONE);
        partyCarIcon.setOnClickListener(this);
        // 初始化底部面板
        initPanel(getInitList());
    }

    /**
     * 从本地获取展示数据
     */
    private List<CustomIconInfo> getInitList() {

        // Reads the cached buttons synchronously so the panel has content before the network
        // answers; the add-button and fallback rules are those of fetchCustomIcons.
        CustomIconViewModel viewModel = new CustomIconViewModel(getActivity());
        viewModel.readListCache();
        customIconList = viewModel.getDisplayList();

        int count = customIconList == null ? 0 : customIconList.size();
        List<CustomIconInfo> mItemList = null;
        if (count > 0) {
            if (count < 9) {
                CustomIconInfo info = new CustomIconInfo();
                info.sname = getString(2131034339);
                info.ssortId = String.valueOf(customIconList.size());
                info.imgResId = 2130837729;
                customIconList.add(info);
            }
            mItemList = customIconList;
        } else {
            mItemList = defaultIconList(false);
        }
        return mItemList;
    }

    /**
     * 关闭面板
     */
    public void closePanelDelay() {
        // A collapse is scheduled 1500 ms later only on a first launch, only once, and only while
        // the panel is not already collapsed or not yet built; rescheduling first removes any
        // earlier one, so just the latest runs.
        if (getBaseActivity() != null && !getBaseActivity().isFinishing()) {
            if (VersionUpdateInfo.getInstance().isFirstOpen() && !isFirstPanelClosed) {
                if (slidingLayout == null
                        || slidingLayout.getPanelState() != SlidingUpPanelLayout.PanelState.COLLAPSED) {
                    if (closePanelHanler != null) {
                        closePanelHanler.removeCallbacksAndMessages(null);
                        closePanelHanler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                isFirstPanelClosed = true;
                                closePanel();
                            }
                        }, 1500);
                    }
                }
            }
        }
    }

    /**
     * 刷新底部可操作Panel(显示Panel、新增/隐藏自定义Item)
     *
     * @param mItemList
     */
    private void refreshPanel(List<CustomIconInfo> mItemList) {
        // Does nothing until initPanel has run.
        if (ucarPanel == null || slidingLayout == null)
            return;
        ucarPanel.addBtns(mItemList);
        if (slidingLayout != null) {
            // Rows hold 3 buttons, up to 3 rows, and each missing row lowers the parallax offset
            // by one row height. Example: 4 buttons make 1 + 1 = 2 rows, so relative_height is 1;
            // 7 or more make 3 rows and keep slidingOffset; with no buttons the offset is left as
            // it is.
            int count = ucarPanel.getExpandBtnsCount();
            int items = count / 3;
            int add = count % 3 > 0 ? 1 : 0;
            if (count != 0) {
                int relative_height = 3 - (items + add);
                slidingLayout.setParallaxOffset(slidingOffset - relative_height
                        * getResources().getDimensionPixelSize(2131166973));
            }
        }
    }

    /**
     * 初始化中心位置弹出框
     */
    private void initCenterPop() {
        // Creates the centre marker and its bounce animator only once.
        if (centerMarker == null) {
            centerMarkerOptions = new MarkerOptions();
            centerMarkerOptions.icon(BitmapDescriptorFactory
                    .fromResource(2130838016));
            centerMarkerOptions.title("固定弹出");
            centerMarker = aMap.addMarker(centerMarkerOptions);
            mBounceAnimator = new BounceAnimator(aMap, centerMarker);
        }
    }

    /**
     * Moves the centre marker to latLng and then pins it to that point's screen pixel, so it stays
     * put on screen while the map moves beneath it.
     */
    private void updateCenterPop(LatLng latLng) {
        Point point = aMap.getProjection().toScreenLocation(latLng);
        centerMarker.setPosition(latLng);
        if (EnvConfig.IS_DEBUG)
            UCARDebug.Info("INFO_CENTER", "point.x == " + point.x);
        if (EnvConfig.IS_DEBUG)
            UCARDebug.Info("INFO_CENTER", "point.y == " + point.y);
        centerMarker.setPositionByPixels(point.x, point.y);
    }

    /**
     * Ignores null, so the last bitmap set is kept for getCenterMarkBitmap.
     */
    private void updateCenterPopBitmap(Bitmap centerMarkBitmap) {
        if (centerMarkBitmap != null) {
            this.centerMarkBitmap = centerMarkBitmap;
        }
    }

    public Bitmap getCenterMarkBitmap() {
        return centerMarkBitmap;
    }

    public BaseCityInfo getCityInfo() {
        return cityInfo;
    }

    /**
     * Shows the GPS dialog when GpsUtils reports location switched off.
     */
    public void initContent() {
        if (!GpsUtils.isOPen()) {
            showLocationTip();
        }
    }

    private void fade() {
        System.out.println(SingleDex.class);
    }

    /**
     * 登录状态变化后更新定位服务的用户信息
     */
    private void initOrUpdateLbsService() {
        // Creates the service if there is none, or else updates its user id and phone; without an
        // account both are empty strings.
        if (lbsService == null) {
            if (getAppContext().getAccount() != null) {
                lbsService = new SZZCMapLBSService(getAppContext(), SZZCMapLBSService.FormType.user,
                        getAppContext().getAccount().id, getAppContext().getAccount().tel);
            } else {
                lbsService = new SZZCMapLBSService(getAppContext(), SZZCMapLBSService.FormType.user, "", "");
            }
        } else if (getAppContext().getAccount() != null) {
            lbsService.setUserId(getAppContext().getAccount().id, getAppContext().getAccount().tel);
        } else {
            lbsService.setUserId("", "");
        }
    }

    /**
     * Handles each fix from the location client; a fix counts only when it succeeded and both
     * coordinates are non-zero. It stores the fix on the application context, moves locationMarker
     * when the position changed, decides once per return whether to re-centre, and moves the
     * camera when isMoveToLoction is set. A failed fix only shows a toast, and only while the
     * screen is waiting to centre.
     */
    @Override
    public void onLocationChanged(AMapLocation location) {
        UCARDebug.Info("MAP", "location");
        if (location != null && location.getErrorCode() == AMapLocation.LOCATION_SUCCESS
                && location.getLatitude() != 0 && location.getLongitude() != 0) {
            getAppContext().location = location;
            LatLng nowLatLng = new LatLng(location.getLatitude(), location.getLongitude());
            if (mLatesetLatLng == null || (nowLatLng != null && !isSameLatLng(nowLatLng, mLatesetLatLng))) {
                UCARDebug.Info("MAP", "locationMarker.setPosition");
                locationMarker.setPosition(nowLatLng);
            }

            // Distance from the fix taken before leaving decides the move; the time away was
            // already measured in onResume.
            if (isLeave) {
                needMoveByDistance = needMoveByDistance(mLatesetLatLng, nowLatLng);
                needMove = needMove();
                isLeave = false;
            }
            // Updated after the distance check, so that check compares against the fix from before
            // leaving.
            mLatesetLatLng = nowLatLng;

            // A due move becomes isMoveToLoction, and both reasons are cleared so they are not
            // used again.
            if (needMove) {
                isMoveToLoction = true;
                needMoveByTime = false;
                needMoveByDistance = false;
            }
            // Keeps the centre marker drawn above the location and car markers.
            centerMarker.setToTop();

            if (isMoveToLoction) {
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(nowLatLng));
                // One move per request: later fixes only move the marker until something sets the
                // flag again.
                isMoveToLoction = false;
            }
            ClientMonitor.setCityId(location);
        } else {
            if (isMoveToLoction) {
                ((BaseActivity) getActivity()).showToast(getString(2131034659));
            }
        }

    }

    /**
     * Runs while the camera moves. When the target changed since the last call it hides the pop-up
     * after a move of more than TOW_LOCATION_DISTANCE metres, stops the marker bounce and cancels
     * any pending reverse-geocode, so only the final resting point is looked up. It also records
     * the zoom and, below zoom 16, shows just the recommended point nearest the target.
     */
    @Override
    public void onCameraChange(CameraPosition cameraPosition) {
        if (EnvConfig.IS_DEBUG)
            UCARDebug.Info("MAP", "onCameraChange");

        if (lastTarget_onCamerChange == null || (lastTarget_onCamerChange.latitude != cameraPosition.target.latitude
                || lastTarget_onCamerChange.longitude != cameraPosition.target.longitude)) {

            if (centerMarker != null && centerMarker.isInfoWindowShown()) {
                // The first change after creation has no previous target, so distance stays 0 and
                // the pop-up stays open.
                float distance = 0;
                if (lastTarget_onCamerChange != null
                        && cameraPosition != null
                        && cameraPosition.target != null) {
                    LatLng latlng1 = new LatLng(cameraPosition.target.latitude,
                            cameraPosition.target.longitude);
                    LatLng latlng2 = new LatLng(lastTarget_onCamerChange.latitude,
                            lastTarget_onCamerChange.longitude);
                    distance = AMapUtils.calculateLineDistance(latlng1, latlng2);
                    if (EnvConfig.IS_DEBUG)
                        UCARDebug.Info("distance", "onCameraChange distance " + distance);
                }
                if (distance > TOW_LOCATION_DISTANCE) {
                    clearTimeAnim();
                    centerMarker.hideInfoWindow();
                }
            }

            if (mBounceAnimator != null)
                mBounceAnimator.stopAndRemoveAnimation();

            if (relocationHandler != null)
                relocationHandler.removeCallbacksAndMessages(null);
        }

        mMapStatus.setMapZoomLevel(cameraPosition.zoom);
        if (cameraPosition.zoom < 16) {
            recommendUpLocation.showOnlyNearestMarker(cameraPosition.target);
        } else {
            recommendUpLocation.showMarkers(true);
        }
        lastTarget_onCamerChange = cameraPosition.target;
    }

    /**
     * Inflates a new pop-up each time the map asks for one and rebinds the title, description and
     * timer fields to the new views, so afterMyCity writes into the window on screen. The spinner,
     * 0 to 179 degrees over 1000 ms repeating without end, is cleared from the old ring before it
     * starts on the new one.
     */
    @Override
    public View getInfoContents(Marker marker) {
        View view = View.inflate(getActivity(), 2130903219, null);

        popTitleLayout = view.findViewById(2131493759);
        popTitle = (TextView) view.findViewById(2131493760);
        popDesc = (TextView) view.findViewById(2131493761);

        // 进入时间 view
        intexTimeLayout = view.findViewById(2131493756);
        // 进入时间
        intexTime = (TextView) view.findViewById(2131493758);
        // 进入时间的黄色控制圈
        index_time_img = (ImageView) view.findViewById(2131493757);

        if (mRotateAnimation == null) {

            mRotateAnimation = new RotateAnimation(0, 179, RotateAnimation.RELATIVE_TO_SELF, 0.5f,
                    RotateAnimation.RELATIVE_TO_SELF, 0.5f);
            mRotateAnimation.setInterpolator(new LinearInterpolator());
            mRotateAnimation.setDuration(1000);// 设置动画持续周期
            mRotateAnimation.setRepeatCount(RotateAnimation.INFINITE);// 设置重复次数
        }

        clearTimeAnim();
        index_time_img.startAnimation(mRotateAnimation);

        return view;
    }

    /**
     * Returning null keeps the map's default window frame and takes the content from
     * getInfoContents.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        return null;
    }

    /**
     * A tap on the pop-up needs login, with result 1005. When the description shows the
     * address-failure text it opens city selection with result 10171; otherwise, with a resolved
     * city, it opens the boarding-point search around the current centre with result 1001.
     */
    @Override
    public void onInfoWindowClick(Marker marker) {
        if (getAppContext().isLogin()) {
            ClientMonitor.event(getActivity(), "H_scdd", new Object[]{});
            Intent intent = new Intent(getActivity(), SearchAddressActivity.class);
            String erroMsg = getString(2131034514);
            // afterMyCity sets this text when no address was found, so it marks an unresolved
            // point.
            if (popDesc != null && erroMsg.equals(popDesc.getText())) {
                Intent selectCityIntent = new Intent(getActivity(), SelectCityActivity.class);
                selectCityIntent.putExtra("cityListType", 252);
                getActivity().startActivityForResult(selectCityIntent, 10171);
            } else {

                if (cityInfo != null) {
                    intent.putExtra("title", "选择上车地点");
                    intent.putExtra("cityInfo", cityInfo);
                    intent.putExtra("city", cityInfo.city_name);
                    intent.putExtra("isStart", true);
                    intent.putExtra("lat", cityInfo.city_lat);
                    intent.putExtra("lng", cityInfo.city_lng);
                    intent.putExtra("cityListType", 252);
                    intent.putExtra("address", cityInfo.poi_name);
                    getActivity().startActivityForResult(intent, 1001);
                }

            }

        } else {
            Intent intent = new Intent(getActivity(), LoginActivity.class);
            startActivityForResult(intent, 1005);
        }
    }

    /**
     * Reverse-geocode callback bound to the requested point and to the request's task id.
     */
    class OnPoiSearchListenerHasId extends SZZCMapLBSServiceListener.OnPoiSearchListener {
        private LatLng latlng;
        private long mTaskID;
        private boolean isFirstUseLBS;

        public OnPoiSearchListenerHasId(LatLng latlng, long currentTaskID, boolean isFirstUseLBS) {
            super();
            this.latlng = latlng;
            this.mTaskID = currentTaskID;
            this.isFirstUseLBS = isFirstUseLBS;
        }

        // 地址解析
        @Override
        public void onRegeocodeSearched(SZZCPoiItem poiItem, int rCode) {
            if (EnvConfig.IS_DEBUG)
                UCARDebug.Info("FUNC", "requestLocalDetail onRegeocodeSearched rCode " + rCode
                        + " isFirstUseLBS " + isFirstUseLBS);
            // 只处理最近一次请求的结果
            if (currentTaskID != mTaskID)
                return;
            // Only a result code of 0 with an item is used; anything else leaves the pop-up as it
            // was.
            if (rCode == 0 && poiItem != null) {
                // Built with the requested point rather than a point from the result, so the
                // pop-up describes where the camera stopped.
                PoiItem lPoiItem = new PoiItem(null, new LatLonPoint(latlng.latitude, latlng.longitude),
                        poiItem.getiName(), poiItem.getiAddress());
                lPoiItem.setAdName(poiItem.getiDistrict());
                lPoiItem.setCityName(poiItem.getiCity());
                lPoiItem.setCityCode(poiItem.getiCityCode());
                poiInfo = lPoiItem;
                requestCityInfo(latlng.longitude, latlng.latitude, poiInfo, null);
                if (firstLoadCity != null) {
                    fetchCustomIcons(firstLoadCity.cityId);
                }
            }
        }
    }

    /**
     * Applies a resolved address. For a served city it gives the activity its local city if it has
     * none and loads nearby cars; for an unserved one it installs the placeholder city. It then
     * copies the address and coordinates into cityInfo and writes the pop-up's title and
     * description.
     */
    private void afterMyCity(double lng, double lat, boolean isMyCity, PoiItem poiItem,
                             SZZCPoiItem lbsPoiItem) {
        this.poiInfo = poiItem;
        if (isMyCity) {// 判断是否有城市
            if (((MainMapActivity) getActivity()).getLocalCityInfo() == null) {
                ((MainMapActivity) getActivity()).setLocalCityInfo(cityInfo);
            }
            requestNearCarList(lng, lat, cityInfo.cityId);
        } else {

            // A placeholder city with no id, so directOrder reads poi fields from a non-null
            // object and previewOrder tells that the city is not served.
            cityInfo = new BaseCityInfo();

        }
        if (poiInfo != null) {
            cityInfo.poi_name = poiInfo.getTitle();
            // District followed by snippet with no separator: district X and snippet Y give XY.
            cityInfo.poi_address = poiInfo.getAdName() + poiInfo.getSnippet();
            cityInfo.district = poiInfo.getAdName();
            cityInfo.snippet = poiInfo.getSnippet();
            cityInfo.poiCityCode = poiInfo.getCityCode();
            cityInfo.city_lat = lat;
            cityInfo.city_lng = lng;
            cityInfo.poiId = poiInfo.getPoiId();
            cityInfo.typeDes = poiInfo.getTypeDes();
        }


        // The pop-up's views are inflated by getInfoContents, which runs only when the info
        // window is shown, so a lookup that comes back before that shows it first.
        if (popTitle == null) {
            centerMarker.showInfoWindow();
        }
        if (poiInfo != null) {
            if (EnvConfig.IS_DEBUG) {
                UCARDebug.Info("poiItem", "Title == " + poiInfo.getTitle());
                UCARDebug.Info("poiItem", "CityName == " + poiInfo.getCityName());
                UCARDebug.Info("poiItem", "AdName == " + poiInfo.getAdName());
                UCARDebug.Info("poiItem", "Snippet == " + poiInfo.getSnippet());
            }

            Map<String, String> map = new HashMap<String, String>();
            map.put(Keys.lat, String.valueOf(lat));
            map.put(Keys.lon, String.valueOf(lng));
            if (!TextUtils.isEmpty(poiInfo.getTitle())) {
                popTitle.setText(poiInfo.getTitle());
                popTitleLayout.setVisibility(View.VISIBLE);// 暂时先放在这里吧

                map.put(Keys.name, String.valueOf(poiInfo.getTitle()));
            } else {
                map.put(Keys.name, "");
            }

            if (lbsPoiItem != null) { // 如果LBSService给的POI有详细内容，就使用
                popTitle.setText(lbsPoiItem.getiName()); // 给了POI内容，就必须更新当前中心点内容
                cityInfo.poi_name = lbsPoiItem.getiName();
                cityInfo.poi_address = lbsPoiItem.getiAddress();
            }

            // The description falls back from district plus snippet, to snippet alone, to the
            // title, to a fixed not-found text.
            if (!TextUtils.isEmpty(poiInfo.getSnippet())) {

                if (!TextUtils.isEmpty(poiInfo.getAdName())) {
                    popDesc.setText(poiInfo.getAdName() + poiInfo.getSnippet());
                    map.put(Keys.district, poiInfo.getAdName());
                } else {
                    popDesc.setText(poiInfo.getSnippet());
                    map.put(Keys.district, "");
                }
                map.put(Keys.detail, poiInfo.getSnippet());
            } else {
                if (!TextUtils.isEmpty(poiInfo.getTitle())) {
                    popDesc.setText(poiInfo.getTitle());
                    map.put(Keys.detail, poiInfo.getTitle());
                } else {
                    map.put(Keys.detail, "");
                    popDesc.setText("未获取到详细地址");
                }
            }

            // The colour is reset on every update so a recommended-point colour from before does
            // not stay.
            popDesc.setTextColor(getResources().getColor(2131427382));
            if (isPopDescIsRecommend) {
                popDesc.setText("此处为推荐上车地点");
                popDesc.setTextColor(getResources().getColor(2131427599));
            }
            // Reports only the first address shown; clientMonitorEventType then stays 1.
            switch (clientMonitorEventType) {
                case 0:
                    ClientMonitor.event(getAppContext(), Keys.Index_DefaultLocation,
                            new Object[]{"attributes", map});
                    clientMonitorEventType = 1;
                    break;
                default:
                    break;
            }
        } else {
            if (EnvConfig.IS_DEBUG)
                UCARDebug.Info("Pilot", "requestCityInfo 获取地址失败");
            // onInfoWindowClick compares against this exact text to send the tap to city
            // selection.
            popDesc.setText(getString(2131034514));
        }
    }

    /**
     * 请求附近车辆接口
     */
    private void requestNearCarList(final double lng, final double lat, String cityId) {
        // Fetches cars near the point for the city without a loading indicator; on errno 0 with a
        // list, the old car markers are replaced by the new ones.
        final NearByCarListVM nearByCarListVM = new NearByCarListVM(getActivity());
        nearByCarListVM.showLoading = false;
        nearByCarListVM.setParams(String.valueOf(lat), String.valueOf(lng), cityId);
        nearByCarListVM.sendRequest(new BaseHttpResponseListener() {
            @Override
            public void onResponseSuccess(BaseViewModel baseViewModel) {
                if (nearByCarListVM.getErrno() == 0) {
                    if (nearByCarListVM.getList() != null) {
                        clearMarkers();
                        addOverlays(lng, lat, nearByCarListVM.getList());
                    }
                }
            }
        });
    }

    /**
     * Runs when the camera stops. A new target, or any target while needMove is set, is handled
     * once: within 1 to 15 metres of a recommended point the camera animates onto it, and that
     * move's own stop lands in the next branch; under 1 metre the point counts as chosen and its
     * address is resolved directly; otherwise the reverse-geocode runs 500 ms later unless another
     * camera move cancels it.
     */
    @Override
    public void onCameraChangeFinish(final CameraPosition cameraPosition) {
        if (cameraPosition != null && cameraPosition.target != null) {

            if (EnvConfig.IS_DEBUG) {
                UCARDebug.Info("MAP", "onCameraChangeFinish");
                UCARDebug.Info("MAP", "zoom == " + cameraPosition.zoom);
            }
            if (lastTarget_onCamerChangeFinish == null
                    || (lastTarget_onCamerChangeFinish.latitude != cameraPosition.target.latitude
                    || lastTarget_onCamerChangeFinish.longitude != cameraPosition.target.longitude || needMove)) {
                needMove = false;
                lastTarget_onCamerChangeFinish = cameraPosition.target;
                isPopDescIsRecommend = false;
                float nearestDistance = recommendUpLocation.getNearestDistance(cameraPosition.target);
                // -1 is excluded from both snapping branches, so it falls to the delayed lookup.
                // Example: 8 m away snaps, 0.5 m away is taken as the recommended point, 20 m away
                // is geocoded.
                if (nearestDistance < 15.0f && nearestDistance > 1.0f && nearestDistance != -1) {
                    // 靠近推荐上车点时吸附过去
                    SZZCPoiItem npi = recommendUpLocation.getNearestSZZCPoiItem(cameraPosition.target);
                    LatLng latLng = new LatLng(npi.getiLatitude(), npi.getiLongitude());
                    aMap.animateCamera(CameraUpdateFactory.changeLatLng(latLng));
                } else if (nearestDistance < 1.0f && nearestDistance != -1) {
                    if (!centerMarker.isInfoWindowShown()) {
                        centerMarker.showInfoWindow();
                    }

                    ClientMonitor.event(getActivity(), "H_tddt", new Object[]{});

                    SZZCPoiItem npi = recommendUpLocation.getNearestSZZCPoiItem(cameraPosition.target);
                    isPopDescIsRecommend = true;
                    // Passes the recommended point as lbsPoiItem so its name and address override
                    // those of the previous poiInfo in afterMyCity.
                    requestCityInfo(npi.getiLongitude(), npi.getiLatitude(), poiInfo, npi);
                    if (firstLoadCity != null) {
                        fetchCustomIcons(firstLoadCity.cityId);
                    }
                } else {
                    relocationHandler.postDelayed(new Runnable() {

                        @Override
                        public void run() {
                            requestLocalDetail(cameraPosition.target);
                        }
                    }, 500);
                }
            }
        }
    }

    /**
     * Starts a reverse-geocode of latLng stamped with the current time as task id;
     * OnPoiSearchListenerHasId drops any answer whose id is no longer currentTaskID, so of
     * overlapping requests only the newest updates the screen.
     */
    private void requestLocalDetail(LatLng latLng) {
        if (EnvConfig.IS_DEBUG)
            UCARDebug.Info("FUNC", "requestLocalDetail " + latLng.toString());
        currentTaskID = System.currentTimeMillis();
        // Only the first lookup after creation passes usedTypeFirst; every later lookup passes
        // usedTypeLater.
        if (isFirstUseLBSService) {
            lbsService.regeocode(latLng, usedTypeFirst, poiTypes,
                    new OnPoiSearchListenerHasId(latLng, currentTaskID, isFirstUseLBSService));
            isFirstUseLBSService = false;
        } else {
            lbsService.regeocode(latLng, usedTypeLater, poiTypes,
                    new OnPoiSearchListenerHasId(latLng, currentTaskID, isFirstUseLBSService));
        }
    }

    /**
     * Re-resolves cityInfo from the address only when there is none, its city name is empty, or
     * the city or district differs from the address's. A null result means the point is outside
     * the served cities. The first resolved city becomes firstLoadCity with its id saved to
     * preferences, and the result is saved on the application.
     */
    private void requestCityInfo(double lng, double lat, PoiItem poiItem, SZZCPoiItem lbsPoiItem) {
        if (cityInfo == null
                || (TextUtils.isEmpty(cityInfo.city_name) || !CityCodetools.isSameCity(
                cityInfo.city_name, poiItem.getCityName()))
                || (!CityCodetools.isSameCity(cityInfo.adName, poiItem.getAdName()))) {

            BaseCityInfo cityInfo_City = CityCodetools.getCityCodeFormServiceCity(poiItem
                    .getCityName());
            BaseCityInfo cityInfo_district = CityCodetools.getCityCodeFormServiceCity(poiItem
                    .getAdName());

            this.cityInfo = cityInfo_City;
            // Example: address city C with district D: if D maps to a served city cityInfo becomes
            // D's, otherwise C's, or null if neither maps.
            if (cityInfo_district != null) {
                this.cityInfo = cityInfo_district;
            }
        }
        if (cityInfo == null) {
            afterMyCity(lng, lat, false, poiItem, lbsPoiItem);
        } else {
            // Stored so the next call can compare districts.
            cityInfo.adName = poiItem.getAdName();
            afterMyCity(lng, lat, true, poiItem, lbsPoiItem);
            if (isFirstEntrance) {
                firstLoadCity = cityInfo;
                DataUtils.putPreferences("key_home_first_city_info", firstLoadCity.cityId);
                isFirstEntrance = false;
            }
        }
        PilotApp.getInstance().saveCityInfo(this.cityInfo);

    }

    /**
     * When the map is ready it places the centre marker at the camera target, shows the pop-up
     * unless a move to the fix is pending, starts listening to camera changes and starts location.
     */
    @Override
    public void onMapLoaded() {

        if (EnvConfig.IS_DEBUG)
            UCARDebug.Info("MAP", "onMapLoaded");
        if (aMap.getCameraPosition() != null) {
            updateCenterPop(aMap.getCameraPosition().target);
        }
        if (!isMoveToLoction && centerMarker != null && !centerMarker.isInfoWindowShown()) {
            centerMarker.showInfoWindow();
        }

        // No camera listener is set before this, so camera moves before load start no lookup.
        aMap.setOnCameraChangeListener(MainMapFragment.this);
        this.activate();
    }

    /**
     * Adds car markers near the centre and, on the first call only, animates the camera to fit
     * them. The loop stops at the first car farther than 2500 m from the centre or once carNumber
     * markers are placed. The bounds are then widened to be symmetric about the centre, so the
     * centre stays in the middle of the fitted view.
     */
    private void addOverlays(double centerLon, double centerLat, NearByCarList nbclist) {

        if (nbclist != null && nbclist.items != null && nbclist.items.size() > 0) {
            // 减少车辆显示，判断距离，+数量
            LatLng centerLatlon = new LatLng(centerLat, centerLon);
            LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
            int count = 0;
            MarkerOptions mo = null;
            for (NearByCarList.item mItemList : nbclist.items) {

                mo = new MarkerOptions().position(mItemList.latLng);
                mo.anchor(0.5f, 0.5f);
                if (indexCarBD == null) {
                    mo.icon(BitmapDescriptorFactory.fromResource(2130837672));
                } else {
                    mo.icon(indexCarBD);
                }

                // Checked after the options are built, so mo may describe the car that ended the
                // loop; only its icon height is used later.
                if (AMapUtils.calculateLineDistance(centerLatlon, mItemList.latLng) > 2500
                        || count >= nbclist.carNumber) {
                    break;
                }
                markerList.add(aMap.addMarker(mo));

                if (isCameraRangeSet)
                    boundsBuilder.include(mItemList.latLng);
                count++;
            }
            if (isCameraRangeSet) {

                boundsBuilder.include(centerLatlon);
                LatLngBounds fullbounds = boundsBuilder.build();
                // These hold the gaps from the centre to the north and south edges (latitude) and
                // to the east and west edges (longitude). Example: centre latitude 30.00 with
                // bounds from 29.99 to 30.02 gives gaps 0.02 and 0.01, so the south edge is pushed
                // out to 29.98.
                double eastDistance = Math.abs((fullbounds.northeast.latitude - centerLatlon.latitude));
                double eastDistance1 = Math.abs((fullbounds.northeast.longitude - centerLatlon.longitude));
                double westDistance = Math.abs((fullbounds.southwest.latitude - centerLatlon.latitude));
                double westDistance1 = Math.abs((fullbounds.southwest.longitude - centerLatlon.longitude));

                double east_x;
                double west_x;
                double east_y;
                double west_y;

                // 以中心点为对称中心扩展范围
                if (eastDistance > westDistance) {
                    east_x = fullbounds.northeast.latitude;
                    west_x = fullbounds.southwest.latitude - Math.abs(eastDistance - westDistance);
                } else {
                    east_x = fullbounds.northeast.latitude + Math.abs(eastDistance - westDistance);
                    west_x = fullbounds.southwest.latitude;
                }

                if (eastDistance1 > westDistance1) {
                    east_y = fullbounds.northeast.longitude;
                    west_y = fullbounds.southwest.longitude - Math.abs(eastDistance1 - westDistance1);
                } else {
                    east_y = fullbounds.northeast.longitude + Math.abs(eastDistance1 - westDistance1);
                    west_y = fullbounds.southwest.longitude;
                }

                LatLng northeast = new LatLng(east_x, east_y);
                LatLng southwest = new LatLng(west_x, west_y);

                boundsBuilder.include(northeast);
                boundsBuilder.include(southwest);
                LatLngBounds bounds = boundsBuilder.build();
                // Padding in pixels: the car icon's height, or 20 when no options were built.
                int height = 20;
                if (mo != null) {
                    height = mo.getIcon().getHeight();
                }

                CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(bounds, height);
                // Temporary listener for the fitting animation: it hides the pop-up while moving,
                // re-anchors and shows it at the end, then restores the fragment as listener, so
                // the fit starts no lookup.
                aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {

                    @Override
                    public void onCameraChangeFinish(CameraPosition cameraPosition) {
                        if (centerMarker != null && centerMarker.isVisible()) {
                            updateCenterPop(cameraPosition.target);
                            // 显示弹出 文字
                            centerMarker.showInfoWindow();
                        }
                        aMap.setOnCameraChangeListener(MainMapFragment.this);
                    }

                    @Override
                    public void onCameraChange(CameraPosition cameraPosition) {
                        if (centerMarker.isVisible()) {
                            centerMarker.hideInfoWindow();
                        }
                    }
                });

                aMap.animateCamera(cu);
            }
        }

        // Cleared even when no car was placed, so later results never move the camera.
        if (isCameraRangeSet) {
            isCameraRangeSet = false;
        }
        centerMarker.setToTop();
    }

    /**
     * Removes every car marker from the map and empties the list.
     */
    private void clearMarkers() {

        for (Marker marker : markerList) {
            marker.remove();
        }
        markerList.clear();

    }

    /**
     * 中心点标记跳动动画
     */
    public void jumpPoint(Marker marker, final AnimFinishListener listener) {
        // Lifts the centre marker from its screen point and drops it back, one step every 16 ms.
        // Heights are 70 px times the decelerating curve 1 - (1 - x)^2 at x = 0, 0.2 ... 1, giving
        // 0, 25, 44, 58, 67 and 70 px; the peak is drawn twice, the steps then repeat downwards,
        // and the marker is put back exactly on its start before the listener runs.
        final Handler handler = new Handler();
        final Point point = aMap.getProjection().toScreenLocation(marker.getPosition());
        status = 0;
        index = 0;
        lastOffset = 0;
        Interpolator interpolator = new DecelerateInterpolator();
        for (int i = 0; i < mXValues.length; i++) {
            mYValues[i] = interpolator.getInterpolation(mXValues[i]);
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                // status 0 上升，1 下落
                lastOffset = (int) (mYValues[index] * offset);
                if (status == 0) {
                    if (index < mYValues.length - 1) {
                        index++;
                    } else {
                        status = 1;
                    }
                } else {
                    if (index > 0) {
                        index--;
                    } else {
                        centerMarker.setPositionByPixels(point.x, point.y);
                        if (listener != null)
                            listener.onAnimFinish();
                        return;
                    }
                }
                centerMarker.setPositionByPixels(point.x, point.y - lastOffset);
                handler.postDelayed(this, 16);
            }
        });
    }

    /**
     * Forwards non-empty LBS service logs to the monitor; onCreateView sets this fragment as the
     * static listener.
     */
    @Override
    public void onSaveLog(String log) {
        if (!TextUtils.isEmpty(log))
            ClientMonitor.addLogMessage(Keys.SZZCMapLBSLog, log);
    }

    /**
     * 设置消息提醒状态
     */
    public void setHasMsg(boolean hasMsg) {
        this.hasMsg = hasMsg;
        refreshMsgLogo();
    }

    /**
     * 刷新消息图标
     */
    private void refreshMsgLogo() {
        // The badge is redrawn only while the left slide is closed; mineIconState is null before
        // initView.
        if (getActivity() != null
                && !((MainMapActivity) getActivity()).getLeftSlideOpened()) {
            if (mineIconState == null) {
                return;
            }

            if (isHasMsg()) {
                mineIconState.setBackgroundResource(2130837940);
            } else {
                mineIconState.setBackgroundResource(2130837939);
            }

        }
    }

    /**
     * 是否有消息
     *
     * @return
     */
    public boolean isHasMsg() {
        return hasMsg;
    }

    /**
     * Fills the location from the city info, then reports it with the recommended point's index.
     */
    private NormalLocation createLocation(BaseCityInfo info) {
        NormalLocation location = new NormalLocation();
        if (info != null) {
            // recIndex is this point's position among the recommended boarding points and
            // subPoiSize their count, both from recommendUpLocation. A null info gives an empty
            // location and sends no event.
            int currentIndex = recommendUpLocation.getCurrentIndex(info.city_lat, info.city_lng);
            location.address = info.poi_address;
            location.name = info.poi_name;
            location.lat = String.valueOf(info.city_lat);
            location.lng = String.valueOf(info.city_lng);
            location.city = info.city_name;
            location.snippet = info.snippet;
            location.district = info.district;
            location.poiCityCode = info.poiCityCode;
            location.recIndex = currentIndex;
            location.subPoiSize = recommendUpLocation.getRecommendUpLocations().size();
            location.poiId = info.poiId;
            location.typeDes = info.typeDes;
            HashMap<String, Object> map = new HashMap<String, Object>();
            map.put(Keys.Recommend_PoiAddress, location.address);
            map.put(Keys.Recommend_StartOrEnd, Keys.Recommend_start);
            map.put(Keys.Recommend_PoiName, location.name);
            map.put(Keys.Recommend_Recommend_Index, String.valueOf(currentIndex));
            map.put(Keys.lat, location.lat);
            map.put(Keys.lon, location.lng);
            map.put(Keys.isLBS, String.valueOf(LBSEngineType.getIntValue(lbsService.getEngine())));
            ClientMonitor.event(getAppContext(), Keys.Recommend_Regeocode, new Object[]{"attributes", map});
        }
        return location;
    }

    /**
     * 创建订单
     *
     * @param item
     */
    private void createSpeedOrder(CustomIconInfo item, boolean checkDuplicate) {
        // Sends an order for a panel button. The async token is kept across attempts until the
        // server answers or reports that it took effect, so a retry of the same order reuses it.
        // The event attributes come from the request plus the current centre.
        lastOrderInfo = item;
        final WaitResultViewModel waitResultViewModel = new WaitResultViewModel(getActivity());
        waitResultViewModel.showLoading = false;
        final CreateOrderData entry = getRequestData(item);
        entry.checkDuplicate = checkDuplicate;

        // Example: two taps before any answer both send the first token; once an answer sets
        // isChangeAsyncToken, the next attempt creates a new one.
        if (isChangeAsyncToken) {
            asyncToken = waitResultViewModel.createAsyncToken(System.currentTimeMillis(), entry);
            isChangeAsyncToken = false;
        }
        waitResultViewModel.setAsyncToken(asyncToken);
        waitResultViewModel.setAsyncTokenListener(new WaitResultViewModel.AsyncTokenListener() {
            @Override
            public void OnAsyncTokenHasEffect() {
                isChangeAsyncToken = true;
            }
        });
        waitResultViewModel.sendRequestCreateOrder(new BaseHttpResponseListener() {

            @Override
            public void onResponseSuccess(BaseViewModel baseViewModel) {
                isChangeAsyncToken = true;
                if (baseViewModel.getErrno() == WaitResultViewModel.ERRNO_DUPLICATE_ORDER) {
                    showDuplicateOrderDialog(baseViewModel.getErrmsg());
                }
            }
        }, entry);

        // 上报埋点统计
        HashMap<String, String> eventAttributes = new HashMap<String, String>();
        eventAttributes.put(Keys.upCityId, entry.startCityId);
        eventAttributes.put(Keys.downCityId, entry.endCityId);
        eventAttributes.put(Keys.upCityCode, entry.startCityCode);
        eventAttributes.put(Keys.downCityCode, entry.endCityCode);
        eventAttributes.put(Keys.upLat, entry.startlatitude);
        eventAttributes.put(Keys.upLon, entry.startlongitude);
        eventAttributes.put(Keys.downLat, entry.endlatitude);
        eventAttributes.put(Keys.downLon, entry.endlongitude);
        eventAttributes.put(Keys.downName, entry.endPoint);
        eventAttributes.put(Keys.downDetail, entry.endPositionDetail);
        eventAttributes.put(Keys.upName, entry.startpoint);
        eventAttributes.put(Keys.upDetail, entry.startPositionDetail);
        eventAttributes.put(Keys.isLBS,
                String.valueOf(LBSEngineType.getIntValue(SZZCMapLBSService
                        .getEngine(getActivity()))));

        eventAttributes.put(Keys.startRecIndex, "" + entry.startRecIndex);
        eventAttributes.put(Keys.startPOIId, entry.startPOIId);
        eventAttributes.put(Keys.endPOIId, entry.endPOIId);
        // createLocation also sends its own recommended-point event.
        if (cityInfo != null) {
            eventAttributes.put(Keys.upDistrict, cityInfo.district);

            NormalLocation normalLocation = createLocation(cityInfo);

            if (normalLocation != null) {
                if (!TextUtils.isEmpty(normalLocation.lat))
                    eventAttributes.put("Locationlat", normalLocation.lat);
                if (!TextUtils.isEmpty(normalLocation.lng))
                    eventAttributes.put("Locationlon", normalLocation.lng);
                eventAttributes
                        .put("LocationCount", "" + normalLocation.subPoiSize);
            }

            if ("1".equals(item.sisGps)) {
                eventAttributes.put("uptype", cityInfo.typeDes);
            }
        }
        ClientMonitor.event(getActivity(), "H_dzsy_tjdd", new Object[]{"attributes", eventAttributes});
    }

    private CreateOrderData getRequestData(CustomIconInfo item) {
        // Maps the button onto a service type 14 order; the order time is formatted from the
        // application's booking time.
        CreateOrderData entry = new CreateOrderData();
        entry.driver_message = item.sdriverMessage;
        entry.serviceType = "14";

        entry.isRidingSMS = item.sisPassengerSms;

        entry.riding = item.spassengerName;
        // The phone is sent without plus signs, and a missing country code becomes "86".
        entry.ridingTel = item.spassengerMobile.replace("+", "");
        if (TextUtils.isEmpty(item.spassengerCountryCode)) {
            entry.countryCode = "86";// 默认配置
        } else {
            entry.countryCode = item.spassengerCountryCode;
        }

        entry.carTypeId = TextUtils.isEmpty(item.sestimateCarType) ? "2"
                : item.sestimateCarType;
        entry.orderTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(PilotApp.getInstance()
                .getBookOrderTime_noCallingAfter().getTime());
        entry.estimateDistance = item.distance;
        entry.startCityId = item.sstartCityId;
        entry.startlatitude = item.sestimateBoardLat;
        entry.startlongitude = item.sestimateBoardLon;
        entry.startpoint = item.sestimateBoardPosition;
        entry.startPositionDetail = item.sestimateBoardPositionDetail;
        entry.endCityId = item.sendCityId;
        entry.endlatitude = item.sestimateOffLat;
        entry.endlongitude = item.sestimateOffLon;
        entry.endPoint = item.sendPosition;
        entry.endPositionDetail = item.sendPositionDetail;
        entry.speedyOrderType = item.stype;
        if ("4".equals(item.stype)) {// 营销类
            entry.speedyOrderId = item.smarketingId;
        } else if ("5".equals(item.stype)) {// 优惠券ID
            entry.speedyOrderId = item.speedyId;
        }
        return entry;
    }

    /**
     * Confirming, with the YES tag, resends lastOrderInfo with checkDuplicate false so the
     * duplicate check is skipped; any other button does nothing here.
     */
    private void showDuplicateOrderDialog(String content) {
        SZZCAlertDiaLogDto szzcAlertDiaLogDto = SZZCAlertDiaLogDto.createOneTitleTwoButton(content,
                getString(2131034260),
                getString(2131035124));

        checkDuplicateDialog = new SZZCAlertDiaLog().alertDialog(getActivity(), szzcAlertDiaLogDto,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ("YES".equals(v.getTag())) {
                            ClientMonitor.event(getActivity(), "HF_qdzxd", new Object[]{});
                            createSpeedOrder(lastOrderInfo, false);
                        }
                    }
                });
    }

    /**
     * 显示无GPS提示
     */
    private void showLocationTip() {
        // Two-button GPS dialog; only the button tagged ONCLICK_RIGHT_LEFTBTN opens location
        // settings.
        SZZCAlertDiaLogDto szzcOneTitleOneBtnDto = SZZCAlertDiaLogDto
                .createOneTitleOneDescTwoStyle2Button(getString(2131034525),
                        getString(2131034526), getString(2131034138),
                        getString(2131034154));
        noGPSDialog = new SZZCAlertDiaLog().alertDialog(getActivity(), szzcOneTitleOneBtnDto, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getTag().equals(SZZCAlertDiaLog.ONCLICK_RIGHT_LEFTBTN)) {
                    // 去提示语开启location
                    gotoLocationSetting();
                }
            }
        });

        // The description view is laid out again below another view of the dialog, with equal
        // left, top and right margins and no bottom margin.
        TextView desc = (TextView) noGPSDialog.getWindow().findViewById(2131493454);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(getActivity().getResources().getDimensionPixelSize(2131166307),
                getActivity().getResources().getDimensionPixelSize(2131166307),
                getActivity().getResources().getDimensionPixelSize(2131166307),
                0);
        params.addRule(RelativeLayout.BELOW, 2131493453);
        desc.setLayoutParams(params);
    }

    /**
     * 打开Location Setting
     */

    private void gotoLocationSetting() {
        // Result 10223 has no branch in onActivityResult; a device without this settings screen
        // gets a toast instead.
        try {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            if (isAdded())
                startActivityForResult(intent, 10223);
        } catch (ActivityNotFoundException e) {
            if (getActivity() != null && getActivity() instanceof BaseActivity) {
                ((BaseActivity) getActivity()).showToast("请您在设置中打开Gps定位");
            }
        }
    }

    /**
     * Parses "key:version,key:version" into a map. Example: "a:3,b:7" gives {a=3, b=7}; a pair
     * without a colon is skipped, and an empty version between two colons becomes -1. Empty input
     * gives an empty map.
     */
    private Map<String, Long> getSavedVersion(String old) {
        Map<String, Long> resultMap = new HashMap<String, Long>();
        if (!TextUtils.isEmpty(old)) {
            String[] arr = old.split(",");
            if (arr != null && arr.length > 0) {
                for (String str : arr) {
                    String[] mapStr = str.split(":");
                    if (mapStr != null && mapStr.length > 1)
                        resultMap.put(mapStr[0], TextUtils.isEmpty(mapStr[1]) ? -1L : Long
                                .parseLong(mapStr[1]));
                }
            }
        }

        return resultMap;
    }

    /**
     * Versions are kept separately for new and old members under two preference keys.
     */
    private String getSavedVersionString(boolean isNewMember_tmp) {
        if (isNewMember_tmp)
            return DataUtils.getPreferences("key_mall_new_member_version", "");
        else
            return DataUtils.getPreferences("key_mall_old_member_version", "");
    }

    /**
     * 礼物图片有新的或版本更新时显示红点
     */
    private void checkShowGiftRed(List<PromotionImageDto> list, Map<String, Long> map) {
        // Images are keyed by the MD5 of their URL. The dot shows when any image is missing from
        // the map or has a higher version, with an empty version counting as -1; with no images or
        // an empty map it stays off. Example: map {k=2} and image k at version 3 show it.
        boolean showRed = false;
        if (list != null && list.size() > 0 && map != null && map.size() > 0) {
            for (PromotionImageDto dto : list) {
                String key = MD5.MD5Encode(dto.getImageUrl());
                if (!map.containsKey(key)) {
                    showRed = true;
                    break;
                }
                long version = TextUtils.isEmpty(dto.getVersion()) ? -1L : Long.parseLong(dto.getVersion());
                if (version > map.get(key).longValue()) {
                    showRed = true;
                    break;
                }
            }
        }
        if (showRed) {
            giftDoor.setBackgroundResource(2130837937);
        } else {
            giftDoor.setBackgroundResource(2130837936);
        }
    }

    /**
     * Posted through myHandler by waitShowMall. For an open promotion it auto-opens the mall only
     * when the member type's timestamp is newer than the stored one, then stores both timestamps,
     * so each timestamp opens the mall at most once. Example: stored 100 and received 120 opens it
     * and stores 120; a later 120 does not.
     */
    private void showMall() {
        if (isChecked && mPromotionDto != null) {
            UCARDebug.Log("showMallLock", "showMall isStatusOpen " + mPromotionDto.isStatusOpen());
            if (mPromotionDto.isStatusOpen()) {// 表示该礼物现在是开启状态
                if (mPromotionDto.isNewMember()) {// 是否是新用户
                    if (mPromotionDto.getNewMemberTs() > DataUtils.getPreferences("key_mall_new_member_ts", 0L)) {
                        ClientMonitor.event(getAppContext(), Keys.isShowAd, new Object[0]);

                        removeClosePanelMsg();
                        Intent intent = new Intent(getActivity(), MallActivity.class);
                        intent.putExtra("auto", true);
                        intent.putExtra("promotion_dto", mPromotionDto);
                        getActivity().startActivityForResult(intent, 10020);
                    } else {
                        startMapIconGuide();
                    }
                } else {
                    if (mPromotionDto.getOldMemberTs() > DataUtils.getPreferences("key_mall_old_member_ts", 0L)) {
                        Intent intent = new Intent(getActivity(), MallActivity.class);
                        intent.putExtra("auto", true);
                        intent.putExtra("promotion_dto", mPromotionDto);
                        getActivity().startActivityForResult(intent, 10020);
                    } else {
                        startMapIconGuide();
                    }
                }

                DataUtils.putPreferences("key_mall_new_member_ts", mPromotionDto.getNewMemberTs());
                DataUtils.putPreferences("key_mall_old_member_ts", mPromotionDto.getOldMemberTs());
            } else {
                //开启首页引导
                startMapIconGuide();
            }
        }

    }

    private void startMapIconGuide() {
    }

    /**
     * 判断是否有需要支付订单
     */
    private void checkNeedPay() {
        // Shows a dialog with the server's status text when that text is non-empty, unless one is
        // already showing; its button only dismisses it.
        final NeedPayViewModel needPayViewModel = new NeedPayViewModel(getActivity());
        needPayViewModel.sendRequest(new BaseHttpResponseListener() {
            @Override
            public void onResponseSuccess(BaseViewModel baseViewModel) {

                if (checkNeedPayDialog != null && checkNeedPayDialog.isShowing()) {
                    return;
                }
                if (!TextUtils.isEmpty(needPayViewModel.StatusDescription)) {
                    SZZCAlertDiaLogDto szzcOneTitleTwoBtnDto = SZZCAlertDiaLogDto
                            .createOneTitleTwoButton(needPayViewModel.StatusDescription,
                                    getString(2131034260),
                                    getString(2131035124));

                    checkNeedPayDialog = new SZZCAlertDiaLog().alertDialog(getActivity(),
                            szzcOneTitleTwoBtnDto, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (checkNeedPayDialog != null)
                                        checkNeedPayDialog.dismiss();
                                }
                            });
                }
            }
        });
    }

    /**
     * Clears isChecked before fetching so a waitShowMall started now waits for this answer;
     * success and login failure alike mark the check done and wake the waiter.
     */
    private void checkHaveNew() {
        UCARDebug.Log("showMallLock checkHaveNew");
        isChecked = false;
        PromotionSingleDataManager.getInstance().getPromotionSingleData(0,
                new PromotionSingleDataManager.IPromotionSingleData() {
                    @Override
                    public void onSingleDataSuccess(PromotionDto dto) {
                        if (EnvConfig.IS_DEBUG)
                            UCARDebug.Log("showMallLock", "onSingleDataSuccess");
                        mPromotionDto = dto;
                        if (dto != null && dto.isStatusOpen()) {
                            checkShowGiftRed(dto.getImageList(),
                                    getSavedVersion(getSavedVersionString(dto.isNewMember())));
                        }
                        isChecked = true;
                        notifyShowMall();
                    }

                    @Override
                    public void loginFaild() {
                        if (EnvConfig.IS_DEBUG)
                            UCARDebug.Log("showMallLock", "onSingleDataSuccess loginFaild");
                        isChecked = true;
                        notifyShowMall();
                    }
                });
    }

    private void resetShowMallLock() {
        isLockReseted = true;
        notifyShowMall();
    }

    /**
     * 等待礼物数据检查完成后显示礼物推荐
     */
    public void waitShowMall() {
        // Waits on a background thread so the main thread is not blocked; the loop checks both
        // flags again after each wake-up, so a wake-up with neither set keeps waiting.
        new Thread() {

            public void run() {
                synchronized (LOCK) {
                    while (!isChecked && !isLockReseted) {
                        try {
                            LOCK.wait();
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
                // A reset consumes itself and skips the mall.
                if (isLockReseted) {
                    isLockReseted = false;
                    return;
                }
                // Copied locally because onDestroy may null the field at any time.
                Handler handler = myHandler;
                if (handler != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showMall();
                        }
                    });
                }
            }
        }.start();
    }

    /**
     * Wakes every thread waiting on LOCK, from a new thread so the caller never blocks on the
     * monitor.
     */
    private void notifyShowMall() {
        new Thread() {

            public void run() {
                synchronized (LOCK) {
                    LOCK.notifyAll();
                }
            }
        }.start();
    }

    /**
     * Starts continuous high-accuracy location every 20 s with address data and active Wi-Fi scans
     * and with mock locations off, creating the client only when deactivate has discarded the
     * previous one; calling it while running calls startLocation again.
     */
    public void activate() {
        if (EnvConfig.IS_DEBUG) UCARDebug.Info("MAP", "activate");
        isMapDeactivate = false;
        if (mAMapLocationManager == null) {
            mAMapLocationManager = new AMapLocationClient(getAppContext());
            mAMapLocationManager.setLocationListener(this);
            AMapLocationClientOption mLocationOption = new AMapLocationClientOption();
            // 设置定位模式为高精度模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 是否返回地址信息
            mLocationOption.setNeedAddress(true);
            // 是否单次定位
            mLocationOption.setOnceLocation(false);
            // 是否获取当前WIFI扫描结果
            mLocationOption.setWifiActiveScan(true);
            // 是否允许模拟位置
            mLocationOption.setMockEnable(false);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(20 * 1000);

            // 给定位客户端对象设置定位参数
            mAMapLocationManager.setLocationOption(mLocationOption);
        }
        mAMapLocationManager.startLocation();
    }

    /**
     * Stops and destroys the client; the next activate builds a new one.
     */
    public void deactivate() {
        if (EnvConfig.IS_DEBUG) UCARDebug.Info("MAP", "deactivate");
        isMapDeactivate = true;
        if (mAMapLocationManager != null) {
            mAMapLocationManager.stopLocation();
            mAMapLocationManager.onDestroy();
        }
        mAMapLocationManager = null;
    }

    /**
     * 清理旋转动画
     */
    private void clearTimeAnim() {
        if (index_time_img != null) {
            index_time_img.clearAnimation();
        }
    }

    /**
     * True when any network the connectivity service reports is in CONNECTED state; false with no
     * service or no networks.
     */
    public boolean isNetworkAvailable() {
        boolean result = false;
        ConnectivityManager mConnectivityManager = (ConnectivityManager) PilotApp.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] netInfoArray = mConnectivityManager.getAllNetworkInfo();
            if (netInfoArray != null && netInfoArray.length > 0) {
                for (int i = 0; i < netInfoArray.length; i++) {
                    if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {// 判断当前网络状态是否为连接状态
                        result = true;
                        break;
                    }

                }

            }
        }
        return result;
    }

    /**
     * Ignores taps that SystemWrapperUtil counts as too fast, then dispatches by view id.
     */
    @Override
    public void onClick(View v) {
        if (!SystemWrapperUtil.isFastClick()) {
            switch (v.getId()) {
                case 2131493205:
                    // Locate button: warns when GPS is off, replays onCameraChange to hide the
                    // pop-up and cancel pending lookups, then centres on the stored fix, or on the
                    // default point when its coordinates are zero; with no fix yet it marks the
                    // next fix to centre. Location is started again in every case.
                    ClientMonitor.event(getActivity(), "H_wdzb", new Object[]{});

                    try {
                        if (!GpsUtils.isOPen()) {
                            showLocationTip();
                        }
                    } catch (NullPointerException e) {

                    }
                    // 手动的还是需要响应
                    if (aMap.getCameraPosition() != null
                            && aMap.getCameraPosition().target != null) {
                        onCameraChange(aMap.getCameraPosition());
                    }

                    if (getAppContext().location != null) {
                        LatLng position = DEFAULT_LATLNG;// 点击的时候，如果没有定位，就在天安门附近转转
                        if (getAppContext().location.getLatitude() != 0
                                && getAppContext().location.getLongitude() != 0) {
                            position = new LatLng(getAppContext().location.getLatitude(),
                                    getAppContext().location.getLongitude());
                        }
                        aMap.animateCamera(CameraUpdateFactory.changeLatLng(position));
                    } else {
                        isMoveToLoction = true;// 点击按钮之后，定位到自己当前位置
                    }
                    activate();
                    break;
                case 2131493343: {//礼物盒
                    ClientMonitor.event(getActivity(), "H_gg", new Object[]{});
                    Intent intent = new Intent(getActivity(), MallActivity.class);
                    // Result 10020 updates the viewed-image versions.
                    getActivity().startActivityForResult(intent, 10020);
                    break;
                }
                case 2131493737://个人中心
                    // A logged-in user gets the side menu; otherwise login runs with result 10010.
                    if (getActivity() instanceof MainMapActivity) {
                        if (getAppContext().isLogin()) {
                            ClientMonitor.event(getActivity(), "H_wd", new Object[]{});
                            ((MainMapActivity) getActivity()).openLeftSlide();
                        } else {
                            Intent intent = new Intent(getActivity(), LoginActivity.class);
                            getActivity().startActivityForResult(intent, 10010);
                        }
                    }

                    break;
                case 2131493743:
                    if (getActivity() instanceof MainMapActivity) {
                        // The meeting and charter icons need a resolved city; the activity makes
                        // the request itself.
                        if (cityInfo != null && cityInfo.cityId != null) {
                            ((MainMapActivity) getActivity()).requestMeetInvitations(false);
                        } else {
                            ((MainMapActivity) getActivity()).showToast(getString(2131034277));
                        }
                    }
                    break;
                case 2131493744:
                    if (getActivity() instanceof MainMapActivity) {
                        if (cityInfo != null && cityInfo.cityId != null) {
                            ((MainMapActivity) getActivity()).requestPartyCarUse(false, false);
                        } else {
                            ((MainMapActivity) getActivity()).showToast(getString(2131034277));
                        }
                    }
                    break;
                case 2131493745:
                    if (getActivity() instanceof MainMapActivity) {
                        ClientMonitor.event(getAppContext(), "HF_ck2", new Object[]{});
                        ((MainMapActivity) getActivity()).resumeServingOrder(servingOrderInfo);
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Uses the city under the current centre.
     */
    public void onResultTurn(int type) {
        onResultTurn(type, cityInfo);
    }

    /**
     * Types 7, 13 and 14 pick the booking screen and server item; the city and a boarding location
     * built from it by createLocation are always added.
     */
    public void onResultTurn(int type, BaseCityInfo info) {
        Intent intent = new Intent();
        switch (type) {
            case 7: {
                intent.setClass(getActivity(), FlightActivity.class);
                DriveServer.ServerItem serverItem = new DriveServer.ServerItem();
                serverItem.name = getString(2131034195);
                serverItem.type = "7";
                intent.putExtra("server_info", serverItem);
                break;
            }
            case 13: {
                intent.setClass(getActivity(), BookCarActivity.class);
                DriveServer.ServerItem serverItem = new DriveServer.ServerItem();
                serverItem.name = getString(2131034248);
                serverItem.type = "13";
                intent.putExtra("server_info", serverItem);
                break;
            }
            case 14: {
                intent.setClass(getActivity(), BookCarActivity.class);
                DriveServer.ServerItem serverItem = new DriveServer.ServerItem();
                serverItem.name = getString(2131034426);
                serverItem.type = "14";
                intent.putExtra("server_info", serverItem);
                break;
            }
            default:
                break;
        }
        intent.putExtra("city_info", info);
        intent.putExtra("upLocation", createLocation(info));
        startActivity(intent);
    }

    public void removeClosePanelMsg() {
        if (closePanelHanler != null)
            closePanelHanler.removeCallbacksAndMessages(null);
    }

    /**
     * Logged out always shows the plain badge; logged in shows the marked one when there are
     * messages or an unshared order.
     */
    public void refreshMineIcon() {
        if (mineIconState != null)
            if (!getAppContext().isLogin()) {
                // 没登录
                mineIconState.setBackgroundResource(2130837939);
            } else {

                if (hasMsg || hasUnShareOrder) {
                    mineIconState
                            .setBackgroundResource(2130837940);
                } else {
                    mineIconState.setBackgroundResource(2130837939);
                }

            }
    }

    /**
     * 刷新我的按钮
     */
    private void requestUpdateMineIcon() {
        // Request without loading or toast, sent with the stored mall code; only a success redraws
        // the badge, using the flags already held.
        final IndexBannerVM indexBannerVM = new IndexBannerVM(getActivity());
        indexBannerVM.showLoading = false;
        indexBannerVM.showToast = false;
        indexBannerVM.setParmas(DataUtils.getPreferences("key_mall_code", 0));
        indexBannerVM.sendRequest(new BaseHttpResponseListener() {
            @Override
            public void onResponseSuccess(BaseViewModel baseViewModel) {
                if (indexBannerVM.getErrno() == 0) {
                    refreshMineIcon();
                }
            }
        });
    }

    /**
     * 检查是否有未完成订单
     */
    public void checkResumeOrder() {
        // Shows the bar with the order's warning text only on errno 0 with isShow equal to 1; any
        // other answer, or a logged-out user, hides it.
        if (getAppContext().isLogin()) {
            checkOrderViewModel.showLoading = false;// 查询是否有未完成订单不用显示loading
            checkOrderViewModel.showToast = false;
            checkOrderViewModel.sendRequest(new BaseHttpResponseListener() {

                @Override
                public void onResponseSuccess(BaseViewModel baseViewModel) {
                    if (checkOrderViewModel.getErrno() == 0 && (checkOrderViewModel.isShow == 1)) {
                        presentOrderLayout.setVisibility(View.VISIBLE);
                        servingOrderInfo = checkOrderViewModel.getServerOrderEntry();
                        presentOrderDes.setText(servingOrderInfo.LastOrderWarning);
                    } else {
                        presentOrderLayout.setVisibility(View.GONE);
                    }
                }

            });
        } else {
            presentOrderLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 是否显示见面接送信息
     *
     * @param isVisibility
     */
    public void setMeetingCarIconVisibility(boolean isVisibility) {
        if (isVisibility) {
            meetingCarIcon.setVisibility(View.VISIBLE);
        } else {
            meetingCarIcon.setVisibility(View.GONE);
        }

    }

    /**
     * 是否显示包车出行信息
     *
     * @param isVisibility
     */
    public void setPartyCarIconVisibility(boolean isVisibility) {
        if (isVisibility) {
            partyCarIcon.setVisibility(View.VISIBLE);
        } else {
            partyCarIcon.setVisibility(View.GONE);
        }

    }

    /**
     * 刷新是否显示见面接送信息
     */
    public void checkMeetInvitations() {
        // A logged-out user never sees the meeting icon; otherwise the server's isShow decides.
        if (getAppContext().isLogin()) {
            final MeetingCarInvitationsVM meetingCarInvitationsVM = new MeetingCarInvitationsVM(getActivity());
            meetingCarInvitationsVM.showLoading = false;
            meetingCarInvitationsVM.showToast = false;
            meetingCarInvitationsVM.sendRequest(new BaseHttpResponseListener() {
                @Override
                public void onResponseSuccess(BaseViewModel baseViewModel) {
                    if (meetingCarInvitationsVM.isShow()) {
                        setMeetingCarIconVisibility(true);
                    } else {
                        setMeetingCarIconVisibility(false);
                    }
                }
            });
        } else {
            setMeetingCarIconVisibility(false);
        }
    }

    /**
     * 刷新是否显示包车出行信息
     */
    public void checkPartyCarUse() {
        // A logged-out user never sees the charter icon; otherwise the server's isShow decides.
        if (getAppContext().isLogin()) {
            final PartyCarUseVM partyCarUseVM = new PartyCarUseVM(getActivity());
            partyCarUseVM.showLoading = false;
            partyCarUseVM.showToast = false;
            partyCarUseVM.sendRequest(new BaseHttpResponseListener() {
                @Override
                public void onResponseSuccess(BaseViewModel baseViewModel) {
                    if (partyCarUseVM.isShow()) {
                        setPartyCarIconVisibility(true);
                    } else {
                        setPartyCarIconVisibility(false);
                    }
                }
            });
        } else {
            setPartyCarIconVisibility(false);
        }
    }

    public void setMineIconState(boolean mineIconState) {
    }

}
