/*
 * A multi-type adapter that maps each EdListType code to a layout and fills that row's name and
 * value. div_con1 rows add a colon and a hint, and div_con1_td rows bind an editable field with a
 * floating label. Switch rows read their value as a boolean string and report user toggles through
 * OnSwitchCheckedChangeListener with the row's current layout position. The remaining registered
 * types fall back to plain name and value text.
 */
package cn.nr19.u.view_list.list_ed;

import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import cn.nr19.mbrowser.R;
import cn.nr19.u.FloatLabeledEdit.FloatLabeledEditText;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EdListAdapter extends BaseMultiItemQuickAdapter<EdListItem, BaseViewHolder> {

    private OnSwitchCheckedChangeListener nOnSwitchCheckedChangeListener;

    public void setOnSwitchCheckedChangeListener(OnSwitchCheckedChangeListener pListener) {
        nOnSwitchCheckedChangeListener = pListener;
    }

    public EdListAdapter(List<EdListItem> data) {
        super(data);
        // div_con1 and con share one layout but are bound differently in convert.
        addItemType(EdListType.div_con1, R.layout.edlist_item_con1);
        addItemType(EdListType.div_con1_num, R.layout.edlist_item_con1_num);
        addItemType(EdListType.select_switch, R.layout.edlist_item_con1_swipe);
        addItemType(EdListType.con, R.layout.edlist_item_con1);
        addItemType(EdListType.setup_default, R.layout.edlist_item_setup_default);
        addItemType(EdListType.setup_subname1, R.layout.edlist_item_setup_subname);
        addItemType(EdListType.setup_tips, R.layout.edlist_item_setup_tips);
        addItemType(EdListType.setup_default2, R.layout.edlist_item_setup_default_n_v);
        addItemType(EdListType.div_con1_td, R.layout.edlist_item_con1_td);
    }

    @Override
    protected void convert(BaseViewHolder helper, EdListItem item) {
        if (item == null) return;
        // The type comes from EdListItem.getItemType, which returns the item's type field.
        switch (item.getItemType()) {
            case EdListType.div_con1 : {
                // A full-width colon is appended, so "Size" is shown as "Size：".
                helper.setText(R.id.name, item.name + "：");
                helper.setText(R.id.value, item.value);
                TextView tr = helper.getView(R.id.value);
                tr.setHint(item.hint);
            } break;
            case EdListType.con: {
                if (helper.getView(R.id.name) != null)
                    helper.setText(R.id.name, item.name);
                if (helper.getView(R.id.value) != null)
                    helper.setText(R.id.value, item.value);
            } break;
            case EdListType.select_switch: {
                Switch sw = helper.getView(R.id.switch1);
                sw.setText(item.name);
                // The old listener is cleared before setChecked, so checking a recycled row by
                // code does not report a change for the row it showed before.
                sw.setOnCheckedChangeListener(null);
                // Boolean.valueOf ignores case, so "TRUE" checks the switch. "yes", "1" or any
                // other text leaves it unchecked.
                if (!J.empty(item.value) && Boolean.valueOf(item.value)) {
                    sw.setChecked(true);
                } else {
                    sw.setChecked(false);
                }
                if (nOnSwitchCheckedChangeListener != null) {
                    // The position is read when the toggle happens, so it stays current after rows
                    // move.
                    helper.setOnCheckedChangeListener(R.id.switch1, (compoundButton, b) -> {
                        nOnSwitchCheckedChangeListener.change(b, helper.getLayoutPosition());
                    });
                }
            } break;
            // The item's name serves as the hint of both the EditText and the floating label; the
            // hint field is not used here.
            case EdListType.div_con1_td: {
                ((EditText)helper.getView(R.id.value)).setText(item.value);
                ((EditText)helper.getView(R.id.value)).setHint(item.name);
                ((FloatLabeledEditText)helper.getView(R.id.floatEditText)).setHint(item.name);
            } break;
            default: {
                // The null checks let layouts that lack a name or value view still bind, e.g.
                // div_con1_num and the setup types.
                if (helper.getView(R.id.name)!=null)
                    helper.setText(R.id.name, item.name);
                if (helper.getView(R.id.value)!=null)
                    helper.setText(R.id.value, item.value);
            }
        }
    }

    public interface OnSwitchCheckedChangeListener {

        /**
         * isSwitch is the new checked state; pos is the row's layout position.
         */
        void change(boolean isSwitch, int pos);

    }

}
