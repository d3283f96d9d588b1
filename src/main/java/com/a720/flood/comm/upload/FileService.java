/*
 * Uploads a batch of files in one multipart POST to UPLOAD_URL, together with the token, record id
 * and modelName. It reports the outcome to the caller's Handler as message 103 for success or 104
 * for failure. The reply's code and message are kept in static fields so the handler can read them
 * once a message arrives.
 */
package com.a720.flood.comm.upload;

import android.content.Context;
import android.os.Handler;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseResponse;
import com.lzy.okgo.OkGo;

import java.io.File;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 * 图片上传：一次请求上传全部文件，成功给handler发103，失败发104
 */
public class FileService {

    // 最近一次上传的返回
    public static int code;
    public static String msg;

    public static void upload(Context context, final Handler handler, String token, int id, String modelName, List<File> files) {
        // Tagged with the context, so OkGo can cancel this request by that tag.
        OkGo.post(UrlParamConts.UPLOAD_URL)
                .tag(context)
                .params("token", token)
                .params("id", String.valueOf(id))
                .params("modelName", modelName)
                .addFileParams("file", files)
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        // Written only when a reply is parsed. A network or parse error sends 104
                        // and leaves the earlier values in place.
                        code = baseResponse.getCode();
                        msg = baseResponse.getMsg();
                        if (code == 0) {
                            handler.sendEmptyMessage(103);
                        } else {
                            handler.sendEmptyMessage(104);
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        handler.sendEmptyMessage(104);
                    }
                });
    }
}
