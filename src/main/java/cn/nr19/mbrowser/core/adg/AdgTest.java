/*
 * A console entry point that sets up the filter and adds one element-hiding rule. It then asks
 * Adg.eqHideElementRule for a sample page URL and logs the list size, or "null" when the call
 * returns null.
 */
package cn.nr19.mbrowser.core.adg;

import cn.nr19.mbrowser.App;

import java.util.List;

/**
 * 过滤规则测试
 */
public class AdgTest {

    public static void main(String[] args) {

        Adg.inin2();

        //添加过滤规则
        AdgPut.addRule("http*://##div.broadcastMe > div.broadcastMe-list.top-box");
        Adg.ininRuleCount();
        //重置过滤器规则大小
        Adg.ruleSize = 0;
        Adg.pRuleSize( Adg.nEt );
        //查询页面的元素隐藏规则
        List<AdgItem> list = Adg.eqHideElementRule( "https://1111.baidu.com/myjs/");
        if( list == null ) {
            App.log("null");
        } else App.log("c-b-n",list.size());
    }

}
