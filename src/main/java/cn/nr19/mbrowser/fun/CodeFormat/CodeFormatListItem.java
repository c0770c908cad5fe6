/*
 * One visible row of the flattened tree: display text, hierarchical sign, open, selected and node
 * flags, and its source node.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.text.SpannableString;

public class CodeFormatListItem {
    public String sign;
    public SpannableString text;
    public boolean isOpen;
    public boolean isSelected;
    public boolean isNodeStart;
    public boolean isNodeEnd;
    public CodeFormatListNode data;
}
