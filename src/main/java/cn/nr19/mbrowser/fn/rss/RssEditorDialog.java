/*
 * Dialog page for creating or editing one RSS subscription rule. inin loads an RssItem, either by
 * database id or directly, into the URL, title and icon fields and into two editable rule lists.
 * The complete button copies those fields back into the same item and saves it with LitePal. List
 * rules sit at fixed indexes 0 to 5 and text rules at 0 to 1, so the order of the add calls in
 * inin must match the indexes the complete handler reads. Typing a URL fills in a favicon address
 * when the icon field is empty.
 */
package cn.nr19.mbrowser.fn.rss;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fn.rss.item.RssItem;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import org.litepal.LitePal;

/**
 * Rss订阅编辑
 */
public class RssEditorDialog extends DiaPage2 {

    private EditText mUrl;
    private EditText mTitle;
    private EditText mIcon;
    private EdListView mListRule;
    private EdListView mTextRule;
    private OnBooleanEvent nCompleteEvent;

    /**
     * Default item; inin replaces it, and the complete handler writes into whichever object it
     * ends up holding.
     */
    private RssItem nItem = new RssItem();

    public RssEditorDialog(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        banDiss();
        mComplete.setVisibility(View.VISIBLE);
        mComplete.setOnClickListener(v -> {
            dismiss();
            nItem.url = mUrl.getText().toString();
            if(!UUrl.isUrl(nItem.url)){
                DiaTools.text(ctx,"地址无效！");
                return;
            }
            nItem.name = mTitle.getText().toString();
            nItem.img = mIcon.getText().toString();
            // These indexes follow the add order in inin: 0 list, 1 name, 2 url, 3 img, 4 time, 5
            // msg.
            nItem.list = getItemView(mListRule,0);
            nItem.l_name = getItemView(mListRule,1);
            nItem.l_url = getItemView(mListRule,2);
            nItem.l_img = getItemView(mListRule,3);
            nItem.l_time = getItemView(mListRule,4);
            nItem.l_msg = getItemView(mListRule,5);

            // 0 is text and 1 is next, matching the mTextRule add order in inin.
            nItem.text = getItemView(mTextRule,0);
            nItem.t_next = getItemView(mTextRule,1);
            // LitePal's save inserts a new row, or updates the row the item was loaded from,
            // before the completion callback is told true.
            nItem.save();
            nCompleteEvent.end(true);
        });
        View view = View.inflate(ctx,R.layout.rss_er,null);
        mTitle = view.findViewById(R.id.name);
        mIcon = view.findViewById(R.id.icon);
        mUrl = view.findViewById(R.id.url);
        mUrl.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String v = s.toString();
                // Fills the icon only when the icon field is empty and the text is a valid URL, so
                // a user-entered icon is never overwritten.
                if(J.empty(mIcon.getText().toString()) && !J.empty(v) && UUrl.isUrl(v)){
                    String sonDomain = UUrl.getSonDomain(v);
                    if(!J.empty(sonDomain)){
                        String protrol = UText.Left(v, "://");
                        if(J.empty(protrol)){
                            protrol = "http";
                        }
                        mIcon.setText(protrol+"://"+sonDomain+"/favicon.ico");
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        mListRule = view.findViewById(R.id.listRuleList);
        // Tapping a rule row opens a text editor with that rule's name and value; the edited value
        // is written back into the item and only that row is refreshed.
        mListRule.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            EdListItem listItem = mListRule.get(position);
            TextEditor.show(ctx, listItem.name, listItem.value, (value) -> {
                listItem.value = value;
                mListRule.re(position);
            });
        });
        mTextRule = view.findViewById(R.id.textRuleList);
        // Same edit flow as above, for the text rules.
        mTextRule.nAdapter.setOnItemClickListener((adapter, view1, position) -> {
            EdListItem listItem = mTextRule.get(position);
            TextEditor.show(ctx, listItem.name, listItem.value, (value) -> {
                listItem.value = value;
                mTextRule.re(position);
            });
        });
        setView(view);
        setName("添加规则");
    }

    public void inin(int id,OnBooleanEvent event){
        nCompleteEvent = event;
        // LitePal.find returns null for an unknown id, and the overload below replaces null with a
        // new empty item.
        inin(LitePal.find(RssItem.class,id));
    }

    public void inin(RssItem item){
        if(item == null){
            item = new RssItem();
        }
        nItem = item;
        mUrl.setText(item.url);
        mTitle.setText(item.name);
        mIcon.setText(item.img);
        // Rows are appended rather than replaced, so calling inin twice on one dialog would add
        // each rule twice.
        mListRule.add(new EdListItem("list","表项",item.list));
        mListRule.add(new EdListItem("name","名称",item.l_name));
        mListRule.add(new EdListItem("url","地址",item.l_url));
        mListRule.add(new EdListItem("img","图片",item.l_img));
        mListRule.add(new EdListItem("time","时间",item.l_time));
        mListRule.add(new EdListItem("msg","作者/分类",item.l_msg));

        mTextRule.add(new EdListItem("text","正文",item.text));
        mTextRule.add(new EdListItem("next","下一页",item.t_next));
    }

    /**
     * Returns null instead of an empty string, so unset rules are stored as null; RssUtils.getItem
     * treats an empty list rule as a plain RSS feed.
     */
    public String getItemView(EdListView list,int i){
        String val = list.getValue(i);
        return J.empty(val) ? null : val;
    }

    @Override
    public void show() {
        super.show();
    }
}
