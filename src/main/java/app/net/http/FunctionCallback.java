/*
 * Adapts a two-argument Kotlin function to both result callback interfaces: every failure calls it
 * with -1 and the error text, and every success calls it with 0 and the response text. The
 * timestamp and header map of a success are dropped, and complete and error forward to onSuccess
 * and onError, so both interfaces produce the same two calls.
 */
package app.net.http;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.functions.Function2;

/**
 * 用于包装另一个回调的回调类，失败时以 -1、成功时以 0 调用被包装的函数
 */
public final class FunctionCallback implements ResponseCallback, cn.wellalix.utils.net.OnNetCallBack {

    public FunctionCallback(Function2 callback) {
        this.callback = callback;
    }

    @Override
    public void onError(@NotNull String errmsg) {
        callback.invoke(-1,errmsg);
    }

    @Override
    public void onSuccess(@NotNull String code, long timestamp, @Nullable Map<String, String> map) {
        callback.invoke(0,code);
    }

    // The same two results when E2NetUtils.seng does the request.
    @Override
    public void complete(@NotNull String code, long cacheTime, @Nullable Map<String, String> headers) {
        onSuccess(code, cacheTime, headers);
    }

    @Override
    public void error(@NotNull String errmsg) {
        onError(errmsg);
    }

    public final Function2 callback;

}
