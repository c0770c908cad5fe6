/*
 * Ad-blocking rule set built from stored site rules and, when the setting is on, rule files. up
 * rebuilds everything, eqRes checks a request, and the add and delete methods change rules one at
 * a time; the methods that change rules are synchronized on this object.
 */
package cn.nr19.mbrowser.fun.abp;

import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.sql.AdRuleFileSql;
import cn.nr19.mbrowser.sql.AdSql;
import cn.nr19.u.utils.UFile;

import org.litepal.LitePal;

/*
    广告规则集：网站规则 (AdSql, sign 0) 与规则文件 (AdRuleFileSql, sign 为文件 id)
*/
public class Abp extends AbpHelper {

    /**
     * 重新读入全部规则；规则文件仅在设置 ad规则文件启用 打开时读入，停用的文件跳过
     */
    public synchronized void up(){
        clear();
        for (AdSql sql : LitePal.findAll(AdSql.class)) {
            // Site rules all go in under sign 0, file rules under the file's id.
            addRule(0, sql.rule);
        }
        if (MSetupUtils.get(MSetupKeys.ad规则文件启用, false)) {
            for (AdRuleFileSql f : LitePal.findAll(AdRuleFileSql.class)) {
                if (f.stop) continue;
                String text = UFile.getFile2String(f.path);
                if (text == null) continue;
                // Each line of the file is one rule, trimmed of surrounding spaces; for files with
                // CRLF endings, trim also drops the trailing carriage return.
                for (String line : text.split("\n")) {
                    addRule(f.id, line.trim());
                }
            }
        }
        clearWhileEnRule();
    }

    // 规则有改动后重新读入
    public void upl(){
        up();
    }

    /**
     * 请求 url (所在页面 pageUrl) 命中的拦截规则；命中例外规则 (@@) 或没有命中时返回 null
     */
    public AdRuleItem eqRes(String url, String pageUrl){
        UrlItem item = pUrl(url, pageUrl);
        // When eqResb matches, the result is null before any block rule is looked up.
        if (eqResb(url, item)) return null;
        return eqRes(url, item);
    }

    // 加入一条网站规则
    public synchronized void addRulel(String rule){
        addRule(0, rule);
    }

    // 从存储与当前规则集中删除
    public synchronized boolean delRule(AdRuleItem item){
        // The in-memory set changes only after deletion from storage succeeds.
        if (!AdsUtils.delRule(item)) return false;
        delResRule(item);
        return true;
    }
}
