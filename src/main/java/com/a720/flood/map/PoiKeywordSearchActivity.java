/*
 * Lets the user type a keyword, runs an asynchronous AMap POI search, and lists the results by
 * title and address. Picking a row writes that place's address, latitude and longitude under one
 * of two key sets, chosen by the extra read in onCreate, and then closes the page. The results
 * live in one list shared with the adapter, so each search clears and refills it and then calls
 * notifyDataSetChanged.
 */
package com.a720.flood.map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.a720.flood.R;
import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.a720.flood.utils.ToastUtil;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;

import java.util.ArrayList;
import java.util.List;

/**
 * 地点关键字搜索：选中的地点（地址、纬度、经度）按 extra "locationType" 存入 "share_date"，
 * "disaster" 为灾险情发生地点，"resource" 为救灾资源所在地点，由 ReportInfoFragment.onResume 读取。
 */
public class PoiKeywordSearchActivity extends Activity {
    private EditText etKeyword;
    private Button btnSearch;
    private ListView lvPoi;
    private String locationType;
    private List<PoiItem> poiItems = new ArrayList<PoiItem>();
    private PoiAdapter poiAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poi_keyword_search);
        etKeyword = (EditText) findViewById(R.id.et_poi_keyword);
        btnSearch = (Button) findViewById(R.id.btn_poi_search);
        lvPoi = (ListView) findViewById(R.id.lv_poi);
        // Null when the extra is missing; a pick then closes the page without saving anything.
        locationType = getIntent().getStringExtra("locationType");

        poiAdapter = new PoiAdapter(this, poiItems);
        lvPoi.setAdapter(poiAdapter);

        initSearchClick();
        initItemClickListener();
    }

    /**
     * 点击搜索
     */
    private void initSearchClick() {
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new query and PoiSearch are built on each tap from the text at that moment,
                // and an empty keyword is passed through as it is.
                PoiSearch.Query query = new PoiSearch.Query(etKeyword.getText().toString());
                PoiSearch poiSearch = new PoiSearch(PoiKeywordSearchActivity.this, query);
                poiSearch.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                    @Override
                    public void onPoiSearched(PoiResult result, int rCode) {
                        // Cleared before the result is checked, so a failed search also empties
                        // the list left by an earlier search.
                        poiItems.clear();
                        // 1000 is AMap's success code; any other code goes to ToastUtil together
                        // with that code.
                        if (rCode == 1000) {
                            poiItems.addAll(result.getPois());
                        } else {
                            ToastUtil.showerror(PoiKeywordSearchActivity.this, rCode);
                        }
                        poiAdapter.notifyDataSetChanged();
                    }
                });
                // Returns at once; onPoiSearched runs later with the results.
                poiSearch.searchPOIAsyn();
            }
        });
    }

    /**
     * 选中地点后保存并返回
     */
    private void initItemClickListener() {
        lvPoi.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads from the adapter's list, which is the same poiItems list that the search
                // fills.
                PoiItem item = (PoiItem) poiAdapter.getItem(position);
                // The snippet, shown as the row's second line, is saved as the address. The
                // coordinates become decimal strings such as "30.2741".
                String address = item.getSnippet();
                String lat = String.valueOf(item.getLatLonPoint().getLatitude());
                String lng = String.valueOf(item.getLatLonPoint().getLongitude());
                if ("disaster".equals(locationType)) {
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_HAPPEN_ADDRESS, address, "share_date");
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_HAPPEN_ADDRESS_LAT, lat, "share_date");
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_HAPPEN_ADDRESS_LNG, lng, "share_date");
                } else if ("resource".equals(locationType)) {
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_BELONG_ADDRESS, address, "share_date");
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_BELONG_ADDRESS_LAT, lat, "share_date");
                    SharedPreferencesUtils.setParam(PoiKeywordSearchActivity.this, SharedpreferenceConts.REPORT_BELONG_ADDRESS_LNG, lng, "share_date");
                }
                // The page finishes in every case, including when locationType matches neither
                // value.
                finish();
            }
        });
    }

    public void backBtnClick(View v) {
        finish();
    }

    /**
     * 搜索结果列表：名称和地址
     */
    private static class PoiAdapter extends BaseAdapter {
        /**
         * This is the activity's own poiItems list, so the activity's clear and addAll appear here
         * after notifyDataSetChanged.
         */
        private List<PoiItem> items;
        private LayoutInflater layoutInflater;

        PoiAdapter(Context context, List<PoiItem> items) {
            this.items = items;
            this.layoutInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are inflated only when none is recycled, but both text views are looked up
            // again on every bind.
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.item_poi_search, parent, false);
            }
            TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_poi_title);
            TextView tvAddress = (TextView) convertView.findViewById(R.id.tv_poi_address);
            tvTitle.setText(items.get(position).getTitle());
            tvAddress.setText(items.get(position).getSnippet());
            return convertView;
        }
    }
}
