// Stand-in for the platform's app server and map server (JSON over HTTP POST), for tests and the start command.
package com.ixratia.ucar.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Answers the app's paths from {@link #data} (standin-data.json), which tests may change. */
public class StandInServer {

    public JSONObject data;
    private final Map<String, JSONObject> last = new HashMap<String, JSONObject>();
    private final List<JSONObject> orders = new ArrayList<JSONObject>();
    private final Set<String> tokens = new HashSet<String>();
    private HttpServer http;

    public StandInServer() throws Exception {
        try (InputStream in = StandInServer.class.getResourceAsStream("standin-data.json")) {
            data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Starts on this port, 0 for any free one. */
    public StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                StandInServer.this.handle(ex);
            }
        });
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public synchronized void set(String key, Object value) throws Exception {
        data.put(key, value);
    }

    /** The body of the last request to this path ("/regeocode", ...), or null. */
    public synchronized JSONObject lastRequest(String path) {
        return last.get(path);
    }

    /** The orders created so far, as sent. */
    public synchronized List<JSONObject> orders() {
        return new ArrayList<JSONObject>(orders);
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath(), out;
        try {
            JSONObject req = new JSONObject(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            synchronized (this) {
                last.put(path, req);
                JSONObject reply = new JSONObject().put("errno", 0).put("errmsg", "");
                answer(path, req, reply);
                out = reply.toString();
            }
        } catch (Exception e) {
            out = "{\"errno\":500,\"errmsg\":" + JSONObject.quote(String.valueOf(e)) + "}";
        }
        byte[] bytes = out.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private void answer(String path, JSONObject req, JSONObject reply) throws Exception {
        final double lat = req.optDouble("lat"), lng = req.optDouble("lng");
        JSONObject d = new JSONObject();
        switch (path) {
            case "/regeocode":
                JSONObject near = null;
                JSONArray places = data.getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    if (metres(p, lat, lng) <= data.optDouble("placeRadius", 5000)
                            && (near == null || metres(p, lat, lng) < metres(near, lat, lng))) near = p;
                }
                // No place near: an empty POI at the point, with no city.
                d = near != null ? new JSONObject(near.toString()) : new JSONObject().put("name", "")
                        .put("address", "").put("district", "").put("city", "").put("cityCode", "")
                        .put("lat", lat).put("lng", lng);
                d.put("engine", "AMAP");
                break;
            case "/route":
                d.put("distance", metres(new JSONObject().put("lat", req.optDouble("toLat"))
                        .put("lng", req.optDouble("toLng")), req.optDouble("fromLat"), req.optDouble("fromLng")));
                break;
            case "/nearbyCars":
                List<JSONObject> cars = new ArrayList<JSONObject>();
                JSONArray all = data.getJSONArray("cars");
                for (int i = 0; i < all.length(); i++) {
                    cars.add(all.getJSONObject(i));
                }
                cars.sort(new Comparator<JSONObject>() {
                    @Override
                    public int compare(JSONObject a, JSONObject b) {
                        return Double.compare(metres(a, lat, lng), metres(b, lat, lng));
                    }
                });
                d.put("carNumber", data.getInt("carNumber")).put("items", new JSONArray(cars));
                break;
            case "/customIcons":
                JSONArray list = data.getJSONObject("buttons").optJSONArray(req.optString("cityId"));
                d.put("list", list == null ? new JSONArray() : list);
                break;
            case "/createOrder":
                if (tokens.contains(req.optString("asyncToken"))) {
                    reply.put("errno", 1010).put("errmsg", "订单已提交，请勿重复提交");
                    return;
                }
                if (req.optBoolean("checkDuplicate")) {
                    for (JSONObject created : orders) {
                        if (places(created).equals(places(req))) {
                            reply.put("errno", 1011).put("errmsg", "您已有一个相同起终点的订单，确定再下一单吗？");
                            return;
                        }
                    }
                }
                tokens.add(req.optString("asyncToken"));
                orders.add(req);
                String id = String.valueOf(orders.size());
                data.put("order", new JSONObject().put("orderId", id).put("LastOrderWarning",
                        "您有未完成的订单：" + req.optString("startpoint") + " → " + req.optString("endPoint")));
                d.put("orderId", id);
                break;
            case "/checkOrder":
                JSONObject order = data.optJSONObject("order");
                d = order == null ? d.put("isShow", 0) : new JSONObject(order.toString()).put("isShow", 1);
                break;
            case "/needPay":
                d.put("StatusDescription", data.optString("needPay"));
                break;
            case "/promotion":
                d = data.getJSONObject("promotion");
                break;
            case "/meetingInvitations":
            case "/partyCarUse":
                d = data.getJSONObject(path.substring(1));
                break;
            case "/indexBanner":
                break;
            default:
                reply.put("errno", 404).put("errmsg", "no such path " + path);
                return;
        }
        reply.put("data", d);
    }

    /** An order's start and end places, as its coordinates and names. */
    private static String places(JSONObject order) {
        return order.optString("startlatitude") + "," + order.optString("startlongitude") + ","
                + order.optString("startpoint") + "|" + order.optString("endlatitude") + ","
                + order.optString("endlongitude") + "," + order.optString("endPoint");
    }

    /** Great-circle metres from the point to p's lat/lng. */
    private static double metres(JSONObject p, double lat, double lng) {
        double f1 = Math.toRadians(lat), f2 = Math.toRadians(p.optDouble("lat"));
        double h = Math.pow(Math.sin((f2 - f1) / 2), 2) + Math.cos(f1) * Math.cos(f2)
                * Math.pow(Math.sin(Math.toRadians(p.optDouble("lng") - lng) / 2), 2);
        return 2 * 6371008.8 * Math.asin(Math.sqrt(h));
    }
}
