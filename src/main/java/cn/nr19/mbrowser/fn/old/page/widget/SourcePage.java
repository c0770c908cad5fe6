/*
 * Shows a page with two swipeable tabs: a source tab that sends the request held in nNet and shows
 * the response text, and a rule-debug tab that runs an E2 rule, a "js=" script or a regex against
 * text and lists the matches. The source tab shows its text either as plain text or as an HTML or
 * JSON formatted list built from what mContent currently holds. nCurCode keeps the last text
 * passed to setCode and is the debug input whenever the match-text field is empty. Debug results
 * can be sent back into the source tab or into the match-text field. onCreateView must run before
 * any button works; setCode called earlier only stores the text, and ininCodeView shows it once
 * the views exist.
 */
package cn.nr19.mbrowser.fn.old.page.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.e2script.E2JsParserUtils;
import cn.nr19.mbrowser.core.e2script.E2ParserUtils;
import cn.nr19.mbrowser.core.e2script.varsiable.VarHelper;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.netbug.NetEr;
import cn.nr19.mbrowser.core.net.netbug.NetItem;
import cn.nr19.mbrowser.view.main.page.Page;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.widget.MViewPager;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SourcePage extends Page {


    //格式化类型
    public static final int JSON = 1;
    /**
     * JSON and HTML are passed to setFormatCode and mFormatList.inin; setDisplayType treats any
     * value other than JSON as a request to show the debug view.
     */
    public static final int HTML = 2;

    //当前加载的/打开的网络请求
    private NetItem nNet;
    //当前显示内容
    private String nCurCode;

    //当前页面position
    private int nCurPage;

    /**
     * Backs mPagerAdapter; page 0 is the source view and page 1 the debug view, in the order
     * onCreateView adds them.
     */
    private List<UViewPagerItem> mPagerList = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getPageItem();

        mRoot = inflater.inflate(R.layout.page__source,null);

        // setUrl may already have created nNet before the view exists, so a blank request is made
        // only when none was set.
        if ( nNet == null) {
            nNet = new NetItem();
        }

        mTab = mRoot.findViewById(R.id.source_tab);
        mPager = mRoot.findViewById(R.id.source_pager);
        mPager.setOverScrollMode(View.OVER_SCROLL_NEVER);
        mPagerAdapter = new UViewPagerAdapter(mPagerList);
        mPager.setAdapter(mPagerAdapter);

        mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                nCurPage = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        mTab.setViewPager(mPager);

        // Both views must be inflated before they are wrapped in pager items. Each tab title is
        // added right after its page so tab index and page index match, which the
        // setCurrentItem(0) and setCurrentItem(1) calls elsewhere rely on.
        ininCodeView();
        ininRuleDebugView();

        mPagerAdapter.add(new UViewPagerItem(mCodeView));
        mTab.addNewTab("源码");
        mPagerAdapter.add(new UViewPagerItem(mDebugView));
        mTab.addNewTab("表达式");

        return mRoot;
    }

    /**
     * Switches visibility between the two page views themselves, not between pager tabs.
     */
    public void setDisplayType( int type ) {
        if ( type == JSON ) {
            mDebugView.setVisibility(View.GONE);
            mCodeView.setVisibility(View.VISIBLE);
        }else{
            mDebugView.setVisibility(View.VISIBLE);
            mCodeView.setVisibility(View.GONE);
        }
    }

    //====================源码========================

    private View mCodeView;

    private CodeFormatListView mFormatList; //代码列表

    private NestedScrollView mTextFrame;    //text外层

    private TextView mContent;  //源码

    private TextView mNrzButton;

    //代码控件初始化
    private void ininCodeView() {
        mCodeView = View.inflate(getContext(),R.layout.page_source_get,null);

        mCodeView.findViewById(R.id.source_nrz).setOnClickListener(view -> {
            // The NetEr dialog edits the current request, and its callback replaces nNet, so the
            // next run button press sends the edited request.
            NetEr er = new NetEr(ctx);
            er.inin(nNet, net -> nNet = net);
            er.show();
        });

        mCodeView.findViewById(R.id.sourcetoFormat).setOnClickListener(view -> {
            // Menu index 0 is the first label, HTML, and index 1 is JSON; the branches must follow
            // the order of the label array.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), i -> {
                if(i==0) {
                    setFormatCode(HTML);
                }else if(i==1){
                    setFormatCode(JSON);
                }
            },new String[]{"HTML格式化","JSON格式化"});
        });
        // Returns to plain text without reloading; mContent still holds the text that was last
        // set.
        mCodeView.findViewById(R.id.sourcetoText).setOnClickListener(view -> {
            mTextFrame.setVisibility(View.VISIBLE);
            mFormatList.setVisibility(View.GONE);
        });

        mTextFrame = mCodeView.findViewById(R.id.textframe);
        mContent = mCodeView.findViewById(R.id.content);
        mFormatList = mCodeView.findViewById(R.id.formatlist);

        mCodeView.findViewById(R.id.run).setOnClickListener(view -> {
            get();
        });
        mCodeView.findViewById(R.id.more).setOnClickListener(view -> {
            // The custom-source editor opens prefilled with the clipboard text, and whatever is
            // confirmed goes through setCode like a loaded response.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view), i -> {
                switch (i) {
                    case 0:
                        TextEditor.show(ctx,TextEditor.TIPS_TEXT,"自定义源码", USystem.getCopyText(ctx), this::setCode);
                        break;
                }
            }, new String[]{"自定义源码"});
        });

        // Replays text that setCode stored before this view existed, when its null check skipped
        // the display.
        if(nCurCode!=null) {
            setCode(nCurCode);
        }
    }

    //设置加载URL
    public void setUrl(String url){
        if( nNet == null) {
            nNet = new NetItem();
        }
        nNet.url = url;
    }

    //加载源码
    private void get(){
        // The placeholder text and the progress state are set before the request goes out. Both
        // callbacks move to the UI thread before touching views, and both restore the run button.
        // On error only mContent changes and nCurCode keeps its previous value.
        mContent.setText("加载中...");
        loadStateChange(true);
        E2NetUtils.seng(nNet, new Net.OnCallBack() {
            @Override
            public void complete(String bs, long lenght, Map<String, String> headers) {
                App.uiThread(() -> {
                   setCode(bs);
                   loadStateChange(false);
                });
            }
            @Override
            public void error(String e) {
                App.uiThread(() -> {
                    mContent.setText("加载失败 \n " + e);
                    loadStateChange(false);
                });
            }
        });
    }

    /**
     * nCurCode is stored even when the views are not yet built; the mTextFrame null check skips
     * display in that case. Every call also leaves formatted mode and returns to plain text.
     */
    public void setCode( String code ){
        nCurCode = code;
        ctx.runOnUiThread(()->{
            if( mTextFrame != null ) {
                mTextFrame.setVisibility(View.VISIBLE);
                mFormatList.setVisibility(View.GONE);
                mContent.setText(code);
            }
        });
    }

    //代码格式化显示
    private void setFormatCode(int type){
        // The formatter reads the text currently displayed in mContent, not nCurCode, so after a
        // failed load it formats the error message. Callers that need new content call setCode
        // first.
        mFormatList.inin(type);
        if(type == JSON) {
            mFormatList.setData(CodeFormatUtils.pJson(mContent.getText().toString()));
        }else{
            mFormatList.setData(CodeFormatUtils.pHtml(mContent.getText().toString()));
        }

        // The long-click listener is set again on every format call. Option 1 copies that node's
        // code into the debug match-text field and jumps to page 1, the debug tab.
        mFormatList.nAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mFormatList.nDownPositonX, mFormatList.nDownPositionY, i -> {
                switch (i) {
                    case 0:
                        mFormatList.startCopy(position);
                        break;
                    case 1:
                        mDebugEqValue.setText(mFormatList.getCode(position));
                        mPager.setCurrentItem(1);
                        break;
                }
            }, new String[]{"复制", "调试"});
            return true;
        });

        mTextFrame.setVisibility(View.GONE);
        mFormatList.setVisibility(View.VISIBLE);
    }

    //切换加载状态显示
    private void loadStateChange(boolean s) {
        // Always posts to the UI thread, so get() may call it from any thread; the run button and
        // the progress indicator are never visible together.
        App.uiThread(() -> {
            if (s) {
                mCodeView.findViewById(R.id.run).setVisibility(View.GONE);
                mCodeView.findViewById(R.id.runProgress).setVisibility(View.VISIBLE);
            }else {
                mCodeView.findViewById(R.id.run).setVisibility(View.VISIBLE);
                mCodeView.findViewById(R.id.runProgress).setVisibility(View.GONE);
            }
        });
    }

    //=================规则调试========================

    private TextView mDebugRule;//规则
    private TextView mDebugEqValue; //欲匹配内容
    private RadioButton mDebugRegexType;
    private RadioButton mDebugE2Type;

    private IListView mDebugResultList; //反馈列表

    private View mDebugView;

    private View mRoot;
    private MViewPager mPager;
    private UViewPagerAdapter mPagerAdapter;
    private SlidingTabLayout mTab;

    /**
     * Set and cleared only around E2 debug runs; the start button reads it to refuse a second run.
     */
    private boolean isLoading;

    private void ininRuleDebugView(){
        mDebugView = View.inflate(getContext(),R.layout.page_source_ruledebug,null);

        mDebugRule = mDebugView.findViewById(R.id.ruledebug_rule);
        mDebugEqValue = mDebugView.findViewById(R.id.ruledebug_eqvalue);
        mDebugRegexType = mDebugView.findViewById(R.id.ruledebug_type_regex);
        mDebugE2Type = mDebugView.findViewById(R.id.ruledebug_type_e2);

        mDebugView.findViewById(R.id.ruledebug_eqvaluebutton).setOnClickListener(view -> {
            TextEditor.show(ctx,TextEditor.TIPS_TEXT,"欲匹配内容",mDebugEqValue.getText().toString(),(s)->{
                mDebugEqValue.setText(s);
            });
        });

        mDebugView.findViewById(R.id.ruledebug_rulebutton).setOnClickListener(view -> {
            // The editor mode passed depends only on the regex radio button: 6 when it is checked,
            // otherwise 0.
            int type = mDebugRegexType.isChecked() ? 6 : 0;
            TextEditor.show(ctx,type,"匹配规则",mDebugRule.getText().toString(),(s) -> {
                mDebugRule.setText(s);
            });
        });

        mDebugView.findViewById(R.id.ruledebug_start).setOnClickListener(view -> {
            if(isLoading) {
                App.echo("加载中，请稍后");
                return;
            }
            // An empty rule is rejected. An empty match text falls back to nCurCode, which is
            // still null if nothing has been loaded or set.
            if(mDebugRule.getText().toString().isEmpty()) {
                DiaTools.text(ctx,"匹配规则不可空");
                return;
            }

            String val = mDebugEqValue.getText().toString();
            if( J.empty(val)) {
                val = nCurCode;
            }
            if( mDebugE2Type.isChecked()) {
                String finalVal = val;
                String finalRule = mDebugRule.getText().toString();
                // E2 matching runs off the UI thread. isLoading is set before that thread starts
                // and cleared on the UI thread when it ends, and the start button checks it to
                // refuse repeat runs. The regex branch runs on the calling thread and never sets
                // isLoading.
                isLoading = true;
                App.thread(() -> {
                        startDebugE2Regex(finalRule, finalVal);
                    App.uiThread(() -> isLoading = false);
                });
            }else if(mDebugRegexType.isChecked()) {
                startDebugRegex(mDebugRule.getText().toString(), val);
            }else{
                // Reached when neither the E2 nor the regex type is checked.
                App.echo("未选择内容");
            }
        });

        mDebugResultList = mDebugView.findViewById(R.id.ruledebug_resultlist);
        mDebugResultList.isContentHtmlfrom = false;
        mDebugResultList.inin(R.layout.page_source_debug_result_item);

        mDebugResultList.nAdapter.setOnItemClickListener( (adapter,view,position ) -> {
            // Stays null when the row has no sub-expressions, so the seventh menu entry is null in
            // that case.
            String subListRusult = null;

            if(mDebugResultList.get(position).strList!=null){
                subListRusult = "子表达式";
            }

            String name = mDebugResultList.getName(position);

            // Menu indices 0 to 6 follow the label array order. In cases 3 and 4, setCode runs
            // before setFormatCode because the formatter reads its input from mContent.
            DiaTools.redio_mini(ctx, mDebugResultList.nDownX, mDebugResultList.nDownY, i -> {
                switch (i) {
                    case 0:
                        DiaTools.text(ctx,name);
                        break;
                    case 1:
                        USystem.copy(ctx,name);
                        break;
                    case 2:
                        setCode(name);
                        mPager.setCurrentItem(0);
                        break;
                    case 3:
                        setCode(name);
                        setFormatCode(HTML);
                        mPager.setCurrentItem(0);
                        break;
                    case 4:
                        setCode(name);
                        setFormatCode(JSON);
                        mPager.setCurrentItem(0);
                        break;
                    case 5:
                        mDebugEqValue.setText(name);
                        break;
                    case 6:
                        // Lists the row's strList; its menu drops the full-content option, so each
                        // index is one lower than in the outer menu.
                        DiaTools.list_card(ctx, "子表达式", "关闭", (dialog, listView, itemView, item, position1) -> {
                            DiaTools.redio_mini(ctx, listView.nDownX, listView.nDownY, i1 -> {
                                String itemName = item.name;
                                switch (i1) {
                                    case 0:
                                        USystem.copy(ctx,itemName);
                                        break;
                                    case 1:
                                        setCode(itemName);
                                        mPager.setCurrentItem(0);
                                        break;
                                    case 2:
                                        setCode(itemName);
                                        setFormatCode(HTML);
                                        mPager.setCurrentItem(0);
                                        break;
                                    case 3:
                                        setCode(itemName);
                                        setFormatCode(JSON);
                                        mPager.setCurrentItem(0);
                                        break;
                                    case 4:
                                        mDebugEqValue.setText(itemName);
                                        break;

                                }
                            }, new String[]{"复制内容","转到源码","转HTML格式化","转JSON格式化","置为源文本"});
                        },mDebugResultList.get(position).strList);
                        break;
                }

            }, new String[]{"完整内容", "复制内容", "转到源码","转HTML格式化","转JSON格式化","置为源文本",subListRusult});
        });
    }

    /**
     * Runs on a worker thread, so every change to the result list is posted to the UI thread, with
     * the clear posted before any add. A rule starting with "js=" has those three characters
     * removed, and the rest runs as a script that yields a single text row. Any other rule goes
     * through E2ParserUtils.list, one row per string. Any exception is posted as an error dialog
     * instead of being thrown.
     */
    private void startDebugE2Regex(String rule,String div) {
        App.uiThread(() -> mDebugResultList.clear());
        try {
            App.log(rule,rule.startsWith("js="));
            if (rule.startsWith("js=")) {
                String t = new E2JsParserUtils().text(div,rule.substring(3),new VarHelper());
                // An empty or null script result becomes a single "没有结果" row so the list never
                // looks unchanged.
                if(J.empty(t)) {
                    IListItem item = new IListItem();
                    item.msg = "没有结果";
                    App.uiThread(() -> mDebugResultList.add(item));
                }else {
                    IListItem item = new IListItem();
                    item.msg = t;
                    App.uiThread(() -> mDebugResultList.add(item));
                }
            }else {
                List<String> list = E2ParserUtils.list(div,rule, new VarHelper());
                // Only a null list produces the "没有结果" row; an empty non-null list leaves the
                // result list empty.
                if(list!=null) {
                    for (String text : list) {
                        App.uiThread(() -> mDebugResultList.add(new IListItem(text)));
                    }
                }else{
                    IListItem item = new IListItem();
                    item.msg = "没有结果";
                    App.uiThread(() -> mDebugResultList.add(item));
                }
            }
        }catch ( Exception error ) {
            App.uiThread(() -> DiaTools.text(ctx,"匹配错误：" + error.toString()));
        }
    }

    /**
     * Runs on the UI thread, so it updates the list directly. Each inner list from UText.eqs
     * becomes one row: element 0 is the row name and the remaining elements become the row's
     * strList.
     */
    private void startDebugRegex(String rule,String div) {
        mDebugResultList.clear();
        List<List<String>> list;
        try {
            list = UText.eqs(div, rule);

            if( list != null ) {
                for (List<String> strList : list) {

                    // Empty inner lists are skipped because they have no element 0 to name a row;
                    // for example [[], ["ab","b"]] yields only the row "ab".
                    if(strList.size() == 0) {
                        continue;//跳过
                    }

                    IListItem item = new IListItem(strList.get(0));
                    // Removing element 0 changes the list returned by eqs and stores that same
                    // list as strList. A match with one element leaves an empty strList that is
                    // still non-null, so the sub-expression option is still offered.
                    strList.remove(0);
                    item.strList = strList;

                    mDebugResultList.add( item );
                }
            }else{
                IListItem item = new IListItem();
                item.msg = "没有结果";
                mDebugResultList.add(item);
            }
        }catch ( Exception error ) {
            // Any exception from eqs is shown in a dialog; rows added before it stay in the list.
            DiaTools.text(ctx, "匹配错误：" + error.toString());
        }
    }
}
