package cn.nr19.browser.widget.cn;

import android.view.View;

/*
    点击按钮展开或收起目标视图，按钮随之旋转
*/
public class CnViewHide {

    public static void hide(View button, View target){
        if (target.getVisibility() == View.VISIBLE) {
            target.setVisibility(View.GONE);
            button.animate().rotation(0).setDuration(200).start();
        } else {
            target.setVisibility(View.VISIBLE);
            button.animate().rotation(180).setDuration(200).start();
        }
    }
}
