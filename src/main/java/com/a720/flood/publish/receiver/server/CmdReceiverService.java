/*
 * Asks the core endpoint for receiver group data, filtered by a name and by lists of department
 * and user types, and stores the parsed groups in a static list. A progress alert is shown first.
 * All filters are packed into one JSON string sent as the data query parameter. On success the
 * list is rebuilt and the handler receives 100. A nonzero code or null data shows the server
 * message as a toast and closes the alert, and a transport error sends 101. Callers should read
 * cmdReceiverGroupModels only after message 100 arrives.
 */
package com.a720.flood.publish.receiver.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseDatas;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.receiver.entity.CmdReceiverGroupModel;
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
 * 查询组织结构部门的服务层
 */

public class CmdReceiverService {
    /**
     * Null until the first successful response, then replaced with a new list on each success and
     * left unchanged on failure. Being static, each new request overwrites the groups from the
     * previous one.
     */
    public static List<CmdReceiverGroupModel> cmdReceiverGroupModels; //指令接收人初始化

    /**
     * 查询组织结构部门
     *
     * @param context         上下文
     * @param handler
     * @param name            部门名
     */
    public static void getDeparmentUsers(final Context context, final Handler handler, String token, String name, List<String> departmentTypes, List<String> userType) {
        // This method cancels the alert only on the failure-code branch. On messages 100 and 101
        // the handler or the base callback has to close it.
        MyProgressAlert.show(context, handler);
        //封装请求参数
        HashMap<String, Object> dataParams = new HashMap<>();
        dataParams.put("name", name);
        dataParams.put("departmentType", departmentTypes);
        dataParams.put("userType", userType);
        // Building a JSONObject from the map turns the two lists into JSON arrays, so data looks
        // like {"name":..., "departmentType":[...], "userType":[...]}.
        JSONObject params = new JSONObject(dataParams);

        // Tagging with the context lets OkGo cancel this request together with the context's other
        // requests.
        OkGo.<BaseResponse>get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_DEPARTMENT_USERS)
                .params("token", token)
                .params("data", params.toString())
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        // Both a zero code and non-null data are required; if either is missing,
                        // control goes to the toast branch.
                        if (baseResponse.getCode() == 0 && baseResponse.getData() != null) {
                            Gson gson = new Gson();
                            // The payload is held as generic objects, so it is written back to
                            // JSON and read again with a TypeToken to get a typed BaseDatas.
                            String json = gson.toJson(baseResponse.getData());
                            BaseDatas<CmdReceiverGroupModel> datas = gson.fromJson(json,new TypeToken<BaseDatas<CmdReceiverGroupModel>>(){}.getType());
                            cmdReceiverGroupModels = new ArrayList<>();
                            if (datas.getList() != null && datas.getList().size() > 0) {
                                for (int i = 0; i < datas.getList().size(); i++) {
                                    // Each element goes through JSON once more to become a
                                    // CmdReceiverGroupModel. The list stays empty when the
                                    // response list is null or has no items.
                                    CmdReceiverGroupModel cmdReceiverGroupModel = gson.fromJson(gson.toJson(datas.getList().get(i)), CmdReceiverGroupModel.class);
                                    cmdReceiverGroupModels.add(cmdReceiverGroupModel);
                                }
                            }
                            // Sent even when no groups came back, so the receiver must handle an
                            // empty list.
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
                        // Signals a transport or parse failure. No toast is shown on this path.
                        handler.sendEmptyMessage(101);
                    }
                });

    }


}
