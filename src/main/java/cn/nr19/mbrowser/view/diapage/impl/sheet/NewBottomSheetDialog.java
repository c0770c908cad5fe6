package cn.nr19.mbrowser.view.diapage.impl.sheet;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * 底部弹出对话框的基类（MBottomSheetDialog 的父类），行为同 material 的 BottomSheetDialog。
 */
public class NewBottomSheetDialog extends BottomSheetDialog {

    public NewBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    public NewBottomSheetDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }
}
