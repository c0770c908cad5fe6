/*
 * One serializable batch search entry: a website URL or a qnId, with name, type and id.
 */
package cn.nr19.mbrowser.frame.function.batchsearch.setup;

import java.io.Serializable;

public class BatchSearchEngineItem implements Serializable {

    public int qnId;

    public String url;

    public String name;

    public int type; // 5 轻站 2网站

    public int id;

}
