/*
 * Reads and writes the adblock rule text files and keeps the list of imported files. Each file id,
 * with 0 for the local rules, owns id.txt with one rule per line and id.stop with the stopped
 * lines, both matched by exact trimmed text. Each change is written to disk first, and then Adg
 * reloads through inin, or through Adg.add for new local lines. getFileList caches the file list
 * on first use and updata serializes it.
 */
package cn.nr19.mbrowser.core.adg;

import cn.nr19.mbrowser.core.AppConfig;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UFile;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 广告拦截规则的保存
 * 规则文件都在 AppConfig.adRulePath 下：本地自定义规则为 0.txt，导入的规则文件为 [id].txt，
 * 文件列表（AdgFileItem）序列化保存为 files，停用的规则按文件记在 [id].stop，一行一条。
 * 改动后 Adg 重新加载。
 */
public class AdgPut {

    /**
     * Loaded once by getFileList; changes go through that list and are saved by updata.
     */
    private static List<AdgFileItem> nFileList;

    private static String dir() {
        // Id and extension are appended with no separator, so adRulePath must end with one to name
        // a directory; null becomes empty text, and the directory is created on each call.
        String d = AppConfig.adRulePath;
        if (d == null) d = "";
        UFile.addDir(d);
        return d;
    }

    private static String ruleFile(int id) {
        return dir() + id + ".txt";
    }

    private static String stopFile(int id) {
        return dir() + id + ".stop";
    }

    /**
     * 规则文件列表
     */
    @SuppressWarnings("unchecked")
    public static synchronized List<AdgFileItem> getFileList() {
        if (nFileList == null) {
            Object o = null;
            String path = dir() + "files";
            if (UFile.has(path)) o = UFile.readSerializableObj(path);
            // Anything other than a List in storage gives an empty list; CopyOnWriteArrayList lets
            // callers iterate while an import adds an entry.
            nFileList = o instanceof List ? new CopyOnWriteArrayList<>((List<AdgFileItem>) o) : new CopyOnWriteArrayList<>();
        }
        return nFileList;
    }

    /**
     * 保存文件列表（修改了列表内的 AdgFileItem 后调用）
     */
    public static synchronized void updata() {
        // Copied to a plain ArrayList before saving, so the stored object does not depend on the
        // concurrent list type.
        UFile.saveSerializableObj(dir() + "files", new ArrayList<>(getFileList()));
    }

    public static AdgFileItem getFileRuleItem(int id) {
        for (AdgFileItem item : getFileList()) {
            if (item.id == id) return item;
        }
        return null;
    }

    /**
     * 导入规则文件
     * @param name 名称
     * @param text 规则文本
     * @param upurl 更新地址，没有为 null
     */
    public static void putFile(String name, String text, String upurl) {
        if (text == null) text = "";
        AdgFileItem item = new AdgFileItem();
        synchronized (AdgPut.class) {
        // The new id is one more than the largest, so the first file gets 1 and id 0 stays free
        // for the local rules; ids 1 and 3 give 4.
        int id = 0;
        for (AdgFileItem f : getFileList()) {
            if (f.id > id) id = f.id;
        }
        item.id = id + 1;
        item.name = name;
        item.upurl = upurl;
        item.md5 = Fun.getMD5(text);
        item.uptime = System.currentTimeMillis();
        // size counts non-blank lines, comments included.
        item.size = getLines(text).size();
        UFile.save_text(new File(ruleFile(item.id)), text);
        getFileList().add(item);
        updata();
        }
        // Reloads outside the lock, after the file and the list are saved.
        Adg.inin();
    }

    /**
     * 下载并导入规则文件
     */
    public static void putNetRule(String url, String name, OnBooleanEvent listener) {
        // The download runs on a new thread, and listener is called on that thread, with false for
        // a null or empty reply.
        new Thread(() -> {
            String text = Net.getHttp(url);
            if (J.empty(text)) {
                if (listener != null) listener.end(false);
                return;
            }
            putFile(name, text, url);
            if (listener != null) listener.end(true);
        }).start();
    }

    /**
     * 删除规则文件；id 0 清空本地自定义规则
     */
    public static void delFile(int id) {
        UFile.del(ruleFile(id));
        UFile.del(stopFile(id));
        // Id 0 has no list entry, so only its files are removed, which empties the local rules.
        if (id != 0) {
            AdgFileItem item = getFileRuleItem(id);
            if (item != null) {
                getFileList().remove(item);
                updata();
            }
        }
        Adg.inin();
    }

    /**
     * 添加本地规则，可为多行
     */
    public static void addRule(String rules) {
        if (J.empty(rules)) return;
        List<String> lines = getRules(0);
        List<String> add = new ArrayList<>();
        // Skips lines already saved or repeated in the input; nothing is written when every line
        // is known.
        for (String r : getLines(rules)) {
            if (!lines.contains(r) && !add.contains(r)) add.add(r);
        }
        if (add.isEmpty()) return;
        lines.addAll(add);
        saveRules(0, lines);
        // Only the new lines are added to the loaded rules, with no full reload.
        for (String r : add) Adg.add(0, r);
    }

    /**
     * 修改规则
     */
    public static void reRule(AdgItem item, String rule) {
        if (item == null || J.empty(rule)) return;
        List<String> lines = getRules(item.id);
        // The rule is found by its exact original text; when it is absent, the new text is
        // appended instead.
        int i = lines.indexOf(item.regO);
        if (i == -1) lines.add(rule.trim());
        else lines.set(i, rule.trim());
        saveRules(item.id, lines);
        item.regO = rule.trim();
        Adg.inin();
    }

    /**
     * 删除规则
     */
    public static void del(AdgItem item) {
        if (item == null) return;
        List<String> lines = getRules(item.id);
        // Removes the line from both the rule and stop files, so no stop entry for it remains.
        if (lines.remove(item.regO)) saveRules(item.id, lines);
        List<String> stops = getStops(item.id);
        if (stops.remove(item.regO)) saveStops(item.id, stops);
        Adg.inin();
    }

    /**
     * 停用规则
     */
    public static void stop(AdgItem item) {
        if (item == null) return;
        List<String> stops = getStops(item.id);
        // Stopping twice writes once; the line stays in the rule file and getAdgRuleList skips it.
        if (!stops.contains(item.regO)) {
            stops.add(item.regO);
            saveStops(item.id, stops);
        }
        Adg.inin();
    }

    /**
     * 启用规则
     */
    public static void resume(AdgItem item) {
        if (item == null) return;
        List<String> stops = getStops(item.id);
        if (stops.remove(item.regO)) saveStops(item.id, stops);
        Adg.inin();
    }

    /**
     * 启用文件内全部规则
     */
    public static void resumeAll(int id) {
        UFile.del(stopFile(id));
        Adg.inin();
    }

    /**
     * 文件内的全部规则：type 1 全部停用，其他 全部删除
     */
    public static void delAdgRuleList(int id, int type) {
        if (type == 1) {
            // Type 1 writes every current line to the stop file and keeps the rules; other types
            // empty the rule file and drop the stops.
            saveStops(id, getRules(id));
        } else {
            saveRules(id, new ArrayList<>());
            UFile.del(stopFile(id));
        }
        Adg.inin();
    }

    /**
     * 停用中的规则
     */
    public static List<AdgItem> getStopAdgRuleList(int id) {
        List<AdgItem> list = new ArrayList<>();
        for (String s : getStops(id)) list.add(new AdgItem(id, s));
        return list;
    }

    /**
     * 逐条取得启用中的规则
     */
    public static void getAdgRuleList(int id, AdgParserUtils.OnGetListener listener) {
        List<String> stops = getStops(id);
        for (String s : getRules(id)) {
            // Comments and section lines are skipped before the stop check; each remaining line
            // that is not stopped is passed on.
            if (s.startsWith("!") || s.startsWith("[")) continue;
            if (stops.contains(s)) continue;
            listener.e(new AdgItem(id, s));
        }
    }

    /* 文件读写 ############################ */

    private static List<String> getRules(int id) {
        String path = ruleFile(id);
        if (!UFile.has(path)) return new ArrayList<>();
        return getLines(UFile.getFile2String(path));
    }

    private static void saveRules(int id, List<String> lines) {
        UFile.save_text(new File(ruleFile(id)), String.join("\n", lines));
    }

    private static List<String> getStops(int id) {
        String path = stopFile(id);
        if (!UFile.has(path)) return new ArrayList<>();
        return getLines(UFile.getFile2String(path));
    }

    private static void saveStops(int id, List<String> lines) {
        UFile.save_text(new File(stopFile(id)), String.join("\n", lines));
    }

    private static List<String> getLines(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        // Splitting on \n and trimming also drops \r from Windows line ends; blank lines are left
        // out.
        for (String s : text.split("\n")) {
            s = s.trim();
            if (!s.isEmpty()) list.add(s);
        }
        return list;
    }
}
