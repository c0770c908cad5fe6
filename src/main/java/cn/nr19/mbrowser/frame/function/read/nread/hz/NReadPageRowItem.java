/*
 * One reader page row: type, text and a paragraph-start flag.
 */
package cn.nr19.mbrowser.frame.function.read.nread.hz;

/**
 * 阅读器：一行。icSectionStart 为段落开头
 */
public class NReadPageRowItem {
    public int type;
    public String text;
    public boolean icSectionStart;

    public NReadPageRowItem() {
    }

    public NReadPageRowItem(int type, String text) {
        this.type = type;
        this.text = text;
    }

    /**
     * Same as the other constructor with the arguments swapped; both set only type and text,
     * leaving icSectionStart false.
     */
    public NReadPageRowItem(String text, int type) {
        this.type = type;
        this.text = text;
    }
}
