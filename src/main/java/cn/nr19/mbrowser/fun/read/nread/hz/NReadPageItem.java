/*
 * One laid-out page: its rows of text, the ids tying it to a chapter and book, and a read state
 * that defaults to complete.
 */
package cn.nr19.mbrowser.fun.read.nread.hz;

import cn.nr19.mbrowser.fun.read.ReadState;

import java.util.ArrayList;
import java.util.List;

public class NReadPageItem {

    /** 阅读状态 **/
    public ReadState state = ReadState.complete;
    /**列表**/
    public List<NReadPageRowItem> row = new ArrayList<>();
    /** id **/
    public int id;
    /** 章节id **/
    public int chapterId;
    /** 书籍Id **/
    public int bookId;
}
