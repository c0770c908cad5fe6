/*
 * Shows an online novel page by page: onStart builds a vertical layout with a status bar and a
 * Read2Web reader, and load either parses HTML it is given or fetches the url. Each page's HTML is
 * parsed with configurable title, content and next-link rules. When the reader asks for the next
 * page, the parsed next link becomes the url of the next fetch. onStart must run before load,
 * loadNetData or setOnTouchListener, because they use the reader it creates.
 */
package cn.nr19.mbrowser.ui.page.webread;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;

import cn.nr19.browser.app.m.M;
import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.app.data.config.MSetupUtils;
import cn.nr19.mbrowser.app.data.config.setup.MSetupKeys;
import cn.nr19.mbrowser.fun.net.Net;
import cn.nr19.mbrowser.fun.net.netbug.Netbug;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.mbrowser.fun.read.read2.content.Read2Web;
import cn.nr19.mbrowser.fun.read.ui.ReadUtils;
import cn.nr19.mbrowser.ui.StateBarView;
import cn.nr19.mbrowser.ui.page.core.Page;
import cn.nr19.u.utils.J;

/**
 * 在线小说阅读
 * */
@SuppressLint("ViewConstructor")
public class WebReadPage extends Page {

    /**
     * Created in onStart, and null until then.
     */
    private Read2Web mRead;
    /**
     * Created on the first fetch and reused, with its url overwritten for each request.
     */
    public Netbug nNetbug;

    public WebReadPage(MainActivity activity) {
        super(activity);
    }

    @Override
    protected void onStart() {
        LinearLayout layout = new LinearLayout(ctx);
        layout.setOrientation(LinearLayout.VERTICAL);
        setView(layout);
        layout.addView(new StateBarView(getContext()));
        mRead = new Read2Web(ctx);
        mRead.init(new OnReadDataListener() {
            @Override
            public void chapterChange(int index) {
            }

            @Override
            public boolean preNextPage(ReadBook loadIndex) {
                // Returning false tells the reader there is no further page, which is the case
                // when the last parsed page had no next link.
                if (loadIndex == null || J.empty(loadIndex.next)) return false;
                loadNetData(loadIndex);
                return true;
            }

            @Override
            public boolean preLastPage(ReadBook loadIndex) {
                return false;
            }
        });
        layout.addView(mRead);
    }

    public void load(String url, String data) {
        ReadBook vo = new ReadBook();
        vo.chapterIndex = 1;
        vo.pageIndex    = 1;
        vo.chapterUrl   = url;
        if (data == null) {
            // loadNetData loads the page after the one it is given, so it starts from page 0 pointing at url.
            vo.pageIndex = 0;
            vo.next = url;
            loadNetData(vo);
        }else {
            // Supplied HTML is taken as chapter 1, page 1 of the given url.
            parser(vo, data);
            ready();
        }
    }

    public void loadNetData(ReadBook vo) {
        if (nNetbug == null) nNetbug = new Netbug();
        ReadBook nVo = new ReadBook();
        nVo.chapterIndex = vo.chapterIndex;
        // The new page keeps the chapter, takes the next page number and is fetched from the
        // previous page's next link, so load(url, null) yields page 1 at url.
        nVo.pageIndex = vo.pageIndex + 1;
        nVo.chapterUrl = vo.next;
        nNetbug.url = nVo.chapterUrl;
        Net.getCodeX(ctx, nNetbug, new Net.OnGetListener() {
            @Override
            public void complete(String code) {
                ctx.runOnUiThread(() -> {
                    // A null response is parsed as empty text.
                    String html = code == null ? "" : code;
                    parser(nVo, html);
                });
            }
            @Override
            public void error(String code) {
                mRead.setState(nVo, ReadState.loadFail);
            }
        });
    }

    public void parser(ReadBook vo, String html) {
        // Each rule comes from the user's setting and falls back to the default in the string
        // resources.
        vo.name = ReadUtils.parseReadContent(html,
                MSetupUtils.get(MSetupKeys.read_rule_title, ctx.getResources().getString(R.string.read_rule_title)));
        vo.text = ReadUtils.parseReadContent(html,
                MSetupUtils.get(MSetupKeys.read_rule_content, ctx.getResources().getString(R.string.read_rule_content)));
        vo.next = ReadUtils.parseReadContentE2(html,
                MSetupUtils.get(MSetupKeys.read_rule_next, ctx.getResources().getString(R.string.read_rule_next)));
        // A relative next link is resolved against this page's own url; an empty one stays empty
        // so that preNextPage stops.
        if (!J.empty(vo.next)) vo.next = M.newUrl(vo.next, vo.chapterUrl);
        ctx.runOnUiThread(() -> mRead.addBook(vo));
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(View.OnTouchListener listener) {
        super.setOnTouchListener(listener);
        // The listener goes on both the page and the reader inside it.
        mRead.setOnTouchListener(listener);
    }

    public void loadFail() {
    }
}
