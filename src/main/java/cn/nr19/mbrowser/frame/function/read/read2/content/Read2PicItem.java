/*
 * Image entry with its url, width and height.
 */
package cn.nr19.mbrowser.frame.function.read.read2.content;

public class Read2PicItem {
    public String url;

    public int width;
    public int height;
}
