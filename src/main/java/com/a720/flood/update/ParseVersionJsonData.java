/*
 * Turns the update-check JSON into an UpdateAppResp by deserializing with Gson in stages. The
 * constructor parses the outer envelope. takeVersionData converts that envelope's data back to
 * JSON and parses it as a nested envelope, whose own data field holds the version fields.
 */
package com.a720.flood.update;

import com.a720.flood.comm.base.BaseResponse;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/*************************
 * 解析返回的json
 *************************/
public class ParseVersionJsonData {

    private BaseResponse<BaseResponse> baseResponse;

    public ParseVersionJsonData(String jsonStr) {
        Gson gson = new Gson();
        // Parsed with the raw class, the data field carries no type information, so
        // takeVersionData serializes it again and reparses it with a TypeToken.
        this.baseResponse = gson.fromJson(jsonStr, BaseResponse.class);
    }

    public UpdateAppResp takeVersionData() {

        // If the envelope or its data is null, the returned object keeps its default field values;
        // the method never returns null.
        UpdateAppResp versionInfo = new UpdateAppResp();
        if (baseResponse != null && baseResponse.getData() != null) {
            Gson gson = new Gson();
            String str = gson.toJson(baseResponse.getData());
            BaseResponse<UpdateAppResp> baseResponse = gson.fromJson(str, new TypeToken<BaseResponse<UpdateAppResp>>() {
            }.getType());

            String datastr = gson.toJson(baseResponse.getData());
            UpdateAppResp updateAppResp = gson.fromJson(datastr, new TypeToken<UpdateAppResp>() {
            }.getType());

            versionInfo.setUrl(updateAppResp.getUrl());
            versionInfo.setVersionCode(updateAppResp.getVersionCode());
            versionInfo.setVersionName(updateAppResp.getVersionName());
            versionInfo.setDesc(updateAppResp.getDesc());
            versionInfo.setForce(updateAppResp.getForce());
        }

        return versionInfo;
    }
}
