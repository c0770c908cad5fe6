/*
 * Persists per-video viewing state as a Gson JSON copy of nRecord, stored in one bookmark row and
 * one history row; both rows have type 8 and are matched by video name and URL. inin builds a
 * fresh record, and getRecord then restores it, preferring the bookmark's stored value over the
 * history's. reRecord is the common write path: it refreshes the bookmark tint, rewrites the
 * bookmark if one exists, and updates or creates the history row with the current time. Changes of
 * play position or message, pause and kill all end in reRecord, while reBookmark adds or deletes
 * the bookmark row when the button is toggled.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.view.diapage.record.RecordUtils;
import cn.nr19.mbrowser.view.main.pageview.video.OnVideoEvent;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoItem;
import cn.nr19.mbrowser.view.main.pageview.video.item.VideoRecordItem;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

/**
 * 视频记录
 */
public class VPlayerRecord extends VPlayerFrame {

    /*记录*/
    private String nRecordMsg;

    public VPlayerRecord(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // The button toggles: with no bookmark loaded a click adds one, otherwise it deletes it.
        mBookmarkButton.setOnClickListener(v -> {
            reBookmark(nBookmark == null);
        });
    }

    @Override
    public void inin(VideoItem videoItem, OnVideoEvent onVideoEvent) {
        super.inin(videoItem,onVideoEvent);
        // A new record pointing at the current item is the default when neither table holds a
        // saved one.
        nRecord = new VideoRecordItem();
        nRecord.host = nVideoItem;
        getRecord();
    }

    protected void setBookmarkState(boolean status) {
        App.uiThread(() -> {
            if (status) {
                UView.setTint(mBookmarkButton, MColor.selectedName());
            }else {
                UView.setTint(mBookmarkButton,MColor.defaultTextColor());
            }
        });
    }

    /**
     * 获取记录对象
     */
    private void getRecord() {
        nBookmark = getBookmark();
        if (nBookmark!=null) {
            ininRecord(nBookmark.getValue());
        }
        // The tint shows whether a bookmark row exists for this video.
        setBookmarkState(nBookmark!=null);

        nHistory = getHistory();
        // History is still loaded into nHistory so that reRecord updates it, but its JSON is used
        // only when there is no bookmark.
        if (nBookmark==null&&nHistory!=null) {
            ininRecord(nHistory.getValue());
        }
    }

    /**
     * 获取书签对象
     */
    private BookmarkSql getBookmark() {
        if (nVideoItem == null || nVideoItem.name == null) {
            return null;
        }
        String url = nVideoItem.url;
        // The key URL falls back to net.url when url is empty, then to "", the same way rows are
        // built in reBookmark and reHistory, so lookups find the rows those methods wrote.
        if (J.empty(url)&&nVideoItem.net!=null) {
            url = nVideoItem.net.url;
        }
        if (url == null) {
            url = "";
        }
        List<BookmarkSql> l = LitePal.where("name=? and type=? and url=?", nVideoItem.name, Integer.toString(8), url)
                .find(BookmarkSql.class);
        if (l.size()==0) {
            return null;
        }else {
            // Only the first match is used if several rows share the key.
            return l.get(0);
        }
    }

    private HistorySql getHistory() {
        if (nVideoItem == null || nVideoItem.name == null) {
            return null;
        }
        String url = nVideoItem.url;
        if (J.empty(url)&&nVideoItem.net!=null) {
            url = nVideoItem.net.url;
        }
        if (url == null) {
            url = "";
        }
        List<HistorySql> l = LitePal.where("name=? and type=? and url=?",nVideoItem.name, Integer.toString(8), url)
                .find(HistorySql.class);
        if (l.size()==0) {
            return null;
        }else {
            return l.get(0);
        }
    }


    /**
     * 初始化记录
     */
    private void ininRecord(String json) {
        // Malformed JSON or a null result leaves the current record as it was.
        try {
            VideoRecordItem record = new Gson().fromJson(json,VideoRecordItem.class);
            if (record != null) nRecord = record;
        }catch (Exception ignored) {
        }
    }

    private String getRecordValue() {
        // A missing record is rebuilt around the current item, so the JSON written always
        // describes a record.
        if (nRecord == null) {
            nRecord = new VideoRecordItem();
            nRecord.host = nVideoItem;
        }
        return new Gson().toJson(nRecord);
    }

    /**
     * 更新书签与历史记录
     */
    protected void reRecord() {
        // The bookmark row is only rewritten here, never created; reBookmark creates it.
        setBookmarkState(nBookmark!=null);
        String json = getRecordValue();
        if (nBookmark!=null) {
            nBookmark.setValue(json);
            nBookmark.msg = nRecordMsg;
            nBookmark.save();
        }
        if (nHistory==null) {
            // With no history row yet, reHistory looks one up or builds one and then calls back
            // into this method, which takes the else branch; if the item has no name, reHistory
            // returns and nothing is saved.
            reHistory();
        } else {
            nHistory.setValue(json);
            nHistory.msg = nRecordMsg;
            // Each save stamps the current time on the history row.
            nHistory.setTime(System.currentTimeMillis());
            nHistory.save();
        }
    }

    /**
     * 更新书签
     * @param bookmark true 为添加 false 为删除
     */
    protected void reBookmark(boolean bookmark) {
        if (bookmark) {
            // Without a name there is no key, so the request turns into a removal and the button
            // shows the not-bookmarked state.
            if (nVideoItem == null || nVideoItem.name == null) {
                App.echo("数据为空，暂不可添加到书签！");
                reBookmark(false);
                return;
            }
            // Queries again so that an existing row is reused instead of duplicated.
            nBookmark = getBookmark();
            if (nBookmark==null) {
                String url = nVideoItem.url;
                if (J.empty(url)&&nVideoItem.net!=null) {
                    url = nVideoItem.net.url;
                }
                if (url == null) {
                    url = "";
                }

                /*
                ==========插入==========
                 */
                String name = nVideoItem.name;
                nBookmark = new BookmarkSql();
                nBookmark.setType(8);
                nBookmark.setName(name);
                nBookmark.setUrl(url);
                nBookmark.setTime(System.currentTimeMillis());
                // The sort, the value and the save happen in the callback once RecordUtils
                // supplies the sort order.
                RecordUtils.getBookmarkSort(sort -> {
                    nBookmark.setSort(sort);
                    nBookmark.setValue(getRecordValue());
                    nBookmark.save();
                });
                // Then the history is written and the tint is set from nBookmark, which is already
                // non-null here.
                reRecord();
            }else {
                reRecord();
            }
        }else {
            if (nBookmark !=null) {
                nBookmark.delete();
                nBookmark = null;
            }
        }
        // The final tint follows the request, e.g. false after an add refused for a missing name.
        setBookmarkState(bookmark);
    }

    protected void reHistory() {
        if (nVideoItem == null || nVideoItem.name == null) {
            return;
        }
        // Loads an existing row first, so the history row is reused rather than duplicated.
        if (nHistory == null) {
            nHistory = getHistory();
        }
        if (nHistory==null) {
            String url = nVideoItem.url;
            if (J.empty(url)&&nVideoItem.net!=null) {
                url = nVideoItem.net.url;
            }
            if (url == null) {
                url = "";
            }
            String name = nVideoItem.name;

            nHistory = new HistorySql();
            nHistory.setType(8);
            nHistory.setName(name);
            nHistory.setUrl(url);
            nHistory.setTime(System.currentTimeMillis());
        }
        reRecord();
    }

    //======================================================================================

    /**
     * 重设记录数据
     * @param curSort 当前列表
     * @param sortName 当前列表名
     * @param curItem  当前对象
     * @param itemName 当前对象名
     */
    public void reRecord(int curSort, String sortName , int curItem , String itemName) {
        // Progress resets only when the list or the item changes; e.g. moving from item 3 to item
        // 4 in list 0 sets progress 0, while saving item 3 again keeps it.
        if (nRecord.curSort != curSort || nRecord.curItem != curItem) {
            nRecord.progress = 0;
        }
        nRecord.curSort = curSort;
        nRecord.curItem = curItem;
        reRecord();
    }


    //=======================================

    /**
     * 设置一个描述消息
     */
    protected void setRecordMsg(String recordMsg){
        nRecordMsg = recordMsg;
        reRecord();
    }

    /*
    ========生命周期==========
     */

    @Override
    public void pause() {
        // Saves before the parent pauses, so the state at the moment of pausing is stored.
        reRecord();
        super.pause();
    }

    @Override
    public void kill() {
        reRecord();
        super.kill();
    }

    //============var===============

    @Override
    public String getName() {
        if (nVideoItem != null) {
            return nVideoItem.name;
        }
        // Fallback name used when no item has been set.
        return "视频";
    }
}
