/*
 * Thin subclass of NewBottomSheetDialog that passes both constructors through, adds a protected
 * isTouchDiss flag starting at true, and defers onStop to the base class.
 */
package cn.nr19.mbrowser.frame.diapage.widget;

import android.content.Context;

import cn.nr19.mbrowser.view.diapage.impl.sheet.NewBottomSheetDialog;

/*
 *
 * 底部弹窗
 * */
public class MBottomSheetDialog extends NewBottomSheetDialog {

    protected boolean isTouchDiss = true;

    public MBottomSheetDialog(Context context) {
        super(context);
    }

    public MBottomSheetDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }


}
