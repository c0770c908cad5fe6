/*
 * Stand-in for okhttputils 2.6.x (com.zhy.http.okhttp), not served by any registry: the callback
 * of an asynchronous RequestCall. parseNetworkResponse runs on the network thread; onError and
 * onResponse are delivered on the main thread (see OkHttpUtils.execute).
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Turns a successful response into the value handed to onResponse. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(T response, int id);
}
