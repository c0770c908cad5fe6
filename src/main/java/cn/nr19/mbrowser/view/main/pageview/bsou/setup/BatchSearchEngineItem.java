package cn.nr19.mbrowser.view.main.pageview.bsou.setup;

import java.io.Serializable;

/**
 * One chosen engine. type is copied from the source engine and is only 5 or 2; value holds that
 * engine's url.
 */
public class BatchSearchEngineItem implements Serializable {

    /**
     * 值 (与 type 关联）
     */
    public String value;

    /**
     * 引擎名称
     */
    public String name;

    /**
     * 引擎类型
     */
    public int type;

    /**
     * 引擎id
     */
    public int id;

}
