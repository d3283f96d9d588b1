/**
 * Stand-in for the map SDK's place search (its real library only works against its maker's servers
 * with a key, which cannot be had here), written from this app's callers: a keyword search over the
 * small place list shipped next to this class (places.json: {"places":[{title, address, lat, lng}]}).
 * The answer comes back on the main thread with code 1000 on success, or an error code from
 * ToastUtil.showerror's table (1201 for an empty keyword, 1902 when the list cannot be read).
 */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class PoiSearch {

    /**
     * 搜索结果回调
     */
    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);
    }

    /**
     * 查询条件：关键字必填；类型（须出现在地点名称中）和城市（须出现在地址中）为空时不限
     */
    public static class Query {
        private String keyword;
        private String type;
        private String city;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword;
            this.type = type;
            this.city = city;
        }
    }

    private static final int CODE_SUCCESS = 1000;
    private static final int CODE_MISSING_PARAM = 1201;  // 缺少必填参数
    private static final int CODE_IO_ERROR = 1902;       // IO 操作异常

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
        int code;
        if (isEmpty(query.keyword)) {
            code = CODE_MISSING_PARAM;
        } else {
            try {
                JSONArray places = new JSONObject(readPlaces()).getJSONArray("places");
                for (int i = 0; i < places.length(); i++) {
                    JSONObject p = places.getJSONObject(i);
                    String title = p.getString("title");
                    String address = p.getString("address");
                    boolean matches = title.contains(query.keyword) || address.contains(query.keyword);
                    if (matches && (isEmpty(query.type) || title.contains(query.type))
                            && (isEmpty(query.city) || address.contains(query.city))) {
                        pois.add(new PoiItem(title, address, new LatLonPoint(p.getDouble("lat"), p.getDouble("lng"))));
                    }
                }
                code = CODE_SUCCESS;
            } catch (Exception e) {
                pois.clear();
                code = CODE_IO_ERROR;
            }
        }
        final int rCode = code;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(new PoiResult(pois), rCode);
                }
            }
        });
    }

    private String readPlaces() throws Exception {
        InputStream in = getClass().getResourceAsStream("places.json");
        if (in == null) {
            throw new Exception("places.json not found");
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            in.close();
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.trim().length() == 0;
    }
}
