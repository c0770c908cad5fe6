/*
 * Parses Adblock Plus filter lines into AdRuleItem lists and matches requests and pages against
 * them. addRule routes each line by its syntax. Element-hiding lines ('##' and its '##&' and '##%'
 * forms) go to the element lists, and '#@#' lines go to the element exceptions. '@@' lines become
 * request exceptions, and '!' comment lines are dropped. Every other line passes through pItem and
 * lands in one of four blocking lists, chosen by its domain= and resource-type options. pUrl
 * builds the UrlItem that eqResb, which checks exceptions, and eqRes, which returns the first
 * blocking rule that matches, both take. The lists are plain shared ArrayLists that addRule fills
 * and clear empties; getHideElementRule reads them from a new thread.
 */
package cn.nr19.mbrowser.fun.abp;

import cn.m.cn.Fun;
import cn.nr19.browser.app.m.M;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;

import java.util.ArrayList;
import java.util.List;

public class AbpHelper {

    //block
    protected List<AdRuleItem> nRes = new ArrayList<>();
    /**
     * Domain-free rules that carry a resource-type option; eqRes tests them last.
     */
    protected List<AdRuleItem> nResG = new ArrayList<>();
    /**
     * One entry per included domain of a domain= list, each holding that single name and matched
     * by exact equality with the page domain.
     */
    protected List<AdRuleItem> nResDomain = new ArrayList<>();
    /**
     * One copy holding all "~" domains joined by "|", matching every page except those.
     */
    protected List<AdRuleItem> nResNoDomain = new ArrayList<>();
    //allow
    protected List<AdRuleItem> nResb = new ArrayList<>();
    //elem en css
    protected List<AdRuleItem> nEn = new ArrayList<>();
    /**
     * Hiding rules with a pattern before '##', reported only for pages whose text matches it; nEn
     * holds the ones without a pattern, reported for every page.
     */
    protected List<AdRuleItem> nEns = new ArrayList<>();
    //elem en ban
    protected List<AdRuleItem> nEnb = new ArrayList<>();
    //elem js
    protected List<AdRuleItem> nEnjq = new ArrayList<>();
    //elem remove script rule
    protected List<AdRuleItem> nEny = new ArrayList<>();

    protected void clear() {
        nRes.clear();
        nResG.clear();
        nResDomain.clear();
        nResNoDomain.clear();

        nResb.clear();

        nEn.clear();
        nEns.clear();
        nEnb.clear();
        nEnjq.clear();
        nEny.clear();
    }

    public int getRuleSize(){
        // Counts only blocking request rules; exceptions and element rules are left out.
        return nRes.size() + nResDomain.size() + nResG.size() +nResNoDomain.size();
    }

    /**
     * True when any '@@' rule matches the request; a rule with domain= must also pass eqDomain
     * against the page domain, which handles '|' lists and '~' negation.
     */
    public boolean eqResb(String urlkey, UrlItem item) {
        for (AdRuleItem bb : nResb) {
            if (!J.empty2(bb.domain)) {
                if (
                    eqDomain(item.domain, bb.domain) && matchesItem(item, bb)
                ) return true;
                continue;
            }
            if (
                matchesItem(item, bb)
            ) return true;
        }
        return false;
    }

    public AdRuleItem eqRes(String urlkey, UrlItem item) {
        if (nRes == null || nResb == null) return null;
        // 首先检查普通规则
        for (AdRuleItem b : nRes) {
            // nRes rules are matched against the urlkey argument, while the other three lists
            // match item.t, the URL held in the UrlItem.
            if (matchesRule(urlkey, b)) {
                return b;
            }
        }
        // 然后检查特定域名的规则
        for (AdRuleItem b : nResDomain) {
            if (b.domain.equals(item.domain)) {
                if (matchesItem(item, b)) {
                    return b;
                }
            }
        }
        // 接着检查排除特定域名的规则
        for (AdRuleItem b : nResNoDomain) {
            // Wrapping both sides in '|' turns this into a whole-name test: page 'b.com' against
            // excluded 'ab.com|c.com' checks whether '|ab.com|c.com|' contains '|b.com|'. It does
            // not, so the rule still applies.
            if (!("|" + b.domain + "|").contains("|" + item.domain + "|")) {
                if (matchesItem(item, b)) {
                    return b;
                }
            }
        }
        // 最后检查通用规则
        for (AdRuleItem b : nResG) {
            if (matchesItem(item, b)) {
                return b;
            }
        }
        return null;
    }

    private boolean matchesRule(String urlkey, AdRuleItem rule) {
        // Non-regex rules need only a substring hit; abs is consulted only on the MiniRegex2 path.
        if (!rule.regx) {
            return urlkey.contains(rule.url);
        } else {
            return MiniRegex2.parser(urlkey, rule.url, rule.abs);
        }
    }

    private boolean matchesItem(UrlItem item, AdRuleItem rule) {
        return matchesType(rule, item) && matchesRule(item.t, rule);
    }

    /**
     * Only the first set flag counts, in the order script, stylesheet, image, media, object. An
     * object rule never matches here, and a rule with no flag matches any extension.
     */
    private boolean matchesType(AdRuleItem r, UrlItem item) {
        if (r.script) {
            return J.eq(item.ext, "js");
        } else if (r.stylesheet) {
            return J.eq(item.ext, "css");
        } else if (r.image) {
            return UUrl.isImage后缀(item.ext);
        } else if (r.media) {
            return UUrl.isVideoHz(item.ext);
        } else if (r.object) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * 判断是否匹配
     * @param urlD 请求的域名
     * @param ruleD 规则中的域名
     * @return
     */
    private boolean eqDomain(String urlD, String ruleD) {
        // 支持多个域名
        if (ruleD.contains("|")) {
            // A rule domain like "a.com|b.com" matches if any part matches.
            String[] arr = ruleD.split("\\|");
            for (String s1 : arr) {
                // Empty parts from doubled or trailing '|' are skipped, since substring(0, 1)
                // below would throw on an empty string.
                if (!s1.isEmpty() && eqDomain(urlD, s1)) {
                    return true;
                }
            }
            return false;
        }
        //例外 这里在屏蔽网址机制 未来的例外可以写到这里
        if (ruleD.substring(0, 1).equals("~")) {
            // '~x' matches every page except x.
            return !urlD.equals(ruleD.substring(1));
        }
        return urlD.equals(ruleD);
    }

    /**
     * 添加规则
     * @param sign
     * @param rule
     */
    protected void addRule(int sign, String rule) {
        if (J.empty2(rule)) return;
        // Short lines are dropped, which also leaves substring(0, 2) below enough characters.
        if (rule.length() < 3) return;
        //元素屏蔽 等号循环网址得解析
        if (rule.contains("##")) {
            pEn(sign, rule);
            return;
        }
        //元素例外
        if (rule.contains("#@#")) {
            AdRuleItem ruleItem = pEnRule(sign, UText.Left(rule, "#@#"), UText.Right(rule, "#@#"));
            if (ruleItem != null) {
                //添加到正则器
                ruleItem.rule = rule;
                nEnb.add(ruleItem);
            }
            return;
        }
        // Exceptions reuse pItem. One with an unsupported request-type option (null) is dropped,
        // and one left without a pattern is not stored.
        if (rule.substring(0, 2).equals("@@")) { //例外
            AdRuleItem rulb = pItem(rule.substring(2), null);
            if (rulb == null) return;
            rulb.rule = rule;

            if (!J.empty2(rulb.url))
                nResb.add(rulb);
            return;
        }

        // '!' starts a comment line.
        if (rule.substring(0, 1).equals( "!")) return;

        //普通屏蔽
        addResRule(sign, rule);
    }

    /**
     * 解析规则
     * @param rule
     * @return
     */
    private AdRuleItem pItem(String rule, AdRuleItem ruleItem) {
        if (ruleItem == null) ruleItem = new AdRuleItem();
        if (J.empty2(rule) || rule.length() < 3) return ruleItem;

        // Computed on the whole line, $ options included, before the options are cut off.
        ruleItem.regx = rule.contains("*") || rule.contains("^");
        if (rule.substring(0, 2).equals("||")) {
            ruleItem.url = rule.substring(2);
            ruleItem.abs = false;
        } else if (rule.substring(0, 1).equals("|")) {
            ruleItem.abs = true;
            ruleItem.url = rule.substring(1);
        } else {
            ruleItem.abs = false;
            ruleItem.url = rule;
        }

        //过滤 $
        if (ruleItem.url.contains("$")) {
            // Everything after '$' is the option string, and everything after 'domain=' is the
            // domain list, e.g. '/ad.js$script,domain=a.com|~b.com' gives url '/ad.js', domain
            // 'a.com|~b.com' and options 'script,'.
            String right = UText.Right(ruleItem.url, "$");
            ruleItem.url = UText.Left(ruleItem.url, "$");
            if (right.contains("domain=")) {
                ruleItem.domain = UText.Right(right, "domain=");
                right = UText.Left(right, "domain=");
            }

            // A rule naming any of these request types is returned as null and never stored.
            String[] limit = new String[]{
                    "xmlhttprequest",
                    "subdocument",
                    "other",
                    "websocket",
                    "popup",
                    "webrtc",
            };

            for (String s : limit) {
                if (right.contains(s)) {
                    return null;
                }
            }
            // Several flags can be set together, but matchesType honours only the first in its
            // fixed order.
            if (right.contains("script")) {
                ruleItem.script = true; // js
            }
            if (right.contains("image")) {
                ruleItem.image = true; //图片
            }
            if (right.contains("stylesheet")) {
                ruleItem.stylesheet = true; //css
            }
            if (right.contains("media")) {
                ruleItem.media = true; //媒体
            }
            if (right.contains("object") || right.contains("object-subrequest")) {
                ruleItem.object = true; //插件
            }
        }
        //添加到正则器
        return ruleItem;
    }

    //加入到规则中
    private void addResRule(int sign, String rule) {
        AdRuleItem ruleItem = pItem(rule, null);
        if (ruleItem == null) return;
        ruleItem.rule = rule;
        ruleItem.sign = sign;

        // Each non-negated domain gets its own copy in nResDomain, while negated ones are
        // collected into excluded. E.g. 'a.com|b.com|~c.com' yields copies for a.com and b.com,
        // and the c.com exclusion is dropped because an included domain exists.
        if (ruleItem.domain != null) {
            //如果有域名限制
            String t = ruleItem.domain + "|";
            String excluded = "";
            boolean included = false;
            for (String b1 : t.split("\\|")) {
                // Parts under three characters, including empty ones, are skipped.
                if (b1.length() < 3) continue;
                if (b1.substring(0, 1).equals("~")) {
                    //黑名单规则
                    excluded = excluded.isEmpty() ? b1.substring(1) : excluded + "|" + b1.substring(1);
                    continue;
                }
                included = true;
                AdRuleItem clone = Fun.clone(ruleItem);
                // A null from Fun.clone skips that domain.
                if (clone == null) continue;
                clone.domain = b1;
                nResDomain.add(clone);

            }
            // Excluded domains only apply when no domain is included; one copy holds them all.
            if (!included && !excluded.isEmpty()) {
                AdRuleItem clone = Fun.clone(ruleItem);
                if (clone != null) {
                    clone.domain = excluded;
                    nResNoDomain.add(clone);
                }
            }
        } else {

            //如果是 JS 图片 媒体 这类特殊得就用 另外得一分类
            //这样有利于加速
            if (ruleItem.image || ruleItem.script || ruleItem.media || ruleItem.object || ruleItem.stylesheet) {
                // Rules without domain= go here when they carry a type option, otherwise to nRes.
                nResG.add(ruleItem);
            } else {
                nRes.add(ruleItem);
            }
        }
    }

    //元素规则

    /**
     * 隐藏元素
     */
    private void pEn(int sign, String rule) {
        //元素移除 js
        if (rule.contains("##&")) {
            // The selector or script after the marker becomes v, and the text before it becomes
            // the URL pattern.
            AdRuleItem rulb = pEnRule(sign, UText.Left(rule, "##&"), UText.Right(rule, "##&"));
            if (rulb != null) {
                rulb.rule = rule;
                nEnjq.add(rulb);
            }
            return;
        }
        //脚本规则
        if (rule.contains("##%")) {
            AdRuleItem rulb = pEnRule(sign, UText.Left(rule, "##%"), UText.Right(rule, "##%"));
            if (rulb != null) {
                rulb.rule = rule;
                nEny.add(rulb);
            }
            return;
        }
        //css 模式匹配
        if (rule.contains("##")) {
            //隐藏元素
            //ext##css-selector
            AdRuleItem rulb = pEnRule(sign, UText.Left(rule, "##"), UText.Right(rule, "##"));
            if (rulb != null) {

                //添加到正则器
                rulb.rule = rule;

                // A rule whose pattern was too short for pItem keeps url unset and also lands in
                // nEn.
                if (J.empty(rulb.url)) {
                    nEn.add(rulb);
                } else {
                    nEns.add(rulb);
                }
            }
        }
    }

    /**
     * 解析元素规则
     * @param url 域名
     * @param js
     * @return
     */
    private AdRuleItem pEnRule(int sign, String url, String js) {
        if (J.empty2(js)) return null;
        if (js.length() < 2) return null;
        AdRuleItem rulb = new AdRuleItem();
        rulb.sign = sign;
        // A trailing '$B' marker is stripped, e.g. 'div.ad$B' becomes 'div.ad'.
        if (js.substring(js.length() - 2).equals("$B")) {
            // $B
            rulb.v = js.substring(0, js.length() - 2);
        } else {
            rulb.v = js;
        }
        if (!J.empty2(url)) {
            // pItem fills url, abs and domain into this same item, or returns null for an
            // unsupported option.
            return pItem(url, rulb);
        }
        return rulb;
    }

    /**
     * 清理污染数据
     */
    protected void clearWhileEnRule() {
        // Drops from nEn every hiding rule whose selector contains the selector of a URL-less
        // '#@#' exception. This is containment, not equality: exception '.ad' also removes
        // '.adbox'. Exceptions added after this call prune nothing.
        List<AdRuleItem> news = new ArrayList<>();
        List<AdRuleItem> es = new ArrayList<>();
        for (AdRuleItem elemException : nEnb) {
            if (J.empty2(elemException.url))
                es.add(elemException);
        }
        for (AdRuleItem item : nEn) {
            boolean has = false;
            for (AdRuleItem e : es) {
                has = item.v.contains(e.v);
                if (has) break;
            }
            if (!has) {
                news.add(item);
            }
        }
        nEn.clear();
        nEn.addAll(news);
    }

    /**
     * 分析网址
     * @param url
     * @return
     */
    public static UrlItem pUrl(String url, String pageUrl) {
        UrlItem item = new UrlItem();
        item.t = url;
        // domain comes from the page URL, and host and host_domain from the request URL; rule
        // domains are compared against the page.
        item.domain = UUrl.getDomainName(pageUrl);
        item.host = UUrl.getHost(url);
        item.host_domain = UUrl.getDomainName(url);
        item.ext = UUrl.getFileExt(url);
        return item;
    }

    /**
     * 调用正则检查 元素规则必须经过自定义得正则规则进行还原
     *
     * @param code 网址
     * @param listener 检查到的规则
     */
    public void getHideElementRule(String code, OnEqAdItemCompleteListener listener) {
        if (nEns == null) return;
        // listener.e runs on this new thread, once per nEns rule whose pattern matches code, then
        // once for every nEn rule.
        new Thread(() -> {
            for (int i = 0; i < nEns.size(); i++) {
                AdRuleItem item = nEns.get(i);
                boolean b = MiniRegex2.parser(code, item.url, item.abs);
                if (b) {
                    listener.e(item);
                }
            }
            //元素
            for (int i = 0; i < nEn.size(); i++) {
                AdRuleItem item = nEn.get(i);
                listener.e(item);
            }
        }).start();
    }


    /**
     * 删除一条规则由Android:: 单纯删除
     *
     * @param item
     * @return
     */
    public boolean delResRule(AdRuleItem item) {
        // Searches the list addResRule would have chosen, using the same domain and type tests.
        // Domain rules are matched by their rule text, so every per-domain copy and the exclusion
        // copy of one filter line go together.
        if (!J.empty2(item.domain)) {
            // nResDomain 指定域名的规则
            if (item.rule.equals("~domain")) {
                for (AdRuleItem b : nResDomain) {
                    if (b.rule.equals(item.rule)) {
                        return nResDomain.remove(b);
                    }
                }
            } else {
                boolean removed = false;
                for (int i = nResDomain.size() - 1; i >= 0; i--) {
                    if (nResDomain.get(i).rule.equals(item.rule)) {
                        nResDomain.remove(i);
                        removed = true;
                    }
                }
                for (int i = nResNoDomain.size() - 1; i >= 0; i--) {
                    if (nResNoDomain.get(i).rule.equals(item.rule)) {
                        nResNoDomain.remove(i);
                        removed = true;
                    }
                }
                if (removed) return true;
            }
        } else {
            // AdRuleItem does not override equals, so this is an identity test and item must be
            // the stored instance.
            if (item.script || item.image || item.stylesheet || item.media || item.object) {
                for (AdRuleItem b : nResG) {
                    if (b.equals(item)) {
                        return nResG.remove(item);
                    }
                }
            } else {
                for (AdRuleItem b : nRes) {
                    if (b.equals(item)) {
                        return nRes.remove(item);
                    }
                }
            }
        }
        // Reached when no stored entry matched.
        M.log("未知选项");
        return false;
    }

    public static class UrlItem {
        /**
         * The request URL.
         */
        String t;
        String domain;
        String ext;
        //宿主
        String host;
        //最小独立宿主
        String host_domain;
    }
}
