/*
 * A full-screen prompt asks the user whether to open a link, with two buttons, a "record" checkbox
 * and a ten-step countdown. showTips puts in the text, sets up the buttons and starts the
 * countdown. Each button passes its choice to the caller's listener and then calls
 * Manager.closeTips(). When the countdown finishes, the prompt closes without calling the
 * listener.
 */
package cn.nr19.mbrowser.frame.page.webview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.UText;

/**
 * 自定义scheme弹窗交互
 * */
public class TipsView extends FrameLayout {

    private TextView mTips,mTipsCount,mOpen,mCancel;
    private CheckBox mRecord;
    private OnClickListener nListener;
    private UTimer mTimer;

    public TipsView(Context context) {
        super(context);
        inin();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inin();
    }

    private void inin() {
        inflate(getContext(),
                R.layout.widget_tips,
                this
        );
        mTips = findViewById(R.id.tips_tips);
        mTipsCount = findViewById(R.id.tips_count);
        mOpen = findViewById(R.id.tips_open);
        mCancel = findViewById(R.id.tips_cancel);
        mRecord = findViewById(R.id.tips_record);
        // Toggling the checkbox restarts the countdown from the start. This works only after
        // showTips has created mTimer.
        mRecord.setOnCheckedChangeListener((compoundButton, b) -> {
            mTimer.start(10,1000);
        });
        // Being clickable keeps touches on the prompt from passing through to the views behind it.
        setClickable(true);
    }

    /**
     * 显示弹窗
     * */
    public void showTips(String tips, OnClickListener listener) {
        if(null != tips){
            mTips.setText(tips);
        }
        // The checkbox is reset on every show so that an earlier choice does not carry over.
        mRecord.setChecked(false);
        mOpen.setOnClickListener(view -> {
            // Index 0 means open and index 1 means cancel, each sent with the current checkbox
            // state.
            listener.onClick(0, mRecord.isChecked());
            Manager.closeTips();
        });
        mCancel.setOnClickListener(view -> {
            listener.onClick(1,mRecord.isChecked());
            Manager.closeTips();
        });
        // The timer and its listener are created once and reused for every later showTips call.
        if(null == mTimer){
            mTimer = new UTimer().inin(getContext());
            mTimer.setOnListener(new UTimer.OnListener() {
                @Override
                public void finish() {
                    Manager.closeTips();
                }

                @Override
                public void count(int i) {
                    // Shows the number of ticks left, for example 7 after tick 3 of 10.
                    mTipsCount.setText(UText.to(10 - i));
                }
            });
        }
        mTimer.start(10,1000);
    }

    /**
     * 对于弹窗打开网址的用户行为，提供监听
     */
    public static interface OnClickListener {
        void onClick(int index, boolean isCheck);
    }

}
