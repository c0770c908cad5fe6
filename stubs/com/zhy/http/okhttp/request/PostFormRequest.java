/*
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp), not served by any registry: a POST of form
 * params, sent url-encoded, or as multipart/form-data when files are attached.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.net.URLConnection;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormRequest extends OkHttpRequest {

    private final List<PostFormBuilder.FileInput> files;

    public PostFormRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                           List<PostFormBuilder.FileInput> files, int id) {
        super(url, tag, params, headers, id);
        this.files = files;
    }

    /**
     * Unlike okhttputils, this body is not wrapped to count bytes, so upload progress is never
     * reported.
     */
    @Override
    protected RequestBody buildRequestBody() {
        if (files == null || files.isEmpty()) {
            FormBody.Builder form = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    // A null value is sent as an empty string here, whereas okhttputils passes it
                    // straight to FormBody.Builder.add, which rejects null.
                    if (e.getKey() != null) form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
                }
            }
            return form.build();
        }
        MultipartBody.Builder multi = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                if (e.getKey() != null) multi.addFormDataPart(e.getKey(), e.getValue() == null ? "" : e.getValue());
            }
        }
        for (PostFormBuilder.FileInput in : files) {
            String type = URLConnection.guessContentTypeFromName(in.filename);
            MediaType mediaType = MediaType.parse(type != null ? type : "application/octet-stream");
            multi.addFormDataPart(in.key, in.filename, RequestBody.create(mediaType, in.file));
        }
        return multi.build();
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.post(body).build();
    }
}
