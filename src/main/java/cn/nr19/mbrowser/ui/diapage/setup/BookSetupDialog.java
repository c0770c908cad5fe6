/*
 * Shows reader settings as an editable list and writes each change to MSetupUtils. ininList runs
 * on every show; it clears the list and rebuilds eight rows from stored values. The click handlers
 * set up in onStart find a row by its index, so the row order in ininList must match the cases in
 * onStart. Rows 0 to 4 take a number, rows 5 and 6 take a color from getColor, and row 7 is a
 * switch. Each accepted edit stores the value, rewrites the row's text with its unit and refreshes
 * only that row.
 */
package cn.nr19.mbrowser.ui.diapage.setup;

import android.view.View;

import cn.nr19.browser.widget.dia.DiaTools;
import cn.nr19.browser.widget.listener.OnIntListener;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.or.list.ed.EdListItem;
import cn.nr19.mbrowser.or.list.ed.EdListView;
import cn.nr19.mbrowser.ui.diapage.dia.DiaPage;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

public class BookSetupDialog extends DiaPage {

    private EdListView mList;
    /**
     * Set to true on any row click, before the edit is confirmed and whatever the user then does
     * in the dialog.
     */
    public  boolean isup;
    @Override
    protected void onStart() {
        mList = new EdListView(ctx);
        mList.setBackgroundResource(R.drawable.block);
        addView("阅读器设置",mList,0);
        mList.inin();
        mList.nAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int i) {
                isup = true;
                switch (i) {
                    case 0:{
                        // 左右缩进
                        DiaTools.input_num(ctx, "左右缩进", MSetupUtils.get(MSetupKeys.book左右缩进,10)+"", (value, value2) -> {
                            if (J.empty(value)) return;
                            MSetupUtils.set(MSetupKeys.book左右缩进,UText.toInt(value));
                            mList.get(i).value = value + " dp";
                            mList.re(i);
                        });
                    }
                    break;
                    case 1:{
                        // 全局行距
                        DiaTools.input_num(ctx, "默认行距", MSetupUtils.get(MSetupKeys.book行距,8)+"", (value, value2) -> {
                            if (J.empty(value)) return;
                            MSetupUtils.set(MSetupKeys.book行距,UText.toInt(value));
                            mList.get(i).value = value + " dp";
                            mList.re(i);
                        });
                    }
                    break;
                    case 2:{
                        // 首行额外行距
                        DiaTools.input_num(ctx, "首行额外行距", MSetupUtils.get(MSetupKeys.book首行行距,16)+"", (value, value2) -> {
                            if (J.empty(value)) return;
                            MSetupUtils.set(MSetupKeys.book首行行距,UText.toInt(value));
                            mList.get(i).value = value + " dp";
                            mList.re(i);
                        });
                    }
                    break;
                    case 3:{
                        // 首行缩进
                        DiaTools.input_num(ctx, "首行缩进", MSetupUtils.get(MSetupKeys.book首行缩进,2)+"", (value, value2) -> {
                            if (J.empty(value)) return;
                            MSetupUtils.set(MSetupKeys.book首行缩进,UText.toInt(value));
                            mList.get(i).value = value + " 字符";
                            mList.re(i);
                        });
                    }
                    break;
                    case 4:{
                        // 字体大小
                        DiaTools.input_num(ctx, "字体大小", MSetupUtils.get(MSetupKeys.book正文字体大小,16)+"", (value, value2) -> {
                            if (J.empty(value)) return;
                            MSetupUtils.set(MSetupKeys.book正文字体大小,UText.toInt(value));
                            mList.get(i).value = value + " sp";
                            mList.re(i);
                        });
                    }
                    break;
                    case 5:{
                        // 正文字体颜色
                        getColor(MSetupUtils.get(MSetupKeys.book正文默认字体颜色,"515151"), color -> {
                            // toHexString writes all 32 bits with no leading zeros. A pick such as
                            // 0xff515151 is therefore stored and shown as ff515151, which the
                            // parse in getColor reads back.
                            String str = Integer.toHexString(color);
                            MSetupUtils.set(MSetupKeys.book正文默认字体颜色,str);
                            mList.get(i).value = str;
                            mList.re(i);
                        });
                    }
                    break;
                    case 6:{
                        // 正文夜间字体颜色
                        getColor(MSetupUtils.get(MSetupKeys.book正文夜间字体颜色,"f2f2f2"), color -> {
                            String str = Integer.toHexString(color);
                            MSetupUtils.set(MSetupKeys.book正文夜间字体颜色,str);
                            mList.get(i).value = str;
                            mList.re(i);
                        });
                    }
                    break;
                }
            }
        });

        // Only position 7, the row built with type 2, stores its state; other positions are
        // ignored.
        mList.nAdapter.setOnSwitchCheckedChangeListener((isChecked, position) -> {
            if (position == 7) {
                MSetupUtils.set(MSetupKeys.Read1MenuAutoColor,isChecked);
            }
        });
    }

    /**
     * value is the stored hex text, read as hexadecimal, so "515151" gives color 0x515151.
     * event receives the picked color, and dismissing the picker calls nothing.
     */
    public void getColor(String value,OnIntListener event) {
        // The text is parsed as a long and then cast, so an eight-digit value such as ff515151,
        // above the int range, still parses. The cast keeps the low 32 bits, giving the int color.
        // Text that is not hex throws here.
        int col = (int) Long.parseLong(value,16);
        // The alpha slider and presets are turned off. The listener never reads the dialog id.
        ColorPickerDialog.Builder mBuilder = ColorPickerDialog.newBuilder()
                .setColor(col) // 默认值
                .setDialogTitle(R.string.book_textColor) // 标题
                .setDialogType(0) // 类型
                .setShowAlphaSlider(false) // 透明度
                .setDialogId(1)
                .setAllowPresets(false);
        ColorPickerDialog mColorPicker = mBuilder.create();
        mColorPicker.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                event.i(color);
            }
            @Override
            public void onDialogDismissed(int i) {
            }
        });
        mColorPicker.show(ctx.getFragmentManager(),"color-picker-dialog");
    }

    /**
     * Each row's fallback matches the default used by the dialogs in onStart, so an unset value
     * reads the same in both places. clear runs first so that repeated shows do not stack rows.
     */
    private void ininList() {
        mList.clear();
        mList.add(new EdListItem(6,"左右缩进",MSetupUtils.get(MSetupKeys.book左右缩进,10)+" dp"));
        mList.add(new EdListItem(6,"默认行距",MSetupUtils.get(MSetupKeys.book行距,8)+" dp"));
        mList.add(new EdListItem(6,"首行行距",MSetupUtils.get(MSetupKeys.book首行行距,16)+" dp"));
        mList.add(new EdListItem(6,"首行缩进",MSetupUtils.get(MSetupKeys.book首行缩进,2)+" 字符"));
        mList.add(new EdListItem(6,"字体大小", MSetupUtils.get(MSetupKeys.book正文字体大小,16)+" sp"));
        mList.add(new EdListItem(6,"字体颜色", MSetupUtils.get(MSetupKeys.book正文默认字体颜色,"515151")));
        mList.add(new EdListItem(6,"夜间字体颜色", MSetupUtils.get(MSetupKeys.book正文夜间字体颜色,"f2f2f2")));
        mList.add(new EdListItem(2,"菜单颜色跟随", UText.to(MSetupUtils.get(MSetupKeys.Read1MenuAutoColor,false))));
    }

    @Override
    public void show() {
        super.show();
        // The list is rebuilt after super.show on every show, so values changed since the last
        // show appear. This relies on mList having been created in onStart.
        ininList();
    }
    
}
