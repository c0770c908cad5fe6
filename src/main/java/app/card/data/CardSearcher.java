/*
 * Runs a search over one source and turns the parsed result into cards for display. The source's
 * vars supply a root list rule and leaf rules for the fields, a NexHelper fetches and parses the
 * page, and an anonymous listener turns each parsed node into an NrzCardData with a layout type.
 * The listener shares two pieces of state with the method: the results list it fills and the
 * VarHelper that carries the keyword. A cacheTime of -1 first deletes the cached response for the
 * source url.
 */
package app.card.data;

import cn.wellalix.config.AppInfo;
import cn.wellalix.config.item.OItem;
import cn.wellalix.config.sql.CacheSql;
import cn.wellalix.config.type.State;
import cn.wellalix.exten.nrz.NrzItem;
import cn.wellalix.extensions.nrz.NrzType;
import cn.wellalix.utils.e2paresr.VarHelper;
import cn.wellalix.utils.net.netbug.NetItem;
import cn.wellalix.utils.net.nex.NexResultItem;
import cn.wellalix.utils.net.nex.helper.NexHelper;
import cn.wellalix.utils.net.nex.jx.NexParserItem;

import app.card.data.nrz.NrzCardData;
import app.net.util.StateRecorder;
import app.ui.FileUtils;
import cn.nr19.u.utils.Fun;
import app.web.view.nex.NexListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.litepal.LitePal;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

public final class CardSearcher {
    /**
     * cacheTime is passed to the helper as its timeout. keyword is exposed to the rules as the
     * variable KEY. The listener is called when the state becomes fail or complete, and it
     * receives every card gathered up to that point.
     */
    public static final void search(@NotNull final NrzItem nrz, long cacheTime, @NotNull String keyword, @NotNull StateRecorder errListener, @NotNull final Function2<? super State, ? super List<NrzCardData>, Unit> listener) {
        Intrinsics.checkParameterIsNotNull(nrz, "nrz");
        Intrinsics.checkParameterIsNotNull(keyword, "keyword");
        Intrinsics.checkParameterIsNotNull(errListener, "errListener");
        Intrinsics.checkParameterIsNotNull(listener, "listener");
        // This list is shared with the anonymous listener: onResult appends to it and
        // onStateChange passes it on, so the caller receives this same list instance.
        final ArrayList<NrzCardData> results = new ArrayList<>();
        final VarHelper varHelper = new VarHelper(errListener);
        // The keyword is stored under the name KEY in the helper that getVarHelper returns, so
        // parser rules can refer to it.
        varHelper.putEn("KEY", keyword);
        String baseUrl = "";
        if (cacheTime == -1L) {
            // Drop the cached response of this url
            Intrinsics.checkParameterIsNotNull("net", "key");
            // The cache root and its net/ subfolder are created if they are missing, before the
            // cache file path below is built from them.
            File cacheDir = new File(AppInfo.cachePath);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            Intrinsics.checkParameterIsNotNull("net", "nPathSign");
            String netPath = AppInfo.cachePath + "net/";
            File netDir = new File(netPath);
            if (!netDir.exists()) {
                netDir.mkdirs();
            }
            NetItem net = nrz.getNet();
            String url;
            if (net == null || (url = net.getUrl()) == null) {
                url = "";
            }
            // Any failure here is swallowed, so a cache that cannot be cleared does not stop the
            // search.
            try {
                // The cache row and the cache file are both keyed by the MD5 of the source url.
                // The same digest therefore finds both the CacheSql row with sort net and the file
                // net/<md5>.tmp.
                String md5 = Fun.getMD5(url);
                Intrinsics.checkExpressionValueIsNotNull(md5, "Fun.getMD5(url)");
                LitePal.deleteAll(CacheSql.class, "sign=? and sort=?", md5, "net");
                FileUtils fileUtils = FileUtils.INSTANCE;
                File cacheFile = new File(netPath + md5 + ".tmp");
                fileUtils.delete(cacheFile);
            } catch (Exception e) {
            }
        }
        NexHelper nexHelper = new NexHelper(errListener);
        nexHelper.timeout = cacheTime;
        nexHelper.setResultListener(new NexListener() {

            @NotNull
            public final VarHelper helper = varHelper;

            @Override
            @NotNull
            public VarHelper getVarHelper() {
                return this.helper;
            }

            @Override
            public void onError(@NotNull NexParserItem nexParserItem, @NotNull String msg) {
                Intrinsics.checkParameterIsNotNull(nexParserItem, "item");
                Intrinsics.checkParameterIsNotNull(msg, "msg");
            }

            @Override
            public void onStateChange(@NotNull State state, @NotNull String msg) {
                Intrinsics.checkParameterIsNotNull(state, "state");
                Intrinsics.checkParameterIsNotNull(msg, "msg");
                // Intermediate states are not forwarded. The caller hears only about the fail and
                // complete states that the helper reports.
                if (state == State.fail || state == State.complete) {
                    listener.invoke(state, results);
                }
            }

            @Override
            public void onResult(@NotNull NexParserItem nexParserItem, long id, @NotNull NexResultItem nexResultItem) {
                List<OItem> list;
                int type;
                Intrinsics.checkParameterIsNotNull(nexParserItem, "item");
                Intrinsics.checkParameterIsNotNull(nexResultItem, "result");
                // Each direct child of the result that has child nodes of its own becomes one
                // card. Children without nodes are skipped.
                List<NexResultItem> node = nexResultItem.getNode();
                if (node != null) {
                    Iterator<NexResultItem> it = node.iterator();
                    while (it.hasNext()) {
                        NexResultItem next = it.next();
                        if (next.getNode() != null) {
                            // Item layout type; 1 is the layout without an image
                            if (nrz.getType() == NrzType.list) {
                                List<NexResultItem> children = next.getNode();
                                String word = null;
                                if (children != null) {
                                    Iterator<NexResultItem> childIterator = children.iterator();
                                    while (true) {
                                        if (!childIterator.hasNext()) {
                                            break;
                                        }
                                        NexResultItem child = childIterator.next();
                                        if (org.apache.commons.lang3.StringUtils.equals("img", child.getSign())) {
                                            word = child.getWord();
                                            break;
                                        }
                                    }
                                }
                                if (org.apache.commons.lang3.StringUtils.isEmpty(word)) {
                                    type = 1;
                                } else {
                                    type = 0;
                                }
                            } else if (nrz.getType() == NrzType.video || nrz.getType() == NrzType.read) {
                                List<NexResultItem> children = next.getNode();
                                String word = null;
                                if (children != null) {
                                    Iterator<NexResultItem> childIterator = children.iterator();
                                    while (true) {
                                        if (!childIterator.hasNext()) {
                                            break;
                                        }
                                        NexResultItem child = childIterator.next();
                                        if (org.apache.commons.lang3.StringUtils.equals("img", child.getSign())) {
                                            word = child.getWord();
                                            break;
                                        }
                                    }
                                }
                                if (org.apache.commons.lang3.StringUtils.isEmpty(word)) {
                                    type = 1;
                                } else {
                                    type = 2;
                                }
                            } else {
                                type = 0;
                            }
                            // Each child field is copied in order as an OItem made of its sign and
                            // word. A card with no fields gets an empty list rather than null.
                            List<NexResultItem> fields = next.getNode();
                            if (fields != null) {
                                list = new ArrayList<>();
                                for (NexResultItem field : fields) {
                                    list.add(new OItem(field.getSign(), field.getWord()));
                                }
                            } else {
                                list = null;
                            }
                            if (list == null) {
                                list = new ArrayList<>();
                            }
                            NrzCardData nrzCardData = new NrzCardData();
                            nrzCardData.type = type;
                            nrzCardData.setItems(list);
                            results.add(nrzCardData);
                        }
                    }
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
            }
        });
        // The rule of the first var named list drives the root parser item. Without such a var the
        // rule stays null.
        List<OItem> vars = nrz.getVars();
        Intrinsics.checkParameterIsNotNull("list", "a");
        String rule = null;
        if (vars != null && !org.apache.commons.lang3.StringUtils.isEmpty("list")) {
            for (OItem oItem : vars) {
                if (Intrinsics.areEqual(oItem.getA(), "list")) {
                    rule = oItem.getV();
                    break;
                }
            }
        }
        NexParserItem nexParserItem = new NexParserItem("list", rule);
        // The leaf list has to exist before the loop below adds to it.
        nexParserItem.setLeaf(new ArrayList<>());
        // Each var whose name is one of these five signs becomes a leaf parser, in the order of
        // vars. A sign that appears twice adds two leaves.
        ArrayList<String> signs = CollectionsKt.arrayListOf("name", "msg", "img", "msg2", "url");
        for (OItem oItem : vars != null ? vars : new ArrayList<OItem>()) {
            for (String sign : signs) {
                if (Intrinsics.areEqual(sign, oItem.getA())) {
                    NexParserItem leafItem = new NexParserItem();
                    leafItem.setSign(sign);
                    leafItem.setRule(oItem.getV());
                    List<NexParserItem> leaf = nexParserItem.getLeaf();
                    if (leaf != null) {
                        leaf.add(leafItem);
                    } else {
                        Intrinsics.throwNpe();
                        throw null;
                    }
                }
            }
        }
        nexHelper.setParserItems(new NexParserItem[]{nexParserItem});
        // The base url falls back to the empty string when the source has no net or no url.
        NetItem net = nrz.getNet();
        if (net != null) {
            String url = net.getUrl();
            if (url != null) {
                baseUrl = url;
            }
        }
        nexHelper.setBaseUrl(baseUrl);
        // The search is started last, so the parser, listener and base url are all in place before
        // any callback can arrive.
        nexHelper.start(nrz.getNet());
    }
}
