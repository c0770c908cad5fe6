/*
 * A single row of page text with a type, TEXT or NAME, and a flag saying whether the row opens a
 * paragraph.
 */
package cn.nr19.mbrowser.fun.read.nread.hz;

import java.io.Serializable;

public class NReadPageRowItem implements Serializable {

    public static final int TEXT = 0;
    public static final int NAME = 1;

    /** 字符串 类型**/
    public int type;
    /** 文本 **/
    public String text;

    /** 是否是段落开始 **/
    public boolean icSectionStart;

    public NReadPageRowItem(String text, int type) {
        this.text = text;
        this.type = type;
    }

    /**
     * Argument order chooses the flag: this (int, String) form marks a paragraph start, while the
     * (String, int) form leaves it false.
     */
    public NReadPageRowItem(int type, String text) {
        this.icSectionStart = true;
        this.text = text;
        this.type = type;
    }

    public NReadPageRowItem() {
    }
}
