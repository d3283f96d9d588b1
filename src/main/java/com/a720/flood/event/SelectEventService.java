/*
 * Fetches a page of engineering events with a GET to the core URL, passing method, token and a
 * JSON "data" parameter. That parameter holds the name filter, page number and page size. On
 * success it fills the shared static events list and reports through the handler: 100 for
 * "initORRefresh", 108 for a later page shorter than pageSize, 102 for a full later page. A
 * non-zero code or missing data shows a toast, logs and closes MyProgressAlert without sending a
 * message; a transport failure sends 101.
 */
package com.a720.flood.event;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseDatas;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 *  查询工程事件名称列表的业务
 */
public class SelectEventService {

    /**
     * Shared with SelectEventActivity, which also replaces it on refresh and search and builds its
     * adapter from it on 100.
     */
    public static List<Event> events;

    public static void getEvents(final Context context, final Handler handler, String token, String eventName, final int currentPage, final int pageSize, final String loadType){

        //组装请求的data
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("eventName",eventName);
        dataParams.put("currentPage",currentPage);
        dataParams.put("pageSize",pageSize);
        // org.json builds the object from the map; its string form is sent as the "data" query
        // parameter.
        JSONObject jsonObject = new JSONObject(dataParams);

        // A GET, so method, token and the JSON string all travel as query parameters.
        OkGo.get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_EVENT_PAGE)
                .params("token",token)
                .params("data",jsonObject.toString())
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        if (baseResponse.getCode() == 0 && baseResponse.getData() != null) {

                            Gson gson = new Gson();
                            String str = gson.toJson(baseResponse.getData());
                            // The untyped data is written back to JSON and parsed with a TypeToken
                            // to get a typed BaseDatas<Event>.
                            BaseDatas<Event> eventBaseDatas = gson.fromJson(str, new TypeToken<BaseDatas<Event>>(){}.getType());

                            //初次加载数据，不要追加到原来的list，要清空
                            if (loadType.equals("initORRefresh")){
                                events = new ArrayList<Event>();
                            }
                            // A "loadMore" reply appends to whatever list is current, so an
                            // earlier first load or the activity must already have created it.
                            for (int i =0 ; i < eventBaseDatas.getList().size(); i++){
                                Event event = gson.fromJson(gson.toJson(eventBaseDatas.getList().get(i)), Event.class);
                                events.add(event);
                            }

                            // With pageSize 10, for example, a later page with 4 items sends 108,
                            // and one with 10 items sends 102.
                            if (loadType.equals("initORRefresh")){
                                // A first or refreshed load always sends 100, whatever the page
                                // size, so its end is only detected on the next pull-up.
                                handler.sendEmptyMessage(100);
                            } else if (eventBaseDatas.getList().size() < pageSize){
                                //当前页面不够每页大小，说明已经到达底部
                                handler.sendEmptyMessage(108);
                            }else {
                                handler.sendEmptyMessage(102);
                            }

                        }else {
                            // No handler message is sent on this path, so the activity does not
                            // step its page counter back.
                            Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Log.e("log", "code:"+baseResponse.getCode() + "msg:"+baseResponse.getMsg());
                            MyProgressAlert.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // The activity answers 101 with a network-error toast and steps
                        // currentPage back if it is above 1.
                        handler.sendEmptyMessage(101);
                    }
                });
    }
}
