/*
 * Serializable tree node for one extraction result. It holds the sign, name and rule copied from
 * an extraction item, the extracted text in word, the list index in position, and child results in
 * node.
 */
package cn.nr19.mbrowser.core.net.nex;

import java.io.Serializable;
import java.util.List;

/**
 * 保存提取项
 *
 * {@link cn.nr19.mbrowser.core.net.nex.jx.NexItem}
 */

public class NexResultItem implements Serializable {

    public String   sign;       //标识
    public String   name;       //标题
    public int      position;   //列表在列表数据中的位置
    public String   rule;       //规则
    public String   word;       //结果

    public List<NexResultItem> node; //子节点


    public NexResultItem(){

    }

    /**
     * Sets only sign, rule and word, so name and node stay null and position stays 0.
     */
    public NexResultItem(String s,String ru,String word){
        this.sign = s; this.rule = ru; this.word = word;
    }

    private void initListSign(){
        NexResultItem ite = new NexResultItem();
        ite.sign = "list";
    }

}
