/*
 * Plain data holder for a book: name, url, text, reading state and index.
 */
package cn.nr19.mbrowser.frame.function.read.read1;

import cn.nr19.mbrowser.frame.function.read.ReadState;

public class Read1Book {
    public String name;
    public String url;
    public String text;
    public ReadState state;
    public int index;
}
