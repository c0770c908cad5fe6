/*
 * Shows one reply in the chat list: a caption with the function's name, then a progress indicator,
 * an error message or the view built by BfnParser. inin stores the item and callback, switches to
 * the loading state and starts the parser. The parser's result picks either the end state plus the
 * returned view, or the error state with its message. Every visibility or content change is posted
 * to MyApp.handler, and nEvent.end reports true once the view is added or false on failure.
 */
package cn.nr19.mbrowser.fun.bnr.bfn.index;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.event.OnBooleanEvent;
import cn.nr19.mbrowser.fun.bnr.BnrRunItem;
import cn.nr19.mbrowser.fun.bnr.bfn.BfnParser;
import cn.nr19.utils.android.UView;

/** 对话项
 *  使用 bfn
 *
 * */
public class BfnView extends FrameLayout {

    private View mRoot;

    private int nId;

    private String nErr;

    private BnrRunItem nItem;

    private OnBooleanEvent nEvent;

    private FrameLayout mFrame;

    public BfnView(Context context) {
        super(context);
        init();
    }

    /**
     * Inflating with this as root attaches the layout directly; mFrame caches the container that
     * later holds the parser's view.
     */
    private void init(){
        mRoot = View.inflate(getContext(), R.layout.bug_chatlist_item_fun,this);
        mFrame = mRoot.findViewById(R.id.frame);
    }

    @SuppressLint("SetTextI18n")
    public void inin(BnrRunItem item,OnBooleanEvent onCreate){
        // A null item leaves the view in its inflated state and never calls onCreate.
        if(item == null )return;
        this.nItem = item;
        this.nEvent = onCreate;
        // The caption is the function name followed by a colon, e.g. a function named "search"
        // gives "search  ：".
        UView.getTextView(mRoot,R.id.user).setText(nItem.fn.name + "  ："  );
        setState(BfnState.ing);
        new BfnParser(nItem, (view, err) -> {
            if (view != null){
                setState(BfnState.end);
                setView( view );
            }else {
                setState(BfnState.err);
                nErr = err;
                nEvent.end(false);      //通知失败
            }
        });
    }

    /**
     * 切换 项目状态
     * */
    private void setState(BfnState state){
        // All three areas are hidden first so exactly one is visible after any change; for example
        // ing shows only the progress indicator.
        MyApp.handler.post(() -> {
            mRoot.findViewById(R.id.frame).setVisibility(GONE);
            mRoot.findViewById(R.id.msg).setVisibility(GONE);
            mRoot.findViewById(R.id.progress).setVisibility(GONE);
            switch (state){
                case ing:
                    mRoot.findViewById(R.id.progress).setVisibility(VISIBLE);
                    break;
                case err:
                    UView.getTextView(mRoot, R.id.msg).setText(nErr);
                    mRoot.findViewById(R.id.msg).setVisibility(VISIBLE);
                    break;
                case end:
                    mRoot.findViewById(R.id.frame).setVisibility(VISIBLE);
                    break;
            }
        });
    }

    /**
     * 更新视图项目内容
     * */
    private void setView(View view){
        MyApp.handler.post(()->{
                mFrame.removeAllViews();
                mFrame.addView(view);
                // Success is reported only after the new view has replaced any previous content of
                // mFrame.
                nEvent.end(true);
        });
    }
}
