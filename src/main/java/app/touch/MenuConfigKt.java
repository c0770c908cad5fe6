/*
 * Supplies the browser menu configuration. getMenuTitles returns the ordered list of menu entry
 * titles, taken from the JSON saved under the menuList preference when it holds exactly 28
 * entries, and otherwise from a built-in default order. buildMenuItems is a separate catalog
 * pairing each known title with its icon, and findIconId looks up a title's icon in such a
 * catalog. Titles are localized strings, so entries are matched by their displayed text rather
 * than by resource id.
 */
package app.touch;

import cn.wellalix.config.App;
import cn.nr19.mbrowser.R;
import cn.nr19.u.view.list.i.IListItem;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import kotlin.collections.CollectionsKt;
import app.ui.AppUtils2;

public final class MenuConfigKt {

    @NotNull

    public static final ArrayList<String> getMenuTitles() {
        try {
            // An empty string means no saved order; the defaults are then returned without
            // touching the preference.
            String json = AppUtils2.getString("menuList", "");
            if (!"".equals(json)) {
                // The anonymous TypeToken subclass keeps the ArrayList<String> element type
                // available to Gson.
                Object fromJson = new Gson().fromJson(json, new TypeToken<ArrayList<String>>() {

                }.getType());
                // A saved value of JSON null yields null here; the size call then throws into the
                // catch, and the defaults are returned.
                ArrayList list = (ArrayList) fromJson;
                // 数量不符时重置已保存的菜单
                if (list.size() == 28) {
                    return list;
                }
                // A saved list of any other length is cleared, which discards the user's saved
                // order, so later calls go straight to the defaults.
                AppUtils2.putString("menuList", "");
            }
        } catch (Exception e) {
            // Malformed JSON ends up here. Unlike a length mismatch, it leaves the saved
            // preference as it was, so the same value is parsed and fails again on every call.
            e.printStackTrace();
        }
        // The default order has exactly 28 titles, the count that the saved-list check expects.
        // Adding or removing an entry here without changing that number makes every saved list
        // reset.
        return CollectionsKt.arrayListOf(
                App.Companion.getStringRes(R.string.悬浮视频),
                App.Companion.getStringRes(R.string.拦截广告),
                App.Companion.getStringRes(R.string.隐私模式),
                App.Companion.getStringRes(R.string.电脑模式),
                App.Companion.getStringRes(R.string.refresh),
                App.Companion.getStringRes(R.string.添加书签),
                App.Companion.getStringRes(R.string.bookmark),
                App.Companion.getStringRes(R.string.history),
                App.Companion.getStringRes(R.string.下载),
                App.Companion.getStringRes(R.string.script),
                App.Companion.getStringRes(R.string.审查元素),
                App.Companion.getStringRes(R.string.share),
                App.Companion.getStringRes(R.string.qm),
                App.Companion.getStringRes(R.string.tuichu),
                App.Companion.getStringRes(R.string.setup),
                App.Companion.getStringRes(R.string.websiteSetup),
                App.Companion.getStringRes(R.string.无图模式),
                App.Companion.getStringRes(R.string.夜间模式),
                App.Companion.getStringRes(R.string.阅读模式),
                App.Companion.getStringRes(R.string.全屏模式),
                App.Companion.getStringRes(R.string.loadLogcat),
                App.Companion.getStringRes(R.string.页内查询),
                App.Companion.getStringRes(R.string.e2debug),
                App.Companion.getStringRes(R.string.uasetup),
                App.Companion.getStringRes(R.string.code),
                App.Companion.getStringRes(R.string.fanyi),
                App.Companion.getStringRes(R.string.dlna),
                App.Companion.getStringRes(R.string.卡片)
        );
    }


    @NotNull

    public static final List<IListItem> buildMenuItems() {
        // Catalog of 29 title and icon pairs, one more than the default title list because it also
        // has the extensions entry. The order here does not affect the menu order, only which
        // entry findIconId finds first.
        List<IListItem> items = new ArrayList<>();

        App.Companion companion = App.Companion;
        items.add(new IListItem(companion.getStringRes(R.string.悬浮视频), R.mipmap.xuanfushiping));
        items.add(new IListItem(companion.getStringRes(R.string.拦截广告), R.mipmap.lanjieguanggao));
        items.add(new IListItem(companion.getStringRes(R.string.extensions), R.mipmap.ic_menu_bug));
        items.add(new IListItem(companion.getStringRes(R.string.script), R.mipmap.ic_script));
        items.add(new IListItem(companion.getStringRes(R.string.下载), R.mipmap.ic_download));
        items.add(new IListItem(companion.getStringRes(R.string.refresh), R.mipmap.shuaxin));
        items.add(new IListItem(companion.getStringRes(R.string.添加书签), R.mipmap.ic_addbookmark));
        items.add(new IListItem(companion.getStringRes(R.string.bookmark), R.mipmap.ic_bookmark));
        items.add(new IListItem(companion.getStringRes(R.string.history), R.mipmap.lishi));
        items.add(new IListItem(companion.getStringRes(R.string.code), R.mipmap.ic_code));
        items.add(new IListItem(companion.getStringRes(R.string.审查元素), R.mipmap.ic_code2));
        items.add(new IListItem(companion.getStringRes(R.string.qm), R.mipmap.qm));
        items.add(new IListItem(companion.getStringRes(R.string.share), R.mipmap.ic_share));
        items.add(new IListItem(companion.getStringRes(R.string.隐私模式), R.mipmap.yinsimoshi));
        items.add(new IListItem(companion.getStringRes(R.string.tuichu), R.mipmap.ic_signout));
        items.add(new IListItem(companion.getStringRes(R.string.setup), R.mipmap.ic_setup));
        items.add(new IListItem(companion.getStringRes(R.string.websiteSetup), R.mipmap.ic_website));
        items.add(new IListItem(companion.getStringRes(R.string.夜间模式), R.mipmap.ic_night));
        items.add(new IListItem(companion.getStringRes(R.string.loadLogcat), R.mipmap.ic_logcat));
        items.add(new IListItem(companion.getStringRes(R.string.无图模式), R.mipmap.ic_nopic));
        items.add(new IListItem(companion.getStringRes(R.string.电脑模式), R.mipmap.diannaomoshi));
        items.add(new IListItem(companion.getStringRes(R.string.阅读模式), R.mipmap.ic_readmode));
        items.add(new IListItem(companion.getStringRes(R.string.全屏模式), R.mipmap.ic_fullscreen));
        items.add(new IListItem(companion.getStringRes(R.string.页内查询), R.mipmap.ic_page_content_search));
        items.add(new IListItem(companion.getStringRes(R.string.uasetup), R.mipmap.ic_setua));
        items.add(new IListItem(companion.getStringRes(R.string.fanyi), R.mipmap.ic_fanyi));
        items.add(new IListItem(companion.getStringRes(R.string.dlna), R.mipmap.ic_dlna));
        items.add(new IListItem(companion.getStringRes(R.string.e2debug), R.mipmap.ic_e2));
        items.add(new IListItem(companion.getStringRes(R.string.卡片), R.mipmap.ic_card));
        return items;
    }


    /**
     * Linear scan by exact title text. findIconId(buildMenuItems(), the share string) returns
     * R.mipmap.ic_share. A title not in the list, such as text saved while another language was
     * active, gets R.drawable.ic_browser.
     */
    public static final int findIconId(@NotNull List<IListItem> ls, @NotNull String t) {
        for (IListItem iListItem : ls) {
            if (t.equals(iListItem.name)) {
                return iListItem.imgId;
            }
        }
        return R.drawable.ic_browser;
    }
}
