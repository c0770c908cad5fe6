/*
 * A dialog page that edits a crawler request item. init builds seven editable rows plus a hidden
 * pair of page-number fields. inin copies an item's values into them, and getItem writes them back
 * into that same object. The complete button passes the result of getItem to the listener, if one
 * is set, and then closes the dialog. inin and getItem use the rows that init created by fixed
 * index, so init must have run first.
 */
package cn.nr19.mbrowser.core.net.netbug;

import android.content.Context;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;
import cn.nr19.utils.android.UView;

/**
 * 网络请求配置（NetItem）编辑对话框：行依次为 模式、URL、编码、UA、POST、cookie、HEAD，
 * 分页参数（开始值、增进值）在 displayPnSetup 后才显示与读取。
 * 完成时把编辑结果写入 inin 给的对象（为 null 时为新对象）并交给监听。
 */
public class NetEr extends DiaPage2 {

    /**
     * None of these four views is assigned in this class. init relies on NetEr_ViewBinding to set
     * them before the lines that use them.
     */
    EdListView mList;
    View mPnSetup;
    EditText mPnStart;
    EditText mPnraise;

    /**
     * getItem writes into this object. When inin was given an item, it is the caller's own object,
     * so the edits change it in place.
     */
    private NetItem mItem;
    private OnCompleteListener mListener;

    public NetEr(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        setName("爬虫配置");

        // 内容视图：列表与分页参数，id 与 NetEr_ViewBinding 所绑定的一致
        LinearLayout root = new LinearLayout(ctx);
        root.setOrientation(LinearLayout.VERTICAL);
        EdListView list = new EdListView(ctx);
        list.setId(R.id.net_er_list);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        LinearLayout pn = new LinearLayout(ctx);
        pn.setId(R.id.net_er_pn_frame);
        pn.setOrientation(LinearLayout.HORIZONTAL);
        EditText start = new EditText(ctx);
        start.setId(R.id.net_er_pn_start);
        start.setHint("分页开始值");
        start.setInputType(InputType.TYPE_CLASS_NUMBER);
        // A width of 0 with weight 1 splits the row evenly between the two fields. -2 is
        // WRAP_CONTENT for the height.
        pn.addView(start, new LinearLayout.LayoutParams(0, -2, 1));
        EditText raise = new EditText(ctx);
        raise.setId(R.id.net_er_pn_raise);
        raise.setHint("分页增进值");
        raise.setInputType(InputType.TYPE_CLASS_NUMBER);
        pn.addView(raise, new LinearLayout.LayoutParams(0, -2, 1));
        root.addView(pn, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // This must run before the code below, which uses mPnSetup and mList.
        new NetEr_ViewBinding(this, root);
        setView(root);

        // The fields start hidden. getItem reads the page values only after displayPnSetup has
        // made them visible.
        mPnSetup.setVisibility(View.GONE);
        mList.inin();
        // The order of the rows fixes the indexes used in inin, getItem and the click handler: 0
        // mode, 1 URL, 2 code, 3 UA, 4 POST, 5 cookie, 6 HEAD. Inserting a row anywhere but the
        // end shifts all of them.
        mList.add(new EdListItem("mode", "模式", NetbugMode.valueOf(NetbugMode.jsoup)));
        mList.add(new EdListItem("url", "URL", ""));
        mList.add(new EdListItem("code", "编码", "", "若提交解析编码不一，逗号隔开"));
        mList.add(new EdListItem("ua", "UA", "", "内置可用 #PC #IOS"));
        mList.add(new EdListItem("post", "POST", "", "a=1&b=2 或者 @JSON"));
        mList.add(new EdListItem("cookie", "cookie", ""));
        mList.add(new EdListItem("head", "HEAD", "", "多条按换行隔开"));

        // Row 0 opens a small choice list at the touch position. Every other row opens a text
        // input filled with its current value.
        mList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            if (position == 0) {
                DiaTools.redio_mini(ctx, mList.nDownPositionX, UView.getY(view), (i) -> {
                    // The row stores the chosen entry of getModes(), the same form that getItem
                    // turns back into a mode with NetbugMode.valueOf.
                    mList.setValue(0, NetbugMode.getModes()[i]);
                }, NetbugMode.getModes());
            } else {
                EdListItem item = mList.get(position);
                DiaTools.input(ctx, item.name, item.name, item.value, (td0, td1) -> {
                    // Only the first input value is kept. position is captured from the click, so
                    // the edit goes back to the row that was tapped.
                    mList.setValue(position, td0);
                });
            }
        });

        mView.findViewById(R.id.complete).setOnClickListener(view -> {
            // getItem runs only when a listener exists; the dialog closes either way.
            if (mListener != null) mListener.complete(getItem());
            dismiss();
        });
    }

    /** 显示分页参数 */
    public void displayPnSetup() {
        mPnSetup.setVisibility(View.VISIBLE);
    }

    /** item 为 null 时编辑一个新的 NetItem */
    public void inin(NetItem item, OnCompleteListener listener) {
        mListener = listener;
        // A null item starts a fresh NetItem, but the rows keep their init defaults and the page
        // fields stay empty.
        mItem = item == null ? new NetItem() : item;
        if (item != null) {
            mList.get(0).value = NetbugMode.valueOf(item.mode);
            mList.get(1).value = item.url;
            mList.get(2).value = item.code;
            mList.get(3).value = item.ua;
            mList.get(4).value = item.post;
            mList.get(5).value = item.cookie;
            mList.get(6).value = item.head;
            // The rows were changed in place, so re() is called once after all seven for the list
            // to show the new values.
            mList.re();
            // The page fields are filled even while hidden. If they stay hidden, getItem leaves
            // pn_start and pn_raise as the item already had them.
            mPnStart.setText(Integer.toString(item.pn_start));
            mPnraise.setText(Integer.toString(item.pn_raise));
        }
    }

    /** 把编辑结果写入 inin 给的对象，空文本记为 null */
    public NetItem getItem() {
        // The mode row is converted directly. Every other row turns an empty string into null; for
        // example, a blank cookie row is stored as null, not "".
        mItem.mode = NetbugMode.valueOf(mList.getValue(0));
        mItem.url = emptyToNull(mList.getValue(1));
        mItem.code = emptyToNull(mList.getValue(2));
        mItem.ua = emptyToNull(mList.getValue(3));
        mItem.post = emptyToNull(mList.getValue(4));
        mItem.cookie = emptyToNull(mList.getValue(5));
        mItem.head = emptyToNull(mList.getValue(6));
        // The page values are overwritten only while the fields are shown, so a hidden setup keeps
        // the item's existing values.
        if (mPnSetup.getVisibility() == View.VISIBLE) {
            mItem.pn_start = UText.toInt(mPnStart.getText().toString());
            mItem.pn_raise = UText.toInt(mPnraise.getText().toString());
        }
        return mItem;
    }

    private static String emptyToNull(String s) {
        return s == null || s.isEmpty() ? null : s;
    }

    public interface OnCompleteListener {
        void complete(NetItem item);
    }
}
