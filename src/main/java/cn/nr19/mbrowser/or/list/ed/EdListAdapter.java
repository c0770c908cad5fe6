/*
 * Binds EdListItem rows by type: labelled name and value rows, a Switch row whose value string
 * holds its checked state, and other layouts that get name and value where those views exist. A
 * listener set through setOnSwitchCheckedChangeListener is told the new checked state and the
 * row's layout position when a switch changes.
 */
package cn.nr19.mbrowser.or.list.ed;

import android.widget.Switch;

import cn.nr19.mbrowser.R;
import cn.nr19.u.utils.J;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public class EdListAdapter extends BaseMultiItemQuickAdapter<EdListItem, BaseViewHolder> {

    public EdListAdapter(List<EdListItem> data) {
        super(data);

        // Types 0, 1 and 3 share one layout; convert adds the colon only for div_con1.
        addItemType(EdListType.div_con1, R.layout.edlist_item_con1);
        addItemType(EdListType.div_con1_num, R.layout.edlist_item_con1);
        addItemType(EdListType.select_switch, R.layout.edlist_item_con1_swipe);
        addItemType(EdListType.con, R.layout.edlist_item_con1);
        addItemType(EdListType.setup_default,R.layout.edlist_item_setup_default);
        addItemType(EdListType.setup_subname1,R.layout.edlist_item_setup_subname);

    }

    @Override
    protected void convert(BaseViewHolder helper, EdListItem item) {
        if(item == null){
            return;
        }
        int itemType = item.getItemType();
        switch (itemType){
            case EdListType.div_con1:
                helper.setText(R.id.name,item.name + "：");
                helper.setText(R.id.value,item.value);
                break;
            case EdListType.select_switch:
                Switch switch1 = helper.getView(R.id.switch1);
                switch1.setText(item.name);
                // Cleared first so setting the state of a recycled switch does not fire the
                // listener bound for an earlier row.
                switch1.setOnCheckedChangeListener(null);
                // Empty per J.empty means unchecked; otherwise Boolean.valueOf is true only for
                // "true" in any letter case, so any other text is unchecked.
                if(J.empty(item.value)){
                    switch1.setChecked(false);
                }else {
                    if(Boolean.valueOf(item.value)) {
                        switch1.setChecked(true);
                    }else {
                        switch1.setChecked(false);
                    }
                }
                // The position is read when the switch changes, not at bind time, so it follows
                // rows that have moved.
                if(nOnSwitchCheckedChangeListener != null){
                    helper.setOnCheckedChangeListener(R.id.switch1, (cb, b) -> {
                        nOnSwitchCheckedChangeListener.change(b, helper.getLayoutPosition());
                    });
                }
                break;
            default:
            if(helper.getView(R.id.name) != null){
                helper.setText(R.id.name,item.name);
            }
            if(helper.getView(R.id.value) != null){
                helper.setText(R.id.value,item.value);
            }
            break;
        }
    }

    public interface OnSwitchCheckedChangeListener{

        public void change(boolean b, int p);
    }

    public void setOnSwitchCheckedChangeListener(OnSwitchCheckedChangeListener l){
        nOnSwitchCheckedChangeListener = l;
    }

    private OnSwitchCheckedChangeListener nOnSwitchCheckedChangeListener;


}
