/*
 * Adds source discovery to the player. A VideoParserView loads a parse URL in mParserWebFrame;
 * each media URL it reports becomes a new entry in mPlayCodeList, and the first one starts playing
 * at once. mVideoParseTime gives 15 ticks of 1000 ms. If it expires with no sources, it shows a
 * retry tip and schedules stopParser after 5 more ticks. A named find instead cancels it and stops
 * parsing after 5 ticks, or 3 for the name "ts". startParser cancels the overall timer and the
 * timeout-stop timer before each new run.
 */
package cn.nr19.mbrowser.frame.function.video.vplayer;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.frame.function.video.VideoParserView;
import cn.nr19.u.UTimer;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i_list.ItemList;

import java.util.List;
import java.util.Map;

public class VPlayerParser extends VPlayerRecord {

    // 当前解析地址
    protected String nCurParserUrl;
    private List<OItem> nParserValue;

    // 当前解析界面
    private VideoParserView mParser;

    // 视频解析超时结束
    UTimer mVideoParseTime;

    // 超时后延迟停止解析的计时器
    private UTimer mTimeoutStopTimer;

    public VPlayerParser(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        // 计时结束事件
        mVideoParseTime = new UTimer().inin(getContext());
        mVideoParseTime.setOnListener(new UTimer.OnListener() {
            @Override
            public void finish() {
                // 超时仍未抓取到播放源则提示，并在5秒后停止解析
                if ( mPlayCodeList.getList().size() < 1 ) {
                    App.getHandler().post(()->{
                        App.log("超时");
                        // The tip retries the same URL through startParser.
                        onTips("解析超时", new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                startParser( nCurParserUrl );
                            }
                        });

                        UTimer timer = new UTimer();
                        mTimeoutStopTimer = timer;
                        timer.start(5, 1000, new UTimer.OnListener() {
                            @Override
                            public void finish() {
                                stopParser();
                            }
                            @Override
                            public void count(int i) {
                            }
                        });
                    });
                }
            }
            @Override
            public void count(int i) {}
        });
    }

    // 停止播放解析程序
    protected void killPraser() {
        // There is nothing to release if no parser was created or it was already killed.
        if ( mParser == null ) {
            return;
        }

        mParser.kill();
        // Clearing it makes the next startParser build a fresh parser view.
        mParser = null;

        mParserWebFrame .removeAllViews();
    }

    /**
     * 停止解析线程
     */
    protected void stopParser() {
        // Runs on the main handler and reads mParser there, because killPraser may have cleared it
        // by then.
        App.getHandler().post(()->{
            if ( mParser != null )
                mParser.stop();
        });
    }

    /**
     * 开始解析视频
     */
    protected void startParser(String url) {

        onTips("正在解析服务器", null);
        mPlayerBlock.pause();
        mVideoParseTime.stop();
        if ( mTimeoutStopTimer != null ) {
            mTimeoutStopTimer.stop();
            mTimeoutStopTimer = null;
        }

        // 关闭上一次的解析器
        if ( mParser != null ) {
            // The old parser is stopped but kept for reuse; the posted block creates one only when
            // mParser is null.
            mParser.stop();
        }

        // 获取有效使用的解析源
        nCurParserUrl = url;

        // 初始化程序
        App.getHandler().post(()->{
            // Created lazily; the user agent comes from the host's net script when both exist.
            if ( mParser == null ) {
                // 创建解析控件
                mParser = new VideoParserView( mParserWebFrame.getContext() );
                // 获取UA配置
                if ( nVideoItem.qm_host != null && nVideoItem.qm_host.net != null )
                    mParser .getSettings() .setUserAgentString( nVideoItem.qm_host.net.ua );
                // 显示到容器
                mParserWebFrame.addView( mParser );
                mParserWebFrame.setVisibility(VISIBLE);
            }

            // 开启解析程序
            mParser .setOnParseListener(new VideoParserView.OnParseEvent() {

                @Override
                public void onFindUrl(String url, String name, Map<String,String> items) {

                    // 地址无效
                    if ( J.empty2(url) ) return;

                    // The normalized URL is the one compared against the list and stored.
                    url = UUrl.delPlayerUrl( url );

                    // 如果视频地址已经存在播放列表则退出
                    for ( ItemList item : mPlayCodeList.getList() ) {
                        if ( item.url.equals( url ) ) {
                            return;
                        }
                    }

                    // 获取播放源名称
                    String codename = name + " " + mPlayCodeList.getList().size();

                    // 加入资源列表
                    mPlayCodeList.add(new ItemList(codename,url));

                    // 第一个播放源出现后立即开始播放
                    if ( mPlayCodeList.getList().size() == 1 ) {
                            post(()->{
                                // 开启第一个解析资源
                                startPlay( 0 );
                            });
                    }

                    // 只有2组以上的资源才显示线路
                    if ( mPlayCodeList.getList().size() > 1 ) {
                        mPlayCodeDiv .setVisibility(VISIBLE);
                    }

                    // An unnamed find leaves the overall timer running and schedules no stop.
                    if ( J.empty(name) ) return;

                    // 根据文件后缀来设置结束方式
                    int time = 5;
                    if ( name.equals("ts") ) {
                        time = 3;
                    }


                    // The first named find ends the 15-tick timeout, so no timeout tip appears
                    // after it.
                    mVideoParseTime .stop();

                    UTimer timer = new UTimer();
                    timer .start(time, 1000, new UTimer.OnListener() {
                        @Override
                        public void finish() {
                            stopParser();
                        }
                        @Override
                        public void count(int i) {
                        }
                    });
                }

                @Override
                public void onError(String s) {

                }
            });

            // Started after the listener is set and before parsing begins.
            mVideoParseTime.start(15,1000);

            mParser .setPutJs( nVideoItem.putjs );
            mParser .start( nCurParserUrl , nVideoItem.xplayurl_regex );

        });
    }

    /**
     * 关闭解析
     */
    @Override
    public void kill() {
        // The parser is torn down before the base kill removes all views.
        killPraser();
        super.kill();
    }
}
