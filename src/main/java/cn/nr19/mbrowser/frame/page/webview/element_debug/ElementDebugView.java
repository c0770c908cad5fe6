/*
 * Element-inspection panel that shows one element's code either as raw text or as a formatted HTML
 * or JSON list, and passes its toolbar buttons to an OnElementDebugEventListener. The text of
 * typeButton, "H" or "J", is the shared mode state that setData, the long-press menu and
 * generateAbpRule all check. A long press on a list row offers copying, editing the element's HTML
 * in the page through JavaScript, and building ABP-style hide rules from HtmlElementUtils
 * selectors. Those rules are saved with AdgPut and sent to the page with WebUtils. The listener is
 * used by every button, so it must be non-null.
 */
package cn.nr19.mbrowser.frame.page.webview.element_debug;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.page.webview.WebUtils;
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
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

public class ElementDebugView extends FrameLayout {

    private TextView typeButton;
    private TextView selectButton;
    private CodeFormatListView mElementFormatList;
    /**
     * Always holds the last raw code given to setData, so switching format in the type menu
     * reparses from here rather than from the list.
     */
    private TextView codeText;
    private OnElementDebugEventListener nListener;

    public ElementDebugView(Context context,OnElementDebugEventListener listener) {
        super(context);
        nListener = listener;
        onStart();
    }

    public View getFullScreenView() {
        return findViewById(R.id.full);
    }

    /**
     * Order matters: the initial HTML mode at the end relies on mElementFormatList, which is only
     * assigned after the button handlers are wired.
     */
    private void onStart() {

        inflate(getContext(), R.layout.view_element_debug, this);

        typeButton = findViewById(R.id.type);
        selectButton = findViewById(R.id.select);
        codeText = findViewById(R.id.elementCode);

        // Menu index 0 shows the raw text but leaves typeButton's text as it was, so later setData
        // calls keep filling the hidden list in the previous format. Index 1 switches to HTML with
        // inin(2) and pHtmlBody, and index 2 switches to JSON with inin(1) and pJson; both reparse
        // the current raw text.
        findViewById(R.id.type).setOnClickListener(vg -> {
            DiaTools.redio_mini(getContext(), UView.getX(vg), UView.getY(vg), i -> {
                switch (i) {
                    case 0:
                        mElementFormatList.setVisibility(View.GONE);
                        codeText.setVisibility(View.VISIBLE);
                        break;
                    case 1:
                        mElementFormatList.inin(2);
                        typeButton.setText("H");
                        mElementFormatList.setVisibility(View.VISIBLE);
                        codeText.setVisibility(View.GONE);
                        mElementFormatList.setData(CodeFormatUtils.pHtmlBody(codeText.getText().toString()));
                        break;
                    case 2:
                        mElementFormatList.inin(1);
                        typeButton.setText("J");
                        mElementFormatList.setVisibility(View.VISIBLE);
                        codeText.setVisibility(View.GONE);
                        mElementFormatList.setData(CodeFormatUtils.pJson(codeText.getText().toString()));
                        break;
                }
            },"源代码","HTML格式化","JSON格式化");
        });

        findViewById(R.id.select).setOnClickListener(vg -> {
            nListener.select();
        });

        findViewById(R.id.patent).setOnClickListener(vg -> {
            nListener.patent();
        });

        findViewById(R.id.ad).setOnClickListener(vg -> {
            nListener.ad();
        });

        findViewById(R.id.full).setOnClickListener(vg -> {
            nListener.full();
        });
        findViewById(R.id.exit).setOnClickListener(vg -> {
            nListener.exit();
        });

        mElementFormatList = findViewById(R.id.elementList);

        // The menu is rebuilt on each press: two copy entries always, and three more only in HTML
        // mode. The choice is dispatched by item name rather than index because the list holds
        // either 2 or 5 entries.
        mElementFormatList.setOnItemLongClickListener((adapter, view, position) -> {
            List<IListItem> itemLists = new ArrayList<>();
            itemLists.add(new IListItem("自由复制"));
            itemLists.add(new IListItem("复制标签"));
            if(typeButton.getText().toString().equals("H")) {
                itemLists.add(new IListItem("编辑HTML"));
                itemLists.add(new IListItem("生成ABP规则"));
                itemLists.add(new IListItem("生成ABP(父)"));
            }
            DiaTools.redio_mini(getContext(), mElementFormatList.nDownPositonX, UView.getY(view), itemLists, i -> {
                CodeFormatListItem item = mElementFormatList.get(position);
                switch (itemLists.get(i).name) {
                    case "自由复制":
                        mElementFormatList.startCopy(position);
                        break;
                    case "复制标签":
                        // Uses item.data.a when it is set. Otherwise it matches "<(\w*)" against
                        // the row text and copies element 1 of the result, but only when the
                        // result has at least two elements.
                        if (item.data.a != null) {
                            USystem.copy(getContext(), item.data.a);
                            App.echo("Copy-" + item.data.a);
                        } else {
                            List<String> p = UText.eqs2(item.text.toString(), "<(\\w*)");
                            if (p != null && p.size() > 1) {
                                USystem.copy(getContext(), p.get(1));
                                App.echo("Copy-" + p.get(1));
                            }
                        }
                        break;
                    case "编辑HTML":
                        TextEditor.show(TextEditor.TIPS_TEXT, "HTML编辑", mElementFormatList.getCode(position), text -> {
                            // Line breaks are stripped because the text is inlined inside a
                            // double-quoted JavaScript string literal, where a raw newline would
                            // break the script. The quote character is passed through UText.zy
                            // before the text is wrapped.
                            text = text.trim();
                            text = text.replace("\n", "");
                            text = text.replace("\r", "");
                            nListener.getWeb().evaluateJavascript("mbrowser_element_editHtml(\"" + UText.zy(text,"\"") + "\")");
                        });
                        break;
                    case "生成ABP规则":
                        generateAbpRule(mElementFormatList.get(position).data,false);
                        break;
                    case "生成ABP(父)":
                        generateAbpRule(mElementFormatList.get(position).data,true);
                        break;
                }
            });
            view.setOnTouchListener(null);
            // Returning true consumes the long press so no normal click follows.
            return true;
        });


        // The panel starts in HTML mode with the formatted list visible and the raw text hidden.
        typeButton.setText("H");
        mElementFormatList.inin(2);
        mElementFormatList.setVisibility(View.VISIBLE);
        codeText.setVisibility(View.GONE);

    }

    /**
     * The raw code is always stored first. The list is refilled only for the current mode, and
     * HTML mode uses pHtml here while the type menu uses pHtmlBody.
     */
    public void setData(String code,String error) {
        codeText.setText(code);
        if(typeButton.getText().equals("H")) {
            mElementFormatList.setData(CodeFormatUtils.pHtml(code));
        } else if(typeButton.getText().equals("J")) {
            mElementFormatList.setData(CodeFormatUtils.pJson(code));
        }
    }

    /**
     * Colours the select button with MColor.selectedName() when showSelectType is true, otherwise
     * with MColor.text(). The change is posted through App.getHandler, so it runs after this call
     * returns.
     */
    public void setSelectButtonState(boolean showSelectType) {
        App.getHandler().post(() -> {
            if(!showSelectType) {
                UView.setTextColor(selectButton, MColor.text());
            } else {
                UView.setTextColor(selectButton,MColor.selectedName());
            }
        });
    }

    /**
     * 生成 ABP 规则
     */
    private void generateAbpRule(CodeFormatListNode node,boolean patent) {
        // Outside HTML mode the method returns without showing anything.
        if(!typeButton.getText().toString().equals("H")) {
            return;
        }
        TextEditor textEditor = new TextEditor(getContext());
        textEditor.setName("添加规则");
        textEditor.ininTips(3);

        // Dismisses the editor first. An empty rule saves nothing; otherwise the rule goes to
        // AdgPut.addRule, and an AdgItem built from it is sent to the current page's MWeb.
        textEditor.mView.findViewById(R.id.complete).setOnClickListener(vg -> {
            textEditor.dismiss();
            String rule = textEditor.getCode();
            if(J.empty(rule)) {
                return;
            }
            AdgPut.addRule(rule);
            WebUtils.sengHideElementRule(nListener.getWeb(),getHideElementRule(rule));
        });

        // The editor is shown before its text is filled, which is why the failure path below has
        // to dismiss it.
        textEditor.show();

        if(patent) {
            StringBuilder sb = new StringBuilder();

            // Walks up the parent chain, inserting each selector at the front. For example, p.x
            // inside div#main inside body gives "body > div#main > p.x". The loop ends when patent
            // is null.
            CodeFormatListNode n1 = node;
            while (n1 != null) {
                if (sb.length() > 0) {
                    sb.insert(0," > ");
                }
                sb.insert(0,HtmlElementUtils.getElementValue(n1.text.toString()));
                n1 = n1.patent;
            }

            textEditor.setText(getAdgRule(sb.toString()));

            return;

        }

        String selectorArg = HtmlElementUtils.getElementValue(node.text.toString());
        // A row whose text yields no selector, for example one with no opening tag, falls back to
        // its parent's selector. A row with no parent fails with a message.
        if(J.empty(selectorArg)) {
            if (node.patent == null) {
                App.echo("生成失败，未知错误");
                textEditor.dismiss();
                return;
            } else {
                selectorArg = HtmlElementUtils.getElementValue(node.patent.text.toString());
            }
        }

        textEditor.setText(getAdgRule(selectorArg));

    }


    /**
     * Prefixes the selector with "|", the value of UUrl.getWebsiteUrl for the listener's page URL,
     * and "##". With site value S and selector div.ad, the result is "|S##div.ad".
     */
    private String getAdgRule(String a) {
        String url = UUrl.getWebsiteUrl(nListener.getUrl());
        return "|"+url+"##"+a;
    }

    /**
     * Wraps a full rule such as the "|S##selector" text from getAdgRule in an AdgItem with id 0.
     * It is public and static so it can be called without a view.
     */
    public static AdgItem getHideElementRule(String rule) {
        AdgItem ruleItem = new AdgItem(0,rule);
        ruleItem.et = UText.Right(rule,"##");
        ruleItem.id = 0;
        return ruleItem;
    }

}
