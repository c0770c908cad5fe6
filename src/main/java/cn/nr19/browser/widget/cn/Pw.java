package cn.nr19.browser.widget.cn;

import android.content.pm.PackageManager;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;

import java.util.Map;

/*
    申请权限，结果 (是否全部授予) 通过 listener 回调
    已全部授予时直接回调 true，否则在当前界面上申请
*/
public class Pw {

    private static int nRequestCount;

    public Pw(OnBooleanEvent listener, String... permissions){
        MainActivity aty = MyApp.getAty();
        boolean granted = true;
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(aty, p) != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        if (granted) {
            listener.end(true);
            return;
        }
        final ActivityResultLauncher<String[]>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = aty.getActivityResultRegistry().register("Pw" + (nRequestCount++),
                new ActivityResultContracts.RequestMultiplePermissions(), (Map<String, Boolean> result) -> {
                    launcher[0].unregister();
                    boolean all = !result.isEmpty();
                    for (Boolean b : result.values()) all = all && b;
                    listener.end(all);
                });
        launcher[0].launch(permissions);
    }

    public static void get(OnBooleanEvent listener, String... permissions){
        new Pw(listener, permissions);
    }
}
