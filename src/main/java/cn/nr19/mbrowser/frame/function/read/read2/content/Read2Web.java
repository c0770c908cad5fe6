/*
 * Shows reader text in a WebView that runs the bundled read.html page, and feeds it chapters by
 * calling that page's JavaScript functions addContent and setState. Pages come from the superclass
 * through getNextPage, getCurPage and addBook, and appContent escapes them into a single-quoted
 * script call. Every script call is posted to the main handler and does nothing once kill has set
 * mWeb to null. isLoadMoreing stops repeated scroll-to-bottom requests: readNextPage sets it, and
 * appending, a skip, a new book or a completed next page clear it.
 */
package cn.nr19.mbrowser.frame.function.read.read2.content;

import android.content.Context;
import android.view.View;

import cn.nr19.mbrowser.App;
import cn.nr19.mbrowser.core.Manager;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;
import cn.nr19.mbrowser.frame.page.webview.WebConfigItem;
import cn.nr19.mbrowser.frame.page.webview.WebEvent;
import cn.nr19.mbrowser.frame.page.webview.web.MWebView;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.UTimer;
import cn.nr19.u.utils.Fun;
import cn.nr19.u.utils.UText;

public class Read2Web extends Read2ContentImpl {

    private MWebView mWeb;                  //文章渲染体

    /**
     * True while a scroll-to-bottom request is waiting for a next page; readNextPage returns early
     * while it is set.
     */
    private boolean isLoadMoreing;

    private Read2Book readyAddPage;

    protected boolean isLoadEnd;

    public Read2Web(Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();
        mWeb = new MWebView(getContext());
        final WebConfigItem item = new WebConfigItem();

        mWeb.ininConfig(item);
        // Reaching the bottom of the page asks for the next page, and any link the page tries to
        // open is passed to Manager.load with true returned.
        mWeb.inin(new WebEvent() {

            @Override
            public void scrollToBottom() {
                readNextPage();
            }

            @Override
            public boolean startLoad(View view, String url) {
                Manager.load(url);
                return true;
            }

            // Once the page has loaded, a page held in readyAddPage is appended and cleared; if
            // there is none, the current page state is shown as the tip.
            @Override
            public void onPageFinished(View view, String url) {
                isLoadEnd = true;
                isLoadMoreing = false;
                App.getHandler().post(()->{
                    if( readyAddPage != null ){
                        appContent(readyAddPage.name,readyAddPage.text);
                        readyAddPage = null;
                    }else{
                        setNextTips(getStateText(nCurPageState));
                    }
                });
            }

            @Override
            public void onProgressChanged(View view, int newProgress) {
                // Only 100 percent progress counts; it then does the same work as onPageFinished,
                // so whichever fires first delivers the page in readyAddPage.
                if( newProgress != 100 )
                    return;
                isLoadEnd = true;
                isLoadMoreing = false;
                App.getHandler().post(()->{
                    if( readyAddPage != null ){
                        appContent(readyAddPage.name,readyAddPage.text);
                        readyAddPage = null;
                    }else{
                        setNextTips(getStateText(nCurPageState));
                    }
                });
            }
        });

        mWeb.loadUrl("file:///android_asset/read/read.html");

        mWeb.setPadding(0,Fun.dip2px(getContext(),55),0,0);

        addView(mWeb);

    }

    public void setCodeUrl(String url) {
        // Loads the same read.html with url as its base, so relative links and images in chapter
        // HTML resolve against the source page; the url is also kept in the config.
        mWeb.loadDataWithBaseURL(url,UFile.getAssets2String(getContext(),"read/read.html"),"text/html","UTF-8",null);
        mWeb.nConfig.url = url;
    }

    public void readNextPage() {
        if( isLoadMoreing )
            return;
        // If getNextPage returns a page, appContent clears the flag again at once; if it returns
        // null, the flag stays set until onNextPageStateChange reports complete or addBook
        // arrives.
        Read2Book page = getNextPage();
        isLoadMoreing = true;

        if( page != null ) {
            appContent(page.name, page.text);
        }

        setNextTips(getStateText(nNextPageState));

    }

    @Override
    protected void onSkip() {
        super.onSkip();

        isLoadMoreing = false;

        App.getHandler().post(()->{
            if( mWeb == null )
                return;

            // The content element is emptied before appending, so after a skip only the target
            // page is shown; with no current page, the state text is shown instead.
            mWeb.evaluateJavascript("document.getElementById('content').innerHTML=''",(val)->{

                Read2Book curPage = getCurPage();

                if(curPage == null ) {
                    setNextTips(getStateText(nCurPageState));
                    return;
                }

                appContent(curPage.name,curPage.text);

            } );

        });

    }

    @Override
    protected void onNextPageStateChange(ReadState state) {
        super.onNextPageStateChange(state);
        setNextTips(getStateText(state));
        // A scroll-to-bottom that found no page leaves isLoadMoreing set; when the next page
        // completes, the flag is cleared so the repeated readNextPage is not blocked and the page
        // is appended.
        if( state == ReadState.complete && isLoadMoreing ){
            isLoadMoreing = false;
            readNextPage();
        }
    }

    final void appContent(final String name,final String content) {
        isLoadMoreing = false;

        App.getHandler().post(()->{
            if( mWeb == null )
                return;

            // The name goes through jsString and the content through UText.zy with a quote, then
            // every newline is removed from the whole call, because a raw newline would end the
            // single-quoted JavaScript string.
            String code = "javascript:"+("addContent('"+(name == null ? "" : jsString(name))+"','"+ UText.zy(content,"'")+"')").replaceAll("\\n","");

            mWeb.evaluateJavascript(code,(val)->{
                // When the script returns null, the same append is run again after the UTimer
                // finishes, and this repeats for as long as the result stays null.
                if( val.equals("null") ){
                    new UTimer().start(2, 50, new UTimer.OnListener() {
                        @Override
                        public void count(int second) {

                        }

                        @Override
                        public void finish() {
                            appContent(name,content);
                        }
                    });
                }
            });
        });

    }

    private static String jsString(String s) {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '\\': sb.append("\\\\"); break;
                case '\'': sb.append("\\'"); break;
                case '"': sb.append("\\\""); break;
                case '\r': sb.append("\\r"); break;
                case '<': sb.append("\\u003c"); break;
                case '>': sb.append("\\u003e"); break;
                case '&': sb.append("\\u0026"); break;
                case '\u2028': sb.append("\\u2028"); break;
                case '\u2029': sb.append("\\u2029"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void addBook(Read2Book data) {
        // Clearing the flag lets the next scroll-to-bottom ask for a page again.
        isLoadMoreing = false;
        super.addBook(data);
        setNextTips(getStateText(nNextPageState));
    }

    @Override
    public void setState(ReadState state) {
        super.setState(state);
        // Only loading and reading set a fixed tip; every other state leaves the tip as it is.
        switch( state ){
            case loading:
                setNextTips("加载中");
                break;
            case reading:
                setNextTips("加载完毕");
                break;
        }

    }

    public void setNextTips(final String text){
        App.getHandler().post(()->{
            if( mWeb == null )
                return;
            mWeb.evaluateJavascript("setState('"+text+"')");
        });

    }

    @Override
    public void setOnTouchListener(OnTouchListener onTouchListener) {
        super.setOnTouchListener(onTouchListener);
        mWeb.setOnTouchListener(onTouchListener);
    }

    @Override
    public void kill() {
        // The superclass kill runs first, then the WebView is cleared; setting mWeb to null last
        // makes every posted script task return early.
        super.kill();;
        mWeb.kill();
        mWeb.clearHistory();
        mWeb.clearCache(true);
        mWeb.clearFormData();
        mWeb.clearSslPreferences();
        clearAnimation();
        mWeb = null;
    }
}
