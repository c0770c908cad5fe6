/*
 * Stores user rules and rule files with LitePal and deletes them again. addRule skips a rule text
 * already in AdSql, saves it through reRule, then pushes it into the running app's rule cache.
 * delRule uses a rule's sign to tell a database rule (0) from a line of a saved rule file, whose
 * record id the sign holds.
 */
package cn.nr19.mbrowser.fun.abp;

import android.content.Context;
import android.os.Build;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.browser.core.App;
import cn.nr19.mbrowser.sql.AdRuleFileSql;
import cn.nr19.mbrowser.sql.AdSql;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

import java.io.File;
import java.util.regex.Pattern;

import org.litepal.LitePal;

public class AdsUtils {

    public static void addRule(String rule) {
        if (J.empty(rule)) return;
        //判重
        int i = LitePal.where("rule=?", rule).count(AdSql.class);
        if (i > 0) {
            M.echo("记录已存在");
            return;
        }
        AdSql ads = new AdSql();
        reRule(ads, rule);
        //同步到缓存
        if (App.getCtx() != null) {
            App.getCtx().nAbp.addRulel(rule);
        }
    }

    public static void reRule(AdSql adSql, String rule) {
        String[] arr = rule.split("##");
        // The text before '##' becomes host; a rule starting with '##' leaves host unset, and a
        // rule without '##' stores the whole text as host.
        if (!J.empty(arr[0])) {
            adSql.host = arr[0];
        }

        adSql.rule = rule;
        adSql.save();
    }

    /**
     * 元素规则
     * @param abpRule
     */
    public static AdRuleItem getHideElementRule(String abpRule) {
        AdRuleItem item = new AdRuleItem();

        item.v = UText.Right(abpRule, "##");
        item.rule = abpRule;
        item.sign = 0;
        return item;

    }

    /**
     * 新建规则文件
     * @param name 文件名
     * @param code 文件内容
     */
    public static void addRuleFile(Context ctx, String name, String code, String upurl) {
        String path;
        // getDataDir exists only from API 24; older devices use the files directory.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            path = ctx.getDataDir().getPath() + "/AdRule";

        } else {
            path = ctx.getFilesDir().getPath() + "/AdRule";

        }
        UFile.addDir(path);
        UFile.outTextFile(path, name, code);
        AdRuleFileSql ads = new AdRuleFileSql();
        ads.name = name;
        ads.path = path + "/" + name;
        ads.uptime = System.currentTimeMillis();
        ads.md5 = Fun.getMD5(code);
        // Stores the character count, not the byte size.
        ads.size = code.length();
        ads.upurl = upurl;
        ads.save();
    }

    /**
     * 删除一条规则
     * @param item
     */
    public static boolean delRule(AdRuleItem item) {
        // 0 为数据库的规则
        if (item.sign == 0) {
            LitePal.deleteAll(AdSql.class, "rule=?", item.rule);
            return true;
        } else {
            // For file rules, sign is the AdRuleFileSql record id.
            AdRuleFileSql f = LitePal.find(AdRuleFileSql.class, item.sign);
            if (f == null) {
                M.echo("删除失败，找不到记录");
                return false;
            }
            String text = UFile.getFile2String(f.path);
            if (J.empty(text)) {
                M.echo("??? 删除失败，内容找不到了。");
                return false;
            }
            // Removes every line that is the rule text, with the blanks around it that Abp.up trims.
            text = text.replaceAll("(?m)^[ \\t]*" + Pattern.quote(item.rule) + "[ \\t]*$", "");

            // The edited text overwrites the whole file at its stored path.
            return UFile.save_text(new File(f.path), text);
        }
    }

}
