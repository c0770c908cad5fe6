package cn.nr19.browser.widget.cn;

import android.view.View;

/*
    键盘遮挡处理，同 Cn键盘遮挡处理
*/
public class 键盘遮挡处理 extends Cn键盘遮挡处理 {

    public 键盘遮挡处理(View view){
        super(view);
    }
}
