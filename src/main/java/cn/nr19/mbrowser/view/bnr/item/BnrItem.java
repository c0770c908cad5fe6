package cn.nr19.mbrowser.view.bnr.item;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;

public class BnrItem extends LitePalSupport {

    /**
     * After a query this holds the row id; BnrUtils passes it to assignBaseObjId to update that
     * row.
     */
    public int id;

    /**
     * 作者
     */
    public String author;

    /**
     * 轻站名称
     */
    public String name;

    /**
     * 轻站简介
     */
    public String info;

    /**
     * 标识 MD5
     */
    public String sign;


    /**
     * 版本号
     */
    public int version;

    /**
     * 内置基础规则
     */
    public List<String> fns;

    public int core;

    /**
     * keys starts as an empty list, while fns stays null until set.
     */
    public List<String> keys = new ArrayList<>();


    /**
     * stop
     * true = 接下来的规则停止执行
     * false = 继续执行 (默认)
     */
    public boolean stop;

    /**
     * 挖掘深度
     */
    public int z;


}
