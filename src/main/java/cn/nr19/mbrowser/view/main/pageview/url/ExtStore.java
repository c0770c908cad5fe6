/*
 * A store view for downloadable extensions. It keeps a list of sources, each with a title in `a`
 * and an address in `v`, saved as JSON under the "pluginCode" setup key. The user picks, adds,
 * edits or deletes sources from a popup. `setCode` fetches the selected source, and `parserCode`
 * splits the returned document into `<page>` elements; `parserPage` turns each one into a tab
 * holding an `InstallListView` whose rows show whether each item is installed. Tapping a row's
 * install button installs or uninstalls it according to the page's type string. `init` must run
 * first, because it builds the views and loads `nCodeList`, which every other method reads.
 */
package cn.nr19.mbrowser.view.main.pageview.url;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.adg.AdgFileItem;
import cn.nr19.mbrowser.core.adg.AdgPut;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.HttpUtils;
import cn.nr19.mbrowser.core.sql.EngineSql;
import cn.nr19.mbrowser.core.sql.QmSql;
import cn.nr19.mbrowser.core.utils.kouling.KoulingUtils;
import cn.nr19.mbrowser.fn.old.page.impl.ChildView;
import cn.nr19.mbrowser.fn.qm.item.QItem;
import cn.nr19.mbrowser.utils.Manager;
import cn.nr19.mbrowser.utils.qm.QmUtils;
import cn.nr19.mbrowser.view.main.pageview.msou.core.MSouUtils;
import cn.wellalix.widget.slidingtab.SlidingTabLayout;
import cn.nr19.u.DiaTools;
import cn.nr19.u.adapter.viewpage.UViewPagerAdapter;
import cn.nr19.u.adapter.viewpage.UViewPagerItem;
import cn.nr19.u.event.InstallMode;
import cn.nr19.u.event.OnBooleanEvent;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UText;
import cn.nr19.u.utils.UUrl;
import cn.nr19.utils.android.UView;
import cn.nr19.u.view_list.install.InstallItem;
import cn.nr19.u.view_list.install.InstallListView;
import cn.nr19.u.view_list.install.InstallState;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zhy.http.okhttp.callback.Callback;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.litepal.LitePal;

/**
 * 网址 扩展商店
 */
public class ExtStore extends ChildView {

    private TextView mTitle;
    private SlidingTabLayout mTab;
    private ViewPager mPager;
    /**
     * Holds one tab page per `<page>` element of the current source; `setCode` empties it before
     * loading another source.
     */
    private UViewPagerAdapter nPageAdapter;
    /**
     * 源列表
     */
    private List<OItem> nCodeList;

    /**
     * 当前源
     */
    private int curItem;
    /**
     * Address of the source last chosen by `setCode`; the load-failure dialog shows it.
     */
    private String curUrl;

    public ExtStore(Context context) {
        super(context);
    }

    @Override
    protected void init() {

        View.inflate(ctx, R.layout.page_pluginstore,this);

        /**
         * 集成选项卡及Page
         */
        mTab = (SlidingTabLayout) findViewById(R.id.sliding);
        mPager = (ViewPager) findViewById(R.id.viewpager);
        nPageAdapter = new UViewPagerAdapter();
        mPager.setAdapter(nPageAdapter);
        mTab.setViewPager(mPager);
        // The tab strip stays hidden until `parserPage` adds the first page, and `setCode` hides
        // it again when clearing.
        mTab.setVisibility(GONE);

        // 标题
        mTitle = findViewById(R.id.tt_title);

        // 源选项
        findViewById(R.id.bt_code).setOnClickListener((v1) -> {

            // Popup entries are the source titles in list order, so a picked index maps straight
            // to `nCodeList`; the extra trailing "添加源" entry sits at index `list.size()-1`.
            List<String> list = new ArrayList<>();

            for (OItem x: nCodeList) {
                list.add( x.a );
            }

            list.add("添加源");

            DiaTools.redio_mini(ctx, UView.getX(v1), UView.getY(v1),
                    list,(int ped) -> {

                        // For example, with 2 saved sources the popup has 3 entries, and `ped ==
                        // 2` opens the add dialog.
                        if (list.size()-1 == ped) {
                            DiaTools.input(ctx, "添加源", "标题", "地址", "", "", "添加", "取消", (String a,String b)->{

                                // The title and address must both be non-empty and the address
                                // must pass `UUrl.isUrl`; otherwise the dialog returns without
                                // touching the list.
                                if (J.empty(a)||J.empty(b)) { App.echo("添加失败，参数为空"); return; }
                                if (!UUrl.isUrl(b)) { App.echo("地址不可用"); return; }

                                OItem i = new OItem();
                                i.a = a;
                                i.v = b;

                                nCodeList.add(i);

                                // The new source is appended, loaded at once, and then the whole
                                // list is re-saved as JSON.
                                setCode(nCodeList.size() - 1);

                                MSetupUtils.set("pluginCode", new Gson().toJson(nCodeList));

                            });
                        }
                        // 其他选项切换源
                        else {
                            setCode(ped);
                        }

                    }
                    ,(final int ped) -> {

                        // This second callback ignores the trailing add entry, so only real
                        // sources can be edited or deleted.
                        if (list.size()-1 == ped) {
                            return;
                        }

                        // The submenu's index 0 is 编辑 (edit) and index 1 is 删除 (delete).
                        DiaTools.redio_mini(ctx, UView.getX(v1), UView.getY(v1),
                                (int ped1) -> {

                                    if (ped1 == 0) { // edit
                                        OItem i0 = nCodeList.get(ped);
                                        DiaTools.input(ctx, "编辑", "标题", "地址", i0.a , i0.v, "编辑","取消",(String a,String b) ->{

                                            if (J.empty(a)||J.empty(b)) { App.echo("添加失败，参数为空"); return; }
                                            if (!UUrl.isUrl(b)) { App.echo("地址不可用"); return; }

                                            OItem i = new OItem();
                                            i.a = a;
                                            i.v = b;

                                            // Editing swaps in a new `OItem` at the same position,
                                            // then reloads that position and saves the list.
                                            nCodeList.set(ped,i);

                                            setCode(ped);

                                            MSetupUtils.set("pluginCode", new Gson().toJson(nCodeList));

                                        });
                                    } else if (ped1 == 1) { // del
                                        DiaTools.text(ctx, "删除确认", (ped12, diag) -> {
                                            if (ped12 == 0) {
                                                // Removal shifts later indices down by one, and the
                                                // list is saved before `curItem` is adjusted.
                                                nCodeList.remove(ped);

                                                MSetupUtils.set("pluginCode", new Gson().toJson(nCodeList));

                                                /***
                                                 * 如果被删除的源是当前页的源，则选择一条
                                                 */
                                                if (curItem == ped) {
                                                    if (ped > 0) {
                                                        setCode(ped - 1);
                                                    } else {
                                                        setCode(0);
                                                    }
                                                } else if (curItem > ped) {
                                                    // Keeps `curItem` on the same source after the
                                                    // shift: with sources 0–3 showing 3, deleting 1
                                                    // makes `curItem` 2.
                                                    curItem--;
                                                }

                                            }
                                        });
                                    }

                                }
                                , new String[]{"编辑", "删除"});

                    });

        });


        /**
         * 获取已保存的地址列表
         */
        try {
            // The JSON literal is the list used when nothing is saved yet. If parsing throws,
            // `nCodeList` stays null and is replaced by an empty list below.
            nCodeList = new Gson().fromJson(MSetupUtils.get("pluginCode","[{\"a\":\"轻扩展(Gitee共享)\",\"v\":\"http://store.example/extend/start.xml\"}]"),new TypeToken<List<OItem>>(){}.getType());
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (nCodeList == null) { nCodeList = new ArrayList<>();}


    }

    /**
     * With an empty url this loads the first saved source. Otherwise it fetches the url only to
     * check that it returns a non-empty body, then adds it as a new source titled by its domain
     * name and loads it, so `setCode` fetches the address a second time.
     */
    public void ininCodeUrl(String url) {
        if(J.empty(url)){
            setCode(0);
        }else{
            App.showLoadingDialog("加载数据中");
            HttpUtils.get(url,new Callback(){

                @Override
                public Object parseNetworkResponse(Response response, int id) throws Exception {
                    String s = response.body().string();
                    // An empty body becomes null, which `onResponse` reports as "源中没有数据".
                    return J.empty(s) ? null : s;
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    App.closeLoadingDialog();
                    App.echo2("加载源失败\n\n"+e.toString());
                }

                @Override
                public void onResponse(Object response, int id) {

                    if(response==null){
                        App.closeLoadingDialog();
                        App.echo2("源中没有数据");
                    }else{
                        App.closeLoadingDialog();

                        OItem i = new OItem();
                        i.a = UUrl.getDomainName(url);
                        i.v = url;

                        nCodeList.add(i);

                        setCode(nCodeList.size() - 1);

                        MSetupUtils.set("pluginCode", new Gson().toJson(nCodeList));

                    }

                }

            });
        }
    }

    /**
     * @param item nCodeList 中的位置
     */
    private void setCode(int item) {


        // Clamps the index into range: -1 becomes 0, and 5 with 3 sources becomes 2. With an empty
        // list the clamp yields -1, but the size check below returns before that value is used.
        if (item < 0) {
            item = 0;
        } else if (item >= nCodeList.size()) {
            item = nCodeList.size()- 1;
        }

        if (nCodeList.size() == 0) {
            App.echo2("你未订阅扩展资源\n\n可以查看使用帮助或关注《示例频道》微信公众号获取扩展订阅链接");
            return;
        }
        // Tabs and pages are removed in pairs from index 0 until the adapter is empty, so the tab
        // strip and the adapter stay in step.
        while (nPageAdapter.size() > 0) {
            nPageAdapter.removeTabPage(0);
            mTab.removeTabAt(0);
        }
        mTab.setVisibility(GONE);
        mPager.removeAllViews();
        nPageAdapter.notifyDataSetChanged();

        // `curItem`, `curUrl` and the title are set before the address check, so an unusable
        // source still shows as selected.
        curItem = item;
        curUrl = nCodeList.get(item).v;
        mTitle.setText(nCodeList.get(item).a);

        if (!UUrl.isUrl(curUrl)) {
            App.echo("设定扩展源地址是空的");
            return;
        }

        // Parsing runs inside `parseNetworkResponse`; `parserCode` throws when the document has no
        // `<page>` element, and `onResponse` has nothing left to do.
        HttpUtils.get(curUrl, new Callback() {
            @Override
            public Object parseNetworkResponse(Response response, int id) throws Exception {
                // 解析源代码
                parserCode(response.body().string());
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {

                // Snapshot of the source titles for the switch popup, whose picked index maps
                // directly to `nCodeList`.
                List<String> ls = new ArrayList<>();

                for (OItem i: nCodeList) {
                    ls.add(i.a);
                }

                DiaTools.text(ctx, "加载失败\n\n"+ curUrl +"\n\n" + e.toString(), "切换源", "关闭", (p,d) -> {

                    if (p == 0) { // 切换源
                        DiaTools.redio_mini(ctx, UView.getX(mTitle),UView.getY(mTitle), ls, (pos) -> {
                            setCode(pos);
                        });
                    } else { // 关闭
                        // "关闭" leaves the store through `Manager.goBackAndDel`.
                        Manager.goBackAndDel();
                    }

                });
            }

            @Override
            public void onResponse(Object response, int id) {
            }
        });
    }


    /**
     * 解析源代码
     */
    private void parserCode(String code) throws Exception{
        // Counts the `<page>` elements. Each tab is built through `App.uiThread`, because this
        // runs in the network callback. The thrown message reports the body length when none are
        // found.
        int i = 0;
        for (Element e : Jsoup.parse(code).body().select("page")) {
            i++;
            App.uiThread(() -> parserPage(e));
        }
        if (i==0) throw new Exception("\n\n此源未发现扩展数据\n\nLenght:"+code.length());
    }

    /**
     * @param e <page>
     */
    private void parserPage(Element e) {

        // `name` labels the tab. `type` selects both the installed-state lookup and the button
        // action: prefixes "qm" and "msou", exact values "ad" and "js", plus the json/k variants
        // below.
        String name = e.selectFirst("name").text();
        String type = e.selectFirst("type").text().trim();

        InstallListView view = new InstallListView(ctx);
        view.inin(R.layout.page_pluginstore_item);

        // Each child of `<list>` is one item. Its fields come from `getText`, which gives null for
        // a missing tag, and `version` is parsed with `UText.toInt`.
        for (Element d : e.selectFirst("list").children()) {
            InstallItem pm = new InstallItem();

            pm.sign = getText(d, "sign");
            pm.name = getText(d, "name");
            pm.version = UText.toInt(getText(d, "version"));
            pm.msg = getText(d, "info");
            pm.url = getText(d, "url");

            // 补全地址
            pm.url = UUrl.newUrl(pm.url, nCodeList.get(curItem).v);

            // A version of -1 means no local record. "qm" items look up `QmSql` by `sign`, and
            // "msou" items look up `EngineSql` by `sign`, reading only the `version` column.
            int version = -1;

            // 扩展
            if (type.startsWith("qm")) {
                QmSql sql = LitePal.select("version").where("sign=?", pm.sign).findFirst(QmSql.class);
                if (sql != null) {
                    version = sql.version;
                }
            }
            //搜索
            else if (type.startsWith("msou")) {
                EngineSql sql = LitePal.select("version").where("sign=?", pm.sign).findFirst(EngineSql.class);
                if (sql != null) {
                    version = sql.version;
                }
            }
            //广告
            else if (type.equals("ad")) {
                // Ad items count as installed when a filter file matches both name and update url;
                // the file id is kept so uninstall can delete it.
                for (AdgFileItem i : AdgPut.getFileList()) {
                    App.log("f",J.eq(i.name,pm.name),J.eq(i.upurl,pm.url));
                    if (J.eq(i.name,pm.name)&&J.eq(i.upurl,pm.url)){
                        pm.installState = InstallState.end;
                        pm.id = i.id;
                        break;
                    }
                    pm.installState = InstallState.no;
                }
            }
            //JS 扩展
            else if (type.equals("js")) {
                pm.installState = InstallState.no;

            }

            // Compares the installed version with the offered one: installed 3 and offered 3 gives
            // `end`, while installed 2 and offered 3 gives `up`.
            if (version != -1) {
                //已安装 判断版本
                if (version >= pm.version) {
                    pm.installState = pm.installState.end;
                } else {
                    pm.installState = pm.installState.up;
                }
            }

            view.add(pm);
        }

        // Only clicks on the `R.id.install` child act. The row is marked busy and redrawn before
        // any work starts.
        view.nAdapter.setOnItemChildClickListener((baseQuickAdapter, view12, position) -> {
            if (view12.getId() != R.id.install) {
                return;
            }
            InstallItem i = view.get(position);
            i.isInstallIng = true;
            view.re(position);
            // An installed item is uninstalled. "qm" deletes by sign at once. "ad" deletes the
            // file on a background thread, then clears `id` and the busy flag and redraws on the
            // UI thread.
            if (i.installState == InstallState.end) {
                //卸载
                if (type.startsWith("qm")) {
                    QmUtils.delItem(i.sign);
                    i.installState = InstallState.no;
                    i.isInstallIng = false;
                    view.re(position);
                } else if (type.equals("js")) {
                    // js 扩展：不处理
                } else if (type.equals("ad")) {

                    App.showLoadingDialog();

                    App.thread(()-> {
                        AdgPut.delFile(i.id);

                        App.uiThread(() -> {
                            i.id = 0;
                            i.installState = InstallState.no;
                            i.isInstallIng = false;
                            view.re(position);
                            App.closeLoadingDialog();
                        });

                    });
                }
            } else {
                // Types containing "json" or ending in "k" download the item first. The "k"
                // variants extract JSON from the body with `KoulingUtils` and a marker string
                // before installing. The callback sets `end` only on success, and the busy flag
                // clears in `onResponse` or `onError`.
                if (type.contains("json") || type.endsWith("k")) {
                    HttpUtils.get(i.url, new Callback() {
                        @Override
                        public Object parseNetworkResponse(Response response, int id) throws Exception {

                            String body = response.body().string();

                            OnBooleanEvent callback = (bln) -> {
                                if (bln) {
                                    i.installState = InstallState.end;
                                }
                            };

                            // 扩展json
                            if (type.equals("qm-json")) {
                                installQm_Json(body, callback);
                            }
                            //搜索json
                            else if (type.equals("msou-json")) {
                                MSouUtils.install(body, InstallMode.替换, callback);
                            }
                            //搜索k
                            else if (type.equals("msou-k")) {
                                String json = KoulingUtils.getJson(body, "\u03a6\u03a6");
                                MSouUtils.install(json, InstallMode.替换, callback);
                            }
                            // 扩展 k
                            else if (type.equals("qm-k")) {
                                String json = KoulingUtils.getJson(body, "\u0444\u03a6");
                                installQm_Json(json, callback);
                            }

                            return null;
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            DiaTools.text(ctx, "安装失败\n\n" + e.toString());
                            i.isInstallIng = false;
                            view.re(position);
                        }

                        @Override
                        public void onResponse(Object response, int id) {
                            i.isInstallIng = false;
                            view.re(position);
                        }
                    });
                }
                //插件
                else if (type.equals("js")) {
                     // A "js" item opens its script url through `Manager.load` and leaves the
                     // install state unchanged.
                     Manager.load("m:script?url=" + i.url);

                     i.isInstallIng = false;
                     view.re(position);
                }
                //广告过滤
                else if (type.equals("ad")) {
                    // For an ad rule, success marks the item `end` and looks up the new file's id
                    // by name and url, so a later tap can delete it.
                    AdgPut.putNetRule(i.url, i.name, (b)->{
                        if(b){
                            i.isInstallIng = false;
                            i.installState = InstallState.end;

                            for (AdgFileItem x : AdgPut.getFileList()) {
                                if (J.eq(x.name, i.name) && J.eq(x.upurl, i.url)) {
                                    i.installState = InstallState.end;
                                    i.id = x.id;
                                    break;
                                }
                            }
                            view.re(position);
                        } else {
                            i.isInstallIng = false;
                            view.re(position);
                        }
                    });
                }

            }
        });

        // The page is added to the adapter and the tab strip together, and the strip becomes
        // visible once at least one page exists.
        nPageAdapter.add(new UViewPagerItem(view, name));
        mTab.addNewTab(name);

        nPageAdapter.notifyDataSetChanged();

        if (nPageAdapter.size() > 0) {
            mTab.setVisibility(VISIBLE);
        }

    }


    /**
     * 提取<xxx></xxx>
     */
    private String getText(Element p, String s) {
        // Returns the text of the first matching descendant, or null when the tag is absent.
        Element t = p.selectFirst(s);
        if (t != null) {
            return t.text();
        }
        return null;
    }

    /**
     * 安装 轻快
     */
    final void installQm_Json(String json, final OnBooleanEvent callback) throws Exception{
        // The JSON is parsed into a `QItem` and installed in replace mode. A null parse result
        // throws, which fails the enclosing `parseNetworkResponse`.
        QItem item = new Gson().fromJson(json, QItem.class);

        if (item != null) {
            QmUtils.installQm(item, InstallMode.替换, callback);
        } else {
            throw new Exception("安装失败，无法解析项目");
        }
    }

}
