/*
 * Loads one page of attachments matching a name, appending them to a static list shared with the
 * screens that use it. The name, page number and page size go as a JSON string in the data query
 * parameter of a GET. The loadType argument decides whether the list starts over or grows, and
 * which handler message follows. Transport errors send 101; a server error shows a toast, logs it
 * and closes the progress dialog without a message.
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
import com.a720.flood.feedback.entity.Attachment;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

//提报附件请求逻辑
public class FeedbackAddAttachmentService {

    /**
     * Accumulates across page loads until a refresh replaces it with a new list object; anything
     * still holding the old reference keeps the old contents.
     */
    public static List<Attachment> attachments = new ArrayList<Attachment>();

    public static void getAttachments(final Context context, final Handler handler, String token, String name, int currentPage, int pageSize, final String loadType) {
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("name", name);
        dataParams.put("currentPage", currentPage);
        dataParams.put("pageSize", pageSize);
        JSONObject jsonObject = new JSONObject(dataParams);

        GetRequest attachmentOkGo = OkGo.get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_ATTACHMENT_PAGE_TWO)
                .params("token", token)
                .params("data", jsonObject.toString());
        attachmentOkGo.execute(new BaseCallBack<BaseResponse>() {

            @Override
            public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                super.onSuccess(baseResponse, call, response);
                if (baseResponse.getCode() == 0 && null != baseResponse.getData()) {
                    Gson gson = new Gson();
                    String responseData = gson.toJson(baseResponse.getData());
                    BaseDatas<Attachment> baseAttachmentData = gson.fromJson(responseData, new TypeToken<BaseDatas<Attachment>>() {
                    }.getType());
                    // Only the exact value initORRefresh starts a new list; any other value
                    // appends to the current one.
                    if (loadType.equals("initORRefresh")) {
                        attachments = new ArrayList<>();
                    }
                    for (int i = 0; i < baseAttachmentData.getList().size(); i++) {
                        // Each element is re-serialized and parsed again to get an Attachment
                        // object.
                        Attachment attachment = gson.fromJson(gson.toJson(baseAttachmentData.getList().get(i)), Attachment.class);
                        attachments.add(attachment);
                    }
                    // A refresh always sends 100. Later pages send 108 when fewer than pageSize
                    // items came back and 102 otherwise.
                    if (loadType.equals("initORRefresh")) {
                        handler.sendEmptyMessage(100);
                    } else {
                        // For example, with pageSize 10 a page of 7 items sends 108, and a page of
                        // exactly 10 sends 102 even if no items remain beyond it.
                        if (baseAttachmentData.getList().size() < pageSize) {
                            handler.sendEmptyMessage(108);
                        } else {
                            handler.sendEmptyMessage(102);
                        }
                    }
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
