/*
 * Chat reply view that runs one function call and shows its outcome. inin labels the row with the
 * function's name, shows a progress indicator and starts a BfnParser. The parser's callback either
 * places the returned view in the inner frame or shows the error text, then reports true or false
 * through the caller's OnBooleanEvent. All visibility and child changes are posted through
 * App.getHandler instead of being made inside the callback.
 */
package cn.nr19.mbrowser.frame.function.bnr.bfn.index;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.bnr.BnrRunItem;
import cn.nr19.mbrowser.frame.function.bnr.bfn.BfnParser;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.utils.android.UView;

/**
 * function调用，返回的View
 * 用于回复到对话框中
 */
public class BfnView extends FrameLayout{
    private View mRoot;
    private FrameLayout mFrame;
    private BnrRunItem nItem;

    private OnBooleanEvent nEvent;

    public BfnView(Context context) {
        super(context);
        init();
    }

    private void init(){
        mRoot = View.inflate(getContext(), R.layout.bug_chatlist_item_fun,this);
        mFrame = mRoot.findViewById(R.id.frame);
    }

    private int nId;

    private String nErr;

    /**
     * A null item returns at once, showing nothing and never calling the event. The event must be
     * non-null, since both outcomes call it without a check.
     */
    public void inin(BnrRunItem item, OnBooleanEvent event){
        if( item == null )return;
        nItem = item;
        nEvent = event;
        UView.getTextView(mRoot,R.id.user).setText(nItem.fn.name+"  ："  );
        setState(BfnState.ing);
        new BfnParser(nItem, (view, err) -> {
            if( view != null ){
                setState(BfnState.end);
                setView(view);
            }else{
                // nErr is assigned after setState posts its runnable, and the message text is read
                // when that runnable runs, not when it is posted.
                setState(BfnState.err);
                nErr = err;
                nEvent.end(false);
            }
        });
    }

    /**
     * Hides all three areas first, so after each call only the area for the given state is
     * visible.
     */
    private void setState(BfnState state){
        App.getHandler().post(()->{
            mRoot.findViewById(R.id.frame).setVisibility(View.GONE);
            mRoot.findViewById(R.id.msg).setVisibility(View.GONE);
            mRoot.findViewById(R.id.progress).setVisibility(View.GONE);
            switch (state){
                case ing:
                    mRoot.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                    break;
                case err:
                    UView.getTextView(mRoot,R.id.msg).setText(nErr);
                    mRoot.findViewById(R.id.msg).setVisibility(View.VISIBLE);
                    break;
                case end:
                    mRoot.findViewById(R.id.frame).setVisibility(View.VISIBLE);
                    break;
            }
        });
    }

    /**
     * Replaces any earlier result and only then reports success, so the event fires after the view
     * is attached.
     */
    private void setView(View view){
        App.getHandler().post(() -> {
            mFrame.removeAllViews();
            mFrame.addView(view);
            nEvent.end(true);
        });
    }
}
