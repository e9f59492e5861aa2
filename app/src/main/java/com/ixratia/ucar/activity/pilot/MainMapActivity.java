/*
 * Runs the home screen: it hosts MainMapFragment in main_map_container beside a left menu view,
 * and passes back presses, activity results, message-badge updates and order checks on to that
 * fragment. The menu counts as open when its view is visible. Opening it is refused while
 * slideLocked, which starts true for a logged-out user and is lifted only by closeDrawerSlideLock.
 * The two invitation-style requests share one helper, which shows the server's text in a
 * one-button dialog when the answer asks for it.
 */
package com.ixratia.ucar.activity.pilot;

import android.app.FragmentManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ixratia.ucar.R;
import com.ixratia.ucar.fragment.MainMapFragment;
import com.ixratia.ucar.pilot.mode.ServingOrderEntry;
import com.ixratia.ucar.pilot.viewmodel.PartyCarUseVM;
import com.lorvalix.base.activity.BaseActivity;
import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.mode.BaseCityInfo;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLog;
import com.lorvalix.base.view.dialog.SZZCAlertDiaLogDto;
import com.lorvalix.base.viewmodel.BaseHttpResponseListener;
import com.lorvalix.base.viewmodel.BaseViewModel;
import com.lorvalix.biz.mine.redeem.viewmodel.MeetingCarInvitationsVM;

/** The launcher: the home map fragment and a left side menu, locked while logged out. */
public class MainMapActivity extends BaseActivity {
    private MainMapFragment fragment;
    private View leftMenu;
    private boolean slideLocked;
    private BaseCityInfo localCityInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_map_activity);
        leftMenu = findViewById(R.id.left_menu);
        // Login state is read once here; a login that happens later needs closeDrawerSlideLock to
        // unlock the menu.
        slideLocked = !PilotApp.getInstance().isLogin();
        FragmentManager fm = getFragmentManager();
        // After the activity is recreated, the fragment manager restores the fragment, so look it
        // up first; adding one unconditionally would stack a second map fragment.
        fragment = (MainMapFragment) fm.findFragmentById(R.id.main_map_container);
        if (fragment == null) {
            fragment = new MainMapFragment();
            fm.beginTransaction().add(R.id.main_map_container, fragment).commit();
        }
    }

    /** Runs after onStart, when the fragment's view exists. */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The fragment's content setup needs its view; when there is none yet, the setup is
        // skipped for this creation.
        if (fragment.getView() != null) {
            fragment.initContent();
            fragment.waitShowMall();
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open menu is closed first, then the fragment may consume the press,
        // and only then does the activity handle it, which normally finishes it.
        if (getLeftSlideOpened())
            leftMenu.setVisibility(View.GONE);
        else if (!fragment.onBackPressed())
            super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on so that results for screens the map fragment started reach it.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    public void refreshMsgLogo(boolean hasMsg) {
        fragment.setHasMsg(hasMsg);
    }

    public void requestCheckOrder() {
        fragment.checkResumeOrder();
    }

    public void closeDrawerSlideLock() {
        slideLocked = false;
    }

    public void openLeftSlide() {
        if (!slideLocked)
            leftMenu.setVisibility(View.VISIBLE);
    }

    public boolean getLeftSlideOpened() {
        return leftMenu.getVisibility() == View.VISIBLE;
    }

    public BaseCityInfo getLocalCityInfo() {
        return localCityInfo;
    }

    public void setLocalCityInfo(BaseCityInfo cityInfo) {
        localCityInfo = cityInfo;
    }

    public void requestMeetInvitations(boolean showLoading) {
        MeetingCarInvitationsVM vm = new MeetingCarInvitationsVM(this);
        // Set before sending so the request can use it.
        vm.showLoading = showLoading;
        showWhenAsked(vm);
    }

    public void requestPartyCarUse(boolean showLoading, boolean showToast) {
        PartyCarUseVM vm = new PartyCarUseVM(this);
        vm.showLoading = showLoading;
        vm.showToast = showToast;
        // PartyCarUseVM extends MeetingCarInvitationsVM, so the same helper serves both requests.
        showWhenAsked(vm);
    }

    /** Sends the request and, when the answer has something to show, shows its text. */
    private void showWhenAsked(final MeetingCarInvitationsVM vm) {
        vm.sendRequest(new BaseHttpResponseListener() {
            @Override
            public void onResponseSuccess(BaseViewModel model) {
                // isFinishing keeps a dialog off a screen that is already closing when the answer
                // arrives.
                if (vm.isShow() && !isFinishing())
                    new SZZCAlertDiaLog().alertDialog(MainMapActivity.this, SZZCAlertDiaLogDto
                            .createOneTitleOneButton(vm.showText, getString(R.string.dialog_known)), null);
            }
        });
    }

    /** Opens the serving order's screen. */
    public void resumeServingOrder(ServingOrderEntry entry) {
        // A null entry does nothing; otherwise the order id goes in the "order_id" extra.
        if (entry != null)
            startActivity(new Intent(this, OrderDetailActivity.class).putExtra("order_id", entry.orderId));
    }
}
