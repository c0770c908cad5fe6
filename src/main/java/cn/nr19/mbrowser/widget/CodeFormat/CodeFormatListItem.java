/*
 * Holds one visible row of the flattened tree: its shown text, its depth sign, its open, node and
 * selection flags, and the source node.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.text.SpannableString;

public class CodeFormatListItem {
    public String           sign;
    public SpannableString  text;
    public boolean          isOpen;
    public boolean          isNodeStart;
    public boolean          isNodeEnd;
    public boolean          isSelected;
    public CodeFormatListNode data;
}
