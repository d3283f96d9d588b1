/*
 * Requests dictionary entries for the given keys from the core endpoint and splits the answer into
 * two static lists, department types and user types. A progress alert is shown first, and the keys
 * are sent as a JSON array inside the data query parameter. On code 0 with data present, both
 * lists are rebuilt and the handler receives 100. Otherwise the server message is toasted and the
 * alert closed. A transport error sends 101. Both lists are valid together only after message 100.
 */
package com.a720.flood.publish.receiver.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.receiver.entity.DepartmentUserType;
import com.a720.flood.publish.receiver.entity.FilterReceivers;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 接受人类型的服务层
 */

public class FilterReceiverService {
    /**
     * Null until the first success, then replaced on every success and left unchanged on failure.
     */
    public static List<DepartmentUserType> departmentTypes; //组织类型初始化
    /**
     * Rebuilt in the same callback right after departmentTypes, so the two lists always come from
     * the same response.
     */
    public static List<DepartmentUserType> userTypes; //用户类型初始化


    /**
     * 查询组织和用户所有类型
     *
     * @param context  上下文
     * @param handler
     * @param keys     键
     */
    public static void getDeparmentUserTypes(final Context context, final Handler handler, String token, List<String> keys) {
        // Cancelled here only on the failure-code branch; messages 100 and 101 leave closing it to
        // the receiver.
        MyProgressAlert.show(context, handler);
        //封装请求参数
        HashMap<String, Object> dataParams = new HashMap<>();
        // For example, keys ["departmentType","userType"] become data
        // {"keys":["departmentType","userType"]}. The response is read under those two field
        // names.
        dataParams.put("keys", keys);
        JSONObject params = new JSONObject(dataParams);

        OkGo.<BaseResponse>get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_DICT)
                .params("token", token)
                .params("data", params.toString())
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        if (baseResponse.getCode() == 0 && baseResponse.getData() != null) {
                            Gson gson = new Gson();
                            String json = gson.toJson(baseResponse.getData());
                            // Response data is re-serialized and parsed as FilterReceivers so that
                            // both lists are picked out by name. A missing key leaves that list
                            // null.
                            FilterReceivers<DepartmentUserType> filterReceivers = gson.fromJson(json, new TypeToken<FilterReceivers<DepartmentUserType>>() {
                            }.getType());
                            // Reset before the null check, so a response without departmentType
                            // yields an empty list rather than keeping stale entries.
                            departmentTypes = new ArrayList<>();
                            if (filterReceivers.getDepartmentType() != null && filterReceivers.getDepartmentType().size() > 0) {
                                for (int i = 0; i < filterReceivers.getDepartmentType().size(); i++) {
                                    String json_1 = gson.toJson(filterReceivers.getDepartmentType().get(i));
                                    // Each element is converted again through JSON, because the
                                    // generic parse only yields untyped maps for the list items.
                                    DepartmentUserType departmentUserType = gson.fromJson(json_1,new TypeToken<DepartmentUserType>(){}.getType());
                                    departmentTypes.add(departmentUserType);
                                }
                            }
                            // Same reset rule as departmentTypes: an absent or empty userType
                            // gives an empty list.
                            userTypes = new ArrayList<>();
                            if (filterReceivers.getUserType() != null && filterReceivers.getUserType().size() > 0) {
                                for (int i = 0; i < filterReceivers.getUserType().size(); i++) {
                                    String json_1 = gson.toJson(filterReceivers.getUserType().get(i));
                                    DepartmentUserType departmentUserType = gson.fromJson(json_1,new TypeToken<DepartmentUserType>(){}.getType());
                                    userTypes.add(departmentUserType);
                                }
                            }
                            // Sent only after both lists are filled, so a receiver can read either
                            // one safely.
                            handler.sendEmptyMessage(100);
                        } else {
                            Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Log.e("log","code:" + baseResponse.getCode() + "msg:" + baseResponse.getMsg());
                            MyProgressAlert.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Signals a transport failure; neither static list is touched.
                        handler.sendEmptyMessage(101);
                    }
                });

    }



}
