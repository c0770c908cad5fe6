/*
 * Vertical scrolling chat list in which user lines are inflated text rows and replies are BfnView
 * items, all stacked in one LinearLayout and kept scrolled to the bottom.
 */
package cn.nr19.mbrowser.fun.bnr.chatlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.widget.NestedScrollView;

import cn.m.cn.像素;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.bnr.bfn.index.BfnView;
import cn.nr19.utils.android.UView;

/** 浏览器前端对话列表
 *
 *  每项采用 BfnView显示
 *
 * */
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
        // 50dp of padding above and below keeps the first and last entries clear of the edges.
        mRoot.setPadding(0,像素.dip2px(getContext(),50),0,像素.dip2px(getContext(),50));
        setOverScrollMode(OVER_SCROLL_NEVER);
        addView(mRoot);
    }


    public void addMe(String txt){
        View me = View.inflate(getContext(), R.layout.bug_chatlist_item_me,null);
        UView.getTextView(me,R.id.text).setText(txt);
        mRoot.addView(me);
        // Scrolling to the bottom after each add keeps the newest entry in view.
        fullScroll(FOCUS_DOWN);
    }

    public void add(BfnView view){
        mRoot.addView(view);
        fullScroll(FOCUS_DOWN);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Scrolling again after every layout pass keeps the bottom visible when children grow
        // after being added.
        fullScroll(FOCUS_DOWN);
    }
}
