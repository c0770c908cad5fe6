/*
 * Hosts a browser view where the user sets an item's variables by picking elements on a page. The
 * constructor loads the item's address with its user agent and selects the first variable. The
 * user then turns on element selection in the web view, whose callback fills nSelectCode and shows
 * the picked code as raw text, an HTML tree or a JSON tree. From that code or a tree row a
 * location expression is built: either a selector wrapped by getE2Code for the current variable's
 * sign, or a chain of .json/.i steps. It is shown in DiaInputE2Code, and the confirmed input is
 * written to the value of the variable at nCutItem, while the back button hands the item to
 * nEvent.end and kill tears the web view down.
 */
package cn.nr19.mbrowser.fn.old.function.elweb;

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
import cn.nr19.mbrowser.fn.old.page.webview.WebEvent;
import cn.nr19.mbrowser.fn.old.page.webview.element_debug.HtmlElementUtils;
import cn.nr19.mbrowser.view.diapage.web.WebResListDialog;
import cn.nr19.mbrowser.view.main.page.WebConfigItem;
import cn.nr19.mbrowser.view.main.pageview.web.mweb.MWebView;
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
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.list_ed.EdListItem;

import com.tencent.smtt.export.external.interfaces.WebResourceError;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class ElWebView extends FrameLayout {

    private MWebView mWeb;
    private TextView mTitle;
    private TextView mUrl;
    private ProgressBar mProgress;
    private FrameLayout mWebFramge;
    private Activity ctx;
    private ElWebItem nItem;
    private ElWebEvent nEvent;

    /**
     * Index into nItem.items of the variable being configured. -1 means none is chosen, which
     * makes startSelectElement open the variable list instead of toggling selection.
     */
    private int nCutItem = -1;

    private TextView mItemName;

    private String nCutUa;

    private TextView mBtElementType;
    private CodeFormatListView mElementFormatList;
    private TextView mElementCode;
    private TextView mBtElementSelected;
    private TextView mBtNopic;
    private LinearLayout mElementView;
    private TextView mBtElementPatent;
    /**
     * Selector text being built for the H and T modes. showLocation and editElementCode set it,
     * and their toParent callbacks prepend ancestor selectors to it before wrapping it again with
     * getE2Code.
     */
    private String nE2Code;
    private TextView mBtSelectedEnd;//选择结束按钮

    public ElWebView(Context context, ElWebItem item, ElWebEvent nEvent) {
        super(context);
        this.ctx = (Activity) context;
        this.nEvent = nEvent;
        this.nItem = item;

        init();

        // An empty item leaves nCutItem at -1 and skips loading, so the view shows only a message.
        if ( item == null || item.items == null || item.items.size() == 0 ) {
            DiaTools.text(ctx,"没有需配置的变量/接口");
            return;
        }

        if ( item.net != null ) {
            App.log("uauaua",item.net.ua);
            // The user agent is only replaced when the item gives a non-empty one; otherwise the
            // web view keeps the one it was created with.
            if ( !J.empty(item.net.ua) ) {
                mWeb.getSettings().setUserAgentString(item.net.ua);
            }

            // setUrl opens the address editor instead of loading when the item's address is empty.
            setUrl(item.net.url);
        }

        // The first variable is selected whatever its type, while showItemSelect only lists type 0
        // entries.
        nCutItem = 0;
        mItemName.setText(item.items.get(0).name);

    }

    /**
     * Values delivered by the element selection callback, stored by the index that comes with each
     * value. Index 0 is the selected element's code shown in the panel and used by
     * editElementCode. Index 3 holds an ancestor's code, which editElementCode's parent step
     * consumes and toPatent clears before asking the page for the next one.
     */
    private String nSelectCode[] = new String[4];

    private void init() {
        // Inflating with this view as root attaches the layout directly, so the findViewById calls
        // below search the inflated children.
        View.inflate(getContext(), R.layout.elweb,this);
        mTitle = findViewById(R.id.title);
        mUrl = findViewById(R.id.url);
        mUrl.setOnClickListener( v -> showSetUrl(mUrl.getText().toString()) );

        findViewById(R.id.back).setOnClickListener(v -> {
            nEvent.end(nItem);
        });
        findViewById(R.id.more).setOnClickListener(v -> {
            // The handler's case numbers must match the order of the labels array below: address,
            // reload, back, forward, resource log, copy address, user agent.
            DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v),
                    which -> {
                        switch (which) {
                            case 0:
                                setUrl(null);
                                break;
                            case 1:
                                // Reloading also turns element selection off and resets the select
                                // button color; with no variable chosen, startSelectElement opens
                                // the variable list instead.
                                mWeb.reload();
                                startSelectElement(false);
                                break;
                            case 2:
                                mWeb.goBack();
                                break;
                            case 3:
                                mWeb.goForward();
                                break;
                            case 4:
                                WebResListDialog dialog = new WebResListDialog();
                                dialog.show(mWeb.getUrl(),mWeb.getResList());
                                dialog.show();
                                break;
                            case 5:
                                if ( J.empty(mWeb.getUrl()) ) {
                                    App.echo("未打开网址");
                                    // Returning here only leaves this menu handler; nothing is
                                    // copied when no page is open.
                                    return;
                                }
                                Fun.system_copy(ctx,mWeb.getUrl());
                                break;
                            case 6:
                                // The entered string is passed to the web view as it is, then the
                                // page is reloaded so the new user agent is used.
                                DiaTools.input(ctx, "设置UA", "可用内置变量 #PC #IE #ISO #默认", (s, s1) -> {
                                    mWeb.getSettings().setUserAgentString(s);
                                    mWeb.reload();
                                });
                                break;
                            default:
                                break;
                        }
                    }, new String[]{"设置网址", "刷新", "后退", "前进", "资源记录", "复制当前网址","切换UA"});
        });

        mElementView = findViewById(R.id.elementView);
        mElementCode = findViewById(R.id.elementCode);
        mElementFormatList = findViewById(R.id.elementList);


        mItemName = findViewById(R.id.itemname);
        mItemName.setOnClickListener(
                v -> {

                    // The click is ignored while the drag handler below has set iswz, so a resize
                    // gesture on this label does not also open the variable list.
                    if ( iswz ) {
                        return;
                    }

                    showItemSelect();
                }
        );

        mProgress = findViewById(R.id.progress);

        mBtElementType = findViewById(R.id.elementType);
        mBtElementType.setOnClickListener(

                v -> {
                    DiaTools.redio_mini(ctx, UView.getX(v), UView.getY(v),

                            which -> {
                                // Both views are hidden first so only the one for the chosen mode
                                // becomes visible. The button's letter, T, H or J, records the
                                // mode, and other methods compare against it.
                                mElementFormatList.setVisibility(GONE);
                                mElementCode.setVisibility(GONE);
                                switch (which) {
                                    case 0:
                                        mElementCode.setVisibility(VISIBLE);
                                        mBtElementType.setText("T");
                                        break;
                                    case 1:
                                        mBtElementType.setText("H");
                                        // The code text is parsed with Jsoup, which wraps a
                                        // fragment in html and body, so the fragment's nodes are
                                        // formatted from body().
                                        mElementFormatList.inin(2);
                                        mElementFormatList.setData(CodeFormatUtils.pHtmlObj(null,Jsoup.parse(mElementCode.getText().toString()).body()));
                                        mElementFormatList.setVisibility(VISIBLE);

                                        break;
                                    case 2:
                                        mBtElementType.setText("J");
                                        mElementFormatList.inin(1);
                                        mElementFormatList.setData(CodeFormatUtils.pJson(mElementCode.getText().toString()));
                                        mElementFormatList.setVisibility(VISIBLE);
                                        break;
                                }

                                // The long-press handler is attached to whatever adapter the list
                                // holds after the switch, and offers the four actions listed below
                                // by index.
                                if ( mElementFormatList.nAdapter != null ) {
                                    mElementFormatList.nAdapter.setOnItemLongClickListener(

                                            (adapter, view, position) -> {
                                                DiaTools.redio_mini(ctx,
                                                        mElementFormatList.nDownPositonX, UView.getY(view)
                                                , action -> {
                                                            CodeFormatListItem item = mElementFormatList.get(position);
                                                            switch (action) {
                                                                case 1:
                                                                    if ( item.data.a != null ) {
                                                                        USystem.copy(ctx, item.data.a);
                                                                        App.echo("已复制：" + item.data.a);
                                                                    } else {
                                                                        // Without a value in data.a, the tag name is taken
                                                                        // from the row text with a pattern capturing the
                                                                        // word after '<' (for "<div class=x>" it captures
                                                                        // "div"), and entry 1 of the returned list is
                                                                        // copied.
                                                                        List<String> groups = UText.eqs2(item.text.toString(), "<(\\w*)");
                                                                        if ( groups != null && groups.size() > 1 ) {
                                                                            USystem.copy(ctx, groups.get(1));
                                                                            App.echo("已复制：" + groups.get(1));
                                                                        }
                                                                    }
                                                                    break;
                                                                case 0:
                                                                    mElementFormatList.startCopy(position);
                                                                    break;
                                                                case 2:
                                                                    // Location built from this row only; the dialog can
                                                                    // then step up to parents one at a time.
                                                                    showLocation(
                                                                            mElementFormatList.get(position).data,false
                                                                    );
                                                                    break;
                                                                case 3:
                                                                    // Location built from the row's whole ancestor
                                                                    // chain.
                                                                    showLocation(
                                                                            mElementFormatList.get(position).data,true
                                                                    );
                                                                    break;
                                                            }
                                                        }
                                                        , new String[]{
                                                                "复制",
                                                                "复制标签",
                                                                "生成定位(父)",
                                                                "生成定位(全)"
                                                        });
                                                // Clears the touch listener left on the row, and
                                                // returning true consumes the long press.
                                                view.setOnTouchListener(null);
                                                return true;
                                            }
                                    );
                                }

                            }, new String[]{"源代码", "HTML格式化", "JSON格式化"});
                }
        );


        mBtElementSelected = findViewById(R.id.elementSelect);
        mBtElementSelected.setOnClickListener(
                v -> {
                    // Toggles selection: off when debug mode is on, on otherwise.
                    startSelectElement(!mWeb.isElementDebugState());
                }
        );

        mBtElementPatent = findViewById(R.id.elementPatent);
        mBtElementPatent.setOnClickListener(
                v -> {
                    // Debug mode is turned on first if needed, and the page is asked for the
                    // parent only when debug mode is on afterwards; the select button color
                    // follows that state.
                    if ( !mWeb.isElementDebugState() ) {
                        mWeb.ininElementDebugMode();
                    }
                    if ( mWeb.isElementDebugState() ) {
                        UView.setTextColor(mBtElementSelected,MColor.selectedName());
                        mWeb.evaluateJavascript("javascript:mbrowser_element_getPatent()",null);
                    } else {
                        UView.setTextColor(mBtElementSelected,MColor.name());
                    }
                }
        );

        mBtNopic = findViewById(R.id.elementNopic);
        mBtNopic.setOnClickListener(
                v -> {
                    mWeb.getHelper(helper -> {
                        // Without a config the toggle does nothing. Otherwise no-picture mode is
                        // set to the opposite of the config flag, and the button color shows the
                        // new state.
                        if ( helper.nConfig == null ) {
                            return;
                        }
                        boolean noPic = !helper.nConfig.enableNoPic;
                        mWeb.setNoPicMode(noPic);
                        if ( noPic ) {
                            UView.setTextColor(mBtNopic,MColor.selectedName());
                        } else {
                            UView.setTextColor(mBtNopic,MColor.name());
                        }
                    });
                    UView.setTextColor(mBtNopic,MColor.msg());
                }
        );
        mWebFramge = findViewById(R.id.webFrame);

        // The web view has to be created after mWebFramge is found, since ininWebView adds it to
        // that frame.
        ininWebView();

        findViewById(R.id.editor).setOnClickListener(
                v -> {
                    editElementCode();
                }
        );

        mElementView = findViewById(R.id.elementView);

        // Touch tracking for the variable label: down records the time and clears the drag flag,
        // and up clears it again.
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
            public void vertical(View v, float x, float y, float x1, float y1) {

                // Vertical moves only resize once the finger has been down for more than 350 ms,
                // so a quick swipe is ignored. Once resizing starts, it continues for the rest of
                // the gesture without checking the time again.
                if ( !iswz ) {
                    if ( System.currentTimeMillis() - downTime <= 350 ) {
                        return;
                    }
                    iswz = true;
                }

                LinearLayout.LayoutParams mar = (LinearLayout.LayoutParams) mElementView.getLayoutParams();
                // The panel height is the window height minus the touch y. With a 2000 px window
                // and a y1 of 1200, the panel becomes 800 px tall.
                mar.height = (int) (App.getWinInfo().height - y1);
                mElementView.setLayoutParams(mar);
            }
        }));

    }

    private long downTime;
    private boolean iswz;

    /**
     * Empty input from the editor is dropped, so the current page stays open.
     */
    public void showSetUrl(String url) {
        TextEditor.show(ctx, TextEditor.TIPS_URL, "设置网址", url
                , str -> {
                    if (J.empty(str)) {
                        return;
                    }
                    setUrl(str);
                });
    }

    public void setUrl(String url) {
        // An empty address opens the address editor, prefilled with that empty value, instead of
        // loading.
        if (J.empty(url)) {
            showSetUrl(url);
            return;
        }
        mWeb.loadUrl(url);
    }


    /**
     * Replaces any previous web view: the old one is detached from the frame and killed before the
     * new one is created, configured and added.
     */
    private void ininWebView() {

        if ( mWeb != null ) {
            mWebFramge.removeAllViews();
            mWeb.kill();
            mWeb = null;
        }

        mWeb = new MWebView(getContext());
        mWeb.inin(new WebEvent() {

            @Override
            public boolean startLoad(View view, String url) {
                mUrl.setText(url);
                setUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(View view, String url, Bitmap favicon) {
                mUrl.setText(url);
            }

            @Override
            public void onReceivedTitle(String title, String url) {
                super.onReceivedTitle(title, url);
                mTitle.setText(title);
                mUrl.setText(url);
            }

            @Override
            public void onReceivedError(View view, WebResourceRequest request, WebResourceError error) {
            }

            @Override
            public void onPageFinished(View view, String url) {
                mUrl.setText(url);
                mProgress.setVisibility(GONE);

            }

            @Override
            public void onProgressChanged(View web, int newProgress) {
                // The bar is hidden at both ends of loading and shown in between: a progress of 1
                // or 100 hides it, and 50 shows it half full.
                if (newProgress < 2 || newProgress > 99) {
                    mProgress.setVisibility(GONE);
                } else {
                    mProgress.setProgress(newProgress);
                    mProgress.setVisibility(VISIBLE);
                }
            }

            @Override
            public void openElementDebugMode(boolean b) {
                App.log("openElemenDebugMode",b);
            }

        });

        WebConfigItem config = new WebConfigItem();
        mWeb.ininConfig(config);
        mWeb.getHelper(helper -> helper.newPage = false);

        // The callback only stores the value; the views are updated inside App.uiThread. Only a
        // value at index 0 changes the panel, and the tree is rebuilt when the mode letter is H or
        // J.
        mWeb.setElementSelectCallbackListener((index, value) -> {

            if ( nSelectCode.length < 1 ) return;

            nSelectCode[index] = value;

            App.uiThread(() -> {
                if ( nSelectCode[0] != null ) {
                    mElementCode.setText(nSelectCode[0]);
                    if (mBtElementType.getText().equals("H")) {
                        mElementFormatList.setData(CodeFormatUtils.pHtmlObj(null,Jsoup.parse(mElementCode.getText().toString()).body()));
                    } else if (mBtElementType.getText().equals("J")) {
                        mElementFormatList.setData(CodeFormatUtils.pJson(mElementCode.getText().toString()));
                    }
                }
            });



        });

        mWebFramge.addView(mWeb);
    }


    /**
     * n is the wanted state. false closes debug mode; true tries to open it and keeps what
     * ininElementDebugMode returns, so the button only shows as selected when debug mode really
     * opened.
     */
    private void startSelectElement( boolean n ) {
        if ( nCutItem == -1 ) {
            showItemSelect();
        } else {
            if ( !n ) {
                mWeb.closeElementDebugMode();
            } else {
                n = mWeb.ininElementDebugMode();
            }
            if ( n ) {
                UView.setTextColor(mBtElementSelected, MColor.selectedName());
            } else {
                UView.setTextColor(mBtElementSelected, MColor.text());
            }
        }
    }

    /**
     * Lists only type 0 variables, and indexes maps each list position back to its index in
     * nItem.items. With types [1, 0, 0], indexes is [1, 2], and picking the first entry sets
     * nCutItem to 1. Variables that already have a value get a check mark.
     */
    public void showItemSelect() {
        // 选择
        List<IListItem> vars = new ArrayList<>();
        List<Integer> indexes = new ArrayList<>();
        int pos = -1;
        for ( EdListItem g : nItem.items ) {
            pos++;
            if ( g.type != 0 ) continue;
            indexes.add(pos);

            if ( g.value != null && g.value.isEmpty() == false ) {
                vars.add(new IListItem(g.name+" √"));
            } else {
                vars.add(new IListItem(""+g.name));
            }
        }
        // With no type 0 variables nothing is shown, and nCutItem keeps its value.
        if ( vars.size() > 0 ) {
            DiaTools.redio_mini(
                    ctx,UView.getX(mItemName),UView.getY(mItemName),
                    vars,
                    x -> {
                        // A negative choice sets nCutItem to -1 and ends editing through
                        // nEvent.end. A valid choice selects the variable and turns element
                        // selection on if it is off.
                        nCutItem = x > -1 ? indexes.get(x) : x;
                        if ( nCutItem > -1 ) {
                            mItemName.setText(vars.get(x).name);
                            if ( mWeb.isElementDebugState() == false ) {
                                startSelectElement(true);
                            }
                        } else {
                            nEvent.end(nItem);
                        }
                    });
        }
    }

    /**
     * Builds the default location text for a tree node and opens DiaInputE2Code with it, and the
     * dialog's confirmed text becomes the current variable's value. The branch follows the mode
     * letter: J builds JSON steps, H builds selectors.
     */
    private void showLocation(CodeFormatListNode tobj,boolean full) {
        StringBuilder mDefStr = null;
        DiaInputE2Code dialog = new DiaInputE2Code(ctx);
        if ( mBtElementType.getText().toString().equals("J") ) {
            // The parent action prepends one step for the parent of dialog.tobj and moves tobj up.
            // It uses .i(text) when the parent's a is null and .json(a) otherwise.
            dialog.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String s) {
                    nItem.items.get(nCutItem).value = s;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode t = (CodeFormatListNode) dialog.tobj;
                    if ( t != null && t.patent != null ) {
                        dialog.tobj = t.patent;
                        if ( t.patent.a == null ) {
                            dialog.setText(".i("+t.patent.text+")"+dialog.mD.getText().toString());
                        } else {
                            dialog.setText(".json("+t.patent.a+")"+dialog.mD.getText().toString());
                        }
                    }
                }

                @Override
                public void dismiss() {

                }
            });

            if ( full ) {
                mDefStr = new StringBuilder();
                // Walks from the node to the root, prepending each step so the text reads
                // outermost first. A node with a "name", under a node with a null a and text 0,
                // under one with a "list", gives .json(list).i(0).json(name).
                while ( tobj != null ) {
                    if (tobj.a == null) {
                        mDefStr.insert(0,".i("+tobj.text+")");
                    } else {
                        mDefStr.insert(0,".json("+tobj.a+")");
                    }
                    tobj = tobj.patent;
                }
            } else {
                if (tobj.a == null) {
                    mDefStr = new StringBuilder(".i(" + tobj.text + ")");
                } else {
                    mDefStr = new StringBuilder(".json(" + tobj.a + ")");
                }
                // Only the single-step form records the node for the parent action.
                dialog.tobj = tobj;
            }
        } else if ( mBtElementType.getText().toString().equals("H") ) {
            dialog.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String s) {
                    nItem.items.get(nCutItem).value = s;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode t = (CodeFormatListNode) dialog.tobj;
                    if ( t != null && t.patent != null ) {
                        dialog.tobj = t.patent;
                        // Parent steps are joined with " > ", so the chain grows as direct-child
                        // selectors. At the top of the tree, toPatent asks the page for the parent
                        // instead.
                        nE2Code = HtmlElementUtils.getElementValue(t.patent.text.toString())+" > "+nE2Code;
                        dialog.mD.setText(getE2Code(nE2Code));
                    } else {
                        toPatent();
                    }
                }

                @Override
                public void dismiss() {

                }
            });
            if ( full ) {
                StringBuilder path = new StringBuilder();
                nE2Code = "";
                while ( tobj != null ) {
                    // Ancestor selectors are prepended and separated by single spaces, so the
                    // chain lists the root first, and nE2Code then holds the whole chain.
                    if ( path.length() > 0 ) path.insert(0," ");
                    path.insert(0,HtmlElementUtils.getElementValue(tobj.text.toString()));
                    tobj = tobj.patent;
                }
                nE2Code = path.toString();
            } else {
                nE2Code = HtmlElementUtils.getElementValue(tobj.text.toString());
                // A node that gives no selector falls back to its parent; when there is no parent
                // the dialog is not shown.
                if ( J.empty(nE2Code) ) {
                    dialog.tobj = tobj.patent;
                    if ( tobj.patent == null ) {
                        App.echo("当前元素无法标记");
                        return;
                    } else {
                        nE2Code = HtmlElementUtils.getElementValue(tobj.patent.text.toString());
                    }
                } else {
                    dialog.tobj = tobj;
                }
            }
            // The selector is wrapped for the current variable's sign before it is shown.
            mDefStr = new StringBuilder(getE2Code(nE2Code));
        }
        dialog.show(mDefStr.toString());
    }

    /**
     * Builds the location for the current selection without a long-pressed row. T mode uses the
     * page's selected code, H mode the selected tree row or that code, and J mode the selected row
     * only. Nothing opens until an element has been picked into nSelectCode[0].
     */
    private void editElementCode() {
        DiaInputE2Code dialog = new DiaInputE2Code(ctx);
        dialog.inin(new DiaInputE2Code.OnInputListener() {
            @Override
            public void intputEnd(String s) {
                nItem.items.get(nCutItem).value = s;
            }

            @Override
            public void toParent() {

                // In T mode the parent step prepends the ancestor code from nSelectCode[3] with "
                // > ", then toPatent clears it and requests the next ancestor. A press while index
                // 3 is null does nothing.
                if ( nSelectCode[3] == null ) return;

                nE2Code = HtmlElementUtils.getElementValue(nSelectCode[3])+" > "+nE2Code;
                dialog.setText(getE2Code(nE2Code));

                toPatent();
            }

            @Override
            public void dismiss() {

            }
        });

        if ( J.empty( nSelectCode[0]) ) {
            App.echo("请先'选'元素");
            return;
        }

        StringBuilder mDefStr = null;
        if ( mBtElementType.getText().equals("T") ) {
            nE2Code = HtmlElementUtils.getElementValue(nSelectCode[0]);
            dialog.show(getE2Code(nE2Code));
        } else if ( mBtElementType.getText().equals("H") ) {
            // H mode replaces the listener with one that walks the tree rows; here parent
            // selectors are joined with a space rather than " > ".
            dialog.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String s) {
                    nItem.items.get(nCutItem).value = s;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode t = (CodeFormatListNode) dialog.tobj;
                    if ( t != null && t.patent != null ) {
                        dialog.tobj = t.patent;
                        nE2Code = HtmlElementUtils.getElementValue(t.patent.text.toString())+" "+nE2Code;
                        dialog.mD.setText(getE2Code(nE2Code));
                    } else {
                        toPatent();
                    }
                }

                @Override
                public void dismiss() {

                }
            });
            CodeFormatListNode node = null;
            // The first selected row in the list is used.
            for ( CodeFormatListItem g : mElementFormatList.getList() ) {
                if ( g.isSelected ) {
                    node = g.data;
                    break;
                }
            }
            if ( node != null ) {
                nE2Code = HtmlElementUtils.getElementValue(node.text.toString());
                // Same fallback as showLocation: a row that gives no selector uses its parent. If
                // that also yields nothing, the code at nSelectCode[0] is used below.
                if ( J.empty(nE2Code) ) {
                    dialog.tobj = node.patent;
                    if ( node.patent == null ) {
                        App.echo("当前元素无法标记");
                    } else {
                        nE2Code = HtmlElementUtils.getElementValue(node.patent.text.toString());
                    }
                } else {
                    dialog.tobj = node;
                }

                if ( !J.empty(nE2Code) ) {
                    dialog.show(getE2Code(nE2Code));
                    return;
                }
            }
            // Reached when no row is selected or no row gave a selector.
            if ( nSelectCode[0] != null ) {
                String aaa = HtmlElementUtils.getElementValue(nSelectCode[0]);
                nE2Code = aaa;
                dialog.show(getE2Code(aaa));
            }
        } else if (mBtElementType.getText().equals("J")) {
            CodeFormatListNode node = null;
            for ( CodeFormatListItem g : mElementFormatList.getList() ) {
                if ( g.isSelected ) {
                    node = g.data;
                    break;
                }
            }
            // JSON mode needs a selected tree row; the page code alone gives no JSON step.
            if ( node == null ) {
                App.echo("请先'选'元素");
                return;
            }
            dialog.inin(new DiaInputE2Code.OnInputListener() {
                @Override
                public void intputEnd(String s) {
                    nItem.items.get(nCutItem).value = s;
                }

                @Override
                public void toParent() {
                    CodeFormatListNode t = (CodeFormatListNode) dialog.tobj;
                    if ( t != null && t.patent != null ) {
                        dialog.tobj = t.patent;
                        if ( t.patent.a == null ) {
                            dialog.setText(".i("+t.patent.text+")"+dialog.mD.getText().toString());
                        } else {
                            dialog.setText(".json("+t.patent.a+")"+dialog.mD.getText().toString());
                        }
                    }
                }

                @Override
                public void dismiss() {

                }
            });
            // Same single-step form as showLocation, with the node recorded so the parent action
            // can prepend steps.
            if (node.a == null) {
                mDefStr = new StringBuilder(".i(" + node.text + ")");
            } else {
                mDefStr = new StringBuilder(".json(" + node.a + ")");
            }
            dialog.tobj = node;
            dialog.show(mDefStr.toString());
        }
    }

    /**
     * Moves the page-side selection up one level: index 3 is cleared and
     * mbrowser_element_getPatent2 is run in the page. A null at index 3 shows only the message
     * that the top has been reached.
     */
    private void toPatent() {
        if ( nSelectCode[3] == null ) {
            App.echo("已经是body");
            return;
        }
        nSelectCode[3] = null;
        mWeb.loadUrl("javascript:mbrowser_element_getPatent2()");
    }

    /**
     * Wraps a selector for the current variable's sign. list, box and signs starting with ls@ get
     * the bare .get(code); url and mjx_urllist read href; img reads src; any other sign, or none,
     * reads text with .t(). For code "div a" and sign url the result is .get(div a).a(href).
     */
    private String getE2Code(String e) {

        String code = e;

        // Returns an empty string when there are no variables or nCutItem is past the end.
        if ( nItem.items.size() == 0 || nItem.items.size() <= nCutItem ) return "";

        String type = nItem.items.get(nCutItem).sign;

        String c = "";
        if ( J.empty(type) )
            c = ".get("+code+").t()";
        else if ( type.equals("name")
                ||
                type.equals("box_name")
        ) {
            c = ".get("+code+").t()";
        } else if ( type.equals("msg")
        ) {
            c = ".get("+code+").t()";
        } else if ( type.equals("url")
                ||
                type.equals("mjx_urllist")
        ) {
            c = ".get("+code+").a(href)";
        } else if ( type.equals("img")
        ) {
            c = ".get("+code+").a(src)";
        } else if ( type.equals("list")
                ||
                type.equals("box")
        ) {
            c = ".get("+code+")";
        } else if ( UText.Left(type,3) != null && UText.Left(type,3).equals("ls@")
        ) {
            c = ".get("+code+")";
        } else {
            c = ".get("+code+").t()";
        }

        return c;

    }

    /**
     * Stops and destroys the web view and empties this layout. mWeb is null afterwards, so this
     * must be the last call made on the view.
     */
    public void kill() {
        mWeb.stopLoading();
        mWeb.removeAllViews();
        mWebFramge.removeAllViews();
        mWeb.destroy();
        mWeb = null;
        removeAllViews();
    }
}
