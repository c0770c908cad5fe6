/*
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp), not served by any registry: one request
 * ready to run, synchronously (execute()) or asynchronously (execute(Callback)), with an optional
 * connect timeout of its own.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final OkHttpRequest okHttpRequest;
    private Request request;
    private Call call;
    private long connTimeOut;

    public RequestCall(OkHttpRequest request) {
        this.okHttpRequest = request;
    }

    /** Connect timeout in milliseconds for this call only; 0 keeps the shared client's. */
    public RequestCall connTimeOut(long connTimeOut) {
        this.connTimeOut = connTimeOut;
        return this;
    }

    /** Creates the okhttp3.Call on the shared client (a copy of it when a timeout is set). */
    @SuppressWarnings("rawtypes")
    public Call buildCall(Callback callback) {
        request = okHttpRequest.generateRequest();
        OkHttpClient client = OkHttpUtils.getInstance().getOkHttpClient();
        if (connTimeOut > 0) {
            client = client.newBuilder().connectTimeout(connTimeOut, TimeUnit.MILLISECONDS).build();
        }
        call = client.newCall(request);
        return call;
    }

    /** Runs asynchronously; see OkHttpUtils.execute for how the callback is called. */
    @SuppressWarnings("rawtypes")
    public void execute(Callback callback) {
        buildCall(callback);
        OkHttpUtils.getInstance().execute(this, callback);
    }

    /** Runs on the calling thread and returns the response whatever its code; the caller closes it. */
    public Response execute() throws IOException {
        buildCall(null);
        return call.execute();
    }

    public Call getCall() {
        return call;
    }

    public OkHttpRequest getOkHttpRequest() {
        return okHttpRequest;
    }
}
