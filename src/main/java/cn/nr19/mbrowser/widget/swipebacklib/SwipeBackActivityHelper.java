/*
 * Wires a SwipeBackLayout into an activity in two steps. onActivityCreate makes the window and
 * decor backgrounds transparent and builds the layout, then onPostCreate attaches and binds it, so
 * calling onPostCreate first throws a NullPointerException.
 */
package cn.nr19.mbrowser.widget.swipebacklib;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import cn.nr19.mbrowser.App;

public class SwipeBackActivityHelper {
    private Activity mActivity;
    private SwipeBackLayout mSwipeBackLayout;

    public SwipeBackActivityHelper(Activity activity) {
        mActivity = activity;
    }

    public void onActivityCreate(boolean finishAnim) {
        mActivity.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        mActivity.getWindow().getDecorView().setBackgroundDrawable(null);

        App.log("create activity");

        mSwipeBackLayout = new SwipeBackLayout(mActivity);
        mSwipeBackLayout.finishAnim = finishAnim;
    }

    public void onPostCreate() {
        mSwipeBackLayout.attachToActivity(mActivity);
        mSwipeBackLayout.bind();
    }

    public View findViewById(int id) {
        if (mSwipeBackLayout != null) {
            return mSwipeBackLayout.findViewById(id);
        }
        return null;
    }

    public SwipeBackLayout getSwipeBackLayout() {
        // Unlike findViewById and finish, this reads the layout without a null check, so
        // onActivityCreate must have run first.
        App.log("glglgl",mSwipeBackLayout.getContext() instanceof Activity );
        return mSwipeBackLayout;
    }

    public void finish(){
       if(mSwipeBackLayout != null){
           mSwipeBackLayout.startFinishAnim();
       }
    }

}
