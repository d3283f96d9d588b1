/*
 * Submits a filled-in feedback entry to the core endpoint. Unlike the GET calls, it builds a
 * request object holding the save method, the token and a FeedBackReq filled from the arguments,
 * serializes it with Gson and posts it as a JSON body. The handler gets 100 when the server
 * accepts it and 101 on a transport error. Any other server reply shows a toast, logs the code and
 * message and closes the progress dialog.
 */
package com.a720.flood.feedback.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseReq;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.feedback.entity.FeedBackReq;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;

import okhttp3.Call;
import okhttp3.Response;

//提报提交请求逻辑
public class FeedbackService {
    /**
     * Each argument is handed to the request's setters as given; coordinates and times arrive as
     * strings and get no parsing or checks here.
     */
    public static void commit(final Context context, final Handler handler, String token, int id, int feedType, int cmdId, String content,
                              String disasterType, String happenedTime, String happenedAddress, String resourceType, String resourceName,
                              String principaler, String tel, String address, String lat, String lng) {
        BaseReq<FeedBackReq> baseReq = new BaseReq<>();
        baseReq.setMethod(UrlParamConts.METHOD_FEEDBACK_SAVE);
        baseReq.setToken(token);
        FeedBackReq feedBackReq = new FeedBackReq();
        feedBackReq.setId(id);
        feedBackReq.setFeedType(feedType);
        feedBackReq.setCmdId(cmdId);
        feedBackReq.setContent(content);
        feedBackReq.setDisasterType(disasterType);
        feedBackReq.setHappenedTime(happenedTime);
        feedBackReq.setHappenedAddress(happenedAddress);
        feedBackReq.setResourceType(resourceType);
        feedBackReq.setResourceName(resourceName);
        feedBackReq.setPrincipaler(principaler);
        feedBackReq.setTel(tel);
        feedBackReq.setAddress(address);
        feedBackReq.setLat(lat);
        feedBackReq.setLng(lng);
        baseReq.setData(feedBackReq);
        Gson gson = new Gson();
        // With Gson's default settings, fields that are null are left out, so null string
        // arguments are absent from the JSON rather than sent as null.
        String jsonStr = gson.toJson(baseReq);

        PostRequest okGo = OkGo.post(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .upJson(jsonStr);
        okGo.execute(new BaseCallBack<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                // As with the init call, code 0 alone is not enough: the message must also read
                // exactly 操作成功.
                if (baseResponse.getCode() == 0 && baseResponse.getMsg().equals("操作成功")) {
                    handler.sendEmptyMessage(100);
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
