/*
 * Shows the code of a selected page element in a panel that switches between raw text and an HTML
 * or JSON tree view. The type button picks the mode, and its label ("H" or "J") is read again
 * later as the current mode. The other buttons forward to OnYstoolsListener. Long-pressing a tree
 * row offers copy actions and, in HTML mode, builds an ABP hiding rule in a text editor. On
 * confirm, the rule is stored through AdsUtils and sent to the page as a hide-element command.
 */
package cn.nr19.mbrowser.ui.page.web.YstoolsView;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.browser.util.html.HtmlElementUtils;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListItem;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListNode;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatListView;
import cn.nr19.mbrowser.fun.CodeFormat.CodeFormatUtils;
import cn.nr19.mbrowser.fun.abp.AdsUtils;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.AUSystem;
import cn.nr19.utils.android.UView;

import java.util.ArrayList;
import java.util.List;

public class YEmView extends FrameLayout {

    private TextView bt类型,bt选中,tt代码;

    private OnYstoolsListener nListener;

    public YEmView(@NonNull Context context, OnYstoolsListener listener) {
        super(context);
        nListener = listener;
        onStart();
    }

    /**
     * The layout must be inflated into this view before any findViewById call. mElementFormatList
     * is assigned after the click listeners are set, which works because they use it only when
     * clicked.
     */
    private void onStart(){
        View.inflate(getContext(), R.layout.eweb_em,this);
        bt类型 = findViewById(R.id.type);
        bt选中 = findViewById(R.id.select);
        tt代码 = findViewById(R.id.elementCode);

        findViewById(R.id.type).setOnClickListener(v ->

                DiaTools.redio_mini(getContext(),UView.getX(v), UView.getY(v), i -> {
                    // Option 0 shows the raw text. Options 1 and 2 reparse the current raw text as
                    // HTML or JSON and show the tree. Option 0 leaves the label unchanged, so
                    // set选中数据 keeps reparsing in the last tree mode chosen.
                    switch (i){
                        case 0:
                            mElementFormatList.setVisibility(GONE);
                            tt代码.setVisibility(VISIBLE);
                            break;
                        case 1:
                            mElementFormatList.inin(2);
                            bt类型.setText("H");
                            mElementFormatList.setVisibility(VISIBLE);
                            tt代码.setVisibility(GONE);
                            mElementFormatList.setData(CodeFormatUtils.pHtmlBody(tt代码.getText().toString()));
                            break;
                        case 2:
                            mElementFormatList.inin(1);
                            bt类型.setText("J");
                            mElementFormatList.setVisibility(VISIBLE);
                            tt代码.setVisibility(GONE);
                            mElementFormatList.setData(CodeFormatUtils.pJson(tt代码.getText().toString()));
                            break;

                    }
                },new String[]{"源代码","HTML格式化","JSON格式化"})
        );
        findViewById(R.id.select).setOnClickListener(v -> nListener.select());
        findViewById(R.id.patent).setOnClickListener(v -> nListener.patent());
        findViewById(R.id.ad).setOnClickListener(v -> nListener.ad());
        findViewById(R.id.full).setOnClickListener(v -> nListener.full());
        findViewById(R.id.exit).setOnClickListener(v -> nListener.exit());

        mElementFormatList = findViewById(R.id.elementList);

        // The menu always has the two copy entries and gets the two ABP entries only when the
        // label is "H". Indices 2 and 3 can therefore be picked only in HTML mode.
        mElementFormatList.setOnItemLongClickListener((adapter,view,position)-> {
            List<ItemList> list = new ArrayList<>();
            list.add(new ItemList("复制"));
            list.add(new ItemList("复制标签"));

            if ( bt类型.getText().toString().equals("H")){
                list.add(new ItemList("生成ABP规则"));
                list.add(new ItemList("生成ABP(父)"));
            }

            DiaTools.redio_mini(getContext(),mElementFormatList.nDownPositonX, UView.getY(view), list, i -> {
                CodeFormatListItem item = mElementFormatList.get(position);
                switch (i){
                    case 0:
                        //复制
                        mElementFormatList.startCopy(position);
                        break;
                    case 1:
                        //复制标签
                        if ( item.data.a != null ){
                            AUSystem.copy(getContext(), item.data.a);
                            M.echo("Copy-" + item.data.a);
                        }else {
                            List<String> tagList = UText.eqs2(item.text.toString(), "<(\\w*)");
                            if ( tagList != null && tagList.size() > 1 ){
                                AUSystem.copy(getContext(), tagList.get(1));
                                M.echo("Copy-" + tagList.get(1));
                            }

                        }
                        break;

                    case 2:
                        生成ABP规则(mElementFormatList.get(position).data,false);
                        break;

                    case 3:
                        生成ABP规则(mElementFormatList.get(position).data,true);
                        break;
                }
            });
            // The row's touch listener is cleared and true is returned, so the long press is
            // consumed.
            view.setOnTouchListener(null);
            return true;
        });

    }

    private CodeFormatListView mElementFormatList;
    private String n选中数据,n选中的父数据;

    /**
     * Stores the element and its parent data and shows the element as raw text. When the label
     * marks a tree mode, the element is also reparsed into the tree, even while the tree is
     * hidden.
     */
    public void set选中数据(String data,String data2){
        this.n选中数据 = data;
        this.n选中的父数据 = data2;
        tt代码.setText(data);
        if ( bt类型.getText().equals("H") ){
            mElementFormatList.setData(CodeFormatUtils.pHtmlBody(data));
        }else if ( bt类型.getText().equals("J")){
            mElementFormatList.setData(CodeFormatUtils.pJson(data));
        }
    }

    public void set选中状态(boolean b){

        // The color change is posted through MyApp.handler, so it applies when that handler runs
        // rather than during this call.
        MyApp.handler.post(() -> {
            if ( !b ){
                UView.setTextColor(bt选中, MColor.noselect()); // 未选中颜色
            }else {
                UView.setTextColor(bt选中, MColor.selectedName());
            }
        });

    }

    /**
     * Does nothing outside HTML mode. The editor is shown before its text is computed. Its
     * complete button dismisses it and, for non-empty code, saves the rule and sends the hide
     * command.
     */
    private void 生成ABP规则(CodeFormatListNode node, boolean b){
        if ( !bt类型.getText().toString().equals("H") ){
            return;
        }
        TextEditor editor = new TextEditor();
        editor.setName("添加过滤规则");
        editor.ininTips(3);
        editor.mView.findViewById(R.id.complete).setOnClickListener(v -> {
            editor.mDia.dismiss();
            String code = editor.getCode();
            if ( J.empty(code)){
                return;
            }
            AdsUtils.addRule(code);
            nListener.getHelper().sengHideElementCmd(AdsUtils.getHideElementRule(code),true);
        });
        editor.show();

        String code;
        if ( b ){
            // 从当前节点逐级向上拼接父节点选择器
            StringBuilder builder = new StringBuilder();
            // Walks up through patent, prepending each selector with " > " between levels. If the
            // node, its parent and its grandparent give a, b and c, the result is "c > b > a".
            while (node != null){
                if ( builder.length() > 0 ){
                    builder.insert(0," > ");
                }
                builder.insert(0, HtmlElementUtils.getElementValue(node.text.toString()));
                node = node.patent;
            }
            code = builder.toString();
        }else {
            // If the node yields an empty selector, the parent's is used. With no parent, a
            // message is shown and the editor is closed.
            code = HtmlElementUtils.getElementValue(node.text.toString());
            // An empty selector falls back to the parent's selector. With no parent, the user sees
            // a message and the editor is closed. The parent's selector is not checked for
            // emptiness.
            if ( J.empty(code) ){
                if ( node.patent == null ){
                    M.echo("生成失败，未知错误");
                    editor.mDia.dismiss();
                    return;
                }else {
                    code = HtmlElementUtils.getElementValue(node.patent.text.toString());
                }
            }
        }
        editor.setText(获取ABP规则(code));
    }
    /**
     * Joins "|", the site URL derived from the page URL, "##" and the selector. For example, site
     * s and selector c give "|s##c".
     */
    private String 获取ABP规则(String code){
        return  "|" + UUrl.getWebsiteUrl(nListener.getUrl()) + "##" + code;
    }
}
