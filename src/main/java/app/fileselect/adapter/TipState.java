package app.fileselect.adapter;

import android.text.SpannableString;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import kotlin.jvm.internal.Intrinsics;

/**
 * kind defaults to "1" and root to an empty node, so both start non-null as annotated. The
 * setters check the argument before assigning it.
 */
public final class TipState {
      @Nullable
    public SpannableString headline;
    public boolean selected;
    public boolean visible;
    public boolean expanded;
    public boolean checked;
      @NotNull
    public String kind = "1";
      @NotNull
    public TipNode root = new TipNode();

    public final void setRoot(@NotNull TipNode tipNode) {
        Intrinsics.checkNotNullParameter(tipNode, "<set-?>");
        this.root = tipNode;
    }

    public final void setKind(@NotNull String kind) {
        Intrinsics.checkNotNullParameter(kind, "<set-?>");
        this.kind = kind;
    }
}
