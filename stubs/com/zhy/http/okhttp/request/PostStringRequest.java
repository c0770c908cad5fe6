/*
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp), not served by any registry: a POST whose
 * body is a string of the given media type (text/plain;charset=utf-8 when none is given).
 */
package com.zhy.http.okhttp.request;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostStringRequest extends OkHttpRequest {

    private static final MediaType MEDIA_TYPE_PLAIN = MediaType.parse("text/plain;charset=utf-8");

    private final String content;
    private final MediaType mediaType;

    public PostStringRequest(String url, Object tag, Map<String, String> params, Map<String, String> headers,
                             String content, MediaType mediaType, int id) {
        super(url, tag, params, headers, id);
        if (content == null) throw new IllegalArgumentException("the content can not be null !");
        this.content = content;
        this.mediaType = mediaType != null ? mediaType : MEDIA_TYPE_PLAIN;
    }

    @Override
    protected RequestBody buildRequestBody() {
        return RequestBody.create(mediaType, content);
    }

    @Override
    protected Request buildRequest(Request.Builder builder, RequestBody body) {
        return builder.post(body).build();
    }
}
