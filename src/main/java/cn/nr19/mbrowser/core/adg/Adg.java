/*
 * Turns stored adblock rule lines into AdgItem objects and keeps them in three static AdgSort
 * groups, which hasAd and getHideElementRule read on each lookup. inin reads the enable setting
 * and either calls inin2 or drops every group. inin2 walks the local rules (id 0) and then each
 * rule file, passing each enabled line through parse and put, and assigns the new groups only at
 * the end. parse may yield several items for one line, one per listed host. put picks the group
 * and the bucket within it from et, uriWhile, uriType and uripvType, and ruleSize is found by
 * counting the groups' public fields reflectively.
 */
package cn.nr19.mbrowser.core.adg;

import cn.nr19.mbrowser.core.adg.uri.AdgDExt;
import cn.nr19.mbrowser.core.adg.uri.AdgDLenght;
import cn.nr19.mbrowser.core.adg.uri.AdgPv;
import cn.nr19.mbrowser.core.adg.uri.AdgSort;
import cn.nr19.mbrowser.core.adg.uri.AdgUriUtils;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 广告拦截（adblock 规则）
 * 规则文本由 AdgPut 保存（本地自定义规则 id 0 与各规则文件），这里把启用中的规则解析为 AdgItem，
 * 按 AdgSort 分组：nAdg 拦截规则，nWhite 白名单（@@），nEt 元素隐藏规则（##）；匹配由 AdgEqUtils 完成。
 */
public class Adg {

    // 是否启用拦截
    public static boolean enable;

    // 规则数，-1 为统计中
    public static int ruleSize;

    /**
     * Blocking rules, checked first by hasAd.
     */
    public static AdgSort nAdg;
    /**
     * Allow rules (@@); a match here cancels a hit in nAdg.
     */
    public static AdgSort nWhite;
    /**
     * Element-hiding rules (##), read by getHideElementRule.
     */
    public static AdgSort nEt;

    // 已加载的全部规则（按网站查看规则用）
    private static List<AdgItem> nAll = new ArrayList<>();

    /**
     * 按设置初始化：启用时加载全部规则，否则清空
     */
    public static void inin() {
        // Defaults to enabled when the setting is absent.
        enable = MSetupUtils.get(MSetupNames.enableAdg, true);
        if (enable) {
            inin2();
        } else {
            // With the groups null, hasAd and getHideElementRule return null and add does nothing.
            nAdg = null;
            nWhite = null;
            nEt = null;
            nAll = new ArrayList<>();
            ruleSize = 0;
        }
    }

    /**
     * 从规则文件加载全部启用中的规则
     */
    public static synchronized void inin2() {
        // -1 marks loading; ininRuleCount sets the real count at the end.
        ruleSize = -1;
        // New local groups are filled and the static fields are assigned only after every file is
        // read, so readers keep using the old groups until the full set is ready.
        AdgSort adg = new AdgSort();
        AdgSort white = new AdgSort();
        AdgSort et = new AdgSort();
        List<AdgItem> all = new ArrayList<>();

        List<Integer> ids = new ArrayList<>();
        // Id 0, the local rules, is loaded before each file id.
        ids.add(0);
        for (AdgFileItem f : AdgPut.getFileList()) ids.add(f.id);
        for (int id : ids) {
            // Each enabled line may yield several items; each one goes into nAll and into its
            // group.
            AdgPut.getAdgRuleList(id, item -> {
                for (AdgItem i : parse(item.id, item.regO)) {
                    all.add(i);
                    put(i, adg, white, et);
                }
            });
        }

        nAdg = adg;
        nWhite = white;
        nEt = et;
        nAll = all;
        ininRuleCount();
    }

    /**
     * 加入一条规则（已加载时立即生效）
     */
    public static void add(int id, String rule) {
        // Before any load, or while disabled, nothing is added.
        if (nAdg == null || nWhite == null || nEt == null) return;
        for (AdgItem i : parse(id, rule)) {
            nAll.add(i);
            put(i, nAdg, nWhite, nEt);
        }
        ininRuleCount();
    }

    /**
     * 统计规则数
     */
    public static void ininRuleCount() {
        ruleSize = -1;
        // Counts every list reachable through the public fields of the three groups; see count.
        int size = count(nAdg) + count(nWhite) + count(nEt);
        ruleSize = size;
    }

    public static int getRuleSize() {
        return ruleSize;
    }

    /**
     * 把 AdgSort 内的规则数加入 ruleSize
     */
    public static void pRuleSize(AdgSort sort) {
        ruleSize += count(sort);
    }

    /**
     * 资源是否为广告
     * @param url 资源地址
     * @param pageUrl 所在网页地址
     * @return 命中的规则，不是广告时为 null
     */
    public static AdgItem hasAd(String url, String pageUrl) {
        // Returns null at once when blocking is off, the rules are not loaded, or url is null or
        // empty.
        if (!enable || nAdg == null || J.empty(url)) return null;
        AdgResItem res = getResItem(url, pageUrl);
        AdgItem item;
        try {
            // A hit in nAdg counts only when no allow rule in nWhite matches the same resource.
            item = AdgEqUtils.eq(nAdg, res);
            if (item != null && AdgEqUtils.eq(nWhite, res) != null) item = null;
        } catch (Exception e) {
            // Any matching error is logged and treated as not an ad.
            e.printStackTrace();
            item = null;
        }
        return item;
    }

    public static AdgItem eqAd(String url, String pageUrl) {
        return hasAd(url, pageUrl);
    }

    /**
     * 网页的元素隐藏规则，未启用时为 null
     */
    public static List<AdgItem> getHideElementRule(String pageUrl) {
        if (!enable || nEt == null || J.empty(pageUrl)) return null;
        try {
            // The page URL is passed as both resource and page, so the resource host is the page
            // host.
            return AdgEqUtils.getEtRule(nEt, getResItem(pageUrl, pageUrl));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static List<AdgItem> eqHideElementRule(String pageUrl) {
        return getHideElementRule(pageUrl);
    }

    /**
     * 与该域名相关的规则
     */
    public static List<AdgItem> getList(String domain) {
        List<AdgItem> list = new ArrayList<>();
        if (J.empty(domain)) return list;
        List<String> has = new ArrayList<>();
        for (AdgItem i : nAll) {
            // Plain substring test on the original rule text, so "ads.com" also matches rules for
            // "badads.com".
            if (i.regO != null && i.regO.contains(domain)) {
                // One rule with several hosts becomes several items with the same id and text;
                // this key keeps only the first of them.
                String key = i.id + "\n" + i.regO;
                if (has.contains(key)) continue;
                has.add(key);
                list.add(i);
            }
        }
        return list;
    }

    /* 规则解析 ################################ */

    /**
     * 解析一条规则文本，一条规则含多个域名时得到多个 AdgItem（regO 相同）
     */
    public static List<AdgItem> parse(int id, String line) {
        List<AdgItem> list = new ArrayList<>();
        if (line == null) return list;
        String rule = line.trim();
        // Skips blank lines, comments (!), section headers ([) and lines starting with a single #;
        // a line starting with ## still goes on as a generic hiding rule.
        if (rule.isEmpty() || rule.startsWith("!") || rule.startsWith("[") || (rule.startsWith("#") && !rule.startsWith("##"))) return list;

        // 元素隐藏 domain##selector
        if (rule.contains("#@#") || rule.contains("#?#") || rule.contains("#$#")) return list;
        // "a.com,~b.com##.ad" gives one item for a.com with et ".ad"; the ~b.com entry is skipped
        // and not stored in any form.
        int h = rule.indexOf("##");
        if (h >= 0) {
            String et = rule.substring(h + 2).trim();
            if (et.isEmpty()) return list;
            String ds = rule.substring(0, h).trim();
            // With no host part the rule applies to every page, and no host is set on the item.
            if (ds.isEmpty()) {
                AdgItem item = newItem(id, line);
                item.et = et;
                item.etType = 1;
                list.add(item);
                return list;
            }
            for (String d : ds.split(",")) {
                d = d.trim();
                if (d.isEmpty() || d.startsWith("~")) continue;
                AdgItem item = newItem(id, line);
                item.et = et;
                item.etType = 1;
                // Hosts that setHost rejects are dropped while the others are kept.
                if (setHost(item, d)) list.add(item);
            }
            return list;
        }

        // After the @@ is removed, allow rules are parsed like blocking rules; uriWhile later
        // sends them to nWhite.
        boolean white = rule.startsWith("@@");
        if (white) rule = rule.substring(2);

        // hosts 格式：0.0.0.0 ads.com
        String[] hs = rule.split("\\s+");
        if (hs.length == 2 && hs[0].matches("^(0\\.0\\.0\\.0|127\\.0\\.0\\.1)$")) {
            if (hs[1].equals("localhost") || hs[1].equals("0.0.0.0")) return list;
            rule = "||" + hs[1] + "^";
        } else if (AdgUriUtils.isDoname2(rule)) {
            // 仅一个域名
            rule = "||" + (rule.startsWith(".") ? rule.substring(1) : rule) + "^";
        }

        AdgItem item = newItem(id, line);
        item.uriWhile = white;

        // 选项 $...
        int d = rule.lastIndexOf('$');
        // Options follow the last $, unless the rule is a /regex/ where $ belongs to the pattern;
        // a $ at index 0 is not taken as an option.
        if (d > 0 && !(rule.startsWith("/") && rule.endsWith("/"))) {
            // An unsupported option drops the whole rule, so "ads.js$popup" gives no item.
            if (!setOption(item, rule.substring(d + 1))) return list;
            rule = rule.substring(0, d);
        }
        if (rule.isEmpty()) return list;

        // 正则
        if (rule.length() > 2 && rule.startsWith("/") && rule.endsWith("/")) {
            item.uriType = 6;
            item.uri = rule;
            list.add(item);
            return list;
        }

        // 域名 ||host...
        if (rule.startsWith("||")) {
            String rest = rule.substring(2);
            // The host ends at the first of ^ / : * ? |, and if that is *, the scan continues to
            // the next separator; "||cdn*.ads.com/x" gives host "cdn*.ads.com" and path "/x".
            int e = 0;
            while (e < rest.length() && "^/:*?|".indexOf(rest.charAt(e)) == -1) e++;
            if (e < rest.length() && rest.charAt(e) == '*') {
                // 主机名含通配符
                while (e < rest.length() && "^/:?|".indexOf(rest.charAt(e)) == -1) e++;
            }
            String host = rest.substring(0, e);
            String path = rest.substring(e);
            // A trailing | and a leading ^ are removed, so "||ads.com^" leaves an empty path and
            // matches by host alone.
            if (path.endsWith("|")) path = path.substring(0, path.length() - 1);
            if (path.startsWith("^")) path = path.substring(1);
            if (host.isEmpty()) return list;
            // A wildcard host gets uriType 3 with no domain, which put files under domain2.
            if (host.contains("*")) {
                item.uri = host;
                item.uriType = 3;
                item.domain = null;
            } else if (!setHost(item, host)) {
                return list;
            }
            // A path starting with : gets uripvType 4, one starting with / gets 6 with the slash
            // removed ("/x" becomes "x"), and anything else gets 11.
            if (!path.isEmpty() && !path.equals("*")) {
                if (path.startsWith(":")) {
                    item.uripvType = 4;
                    item.uripv = path;
                } else if (path.startsWith("/")) {
                    item.uripvType = 6;
                    item.uripv = path.substring(1);
                } else {
                    item.uripvType = 11;
                    item.uripv = path;
                }
            }
            list.add(item);
            return list;
        }

        // 开头 |http://...
        if (rule.startsWith("|")) {
            String pv = rule.substring(1);
            if (pv.endsWith("|")) pv = pv.substring(0, pv.length() - 1);
            if (pv.isEmpty()) return list;
            item.uripv = pv;
            item.uripvType = 1;
            list.add(item);
            return list;
        }

        // 网址内任意位置
        String pv = rule;
        if (pv.endsWith("|")) pv = pv.substring(0, pv.length() - 1);
        if (pv.startsWith("*")) pv = pv.substring(1);
        if (pv.endsWith("*")) pv = pv.substring(0, pv.length() - 1);
        if (pv.isEmpty()) return list;
        item.uripv = pv;
        item.uripvType = (pv.contains("*") || pv.contains("^")) ? 2 : 0;
        list.add(item);
        return list;
    }

    private static AdgItem newItem(int id, String line) {
        // Each item from one line gets the same id and trimmed text; AdgPut later matches stored
        // lines by this exact text.
        return new AdgItem(id, line.trim());
    }

    /**
     * 按域名填入 uri / domain；IP 记入 uri。无效时返回 false
     */
    private static boolean setHost(AdgItem item, String host) {
        // A leading dot is ignored, so ".ads.com" and "ads.com" give the same item.
        if (host.startsWith(".")) host = host.substring(1);
        // pDomain's kind picks uriType: kinds 1 and 2 are filled in by pUri, and kind 2 is kept
        // only if pUri sets a domain; kind 7 stores the host without pUri, and any other kind
        // rejects it.
        int type = AdgParserUtils.pDomain(host);
        switch (type) {
            case 1:
                item.uriType = 1;
                item.uri = host;
                AdgParserUtils.pUri(item);
                return true;
            case 2:
                item.uriType = 2;
                item.uri = host;
                AdgParserUtils.pUri(item);
                return item.domain != null;
            case 7:
                item.uriType = 7;
                item.uri = host;
                return true;
            default:
                return false;
        }
    }

    /**
     * 规则选项，含不支持的资源类型（如 popup、document）时返回 false
     */
    private static boolean setOption(AdgItem item, String options) {
        // Options are comma separated; a leading ~ negates one, and v is 1 for a plain resource
        // type and 2 for a negated one.
        for (String o : options.split(",")) {
            o = o.trim();
            boolean not = o.startsWith("~");
            if (not) o = o.substring(1);
            int v = not ? 2 : 1;
            switch (o) {
                case "third-party":
                case "3p":
                    // third-party sets third to 1 and first-party sets it to 2; ~ swaps them, so
                    // ~first-party equals third-party.
                    item.third = not ? 2 : 1;
                    break;
                case "first-party":
                case "1p":
                    item.third = not ? 1 : 2;
                    break;
                case "script":
                    item.script = v;
                    item.enableFileEq = true;
                    break;
                case "image":
                    item.image = v;
                    item.enableFileEq = true;
                    break;
                case "stylesheet":
                case "css":
                    item.css = v;
                    item.enableFileEq = true;
                    break;
                case "other":
                case "media":
                case "object":
                case "xmlhttprequest":
                case "subdocument":
                    item.other = v;
                    item.enableFileEq = true;
                    break;
                case "popup":
                case "document":
                case "elemhide":
                case "generichide":
                case "genericblock":
                case "csp":
                case "redirect":
                case "removeparam":
                    return false;
                default:
                    // Only the first non-empty entry of domain= is kept, with w_domain_type 3, or
                    // 4 when it starts with ~; "domain=a.com|~b.com" stores only a.com with type
                    // 3. Other unknown options are ignored and the rule stays.
                    if (o.startsWith("domain=")) {
                        for (String wd : o.substring(7).split("\\|")) {
                            wd = wd.trim();
                            if (wd.isEmpty()) continue;
                            if (wd.startsWith("~")) {
                                item.w_domain_type = 4;
                                item.w_domain = wd.substring(1);
                            } else {
                                item.w_domain_type = 3;
                                item.w_domain = wd;
                            }
                            break;
                        }
                    }
                    break;
            }
        }
        return true;
    }

    /**
     * 放入对应的分组
     */
    private static void put(AdgItem item, AdgSort adg, AdgSort white, AdgSort et) {
        // Hiding rules go to et by host form: uriType 0 goes to emp, 7 to ip, and other types to
        // et.domain.
        if (item.et != null) {
            if (item.uriType == 0) et.emp.add(item);
            else if (item.uriType == 7) et.ip.add(item);
            else AdgUriUtils.add(item, et.domain);
            return;
        }
        // Other rules go to nWhite or nAdg by the @@ flag and then by uriType; those with no host
        // type are split by uripvType.
        AdgSort s = item.uriWhile ? white : adg;
        switch (item.uriType) {
            case 1:
            case 2:
                AdgUriUtils.add(item, s.domain);
                break;
            case 3:
                s.domain2.add(item);
                break;
            case 6:
                s.regex.add(item);
                break;
            case 7:
                s.ip.add(item);
                break;
            default:
                if (item.uripvType == 1) {
                    s.pv.start.add(item);
                } else if (item.uripvType == 2) {
                    s.pv.or_.add(item);
                } else {
                    s.pv.or.add(item);
                }
                break;
        }
    }

    /**
     * 资源信息
     */
    private static AdgResItem getResItem(String url, String pageUrl) {
        AdgResItem res = new AdgResItem();
        res.resUrl = url;
        // host() lowercases the host; resDomain is its main domain, or empty text for IP hosts.
        res.resSDomain = host(url);
        res.resDomain = domain(res.resSDomain);
        String pv = "";
        int i = url.indexOf("://");
        int start = i == -1 ? 0 : i + 3;
        if (!res.resSDomain.isEmpty()) {
            int j = url.indexOf(res.resSDomain, start);
            if (j != -1) pv = url.substring(j + res.resSDomain.length());
        }
        res.resPv = pv;
        String ext = UUrl.getFileExt(url);
        // The extension is lowercased, and a missing one becomes empty text.
        res.resFileExt = ext == null ? "" : ext.toLowerCase();
        res.webSDomain = host(pageUrl);
        res.webDomain = domain(res.webSDomain);
        // For an IP page host the main domain is empty, so the host itself is used.
        if (res.webDomain.isEmpty()) res.webDomain = res.webSDomain;
        return res;
    }

    private static String host(String url) {
        if (J.empty(url)) return "";
        String h = UUrl.getSonDomain(url);
        return h == null ? "" : h.toLowerCase();
    }

    /**
     * 主域名，IP 时为空文本
     */
    private static String domain(String host) {
        // Hosts of only digits and dots, and any host with a colon, give empty text; otherwise the
        // result is the first entry of getDomainName, or the host when there is none.
        if (host.isEmpty() || host.matches("^[0-9.]+$") || host.contains(":")) return "";
        String[] ds = AdgParserUtils.getDomainName(host);
        if (ds == null || ds[0] == null) return host;
        return ds[0];
    }

    private static int count(Object o) {
        // Counts recursively: a List counts its size, the four group types sum their public
        // fields, and anything else counts 0; two public lists with 3 and 1 items give 4.
        if (o == null) return 0;
        if (o instanceof List) return ((List<?>) o).size();
        if (!(o instanceof AdgSort || o instanceof AdgDLenght || o instanceof AdgDExt || o instanceof AdgPv)) return 0;
        int n = 0;
        for (Field f : o.getClass().getFields()) {
            try {
                n += count(f.get(o));
            } catch (IllegalAccessException ignored) {
            }
        }
        return n;
    }
}
