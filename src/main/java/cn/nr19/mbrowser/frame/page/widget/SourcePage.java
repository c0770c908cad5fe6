/*
 * Builds a two-tab page for looking at page source and testing match rules against it. The first
 * tab fetches text with a configurable Netbug request, or takes pasted text, and shows it either
 * as plain text or as an HTML/JSON formatted list. The second tab runs an E2 expression or a regex
 * against text and lists the results. nCurCode holds the last text shown and is the fallback input
 * for rule debugging, and results can be sent back to the source tab or into the debug input. One
 * shared touch listener on the inner views decides, from the current tab and the swipe direction,
 * whether the pager or the parent container takes a horizontal swipe.
 */
package cn.nr19.mbrowser.frame.page.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.E2VariableManager;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.core.net.netbug.NetbugEr;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.event.OnTouchType;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;

import com.chad.library.adapter.base.BaseQuickAdapter;

import java.util.ArrayList;
import java.util.List;

public class SourcePage extends Page {

    private View mRoot;
    /*       tab              */
    private SlidingTabLayout    mTab;

    /*        page             */
    private MViewPager          mPager;
    private UViewPagerAdapter   mPagerAdapter;
    private List<UViewPagerItem>mPagerList = new ArrayList<>();
    /**
     * Index of the selected tab, kept up to date by onPageSelected; setHasSlide uses it to tell
     * the first page from the last.
     */
    private int                 nCurPage;

    /*      源码获取             */
    private View                mCodeView;
    private TextView            mNrzButton;
    /**
     * Request settings used by get(). It is created lazily here, in setUrl or in onCreateView, and
     * is replaced by whatever the request editor returns.
     */
    private Netbug              nNet;

    /*      结果显示格式          */
    private TextView            mContent;
    private NestedScrollView    mTextFrame;
    private CodeFormatListView  mFormatList;
    /**
     * Last text passed to setCode. It is replayed into the text view when the code view is built,
     * and it is the match input whenever the debug input field is empty.
     */
    private String              nCurCode;

    /*      规则调试             */
    private View                mDebugView;
    private TextView            mDebugRule;
    private TextView            mDebugEqValue;
    private RadioButton         mDebugRegexType;
    private RadioButton         mDebugE2Type;
    private IListView           mDebugResultList;

    /*        事件             */
    private boolean                     allowPatentSlide;      //在某些情况下允许父控件可滚动，否则只允许本控件完全显示全部内容

    /*      eq slide 事件     */
    private OnTouchEvent touchEvent = new OnTouchEvent(new OnTouchEvent.Listener(){

        // Turning pager swiping off on every touch down means a vertical scroll inside a tab
        // cannot move pages; swiping is only switched back on by setHasSlide, which runs on a
        // horizontal move.
        @Override
        public void down(View v, float x, float y) {
            super.down(v, x, y);
            mPager.setSlide( false );
        }

        @Override
        public void horizontal(View v, float fromx, float nowx, float mx, float my) {
            super.horizontal(v, fromx, nowx, mx, my);
            // Passes the direction the touch event recorded, so setHasSlide can choose between
            // sliding the pager and letting the parent slide.
            setHasSlide(true,touchEvent.type);
        }

        @Override
        public void onTouch(View v, MotionEvent event) {
            super.onTouch(v, event);
            // Every raw event is also forwarded to the page's own touch listener, if one is set,
            // so the outer container still sees these touches.
            if( nTouchListener != null ) nTouchListener.onTouch( v,event );
        }
    });

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(R.layout.page__source,null);
        // A Netbug created earlier by setUrl is kept, so a url set before the view exists is not
        // lost.
        if( nNet == null ) nNet = new Netbug();

        mTab = mRoot.findViewById(R.id.source_tab);
        mPager = mRoot.findViewById(R.id.source_pager);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mPagerAdapter = new UViewPagerAdapter(mPagerList);
        mPager.setAdapter( mPagerAdapter );
        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                nCurPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        mTab.setViewPager( mPager );
        ininCodeView();
        ininRuleDebugView();
        // The tab strip is bound to the pager before any tabs are added. The code view becomes
        // index 0 and the debug view index 1, which is what setCurrentItem(0), setCurrentItem(1)
        // and the nCurPage checks rely on.
        mPagerAdapter.add( new UViewPagerItem( mCodeView ));
        mTab.addNewTab("源码");
        mPagerAdapter.add( new UViewPagerItem( mDebugView ));
        mTab.addNewTab("表达式");

        mCodeView.setOnTouchListener( touchEvent );
        mDebugView.setOnTouchListener( touchEvent );
        return mRoot;
    }

    /*
        @type = 1 : 自定义源码页
        @type = 2 : 规则调试页
     */
    public void setDisplayType(int type) {
        // Any value other than 1 shows the debug view. Both views stay in the pager and only one
        // is hidden, so this needs the views created in onCreateView.
        if( type == 1 ) {
            mDebugView.setVisibility(View.GONE);
            mCodeView.setVisibility(View.VISIBLE);

        } else {
            mDebugView.setVisibility(View.VISIBLE);
            mCodeView.setVisibility(View.GONE);

        }
    }

    /*
            源码获取页面
     */
    private void ininCodeView() {
        mCodeView = View.inflate(getContext(), R.layout.page_source_get,null);

        mCodeView.findViewById(R.id.source_nrz).setOnClickListener( (View v)-> {
            NetbugEr er = new NetbugEr();
            // The editor starts from the current nNet, and its callback replaces nNet, so the next
            // get() uses the edited settings.
            er.inin( nNet , (Netbug net)->{
                nNet = net;
            });
            er.show();
        });


        mCodeView.findViewById(R.id.sourcetoFormat).setOnClickListener( (View v)-> {
            // The popup appears where the button was tapped; choice 0 formats as HTML, choice 1 as
            // JSON, and any other choice does nothing.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (int pos)->{
                switch( pos ) {
                    case 0:
                        setFormatCode(HTML);
                        break;
                    case 1:
                        setFormatCode(JSON);
                        break;
                }

            },"HTML格式化","JSON格式化");
        });
        //转到源码
        mCodeView.findViewById(R.id.sourcetoText).setOnClickListener( (View v)->{
            // Going back to plain text only swaps visibility, because mContent still holds the
            // unformatted text.
            mTextFrame.setVisibility(View.VISIBLE);
            mFormatList.setVisibility(View.GONE);
        });

        // These lookups run before any click can fire, so the listeners above always see the views
        // set.
        mTextFrame = mCodeView.findViewById(R.id.textframe);
        mContent = mCodeView.findViewById(R.id.content);
        mFormatList = mCodeView.findViewById(R.id.formatlist);

        mCodeView.findViewById(R.id.run).setOnClickListener( (View v)->{
            get();
        });

        mCodeView.findViewById(R.id.more).setOnClickListener( (View v)->{
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (int position)->{
                if( position == 0 ) {
                    // The editor is prefilled with the clipboard text, and confirming it replaces
                    // the shown code through setCode.
                    TextEditor.show(TextEditor.TIPS_TEXT,"自定义源码", USystem.getCopyText(ctx),(String str)->{
                        setCode( str );
                    });
                }
            },"自定义源码");
        });

        mFormatList.setOnTouchListener( touchEvent );
        mTextFrame.setOnTouchListener( touchEvent );
        mContent.setOnTouchListener( touchEvent );

        // Replays text that was given to setCode before this view existed.
        if( nCurCode != null ) setCode( nCurCode );

    }

    //设置网址
    public void setUrl( String url ) {
        // Creating the Netbug here lets a url be set before onCreateView. Only the url changes;
        // any other request settings are kept.
        if( nNet == null ) {
            nNet = new Netbug();
        }
        nNet.url = url;
    }

    //GET 请求执行
    private void get() {
        mContent.setText("加载中...");
        loadStateChange( true );

        // The request uses the current nNet. Completion switches to the UI thread through the
        // activity and errors switch through the App handler, and both end the loading state.
        E2NetUtils.getCodeX(getContext(), nNet, new Net.OnGetListener() {
            @Override
            public void complete(String result) {
                ctx.runOnUiThread(()->{
                    setCode( result );
                    loadStateChange( false );
                });

            }

            @Override
            public void error(String error) {
                App.getHandler().post(()->{
                    mContent.setText("加载失败 \n "+ error );
                    loadStateChange( false );
                });
            }
        });

    }

    //设置代码
    public void setCode( String code ) {
        // nCurCode is stored at once even when no views exist yet. The display update is skipped
        // while mTextFrame is null, and otherwise it also resets the tab to plain-text mode.
        nCurCode = code;
        ctx.runOnUiThread(()->{
            if( mTextFrame != null ) {
                mTextFrame.setVisibility(View.VISIBLE);
                mFormatList.setVisibility(View.GONE);
                mContent.setText( code );
            }
        });
    }

    //设置代码结果显示格式
    public static final int JSON = 1;
    public static final int HTML = 2;
    /**
     * Parses what mContent currently shows, not nCurCode. Any format other than JSON is treated as
     * HTML. Callers run setCode first; on the UI thread runOnUiThread runs the update at once, so
     * mContent already holds the new text.
     */
    private void setFormatCode( int format ) {
        mFormatList.inin( format );
        if( format == JSON ) {
            mFormatList.setData( CodeFormatUtils.pJson( mContent.getText().toString() ));
        } else {
            mFormatList.setData( CodeFormatUtils.pHtml( mContent.getText().toString() ));
        }
        // The long-press handler is set again on every format call. Its popup opens at the list's
        // last touch-down point: "复制" copies the item, and "调试" puts the item's code into the
        // debug input and moves to tab 1.
        mFormatList.nAdapter.setOnItemLongClickListener( (BaseQuickAdapter adapter, View view, int position)->{

            DiaTools.redio_mini(ctx, mFormatList.nDownPositonX, mFormatList.nDownPositionY, (int pos)->{
                if( pos == 0 ) {
                    mFormatList.startCopy(position);
                } else if( pos == 1 ){
                    mDebugEqValue.setText( mFormatList.getCode(position) );
                    mPager.setCurrentItem(1);
                }
            },"复制","调试");

            // Returning true consumes the long press, so no click follows it.
            return true;
        });
        mTextFrame.setVisibility(View.GONE);
        mFormatList.setVisibility(View.VISIBLE);
    }

    /* 改变状态 */
    private void loadStateChange(boolean state) {
        // Posting through the handler lets this be called from any thread. While state is true the
        // run button is hidden and the progress indicator is shown.
        App.getHandler().post(()->{
           if( state ) {
               mCodeView.findViewById(R.id.run).setVisibility(View.GONE);
               mCodeView.findViewById(R.id.runProgress).setVisibility(View.VISIBLE);
           } else {
               mCodeView.findViewById(R.id.run).setVisibility(View.VISIBLE);
               mCodeView.findViewById(R.id.runProgress).setVisibility(View.GONE);
           }
        });
    }

    /*
         规则调试 页面
     */
    private void ininRuleDebugView() {
        mDebugView = View.inflate(getContext(), R.layout.page_source_ruledebug_g2,null);

        mDebugRule = mDebugView.findViewById(R.id.ruledebug_rule);
        mDebugEqValue = mDebugView.findViewById(R.id.ruledebug_eqvalue);
        mDebugRegexType = mDebugView.findViewById(R.id.ruledebug_type_regex);
        mDebugE2Type = mDebugView.findViewById(R.id.ruledebug_type_e2);

        mDebugView.findViewById(R.id.ruledebug_eqvaluebutton).setOnClickListener((View v)->{
            TextEditor.show(TextEditor.TIPS_TEXT,"欲匹配内容",mDebugEqValue.getText().toString(),(String s)->{
                mDebugEqValue.setText( s );
            });
        });
        mDebugView.findViewById(R.id.ruledebug_rulebutton).setOnClickListener( (View v)->{
            // The editor's tips mode depends on whether the regex type is selected.
            TextEditor.show( ( mDebugRegexType.isChecked() ? 6 : 0 ),"匹配规则",mDebugRule.getText().toString(),(String returns)->{
                mDebugRule.setText( returns );
            });
        });

        mDebugView.findViewById(R.id.ruledebug_start).setOnClickListener( (View v)->{
            // A rule is required. An empty input field falls back to nCurCode, and when both are
            // empty the run stops with a message.
            if( mDebugRule.getText().toString().isEmpty() ) {
                App.echo2("匹配规则不可空");
                return;
            }
            String mValue = mDebugEqValue.getText().toString();
            if( J.empty( mValue ) ) {
                mValue = nCurCode;
                if( J.empty( mValue ) ) {
                    App.echo2("欲匹配的源文本为空");
                    return;
                }
            }

            // When the E2 type is checked it wins over the regex type.
            if( mDebugE2Type.isChecked() ) {
                startDebugE2Regex( mDebugRule.getText().toString(), mValue );

            } else if( mDebugRegexType.isChecked() ) {
                startDebugRegex( mDebugRule.getText().toString(), mValue );

            } else {
                App.echo("未选择内容");

            }
        });

        mDebugResultList = mDebugView.findViewById(R.id.ruledebug_resultlist);
        mDebugResultList.isContentHtmlfrom = false;
        mDebugResultList.inin(R.layout.page_source_debug_result_item);
        //子表达式 操作
        mDebugResultList.nAdapter.setOnItemClickListener( (BaseQuickAdapter adapter, View view, int position)->{


            // The seventh popup option, "子表达式", is only labelled for rows that carry a sub-list;
            // for other rows null is passed in its place.
            ItemList item = mDebugResultList.get( position );
            String msg = null;
            if( item.strList != null ) msg = "子表达式";

            String itemText = mDebugResultList.getName(position);
            DiaTools.redio_mini(ctx, mDebugResultList.nDownX, mDebugResultList.nDownY, (int pos)->{
                switch( pos ) {
                    case 0: //查看全部内容
                        DiaTools.text(ctx, itemText );
                        break;
                    case 1: //复制全部内容
                        USystem.copy(ctx, itemText );
                        break;
                    case 2: //转到源码
                        // Cases 2 to 4 call setCode first so mContent holds the item before any
                        // formatting, then switch to tab 0.
                        setCode( itemText );
                        mPager.setCurrentItem(0);
                        break;
                    case 3: //转到HTML格式化
                        setCode( itemText );
                        setFormatCode( HTML );
                        mPager.setCurrentItem(0);
                        break;
                    case 4:
                        setCode( itemText );
                        setFormatCode(JSON);
                        mPager.setCurrentItem(0);
                        break;
                    case 5: //置为源文本
                        mDebugEqValue.setText( itemText );
                        break;
                    case 6:
                        // Lists the row's sub-expressions in a card. Each entry has its own popup
                        // with the same actions minus "完整内容", so its indices are shifted down by
                        // one.
                        DiaTools.list_card(ctx, "子表达式", "关闭", (dia, view1, view2, mitem, position1)->{

                            DiaTools.redio_mini(ctx, view1.nDownX, view1.nDownY, (int pos1)->{
                                String itemq = mitem.name;

                                    switch( pos1 ) {
                                        case 0 : //复制全部内容
                                            USystem.copy(ctx, itemq );
                                            break;
                                        case 1: //转到源码
                                            setCode( itemq );
                                            mPager.setCurrentItem(0);
                                            break;
                                        case 2: //转到HTML格式化
                                            setCode( itemq );
                                            setFormatCode( HTML );
                                            mPager.setCurrentItem(0);
                                            break;
                                        case 3:
                                            //转到JSON格式化
                                            setCode( itemq );
                                            setFormatCode( JSON );
                                            mPager.setCurrentItem(0);
                                            break;
                                        case 4:
                                            //设置为源文本
                                            mDebugEqValue.setText( itemq );
                                            break;
                                    }

                            } ,"复制内容","转到源码","转HTML格式化","转JSON格式化","置为源文本");
                        },mDebugResultList.get(position).strList);
                        break;

                }

            },"完整内容", "复制内容", "转到源码", "转HTML格式化", "转JSON格式化", "置为源文本", msg );

        });

        mDebugView.setOnTouchListener( touchEvent );
        mDebugView.findViewById(R.id.source_ruledebug).setOnTouchListener( touchEvent );
        mDebugResultList.setOnTouchListener( touchEvent );

    }

    //开始规则调试
    private void startDebugE2Regex(String rule, String value) {
        // The list is cleared first. Each returned string becomes one row, and a null result
        // becomes a single "没有结果" row. An exception is shown as a toast and leaves the list empty.
        mDebugResultList.clear();

        try {
            // A fresh variable manager is used on every run, so no variables carry over between
            // runs.
            List<String> vas = E2ParserUtils.list(value, rule, new E2VariableManager());
            if( vas != null ) {
                for( String s : vas ) {
                    mDebugResultList.add(new ItemList(
                            s
                    ));
                }
            } else {
                ItemList error = new ItemList();
                error.msg = "没有结果";
                mDebugResultList.add( error );
            }
        } catch (Exception e) {
            App.echo2("匹配错误："+ e.toString());
        }
    }
    /**
     * For each match list, the first element becomes the row text and the rest is kept as the
     * row's sub-expressions. For example, ["a1","a"] gives row "a1" with sub-list ["a"]. Empty
     * match lists are skipped.
     */
    private void startDebugRegex(String rule, String value) {
        mDebugResultList.clear();
        try {
            //创建结果列表
            List<List<String>> regex = UText.eqs(value, rule);
            //如果结果集不为空则开始遍历内容
            if (regex != null) {
                //region ◄────────────── 遍历结果内容 ──────────────►
                for (List<String> vas : regex ) {
                    if( vas.size() == 0 ) continue;

                    ItemList item = new ItemList( vas.get(0) );
                    // Removing the head changes the list returned by UText.eqs, and that same list
                    // is then stored as strList.
                    vas.remove(0);
                    item.strList = vas;
                    mDebugResultList.add(item);
                }
                //endregion
            } else {
                ItemList error = new ItemList();
                error.msg = "没有结果";
                mDebugResultList.add( error );
            }
        } catch (Exception e) {
            App.echo2("匹配错误："+ e.toString());
        }
    }

    /**
     * On the first page a toRight swipe goes to the parent, and on the last page a toLeft swipe
     * does. Every other case lets the pager slide and blocks the parent. With the two tabs here,
     * nCurPage 1 equals getCount()-1, so a left swipe there reaches the parent. A false b blocks
     * both.
     */
    private void setHasSlide(boolean b,OnTouchType type) {
        if( b ) {
            if( nCurPage == 0 ) {
                if( type == OnTouchType.toRight ) {
                    //禁止
                    mPager.setSlide( false );
                    allowPatentSlide = true;
                } else {
                    mPager.setSlide( true );
                    allowPatentSlide = false;
                }
            } else if( nCurPage == mPagerAdapter.getCount()-1 ) {
                if( type == OnTouchType.toLeft ) {
                    mPager.setSlide( false );
                    allowPatentSlide = true;
                } else {
                    mPager.setSlide( true );
                    allowPatentSlide = false;
                }
            } else {
                mPager.setSlide( true );
                allowPatentSlide = false;
            }
        } else {
            allowPatentSlide = false;
            mPager.setSlide( false );
        }
    }

    @Override
    public boolean  allowPatentSlide( OnTouchType type ) {
        // Returns the flag set by the last horizontal move; the type argument is not used.
        return allowPatentSlide;
    }
}
