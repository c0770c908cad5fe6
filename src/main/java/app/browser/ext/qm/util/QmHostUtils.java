/*
 * Manages stored source packages that live as directories under AppInfo.qmPath, each holding a
 * main.json and module files under mou/, with one QmSql database row per package. createFromSource
 * clones a package directory under a fresh sign and records it. buildSourceText reads a package
 * back from disk into a single QItem JSON string, and exportSourceFile writes that string to a
 * file. getHostUrl, parseHostType, resolveHostValue and withUrl turn a "#"-prefixed setting name
 * and its value into a concrete value: a text string, a NetItem request or a variable of the
 * running host. resolveHostValue may call itself once after rewriting a data-source attribute into
 * a "#爬虫" or "#文本" item.
 */
package app.browser.ext.qm.util;

import app.list.model.DataSource;
import app.module.catalog.ItemConfig;
import app.ui.AppUtils2;
import app.ui.FileUtils;

import cn.wellalix.config.AppInfo;
import cn.wellalix.config.item.OItem;
import cn.wellalix.config.sql.QmSql;
import cn.wellalix.exten.qm.item.QHostType;
import cn.wellalix.exten.qm.item.QItem;
import cn.wellalix.exten.qm.item.QmItemMainJson;
import cn.wellalix.exten.qm.item.QmouItem;
import cn.wellalix.exten.qm.item.QrunHostItem;
import cn.wellalix.utils.DiaUtils;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.netbug.NetItem;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;
import kotlin.text.StringsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.litepal.LitePal;

public final class QmHostUtils {
    /**
     * Clones the package stored under sign into a new directory named by a fresh sign, rewrites
     * the copy's main.json with that sign and the given name, and saves a matching QmSql row under
     * qmSortName. It throws if the source path does not exist or the copy fails, so no row is
     * saved in either case.
     */
    @Nullable
    public static final QmSql createFromSource(@NotNull String sign, @Nullable String name, @NotNull String qmSortName) throws Exception {
        FileUtils fileUtils = FileUtils.INSTANCE;
        StringBuilder pathBuilder = new StringBuilder();
        pathBuilder.append(AppInfo.qmPath);
        pathBuilder.append(sign);
        if (fileUtils.exists(pathBuilder.toString())) {
            // The new sign is the MD5 of the current time in milliseconds followed by "qm", so it
            // depends only on when the call runs.
            String newSign = AppUtils2.getMD5(String.valueOf(System.currentTimeMillis()) + "qm");
            StringBuilder dirBuilder = new StringBuilder();
            dirBuilder.append(AppInfo.qmPath);
            dirBuilder.append(newSign);
            dirBuilder.append("/");
            String dir = dirBuilder.toString();
            StringBuilder sourceBuilder = new StringBuilder();
            sourceBuilder.append(AppInfo.qmPath);
            sourceBuilder.append(sign);
            // The directory copy must succeed before main.json is read, because the read and
            // rewrite below act on the copy in dir, not on the source.
            if (!fileUtils.copy(sourceBuilder.toString(), dir)) {
                throw new Exception("克隆文件失败");
            }
            String mainText = fileUtils.readText(dir + "main.json");
            QmItemMainJson qmItemMainJson = new Gson().fromJson(mainText, QmItemMainJson.class);
            // Only the sign and name are replaced; the version, the search entry and all other
            // fields keep their values from the source package.
            qmItemMainJson.setSign(newSign);
            qmItemMainJson.setName(name);
            StringBuilder mainBuilder = new StringBuilder();
            mainBuilder.append(dir);
            mainBuilder.append("main.json");
            fileUtils.writeText(mainBuilder.toString(), new Gson().toJson((Object) qmItemMainJson));
            // The database row takes its values from the rewritten JSON, so its name and sign
            // match the cloned files.
            QmSql qmSql = new QmSql();
            qmSql.setName(qmItemMainJson.getName());
            qmSql.setSign(qmItemMainJson.getSign());
            qmSql.setVersion(qmItemMainJson.getVersion());
            qmSql.setSearchMou(qmItemMainJson.getSearch());
            qmSql.setCatalogName(qmSortName);
            qmSql.save();
            return qmSql;
        }
        throw new Exception("文件不存在");
    }

    /**
     * Returns the url of the host's NetItem when that url is non-empty; otherwise it returns the
     * value of the first host variable whose name is "url", or null when there is none.
     */
    @Nullable
    public static final String getHostUrl(@NotNull QrunHostItem qrunHostItem) {
        String url;
        String varUrl = null;
        if (qrunHostItem.getNet() != null) {
            NetItem net = qrunHostItem.getNet();
            url = net.getUrl();
        } else {
            url = "";
        }
        // without a network url, fall back to the host's "url" variable
        if (url == null || url.length() == 0) {
            List<OItem> vars = qrunHostItem.getVars();
            if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("url")) {
                for (OItem entry : vars) {
                    if (Intrinsics.areEqual(entry.getA(), "url")) {
                        varUrl = entry.getV();
                        break;
                    }
                }
            }
            // If no "url" variable is found, varUrl is still null and the method returns null
            // rather than "".
            url = varUrl;
        }
        return url;
    }

    /**
     * Returns null for any text that does not start with "#". For "#Name" it returns the enum
     * constant called Name if one exists. When the lookup throws, three fixed names map to UWeb,
     * UOkHttp and UJsoup, and any other name maps to 读上级地址. So every "#"-prefixed input yields a
     * non-null type.
     */
    @Nullable
    public static final QHostType parseHostType(@NotNull String t) {
        QHostType type = null;
        try {
            // The prefix test is case-sensitive and the "#" is removed before the enum lookup, so
            // "#X" looks up the constant X.
            if (StringsKt.startsWith(t, "#", false)) {
                String name = t.substring(1);
                try {
                    type = QHostType.valueOf(name);
                } catch (Exception ignored) {
                    if (Intrinsics.areEqual((Object) name, (Object) "读上级地址_Web")) {
                        return QHostType.UWeb;
                    }
                    if (Intrinsics.areEqual((Object) name, (Object) "读上级地址_OkHttp")) {
                        return QHostType.UOkHttp;
                    }
                    if (Intrinsics.areEqual((Object) name, (Object) "读上级地址_Jsoup")) {
                        return QHostType.UJsoup;
                    }
                    // Any "#" name that is neither an enum constant nor one of the three names
                    // above lands here.
                    return QHostType.读上级地址;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return type;
    }

    /**
     * Turns a setting item into a value for the running host. The item's name is parsed with
     * parseHostType, and the result is chosen by the type's ordinal. Names that do not start with
     * "#", or whose type has an ordinal outside 0 to 6, fall through to a data-source attribute
     * lookup. A null oItem is treated as "#取上级源码".
     */
    @Nullable
    public static final Object resolveHostValue(@Nullable OItem oItem, @Nullable QrunHostItem qrunHostItem, @Nullable VarHelper varHelper, @NotNull DataSource dataSource) {
        // The default item is built here so that the rest of the method never needs a null check
        // on oItem.
        if (oItem == null) {
            oItem = new OItem();
            oItem.setA("#取上级源码");
        }
        QHostType hostType = parseHostType(oItem.getA());
        String empty = "";
        Object result = null;
        if (hostType != null) {
            switch (hostType.ordinal()) {
                // Ordinal 0 yields the host's "CODE" variable as a string, or null when the host,
                // its variable list or that variable is missing.
                case 0:
                    // value of the host's "CODE" variable
                    if (qrunHostItem != null) {
                        List<OItem> vars = qrunHostItem.getVars();
                        if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("CODE")) {
                            for (OItem entry : vars) {
                                if (Intrinsics.areEqual(entry.getA(), "CODE")) {
                                    result = entry.getV();
                                    break;
                                }
                            }
                        }
                    }
                    return result;
                // Ordinal 1: when the host has a NetItem, the result is that request passed
                // through withUrl with the "url" variable. Without a NetItem, the result is the
                // bare "url" variable string. Either way, a null host gives null.
                case 1:
                    if (qrunHostItem != null) {
                        if (qrunHostItem.getNet() != null) {
                            NetItem net = qrunHostItem.getNet();
                            String url = null;
                            List<OItem> vars = qrunHostItem.getVars();
                            if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("url")) {
                                for (OItem entry : vars) {
                                    if (Intrinsics.areEqual(entry.getA(), "url")) {
                                        url = entry.getV();
                                        break;
                                    }
                                }
                            }
                            // A missing "url" variable becomes "", and withUrl then keeps the
                            // request's own url.
                            result = withUrl(net, url != null ? url : empty);
                        } else {
                            List<OItem> vars = qrunHostItem.getVars();
                            if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("url")) {
                                for (OItem entry : vars) {
                                    if (Intrinsics.areEqual(entry.getA(), "url")) {
                                        result = entry.getV();
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    return result;
                // Ordinal 2 parses the item's value as NetItem JSON. An empty value skips parsing,
                // and a parse error is printed; both give null.
                case 2:
                    if (!Intrinsics.areEqual(oItem.getV(), "")) {
                        try {
                            String value = oItem.getV();
                            result = new Gson().fromJson(value != null ? value : empty, NetItem.class);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                // Ordinal 3 returns the item's value as text, with variables replaced by varHelper
                // when one is given. A null result from the parser becomes "".
                case 3: {
                    String value = oItem.getV();
                    if (varHelper == null) {
                        return value;
                    }
                    String parsed = varHelper.parserContent(value);
                    return parsed != null ? parsed : empty;
                }
                // Ordinals 4 to 6 all build a request from the host and differ only in the mode
                // set at the end.
                case 4:
                case 5:
                case 6: {
                    if (qrunHostItem == null) {
                        return null;
                    }
                    // This mutates the host passed in. A host without a NetItem gets a new one
                    // whose url is the "url" variable, so later calls find a request already
                    // present.
                    if (qrunHostItem.getNet() == null) {
                        qrunHostItem.setNet(new NetItem());
                        NetItem net = qrunHostItem.getNet();
                        String url = null;
                        List<OItem> vars = qrunHostItem.getVars();
                        if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("url")) {
                            for (OItem entry : vars) {
                                if (Intrinsics.areEqual(entry.getA(), "url")) {
                                    url = entry.getV();
                                    break;
                                }
                            }
                        }
                        net.setUrl(url);
                    }
                    NetItem net = qrunHostItem.getNet();
                    String url = null;
                    List<OItem> vars = qrunHostItem.getVars();
                    if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("url")) {
                        for (OItem entry : vars) {
                            if (Intrinsics.areEqual(entry.getA(), "url")) {
                                url = entry.getV();
                                break;
                            }
                        }
                    }
                    // The url is looked up again here because the NetItem may have existed before
                    // this call with a different url.
                    NetItem netItem = withUrl(net, url != null ? url : empty);
                    // the request mode depends on the host type
                    int ordinal = hostType.ordinal();
                    // Mapping by ordinal: 4 sets mode 1, 5 sets mode 0 and 6 sets mode 2.
                    if (ordinal == 4) {
                        netItem.setMode(1);
                    } else if (ordinal == 5) {
                        netItem.setMode(0);
                    } else if (ordinal == 6) {
                        netItem.setMode(2);
                    }
                    return netItem;
                }
                default:
                    break;
            }
        }
        // Fallback for names that are not typed: the item's name is used as the key of a
        // data-source attribute. A null or empty attribute makes the whole method return null.
        String value = empty;
        String attr = dataSource.getAttr(oItem.getA());
        if (attr != null) {
            value = attr;
        }
        if (!Intrinsics.areEqual((Object) value, (Object) "")) {
            // The 5-character "#NET#" prefix marks network JSON. For example, "#NET#{…}" passes
            // the JSON after the prefix to the "#爬虫" branch.
            if (StringsKt.startsWith(value, "#NET#", false)) {
                try {
                    // invalid network JSON makes the value fall back to plain text
                    new Gson().fromJson(value.substring(5), NetItem.class);
                    OItem crawlerItem = new OItem();
                    crawlerItem.setA("#爬虫");
                    String substring = value.substring(5);
                    crawlerItem.setV(substring);
                    // The JSON is parsed once only as a check; the recursive call receives the raw
                    // string again and does the real dispatch.
                    return resolveHostValue(crawlerItem, qrunHostItem, varHelper, dataSource);
                } catch (Exception ignored) {
                }
            }
            OItem textItem = new OItem();
            textItem.setA("#文本");
            textItem.setV(value);
            // All other attribute values, and "#NET#" values whose JSON fails to parse, are passed
            // back as a "#文本" item, which parseHostType always turns into a non-null type.
            return resolveHostValue(textItem, qrunHostItem, varHelper, dataSource);
        }
        return null;
    }

    /**
     * Rebuilds the package whose QmSql row has this id into one QItem JSON string. It returns null
     * when there is no row, no main.json, an unparsable main.json or any exception during the
     * build. It returns "" after showing a message when the package lists assets.
     */
    @Nullable
    public static final String buildSourceText(long id) {
        QmSql qmSql = LitePal.find(QmSql.class, id);
        if (qmSql == null) {
            return null;
        }
        String sign = qmSql.getSign();
        StringBuilder dirBuilder = new StringBuilder();
        dirBuilder.append(AppInfo.qmPath);
        dirBuilder.append(sign);
        dirBuilder.append("/");
        String dir = dirBuilder.toString();
        String mainPath = dir + "main.json";
        boolean mainExists;
        try {
            mainExists = new File(mainPath).exists();
        } catch (Exception ignored) {
            mainExists = false;
        }
        // Only a package that has main.json on disk is rebuilt; without it, the method goes
        // straight to the final return null.
        if (mainExists) {
            try {
                Gson gson = new Gson();
                String mainJsonPath = dir + "main.json";
                boolean mainFileExists;
                try {
                    mainFileExists = new File(mainJsonPath).exists();
                } catch (Exception ignored) {
                    mainFileExists = false;
                }
                String mainText = null;
                if (mainFileExists) {
                    try {
                        File file = new File(mainJsonPath);
                        FileInputStream fileInputStream = new FileInputStream(file);
                        byte[] bytes = new byte[fileInputStream.available()];
                        fileInputStream.read(bytes);
                        fileInputStream.close();
                        mainText = new String(bytes, Charsets.UTF_8);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // If the read failed, mainText is still null and Gson yields null for it, which
                // leads to the null return below.
                QmItemMainJson qmItemMainJson = gson.fromJson(mainText, QmItemMainJson.class);
                if (qmItemMainJson == null) {
                    return null;
                }
                // Only packages with a null or empty assets list can become plain text; any asset
                // takes the message path below.
                if (qmItemMainJson.getAssets() == null || qmItemMainJson.getAssets().size() <= 0) {
                    QItem qItem = new QItem();
                    qItem.setName(qmItemMainJson.getName());
                    qItem.setSign(qmItemMainJson.getSign());
                    qItem.setVersion(qmItemMainJson.getVersion());
                    qItem.setCoreVersion(qmItemMainJson.getCoreId());
                    String search = qmItemMainJson.getSearch();
                    if (search == null) {
                        search = "";
                    }
                    qItem.setIne(search);
                    String home = qmItemMainJson.getHome();
                    if (home == null) {
                        home = "";
                    }
                    qItem.setInq(home);
                    qItem.setBaseUrl(qmItemMainJson.getBaseUrl());
                    // Each key of the mou map names a file mou/<key>.json in the package
                    // directory. For example, the key "list" reads mou/list.json.
                    for (String mouName : qmItemMainJson.getMou().keySet()) {
                        StringBuilder mouBuilder = new StringBuilder();
                        mouBuilder.append(dir);
                        mouBuilder.append("mou/");
                        mouBuilder.append(mouName);
                        mouBuilder.append(".json");
                        String mouPath = mouBuilder.toString();
                        boolean mouExists;
                        try {
                            mouExists = new File(mouPath).exists();
                        } catch (Exception ignored) {
                            mouExists = false;
                        }
                        String mouText = null;
                        if (mouExists) {
                            try {
                                File file = new File(mouPath);
                                FileInputStream fileInputStream = new FileInputStream(file);
                                byte[] bytes = new byte[fileInputStream.available()];
                                fileInputStream.read(bytes);
                                fileInputStream.close();
                                mouText = new String(bytes, Charsets.UTF_8);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // A module file that is missing, unreadable or empty is skipped without
                        // error, so the QItem can hold fewer modules than the map has keys.
                        if (!org.apache.commons.lang3.StringUtils.isEmpty(mouText)) {
                            qItem.getMous().add(new Gson().fromJson(mouText, QmouItem.class));
                        }
                    }
                    // Each key/value pair of val becomes an ItemConfig of type "#文本" that carries
                    // the value in its url field. A null value is stored as "".
                    qItem.setVars(new ArrayList());
                    Iterator it = qmItemMainJson.getVal().keySet().iterator();
                    while (it.hasNext()) {
                        String key = (String) it.next();
                        ItemConfig itemConfig = new ItemConfig();
                        itemConfig.listKey = key;
                        itemConfig.name = "#文本";
                        String value = qmItemMainJson.getVal().get(key);
                        if (value == null) {
                            value = "";
                        }
                        itemConfig.url = value;
                        qItem.getVars().add(itemConfig);
                    }
                    return new Gson().toJson((Object) qItem);
                }
                // The shown message and the "" return are the only results for packages with
                // assets; exportSourceFile treats "" as nothing to write.
                DiaUtils.showMessage("该项目含有资源文件，无法将资源文件纯文本！请生成文件。");
                return "";
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns the object given by AppUtils2.deepCopy for netItem, or a new NetItem when that is
     * null. The url is set only when url is non-empty, so "" keeps the existing url.
     */
    @NotNull
    public static final NetItem withUrl(@Nullable NetItem netItem, @NotNull String url) {
        Object copy = AppUtils2.deepCopy(netItem);
        NetItem result = (NetItem) (copy == null ? new NetItem() : copy);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(url)) {
            result.setUrl(url);
        }
        return result;
    }

    public static final void exportSourceFile(long id, @NotNull String saveDir, @NotNull String name) {
        // A null text shows nothing, nor does the "" returned for sources with assets.
        // saveDir and name are joined directly, so saveDir must end with a separator.
        String sourceText = buildSourceText(id);
        // The failure text stays the message when writeText returns false, so every non-empty
        // source text leads to exactly one message.
        String message = "生成文件失败";
        if (sourceText != null && !sourceText.isEmpty()) {
            boolean saved = FileUtils.INSTANCE.writeText(saveDir + name, sourceText);
            StringBuilder sb = new StringBuilder();
            if (saved) {
                sb.append("已生成文件到：");
                sb.append(saveDir);
                sb.append(name);
                message = sb.toString();
            }
            DiaUtils.showMessage(message);
        }
    }
}
