/*
 * Vertical scrolling chat list: addMe appends a user message row inflated from a layout, add
 * appends a function reply view, and both then jump to the bottom.
 */
package cn.nr19.mbrowser.frame.function.bnr.chatlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.frame.function.bnr.bfn.index.BfnView;
import cn.nr19.u.utils.Fun;
import cn.nr19.utils.android.UView;

public class ChatListView extends NestedScrollView {

    private LinearLayout mRoot;

    public ChatListView(Context context) {
        super(context);
        init();
    }

    public ChatListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init(){
        mRoot = new LinearLayout(getContext());
        mRoot.setOrientation(LinearLayout.VERTICAL);
        // Adds 50dp of space above the first row and below the last.
        mRoot.setPadding(0,Fun.dip2px(getContext() ,50),0,Fun.dip2px(getContext() ,50));
        setOverScrollMode(OVER_SCROLL_NEVER);
        // The inner LinearLayout is the scroll view's single child, and every row goes into it.
        addView(mRoot);
    }

    public void addMe(String msg){
        View v = View.inflate(getContext(),R.layout.bug_chatlist_item_me,null);
        UView.getTextView(v,R.id.text).setText(msg);
        mRoot.addView(v);
        fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    public void add(BfnView view){
        mRoot.addView(view);
        fullScroll(NestedScrollView.FOCUS_DOWN);
    }

    /**
     * Scrolls to the bottom after every layout pass, so rows that grow after being added still end
     * up in view, for example a BfnView whose result arrives later.
     */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        fullScroll(NestedScrollView.FOCUS_DOWN);
    }
}
