/*
 * Shows the reader inside an MWebView that runs the asset page read/read.html. Pages are appended
 * with the page's addContent script function and status text with setState. Scrolling to the
 * bottom pulls the next page, and the yaoxiaye flag retries the pull once the next page finishes
 * loading.
 */
package cn.nr19.mbrowser.fun.read.read2.content;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import cn.m.cn.CnTimer;
import cn.m.cn.像素;
import cn.nr19.mbrowser.MyApp;
import cn.nr19.mbrowser.app.core.MFn;
import cn.nr19.mbrowser.app.data.config.MColor;
import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.ui.page.web.web.core.WebEvent;
import cn.nr19.mbrowser.ui.page.web.web.core.web1.MWebView;
import cn.nr19.u.utils.UFile;
import cn.nr19.u.utils.UText;

public class Read2Web extends Read2ContentImpl {

    private MWebView mWeb;
    /**
     * True while a next-page pull got no page; a complete next-page state then repeats the pull,
     * and appContent clears the flag.
     */
    private boolean yaoxiaye;
    protected boolean isLoadEnd;
    private ReadBook readyAddPage;


    public Read2Web(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void init() {
        super.init();

        mWeb = new MWebView(getContext());
        mWeb.setBackgroundColor(MColor.back());
        mWeb.nHelper.nEnableWebPlugin = false;
        mWeb.inin(MFn.ctx(), new WebEvent() {
            //滚动到底部时读取下一页
            @Override
            public void scrollToBottom() {
                readNextPage();
            }

            @Override
            public void shouldOverrideUrlLoading(View view, String url) {
            }

            @Override
            public boolean startLoad(View view, String url) {
                MFn.loadUrl(url,false);
                return true;
            }

            //页面加载完成
            @Override
            public void onPageFinished(View view, String url) {
                // Runs on the main handler: it appends a page held in readyAddPage, or else shows
                // the current state's text.
                isLoadEnd = true;
                MyApp.handler.post(() -> {
                    if(readyAddPage != null) {
                        appContent(readyAddPage.name,readyAddPage.text);
                        readyAddPage = null;
                    }else
                        setNextTips(getStateText(nCurPageState));
                });
            }

            @Override
            public void onProgressChanged(View view, int i) {
                if(i == 100){
                    isLoadEnd = true;
                    MyApp.handler.post(() -> {
                        if(readyAddPage != null) {
                            appContent(readyAddPage.name,readyAddPage.text);
                            readyAddPage = null;
                        }else{
                            setNextTips(getStateText(nCurPageState));
                        }
                    });
                }
            }

        });

        mWeb.loadUrl("file:///android_asset/read/read.html");


        mWeb.setPadding(0, 像素.dip2px(getContext(), 55), 0, 0);
        mWeb.nHelper.nEnableElementDebug = false;
        addView(mWeb);
    }

    /**
     * Loads the asset HTML with nUrl as its base URL, so relative links resolve against nUrl.
     */
    public void setCodeUrl(String nUrl){

        mWeb.loadDataWithBaseURL(nUrl, UFile.getAssets2String(getContext(),"read/read.html"), "text/html", "UTF-8", null);
        mWeb.nHelper.nUrl = nUrl;
    }

    /**
     * Returns early while a pull is pending. The flag is set after getNextPage, so appContent
     * clears it when a page arrives.
     */
    public void readNextPage(){
        if(yaoxiaye) return;
        ReadBook b = getNextPage();
        yaoxiaye = true;
        if(b != null)
            appContent(b.name,b.text);
        setNextTips(getStateText(nNextPageState));
    }


    @Override
    protected void onSkip() {
        super.onSkip();
        // Empties the content element first, then in the script callback appends the current page,
        // or shows the state text when there is none.
        MyApp.handler.post(() -> {

            if (mWeb == null) return;


            mWeb.evaluateJavascript("document.getElementById('content').innerHTML=''", s -> {
                ReadBook book = getCurPage();
                if(book == null)
                    setNextTips(getStateText(nCurPageState));
                else
                    appContent(book.name,book.text);
            });

        });
    }

    /**
     * Also shows the state text, and a complete state repeats a pending pull.
     */
    @Override
    protected void onNextPageStateChange(ReadState state) {
        super.onNextPageStateChange(state);
        setNextTips(getStateText(state));

        //如果是完成了,而且在要下页面,那就下吧
        if(state == ReadState.complete && yaoxiaye){
            yaoxiaye = false;
            readNextPage();
        }
    }

    /**
     * 添加内容
     *
     * @param title   标题
     * @param content 内容
     */
    final void appContent(String title, String content) {
        // Builds addContent('title','content') with both values passed through UText.zy with the
        // quote character, and strips newline characters. A "null" script result schedules the
        // same call again through CnTimer.
        yaoxiaye = false;
        long time = System.currentTimeMillis();
        MyApp.handler.post(()->{
            if (mWeb == null) return;

            String str = "addContent('"+UText.zy(title == null ? "" : title,"'")+"','"+ UText.zy(content,"'")+"')";
            str = "javascript:"+str.replaceAll("\\n","");
            mWeb.evaluateJavascript(str, s -> {

                //失败了,可能页面的JS还没加载,稍后重试
                if(s.equals("null")){
                    new CnTimer().start(2, 50, new CnTimer.OnListener() {
                        @Override
                        public void count(int mis) {

                        }

                        @Override
                        public void finish() {
                            appContent(title,content);
                        }
                    });
                }
            });

        });
    }

    @Override
    public void setState(ReadState state) {
        super.setState(state);
        switch (state){
            case loading:
                setNextTips("加载中");
                break;
            case reading:
                setNextTips("加载完毕");
                break;
        }
    }

    /**
     * The value is placed inside quotes unchanged. mWeb is checked again in the runnable because
     * kill may clear it before the post runs.
     */
    public void setNextTips(String s){
        if (mWeb == null) return;

        MyApp.handler.post(() -> {
            if (mWeb != null) mWeb.loadUrl("javascript:setState('" + s + "')");
        });

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void setOnTouchListener(OnTouchListener l) {
        super.setOnTouchListener(l);
        mWeb.setTouchListener(l);
    }

    /**
     * Clears the web view's history, cache, form data and SSL choices, then nulls mWeb, which
     * later posted tasks check for.
     */
    @Override
    public void kill() {
        super.kill();
        mWeb.kill();
        mWeb.clearHistory();
        mWeb.clearCache(true);

        mWeb.clearFormData(); //清理表单
        mWeb.clearSslPreferences();//清理ssl
        clearAnimation();//清理动画
        mWeb = null;
    }
}
