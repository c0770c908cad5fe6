package cn.nr19.browser.widget.cn;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/*
    键盘弹出时把视图高度缩到可见区域，免得输入框被键盘遮挡
*/
public class Cn键盘遮挡处理 {

    private final View mView;
    private int nLastVisibleHeight;
    private int nDefaultHeight;

    public Cn键盘遮挡处理(View view){
        mView = view;
        nDefaultHeight = view.getLayoutParams() != null ? view.getLayoutParams().height : ViewGroup.LayoutParams.MATCH_PARENT;
        view.getViewTreeObserver().addOnGlobalLayoutListener(this::possiblyResize);
    }

    private void possiblyResize(){
        Rect r = new Rect();
        mView.getWindowVisibleDisplayFrame(r);
        if (r.bottom == nLastVisibleHeight) return;
        nLastVisibleHeight = r.bottom;

        int screenHeight = mView.getRootView().getHeight();
        int[] loc = new int[2];
        mView.getLocationOnScreen(loc);
        ViewGroup.LayoutParams lp = mView.getLayoutParams();
        if (lp == null) return;
        // 可见区域比屏幕少四分之一以上，视为键盘已弹出
        if (screenHeight - r.bottom > screenHeight / 4) {
            lp.height = r.bottom - loc[1];
        } else {
            lp.height = nDefaultHeight;
        }
        mView.requestLayout();
    }
}
