/*
 * A FrameLayout that keeps a file path string and receives button clicks through onClick, which
 * the binding class wires up. The switch on the clicked view's id reaches only an empty default
 * branch.
 */
package cn.wellalix.exten.qm3;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.OnClick;

import org.jetbrains.annotations.NotNull;

import kotlin.jvm.internal.Intrinsics;

public final class E3Studio  extends FrameLayout {
    @NotNull
    public String filePath;

    @NotNull
    public final String getFilePath() {
        return this.filePath;
    }

    @OnClick
    public final void onClick(@NotNull View v) {
        Intrinsics.checkNotNullParameter(v, "v");
        switch(v.getId()) {

            default:
        }

    }

    public final void setFilePath(@NotNull String filePath) {
        Intrinsics.checkNotNullParameter(filePath, "<set-?>");
        this.filePath = filePath;
    }

    protected E3Studio() {
        super(null);
    }

}
