/*
 * Hosts a web view with an element picker, so the user can pick part of a page and turn it into an
 * extraction expression for one entry of an ElWebItem. The constructor calls init, which builds
 * the layout, wires every button and creates the web view through ininWebView. Element picks
 * arrive through OnElementDebugDataListener, which fills nSelectCode and the code panel. The mode
 * button (T, H or J) chooses raw text, an HTML tree or a JSON tree. Long-press or the editor
 * button then opens DiaInputE2Code with a generated expression, and its intputEnd callback stores
 * the result in nItem.items at index nCutItem.
 */
package cn.nr19.mbrowser.frame.function.elweb;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.diapage.web.WebResListDialog;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.element_debug.HtmlElementUtils;
import cn.nr19.mbrowser.frame.page.webview.element_debug.OnElementDebugDataListener;
import cn.nr19.mbrowser.frame.page.webview.web.MWebView;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListItem;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListNode;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnTouchEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class ElWebView extends FrameLayout {

    /**
     * The item being edited. Its items list supplies the selectable entries, and the chosen
     * entry's value field receives the finished expression.
     */
    private ElWebItem nItem;
    /**
     * Receives end(nItem) when the back button is pressed or when the entry picker returns a
     * negative choice.
     */
    private ElWebEvent nEvent;

    private MWebView mWeb;
    private FrameLayout mWebFramge; //webview的父容器
    private TextView mUrl;
    private TextView mTitle;
    private TextView mItemName;
    /**
     * Its text ("T", "H" or "J") is also the current display mode. The element listener,
     * showLocation and editElementCode all read it to decide how to build code.
     */
    private TextView mBtElementType; //元素的原始代码 、HMTL、 JSON
    private TextView mBtElementSelected; //元素选取
    private TextView mBtElementPatent; //元素选父
    private TextView mElementCode; //元素代码
    private TextView mBtNopic;

    private CodeFormatListView mElementFormatList; //已得到的元素格式化列表

    private ProgressBar mProgress;

    /**
     * Index into nItem.items of the entry that receives code; -1 means no entry is chosen.
     * startSelectElement opens the entry picker while it is -1. getE2Code and every intputEnd
     * callback index the list with it directly.
     */
    private int nCutItem = -1;

    /**
     * Selector text shared with the dialog callbacks. Each toParent callback prepends a parent
     * segment to it, so each dialog assigns it a fresh value before showing.
     */
    private String nE2Code; //当前e2代码

    /**
     * Time of the last touch-down on the entry name. A vertical drag only starts resizing once 350
     * ms have passed since then.
     */
    private long downTime;
    /**
     * While true, a click on the entry name is ignored, so releasing a resize drag does not also
     * open the entry picker.
     */
    private boolean iswz; //是否正在拖动调整高度

    private Activity ctx;

    /**
     * The latest array from the element debug listener. Index 0 holds the picked element's code. A
     * null at index 3 is treated as having no further parent. The listener replaces the whole
     * array, so its length follows what the web view delivers.
     */
    private String[] nSelectCode = new String[4];
    private String nCutUa;

    private LinearLayout mElementView;

    /**
     * init must run first, because setUrl needs mWeb and the entry label needs mItemName. When
     * entries exist, index 0 becomes the current entry without the type-0 filter that
     * showItemSelect applies. When there are no entries, nCutItem stays -1 and only a message is
     * shown.
     */
    public ElWebView(Context context,ElWebItem item,ElWebEvent event) {
        super(context);

        nEvent = event;
        nItem = item;

        init();

        if ( item != null && item.items != null && item.items.size() != 0 ) {
            // item.net may be null, so a page is loaded only when one is given.
            if ( item.net != null )
                setUrl(item.net.url);
            nCutItem = 0;
            mItemName.setText(item.items.get(0).name);
        } else {
            App.echo2("\u6dfb\u52a0\u4e2a\u63a5\u53e3\u6216\u53d8\u91cf\u518d\u6765\u5427");
        }
    }

    /**
     * Dialogs and copy actions use ctx, which comes from App.getCtx() rather than from this view's
     * own context.
     */
    private void init() {
        ctx = App.getCtx();
        // The layout must be inflated into this frame before any findViewById call below.
        inflate(getContext(), R.layout.elweb, this);

        mTitle = findViewById(R.id.title);
        mUrl = findViewById(R.id.url);
        mUrl.setOnClickListener( v -> {
            showSetUrl(mUrl.getText().toString());
        });
        findViewById(R.id.back).setOnClickListener(e->{
            nEvent.end(nItem);
        });
        findViewById(R.id.more).setOnClickListener( v -> {
            // The choice index matches the order of the label array passed below. Cases 2, 3 and 4
            // use mWeb, so they assume ininWebView has already run.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (item)->{
                    switch (item) {
                        case 0:
                            // Passing null makes setUrl see an empty address and open the URL
                            // editor instead of loading.
                            setUrl(null);
                            break;
                        case 1:
                            mWeb.reload();
                            // Besides reloading, this leaves element selection mode and resets the
                            // select button's colour.
                            startSelectElement(false);
                            break;
                        case 2:
                            mWeb.goBack();
                            break;
                        case 3:
                            mWeb.goForward();
                            break;
                        case 4:
                            WebResListDialog dia = new WebResListDialog();
                            dia.show( mWeb.getUrl() , mWeb.getResList() ) ;
                            dia.show();
                            break;
                        case 5:
                            // Copies to the clipboard only when the web view reports a non-empty
                            // URL; otherwise only a message is shown.
                            if ( J.empty(mWeb.getUrl()) )
                                App.echo("\u672a\u6253\u5f00\u7f51\u5740");
                            else Fun.system_copy(ctx,mWeb.getUrl());
                            break;
                        case 6:
                            // The entered text is applied unchanged as the user agent and the page
                            // is reloaded. The second callback argument is not used.
                            DiaTools.input(ctx, "\u8bbe\u7f6eUA", "\u53ef\u7528\u5185\u7f6e\u53d8\u91cf #PC #IE #ISO #\u9ed8\u8ba4", (item1, item2) -> {
                                mWeb.getSettings().setUserAgentString(item1);
                                mWeb.reload();
                            });
                            break;
                    }

            } ,new String[]{
                                    "\u8bbe\u7f6e\u7f51\u5740","\u5237\u65b0",
                                    "\u540e\u9000","\u524d\u8fdb",
                                    "\u8d44\u6e90\u8bb0\u5f55","\u590d\u5236\u5f53\u524d\u7f51\u5740","\u5207\u6362UA"
            });
        });

        mElementView = findViewById(R.id.elementView);
        mElementCode = findViewById(R.id.elementCode);
        mElementFormatList = findViewById(R.id.elementList);

        mItemName = findViewById(R.id.itemname);
        mItemName.setOnClickListener(v -> {
            if ( iswz )return;
            //选择属性
            showItemSelect();
        });

        mProgress = findViewById(R.id.progress);

        //HTML类型
        mBtElementType = findViewById(R.id.elementType);
        // Both displays are hidden first, so exactly one of them ends up visible. The letter set
        // here is the mode flag the rest of the class reads.
        mBtElementType.setOnClickListener(v -> {
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v), (item)->{
                mElementFormatList.setVisibility(View.GONE);
                mElementCode.setVisibility(View.GONE);
                switch (item) {
                    case 0: //code
                        mElementCode.setVisibility(View.VISIBLE);
                        mBtElementType.setText("T");
                        break;
                    case 1: //HTML
                        mBtElementType.setText("H");
                        mElementFormatList.inin(2);
                        // The tree is rebuilt from the text currently in mElementCode, so it
                        // always reflects the last picked element. Only the parsed body element is
                        // passed on.
                        mElementFormatList.setData(CodeFormatUtils.pHtmlObj( null, Jsoup.parse(mElementCode.getText().toString()).body() ));
                        mElementFormatList.setVisibility(View.VISIBLE);
                        break;
                    case 2: //JSON
                        mBtElementType.setText("J");
                        mElementFormatList.inin(1);
                        mElementFormatList.setData( CodeFormatUtils.pJson(mElementCode.getText().toString()) );
                        mElementFormatList.setVisibility(View.VISIBLE);
                        break;
                }

                // The long-press handler is attached after new data is set, and only when the list
                // has an adapter. It is registered again on every mode change.
                if (mElementFormatList.nAdapter != null)
                mElementFormatList.nAdapter.setOnItemLongClickListener((BaseQuickAdapter adapter, View vw, int pos)->{
                    // Choices: 0 copies the row, 1 copies a tag or key name, 2 builds a one-level
                    // location, and 3 builds the full path from the root.
                    DiaTools.redio_mini(ctx, mElementFormatList.nDownPositonX, UView.getY(vw), (item1)->{
                        CodeFormatListItem codeItem = mElementFormatList.get(pos);
                        switch (item1) {
                            case 0:
                                mElementFormatList.startCopy(pos);
                                break;
                            case 1://复制标签

                                // A node with a non-null a (such as a JSON key) copies that value.
                                // Otherwise the row text is matched against "<(\w*)" and the
                                // second entry of the result is copied, so nothing is copied when
                                // fewer than two entries come back.
                                if ( codeItem.data.a != null) {
                                    // a
                                    USystem.copy(ctx, codeItem.data.a);
                                    App.echo("\u5df2\u590d\u5236\uff1a" + codeItem.data.a);
                                } else {
                                    //text
                                    List<String> elms = UText.eqs2(codeItem.text.toString(), "<(\\w*)");
                                    if ( elms != null && elms.size() > 1) {
                                        USystem.copy(ctx, elms.get(1));
                                        App.echo("\u5df2\u590d\u5236\uff1a" + elms.get(1));
                                    }
                                }

                                break;
                            case 2://生成定位(父)
                                showLocation(mElementFormatList.get(pos).data,false);
                                break;
                            case 3://生成定位(全)
                                showLocation(mElementFormatList.get(pos).data,true);
                                break;
                        }
                    }, new String[]{
                            "\u590d\u5236","\u590d\u5236\u6807\u7b7e",
                            "\u751f\u6210\u5b9a\u4f4d(\u7236)","\u751f\u6210\u5b9a\u4f4d(\u5168)"
                    });


                    //取消触摸事件
                    vw.setOnTouchListener(null);
                    // The row's touch listener is cleared and true is returned, so the long click
                    // is consumed and no ordinary click follows.
                    return true;
                });

            }, new String[]{
                   "\u6e90\u4ee3\u7801","HTML\u683c\u5f0f\u5316", "JSON\u683c\u5f0f\u5316"
            } );
        });

        //元素选择
        mBtElementSelected = findViewById(R.id.elementSelect);
        mBtElementSelected.setOnClickListener( v -> {
            // Toggles selection based on the debug state held by the web view's manager.
            startSelectElement(!mWeb.getManager().isElementDebugState);
        });

        //选父元素
        mBtElementPatent = findViewById(R.id.elementPatent);
        mBtElementPatent.setOnClickListener( v -> {
            //选择父元素
            if ( !mWeb.isElementDebugState() ) mWeb.ininElementDebugMode();
            if ( mWeb.isElementDebugState() ) {
                UView.setTextColor(mBtElementSelected, MColor.selectedName());

                // The result does not come back here. It arrives later through
                // OnElementDebugDataListener.value.
                mWeb.evaluateJavascript("javascript:mbrowser_element_getPatent()", null );
            } else UView.setTextColor(mBtElementSelected, MColor.name());
        });

        //无图模式
        mBtNopic = findViewById(R.id.elementNopic);
        mBtNopic.setOnClickListener( v -> {
             // Inverts the current no-picture flag, then reads the flag again after the call to
             // choose the button colour.
             mWeb.setNopicMode( !mWeb.nConfig.enableNoPic);
             if ( mWeb.nConfig.enableNoPic ) UView.setTextColor(mBtNopic, MColor.selectedName());
             else UView.setTextColor(mBtNopic, MColor.name());
        });

        mWebFramge = findViewById(R.id.webFrame);

        // Must come after mWebFramge is found, because ininWebView adds the new web view into it.
        ininWebView();

        //编辑代码
        findViewById(R.id.editor).setOnClickListener(v->{
            editElementCode();
        });

        mElementView = findViewById(R.id.elementView);
        // Pressing and dragging vertically on the entry name resizes the element panel instead of
        // scrolling.
        findViewById(R.id.itemname).setOnTouchListener(new OnTouchEvent(new OnTouchEvent.Listener() {
            @Override
            public void down(View v, float x, float y) {
                iswz = false;
                downTime = System.currentTimeMillis();
            }

            @Override
            public void up(View v, float x, float y) {
                iswz = false;
            }

            @Override
            public void vertical(View v, float nx, float ny, float x, float y) {
                if ( iswz ) {}
                else {
                    // Example: a move 200 ms after touch-down returns without resizing. A move at
                    // 400 ms sets iswz, and every later move in the same gesture resizes until up
                    // clears the flag.
                    if ( System.currentTimeMillis() - downTime <= 350) {
                        return;
                    }
                    iswz = true;
                }

                //移动
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mElementView.getLayoutParams();
                // New height is window height minus nx. For example, a window height of 2000 and
                // nx of 1200 give a panel 800 px tall.
                params.height = (int) (App.getWinInfo().height - nx);
                mElementView.setLayoutParams(params);
            }
        }));

    }

    /**
     * Empty input from the editor is ignored, so cancelling or clearing the field keeps the
     * current page.
     */
    public void showSetUrl(String url) {
        TextEditor.show(TextEditor.TIPS_URL,"\u8bbe\u7f6e\u7f51\u5740",url,(text)->{
            if ( J.empty(text) ) return;
            setUrl( text );
        });
    }

    /**
     * An empty address opens the URL editor rather than loading; any other value goes straight to
     * the web view.
     */
    public void setUrl(String url) {
        if ( J.empty(url)) {
            showSetUrl(url);
            return;
        }
        mWeb.loadUrl(url);
    }

    /**
     * Safe to call again: an existing web view is removed from the frame and killed before a new
     * one is built with a fresh default WebConfigItem.
     */
    private void ininWebView() {
        if ( mWeb != null ) {
            mWebFramge.removeAllViews();
            mWeb.kill();
            mWeb = null;
        }

        mWeb = new MWebView(getContext());
        WebConfigItem config = new WebConfigItem();
        mWeb.ininConfig(config);

        mWeb.inin(new WebEvent(){

            @Override
            public boolean startLoad(View web, String url) {
                mUrl.setText(url);
                setUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(View webview, String url, Bitmap favicon) {
                mUrl.setText(url);
            }

            @Override
            public void onReceivedTitle(String title, String url) {
                super.onReceivedTitle(title,url);
                mTitle.setText(title);
                mUrl.setText(url);
            }

            @Override
            public void onPageFinished(View webview, String url) {
                mUrl.setText(url);
                mProgress.setVisibility(GONE);
            }

            @Override
            public void onProgressChanged(View view, int i) {
                // The bar shows only between 2 and 99. For example, 50 shows the bar at 50, while
                // 1 or 100 hides it.
                if ( i < 2 || i > 99) {
                    mProgress.setVisibility(GONE);
                } else {
                    mProgress.setProgress(i);
                    mProgress.setVisibility(VISIBLE);
                }
            }

            @Override
            public void onReceivedError(View web, WebResourceRequest request, WebResourceError error) {

            }

        });

        mWeb.setOnElementDebugDataListener(new OnElementDebugDataListener() {
            @Override
            public void value(String[] value) {
                if ( nSelectCode.length < 1) return;
                // The array is stored before the UI update is posted. The posted task reads the
                // field when it runs, so a newer callback arriving first wins.
                nSelectCode = value;
                //选取的代码

                App.getHandler().post( () ->{
                    if ( nSelectCode[0] != null) {
                        mElementCode.setText(nSelectCode[0]);

                        //选取
                        if ( mBtElementType.getText().equals("H")) { //HTML
                            mElementFormatList.setData( CodeFormatUtils.pHtmlObj( null, Jsoup.parse(mElementCode.getText().toString()).body() ));
                        } else if ( mBtElementType.getText().equals("J")) {
                            mElementFormatList.setData( CodeFormatUtils.pJson( mElementCode.getText().toString()) );
                        }
                    }
                });

            }
            @Override public void reload() { }
        });

        // The web view is added to the frame only after its config, event handler and debug
        // listener are set.
        mWebFramge.addView(mWeb);
    }

    /**
     * Opens the entry picker instead when no entry is chosen. When turning on, the return value of
     * ininElementDebugMode replaces on, so the button colour shows whether debug mode really
     * started.
     */
    private void startSelectElement(boolean on) {
        if  ( nCutItem == -1 ) {
            showItemSelect();
            return;
        }

        if ( !on) {
            mWeb.closeElementDebugMode();
        } else {
            on = mWeb.ininElementDebugMode();
        }
        if ( on ) UView.setTextColor(mBtElementSelected, MColor.selectedName());
        else UView.setTextColor(mBtElementSelected, MColor.text());
    }

    //选择控件
    public void showItemSelect() {
        // Only entries of type 0 are offered, and entries that already hold a value get a marker
        // appended. indexes maps each row to its position in nItem.items. For example, types
        // [1,0,0] give indexes [1,2], so picking the second row sets nCutItem to 2.
        List<IListItem> list = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        for ( EdListItem item:nItem.items) {
            if ( item.type != 0  ) continue;
            indexes.add(nItem.items.indexOf(item));

            if ( item.value != null && !item.value.isEmpty())
                list.add(new IListItem( item.name + " √" ));
            else list.add(new IListItem("" + item.name ));
        }

        // Nothing is shown when no entry has type 0.
        if ( list.size() > 0) {
            DiaTools.redio_mini(ctx, UView.getX(mItemName),UView.getY(mItemName), list,(item)->{
                // A negative result is stored in nCutItem as it is and ends the page through
                // nEvent. A valid choice updates the label and starts selection if it is not
                // already on.
                nCutItem = item > -1 ? indexes.get(item) : item;
                if ( item > -1 ) {
                    mItemName.setText( list.get(item).name );

                    if ( !mWeb.isElementDebugState() )
                        startSelectElement(true);
                } else {
                    nEvent.end(nItem);
                }
            });
        }

    }


    //定位选取的代码
    private void showLocation(CodeFormatListNode node,boolean all) {

        // Builds the first expression for a long-pressed tree node, based on the current mode,
        // then shows it in the dialog.
        DiaInputE2Code dia = new DiaInputE2Code(ctx);

        StringBuilder code = null;

        // JSON
        if ( mBtElementType.getText().toString().equals("J")) {
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) { //值
                    nItem.items.get(nCutItem).value = value;
                }
                @Override
                public void toParent() {
                    // Moves dia.tobj one level up and prepends that parent's segment to the text
                    // already in the dialog. Nothing happens at the root.
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;
                    if ( tobj == null || tobj.patent == null) {
                        return;
                    }
                    dia.tobj = tobj.patent;
                    //拼接代码 .json(xxx)
                    if ( tobj.patent.a == null) {
                        dia.setText(".i("+tobj.patent.text+")" + dia.mD.getText().toString());
                    } else {
                        dia.setText(".json("+tobj.patent.a+")" + dia.mD.getText().toString());
                    }
                }

                @Override
                public void dismiss() {}
            });

            // 获取全部路径
            if ( all ) {
                // Walks from the node up to the root, inserting each segment at the front.
                // Example: a node with a "name", its parent with a null a and text "2", and a
                // grandparent with a "list" give ".json(list).i(2).json(name)".
                code = new StringBuilder();
                while ( node != null ) {
                    if ( node.a == null) {
                        code.insert(0,".i(" + node.text + ")");
                    } else {
                        code.insert(0,".json(" + node.a + ")");
                    }
                    node = node.patent;
                }
            } else {
                //只取当前节点的代码
                if ( node.a == null) {
                    code = new StringBuilder(".i(" + node.text + ")");
                } else {
                    code = new StringBuilder(".json(" + node.a + ")");
                }
                dia.tobj = node;
            }
        }

        // HTML
        else if ( mBtElementType.getText().toString().equals("H")) {
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;
                    if ( tobj == null || tobj.patent == null) {
                        // When the tree has no parent left, it falls back to toPatent, which asks
                        // the page itself for the parent element.
                        toPatent();
                        return;
                    }
                    dia.tobj = tobj.patent;
                    // The parent's selector is joined to the current one with " > ", and the
                    // dialog text is regenerated through getE2Code.
                    nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString()) + " > " + nE2Code;
                    dia.mD.setText(getE2Code(nE2Code));
                }

                @Override
                public void dismiss() {

                }
            });

            if ( all ) {
                // Segments from the node up to the root are joined with single spaces, root first.
                // For example, values "div", "ul" and "li" from the top down give "div ul li".
                StringBuilder all_path = new StringBuilder();
                nE2Code = "";
                while ( node != null ) {
                    if ( all_path.length() > 0) all_path.insert(0," ");
                    all_path.insert(0,HtmlElementUtils.getElementValue(node.text.toString()) );
                    node = node.patent;
                }

                nE2Code = all_path.toString();

            } else {
                // When the node gives no element value, its parent is used instead. A node with no
                // parent cannot be marked, so the dialog is not shown.
                nE2Code = HtmlElementUtils.getElementValue(node.text.toString());

                if ( J.empty(nE2Code) ) {
                    //如果空的，去父级
                    dia.tobj = node.patent;

                    if ( node.patent == null) {
                        App.echo("\u5f53\u524d\u5143\u7d20\u65e0\u6cd5\u6807\u8bb0");
                        return;
                    }
                    else nE2Code = HtmlElementUtils.getElementValue(node.patent.text.toString());
                } else dia.tobj = node;
            }

            // The selector is wrapped into an expression chosen by the current entry's sign.
            code = new StringBuilder(getE2Code(nE2Code));
        }

        dia.show(code.toString());

    }


    //编辑选取的代码
    private void editElementCode() {
        DiaInputE2Code dia = new DiaInputE2Code(ctx);
        dia.inin(new DiaInputE2Code.OnInputListener() {
            @Override
            public void intputEnd(String value) {
                nItem.items.get(nCutItem).value = value;
            }
            @Override
            public void toParent() {
                //选父元素

                if (nSelectCode[3] == null) { //body
                    //已经是body
                    return;
                }

                // Uses the parent code the page sent at index 3. toPatent then clears it and
                // requests the next parent, so each tap climbs one level once the page has
                // answered.
                nE2Code = HtmlElementUtils.getElementValue(nSelectCode[3]) + " > " + nE2Code;
                dia.setText(getE2Code(nE2Code));

                //父代码
                toPatent();
            }
            @Override
            public void dismiss() {

            }
        });

        CodeFormatListNode node = null;

        if ( J.empty(nSelectCode[0]) ) {
            App.echo("\u8bf7\u5148'\u9009'\u5143\u7d20");
            return;
        }

        //源代码类模式
        if ( mBtElementType.getText().equals("T") ) {
            // In raw-text mode the selector comes straight from the picked element's code.
            nE2Code = HtmlElementUtils.getElementValue(nSelectCode[0]);
            dia.show(getE2Code(nE2Code));
        }

        //HTML
        else if ( mBtElementType.getText().equals("H") ) {

            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }
                @Override
                public void toParent() {
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;
                    if ( tobj == null || tobj.patent == null) {
                        toPatent();
                        return;
                    }
                    dia.tobj = tobj.patent;

                    // Unlike showLocation, this joins the parent selector with a plain space
                    // rather than " > ".
                    nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString()) + " " + nE2Code;
                    dia.mD.setText(getE2Code(nE2Code));
                }
                @Override
                public void dismiss() {

                }
            });
            //遍历被选择的元素
            for ( CodeFormatListItem itemt : mElementFormatList.getList()) {
                if ( itemt.isSelected ) {
                    node = itemt.data; break;
                }
            }

            if ( node != null ) {
                nE2Code = HtmlElementUtils.getElementValue(node.text.toString());

                // If neither the node nor its parent gives a selector, nE2Code stays empty. The
                // code then falls through below and uses the picked element's code instead.
                if ( J.empty(nE2Code) ) {
                    //如果空的，去父级
                    dia.tobj = node.patent;

                    if ( node.patent == null) {
                        App.echo("\u5f53\u524d\u5143\u7d20\u65e0\u6cd5\u6807\u8bb0");
                    }
                    else nE2Code = HtmlElementUtils.getElementValue(node.patent.text.toString());
                } else dia.tobj = node;

                if ( !J.empty(nE2Code) )  {
                    dia.show(getE2Code(nE2Code));
                    return;
                }
            }

            if ( nSelectCode[0] != null )
            {
                nE2Code = HtmlElementUtils.getElementValue(nSelectCode[0]);
                dia.show(getE2Code(nE2Code));
            }

        }

        //JSON
        else if ( mBtElementType.getText().equals("J") ) {
            //遍历被选择的元素
            for ( CodeFormatListItem itemt : mElementFormatList.getList()) {
                if ( itemt.isSelected ) {
                    node = itemt.data; break;
                }
            }
            // JSON mode needs a selected tree row; without one, only a message is shown.
            if ( node == null ) {
                App.echo("\u8bf7\u5148'\u9009'\u5143\u7d20");
                return;
            }
            dia.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String value) {
                    nItem.items.get(nCutItem).value = value;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode tobj = (CodeFormatListNode) dia.tobj;
                    if ( tobj == null || tobj.patent == null) {
                        return;
                    }
                    dia.tobj = tobj.patent;
                    //拼接代码 .json(xxx)
                    if ( tobj.patent.a == null) {
                        dia.setText(".i("+tobj.patent.text+")" + dia.mD.getText().toString());
                    } else {
                        dia.setText(".json("+tobj.patent.a+")" + dia.mD.getText().toString());
                    }
                }

                @Override
                public void dismiss() {

                }
            });
            //生成代码

            StringBuilder code;
            // Starts from the selected node only; each toParent tap prepends one ancestor segment.
            if ( node.a == null) {
                code = new StringBuilder(".i(" + node.text +")");
            } else {
                code = new StringBuilder(".json(" + node.a +")");
            }
            dia.tobj = node;
            dia.show(code.toString());
        }
    }


    //选父元素
    private void toPatent() {
        // Clearing index 3 before sending the script means later calls stop with the message until
        // the page delivers a new array.
        if ( nSelectCode[3] == null) {
            App.echo("\u5df2\u7ecf\u662fbody");
            return;
        }

        nSelectCode[3] = null;
        //父代码
        mWeb.loadUrl("javascript:mbrowser_element_getPatent2()");
    }

    private String getE2Code(String nE2Code) {
        String code = "";
        // The parameter shadows the field of the same name. The suffix depends on the current
        // entry's sign. For example, sign "url" with selector "div a" gives ".get(div a).a(href)".
        // A sign starting "ls@", or "list" or "box", gives a bare ".get(...)". An empty or unknown
        // sign gets ".t()".
        String type = nItem.items.get(nCutItem).sign;
        if ( J.empty(type) ) {
            code = ".get(" + nE2Code + ").t()";
            return code;
        }
        if ( type.equals("name") || type.equals("box_name") || type.equals("msg") ) {
            code = ".get(" + nE2Code + ").t()";
        }
        else if(type.equals("url")||type.equals("mjx_urllist"))
        {
            code = ".get(" + nE2Code + ").a(href)";
        }
        else if(type.equals("img")){
            code = ".get(" + nE2Code + ").a(src)";
        }
        else if(type.equals("list")||type.equals("box"))
        {
            code = ".get(" + nE2Code + ")";
        }
        else {
            String prefix = UText.Left( type, 3 );
            if ( prefix != null && prefix.equals("ls@")) {
                code = ".get(" + nE2Code + ")";
            } else {
                code = ".get(" + nE2Code + ").t()";
            }
        }
        return code;
    }

    /**
     * Stops loading, then destroys the web view and drops all child views.
     */
    public void kill() {
        mWeb.stopLoading();
        mWeb.removeAllViews();
        mWebFramge.removeView(mWeb);
        mWeb.destroy();
        // After this, mWeb is null, so no method that touches the web view may run unless
        // ininWebView builds a new one.
        mWeb = null;
        removeAllViews();
    }
}
