/*
 * Routes a submitted search to a page loader. Text that begins with m: or looks like a link is
 * loaded directly. Otherwise the engine's type selects a web template, msou, batch search or qn
 * loader, and each one gets a PageHost holding the keyword.
 */
package cn.nr19.mbrowser.ui.main.search.index;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.fun.qz.core.QItem;
import cn.nr19.mbrowser.fun.qz.core.QUtils;
import cn.nr19.mbrowser.fun.qz.en.QnHost;
import cn.nr19.mbrowser.sql.EngineSql;
import cn.nr19.mbrowser.sql.QSql;
import cn.nr19.mbrowser.ui.page.core.PageHost;
import cn.nr19.mbrowser.ui.page.core.PageUtils;
import cn.nr19.u.utils.UUrl;

import org.litepal.LitePal;

public class SearchUtils {

    public static void search(EngineSql es,String key) {
        PageHost pageHost = new PageHost();
        pageHost.keyword = key;
        // A direct load ends the search, so the engine is not used.
        if (load_url(key))
            return;
        // Types other than 2 to 5 load nothing.
        switch (es.getType()) {
            case 2:
                load_web(es, pageHost);
                break;
            case 3:
                load_msou(es, pageHost);
                break;
            case 4:
                load_batchsearch(es, pageHost);
                break;
            case 5:
                load_qn(es, pageHost);
                break;
        }
    }

    /**
     * 加载拉链接
     * 搜索时是否直接加载某些链接
     */
    private static boolean load_url(String key) {
        // m: needs at least one character after it, so "m:" alone goes on to the URL check.
        if (key.length() >2 && key.substring(0, 2).equals("m:")) {
            MFn.loadUrl(key,false);
            return true;
        } else if ( UUrl.isUrl(key) ){
            MFn.loadUrl(
                    M.newUrl(key,null)
                    ,false);
            return true;
        }
        return false;
    }

    private static void load_msou(EngineSql es,PageHost pageHost) {
        PageUtils.load_msou(es,pageHost );
    }

    private static void load_qn(EngineSql es, PageHost pageHost) {
        // The qn engine is found through es.valueId; with no such row, a message names the engine
        // and nothing loads.
        QSql qSql = LitePal.find(QSql.class,es.valueId);
        if (qSql == null) {
            M.out2("找不到引擎："+es.getName());
            return;
        }
        QItem qItem = QUtils.tQSql2QItem(qSql);
        QnHost qnHost = new QnHost();
        // Only the keyword is carried from pageHost into the new QnHost.
        qnHost.keyword = pageHost.keyword;
        PageUtils.load_qn(qItem,qItem.ine,qnHost);
    }

    private static void load_web(EngineSql e,PageHost host) {
        String web = e.getValue();
        if (web!=null) {
            // Every "%key%" or "%s" (the mark 添加网页引擎 names) is replaced by the keyword, e.g.
            // "s?q=%s" with "cat" gives "s?q=cat". A null template loads nothing.
            PageUtils.load_web(web.replace("%key%",host.keyword).replace("%s",host.keyword),host);
        }
    }

    private static void load_batchsearch(EngineSql es, PageHost pageHost) {
        PageUtils.load_batchsearch(es,pageHost);
    }

}
