/**
 * Stand-in for the map SDK's place search (its real library only works against its maker's servers
 * with a key, which cannot be had here), written from this app's callers: a keyword search over the
 * small place list shipped next to this class (places.json: {"places":[{title, address, lat, lng}]}).
 * The answer comes back on the main thread with code 1000 on success, or an error code from
 * ToastUtil.showerror's table (1201 for an empty keyword).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Scanner;

public class PoiSearch {

    /**
     * 搜索结果回调
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /**
     * 查询条件：关键字必填
     */
    public static class Query {
        private String keyword;

        public Query(String keyword) {
            this.keyword = keyword;
        }
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_MISSING_PARAM = 1201;  // 缺少必填参数

    private Query query;
    private OnPoiSearchListener listener;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    /**
     * 异步搜索：结果投递到主线程
     */
    public void searchPOIAsyn() {
        final ArrayList<PoiItem> pois = new ArrayList<PoiItem>();
        final int rCode = query.keyword.trim().length() == 0 ? CODE_MISSING_PARAM : CODE_SUCCESS;
        if (rCode == CODE_SUCCESS) {
            try {
                JSONArray places = new JSONObject(new Scanner(getClass().getResourceAsStream("places.json"), "UTF-8").useDelimiter("\\A").next()).getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    String title = p.getString("title");
                    String address = p.getString("address");
                    if (title.contains(query.keyword) || address.contains(query.keyword)) {
                        pois.add(new PoiItem(title, address, new LatLonPoint(p.getDouble("lat"), p.getDouble("lng"))));
                    }
                }
            } catch (JSONException e) {
                throw new IllegalStateException("places.json", e);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois), rCode);
                }
            }
        });
    }
}
