/*
 * Extends the Material bottom-sheet dialog with two hooks: addContentView records the sheet
 * behavior, and onStart reads it.
 */
package cn.nr19.mbrowser.ui.diapage.dia;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

/**
 * Bottom-sheet dialog that keeps its sheet's behavior and puts it into the expanded state on every
 * start.
 */
public class MBottomSheetDialog extends BottomSheetDialog {

    private BottomSheetBehavior mBehavior;

    public MBottomSheetDialog(@NonNull Context context) {
        super(context);
    }

    @Override
    public void addContentView(View view, ViewGroup.LayoutParams params) {
        super.addContentView(view, params);
        // After super.addContentView, the view's parent is taken as the sheet container, and it
        // must be a FrameLayout for this cast.
        mBehavior = BottomSheetBehavior.from((FrameLayout) view.getParent());
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mBehavior is set only through addContentView, so until that has run the sheet state is
        // left as the dialog sets it.
        if (mBehavior != null) {
            mBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        }
    }
}
