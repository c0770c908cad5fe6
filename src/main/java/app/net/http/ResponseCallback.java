package app.net.http;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * 请求结果的回调
 */
public interface ResponseCallback {

    /**
     * 接口的请求结果返回（成功）
     * @param expireTime 写入缓存时的时间戳，未缓存时为 0
     */
    void onSuccess(@NotNull String code, long expireTime, @Nullable Map<String,String> headers);

    /**
     * 接口的返回结果（失败）
     */
    void onError(@NotNull String errmsg);
}
