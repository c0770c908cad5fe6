/*
 * Shows web pages in a paged reader view. Each page's HTML is parsed with configurable title,
 * content and next-link rules into a Read2Book, which is appended to the reader. Asking for the
 * next page fetches the book's next link through loadNetData, which builds the following page and
 * passes the response to parser; going backwards is always refused. load starts the chain either
 * from HTML already in hand or by fetching the url. nNetbug carries the request settings and is
 * reused for every fetch, with only its url changed each time.
 */
package cn.nr19.mbrowser.frame.page.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.nr19.mbrowser.R;
import cn.nr19.mbrowser.core.data.setup.MSetupNames;
import cn.nr19.mbrowser.core.data.setup.MSetupUtils;
import cn.nr19.mbrowser.core.net.E2NetUtils;
import cn.nr19.mbrowser.core.net.Net;
import cn.nr19.mbrowser.core.net.netbug.Netbug;
import cn.nr19.mbrowser.frame.StateBarView;
import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;
import cn.nr19.mbrowser.frame.function.read.read2.content.Read2Web;
import cn.nr19.mbrowser.frame.function.read.read2.event.OnRead2DataListener;
import cn.nr19.mbrowser.frame.function.read.ui.ReadUtils;
import cn.nr19.mbrowser.frame.page.impl.Page;
import cn.nr19.u.utils.J;
import cn.nr19.u.utils.UUrl;

public class WebReadPage extends Page {

    private Read2Web mRead;

    /**
     * Created lazily in loadNetData, so settings placed here before loading apply to every page
     * request.
     */
    public Netbug nNetbug;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout content = new LinearLayout( ctx );
        content.setOrientation(LinearLayout.VERTICAL);

        content.addView( new StateBarView( getContext() ));

        mRead = new Read2Web( ctx );
        mRead.init(new OnRead2DataListener() {
            @Override
            public boolean preNextPage(Read2Book book) {
                // Returns false when there is no next link, which tells the reader there is
                // nothing more. Otherwise it starts an asynchronous load and returns true.
                if( book == null || J.empty( book.next ) ) {
                    return false;
                }
                loadNetData( book );
                return true;
            }

            @Override
            public boolean preLastPage(Read2Book book){
                // Earlier pages are never loaded.
                return false;
            }

            @Override
            public void chapterChange(int chapterIndex) {

            }
        });

        content.addView( mRead );
        mRead.setOnTouchListener( nTouchListener);

        return content;
    }

    public void load( String url ,String html ) {
        Read2Book book = new Read2Book();
        // Chapter and page numbering both start at 1.
        book.chapterIndex = 1;
        book.pageIndex = 1;
        book.chapterUrl = url;

        if( html == null ) {
            // loadNetData loads the page after the one it is given, so it starts from page 0 pointing at url.
            book.pageIndex = 0;
            book.next = url;
            loadNetData( book );
            return;
        }

        // Given HTML is parsed directly as page 1, without any request.
        parser( book, html );

    }

    /*
        加载 current 的下一页，current 的 next 表示 下一页链接
     */
    public void loadNetData(Read2Book current) {

        if( nNetbug == null ) {
            nNetbug = new Netbug();
        }

        Read2Book nextBook = new Read2Book();
        nextBook.chapterIndex = current.chapterIndex;
        // For example, load passing pageIndex 0 with next = url gives a page 1 whose chapterUrl is
        // url, the same as when HTML is supplied.
        nextBook.pageIndex = current.pageIndex +1;
        nextBook.chapterUrl = current.next;

        // The shared Netbug's url is overwritten before each request.
        nNetbug.url = nextBook.chapterUrl;
        E2NetUtils.getCodeX(ctx, nNetbug, new Net.OnGetListener() {
            @Override
            public void complete(String result) {
                ctx.runOnUiThread( ()-> {
                    String data = result;
                    if( data == null ) data = "";               //网络请求有可能返回的字符串是 null ,此时需要代替为 ""
                    parser(nextBook, data);
                });
            }

            @Override
            public void error(String error) {
                // A failed request marks the pending page as loadFail. This callback does not
                // switch threads, unlike complete.
                mRead.setState( nextBook, ReadState.loadFail );
            }
        });

    }

    /*
        解析页面内容到阅读数据
        @param book : 书籍页面的基本信息，列如章节，页码
        @param data : 页面文本
     */
    public void parser( Read2Book book, String data ) {

        // Each rule is read from settings, with the string resource as the default. Title and
        // content use parseReadContent, and the next link uses parseReadContentE2.
        book.name = ReadUtils.parseReadContent(
                data,
                MSetupUtils.get( MSetupNames.read_rule_title, ctx.getResources().getString(R.string.read_rule_title))
        );

        book.text = ReadUtils.parseReadContent(
                data,
                MSetupUtils.get( MSetupNames.read_rule_content, ctx.getResources().
                        getString(
                                R.string.read_rule_content
                        ))
        );

        book.next = ReadUtils.parseReadContentE2(
                data,
                MSetupUtils.get( MSetupNames.read_rule_next, ctx.getResources().
                        getString(
                                R.string.read_rule_next
                        ))
        );

        //下一页链接转为完整的网址
        if( !J.empty( book.next ) ) book.next = UUrl.newUrl( book.next ,book.chapterUrl);

        // Adding the page is posted to the UI thread, so parser can be called from any thread.
        ctx.runOnUiThread(()->{

            mRead.addBook( book );

        });

    }



}
