/*
 * One parsed JSON or HTML node: key, value, opening and closing text, parent link, and children
 * list.
 */
package cn.nr19.mbrowser.fun.CodeFormat;

import android.text.SpannableString;

import java.util.List;

public class CodeFormatListNode {
    public String a; //键名
    public Object v; //值
    public SpannableString text;
    public SpannableString endText;
    public CodeFormatListNode patent;
    public List<CodeFormatListNode> leaf;
}
