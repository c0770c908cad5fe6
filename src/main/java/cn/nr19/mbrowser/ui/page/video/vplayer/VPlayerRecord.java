/*
 * Tracks playback progress for the current video as a `VideoRecordItem` and stores it as JSON on a
 * matching bookmark row and a matching history row through LitePal. After `inin`, `getRecord`
 * looks up both rows by video name, type 8 and URL. A stored bookmark record takes priority over a
 * history record. `reRecord` serializes the record on the calling thread and writes it on a new
 * thread; pause, kill, message changes and position changes all trigger it. The bookmark button
 * adds or removes the bookmark row and retints itself to match.
 */
package cn.nr19.mbrowser.ui.page.video.vplayer;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.videoplayer.OnVideoEvent;
import cn.nr19.mbrowser.fun.videoplayer.VideoHostItem;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.ui.diapage.record.RecordUtils;
import cn.nr19.mbrowser.ui.diapage.record.VideoRecordItem;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

public class VPlayerRecord extends VPlayerUi {

    /**
     * Playback position record. It is replaced by the parsed stored JSON when a matching row
     * exists, and it is serialized into both the bookmark and history rows on each `reRecord`.
     */
    protected VideoRecordItem nRecord;
    /**
     * Null means the video is not bookmarked; this drives both the button tint and whether
     * `reRecord` writes a bookmark.
     */
    protected BookmarkSql nBookmark;
    protected HistorySql nHistory;

    /**
     * Copied into the `msg` column of both rows each time `reRecord` runs.
     */
    private String nRecordMsg;

    public VPlayerRecord(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        // A click adds a bookmark when none is held, otherwise removes the held one.
        mBookmarkButton.setOnClickListener(v->{
            reBookmark(nBookmark == null);
        });
    }
    @Override
    public void inin(VideoHostItem item, OnVideoEvent event) {
        super.inin(item, event);

        // A fresh record keeps default values if no stored row exists or its JSON fails to parse;
        // `host` is the item just prepared by `super.inin`.
        nRecord = new VideoRecordItem();
        nRecord.host = nVideoItem;

        getRecord();
    }

    protected void setBookmarkState(boolean v) {
        MyApp.handler.post(()->{
            if ( v ) {
                UView.setTint(mBookmarkButton, MColor.selectedName());
            } else {
                UView.setTint(mBookmarkButton, MColor.defaultTextColor());
            }
        });
    }
    // 执行获取记录信息
    private void getRecord() {

        // The bookmark is read first so its record wins; the history record is only applied when
        // there is no bookmark.
        nBookmark = getBookmark();
        if ( nBookmark != null ) {
            ininRecord(nBookmark.getValue());
        }
        setBookmarkState(nBookmark != null);

        nHistory  = getHistory();
        if ( nBookmark == null && nHistory != null ) {
            ininRecord(nHistory.getValue());
        }

    }

    // 通过视频信息获取收藏信息
    private BookmarkSql getBookmark() {
        // The lookup key is name, type 8 and URL. An empty item URL falls back to `net.url`, and
        // null becomes "" so the query never binds null. Example: url "" with `net` null queries
        // url "".
        if ( nVideoItem == null || nVideoItem.name == null ) return null;

        String url = nVideoItem.url;
        if ( J.empty(url) && nVideoItem.net !=null ) {
            url = nVideoItem.net.url;
        }
        if ( url == null ) url = "";
        List<BookmarkSql> bookmarkSqls = LitePal
                .where("name=? and type=? and url=?",nVideoItem.name,Integer.toString(8),url)
                .find(BookmarkSql.class);
        // When several rows share the key, only the first is used.
        if ( bookmarkSqls.size() == 0 ) {
            return null;
        }
        return bookmarkSqls.get(0);
    }

    // 通过视频信息获取历史
    private HistorySql getHistory() {
        // Uses the same key as `getBookmark`, but on the history table.
        if ( nVideoItem == null || nVideoItem.name == null ) return null;

        String url = nVideoItem.url;
        if ( J.empty(url) && nVideoItem.net !=null ) {
            url = nVideoItem.net.url;
        }
        if ( url == null ) url = "";
        List<HistorySql> bookmarkSqls = LitePal
                .where("name=? and type=? and url=?",nVideoItem.name,Integer.toString(8),url)
                .find(HistorySql.class);
        if ( bookmarkSqls.size() == 0 ) {
            return null;
        }
        return bookmarkSqls.get(0);
    }

    private void ininRecord(String value) {
        try {
            // A parse failure or a null result keeps the previous record.
            VideoRecordItem record = new Gson().fromJson(value,VideoRecordItem.class);
            if ( record != null ) nRecord = record;
        }catch (Exception e){

        }
    }

    private String getRecordValue() {
        // Rebuilt when null so serialization always has an object, even before `inin` has run.
        if ( nRecord == null ) {
            nRecord = new VideoRecordItem();
            nRecord.host = nVideoItem;
        }
        return new Gson().toJson(nRecord);
    }

    // 观看记录
    protected void reRecord() {

        setBookmarkState(nBookmark != null);
        // Serialized before the thread starts, so the background write uses this moment's
        // snapshot.
        String value = getRecordValue();

        new Thread(()->{

            // Locks on this, like the removal branch of `reBookmark`, so saving the bookmark and
            // deleting or nulling it do not interleave.
            synchronized (this) {
                if ( nBookmark != null ) {
                    nBookmark.setValue(value);
                    nBookmark.msg = nRecordMsg;
                    nBookmark.save();
                }
            }

            // With no history row, `reHistory` builds one and calls `reRecord` again, which then
            // saves it in the else branch. If the name is null, `reHistory` returns without a row
            // and nothing further runs.
            if ( nHistory == null ) {
                reHistory();
            } else {
                nHistory.setValue(value);
                nHistory.msg = nRecordMsg;
                // The history timestamp is refreshed on every save.
                nHistory.setTime(System.currentTimeMillis());
                nHistory.save();
            }

        }).start();


    }

    // 记录收藏
    protected void reBookmark(boolean b) {

        if ( b ) {

            // 判断数据是否为空
            if ( nVideoItem == null || nVideoItem.name == null ) {
                M.echo("数据为空，暂不可添加到书签！");
                // A missing name runs the removal branch, which deletes any held bookmark and
                // untints the button; the return then skips the final tint call.
                reBookmark(false);
                return;
            }

            // Re-queried so an existing row is reused instead of a duplicate being inserted.
            nBookmark = getBookmark();
            if ( nBookmark == null ) {
                String url = nVideoItem.url;
                if ( J.empty(url) && nVideoItem.net !=null ) {
                    url = nVideoItem.net.url;
                }
                if ( url == null ) url = "";
                String name = nVideoItem.name;
                nBookmark = new BookmarkSql();
                nBookmark.setType(8);
                nBookmark.setName(name);
                nBookmark.setUrl(url);
                nBookmark.setTime(System.currentTimeMillis());
                // The sort value arrives through a callback; the new row gets the record JSON and
                // is saved only when that callback runs.
                RecordUtils.getBookmarkSort(v->{
                    nBookmark.setSort(v);
                    nBookmark.setValue(getRecordValue());
                    nBookmark.save();
                });
                reRecord();
            } else {
                reRecord();
            }

        } else {
            // The same lock as in `reRecord`, so a pending bookmark save cannot slip in between
            // the delete and the nulling.
            synchronized (this) {
                if ( nBookmark != null ) {
                    nBookmark.delete();
                    nBookmark = null;
                }
            }
        }

        // The tint follows the requested state `b`.
        setBookmarkState(b);

    }

    // 添加到历史
    protected void reHistory() {
        if ( nVideoItem == null || nVideoItem.name == null ) return;

        // An existing history row is reused before a new one is built.
        if ( nHistory == null ) nHistory = getHistory();

        if ( nHistory == null ) {
            String url = nVideoItem.url;
            if ( J.empty(url) && nVideoItem.net !=null ) {
                url = nVideoItem.net.url;
            }
            if ( url == null ) url = "";
            String name = nVideoItem.name;
            nHistory = new HistorySql();
            nHistory.setType(8);
            nHistory.setName(name);
            nHistory.setUrl(url);
            // The new row is not saved here; the `reRecord` below saves it along with the record
            // value.
            nHistory.setTime(System.currentTimeMillis());

        }
        reRecord();
    }


    /**
     * Requires `inin` to have run so `nRecord` exists; stores the two indexes and persists them at
     * once.
     */
    public void reRecord(int curSort,String sortTitle,int curItem,String itemTitle) {
        nRecord.curSort = curSort;
        nRecord.curItem = curItem;
        reRecord();
    }

    protected void setRecordMsg(String msg) {
        nRecordMsg = msg;
        reRecord();
    }


    @Override
    public void pause() {
        super.pause();
        // The save is posted through `MyApp.handler` instead of running inline after the player
        // pauses.
        MyApp.handler.post(()->{
            reRecord();
        });

    }

    @Override
    public void kill() {
        super.kill();
        // Runs after the player is killed so the last position is still persisted.
        reRecord();
    }
}
