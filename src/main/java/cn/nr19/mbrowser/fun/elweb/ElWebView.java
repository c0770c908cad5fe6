/*
 * Hosts an embedded web page where the user picks an element and turns the pick into a rule
 * string, which is saved as the value of the current entry of an ElWebItem. The constructor runs
 * init to inflate the layout and wire every listener, then loads the item's URL and makes entry 0
 * current. Picks come back from the page through the emtools listener into nSelectCode, which
 * fills the raw code view and, in "H" or "J" mode, a formatted node tree. A long-press on a node
 * or the editor button builds a rule with getE2Code or a ".i/.json" chain and shows it in
 * DiaInputE2Code. Confirming the dialog writes the text into the current entry. kill tears the web
 * view down and leaves mWeb null, so it must be the last call made on this view.
 */
package cn.nr19.mbrowser.fun.elweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.browser.ui.util.UaUtil;
import cn.nr19.browser.util.html.HtmlElementUtils;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.core.event.OnTouchEvent;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListItem;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListNode;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.mbrowser.ui.diapage.webreslist.WebResrecordDialog;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.AUSystem;
import cn.nr19.utils.android.UView;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

/**
 * Built only in code with an item and an event, so it has no (Context, AttributeSet) constructor
 * for layout inflation; the lint warning about that is suppressed.
 */
@SuppressLint("ViewConstructor")
public class ElWebView extends FrameLayout {

    //上下文
    private Activity ctx;

    //当前脚本
    private ElWebItem nItem;

    //执行事件
    private ElWebEvent nEvent;

    /**
     * mTitle shows the title passed to onPageFinished; mUrl shows the URL on each load start, and
     * tapping it opens the URL editor with that text.
     */
    private TextView mTitle,mUrl;
    private ProgressBar mProgress;
    /**
     * Shows the name of the current entry. A tap opens the entry picker; holding it and then
     * dragging vertically resizes mElementView.
     */
    private TextView mItemName;
    /**
     * Node tree built from mElementCode's text, rebuilt whenever the mode is switched or a new
     * pick arrives in "H" or "J" mode.
     */
    private CodeFormatListView mElementFormatList;
    /**
     * Raw code of the last picked element; both formatters parse this text, not the page.
     */
    private TextView mElementCode;

    /**
     * mBtElementType's text ("T", "H" or "J") is the view mode; value(), showLocation and
     * editElementCode read it back. Its starting text comes from the layout.
     */
    private TextView mBtElementType,mBtElementSelected,mBtElementPatent,mBtNopic,mBtSelectedEnd;
    /**
     * Created and attached in init; set to null by kill.
     */
    private MWebView mWeb;

    //当前标记脚本序号
    private int nCutItem = -1;

    /**
     * Element panel whose height is set by the vertical drag on mItemName.
     */
    private LinearLayout mElementView;

    /**
     * Time of the last touch down on mItemName, used for the 350 ms hold before a drag may start.
     */
    private long downTime;

    /**
     * True while a resize drag is running; the click listener on mItemName checks it so that a
     * drag does not also open the picker.
     */
    private boolean isDragging;

    /**
     * Replaced as a whole by each value() call, so its length follows what the page sends. Index 0
     * holds the picked element's code. Index 3 is checked before climbing to a parent and is
     * cleared by toPatent.
     */
    private String[] nSelectCode = new String[4];

    /**
     * nE2Code is the space-joined selector chain with the root first; each parent step is
     * prepended. nCutUa is the last user agent chosen, passed to UaUtil.getList.
     */
    private String nE2Code,nCutUa;

    public ElWebView(Context ctx,ElWebItem item,ElWebEvent event) {
        super(ctx);

        nEvent = event;
        nItem = item;

        // init runs before the guard, so every view exists even when the item is unusable. The
        // early return leaves nCutItem at -1 and loads no page.
        init();

        if(item == null || item.items == null || item.items.size() == 0){
            M.echo("来搞笑的吧，等着闪退吧你");
            return;
        }

        if(item.net != null){
            // An empty URL here makes setUrl open the URL editor instead of loading.
            setUrl(item.net.url);
        }

        // Makes the first entry current, whatever its type. showItemSelect offers only type 0
        // entries.
        nCutItem = 0;
        mItemName.setText(item.items.get(0).name);
    }

    private void init(){

        // Dialogs use the application-level context from App.getCtx rather than this view's
        // context.
        ctx = App.getCtx();

        // Inflates into this FrameLayout, so every findViewById below searches the inflated
        // layout.
        View.inflate(getContext(), R.layout.elweb_g1,this);

        mTitle = findViewById(R.id.title);
        mUrl = findViewById(R.id.url);
        mUrl.setOnClickListener(v -> {
            showSetUrl(mUrl.getText().toString());
        });

        findViewById(R.id.back).setOnClickListener(v -> {
            nEvent.end(nItem);
        });

        findViewById(R.id.more).setOnClickListener(view -> {
            // Each menu index matches its label's position in the String array passed at the end
            // of the call.
            DiaTools.redio_mini(ctx, UView.getX(view), UView.getY(view),which -> {
                switch (which){
                    case 0:
                        mWeb.reload();
                        // After a reload, selection mode is switched off; with no entry chosen,
                        // this opens the entry picker instead.
                        startSelectElement(false);
                        break;
                    case 1:
                        mWeb.goBack();
                        break;
                    case 2:
                        mWeb.goForward();
                        break;
                    case 3:
                        new WebResrecordDialog().show(mWeb.getUrl(),mWeb.nHelper.nResRecord);
                        break;
                    case 4:
                        // Passing null always opens the URL editor, because setUrl treats an empty
                        // URL that way.
                        setUrl(null);
                        break;
                    case 5:
                        if(J.empty(mWeb.getUrl())){
                            M.echo("未打开网址");
                            return;
                        }
                        Fun.system_copy(ctx,mWeb.getUrl());
                        break;
                    case 6:
                        DiaList.show(ctx,"切换UA", "取消", UaUtil.getList(nCutUa), (diapage, data, v, w) -> {
                            // w > -1 means an entry was picked. The reload applies the new user
                            // agent to the current page.
                            if(w > -1){
                                nCutUa = data.msg;
                                mWeb.getSettings().setUserAgentString(data.msg);
                                mWeb.reload();
                            }
                        });
                        break;
                }
            },new String[]{"刷新","后退","前进","资源记录","设置网址","复制当前网址","切换UA"});
        });

        //查看元素内容
        mElementView = findViewById(R.id.elementView);

        mElementCode = findViewById(R.id.elementCode);
        //元素视图
        mElementFormatList = findViewById(R.id.elementList);

        mItemName = findViewById(R.id.itemname);
        mItemName.setOnClickListener(v -> {
            if(isDragging){
                return;
            }
            showItemSelect();
        });

        mProgress = findViewById(R.id.progress);

        mBtElementType = findViewById(R.id.elementType);
        mBtElementType.setOnClickListener(view -> DiaTools.redio_mini(ctx,UView.getX(view),UView.getY(view),(which) -> {
            // Both views are hidden first, then only the one for the chosen mode is shown: 0 raw
            // text "T", 1 HTML tree from the Jsoup-parsed body "H", 2 JSON tree "J".
            mElementFormatList.setVisibility(GONE);
            mElementCode.setVisibility(GONE);
            switch (which){
                case 0:
                    mElementCode.setVisibility(VISIBLE);
                    mBtElementType.setText("T");
                    break;
                case 1:
                    mBtElementType.setText("H");
                    mElementFormatList.inin(2);
                    mElementFormatList.setData(CodeFormatUtils.pHtmlObj(null, Jsoup.parse(mElementCode.getText().toString()).body()));
                    mElementFormatList.setVisibility(VISIBLE);
                    break;
                case 2:
                    mBtElementType.setText("J");
                    mElementFormatList.inin(1);
                    mElementFormatList.setData(CodeFormatUtils.pJson(mElementCode.getText().toString()));
                    mElementFormatList.setVisibility(VISIBLE);
                    break;
            }

            if(mElementFormatList.nAdapter == null){
                return;
            }
            // Re-attached on every mode change. The menu items are: copy the node, copy its tag,
            // build a rule from this node only, and build one from the whole chain up to the root.
            mElementFormatList.nAdapter.setOnItemLongClickListener((adapter, view1, position) -> {
                DiaTools.redio_mini(ctx, mElementFormatList.nDownPositonX, UView.getY(view1), which1 -> {
                    CodeFormatListItem tobj = mElementFormatList.get(position);
                    switch (which1){
                        case 0:
                            mElementFormatList.startCopy(position);
                            break;
                        case 1:
                            // A node with key a copies that key. Otherwise the second entry
                            // returned by UText.eqs2 for the pattern "<(\\w*)" is copied, which
                            // needs at least two entries.
                            if(tobj.data.a != null){
                                AUSystem.copy(ctx,tobj.data.a);
                                M.echo("copy-" + tobj.data.a);
                                return;
                            }
                            List<String> r = UText.eqs2(tobj.text.toString(),"<(\\w*)");
                            if(r != null && r.size() > 1){
                                AUSystem.copy(ctx,r.get(1));
                                M.echo("copy-" + r.get(1));
                            }
                            break;
                        case 2:
                            // false builds a rule for this node alone; the true case below walks
                            // every ancestor.
                            showLocation(mElementFormatList.get(position).data,false);
                            break;
                        case 3:
                            showLocation(mElementFormatList.get(position).data,true);
                            break;
                    }
                },new String[]{"复制","复制标签","生成定位(父)","生成定位(全)"});
                view1.setOnTouchListener(null);
                // Returning true consumes the long-press.
                return true;
            });
        },new String[]{"源代码","HTML格式化","JSON格式化"}));

        //选择元素
        mBtElementSelected = findViewById(R.id.elementSelect);
        mBtElementSelected.setOnClickListener(view -> {
            // Toggles selection mode by passing the opposite of the web view's current debug
            // state.
            startSelectElement(!mWeb.getDebugState());
        });
        //父元素
        mBtElementPatent = findViewById(R.id.elementPatent);
        mBtElementPatent.setOnClickListener(view -> {
            // Turns selection mode on first if it is off, so the parent step always runs in
            // selection mode. The state is then re-read instead of using setDebugState's result.
            if(!mWeb.getDebugState()){
                mWeb.setDebugState(!mWeb.getDebugState());
            }
            if(mWeb.getDebugState()){
                UView.setTextColorRes(mBtElementSelected,true);
                mWeb.evaluateJavascript("javascript:bug_debug_toParent()",null);
            }else {
                UView.setTextColorRes(mBtElementSelected,false);
            }
        });
        //无图模式
        mBtNopic = findViewById(R.id.elementNopic);
        mBtNopic.setOnClickListener(view -> {
            // Flips the no-image flag; the button colour follows the resulting flag, not the
            // click.
            mWeb.nHelper.setNopicMode(!mWeb.nHelper.nNoPic);
            if(mWeb.nHelper.nNoPic){
                UView.setTextColorRes(mBtNopic,true);
            }else {
                UView.setTextColorRes(mBtNopic,false);
            }
        });

        findViewById(R.id.editor).setOnClickListener(view -> {
            editElementCode();
        });

        // The web view is built in code and placed inside webFrame, which kill later detaches it
        // from.
        mWeb = new MWebView(getContext());
        FrameLayout fl = findViewById(R.id.webFrame);
        fl.addView(mWeb);

        // Downloads are turned off for this view's web helper.
        mWeb.nHelper.nEnableDownload = false;


        mWeb.inin(ctx, new WebEvent() {

            @Override
            public boolean startLoad(View view, String url) {
                mUrl.setText(url);
                return false;
            }

            @Override
            public void onPageStarted(View view, String url, Bitmap bitmap) {
                mUrl.setText(url);
            }

            @Override
            public void onPageFinished(View view, String title) {
                mTitle.setText(title);
                mProgress.setVisibility(GONE);
            }

            @Override
            public void headColorChanged(Bitmap bitmap, int color) {

            }

            @Override
            public void msgStateChange(String msg, String event) {

            }

            @Override
            public void onProgressChanged(View view, int newProgress) {
                // The bar is hidden below 2 and above 99. For example, 50 shows it at 50, while 1
                // or 100 hide it.
                if(newProgress < 2 || newProgress > 99){
                    mProgress.setVisibility(GONE);
                    return;
                }
                mProgress.setProgress(newProgress);
                mProgress.setVisibility(VISIBLE);
            }

            @Override
            public void onReceivedError(View webView, WebResourceRequest webResourceRequest, WebResourceError webResourceError) {

            }
        });

        mWeb.setEmtoolsListener(new WebEmToolsListener() {
            @Override
            public void reload() {

            }

            @Override
            public void value(String[] args) {
                // The array is swapped wholesale for the page's values.
                if(nSelectCode.length < 1){
                    return;
                }

                nSelectCode = args;

                // View updates are posted to the main handler. The task reads the field when it
                // runs, so a later value() call before then shows the newer pick.
                MyApp.handler.post(() -> {
                    if(nSelectCode[0] == null){
                        return;
                    }
                    mElementCode.setText(nSelectCode[0]);
                    // Only "H" and "J" modes rebuild the tree; "T" shows just the raw text.
                    if(mBtElementType.getText().equals("H")){
                        mElementFormatList.setData(CodeFormatUtils.pHtmlObj(null, Jsoup.parse(mElementCode.getText().toString()).body()));
                    }else if(mBtElementType.getText().equals("J")){
                        mElementFormatList.setData(CodeFormatUtils.pJson(mElementCode.getText().toString()));
                    }
                });
            }
        });

        //代码区可拖动设置大小
        mElementView = findViewById(R.id.elementView);

        //窗口大小命令
        findViewById(R.id.itemname).setOnTouchListener(new OnTouchEvent(new OnTouchEvent.Listener() {
            @Override
            public void down(View v, float x, float y) {
                // Each touch down resets the drag and starts the hold timer.
                isDragging = false;
                downTime = System.currentTimeMillis();
            }

            @Override
            public void up(View v, float x, float y) {
                isDragging = false;
            }

            @Override
            public void vertical(View v, float x, float y, float dx, float dy) {
                // A drag starts only once the finger has been down for more than 350 ms. A move at
                // 200 ms is ignored; one at 400 ms starts resizing.
                if(!isDragging){
                    //按下超过350毫秒后才开始拖动
                    if(System.currentTimeMillis() - downTime <= 350 ){
                        return;
                    }
                    isDragging = true;
                }
                LinearLayout.LayoutParams wlp = (LinearLayout.LayoutParams) mElementView.getLayoutParams();
                // Height is the window height minus the reported y. For example, a 2000 px window
                // and y = 1500 give a 500 px panel.
                wlp.height = (int) (MyApp.winInfo.height - y);

                mElementView.setLayoutParams(wlp);
            }
        }));
    }

    public void showSetUrl(String url){
        // Empty input is ignored, so cancelling leaves the current page loaded.
        TextEditor.show(TextEditor.TIPS_URL,"设置网址", url, t -> {
            if(J.empty(t)){
                return;
            }
            setUrl(t);
        });
    }

    /**
     * Empty or null opens the editor. Because the editor passes back only non-empty text, this
     * back-and-forth with showSetUrl ends after one round.
     */
    public void setUrl(String url){
        if(J.empty(url)){
            showSetUrl(url);
            return;
        }
        mWeb.loadUrl(url);
    }

    private void startSelectElement(boolean b){
        if(nCutItem == -1){
            showItemSelect();
            return;
        }
        // The button colour follows what setDebugState returns, not the requested b.
        if(mWeb.setDebugState(b)){
            UView.setTextColorRes(mBtElementSelected,true);
        }else {
            UView.setTextColorRes(mBtElementSelected,false);
        }
    }

    /**
     * Lists only entries of type 0. indexes maps each menu position back to the entry's index in
     * the full nItem.items list, because the filter skips other types. For example, types [1, 0,
     * 0] give menu positions 0 and 1, which map to indexes 1 and 2. Entries with a non-empty value
     * get a " √" mark.
     */
    public void showItemSelect(){
        //选择切换脚本
        List<ItemList> list = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();

        for (EdListItem item : nItem.items) {
            if(item.type != 0){
                continue;
            }
            // indexOf finds the first equal entry, so equal duplicates map to the same index.
            indexes.add(nItem.items.indexOf(item));
            if(item.value == null || item.value.isEmpty()){
                list.add(new ItemList("" + item.name));
                continue;
            }
            list.add(new ItemList(item.name + " √"));
        }

        // With no type 0 entries, no menu is shown and nothing changes.
        if(list.size() <= 0){
            return;
        }

        DiaTools.redio_mini(ctx, UView.getX(mItemName), UView.getY(mItemName),list, nCurid -> {
            // A negative choice is stored as nCutItem as well, and the edit session is ended
            // through nEvent.end.
            nCutItem = nCurid > -1 ? indexes.get(nCurid) : nCurid;
            if(nCurid > -1){
                // The label takes the menu text, including any " √" mark.
                mItemName.setText(list.get(nCurid).name);
                if(!mWeb.getDebugState()){
                    startSelectElement(true);
                }
            }else {
                nEvent.end(nItem);
            }
        });
    }

    /**
     * Shows DiaInputE2Code seeded with a rule for the node tobj. In "J" mode each step is
     * .json(key) for a node with key a and .i(text) otherwise. In "H" mode the steps come from
     * HtmlElementUtils.getElementValue, are joined by spaces, and are wrapped by getE2Code. When b
     * is true the chain runs from the root down to the node.
     */
    private void showLocation(CodeFormatListNode tobj,boolean b){
        StringBuilder sb = null;

        DiaInputE2Code dia = new DiaInputE2Code(ctx);
        if(mBtElementType.getText().toString().equals("J")){
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    // Confirming the dialog stores the rule as the value of the current entry.
                    nItem.items.get(nCutItem).value = value;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void toParent() {

                    // Climbs one step at a time from the node kept in dia.tobj and prepends the
                    // parent's step to the dialog text.
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;

                    if(tobj == null || tobj.patent == null){
                        return;
                    }

                    dia.tobj = tobj.patent;

                    if(tobj.patent.a == null){
                        dia.setText(".i("+ tobj.patent.text +")" + dia.mD.getText().toString());
                    }else {
                        dia.setText(".json("+ tobj.patent.a +")" + dia.mD.getText().toString());
                    }
                }

                @Override
                public void dismiss() {

                }
            });

            // Walks up through patent, inserting each step at the front so the root comes first.
            // For example, a node with key "name" under key "data" gives ".json(data).json(name)".
            if(b){
                sb = new StringBuilder();
                while (tobj != null){
                    if(tobj.a == null){
                        sb.insert(0,".i("+ tobj.text +")");
                    }else {
                        sb.insert(0,".json("+ tobj.a +")");
                    }
                    tobj = tobj.patent;
                }
            }else {
                if(tobj.a == null){
                    sb = new StringBuilder(".i(" + tobj.text + ")");
                }else {
                    sb = new StringBuilder(".json(" + tobj.a + ")");
                }
                // Only the node is kept, so toParent can add ancestors one at a time later.
                dia.tobj = tobj;
            }
        }else if(mBtElementType.getText().toString().equals("H")){
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void toParent() {

                    // With no tracked parent, toPatent is used instead and asks the page script
                    // for the parent.
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;

                    if(tobj == null || tobj.patent == null){
                        toPatent();
                        return;
                    }

                    dia.tobj = tobj.patent;

                    // The parent's value is prepended to the chain, which is then wrapped again,
                    // so the result keeps the entry's suffix.
                    nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString()) + " " + nE2Code;
                    dia.mD.setText(getE2Code(nE2Code));
                }

                @Override
                public void dismiss() {

                }
            });

            if(b){
                StringBuilder nsb = new StringBuilder();
                nE2Code = "";
                // Steps are prepended with a single space between them, so parts A, B, C from the
                // root down give "A B C".
                while (tobj != null){
                    if(nsb.length() > 0){
                        nsb.insert(0," ");
                    }
                    nsb.insert(0,HtmlElementUtils.getElementValue(tobj.text.toString()));
                    tobj = tobj.patent;
                }
                nE2Code = nsb.toString();
            }else {
                // If the node gives an empty value, its parent stands in and dia.tobj points at
                // the parent. A node with no parent ends the method without a dialog.
                nE2Code = HtmlElementUtils.getElementValue(tobj.text.toString());
                //如果为空
                if(J.empty(nE2Code)){
                    //尝试获取父元素
                    dia.tobj = tobj.patent;
                    //如果没有父元素
                    if(tobj.patent == null){
                        //提示
                        M.echo("当前元素无法标记");
                        return;
                    }else {
                        nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString());
                    }
                }else {
                    dia.tobj = tobj;
                }
            }

            // Wraps the chain according to the current entry's sign.
            sb = new StringBuilder(getE2Code(nE2Code));
        }

        dia.show(sb.toString());
    }

    /**
     * Builds a rule from the current pick and shows it for editing. "T" mode uses the raw code.
     * "H" mode uses the first selected tree row and falls back to the raw code. "J" mode needs a
     * selected row.
     */
    private void editElementCode(){

        DiaInputE2Code dia = new DiaInputE2Code(ctx);
        dia.inin(new DiaInputE2Code.OnInputListener() {
            @Override
            public void intputEnd(String value) {
                nItem.items.get(nCutItem).value = value;
            }

            @Override
            public void toParent() {
                if(nSelectCode[3] == null){
                    return;
                }
                nE2Code = HtmlElementUtils.getElementValue(nSelectCode[3]) + " " + nE2Code;
                dia.setText(getE2Code(nE2Code));
                toPatent();
            }

            @Override
            public void dismiss() {

            }
        });

        // Nothing can be built until a pick has filled nSelectCode[0].
        if(J.empty(nSelectCode[0])){
            M.echo("请先'选'元素");
            return;
        }

        // The whole raw element code is turned into one step.
        if(mBtElementType.getText().equals("T")){
            nE2Code = HtmlElementUtils.getElementValue(nSelectCode[0]);
            dia.show(getE2Code(nE2Code));
            return;
        }

        if(mBtElementType.getText().equals("H")){
            // Replaces the listener set above, so "H" mode climbs the tree through dia.tobj.
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void toParent() {
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;

                    if(tobj == null || tobj.patent == null){
                        M.log("toppp");
                        toPatent();
                        return;
                    }

                    dia.tobj = tobj.patent;

                    nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString()) + " " + nE2Code;
                    dia.mD.setText(getE2Code(nE2Code));
                }

                @Override
                public void dismiss() {

                }
            });

            CodeFormatListNode tobj = null;

            // Only the first selected row is used.
            for (CodeFormatListItem item : mElementFormatList.getList()) {
                if(item.isSelected){
                    tobj = item.data;
                    break;
                }
            }

            if(tobj != null){
                nE2Code = HtmlElementUtils.getElementValue(tobj.text.toString());
                if(J.empty(nE2Code)){
                    dia.tobj = tobj.patent;
                    if(tobj.patent == null){
                        M.echo("当前元素无法标记");
                    }else {
                        nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString());
                    }
                }else {
                    dia.tobj = tobj;
                }
                // If the row and its parent both give an empty value, the raw picked code is used
                // below instead.
                if(!J.empty(nE2Code)){
                    dia.show(getE2Code(nE2Code));
                    return;
                }
            }

            if(nSelectCode[0] != null){
                nE2Code = HtmlElementUtils.getElementValue(nSelectCode[0]);
                dia.show(getE2Code(nE2Code));
            }

            return;
        }

        if(mBtElementType.getText().equals("J")){

            CodeFormatListNode tobj = null;
            for (CodeFormatListItem item : mElementFormatList.getList()) {
                if(item.isSelected){
                    tobj = item.data;
                    break;
                }
            }

            // "J" mode has no raw-code fallback; a selected row is required.
            if(tobj == null){
                M.echo("请先'选'元素");
                return;
            }

            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }

                @SuppressLint("SetTextI18n")
                @Override
                public void toParent() {

                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;

                    if(tobj == null || tobj.patent == null){
                        return;
                    }

                    dia.tobj = tobj.patent;

                    if(tobj.patent.a == null){
                        dia.setText(".i("+ tobj.patent.text +")" + dia.mD.getText().toString());
                    }else {
                        dia.setText(".json("+ tobj.patent.a +")" + dia.mD.getText().toString());
                    }
                }

                @Override
                public void dismiss() {

                }
            });

            StringBuilder sb;

            if(tobj.a == null){
                sb = new StringBuilder(".i(" + tobj.text + ")");
            }else {
                sb = new StringBuilder(".json(" + tobj.a + ")");
            }

            // Keeps the node so toParent can prepend ancestor steps.
            dia.tobj = tobj;
            dia.show(sb.toString());
        }

    }

    private void toPatent(){

        // A null index 3 means there is nothing above the current pick to climb to.
        if(nSelectCode[3] == null){
            M.echo("已经是body");
            return;
        }

        // Cleared so that the next climb needs fresh values from the page, which arrive through
        // value().
        nSelectCode[3] = null;

        // Runs the page-side script function that moves the pick to its parent.
        mWeb.loadUrl("javascript:bug_debug_toParent2()");
    }

    /**
     * Wraps a selector chain in a rule whose suffix depends on the current entry's sign. For
     * example, sign "img" with e2 "div img" gives ".get(div img).a(src)". nCutItem must be a valid
     * index and sign must be non-null, or this throws.
     */
    private String getE2Code(String e2){

        String sign = nItem.items.get(nCutItem).sign;

        String result;

        // Text read with .t() covers "name", "box_name", "msg" and any sign not matched below.
        if(sign.equals("name")
                || sign.equals("box_name")
                || sign.equals("msg")){
            result = ".get("+ e2 +").t()";
        }else if(sign.equals("url")
                || sign.equals("mjx_urllist")){
            result = ".get("+ e2 +").a("+ "href" +")";
        }else if(sign.equals("img")){
            result = ".get("+ e2 +").a("+ "src" +")";
        }else if(sign.equals("list") || sign.equals("box")){
            result = ".get("+ e2 +")";
        }else if(UText.Left(sign,3) != null
                && UText.Left(sign,3).equals("ls@")){
            result = ".get("+ e2 +")";
        }else {
            result = ".get("+ e2 +").t()";
        }

        return result;
    }

    /**
     * Stops loading and clears the web view's children. It then detaches the view from webFrame
     * before destroying it. After this, mWeb is null and this view has no children.
     */
    public void kill(){
        mWeb.stopLoading();
        mWeb.removeAllViews();
        ((FrameLayout) findViewById(R.id.webFrame)).removeView(mWeb);
        mWeb.destroy();
        mWeb = null;

        removeAllViews();
    }

}
