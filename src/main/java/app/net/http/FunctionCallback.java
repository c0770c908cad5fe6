package app.net.http;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import s.s.a.p_2;

/**
 * 用于包装另一个回调的回调类，失败时以 -1、成功时以 0 调用被包装的函数
 */
public final class FunctionCallback implements ResponseCallback {

    public FunctionCallback(p_2 callback) {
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

    public final p_2 callback;

}
