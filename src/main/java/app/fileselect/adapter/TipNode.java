/*
 * Plain tree node for tips with no behaviour: span text and hint, a parent link and a child list,
 * and a key with arbitrary data, all nullable.
 */
package app.fileselect.adapter;

import android.text.SpannableString;

import java.util.List;

import org.jetbrains.annotations.Nullable;

public final class TipNode {
      @Nullable
    public SpannableString spanText;
      @Nullable
    public SpannableString spanHint;
      @Nullable
    public TipNode parent;
      @Nullable
    public List<TipNode> children;
      @Nullable
    public String key;
      @Nullable
    public Object data;
}
