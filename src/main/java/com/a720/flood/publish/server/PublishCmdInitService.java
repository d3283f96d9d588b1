/*
 * Asks the core endpoint for a new command id and stores it in shared preferences so later
 * publishing steps can read it. Success needs code 0 and the exact success message text. The data
 * is then parsed as PublishInit, its id is saved, and the handler receives 105. Any other response
 * toasts the message and closes the progress alert, and a transport error sends 101.
 */
package com.a720.flood.publish.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.SharedpreferenceConts;
import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.entity.PublishInit;
import com.a720.flood.utils.SharedPreferencesUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 编辑发布指令的网络请求服务
 */

public class PublishCmdInitService {

    /**
     * 初始化指令的id
     * @param context
     * @param handler
     * @param token
     */
    public static void getCmdId(final Context context, final Handler handler, String token){
        // No data parameter is sent; the method and token alone identify the request.
        OkGo.<BaseResponse<PublishInit>>get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_CMD_INIT)
                .params("token", token)
                .execute(new BaseCallBack<BaseResponse<PublishInit>>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        // A code of 0 with any other message text still counts as failure here and
                        // reaches the toast branch.
                        if (baseResponse.getCode() == 0 && baseResponse.getMsg().equals("操作成功")){
                            Gson gson = new Gson();
                            // The data is written back to JSON and read with a TypeToken to get a
                            // typed PublishInit.
                            String json = gson.toJson(baseResponse.getData());
                            PublishInit publishInit = gson.fromJson(json, new TypeToken<PublishInit>(){}.getType());
                            // Saved under the PUBLISH_ID_INIT key in the share_date preferences
                            // file, overwriting any earlier id.
                            SharedPreferencesUtils.setParam(context, SharedpreferenceConts.PUBLISH_ID_INIT,publishInit.getId(),"share_date");
                            // 105 is sent only after the id is stored, so the receiver can read it
                            // from preferences right away.
                            handler.sendEmptyMessage(105);
                        }else {
                            Toast.makeText(context,baseResponse.getMsg(),Toast.LENGTH_SHORT).show();
                            Log.e("log","code:" + baseResponse.getCode() + "msg:" + baseResponse.getMsg());
                            MyProgressAlert.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // On failure no id is written, and any id saved by an earlier call
                        // remains.
                        handler.sendEmptyMessage(101);
                    }
                });
    }

}
