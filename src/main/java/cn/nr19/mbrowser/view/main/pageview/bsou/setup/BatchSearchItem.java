/*
 * Holds one aggregated search's mode and ordered engine list, which the setup dialog stores as
 * Gson JSON.
 */
package cn.nr19.mbrowser.view.main.pageview.bsou.setup;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatchSearchItem implements Serializable {

    /**
     * 聚合方式
     *
     * 0=页面聚合
     * 1=数据聚合
     */
    public int type;

    /**
     * 引擎列表
     */
    public List<BatchSearchEngineItem> item = new ArrayList<>();

}
