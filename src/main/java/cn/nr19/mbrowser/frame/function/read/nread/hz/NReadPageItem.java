/*
 * One laid-out reader page holding its rows, its number within the chapter, the chapter it belongs
 * to, and a read state.
 */
package cn.nr19.mbrowser.frame.function.read.nread.hz;

import cn.nr19.mbrowser.frame.function.read.ReadState;

import java.util.ArrayList;
import java.util.List;

/**
 * 阅读器：一页。id 为章内页序号，chapterId 为所在章节
 */
public class NReadPageItem {
    public int id;
    public int chapterId;
    public ReadState state;
    public List<NReadPageRowItem> row = new ArrayList<>();
}
