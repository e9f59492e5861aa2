/*
 * Subclasses supply getPath and may override getParams and parseData. sendRequest adds the user
 * id, shows a loading dialog and POSTs the request. Then, on the main thread, it closes the
 * dialog, records errno and errmsg, parses data only on success, toasts an error and tells the
 * listener. The static post and json helpers are also used directly by the map and promotion code.
 * post reports transport failures and non-JSON bodies as errno -1, so callers read one reply shape
 * either way.
 */
package com.lorvalix.base.viewmodel;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.lorvalix.base.application.PilotApp;
import com.lorvalix.base.config.EnvConfig;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;

/**
 * One app-server request: POSTs getParams() as JSON, plus "userId" when signed in, to
 * EnvConfig.getAppServerUrl() + getPath(). The reply is {"errno":..,"errmsg":..,"data":..};
 * errno -1 means the server could not be reached or did not answer in JSON.
 */
public abstract class BaseViewModel {

    /** Receives a reply object on the main thread. */
    public interface Reply {
        void on(JSONObject reply);
    }

    protected final Context context;
    public boolean showLoading = true;
    public boolean showToast = true;
    /**
     * These hold the latest reply's result; read them only after the listener fires, since they
     * are set on the main thread.
     */
    private int errno;
    private String errmsg;

    public BaseViewModel(Context context) {
        this.context = context;
    }

    public int getErrno() {
        return errno;
    }

    public String getErrmsg() {
        return errmsg;
    }

    protected abstract String getPath();

    protected JSONObject getParams() {
        return null;
    }

    /** Reads the reply's data; called only when errno is 0. */
    protected void parseData(Object data) {
    }

    public void sendRequest(final BaseHttpResponseListener listener) {
        JSONObject params = getParams();
        // A subclass with no params still sends a JSON object, so userId can be added; that userId
        // replaces any userId the subclass put in.
        if (params == null) params = new JSONObject();
        PilotApp app = PilotApp.getInstance();
        if (app != null && app.isLogin()) {
            try {
                params.put("userId", app.getAccount().id);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        ProgressDialog dialog = null;
        // A finishing activity or a non-activity context gets no dialog, because ProgressDialog
        // needs a live activity window.
        if (showLoading && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = ProgressDialog.show(context, null, "加载中…");
        }
        final ProgressDialog loading = dialog;
        post(EnvConfig.getAppServerUrl() + getPath(), params, new Reply() {
            @Override
            public void on(JSONObject reply) {
                if (loading != null && loading.isShowing()) loading.dismiss();
                errno = reply.optInt("errno", -1);
                // isNull is true for both a missing and a JSON-null errmsg, which become "" so the
                // toast below is skipped.
                errmsg = reply.isNull("errmsg") ? "" : reply.optString("errmsg");
                if (errno == 0) parseData(reply.opt("data"));
                if (errno != 0 && showToast && !TextUtils.isEmpty(errmsg)) {
                    Toast.makeText(context, errmsg, Toast.LENGTH_SHORT).show();
                }
                // The listener runs on success and failure alike and must check getErrno itself.
                if (listener != null) listener.onResponseSuccess(BaseViewModel.this);
            }
        });
    }

    /** A JSON object from alternating names and values. */
    public static JSONObject json(Object... namesAndValues) {
        Map<String, Object> m = new HashMap<String, Object>();
        // A trailing name with no value is dropped, and a repeated name keeps its last value; each
        // name must be a String or the cast throws.
        for (int i = 0; i + 1 < namesAndValues.length; i += 2) {
            m.put((String) namesAndValues[i], namesAndValues[i + 1]);
        }
        return new JSONObject(m);
    }

    /**
     * POSTs body to url on a background thread and hands the reply to done on the main thread;
     * a failure is handed over as {"errno":-1,"errmsg":..}.
     */
    public static void post(final String url, final JSONObject body, final Reply done) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject reply;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
                    // The connect step waits up to 5 s and each read up to 10 s, so a stalled
                    // server ends as errno -1 instead of hanging the thread.
                    c.setConnectTimeout(5000);
                    c.setReadTimeout(10000);
                    c.setDoOutput(true);
                    c.setRequestMethod("POST");
                    c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = c.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    try (InputStream in = c.getInputStream()) {
                        // The \A delimiter makes next() read the whole body as one token. An empty
                        // body throws here and ends as errno -1, as does a status of 400 or more,
                        // where getInputStream throws.
                        reply = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
                    } finally {
                        c.disconnect();
                    }
                } catch (Exception e) {
                    reply = json("errno", -1, "errmsg", "网络连接失败");
                }
                final JSONObject r = reply;
                // Handing the reply over through the main looper lets done touch views and show
                // toasts.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        done.on(r);
                    }
                });
            }
        }).start();
    }
}
