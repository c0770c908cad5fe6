/*
 * Saves a video's playback state (sort, item, progress) as JSON into bookmark and history rows.
 * Rows are looked up by video name, type 8 and URL. On inin a default record is built, then
 * replaced by the stored bookmark value, or by the history value when no bookmark matches.
 * reRecord writes the current record to an existing bookmark and to history, creating the history
 * row through reHistory when none is held. Item changes, pause and kill all go through reRecord,
 * so state is stored before teardown.
 */
package cn.nr19.mbrowser.frame.function.video.vplayer;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.sql.BookmarkSql;
import cn.nr19.mbrowser.sql.HistorySql;
import cn.nr19.mbrowser.core.utils.MColor;
import cn.nr19.mbrowser.frame.diapage.record.RecordUtils;
import cn.nr19.mbrowser.frame.function.video.OnVideoEvent;
import cn.nr19.mbrowser.frame.function.video.item.VideoDataItem;
import cn.nr19.mbrowser.frame.function.video.item.VideoRecordItem;
import cn.nr19.u.utils.J;
import cn.nr19.utils.android.UView;

import com.google.gson.Gson;

import java.util.List;

import org.litepal.LitePal;

/**
 * 记录影片内容
 */
public class VPlayerRecord extends VPlayerFrame {

    /**
     * Text written into the msg field of the bookmark and history rows on every reRecord;
     * setRecordMsg sets it.
     */
    private String nRecordMsg;

    public VPlayerRecord(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        // Toggles the bookmark: adds one when none is held, otherwise deletes the held one.
        mBookmarkButton.setOnClickListener(v -> {
            reBookmark(nBookmark == null);
        });
    }

    @Override
    public void inin(VideoDataItem item, OnVideoEvent onVideoEvent) {
        super.inin(item, onVideoEvent);

        // A default record bound to the current video is built first, so nRecord is non-null even
        // when no row exists; getRecord may then replace it with a stored value.
        nRecord = new VideoRecordItem();
        nRecord.host = nVideoItem;
        getRecord();
    }

    protected void setBookmarkState(boolean add){
        // Tinting is posted to the app handler, so it runs later rather than inside the caller.
        App.getHandler().post(() -> {
            if(add)
                UView.setTint(mBookmarkButton,MColor.selectedName());
            else
                UView.setTint(mBookmarkButton,MColor.defaultTextColor());
        });
    }

    /**
     * 获取 历史 书签 数据
     */
    private void getRecord(){
        // The bookmark takes precedence: its value is loaded first, and the history value is
        // applied only when no bookmark matched.
        nBookmark = getBookmark();
        if(nBookmark != null){
            ininRecord(nBookmark.getValue());
        }
        setBookmarkState(nBookmark != null);

        // History is fetched even when a bookmark exists, so later saves update that row instead
        // of creating a second one.
        nHistory = getHistory();
        if(nBookmark == null && nHistory != null){
            ininRecord(nHistory.getValue());
        }

    }

    private BookmarkSql getBookmark(){
        if(nVideoItem == null || nVideoItem.name == null)return null;
        String url = nVideoItem.url;
        if(J.empty(url) && nVideoItem.net != null){
            url = nVideoItem.net.url;
        }
        if(url == null)url = "";
        List<BookmarkSql> bookmarkSqls = LitePal.where("name=? and type=? and url=?",nVideoItem.name,Integer.toString(8),url)
                .find(BookmarkSql.class);
        // When several rows match, the first one returned is used.
        if(bookmarkSqls.size() == 0)return null;
        return bookmarkSqls.get(0);
    }

    private HistorySql getHistory(){
        // Same key as getBookmark, so the bookmark and history rows for one video share name, type
        // and URL.
        if(nVideoItem == null || nVideoItem.name == null)return null;
        String url = nVideoItem.url;
        if(J.empty(url) && nVideoItem.net != null){
            url = nVideoItem.net.url;
        }
        if(url == null)url = "";
        List<HistorySql> bookmarkSqls = LitePal.where("name=? and type=? and url=?",nVideoItem.name,Integer.toString(8),url)
                .find(HistorySql.class);
        if(bookmarkSqls.size() == 0)return null;
        return bookmarkSqls.get(0);
    }

    /**
     * A value that fails to parse, or parses to null, leaves nRecord unchanged.
     */
    private void ininRecord(String value){
        try {
            VideoRecordItem record = new Gson().fromJson(value,VideoRecordItem.class);
            if(record != null) nRecord = record;
        }catch (Exception ignored){
        }
    }

    private String getRecordValue(){
        // Rebuilds a default record for the current video when none exists, so null is never
        // serialized.
        if(nRecord == null){
            nRecord = new VideoRecordItem();
            nRecord.host = nVideoItem;
        }
        return new Gson().toJson(nRecord);
    }

    /**
     * 重新 记录，书签存在则更新书签，并更新或创建历史记录
     */
    protected void reRecord(){
        setBookmarkState(nBookmark != null);

        // 获取记录数据
        String v = getRecordValue();

        // An existing bookmark is only updated here; bookmarks are created in reBookmark.
        if(nBookmark != null){
            nBookmark.setValue(v);
            nBookmark.msg = nRecordMsg;
            nBookmark.save();
        }

        // With no history held, reHistory finds or builds the row and calls back into reRecord.
        // That call takes the else branch and saves the row. If the video has no name, reHistory
        // returns early and nothing is saved.
        if(nHistory == null){
            reHistory();
        }else{
            nHistory.setValue(v);
            nHistory.msg = nRecordMsg;
            // The time is refreshed on every save, so it marks the latest save.
            nHistory.setTime(System.currentTimeMillis());
            nHistory.save();
        }
    }

    protected void reBookmark(boolean add){
        if(add){
            // Without a name there is no lookup key. The add becomes a removal, which also sets
            // the unselected tint, and the return skips the tint update at the end.
            if(nVideoItem == null || nVideoItem.name == null){
                App.echo("数据为空，暂不可添加到书签！");
                reBookmark(false);
                return;
            }

            // Re-queries first, so an existing row with the same key is reused rather than
            // duplicated.
            nBookmark = getBookmark();

            if(nBookmark == null){
                String url = nVideoItem.url;
                if(J.empty(url) && nVideoItem.net != null){
                    url = nVideoItem.net.url;
                }

                if(url == null)url = "";
                final String name = nVideoItem.name;
                final String _url = url;

                nBookmark = new BookmarkSql();
                nBookmark.setType(8);
                nBookmark.setName(name);
                nBookmark.setUrl(_url);
                nBookmark.setTime(System.currentTimeMillis());

                // RecordUtils supplies the sort position through a callback. The new row is given
                // that sort and the record value serialized at that moment, then saved inside the
                // callback.
                RecordUtils.getBookmarkSort(t->{
                    nBookmark.setSort(t);
                    nBookmark.setValue(getRecordValue());
                    nBookmark.save();
                });

                // reRecord then writes the current value and message to the bookmark and saves or
                // creates history.
                reRecord();
            }else
                reRecord();
        }else{
            if(nBookmark != null){
                // Clearing the field makes later reRecord calls skip the bookmark.
                nBookmark.delete();
                nBookmark = null;
            }
        }
        setBookmarkState(add);
    }

    protected void reHistory(){
        // No name means no key, so no history is kept.
        if(nVideoItem == null || nVideoItem.name == null)return;
        if(nHistory == null)nHistory = getHistory();

        if(nHistory == null){
            String url = nVideoItem.url;
            if(J.empty(url) && nVideoItem.net != null){
                url = nVideoItem.net.url;
            }

            if(url == null)url = "";
            final String name = nVideoItem.name;
            final String _url = url;

            // A new history row is only built here; the reRecord call below gives it its first
            // save.
            nHistory = new HistorySql();
            nHistory.setType(8);
            nHistory.setName(name);
            nHistory.setUrl(_url);
            nHistory.setTime(System.currentTimeMillis());
        }

        reRecord();
    }

    //新数据更新到记录状态
    public void reRecord(int curSort,String sortName,int cruItem,String itemName){
        // Progress is reset only when the sort or item changes. With a record at (0,2), choosing
        // (0,3) sets progress to 0, while choosing (0,2) again keeps it.
        if(nRecord.curSort != curSort || nRecord.curItem != cruItem){
            nRecord.progress = 0;
        }

        nRecord.curSort = curSort;
        nRecord.curItem = cruItem;

        // 重置 记录
        reRecord();
    }

    protected void setRecordMsg(String msg){
        // The message is stored before saving, so this same reRecord writes it out.
        nRecordMsg = msg;
        reRecord();
    }

    @Override
    public void pause() {
        // 存储当前信息
        reRecord();
        super.pause();
    }

    @Override
    public void kill() {
        // 存储当前信息
        reRecord();
        super.kill();
    }

    @Override
    public String getName() {
        // Falls back to a fixed display name when no video item is set.
        return nVideoItem != null?nVideoItem.name:"视频";
    }

}
