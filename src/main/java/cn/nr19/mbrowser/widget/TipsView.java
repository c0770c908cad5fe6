/*
 * Shows a prompt with open and cancel buttons and a checkbox, and closes itself when a countdown
 * ends. showTips sets the message and clears the checkbox. It wires each button to report its
 * index (0 for open, 1 for cancel) and the checkbox state to the listener, then close. It also
 * starts a timer whose count callbacks show the remaining value. Closing always goes through
 * App.run to the browser's closeTips.
 */
package cn.nr19.mbrowser.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.UText;

/**
 * 提示信息
 * 10s自动关闭
 */
public class TipsView extends FrameLayout {

    private   UTimer                    mTimer;

    private TextView                    mTips;
    private TextView                    mTipsCount;
    private TextView                    mOpen;
    private TextView                    mCancel;
    private CheckBox                    mRecord;

    private TipsView.OnClickListener nListener;

    public TipsView(Context context) {
        super(context);
        inin();
    }

    public TipsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inin();
    }

    private void inin() {
        inflate(getContext(), R.layout.widget_tips,this);

        mTips           = findViewById(R.id.tips_tips);
        mTipsCount      = findViewById(R.id.tips_count);
        mOpen           = findViewById(R.id.tips_open);
        mCancel         = findViewById(R.id.tips_cancel);
        mRecord         = findViewById(R.id.tips_record);


        // Toggling the checkbox restarts the countdown. This uses mTimer, which only showTips
        // creates.
        mRecord.setOnCheckedChangeListener( ($v,$b) -> {
            mTimer.start(10,1000);
        });

        setClickable(true);
    }

    public void showTips(String msg, TipsView.OnClickListener listener){

        if(msg!=null)
            mTips.setText(msg);

        // The checkbox is cleared for each new prompt, so the reported choice reflects only this
        // prompt.
        mRecord.setChecked(false);

        mOpen.setOnClickListener( v -> {
            listener.onClick(0,mRecord.isChecked());
            closeTips();
        });

        mCancel.setOnClickListener( v -> {
            listener.onClick(1,mRecord.isChecked());
            closeTips();
        });

        // The timer is created once and reused. Later calls only restart it.
        if( mTimer == null ){
            mTimer = new UTimer().inin(getContext());
            mTimer.setOnListener(new UTimer.OnListener() {
                @Override
                public void finish() {
                    closeTips();
                }
                @Override
                public void count(int count) {
                    // Shows 10 minus the count, so count 3 displays 7.
                    mTipsCount.setText(UText.to(Integer.valueOf(10-count)));
                }
            });
        }

        mTimer.start(10,1000);
    }
    private void closeTips(){
        // After a button click, this runs once the listener has been told the choice.
        App.run( $a -> {
            $a.nBrowser.closeTips();
        });
    }


    public interface OnClickListener{
        void onClick(int index, boolean isChecked);
    }
}
