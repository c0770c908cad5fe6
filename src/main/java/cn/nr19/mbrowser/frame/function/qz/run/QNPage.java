/*
 * Page that hosts one runnable module under a slidable header bar. onCreateView inflates the
 * layout and must run before inin, which uses the views it finds. inin builds a QRunEvent over the
 * QItem and creates a QMRunUtils with header callbacks. It then initializes the module, picks the
 * title, adds the module view to the frame and may bind a search engine. load and allowPatentSlide
 * forward to the module. A touch listener slides the header by changing its negative topMargin,
 * clamped between -nHeadHeight and 0, and snaps it open or shut on release.
 */
package cn.nr19.mbrowser.frame.function.qz.run;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.frame.function.qz.core.QItem;
import cn.nr19.mbrowser.frame.function.qz.core.QUtils;
import cn.nr19.mbrowser.frame.function.qz.core.mou.QMItem;
import cn.nr19.mbrowser.frame.function.qz.edit.mou.QMUtils;
import cn.nr19.mbrowser.frame.function.qz.run.event.OnQnPageUiEvent;
import cn.nr19.mbrowser.frame.function.qz.run.event.QRunEvent;
import cn.nr19.mbrowser.frame.function.qz.run.mou.QMRunUtils;
import cn.nr19.mbrowser.frame.function.qz.var.QVItem;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import org.litepal.LitePal;

public class QNPage extends Page {


    /**
     * Null until inin runs; load and allowPatentSlide check for that.
     */
    private QMRunUtils mItem;

    private View mRoot;
    private TextView mTitle;

    private View mHeadView;// 头部导航栏
    private FrameLayout mFrame;// 主视图

    /**
     * The header can slide up by at most this many pixels; at density 3 it is 150 px.
     */
    public int nHeadHeight;// 隐藏部分高度

    /**
     * Direction of the current drag. The first nonzero move sets it, and reHvPos clears it on
     * release.
     */
    public OnTouchType nTouchType;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.qz_qn,null);

        mHeadView = mRoot.findViewById(R.id.head);
        nHeadHeight = Fun.dip2px(ctx,50);
        mFrame = mRoot.findViewById(R.id.frame);
        mTitle = mRoot.findViewById(R.id.name);

        return mRoot;
    }

    public void inin(QItem item, QMItem mouItem, QnHost host){

        // 定义一个事件监听器
        QRunEvent e = new QRunEvent(){
            // Lookups answer from the item passed to inin; mous and vars are searched through
            // QUtils.
            @Override
            public int getSqlId() {
                return item.sqlId;
            }
            @Override
            public QItem getItem() {
                return item;
            }
            @Override
            public QMItem getMou(String id) {
                return QUtils.getMou(item.mous,id);
            }
            @Override
            public QVItem getVar(String name) {
                return QUtils.getVar(item.vars,name);
            }
            @Override
            public void stateChange(QnState state) {
                super.stateChange(state);
            }
        };

        // 创建运行模块工具
        mItem = new QMRunUtils(ctx);
        // Must be set before mItem.inin, since inin hides the header or its line for module types
        // 4 and 8 only when this listener is already present.
        mItem.setQnUiEvent(new OnQnPageUiEvent() {
            @Override
            public void hideHead(boolean b) {
                if(b){
                    // Hides both the head bar and the head view; showing restores both.
                    mRoot.findViewById(R.id.headbar).setVisibility(View.GONE);
                    mHeadView.setVisibility(View.GONE);
                }else{
                    mRoot.findViewById(R.id.headbar).setVisibility(View.VISIBLE);
                    mHeadView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void hideHeadXian(boolean b) {
                if(b){
                    mRoot.findViewById(R.id.headXian).setVisibility(View.GONE);
                }else{
                    mRoot.findViewById(R.id.headXian).setVisibility(View.VISIBLE);
                }
            }
        });
        mItem.inin(e,mouItem,host);
        
        // Attached after inin, because QMRunUtils only passes the listener on once a module view
        // exists.
        mItem.setOnTouchListener(touchListener);

        // 读取配置里的名称
        String n = null;
        // Title order: host keyword, else the host's "name" var, else item.name. With an empty
        // keyword and a var name "A", the title is "A".
        if(host != null){
            if(!J.empty(host.keyword)){
                n = host.keyword;
            }else if(host.vars != null){
                n = QMUtils.getValue(host.vars,"name");
            }
        }
        if(J.empty(n)){
            n = item.name;
        }
        mTitle.setText(n);

        // The page record gets the same title; the keyword is copied only when a host exists.
        nPageItem.name = n;
        if(host != null){
            nPageItem.keyword = host.keyword;
        }
        nPageItem.name = n;

        // 刷新显示
        onRefresh();

        // An unknown module type leaves no view, so the page shows a message, removes itself and
        // returns before addView.
        if(mItem.getChild() == null){
            App.echo2("加载失败，解析模块失败。");
            Manager.goBackAndDel();
            return;
        }
        mFrame.addView(mItem.getChild());

        // 如果这是一个搜索引擎，则检查有无关键词和搜索引擎绑定
        if(mouItem.sign.equals(item.inq)){
            if(!J.empty(item.ine))
                ininSearchEngine(item.sqlId);
        }

    }

    /* 查找绑定的搜索引擎 */
    private void ininSearchEngine(int sqlId){
        // Takes the first EngineSql row whose type is 5 and whose valueId is this sqlId.
        EngineSql s = LitePal.where("type=? and valueId=?"
                ,UText.to(5),UText.to(sqlId))
                .findFirst(EngineSql.class);
        // When no row matches, the page's searchEngine is left unchanged.
        if(s!=null){
            nPageItem.searchEngine = s.getId();
        }
    }

    @Override
    public void load() {
        // 数据加载
        if(mItem!=null){
            mItem.load();
        }
    }

    @Override
    public boolean allowPatentSlide(OnTouchType type) {
        // Returns false before inin has created the module.
        if(mItem!=null){
            return mItem.allowPatentSlide(type);
        }
        return false;
    }

    /* ***************************************************************************

                                   滑动隐藏和显示工具栏

     * ***************************************************************************/

    protected View.OnTouchListener touchListener =
            new OnTouchEvent(
            new OnTouchEvent.Listener() {
        // Releasing the finger snaps a half-moved header fully open or closed.
        @Override
        public void up(View view, float x, float y) {
            reHvPos();
        }

        @Override
        public void vertical(View view, float x, float y,float ox,float oy) {
            // The vertical offset oy drives the header; a positive value slides it up.
            setHvPos((int) oy);
        }

        @Override
        public void onTouch(View v, MotionEvent e) {
            // Raw touch events are also passed on to nTouchListener when one is set.
            if(nTouchListener != null){
                nTouchListener.onTouch(v,e);
            }
        }

    });
    
    /**
     * Moves the header by pos pixels, keeping topMargin within -nHeadHeight and 0.
     */
    public void setHvPos(int pos){
        // 没有头部栏时候不做任何操作
        if(mHeadView.getVisibility() == View.GONE){
            return;
        }
        
        // A zero move returns early, so it neither moves the header nor fixes the drag direction.
        if(pos==0){
            return;
        }

        // 获取当前的显示值
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
        /* 0表示全显示 负数值越大就隐藏越多 */
        int top = params.topMargin;

        // 判定移动
        if(pos>0){
            // The direction is fixed only on the first nonzero move of a gesture.
            if(nTouchType == null)
                nTouchType = OnTouchType.toUp;
            // 向上移动 判断是否已完全隐藏
            if(top == 0 - nHeadHeight){
                // The header is already fully hidden, so there is nothing to roll up.
                return;
            }
        }else{
            if(nTouchType == null)
                nTouchType = OnTouchType.toBottom;
            // 向下移动
            if(top == 0){
                return;
            }
        }

        // 下往上卷
        top -= pos;
        // Clamp example: with nHeadHeight 150, top -120 and pos 50, top becomes -170 and is
        // clamped to -150.
        if(top < 0 - nHeadHeight){
            top = 0 - nHeadHeight;
        }else if(top > 0){
            top = 0;
        }

        // Applies the new margin right away.
        scrollTop(top);
    }

    /**
     * Snaps the header to fully shown or fully hidden after a drag.
     */
    public void reHvPos(){
        // 没有头部栏时候不做任何操作
        if(mHeadView.getVisibility() == View.GONE){
            return;
        }

        // 判断是否移动过 并复位值
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
        int top = params.topMargin;
        // One third of the header height; 150 px gives 50.
        int halfTopMargin = nHeadHeight/3;

        // 未判定方向时默认向下
        if(nTouchType == null)
            nTouchType = OnTouchType.toBottom;

        // Dragging up hides the header once more than a third is hidden. With height 150, top -60
        // hides it and top -40 restores it.
        if(nTouchType == OnTouchType.toUp){
            if(top < 0 - halfTopMargin){
                scrollTop(0 - nHeadHeight);
            }else{
                scrollTop(0);
            }
        }else{
            // Dragging down shows the header unless two thirds or more are still hidden. With
            // height 150, top -90 shows it and top -100 hides it.
            if(top > 0 - halfTopMargin*2){
                scrollTop(0);
            }else{
                scrollTop(0 - nHeadHeight);
            }
        }

        // Cleared so the next gesture picks its own direction.
        nTouchType = null;
    }

    /**
     * A negative topMargin shifts the header up out of view. The cast assumes the header sits in a
     * RelativeLayout.
     */
    public void scrollTop(int top){
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHeadView.getLayoutParams();
        params.topMargin = top;
        mHeadView.setLayoutParams(params);
    }

}
