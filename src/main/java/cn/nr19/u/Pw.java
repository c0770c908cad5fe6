package cn.nr19.u;

import cn.nr19.u.event.OnBooleanEvent;

/**
 * 请求权限（旧版界面用），结果通过 listener 回调。
 * Asks through cn.wellalix.utils.Pw, which requests on the current activity.
 */
public class Pw {

    /** Same as {@link #get}: asks at once, the result goes to listener. */
    public Pw(OnBooleanEvent listener, String... permissions) {
        get(listener, permissions);
    }

    public static void get(OnBooleanEvent listener, String... permissions) {
        new cn.wellalix.utils.Pw(isOk -> {
            listener.end(isOk);
            return kotlin.Unit.INSTANCE;
        }, permissions);
    }
}
