/*
 * All three public calls go through mHelper, which is created in onCreate, so subclasses must call
 * super.onCreate before using getSwipeBackLayout or scrollToFinishActivity.
 */
package cn.nr19.mbrowser.widget.swipebacklib;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * 可侧滑返回的界面基类：onCreate 建立侧滑布局，onPostCreate 把内容装入其中。
 */
public class BaseSwipeBackActivity extends AppCompatActivity {

    /**
     * Created in onCreate; null before it.
     */
    private SwipeBackActivityHelper mHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHelper = new SwipeBackActivityHelper(this);
        mHelper.onActivityCreate(true);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        mHelper.onPostCreate();
    }

    public SwipeBackLayout getSwipeBackLayout() {
        return mHelper.getSwipeBackLayout();
    }

    /** 滑出并关闭界面 */
    public void scrollToFinishActivity() {
        mHelper.finish();
    }
}
