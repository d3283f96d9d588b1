/*
 * Fetches the list of disaster or resource types from the core endpoint with a GET carrying the
 * method name and token, parses it into a static list, and reports to the caller's handler.
 * Message 100 is sent once the list is filled and 101 on a transport error. A server-side failure
 * shows the message as a toast, logs it and closes the progress dialog without sending any handler
 * message.
 */
package com.a720.flood.feedback.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseDatas;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.feedback.entity.DisasterOrResourceType;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

//灾情及资源类型网络请求
public class DisaterOrResourceTypeService {

    /**
     * Replaced with a fresh list on each successful response; readers should take it after message
     * 100 arrives.
     */
    public static List<DisasterOrResourceType> disasterOrResourceTypes;

    public static void getDiasterOrResourceTypes(final Context context, final Handler handler, String method, String token) {
        GetRequest disasterOrResourceOkGo = OkGo.get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", method)
                .params("token", token);
        disasterOrResourceOkGo.execute(new BaseCallBack<BaseResponse>() {
            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                if (baseResponse.getCode() == 0 && null != baseResponse.getData()) {
                    Gson gson = new Gson();
                    // The untyped data is turned back into JSON and parsed as a typed page. Each
                    // list element is then re-serialized and parsed again to yield
                    // DisasterOrResourceType objects.
                    String responseData = gson.toJson(baseResponse.getData());
                    BaseDatas<DisasterOrResourceType> baseDisasterOrResourceData = gson.fromJson(responseData, new TypeToken<BaseDatas<DisasterOrResourceType>>() {
                    }.getType());
                    disasterOrResourceTypes = new ArrayList<>();
                    for (int i = 0; i < baseDisasterOrResourceData.getList().size(); i++) {
                        DisasterOrResourceType disasterOrResourceType = gson.fromJson(gson.toJson(baseDisasterOrResourceData.getList().get(i)), DisasterOrResourceType.class);
                        disasterOrResourceTypes.add(disasterOrResourceType);
                    }
                    // Sent only after the list is complete, so the handler can read the static
                    // field at once.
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
