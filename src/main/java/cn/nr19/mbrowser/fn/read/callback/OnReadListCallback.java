/*
 * Receives a loaded chapter list or an error message, tagged with a round number.
 */
package cn.nr19.mbrowser.fn.read.callback;

import cn.nr19.mbrowser.fn.read.view_chapter.ChapterListItem;

import java.util.List;

public interface OnReadListCallback {
    void complete(int round, List<ChapterListItem> list);

    void fail(int round,String errmsg);
}
