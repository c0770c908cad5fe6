/*
 * Edits the groups that drive placeholder replacement: each ScreenItemView holds one group's
 * variable name and its name/link entries, followed by a trailing add button. Tabs come from the
 * add button, from a long-press import of a JSON string array, or from inin with JSON for a List
 * of OItems. save turns the tabs, in nListViews order, into OItems and returns null when there are
 * none. Delete and move actions only reorder nListViews, then refreshTabs saves, clears and
 * rebuilds every tab from that order.
 */
package cn.nr19.mbrowser.fun.qz.mou.list.list.or;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.DiaList;
import cn.nr19.browser.widget.JenDia;
import cn.nr19.browser.widget.cn.CnViewHide;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.fun.qz.core.item.OItem;
import cn.nr19.mbrowser.fun.qz.core.item.OItems;
import cn.nr19.mbrowser.or.list.YListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class QMRListScreen extends FrameLayout {

    public QMRListScreen(Context context) {
        super(context);
        init();
    }

    private View mRoot;
    private LinearLayout mFrame;
    private void init() {

        mRoot = View.inflate(getContext(), R.layout.qz_r_list_screen,null);
        addView(mRoot);
        mFrame = (LinearLayout)mRoot.findViewById(R.id.tabframe);
        // With null, the new tab's inin returns early, leaving only the add entry created in its
        // init.
        mRoot.findViewById(R.id.addScreenItem).setOnClickListener((v)->{
            addTab(null);
        });
        mRoot.findViewById(R.id.hideBt).setOnClickListener((v)->{
            CnViewHide.hide(v,mFrame);
        });

        mRoot.findViewById(R.id.addScreenItem).setOnLongClickListener((v) -> {
            // In the long-press import, the first field is the variable name and the second is a
            // JSON array of strings; both must be non-empty.
            JenDia.input(getContext(), "文本中导入", "替换变量名", "变量值JSON数组", null, null, "添加", "取消", new JenDia.OnDiaListener() {
                @Override
                public void enter(String text1, String text2) {
                    if (text1.isEmpty() || text2.isEmpty()) {
                        M.echo("变量名、变量值不可用");
                        return;
                    }
                    importScreenItems(text1, text2);
                }
            });
            return true;
        });
    }

    /**
     * 将一组屏幕项导入
     * @param varname  变量名
     * @param json    屏幕项值
     */
    public void importScreenItems(String varname, String json) {
        // Each non-empty string becomes one entry, taking the text left and right of "::" through
        // UText.Left and UText.Right. Any exception, such as malformed JSON or JSON "null" giving
        // a null list, shows the failure message and adds no tab.
        try {
            OItems items = new OItems(varname);
            List<String> list = new Gson().fromJson(json, new TypeToken<List<String>>() {
            }.getType());
            for (String str : list) {
                if (str.isEmpty())
                    continue;
                items.s.add(new OItem(UText.Left(str, "::"), UText.Right(str, "::")));
            }
            addTab(items);
            M.echo("导入成功！");
        } catch (Exception e) {
            M.echo2("导入失败，请检测导入数据是否正确！");
        }
    }

    /**
     * The order of this list, not the child order of mFrame, decides what save returns and so what
     * refreshTabs rebuilds.
     */
    private List<ScreenItemView> nListViews = new ArrayList<>();
    private void addTab(OItems items) {
        ScreenItemView view = new ScreenItemView(getContext());
        view.inin(items);
        // size is the index this tab had when it was added and is fixed in the closure; every
        // rebuild gives each tab a fresh value. Example: with three tabs, the middle one has size
        // 1. Choosing "up" removes it, leaving two tabs, and reinserts it at 0. Choosing "down"
        // reinserts it at 2.
        int size = nListViews.size();
        view.mRoot.findViewById(R.id.menubt).setOnClickListener((v)-> {
            DiaList.show(getContext(),null,null, ((dialog, list1, name, which) -> {
                // The tab is removed before any action, so for option 0 (delete) it simply stays
                // out.
                nListViews.remove(view);
                switch (which) {
                    // 向上移动
                    case 1:
                        if (size <= 0) {
                            M.echo("已经是第一条了");
                            nListViews.add(size,view);
                        } else
                            nListViews.add(size-1,view);
                        break;
                    case 2:
                        // This compares against the list after the removal, so for the last tab
                        // size equals the count and it goes back in place.
                        if (size >= nListViews.size()) {
                            M.echo("已经是最后一条了");
                            nListViews.add(size,view);
                        } else
                            nListViews.add(size+1,view);
                        break;
                }
                refreshTabs();
            }),new String[]{"删除","上移","下移"});
        });
        nListViews.add(view);
        mFrame.addView(view);
    }

    private void refreshTabs() {
        // save must run before nListViews is cleared, since it reads the views themselves.
        LinearLayout lin = (LinearLayout)mRoot.findViewById(R.id.tabframe);
        lin.removeAllViews();
        List<OItems> items = save();
        nListViews.clear();
        if (items != null) {
            inin(items);
        }
    }

    /**
     * 将一串json字符数据展开，并初始化为选项项
     */
    public void inin(String json) {
        // 数据纠错
        if(J.empty(json) || json.length() < 5)
            return;
        List<OItems> items = new Gson().fromJson(json,new TypeToken<List<OItems>>(){}.getType());
        if(items != null)
            inin(items);
    }

    /**
     * 初始化此视图
     */
    public void inin(List<OItems> items) {
        // Appends tabs without removing existing ones; a null list would throw here.
        for (OItems _items :items) {
            addTab(_items);
        }
    }

    public List<OItems> save() {

        List<OItems> list = new ArrayList<>();
        for (ScreenItemView view : nListViews) {
            OItems its = view.save();
            if(its == null)
                continue;
            list.add(its);
        }
        // Returns null instead of an empty list, which refreshTabs checks for.
        return list.size() == 0 ? null : list;
    }

    /**
     * 屏幕项
     */
    public static class ScreenItemView extends FrameLayout {

        public ScreenItemView(@NonNull Context context) {
            super(context);
            init();
        }

        /**
         * Public so the outer addTab can attach the menu to this tab's menubt button.
         */
        public View mRoot;
        private YListView mList;
        private EditText mName;

        private void init() {
            mRoot = View.inflate(getContext(), R.layout.qz_r_list_screen_itme,null);
            addView(mRoot);

            mName = UView.getEditText(mRoot,R.id.varname);
            mName.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            mList = (YListView)mRoot.findViewById(R.id.ylist);
            mList.inin(R.layout.vplist_screen);
            // The last entry is always the add button. Tapping it inserts at that index, which
            // puts the new entry just before the button. Other entries open a menu to edit, insert
            // before, move up or down, or delete.
            mList.mAdapter.setOnItemClickListener((adapter, view, i) -> {
                if(i == mList.getList().size() - 1){
                    edit(mList.getList().size()-1,true);
                } else {
                    DiaTools.redio_mini(getContext(), UView.getX(view), UView.getY(view), (index) -> {
                        switch (index) {
                            case 0:
                                edit(i,false);
                                break;
                            case 1:
                                edit(i,true);
                                break;
                            case 2:
                                mList.toLeft(i);
                                break;
                            case 3:
                                // 在添加项后面不可位移
                                if(i == mList.getList().size()-2)
                                    return;
                                mList.toRight(i);
                                break;
                            case 4:
                                JenDia.text(getContext(), "删除确认", (_index, di) -> {
                                    // The item is deleted only when the confirmation dialog
                                    // reports choice 0.
                                    if(_index == 0)
                                        mList.delItem(i);
                                });
                                break;
                        }
                    }, new String[]{"编辑", "插入", "上移", "下移", "删除"});
                }
            });
            // The add entry has a null name, which is why save skips it.
            mList.add(new ItemList(null, R.mipmap.ic_add));
        }

        /**
         * In insert mode a new entry goes in at pos and shifts the entry there to the right.
         * Otherwise the entry at pos has its name and msg overwritten and only that row is
         * refreshed. An empty title keeps the dialog open.
         */
        private void edit(int pos,boolean insert) {
            ItemList item = mList.get(pos);
            View view2 = inflate(getContext(), R.layout.e2_screen_addtab,null);
            if(insert)
                UView.getTextView(view2,R.id.title).setText("添加TAB");
            else
                UView.getTextView(view2,R.id.title).setText("编辑");
            EditText tdname = (EditText)view2.findViewById(R.id.tdname);
            EditText tdlink = (EditText)view2.findViewById(R.id.tdlink);
            if(!insert) {
                tdname.setText(item.name);
                tdlink.setText(item.msg);
            }
            Dialog dialog = JenDia.newView(getContext(),view2);

            view2.findViewById(R.id.cancel).setOnClickListener((_v) -> {
                dialog.dismiss();
                dialog.cancel();
            });
            view2.findViewById(R.id.enter).setOnClickListener((_v) -> {
                if(tdname.getText().toString().isEmpty()){
                    M.echo2(getContext(),"标题不可为空！");
                    return ;
                }
                if(insert) {
                    ItemList item1 = new ItemList(tdname.getText().toString(), tdlink.getText().toString(), null);
                    mList.add(pos,item1);
                } else {
                    mList.get(pos).name = tdname.getText().toString();
                    mList.get(pos).msg = tdlink.getText().toString();
                    mList.getAdapter().notifyItemChanged(pos);
                }
                // Hides the soft keyboard raised by the link field before the dialog closes.
                Fun.系统_隐藏输入法(getContext(),tdlink,true);
                dialog.dismiss();
            });
        }

        private void inin(OItems items) {
            if(items == null)
                return;
            // clear also removes the add entry, so it is added back at the end below.
            mList.clear();
            mName.setText(items.a);
            if(items.s != null) {
                for (OItem item: items.s) {
                    mList.add(new ItemList(item.a,item.v,null));
                }
            }
            mList.add(new ItemList(null, R.mipmap.ic_add));
        }

        public OItems save() {
            OItems items = new OItems(mName.getText().toString());
            // Entries with an empty name are dropped, which also removes the add button entry. The
            // msg becomes the value: entry "Hot" with link "1" gives OItem("Hot","1"). The result
            // is never null, even with no entries.
            for (ItemList item: mList.getList()) {
                if(J.empty(item.name))
                    continue;
                items.s.add(new OItem(item.name,item.msg));
            }
            return items;
        }
    }

}
