/*
 * One engine chosen for an aggregated search: type 5 entries fill qnId, type 2 entries fill url.
 */
package cn.nr19.mbrowser.ui.page.batchsearch.setup;

import java.io.Serializable;

/**
 * 聚合搜索中的单个引擎
 */
public class BatchSearchEngineItem implements Serializable {
    public int qnId;
    public String url;
    public int type;
    public String name;
    public int id;
}
