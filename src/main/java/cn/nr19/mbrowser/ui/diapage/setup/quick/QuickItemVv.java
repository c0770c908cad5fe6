/*
 * Editor dialog for one QuickMenuSql record: a name, an input type with optional trigger
 * addresses, and an action type with either a list of items or a single value. init creates a
 * blank record and wires all widgets, and inin(id) may then replace it with a stored row.
 * setInType and setOrType keep nItem and the visible sections in step. The complete button calls
 * save, which copies the widgets into nItem according to its types, persists it, and hands it to
 * the OnListener before dismissing. inin must run after init, because it fills widgets that init
 * finds.
 */
package cn.nr19.mbrowser.ui.diapage.setup.quick;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.or.list.i.IListView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.mbrowser.sql.QuickMenuSql;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage2;
import cn.nr19.mbrowser.ui.diapage.editor.TextEditor;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.litepal.LitePal;

public class QuickItemVv extends DiaPage2 {

    private View mRoot;

    /**
     * The record being edited: blank after init, replaced by inin when a stored row exists, and
     * written by save.
     */
    private QuickMenuSql nItem;

    /**
     * 输入相关
     */
    private EditText mName;
    private TextView mInType;
    private View mInView;
    private IListView mInList;
    /**
     * 操作相关
     */
    private TextView mOrType;
    private View mOrListView;

    private TextView mOrName,mOrValue;
    private IListView mOrList;
    private OnListener nListener;

    /**
     * The listener receives the saved record when the complete button is pressed.
     */
    public QuickItemVv(OnListener onListener) {
        nListener = onListener;
    }

    @Override
    public void init() {
        super.init();
        nItem = new QuickMenuSql();
        mRoot = View.inflate(ctx, R.layout.quick_item_g1,null);

        mName = mRoot.findViewById(R.id.name);
        mInType = mRoot.findViewById(R.id.intype);
        mInView = mRoot.findViewById(R.id.inview);

        mOrType = mRoot.findViewById(R.id.ortype);
        mOrListView = mRoot.findViewById(R.id.orview);

        mInList = mRoot.findViewById(R.id.inlist);
        mInList.inin(R.layout.item_tt);
        // Edits and deletions here change only the list. They reach nItem when save runs.
        mInList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mInList.nDownPositionX, UView.getY(view), i -> {
                switch (i) {
                    case 0:
                        TextEditor.show("编辑",mInList.getName(position),s -> {
                            mInList.get(position).name = s;
                            mInList.re(position);
                        });
                        break;
                    case 1:
                        mInList.delItem(position);
                        break;
                }
            }, new String[]{"编辑","删除"});
        });

        // Empty addresses are not added.
        mRoot.findViewById(R.id.addinurl).setOnClickListener(v -> {
            TextEditor.showUrlEdit("添加触发地址","",text -> {
                if (!J.empty(text)) {
                    mInList.add(new ItemList(text));
                }
            });
        });

        mOrList = mRoot.findViewById(R.id.orlist);
        mOrList.inin(R.layout.item_i);
        mOrList.getAdapter().setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mOrList.nDownPositionX, UView.getY(view), i -> {
                switch (i) {
                    case 0:
                        TextEditor.showUrlEdit("编辑",mOrList.getName(position),s -> {
                            mOrList.get(position).name = s;
                            mOrList.re(position);
                        });
                        break;
                    case 1:
                        mOrList.delItem(position);
                        break;
                }
            }, new String[]{"编辑","删除"});
        });
        // Items can be added only while the action type is 9; for any other type the button does
        // nothing.
        mRoot.findViewById(R.id.addoritem).setOnClickListener(v -> {
            if(nItem.getOrType() == 9) {
                TextEditor.showUrlEdit("添加播放项目", null ,text -> {
                    if (!J.empty(text)) {
                        mOrList.add(new ItemList(text));
                    }
                });
            }
        });

        mOrName = mRoot.findViewById(R.id.orname);
        mOrValue = mRoot.findViewById(R.id.orvalue);
        // Unlike the lists, the single value is written to both the view and nItem as soon as it
        // is edited.
        mRoot.findViewById(R.id.orbt).setOnClickListener(v -> {
            TextEditor.show(mOrName.getText().toString(),mOrValue.getText().toString() ,text -> {
                mOrValue.setText(text);
                if (nItem != null) {
                    nItem.setOrv(text);
                }
            });
        });

        // Order matters: save persists and returns nItem, the listener gets that record, then the
        // dialog closes.
        mView.findViewById(R.id.complete).setOnClickListener(v -> {
            nListener.end(save());
            mDia.dismiss();
        });

        banDiss();

        mName = mRoot.findViewById(R.id.name);
        mInType = mRoot.findViewById(R.id.intype);
        mOrType = mRoot.findViewById(R.id.ortype);

        mRoot.findViewById(R.id.intypebt).setOnClickListener(v -> {
            List<ItemList> lists = QuickMenuUtils.getInTypes();
            DiaTools.redio_mini(ctx, UView.getX(mRoot.findViewById(R.id.intype)), UView.getY(v), lists, which -> {
                if (which < 0 || which >= lists.size()) return;
                ItemList rs = lists.get(which);
                setInType(rs.id);
            });
        });
        mRoot.findViewById(R.id.ortypebt).setOnClickListener(v -> {
            // The choices depend on the current input type, so the input type should be picked
            // first.
            List<ItemList> lists = QuickMenuUtils.getOrTypes(nItem.getInType());
            DiaTools.redio_mini(ctx, UView.getX(mRoot.findViewById(R.id.ortype)), UView.getY(v), lists, which -> {
                if (which < 0 || which >= lists.size()) return;
                ItemList rs = lists.get(which);
                setOrType(rs.id);
            });
        });

        // A new record starts as webview, so the trigger-address section is visible.
        setInType(QuickInType.webview);

        setName("编辑");

        setView(mRoot);

    }

    private void setInType(int intype) {
        nItem.setInType(intype);

        /**
         * 选择触发地址
         */
        if(intype == QuickInType.webview) mInView.setVisibility(View.VISIBLE);
        else{
            mInView.setVisibility(View.GONE);
            nItem.setInv(null);
        }

        mInType.setText(QuickMenuUtils.valueInType(intype));
    }

    private void setOrType(int ortype) {
        nItem.setOrType(ortype);

        mOrType.setText(QuickMenuUtils.valueOrType(ortype,nItem.getInType()));

        // Both action sections are hidden first; only type 9 shows the list and only type 10 shows
        // the single value. Any other type shows neither.
        mRoot.findViewById(R.id.orbt).setVisibility(View.GONE);
        mOrListView.setVisibility(View.GONE);

        switch (ortype) {
            case 9:
                mOrListView.setVisibility(View.VISIBLE);
                UView.getTextView(mRoot, R.id.orlistname).setText("播放项目（不添加则默认地址）");
                if (nItem.getOrv() != null) {
                    // orv holds a JSON string array, for example ["a","b"] becomes two rows. When
                    // orv is null the list is not cleared, so any existing rows remain.
                    List<String> ls = new Gson().fromJson(nItem.getOrv(), new TypeToken<List<String>>() {
                    }.getType());
                    mOrList.clear();

                    if (ls == null) {
                        M.echo("没有功能");
                        break;
                    }

                    for (String s : ls) {
                        mOrList.add(new ItemList(s));
                    }
                }
                break;
            case 10:
                mRoot.findViewById(R.id.orbt).setVisibility(View.VISIBLE);
                mOrName.setText("地址：");
                mOrValue.setText(null);
                if (nItem != null) mOrValue.setText(nItem.getOrv());
                break;
        }
    }

    /**
     * 加载菜单数据
     */
    public void inin(int id) {
        // An id of 0 or a missing row leaves the blank record from init in place.
        if (id == 0) return;
        QuickMenuSql item = LitePal.find(QuickMenuSql.class, id);

        if (item == null) return;

        nItem = item;

        mName.setText(nItem.getName());

        // The input type is set before the addresses are appended, because a non-webview type
        // clears inv. setOrType comes last so it reads the loaded orv.
        setInType(nItem.getInType());
        if (nItem.getInv() != null) {
            for (String s : nItem.getInv()) mInList.add(new ItemList(s));
        }
        setOrType(nItem.getOrType());
    }

    /**
     * 保存到数据库并返回
     */
    private QuickMenuSql save() {

        nItem.setName(mName.getText().toString());

        // inv is saved only for a webview type with at least one address; otherwise it is stored
        // as null.
        if (nItem.getInType() == QuickInType.webview && mInList.size() > 0) {
            nItem.setInv(mInList.getNames());
        }else nItem.setInv(null);

        // Types other than 9 and 10 leave orv as it was.
        switch (nItem.getOrType()) {
            case 9:
                // An empty list clears orv.
                if(mOrList.size() > 0) nItem.setOrv(new Gson().toJson(mOrList.getNames()));
                else nItem.setOrv(null);
                break;
            case 10:
                nItem.setOrv(mOrValue.getText().toString());
                break;
        }

        if (J.empty(nItem.getName())) nItem.setName("未命名");

        // The sign is created once, as an MD5 of the current milliseconds plus the name, and is
        // kept on later saves.
        if (J.empty(nItem.getSign())) nItem.setSign(Fun.getMD5(System.currentTimeMillis() + nItem.getName()) );

        nItem.save();

        return nItem;
    }

    /**
     * Callback that receives the record after save has stored it.
     */
    public interface OnListener {
        void end(QuickMenuSql item);
    }
}
