/*
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp), not served by any registry.
 * Written from this project's callers, on OkHttp 3.14.9: holds the shared OkHttpClient, starts the
 * request builders and runs a RequestCall asynchronously, handing the results of a Callback to the
 * main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.builder.PostStringBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Response;

public class OkHttpUtils {

    private static volatile OkHttpUtils sInstance;

    private volatile OkHttpClient mOkHttpClient;
    private Handler mMainHandler;

    private OkHttpUtils(OkHttpClient client) {
        mOkHttpClient = client != null ? client : new OkHttpClient();
    }

    /** Sets the client every later request uses (a null client keeps the current one). */
    public static OkHttpUtils initClient(OkHttpClient client) {
        synchronized (OkHttpUtils.class) {
            if (sInstance == null) {
                sInstance = new OkHttpUtils(client);
            } else if (client != null) {
                sInstance.mOkHttpClient = client;
            }
            return sInstance;
        }
    }

    public static OkHttpUtils getInstance() {
        OkHttpUtils instance = sInstance;
        return instance != null ? instance : initClient(null);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public static GetBuilder get() {
        return new GetBuilder();
    }

    public static PostFormBuilder post() {
        return new PostFormBuilder();
    }

    public static PostStringBuilder postString() {
        return new PostStringBuilder();
    }

    /**
     * Enqueues the call built by requestCall. A failed call, a cancelled call, a response whose code
     * is not 2xx and an exception from parseNetworkResponse all reach onError; otherwise the parsed
     * value reaches onResponse. Parsing runs on OkHttp's worker thread, the two reports on the main
     * thread. The response is closed afterwards.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void execute(final RequestCall requestCall, Callback callback) {
        final Callback cb = callback;
        final int id = requestCall.getOkHttpRequest().getId();
        requestCall.getCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                sendFailResult(call, e, cb, id);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (call.isCanceled()) {
                        sendFailResult(call, new IOException("Canceled!"), cb, id);
                        return;
                    }
                    if (!response.isSuccessful()) {
                        sendFailResult(call, new IOException("request failed , response's code is : "
                                + response.code()), cb, id);
                        return;
                    }
                    if (cb == null) return;
                    Object result = cb.parseNetworkResponse(response, id);
                    sendSuccessResult(result, cb, id);
                } catch (Exception e) {
                    sendFailResult(call, e, cb, id);
                } finally {
                    if (response.body() != null) response.body().close();
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    private void sendFailResult(final Call call, final Exception e, final Callback callback, final int id) {
        if (callback == null) return;
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, id);
            }
        });
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void sendSuccessResult(final Object result, final Callback callback, final int id) {
        runOnMain(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(result, id);
            }
        });
    }

    private void runOnMain(Runnable r) {
        Looper main = Looper.getMainLooper();
        if (main == null) {
            r.run();
            return;
        }
        synchronized (this) {
            if (mMainHandler == null) mMainHandler = new Handler(main);
        }
        mMainHandler.post(r);
    }
}
