/*
 * Loads attachment records page by page from the core endpoint for a search name and keeps them in
 * an instance list that grows as more pages arrive. Each call sends name, currentPage and pageSize
 * as the data JSON. A load type of initORRefresh resets the list first, and any other value
 * appends to it. The handler then receives 100 after a reset, 108 when a load-more page comes back
 * short, and 102 when a full page arrives. Failure codes toast the message and close the alert,
 * and transport errors send 101.
 */
package com.a720.flood.publish.server;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseDatas;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.a720.flood.publish.entity.Attachment;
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
 * 附件界面的网络请求服务
 */

public class PublishAddAttachmentService {
    /**
     * Starts empty and is replaced only on initORRefresh. Load-more results are appended to
     * whichever list is held at that moment, including one supplied through setAttachments.
     */
    private List<Attachment> attachments = new ArrayList<>(); //附件集合

    /**
     * 获取附件集合
     * @param context
     * @param handler
     * @param token
     * @param name  搜索的条件
     * @param currentPage 当前页数
     * @param pageSize  页面的大小
     * @param loadType  请求的类型，initORRefresh代表初始化或刷新，其他值代表加载更多数据
     */
    public void getAttachments(final Context context, final Handler handler, String token, String name, int currentPage, int pageSize, final String loadType){
        // The page number and size are sent unchanged. This method does not check the range or
        // whether pages are requested in order.
        Map<String, Object> dataParams = new HashMap<>();
        dataParams.put("name", name);
        dataParams.put("currentPage", currentPage);
        dataParams.put("pageSize", pageSize);
        JSONObject params = new JSONObject(dataParams);
        OkGo.<BaseResponse>get(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .params("method", UrlParamConts.METHOD_ATTACHMENT_PAGE)
                .params("token", token)
                .params("data", params.toString())
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        if (baseResponse.getCode() == 0 && baseResponse.getData() != null){
                            Gson gson = new Gson();
                            String json = gson.toJson(baseResponse.getData());
                            BaseDatas<Attachment> datas = gson.fromJson(json, new TypeToken<BaseDatas<Attachment>>(){}.getType());
                            // The reset happens before appending, so a refresh replaces earlier
                            // pages rather than adding to them.
                            if (loadType.equals("initORRefresh")){
                                attachments = new ArrayList<>();
                            }
                            for (int i = 0;i < datas.getList().size();i++){
                                Attachment attachment = gson.fromJson(gson.toJson(datas.getList().get(i)),Attachment.class);
                                attachments.add(attachment);
                            }
                            // Checked again after appending so the caller is told which kind of
                            // load finished. A refresh always sends 100, whatever the page size.
                            if (loadType.equals("initORRefresh")){
                                handler.sendEmptyMessage(100);
                            }else if (datas.getList().size() < pageSize){ //不足一页记录说明没有更多数据
                                handler.sendEmptyMessage(108);
                            }else {
                                handler.sendEmptyMessage(102);
                            }
                        }else {
                            Toast.makeText(context,baseResponse.getMsg(),Toast.LENGTH_SHORT).show();
                            Log.e("log","code:" + baseResponse.getCode() + "msg:" + baseResponse.getMsg());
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

    /**
     * Returns the held list itself, so callers see later appends through the same reference.
     */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    /**
     * The list given here becomes the target for later load-more appends until the next refresh
     * replaces it.
     */
    public void setAttachments(List<Attachment> attachments) {
        this.attachments = attachments;
    }


}
