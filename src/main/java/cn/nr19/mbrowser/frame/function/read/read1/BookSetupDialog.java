/*
 * Presents reader layout settings as an editable list inside a dialog page, saving each change
 * straight to MSetupUtils. onStart builds the list view and wires its click and switch listeners,
 * while show refills the rows from stored values each time the dialog opens. Row position is what
 * ties the two together: the handlers assume the order in which ininList adds rows, so rows 0–4
 * open number prompts, rows 5–6 open a color picker and row 7 is a toggle. Each accepted edit is
 * saved first, then that row's shown value is replaced and refreshed.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.frame.diapage.impl.DiaPage;
import cn.nr19.u.DiaTools;
import cn.nr19.u.event.OnIntListener;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.view_list.list_ed.EdListItem;
import cn.nr19.u.view_list.list_ed.EdListView;

import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;

public class BookSetupDialog extends DiaPage {

    private EdListView mList;

    /**
     * Set to true on any row click, even if the prompt is then cancelled; flipping the toggle row
     * does not set it.
     */
    public boolean isup;

    @Override
    protected void onStart() {

        mList = new EdListView(ctx);
        mList.setBackgroundResource(R.drawable.div);

        addView("阅读器设置",mList,0);

        mList.inin();

        // i is the tapped row's position, captured by each callback so the result is written back
        // to that same row.
        mList.nAdapter.setOnItemClickListener((AdapterView, view, i) -> {
            isup = true;
            switch (i){
                case 0:
                    DiaTools.input_num(ctx,"左右缩进",MSetupUtils.get(MSetupNames.book左右缩进,10)+"", (text, other) -> {
                        // An empty answer leaves both the stored setting and the row unchanged.
                        if ( J.empty(text))
                            return;
                        MSetupUtils.set(MSetupNames.book左右缩进,UText.toInt(text));
                        // The unit suffix matches the one ininList uses, so the row reads the same
                        // as it will after the dialog is reopened.
                        mList.get(i).value = text+" dp";
                        mList.re(i);
                    });
                    break;
                case 1:
                    DiaTools.input_num(ctx,"默认行距",MSetupUtils.get(MSetupNames.book行距,8)+"", (text, other) -> {
                        if ( J.empty(text))
                            return;
                        MSetupUtils.set(MSetupNames.book行距,UText.toInt(text));
                        mList.get(i).value = text+" dp";
                        mList.re(i);
                    });
                    break;
                case 2:
                    DiaTools.input_num(ctx,"首行额外行距",MSetupUtils.get(MSetupNames.book首行行距,16)+"", (text, other) -> {
                        if ( J.empty(text))
                            return;
                        MSetupUtils.set(MSetupNames.book首行行距,UText.toInt(text));
                        mList.get(i).value = text+" dp";
                        mList.re(i);
                    });
                    break;
                case 3:
                    DiaTools.input_num(ctx,"首行缩进",MSetupUtils.get(MSetupNames.book首行缩进,4)+"", (text, other) -> {
                        if ( J.empty(text))
                            return;
                        MSetupUtils.set(MSetupNames.book首行缩进,UText.toInt(text));
                        mList.get(i).value = text+" 字符";
                        mList.re(i);
                    });
                    break;
                case 4:
                    DiaTools.input_num(ctx,"字体大小",MSetupUtils.get(MSetupNames.book正文字体大小,16)+"", (text, other) -> {
                        if ( J.empty(text))
                            return;
                        MSetupUtils.set(MSetupNames.book正文字体大小,UText.toInt(text));
                        mList.get(i).value = text+" sp";
                        mList.re(i);
                    });
                    break;
                case 5:
                    // "515151" is also the fallback ininList shows, so picker and row agree when
                    // nothing has been saved yet.
                    getColor(MSetupUtils.get(MSetupNames.book正文默认字体颜色,"515151"),new OnIntListener() {
                        @Override
                        public void i(int color) {
                            // toHexString writes the whole int, so a color carrying an alpha byte
                            // is stored as eight digits, e.g. 0xFF515151 becomes "ff515151".
                            String v = Integer.toHexString(color);
                            MSetupUtils.set(MSetupNames.book正文默认字体颜色,v);
                            mList.get(i).value = v;
                            mList.re(i);
                        }
                    });
                    break;
                case 6:
                    getColor(MSetupUtils.get(MSetupNames.book正文夜间字体颜色,"f2f2f2"),new OnIntListener() {
                        @Override
                        public void i(int color) {
                            String v = Integer.toHexString(color);
                            MSetupUtils.set(MSetupNames.book正文夜间字体颜色,v);
                            mList.get(i).value = v;
                            mList.re(i);
                        }
                    });
                    break;
                default:
                    break;
            }
        });

        // Only index 7, the single type 2 row from ininList, is handled; any other index is
        // ignored.
        mList.nAdapter.setOnSwitchCheckedChangeListener((isCheck,index)->{
            switch (index){
                case 7:
                    MSetupUtils.set(MSetupNames.Read1MenuAutoColor,isCheck);
                    break;
            }
        });
    }

    /**
     * color is the stored hex text: "515151" becomes 0x515151. Closing the picker without
     * choosing never calls the listener.
     */
    public void getColor(String color, OnIntListener listener){

        // the stored value is read back as a hex string
        int c_v = (int) Long.parseLong(color,16);

        // c_v comes from a long parse and a cast so eight-digit values with the top bit set still
        // fit: "ff515151" is 4283519313 as a long and -11447983, that is 0xFF515151, as an int.
        ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                .setColor(c_v)
                .setDialogTitle(R.string.book_textColor)
                .setDialogType(ColorPickerDialog.TYPE_CUSTOM)
                .setShowAlphaSlider(false)
                .setDialogId(1)
                .setAllowPresets(false)
                .create();
        // dialogId is ignored here, so the fixed id 1 does not tell the two color rows apart; the
        // listener passed in does that.
        dialog.setColorPickerDialogListener(new ColorPickerDialogListener() {
            @Override
            public void onColorSelected(int dialogId, int color) {
                listener.i(color);
            }

            @Override
            public void onDialogDismissed(int dialogId) {

            }
        });
        dialog.show(ctx.getFragmentManager(), "color-picker-dialog");
    }

    /**
     * Rows are added in the order the click and switch handlers index them, so inserting or moving
     * a row shifts every case.
     */
    private void ininList(){
        // Clearing first makes each show rebuild the rows from current settings rather than
        // appending a second set.
        mList.clear();
        mList.add(new EdListItem(6,"左右缩进"
                ,MSetupUtils.get(MSetupNames.book左右缩进,10)+" dp"));
        mList.add(new EdListItem(6,"默认行距"
                ,MSetupUtils.get(MSetupNames.book行距,8)+" dp"));
        mList.add(new EdListItem(6,"首行行距"
                ,MSetupUtils.get(MSetupNames.book首行行距,16)+" dp"));
        mList.add(new EdListItem(6,"首行缩进"
                ,MSetupUtils.get(MSetupNames.book首行缩进,4)+" 字符"));
        mList.add(new EdListItem(6,"字体大小"
                ,MSetupUtils.get(MSetupNames.book正文字体大小,16)+" sp"));
        mList.add(new EdListItem(6,"字体颜色"
                ,MSetupUtils.get(MSetupNames.book正文默认字体颜色,"515151")));
        mList.add(new EdListItem(6,"夜间字体颜色"
                ,MSetupUtils.get(MSetupNames.book正文夜间字体颜色,"f2f2f2")));
        mList.add(new EdListItem(2,"菜单颜色跟随"
                , UText.to(Boolean.valueOf(MSetupUtils.get(MSetupNames.Read1MenuAutoColor,false)))));
    }

    @Override
    public void show() {
        super.show();

        // ininList dereferences mList, which only onStart assigns.
        ininList();
    }
}
