/*
 * Holds a picture's address and its width and height.
 */
package cn.nr19.mbrowser.fun.read.read2.content;

public class Read2PicItem {

    public String url;
    public int width, height;

}
