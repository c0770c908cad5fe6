/*
 * Aggregated search definition that is stored as JSON in an engine's value: a mode flag plus the
 * chosen engine entries.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 聚合搜索条目
 */
public class BatchSearchItem implements Serializable {
    public int type;    // 0 页面聚合   1 数据聚合
    public List<BatchSearchEngineItem> item = new ArrayList<>();
}
