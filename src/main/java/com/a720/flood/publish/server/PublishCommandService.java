/*
 * Sends a finished command to the core endpoint to be saved, with its id, name, description, event
 * id, user id and attachments packed into one JSON data parameter of a GET request. The handler
 * receives 100 only when the code is 0 and the message equals the exact success text. Other
 * responses toast the message and close the progress alert, and a transport error sends 101.
 * Nothing is parsed from the response data.
 */
package com.a720.flood.publish.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.lzy.okgo.OkGo;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * 发布指令的网络请求服务
 */

public class PublishCommandService {

    /**
     * 发布指令上传后台保存
     * @param context
     * @param handler
     * @param token
     * @param id
     * @param cmdName
     * @param description
     * @param eventId
     * @param userid
     * @param attachments
     */
    public static void commit(final Context context, final Handler handler, String token, int id, String cmdName, String description, int eventId, String userid, String attachments){
        // The keys use snake_case (cmd_name, event_id) to match the server's field names, unlike
        // the camelCase Java parameters.
        HashMap<String, Object> dataParams = new HashMap<>();
        dataParams.put("id", id);
        dataParams.put("cmd_name",cmdName);
        dataParams.put("description",description);
        dataParams.put("event_id",eventId);
        dataParams.put("userid",userid);
        // The attachments arrive already as one string and are sent unchanged, not as a JSON
        // array.
        dataParams.put("attachments",attachments);
        JSONObject params = new JSONObject(dataParams);

        OkGo.<BaseResponse>get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_CMD_SAVE)
                .params("token", token)
                .params("data", params.toString())
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        // Both checks must pass. A zero code with different message text is
                        // treated as failure.
                        if (baseResponse.getCode() == 0 && baseResponse.getMsg().equals("操作成功")){
                            // Success carries no data, so the receiver only learns that the save
                            // went through.
                            handler.sendEmptyMessage(100);
                        }else {
                            Toast.makeText(context,baseResponse.getMsg(),Toast.LENGTH_SHORT).show();
                            Log.e("log","code:" + baseResponse.getCode() + "msg:" + baseResponse.getMsg());
                            // The alert is closed only on this branch; after 100 or 101 the
                            // receiver must close it.
                            MyProgressAlert.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // Signals that the request itself failed, with no server message shown.
                        handler.sendEmptyMessage(101);
                    }
                });
    }
}
