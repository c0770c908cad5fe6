/*
 * Panel for inspecting a selected web page element and turning it into ad-blocking hide rules. The
 * owner pushes the element's markup through setData, which keeps the raw text in tt代码 and a
 * formatted tree in mElementFormatList. Buttons and the list's long-press menu either call back
 * into OnElementDebugEventListener or build a rule of the form |site##selector. The user edits
 * that rule in a TextEditor, and it is then sent to the current MWeb and saved through AdgPut. The
 * type label's text, H or J, is shared state that picks HTML or JSON formatting and gates the
 * HTML-only menu entries.
 */
package cn.nr19.mbrowser.fn.old.page.webview.element_debug;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.adg.uri.AdgUriUtils;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.view.main.pageview.web.WebUtils;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListItem;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListNode;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.widget.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.USystem;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

public class ElementDebugView extends FrameLayout {

    /**
     * The label doubles as mode state, with H meaning HTML formatting and J meaning JSON; other
     * code compares its text rather than keeping a separate field.
     */
    @BindView(R.id.type)    TextView bt类型;
    @BindView(R.id.select)  TextView bt选中;
    @BindView(R.id.elementCode) TextView tt代码;
    private CodeFormatListView mElementFormatList;

    private OnElementDebugEventListener nListener;

    public ElementDebugView(Context context,OnElementDebugEventListener nListener){
        super(context);
        // Inflating must come before ButterKnife.bind, because binding looks up the type, select
        // and elementCode views inside the inflated layout and fails if they are absent.
        inflate(getContext(), R.layout.view_element_debug,this);
        ButterKnife.bind(this);
        this.nListener = nListener;
        mElementFormatList  = findViewById(R.id.elementList);
        // Long-press selects the row and offers copy actions. The editing and ABP entries are
        // added only in HTML mode, so the switch below can match only names that were actually
        // offered.
        mElementFormatList.setOnItemLongClickListener((adapter, v, position) -> {
            mElementFormatList.selectItem(position);
            List<IListItem> items = new ArrayList<>();
            items.add(new IListItem("自由复制"));
            items.add(new IListItem("复制标签"));
            if(bt类型.getText().toString().equals("H")){
                items.add(new IListItem("编辑HTML"));
                items.add(new IListItem("生成ABP规则"));
                items.add(new IListItem("生成ABP(父)"));
            }

            // The menu appears at the list's last touch-down x and the row's y.
            DiaTools.redio_mini(getContext(), mElementFormatList.nDownPositonX, UView.getY(v), items, which -> {

                CodeFormatListItem item = mElementFormatList.get(position);
                switch (items.get(which).name){
                    case "自由复制":{
                        mElementFormatList.startCopy(position);
                        break;
                    }
                    case "复制标签":{
                        // Prefers the tag name stored on the node. Otherwise it copies the second
                        // entry UText.eqs2 returns for the <word pattern, and does nothing if
                        // fewer than two come back.
                        if(item.data.a != null){
                            USystem.copy(getContext(), item.data.a);
                            App.echo("Copy-"+item.data.a);
                        }else {
                            List<String> keys = UText.eqs2(item.text.toString(), "<(\\w*)");
                            if(keys != null && keys.size() > 1){
                                USystem.copy(getContext(),keys.get(1));
                                App.echo("Copy-"+keys.get(1));
                            }
                        }
                        break;
                    }
                    case "编辑HTML":{
                        TextEditor.show(getContext(), 2, "HTML编辑", mElementFormatList.getCode(position), code -> {
                            // Line breaks would end the double-quoted JS literal below. Spaces
                            // inside the code are kept; only leading and trailing ones are trimmed.
                            String ui = code.trim().replace("\n",
                                    "").replace("\r","");
                            // Quotes are handed to UText.zy before the edited markup is placed
                            // inside the double-quoted argument of mbrowser_element_editHtml in
                            // the page.
                            this.nListener.getWeb().evaluateJavascript("mbrowser_element_editHtml(\""+UText.zy(ui,"\"") +"\")");
                        });
                        break;
                    }
                    case "生成ABP(父)":{
                        生成ABP规则(mElementFormatList.get(position).data,true);
                        break;
                    }
                    case "生成ABP规则":{
                        生成ABP规则(mElementFormatList.get(position).data,false);
                        break;
                    }
                }
            });

            v.setOnTouchListener(null);
            return true;
        });
        bt类型.setText("H");
        mElementFormatList.inin(2);
        mElementFormatList.setVisibility(View.VISIBLE);
        tt代码.setVisibility(View.GONE);
    }


    @OnClick({R.id.exit, R.id.full, R.id.type, R.id.select, R.id.ad, R.id.patent})
    void onClick(View v){
        switch (v.getId()){
            case R.id.select:{
                nListener.select();
                break;
            }
            case R.id.exit:{
                nListener.exit();
                break;
            }
            case R.id.full:{
                nListener.full();
                break;
            }
            case R.id.ad:{
                // Blocking needs an element already picked in the page, and the selector is built
                // from the raw text rather than from the formatted list.
                if(!nListener.getWeb().isElementDebugState()){
                    App.echo("请先选择需要屏蔽的元素");
                    return;
                }
                String code = tt代码.getText().toString();
                if(J.empty(code)){
                    return;
                }
                String rule = HtmlElementUtils.getElementValue(code);
                if(J.empty(rule)){
                    App.echo("选中元素有误，不能进行屏蔽");
                    return;
                }
                // If HtmlElementUtils yields div.box, this gives |site##div.box, where site is
                // whatever UUrl.getWebsiteUrl returns for the listener's current url.
                String adgRule = getAdgRule(rule);

                App.run(activity -> TextEditor.show(activity,TextEditor.TIPS_AD,"添加规则",adgRule, text -> {
                    if(!J.empty(text)){
                        // The rule is applied to the open page first and then stored; an empty
                        // edit does neither.
                        WebUtils.sengHideElementRule(nListener.getWeb(),AdgUriUtils.getHideElementRule(text));
                        AdgPut.addRule(text);
                    }
                }));

                break;
            }
            case R.id.patent: {
                nListener.patent();
                break;
            }
            case R.id.type:{
                // Choice 0 only swaps visibility and leaves the label as H or J, so later setData
                // calls keep filling the hidden list in that format.
                DiaTools.redio_mini(getContext(), UView.getX(v), UView.getY(v), which -> {
                    switch (which){
                        case 0: {
                            mElementFormatList.setVisibility(GONE);
                            tt代码.setVisibility(VISIBLE);
                            break;
                        }
                        case 1:{//html模式
                            mElementFormatList.inin(2);
                            bt类型.setText("H");
                            mElementFormatList.setVisibility(VISIBLE);
                            tt代码.setVisibility(GONE);
                            mElementFormatList.setData(CodeFormatUtils.pHtmlBody(tt代码.getText().toString()));
                            break;
                        }
                        case 2:{
                            mElementFormatList.inin(1);
                            bt类型.setText("J");
                            mElementFormatList.setVisibility(VISIBLE);
                            tt代码.setVisibility(GONE);
                            mElementFormatList.setData(CodeFormatUtils.pJson(tt代码.getText().toString()));
                            break;
                        }
                    }
                },new String[]{"源代码","HTML格式化", "JSON格式化"});

                break;
            }
        }
    }

    public void setData(String code){
        // This field is null after kill, which turns late calls into no-ops.
        if(tt代码 == null) return;
        tt代码.setText(code);

        if(bt类型.getText().equals("H")){
            mElementFormatList.setData(CodeFormatUtils.pHtml(code));
        }else
        if(bt类型.getText().equals("J")){
            mElementFormatList.setData(CodeFormatUtils.pJson(code));
        }
    }

    /**
     * 设置父节点
     * */
    public void setPatent(String patent){
        this.patentElementCode = patent;
    }

    /**
     * 设置选择按钮状态
     * */
    public void setSelectButtonState(boolean isSelect){
        // Posted to the UI thread, so callers on other threads can use it.
        App.uiThread(() -> {
            if(!isSelect){
                UView.setTextColor(bt选中, MColor.text());
            }else {
                UView.setTextColor(bt选中,MColor.selectedName());
            }
        });
    }

    private void 生成ABP规则(CodeFormatListNode node,boolean isTree){
        // Rules are built from HTML nodes only; in J mode the call does nothing.
        if(!bt类型.getText().toString().equals("H")){
            return;
        }
        TextEditor textEditor =  new TextEditor(getContext());
        textEditor.setName("添加规则");
        textEditor.ininTips(3);
        // Replaces the editor's complete action: the editor closes, and a non-empty rule is saved
        // and then sent to the page as a hide rule.
        textEditor.mView.findViewById(R.id.complete).setOnClickListener(v -> {
            textEditor.dismiss();
            String code = textEditor.getCode();
            if(J.empty(code)){
                return;
            }
            AdgPut.addRule(code);
            WebUtils.sengHideElementRule(
                    nListener.getWeb(),
                    getHideElementRule(code)
            );
        });
        // The editor is shown before the rule text is computed; the failure branch below dismisses
        // it again.
        textEditor.show();
        String elementValue = null;
        // 树状：从当前节点逐级向上拼接父节点
        if(isTree){
            StringBuilder val = new StringBuilder();
            CodeFormatListNode node1 = node;
            // Walks up the patent chain to the root, prepending each level and joining levels with
            // " > ". For example, a span under div.box gives div.box > span.
            while (node1 != null){
                if(val.length() > 0){
                    val.insert(0," > ");
                }
                val.insert(0,HtmlElementUtils.getElementValue(node1.text.toString()));
                node1 = node1.patent;
            }
            elementValue = val.toString();
        }
        else {
            elementValue = HtmlElementUtils.getElementValue(node.text.toString());
            // A node with no usable tag falls back to its parent's selector; without a parent, the
            // editor is closed and an error is shown.
            if(J.empty(elementValue)){
                if(node.patent == null){
                    App.echo("生成失败，未知错误");
                    textEditor.dismiss();
                    return;
                }else {
                    elementValue = HtmlElementUtils.getElementValue(node.patent.text.toString());
                }
            }
        }
        textEditor.setText(getAdgRule(elementValue));
    }

    private String getAdgRule(String str){
        String url = nListener.getUrl();
        url = UUrl.getWebsiteUrl(url);
        // Joins a leading bar, the site part of the current url, the ## separator and the
        // selector.
        return "|"+url+"##"+str;
    }


    /**
     * 传入一个字符串，获得 屏蔽规则
     * @param str 需要是正常正确的屏蔽字符串
     * */
    public static AdgItem getHideElementRule(String str){
        // et keeps only the selector after ##, so |site##div.box gives div.box.
        AdgItem item = new AdgItem(0,str);
        item.et = UText.Right(str,"##");
        item.id = 0;
        return item;
    }

    private String patentElementCode;
    public void kill(){
        // Clearing tt代码 makes later setData calls return early; mElementFormatList is cleared
        // after the child views are removed.
        tt代码 = null;
        nListener = null;
        removeAllViews();
        mElementFormatList = null;
    }
}
