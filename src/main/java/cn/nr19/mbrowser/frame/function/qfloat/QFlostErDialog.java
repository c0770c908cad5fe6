/*
 * Edits one floating-button record (QFloatItem): its name, a trigger type with an optional list of
 * trigger addresses, and an action type that holds either a list of play items (type 9) or a
 * single address (type 10). init builds the views, creates a fresh item and selects trigger type
 * 1; inin(id) can then swap in a stored record and refill the views through setInType and
 * setOrType. The type pickers write into nItem at once, while the two lists and the text fields
 * are copied back only when save runs on "complete". save stores the item with LitePal and hands
 * it to the listener before the dialog closes.
 */
package cn.nr19.mbrowser.frame.function.qfloat;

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
import cn.nr19.u.view_list.i_list.IListView;
import cn.nr19.u.view_list.i_list.ItemList;
import cn.nr19.u.view_list.i.IListItem;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import org.litepal.LitePal;

public class QFlostErDialog extends DiaPage2 {

    /**
     * Receives the stored item when the user presses complete.
     */
    private OnListener nListener;

    private View mRoot;
    /**
     * Record being edited: created fresh in init and replaced by inin when a stored row is found.
     * The type pickers and the value editor write into it directly.
     */
    private QFloatItem nItem;

    private EditText mName;
    private View mInView;
    private TextView mInType;
    private IListView mInList;
    private View mOrListView;
    private IListView mOrList;
    private TextView mOrName,mOrValue;
    private TextView mOrType;

    public QFlostErDialog(OnListener nListener) {
        this.nListener = nListener;
    }

    @Override
    public void init() {
        super.init();
        // A fresh item lets a new-item dialog (inin with id 0) still have something to save.
        nItem = new QFloatItem();

        mRoot = View.inflate(ctx,R.layout.quick_item_g2,null);

        mName = mRoot.findViewById(R.id.name);

        mInType = mRoot.findViewById(R.id.intype);
        mInView = mRoot.findViewById(R.id.inview);

        mOrType = mRoot.findViewById(R.id.ortype);
        mOrListView = mRoot.findViewById(R.id.orview);

        // 事件触发地址
        mInList = mRoot.findViewById(R.id.inlist);
        mInList.inin(R.layout.item_tt);
        // Each trigger row opens a two-option menu where 0 edits and 1 deletes; the edited text
        // replaces the row name, which save later reads back through getNames.
        mInList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            DiaTools.redio_mini(ctx, mInList.nDownX, UView.getY(view), p -> {
               if (p == 1) mInList.delItem(i);
               else if (p == 0) {
                   TextEditor.show("编辑", mInList.getName(i), s -> {
                       mInList.get(i).name =  s;
                       mInList.re(i);
                   });
               }

            }, new String[]{"编辑","删除"});
        });

        // Blank input is dropped, so no empty trigger rows are added.
        mRoot.findViewById(R.id.addinurl).setOnClickListener(view->{
            TextEditor.showUrlEdit("添加触发地址", "", s -> {
                if (J.empty(s)) return;
                mInList.add(new ItemList(s));
            });
        });

        // 播放项目
        mOrList = mRoot.findViewById(R.id.orlist);
        mOrList.inin(R.layout.item_i);
        mOrList.nAdapter.setOnItemClickListener((adapter, view, i) -> {
            DiaTools.redio_mini(ctx, mOrList.nDownX, UView.getY(view), p -> {
                if (p == 1) mOrList.delItem(i);
                else if (p == 0) {
                    TextEditor.showUrlEdit("编辑", mOrList.getName(i),  s-> {
                        mOrList.get(i).name =  s;
                        mOrList.re(i);
                    });
                }

            }, new String[]{"编辑","删除"});
        });

        // Play items can be added only while the action type is 9; for any other type this button
        // does nothing.
        mRoot.findViewById(R.id.addoritem).setOnClickListener(view->{
            if (nItem.getOrType() == 9) {
                TextEditor.showUrlEdit("添加播放项目",null,(s)->{
                    if (J.empty(s)) return;
                    mOrList.add(new ItemList(s));
                });
            }
        });

        mOrName = mRoot.findViewById(R.id.orname);
        mOrValue = mRoot.findViewById(R.id.orvalue);

        // The edited value goes to both the text view and orv, but for type 10 save reads orv
        // again from the text view.
        mRoot.findViewById(R.id.orbt).setOnClickListener(view->{
            TextEditor.show(mOrName.getText().toString(), mOrValue.getText().toString(), s -> {
               mOrValue.setText(s);
               if (nItem != null) nItem.setOrv(s);
            });
        });

        // save runs before dismiss, so the listener receives the item as stored.
        mView.findViewById(R.id.complete).setOnClickListener(view->{
            nListener.end(save());
            dismiss();
        });

        banDiss();


        mName = mRoot.findViewById(R.id.name);

        mInType = mRoot.findViewById(R.id.intype);
        mOrType = mRoot.findViewById(R.id.ortype);

        mRoot.findViewById(R.id.intypebt).setOnClickListener(v -> {
            List<IListItem> list = QFloatUtils.getInTypes();
            DiaTools.redio_mini(ctx,UView.getX(mRoot.findViewById(R.id.intype)),UView.getY(v), list, o -> {
                // Selections outside the option list are ignored.
                if (o < 0 || o >= list.size()) return;
                setInType(list.get(o).id);
            });
        });

        mRoot.findViewById(R.id.ortypebt).setOnClickListener(v -> {
            // The action options depend on the current trigger type, so a trigger type must
            // already be set.
            List<IListItem> list = QFloatUtils.getOrTypes(nItem.getInType());
            DiaTools.redio_mini(ctx,UView.getX(mRoot.findViewById(R.id.ortype)),UView.getY(v), list, o -> {
                if (o < 0 || o >= list.size()) return;
                setOrType(list.get(o).id);
            });
        });


        // Trigger type 1 is the default, which shows the trigger-address panel.
        setInType(1);

        setName("编辑");
        setView(mRoot);
    }

    /**
     * Type 1 shows the address list; any other type hides it and clears inv, so addresses from an
     * earlier type are not kept.
     */
    private void setInType(int inType) {
        nItem.setInType(inType);
        if (inType == 1) mInView.setVisibility(View.VISIBLE);
        else {
            mInView.setVisibility(View.GONE);
            nItem.setInv(null);
        }
        mInType.setText(QFloatUtils.valueInType(inType));
    }

    /**
     * Both action panels are hidden first, then only the one for type 9 or type 10 is shown; other
     * types show neither.
     */
    private void setOrType(int orType) {
        nItem.setOrType(orType);
        mOrType.setText(QFloatUtils.valueOrType(orType, nItem.getInType()));

        mRoot.findViewById(R.id.orbt).setVisibility(View.GONE);
        mOrListView.setVisibility(View.GONE);

        // 播放项目
        if (orType == 9) {
            mOrListView.setVisibility(View.VISIBLE);
            UView.getTextView(mRoot, R.id.orlistname).setText("播放项目（不添加则默认地址）");

            // For type 9, orv holds a JSON string array, e.g. ["a","b"] becomes two rows.
            // Malformed JSON is caught and treated like null: the list is cleared, a message is
            // shown and the method returns.
            if (nItem.getOrv() != null) {
                List<String> vs;
                try {
                    vs = new Gson().fromJson(nItem.getOrv(),new TypeToken<List<String>>(){}.getType());
                } catch (JsonSyntaxException e) {
                    vs = null;
                }
                // Clearing first means repeated calls do not duplicate rows.
                mOrList.clear();
                if (vs == null) {
                    App.echo("没有功能");
                    return;
                }

                for (String o : vs) {
                    mOrList.add(new ItemList(o));
                }

            }
        }
        // 地址
        else if (orType == 10) {
            mRoot.findViewById(R.id.orbt).setVisibility(View.VISIBLE);
            mOrName.setText("地址：");
            // The field is cleared first, so it stays empty when there is no item.
            mOrValue.setText(null);
            if (nItem != null) {
                mOrValue.setText(nItem.getOrv());
            }
        }
    }


    /**
     * 初始化
     */
    public void inin(int id) {

        // An id of 0 means a new item, so the fresh one from init is kept.
        if (id == 0) return;

        // If no row has this id, the fresh item stays in place.
        QFloatItem item = LitePal.find(QFloatItem.class,id);
        if (item == null) return;

        nItem = item;

        mName.setText(nItem.getName());

        // The trigger type is applied before inv is read; for any type other than 1 it nulls inv,
        // so the list stays empty.
        setInType(nItem.getInType());

        mInList.clear();
        if (nItem.getInv() != null) {
            for (String s : nItem.getInv()) {
                mInList.add(new ItemList(s));
            }
        }

        // The action type is applied last because its label text depends on the trigger type that
        // was just set.
        setOrType(nItem.getOrType());
    }

    public interface OnListener{
        void end(QFloatItem newItem);
    }

    private QFloatItem save() {
        nItem.setName(mName.getText().toString());
        // 保存输入地址
        if (nItem.getInType() == 1 && mInList.size() > 0) {
            nItem.setInv(mInList.getNames());
        }
        else {
            nItem.setInv(null);
        }

        // 保存播放地址
        if (nItem.getOrType() == 9) {
            // An empty play list clears orv instead of writing an empty array.
            if (mOrList.size() > 0) {
                // The array is written in the same JSON format that setOrType parses.
                String or = new Gson().toJson(mOrList.getNames());
                nItem.setOrv(or);
            }
            else {
                nItem.setOrv(null);
            }
        }
        else if (nItem.getOrType() == 10) {
            nItem.setOrv(mOrValue.getText().toString());
        }

        // A blank name is replaced before the sign is derived, so the hash always includes a
        // non-empty name.
        if (J.empty(nItem.getName())) {
            nItem.setName("未命名");
        }

        // The sign is created only once, as the MD5 of the current milliseconds plus the name;
        // later saves leave an existing sign unchanged.
        if (J.empty(nItem.getSign())) {
            nItem.setSign(Fun.getMD5(System.currentTimeMillis() + nItem.getName()));
        }

        // LitePal updates the row if the item came from the database and inserts it if it is new.
        nItem.save();

        return nItem;
    }


}
