/*
 * Represents one parsed HTML or JSON tree node: its opening and closing text, its children, its
 * key and raw value, and its parent link.
 */
package cn.nr19.mbrowser.widget.CodeFormat;

import android.text.SpannableString;

import java.util.List;

public class CodeFormatListNode {
    /**
     * 节点文本
     * <a>
     */
    public SpannableString text;
    /**
     * 结束文本
     * </a>
     */
    public SpannableString endText;
    /**
     * 不为空时代表节点
     */
    public List<CodeFormatListNode> leaf;

    public String a;
    public Object v;

    public CodeFormatListNode patent;
}
