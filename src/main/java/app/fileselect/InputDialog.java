/*
 * An input dialog: show creates it with its layout, defers setup to an InputDialogInit resume
 * callback built from the arguments, and shows it through the activity's fragment manager. The
 * click listeners in this package reach the dialog's views through getRoot and hand the entered
 * text to the caller's function.
 */
package app.fileselect;

import android.view.View;

import cn.nr19.mbrowser.R;

import app.dlna.ui.BaseSheetDialog;

import androidx.fragment.app.FragmentManager;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class InputDialog extends BaseSheetDialog {
    @NotNull
    public View root;

    public void _$_clearFindViewByIdCache() {
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Throws UninitializedPropertyAccessException while root is still unassigned, so callers must
     * not reach it before root has been set.
     */
    @NotNull
    public final View getRoot() {
        View view = this.root;
        if (view != null) {
            return view;
        }
        Intrinsics.throwUninitializedPropertyAccessException("mRoot");
        throw null;
    }

    /**
     * Same as show with tipsType 0, except that name must be non-null here.
     */
    public static final void showNamed(@NotNull androidx.appcompat.app.AppCompatActivity ctx, @NotNull String name, @Nullable String defaultText, @NotNull Function1<? super String, Unit> listener) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(name, "name");
        Intrinsics.checkNotNullParameter(listener, "listener");
        show(ctx, 0, name, defaultText, listener);
    }

    public static final void show(@NotNull androidx.appcompat.app.AppCompatActivity ctx, int tipsType, @Nullable String name, @Nullable String defaultText, @NotNull Function1<? super String, Unit> listener) {
        Intrinsics.checkNotNullParameter(ctx, "ctx");
        Intrinsics.checkNotNullParameter(listener, "listener");
        InputDialog inputDialog = new InputDialog();
        inputDialog.layoutRes = R.layout.diapage_b;
        inputDialog.setResumeCallback(new InputDialogInit(inputDialog, name, ctx, tipsType, defaultText, listener));
        FragmentManager fragmentManager = ctx.getSupportFragmentManager();
        Intrinsics.checkNotNullExpressionValue(fragmentManager, "ctx.supportFragmentManager");
        inputDialog.showDialog(fragmentManager, (String) null);
    }
}
