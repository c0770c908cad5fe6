/*
 * Parses a web page for media addresses on top of VPlayerRecord. startParser loads the page in a
 * VideoParserView inside mParserWebFrame and collects each reported address into mPlayCodeList,
 * playing the first one found. A 15-second countdown shows progress and, if nothing was found,
 * reports a timeout and stops the parser 5 seconds later. A typed find stops the countdown and
 * stops the parser after a short delay. stopParser only halts the view, while killPraser frees it,
 * and kill calls killPraser before the parent's kill.
 */
package cn.nr19.mbrowser.ui.page.video.vplayer;

import android.content.Context;

import androidx.annotation.NonNull;

import cn.m.cn.CnTimer;
import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.fun.videoplayer.VideoParserView;
import cn.nr19.mbrowser.or.list.i.ItemList;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

import java.util.Map;

public class VPlayerParser extends VPlayerRecord {

    /**
     * 15-second parse countdown, created in init and restarted by every startParser.
     */
    CnTimer mVideoParseTime;
    // 超时后延迟停止解析的计时器
    private CnTimer mTimeoutStopTimer;

    /**
     * Created on the first parse and reused by later ones until killPraser clears it.
     */
    private VideoParserView mParser;

    public VPlayerParser(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        mVideoParseTime = new CnTimer().inin(getContext());
        mVideoParseTime.setOnListener(new CnTimer.OnListener() {
            @Override
            public void finish() {
                // The timeout path runs only when no address was found; otherwise the found media
                // keeps playing.
                if( mPlayCodeList.getList().size() < 1 )
                    MyApp.handler.post(()->{
                        setMsg("\u89e3\u6790\u8d85\u65f6");
                        mTimeoutStopTimer = new CnTimer();
                        mTimeoutStopTimer.start(5, 1000, new CnTimer.OnListener() {
                            @Override
                            public void finish() { stopParser(); }
                            @Override public void count(int time) {}
                        });
                    });
            }
            @Override
            public void count(int time) {
                // Shows 15 minus the count value, so a count of 4 displays "ing.  11".
                if( mPlayCodeList.getList().size() < 1 )
                    MyApp.handler.post(()-> setMsg("ing.  " +(15-time)));
            }
        });
    }

    /**
     * 释放解析器
     */
    protected void killPraser() {
        if(mParser != null) {
            mParser.kill();
            mParser = null;
            // The frame is emptied too, so the next parse adds a fresh view.
            mParserWebFrame.removeAllViews();
        }
    }

    /**
     * 停止解析
     */
    protected void stopParser() {
        if( mParser != null)
            mParser.stop();
    }

    /**
     * 开始解析URL
     */
    protected void startParser(String url) {
        if(!J.empty2(nVideoItem.xplayurl))
            url = nVideoItem.xplayurl.replace("#URL#", url);

        if( !UUrl.isUrl(url) ) {
            M.echo2("\u975eURL\u9879\u76ee \uff1a"+url);
            return;
        }

        //先停止解析
        stopParser();
        // Pauses playback and stops both timers, so a timeout from the previous run cannot fire
        // during this one.
        mPlay.pause();
        mVideoParseTime.stop(); //重置计时
        if( mTimeoutStopTimer != null )
            mTimeoutStopTimer.stop();

        String finalUrl = url;

        MyApp.handler.post(()-> {
            if( mParser == null ) {
                mParser = new VideoParserView( mParserWebFrame.getContext() );
                mParserWebFrame.addView( mParser );
            }

            // The listener is replaced on each call, so finds from the reused view are handled for
            // the current run.
            mParser.setOnParseListener(new VideoParserView.OnParseEvent() {
                @Override
                public void onFindUrl(String url_, String type, Map<String, String> headers) {
                    //找到媒体地址
                    String url = UUrl.delPlayerUrl( url_ );

                    // An address already in the list, compared after delPlayerUrl, is ignored and
                    // leaves the timers unchanged.
                    for (ItemList itemList : mPlayCodeList.getList()) {
                        if( itemList.url.equals(url) ) return;
                    }

                    // Named by type and the count before adding, so the first find of type m3u8
                    // becomes "m3u8 0".
                    String name = type + " " +mPlayCodeList.getList().size();
                    mPlayCodeList.add( new ItemList( name,url ) );

                    // Only the first find starts playback; later finds just add choices and show
                    // the selector.
                    if( mPlayCodeList.getList().size() == 1 ) {
                        post(()->{
                            startPlay( 0 );
                        });
                    }

                    if( mPlayCodeList.getList().size() > 1 )
                        mPlayCodeDiv.setVisibility(VISIBLE);

                    // A find with no type leaves the 15-second countdown running.
                    if( J.empty(type) ) return;

                    // A typed find stops the countdown and stops the parser after 5 seconds, or 3
                    // seconds for "ts". Each such find starts another timer.
                    int time = 5;
                    if( type.equals("ts") )
                        time = 3;

                    mVideoParseTime.stop();
                    //计时退出
                    new CnTimer().start(time, 1000, new CnTimer.OnListener() {
                        @Override
                        public void finish() {
                            stopParser();
                        }
                        @Override
                        public void count(int time) { }
                    });
                }
                @Override
                public void onError(String err) {
                    MyApp.handler.post(()->{
                        setMsg("\u89e3\u6790\u5a92\u4f53\u5931\u8d25");
                    });
                }
            });

            //解析器启动计时
            mVideoParseTime.start(15,1000);

            // Loads the page first, then applies the putjs script from the module ins.
            mParser.inin( finalUrl );

            mParser.setPutJs( nVideoItem.putjs );
        });
    }

    protected boolean isVideoUrl(String href) {
        // Only a known video file extension qualifies. The address is appended and index 0 is
        // played, which is the new entry only when the list was empty.
        String hrefType = UUrl.getFileExt( href );
        if( J.empty( hrefType ) ) return false;
        if( !UUrl.isVideoHz( hrefType ) ) return false;
        String url = UUrl.delPlayerUrl( href );
        String name = hrefType + " " +mPlayCodeList.getList().size();
        mPlayCodeList.add( new ItemList( name,url ) );
        M.log("startPlay",name,url);
        startPlay( 0 );
        return true;
    }


    @Override
    public void kill() {
        // The parser view is freed before the parent's teardown.
        killPraser();
        super.kill();
    }
}
