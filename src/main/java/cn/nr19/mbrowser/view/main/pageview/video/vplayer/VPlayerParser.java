/*
 * Drives a hidden web view that loads a play page and reports candidate video URLs, adding each
 * new one to the play code list and starting playback on the first. startParser resets the tips,
 * the timers and the previous run, then either plays the page URL directly or creates the parser
 * view once, attaches a fresh listener and starts it. A timeout timer set up in init fires when no
 * source has arrived; it offers a retry of nCurParserUrl and stops the parser a short time later.
 * stopParser only halts loading, while killPraser also destroys the view, and kill calls it before
 * the parent's teardown.
 */
package cn.nr19.mbrowser.view.main.pageview.video.vplayer;

import android.content.Context;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.view.main.pageview.video.VideoParserView;
import cn.nr19.u.UTimer;
import cn.nr19.u.item.OItem;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;
import cn.nr19.u.view_list.i.IListItem;

import java.util.List;
import java.util.Map;

/**
 * 视频解析与记录
 */
public class VPlayerParser extends VPlayerRecord {

    /**
     * Web view that does the parsing; it is null until the first start that is not bxt, and null
     * again after killPraser.
     */
    private VideoParserView mParser;
    /**
     * Timeout for the whole parse, restarted with (15, 1000) on each start and stopped once a
     * tagged URL arrives, so its finish only matters when no tagged source came in.
     */
    UTimer mVideoParseTime;
    // 超时后延迟停止解析的计时器
    private UTimer mTimeoutStopTimer;
    /**
     * Last page handed to startParser; the retry on the timeout tip reloads it.
     */
    protected String nCurParserUrl;
    private List<OItem> nParserValue;

    public VPlayerParser(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        /**
         * 解析计时器 - 在一段时间内未解析出视频链接
         */
        mVideoParseTime = new UTimer().inin(getContext());
        mVideoParseTime.setOnListener(new UTimer.OnListener() {

            @Override
            public void count(int yu) { }

            @Override
            public void finish() {
                // Acts only when nothing was found; if any source is already listed, the timeout
                // passes silently.
                if (mPlayCodeList.getList().size() < 1) {
                    App.uiThread(() -> {
                        mPlayView.showTips("解析超时", v -> {
                            startParser(nCurParserUrl);
                        });
                        // A new stop timer is made for each timeout, and startParser stops it so
                        // that a retry is not cut short.
                        mTimeoutStopTimer = new UTimer();
                        mTimeoutStopTimer.start(5, 1000, new UTimer.OnListener() {

                            @Override
                            public void count(int yu) { }

                            @Override
                            public void finish() {
                                stopParser();
                            }
                        });
                    });
                }
            }
        });
    }

    /**
     * 销毁视频解析程序
     */
    protected void killPraser() {
        if (mVideoParseTime != null) {
            mVideoParseTime.kill();
        }
        if (mParser != null) {
            mParser.kill();
            mParser = null;
            // Clearing the frame drops the detached view, so the next startParser builds a new
            // one.
            mParserWebFrame.removeAllViews();
        }
    }

    /**
     * 停止播放解析
     */
    protected void stopParser() {
        App.uiThread(() -> {
            // Keeps the view and its frame, so a later startParser can reuse it.
            if (mParser != null) {
                mParser.stop();
            }
        });
    }

    /**
     * 解析加载并即刻播放
     * @param playUrl 播放页面
     */
    protected void startParser(String playUrl) {
        App.uiThread(() -> {
            mPlayView.showTips("正在解析服务器",null);
            mPlayView.pause();
            mVideoParseTime.stop();
            if (mTimeoutStopTimer != null) {
                mTimeoutStopTimer.stop();
            }
            if (mParser!=null) {
                mParser.stop();
            }
            nCurParserUrl = playUrl;
            // Items flagged bxt skip parsing: the page URL itself becomes the only source and
            // plays at index 0.
            if (nVideoItem.bxt) {
                App.uiThread(() -> {
                    mPlayCodeList.add(new IListItem("默认源",playUrl));
                    startPlay(0);
                });
            }else {
                // The view is built once and reused; only the listener is replaced on each run.
                if (mParser == null) {
                    mParser = new VideoParserView(mParserWebFrame.getContext());

                    if (nVideoItem.qm_host != null && nVideoItem.qm_host.net != null){
                        mParser.getSettings().setUserAgentString(nVideoItem.qm_host.net.ua);
                    }

                    mParserWebFrame.addView(mParser);
                    mParserWebFrame.setVisibility(VISIBLE);
                }

                mParser.setOnParseListener(new VideoParserView.OnParseEvent() {
                    @Override
                    public void onFindUrl(String urls, String is, Map<String, String> header) {
                        if (J.empty2(urls)) {
                            return;
                        }
                        // Runs on a background thread; changes that touch views go back through
                        // post.
                        App.thread(() -> {
                            // The normalized URL is the key for the duplicate check, so the same
                            // stream found twice adds only one entry.
                            String fUrl = UUrl.delPlayerUrl(urls);
                            for (IListItem l:mPlayCodeList.getList()) {
                                if (l.url.equals(fUrl)){
                                    // This return leaves only the lambda, which drops the
                                    // duplicate.
                                    return;
                                }
                            }
                            // The name is the source tag plus the count before adding, e.g. tag
                            // m3u8 with two entries already listed gives "m3u8 2".
                            String name = is+" "+mPlayCodeList.getList().size();
                            mPlayCodeList.add(new IListItem(name,fUrl));

                            // The first source found plays at once; later ones only grow the list.
                            if (mPlayCodeList.getList().size() == 1) {
                                post(()->{
                                    startPlay(0);
                                });
                            }

                            if (mPlayCodeList.getList().size() > 1) {
                                post(() -> mPlayCodeDiv.setVisibility(VISIBLE));
                            }

                            // An untagged result leaves the parser and the timeout running.
                            if (J.empty(is)) return;

                            // ts 结果等待 3 秒后停止解析，其他等待 5 秒
                            int yu = is.equals("ts") ? 3:5;
                            // Stops the timeout, then halts parsing after yu seconds (3000 ms for
                            // ts), so late extra sources can still arrive.
                            mVideoParseTime.stop();
                            postDelayed(() -> {
                                stopParser();
                            },yu*1000);
                        });
                    }

                    @Override
                    public void onError(String message) { }
                });
                // The timeout starts before loading, so a page that never reports a URL still ends
                // in the retry tip.
                mVideoParseTime.start(15,1000);
                mParser.setPutJs(nVideoItem.putjs);
                mParser.start(nCurParserUrl, nVideoItem.xplayurl_regex);
            }
        });
    }

    //=====================================

    /**
     * 退出
     */
    @Override
    public void kill() {
        // The parser is torn down before the parent's kill, which in VPlayerRecord saves the
        // record.
        killPraser();
        super.kill();
    }


}
