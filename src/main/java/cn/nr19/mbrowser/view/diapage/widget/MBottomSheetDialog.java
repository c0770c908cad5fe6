/*
 * Thin subclass of NewBottomSheetDialog that passes both constructor forms through. It adds a
 * protected isTouchDiss flag, true by default, and its onStop only defers to the parent.
 */
package cn.nr19.mbrowser.view.diapage.widget;

import android.content.Context;

import cn.nr19.mbrowser.view.diapage.impl.sheet.NewBottomSheetDialog;

public class MBottomSheetDialog extends NewBottomSheetDialog {
    protected boolean isTouchDiss=true;
    public MBottomSheetDialog(Context context) {
        super(context);
    }

    public MBottomSheetDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    @Override
    protected void onStop() {
        super.onStop();
    }

}
