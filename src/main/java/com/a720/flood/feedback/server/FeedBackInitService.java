/*
 * Asks the core endpoint to start a feedback entry and stores the id it returns in shared
 * preferences. The request carries the init method name and the token saved under the user_info
 * preferences, or an empty string when none is stored. On success the id is saved and message 105
 * is sent. A server error becomes a toast, a log line and a closed progress dialog, and a
 * transport error sends 101.
 */
package com.a720.flood.feedback.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.feedback.entity.FeedBackInit;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import okhttp3.Call;
import okhttp3.Response;

//意见接口初始化
public class FeedBackInitService {

    //获取反馈ID并保存
    public static void getId(final Context context, final Handler handler) {
        GetRequest submitOkGo = OkGo.get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_FEEDBACK_INIT)
                .params("token", SharedPreferencesUtils.getParam(context, SharedpreferenceConts.TOKEN_KEY, "", "user_info").toString());
        submitOkGo.execute(new BaseCallBack<BaseResponse<FeedBackInit>>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                // Success needs both code 0 and this exact message text; code 0 with any other
                // text is handled as a failure.
                if (baseResponse.getCode() == 0 && baseResponse.getMsg().equals("操作成功")) {
                    Gson gson = new Gson();
                    String responseData = gson.toJson(baseResponse.getData());
                    FeedBackInit feedBackInit = gson.fromJson(responseData, new TypeToken<FeedBackInit>() {
                    }.getType());
                    // Stored under the share_date preferences before 105 is sent, so the handler
                    // can read the id from there.
                    SharedPreferencesUtils.setParam(context, SharedpreferenceConts.FEEDBACK_ID_INIT, feedBackInit.getId(), "share_date");
                    handler.sendEmptyMessage(105);
                } else {
                    Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                    Log.e("log", "code:" + baseResponse.getCode() + "msg:" + baseResponse.getMsg());
                    MyProgressAlert.cancel();
                }
            }

            @Override
            public void onError(Call call, Response response, Exception e) {
                super.onError(call, response, e);
                handler.sendEmptyMessage(101);
            }
        });
    }
}
