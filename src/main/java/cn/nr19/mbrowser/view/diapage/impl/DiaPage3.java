/*
 * A bottom sheet dialog fragment with a title and one content frame inflated from diapage3, which
 * subclasses fill through setName and setView. onCreateView inflates the layout and init looks up
 * the title and frame. onStart, once mView sits inside the sheet container, fetches the
 * BottomSheetBehavior that banDiss uses; if that lookup throws, a short message is shown and the
 * fragment dismisses itself. On every dismissal, nDismissListener receives true if it is set.
 */
package cn.nr19.mbrowser.view.diapage.impl;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.event.OnBooleanEvent;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Bottom sheet fragment with a title and one content frame; the host must be an AppCompatActivity
 * (G3's BrowserActivity, G2's UiActivity).
 */
public class DiaPage3 extends BottomSheetDialogFragment {

    /**
     * 弹出窗口的状态
     * */
    private int nState;
    /**
     * Public and optional; onDismiss calls end(true) on it each time the dialog is dismissed.
     */
    public OnBooleanEvent nDismissListener;

    /**
     * 页面内容容器
     * */
    protected View mView;

    /**
     * 上下文
     * */
    public AppCompatActivity ctx;
    
    /**
     * 页面标题
     * */
    private TextView mName;
    
    /**
     * UI容器
     * */
    private FrameLayout mFrame;

    /**
     * 用来外部调用的扩展事件
     * */
    protected OnBooleanEvent nExitPatentDialogEventListener;

    @Override
    public void onAttach(@NonNull Context context) {
        // The cast throws if the hosting activity is not an AppCompatActivity.
        ctx = (AppCompatActivity) context;
        super.onAttach(context);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the root's layout_ attributes are not resolved against a
        // container.
        mView = inflater.inflate(R.layout.diapage3,null);
        init();
        return mView;
    }

    /**
     * Looks up R.id.add on every call and works only after onCreateView has set mView.
     */
    public ImageView getAddButton() {
        return (ImageView) mView.findViewById(R.id.add);
    }

    private BottomSheetBehavior mBehavior;

    @Override
    public void onStart() {
        super.onStart();
        try {
            // BottomSheetBehavior.from throws unless the parent's layout params carry a
            // BottomSheetBehavior, so a failure here closes the sheet instead of leaving it
            // without a behavior.
            mBehavior = BottomSheetBehavior.from((View) mView.getParent());
        }
        catch (Exception e) {
            App.echo("咦，刚才好像有东西闪了一下。");
            dismiss();
        }
    }

    /**
     * Does nothing before onStart has stored the behavior.
     */
    public void banDiss(){
        if (mBehavior!=null){
            mBehavior.setHideable(false);
        }
    }


    protected void init() {
        mName = (TextView) mView.findViewById(R.id.name);
        mFrame = (FrameLayout) mView.findViewById(R.id.frame);
    }

    protected void setView(View view){
        mFrame.removeAllViews();
        mFrame.addView(view);
    }

    protected void setName(String name) {
        mName.setText(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Empties the content frame once the fragment is destroyed.
        mFrame.removeAllViews();
    }

    /**
     * Returns this so the call can be chained.
     */
    public BottomSheetDialogFragment setExitPatentDialogEventListener(OnBooleanEvent listener) {
        nExitPatentDialogEventListener = listener;
        return this;
    }

    @Override
    public void onDismiss(@NonNull DialogInterface dialog) {
        super.onDismiss(dialog);
        if (null != nDismissListener)
        nDismissListener.end(true);
    }
}
