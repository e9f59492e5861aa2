/*
 * Sends a booking to /createOrder with every public field of the stored CreateOrderData, plus an
 * async token that the caller computes with createAsyncToken and sets with setAsyncToken.
 * sendRequestCreateOrder keeps the order so getParams can read it. It also wraps the caller's
 * listener, so a token-used errno reaches the AsyncTokenListener before the caller hears of it.
 */
package com.ixratia.ucar.pilot.viewmodel;

import android.content.Context;

import com.ixratia.ucar.pilot.mode.CreateOrderData;
import com.lorvalix.base.utils.security.MD5;
import com.lorvalix.base.viewmodel.BaseHttpResponseListener;
import com.lorvalix.base.viewmodel.BaseViewModel;

import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Creates an order: POST /createOrder {every CreateOrderData field, asyncToken, userId}. The token
 * makes a resent order idempotent; errno ERRNO_TOKEN_USED says this token was already used.
 * With checkDuplicate, errno ERRNO_DUPLICATE_ORDER says the order repeats an unfinished one.
 */
public class WaitResultViewModel extends BaseViewModel {

    public static final int ERRNO_TOKEN_USED = 1010;
    public static final int ERRNO_DUPLICATE_ORDER = 1011;

    public interface AsyncTokenListener {
        void OnAsyncTokenHasEffect();
    }

    private String asyncToken;
    private AsyncTokenListener tokenListener;
    private CreateOrderData order;

    public WaitResultViewModel(Context context) {
        super(context);
    }

    /** MD5 of the time and the order's start and end places. */
    public String createAsyncToken(long time, CreateOrderData d) {
        // The same time and the same places give the same token. Example: time 1000, start 1,2,A
        // and end 3,4,B hash the text "1000|1,2,A|3,4,B".
        return MD5.MD5Encode(time + "|" + d.startlatitude + "," + d.startlongitude + "," + d.startpoint
                + "|" + d.endlatitude + "," + d.endlongitude + "," + d.endPoint);
    }

    public void setAsyncToken(String asyncToken) {
        this.asyncToken = asyncToken;
    }

    public void setAsyncTokenListener(AsyncTokenListener listener) {
        tokenListener = listener;
    }

    public void sendRequestCreateOrder(final BaseHttpResponseListener listener, CreateOrderData order) {
        // Stored because getParams reads the order when the request is built.
        this.order = order;
        sendRequest(new BaseHttpResponseListener() {
            @Override
            public void onResponseSuccess(BaseViewModel vm) {
                // The token listener is told before the caller's listener runs; any other errno
                // goes only to the caller.
                if (getErrno() == ERRNO_TOKEN_USED && tokenListener != null) tokenListener.OnAsyncTokenHasEffect();
                if (listener != null) listener.onResponseSuccess(vm);
            }
        });
    }

    @Override
    protected String getPath() {
        return "/createOrder";
    }

    @Override
    protected JSONObject getParams() {
        Map<String, Object> m = new HashMap<String, Object>();
        // getFields lists only public fields, so any new public field of CreateOrderData is sent
        // under its Java name.
        for (Field f : CreateOrderData.class.getFields()) {
            try {
                m.put(f.getName(), f.get(order));
            } catch (IllegalAccessException e) {
                // f.get can read these public fields, so this wraps a failure the loop does not
                // expect.
                throw new IllegalStateException(e);
            }
        }
        // Put after the fields, so it would replace a CreateOrderData field with the same name.
        m.put("asyncToken", asyncToken);
        return new JSONObject(m);
    }
}
