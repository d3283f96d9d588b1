/**
 * Stand-in for the OkGo HTTP client library (not served by any registry), written from this app's
 * callers: a POST with either a JSON body (upJson) or a multipart body of the params and files.
 */
package com.lzy.okgo.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest extends BaseRequest<PostRequest> {

    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final MediaType FILE = MediaType.get("application/octet-stream");

    private String json;
    private String fileKey;
    private List<File> files = new ArrayList<>();

    public PostRequest(String url) {
        super(url);
    }

    public PostRequest upJson(String json) {
        this.json = json;
        return this;
    }

    /** Each file becomes one part under the given name. */
    public PostRequest addFileParams(String key, List<File> files) {
        this.fileKey = key;
        this.files = files;
        return this;
    }

    @Override
    protected Request buildRequest() {
        RequestBody body;
        if (json != null) {
            body = RequestBody.create(JSON, json);
        } else {
            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                builder.addFormDataPart(entry.getKey(), entry.getValue());
            }
            for (File file : files) {
                builder.addFormDataPart(fileKey, file.getName(), RequestBody.create(FILE, file));
            }
            body = builder.build();
        }
        return new Request.Builder().url(url).post(body).build();
    }
}
