/*
 * Serializable batch search setup: an aggregation type plus its ordered engine entries, kept as
 * JSON.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchSearchItem implements Serializable {

    // 0页面聚合
    // 1数据聚合
    public int type;

    public List<BatchSearchEngineItem> item = new ArrayList<>();

}
