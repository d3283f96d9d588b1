/*
 * Sends a paged query for dispatch commands as a JSON POST to the core URL and turns the reply
 * into Command objects in a shared static list. It then tells the caller through its handler. A
 * zero code with data sends 100. A non-zero code or missing data shows the server message, logs it
 * and closes MyProgressAlert without sending a message. A transport failure sends 101.
 */
package com.a720.flood.command;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import com.a720.flood.comm.UrlParamConts;
import com.a720.flood.comm.base.BaseCallBack;
import com.a720.flood.comm.base.BaseDatas;
import com.a720.flood.comm.base.BasePage;
import com.a720.flood.comm.base.BaseReq;
import com.a720.flood.comm.base.BaseResponse;
import com.a720.flood.comm.widget.MyProgressAlert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lzy.okgo.OkGo;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

/**
 *  查询调度令列表的业务
 */
public class SelectCommandService {

    /**
     * Shared result list. A response for page 1 replaces it, a later page is added to it, and
     * SelectCommandActivity reads it on message 100.
     */
    public static List<Command> commands;

    /**
     * 网络获取调度令列表
     */
    public static void getCommands(final Context context, final Handler handler, String token, int currentPage, int pageSize, String cmdName){
        // The request body is a BaseReq with the method name, the token and a BasePage holding
        // page number, page size and search keyword, serialized by Gson.
        BaseReq<BasePage> baseReq = new BaseReq<BasePage>();
        baseReq.setMethod(UrlParamConts.METHOD_FEEDBACK_CMD_PAGE);
        baseReq.setToken(token);
        BasePage basePage = new BasePage();
        basePage.setCurrentPage(currentPage);
        basePage.setPageSize(pageSize);
        basePage.setKeyword(cmdName);
        baseReq.setData(basePage);
        Gson gson1 = new Gson();
        String jsonStr = gson1.toJson(baseReq);
        OkGo.post(UrlParamConts.MAIN_CORE_URL)
                .tag(context)
                .upJson(jsonStr)
                .execute(new BaseCallBack<BaseResponse>() {
                    @Override
                    public void onSuccess(BaseResponse baseResponse, Call call, Response response) {
                        super.onSuccess(baseResponse, call, response);
                        if (baseResponse.getCode() == 0 && baseResponse.getData() != null) {

                            // The data arrives as an untyped object, so it is written back to JSON
                            // and parsed with a TypeToken to get a typed BaseDatas<Command>.
                            Gson gson = new Gson();
                            String str = gson.toJson(baseResponse.getData());
                            BaseDatas<Command> commandBaseDatas = gson.fromJson(str, new TypeToken<BaseDatas<Command>>(){}.getType());

                            //第一页重新加载，之后的页追加到原来的list
                            if (currentPage == 1){
                                commands = new ArrayList<Command>();
                            }
                            // An empty page still sends 100; as page 1 it shows an empty list.
                            for (int i =0 ; i < commandBaseDatas.getList().size(); i++){
                                // Each element is also round-tripped through JSON into a Command
                                // before it is added.
                                Command command = gson.fromJson(gson.toJson(commandBaseDatas.getList().get(i)), Command.class);
                                commands.add(command);
                            }

                            handler.sendEmptyMessage(100);

                        }else{
                            Toast.makeText(context, baseResponse.getMsg(), Toast.LENGTH_SHORT).show();
                            Log.e("log", "code:"+baseResponse.getCode() + "msg:"+baseResponse.getMsg());
                            MyProgressAlert.cancel();
                        }
                    }

                    @Override
                    public void onError(Call call, Response response, Exception e) {
                        super.onError(call, response, e);
                        // 101 makes the activity show a network-error toast.
                        handler.sendEmptyMessage(101);
                    }
                });
    }
}
