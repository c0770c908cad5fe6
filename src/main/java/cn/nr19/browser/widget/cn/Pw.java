package cn.nr19.browser.widget.cn;

import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;

/*
    申请权限，结果通过 listener 回调
    (经 cn.wellalix.utils.Pw 在当前界面上申请)
*/
public class Pw {

    public Pw(OnBooleanEvent listener, String... permissions){
        new cn.wellalix.utils.Pw(isOk -> {
            listener.end(isOk);
            return kotlin.Unit.INSTANCE;
        }, permissions);
    }

    public static void get(OnBooleanEvent listener, String... permissions){
        new Pw(listener, permissions);
    }
}
