/*
 * Edits one floating-button item in a dialog. init builds the form from the quick_item layout and
 * wires two editable lists, one for trigger addresses and one for play items, plus the input and
 * action type pickers. It starts from a blank item with input type 1. inin can then swap in a
 * stored record and copy its name, trigger list and action value into the form; it reads views
 * that init sets up, so it needs init to have run first. setInType and setOrType keep the item's
 * type fields and the visible sections in step. Tapping complete runs save, which copies the form
 * back, stores the item with LitePal, hands it to the listener and closes the dialog.
 */
package cn.nr19.mbrowser.fn.old.function.qfloat;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.sql.QFloatItem;
import cn.nr19.mbrowser.view.diapage.impl.DiaPage2;
import cn.nr19.mbrowser.widget.TextEditor;
import cn.nr19.u.DiaTools;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.i.IListItem;
import cn.nr19.u.view_list.i.IListView;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

import org.litepal.LitePal;

public class QFlostErDialog extends DiaPage2 {

    private OnListener nListener;
    /**
     * The record being edited. inin replaces it when an existing id loads, and the type setters
     * and save write into it.
     */
    private QFloatItem nItem;
    private EditText mName;
    private TextView mInType;
    private View mInView;
    private TextView mOrType;
    private View mOrListView;
    private IListView mInList;
    private IListView mOrList;
    private TextView mOrName;
    private TextView mOrValue;
    private View mRoot;

    public QFlostErDialog(Context ctx, OnListener l) {
        super(ctx);
        nListener = l;
    }

    @Override
    public void init() {
        super.init();

        nItem = new QFloatItem();

        mRoot = View.inflate(ctx,R.layout.quick_item,null);
        mName = mRoot.findViewById(R.id.name);
        mInType = mRoot.findViewById(R.id.intype);
        mInView = mRoot.findViewById(R.id.inview);
        mOrType = mRoot.findViewById(R.id.ortype);
        mOrListView = mRoot.findViewById(R.id.orview);

        //输入内容列表
        mInList = mRoot.findViewById(R.id.inlist);
        mInList.inin(R.layout.item_tt);
        // Tapping a trigger row opens a two-choice menu at the touch point. Choice 0 edits that
        // row's text in place and refreshes only that row, and choice 1 removes the row.
        mInList.nAdapter.setOnItemClickListener((adapter, view, position) -> {
            DiaTools.redio_mini(ctx, mInList.nDownX,UView.getY( view),
                    which -> {
                        if(which == 0) {
                            TextEditor.show(ctx, "编辑", mInList.getName(position), s1 -> {
                                mInList.get(position).name = s1;
                                mInList.re(position);
                            });
                        }else if(which == 1) {
                            mInList.delItem(position);
                        }
                    },"编辑","删除");
        });
        //添加输入内容
        mRoot.findViewById(R.id.addinurl).setOnClickListener(view -> {
            TextEditor.showUrlEdit(ctx, "添加触发地址", "",s -> {
                // Empty input adds no row.
                if(!J.empty(s)){
                    mInList.add(new IListItem(s));
                }
            });
        });
        //执行列表
        mOrList = mRoot.findViewById(R.id.orlist);
        mOrList.inin(R.layout.item_i);
        mOrList.nAdapter.setOnItemClickListener((adapter, view, position) -> {

            DiaTools.redio_mini(ctx, mOrList.nDownX,UView.getY( view),
                    which -> {
                        if(which == 0) {
                            TextEditor.showUrlEdit(ctx, "编辑", mOrList.getName(position), s1 -> {
                                mOrList.get(position).name = s1;
                                mOrList.re(position);
                            });
                        }else if(which == 1) {
                            mOrList.delItem(position);
                        }
                    },"编辑","删除");
        });
        mRoot.findViewById(R.id.addoritem).setOnClickListener(view -> {
            // Play items can be added only while the action type is 9; for any other action type
            // this button does nothing.
            if(nItem.getOrType() == 9) {
                TextEditor.showUrlEdit(ctx, "添加播放项目", null, s -> {
                    if(!J.empty(s)){
                        mOrList.add(new IListItem(s));
                    }
                });
            }
        });

        mOrName = mRoot.findViewById(R.id.orname);
        mOrValue = mRoot.findViewById(R.id.orvalue);

        mRoot.findViewById(R.id.orbt).setOnClickListener(view -> {
            // The label beside the value doubles as the editor title. The result updates the field
            // and the item's action value together, so the type-10 branch of save reads the same
            // text back.
            TextEditor.show(ctx, mOrName.getText().toString(), mOrValue.getText().toString(), s -> {
               mOrValue.setText(s);
               if(nItem != null) {
                   nItem.setOrv(s);
               }
            });
        });

        // The complete button is found on mView rather than on the inflated form. save runs before
        // dismiss so the listener gets the stored item.
        mView.findViewById(R.id.complete).setOnClickListener(v -> {
            nListener.end(save());
            QFlostErDialog.this.dismiss();
        });
        banDiss();
        init_view();

    }

    private void init_view() {

        mName = mRoot.findViewById(R.id.name);
        mInType = mRoot.findViewById(R.id.intype);
        mOrType = mRoot.findViewById(R.id.ortype);

        mRoot.findViewById(R.id.intypebt).setOnClickListener(v -> {
            List<IListItem> items = QFloatUtils.getInTypes();
            // The picker is anchored at the type label's x position and the tapped button's y
            // position. The chosen entry's id, not its index, becomes the input type, and
            // out-of-range indexes are ignored.
            DiaTools.redio_mini(ctx, UView.getX(mRoot.findViewById(R.id.intype)), UView.getY(v), items, index -> {
                if(index >= 0 && index < items.size()) {
                    setInType(items.get(index).id);
                }

            });

        });

        mRoot.findViewById(R.id.ortypebt).setOnClickListener(v -> {
            // Action choices depend on the current input type, so changing the input type changes
            // what this picker offers.
            List<IListItem> items = QFloatUtils.getOrTypes(nItem.getInType());
            DiaTools.redio_mini(ctx, UView.getX(mRoot.findViewById(R.id.ortype)), UView.getY(v), items, index -> {
                if(index >= 0 && index < items.size()) {
                    setOrType(items.get(index).id);
                }
            });
        });

        // A new item starts with input type 1, which shows the trigger list section.
        setInType(1);
        setName("编辑");
        setView(mRoot);
    }

    /**
     * Any input type other than 1 hides the trigger section and clears the stored trigger list.
     * Rows already in the list view stay, but save drops them because it also checks for type 1.
     */
    private void setInType(int inType) {
        nItem.setInType(inType);
        if(inType == 1) {
            mInView.setVisibility(View.VISIBLE);
        }else {
            mInView.setVisibility(View.GONE);
            nItem.setInv(null);
        }
        mInType.setText(QFloatUtils.valueInType(inType));
    }

    /**
     * Both action sections are hidden first and only the one for the chosen type is shown again,
     * so types other than 9 and 10 show neither.
     */
    private void setOrType(int orType) {
        nItem.setOrType(orType);
        mOrType.setText(QFloatUtils.valueOrType(orType,nItem.getInType()));
        mRoot.findViewById(R.id.orbt).setVisibility(View.GONE);
        mOrListView.setVisibility(View.GONE);
        switch (orType) {
            case 9:
                mOrListView.setVisibility(View.VISIBLE);
                UView.getTextView(mRoot,R.id.orlistname).setText("播放项目（不添加则默认地址）");
                // For type 9 the action value holds a JSON array of strings; for example ["a","b"]
                // becomes two rows. Unparseable JSON yields null and shows a message instead of
                // rows, and the list is cleared in both cases. A null action value leaves the list
                // as it was.
                if(nItem.getOrv() != null) {
                    Type type = new TypeToken<List<String>>() {
                    }.getType();
                    List<String> events;
                    try {
                        events = new Gson().fromJson(nItem.getOrv(), type);
                    } catch (JsonSyntaxException e) {
                        events = null;
                    }
                    mOrList.clear();
                    if(events != null) {
                        for(String str : events) {
                            mOrList.add(new IListItem(str));
                        }
                    }else {
                        App.echo("没有功能");
                    }
                }
                break;
            case 10:
                // For type 10 the action value is a plain address string, shown as-is with an edit
                // button.
                mRoot.findViewById(R.id.orbt).setVisibility(View.VISIBLE);
                mOrName.setText("地址：");
                mOrValue.setText(null);
                if(nItem != null) {
                    mOrValue.setText(nItem.getOrv());
                }
                break;
        }
    }

    /**
     * Loads a stored item by id. Id 0 or an id with no record keeps the blank item from init, and
     * that is how a new item gets created. Stored trigger strings are appended to the list rather
     * than replacing its rows.
     */
    public void inin(int id) {

        if(id == 0) {
            return;
        }

        QFloatItem item = LitePal.find(QFloatItem.class,id);

        if(item == null) {
            return;
        }

        nItem = item;

        mName.setText(nItem.getName());
        // The input type is set before the action type because the action label text is looked up
        // using the input type.
        setInType(nItem.getInType());
        if(nItem.getInv() != null) {
            for(String s : nItem.getInv()) mInList.add(new IListItem(s));
        }
        setOrType(nItem.getOrType());
    }

    /**
     * The trigger list is stored only for input type 1 with at least one row, otherwise null. For
     * type 9 an empty play list leaves the previous action value in place, and type 10 always
     * takes the field's text.
     */
    private QFloatItem save() {
        nItem.setName(mName.getText().toString());
        if(nItem.getInType() == 1 && mInList.size() > 0 ) {
            nItem.setInv(mInList.getNames());
        }else {
            nItem.setInv(null);
        }

        switch (nItem.getOrType()) {
            case 9:
                if(mOrList.size() > 0) {
                    nItem.setOrv(new Gson().toJson(mOrList.getNames()));
                }
                break;
            case 10:
                nItem.setOrv(mOrValue.getText().toString());
                break;
        }

        // A blank name falls back to a default label. An item with no sign gets the MD5 of the
        // current milliseconds joined with the name, so an existing sign is kept through edits.
        if(J.empty(nItem.getName())) nItem.setName("未命名");
        if(J.empty(nItem.getSign())) nItem.setSign(Fun.getMD5(System.currentTimeMillis()+nItem.getName()));

        // LitePal's save inserts a new row for the blank item or updates the row that inin loaded.
        nItem.save();

        return nItem;

    }

    /**
     * Called with the saved item when complete is tapped.
     */
    public interface OnListener {
        void end(QFloatItem item);
    }

}
