/*
 * Core of a paged reader that holds the current chapter and one buffered chapter on each side.
 * Pages arrive through addBook and are placed by chapter and page index. getLastPage and
 * getNextPage step one page and rotate the buffers at chapter ends. When a neighbour is missing,
 * preLastPage and preNextPage ask the OnReadDataListener to fetch it and record the outcome in the
 * last-page and next-page states. init(event) must run before any call that reaches the listener.
 */
package cn.nr19.mbrowser.fun.read.read2.content;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import cn.nr19.mbrowser.fun.read.ReadBook;
import cn.nr19.mbrowser.fun.read.ReadState;
import cn.nr19.mbrowser.fun.read.listener.OnReadDataListener;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

/**
 * 小说阅读器内核，支持倒序、正序
 * 只需要给每一章一个顺序，然后按顺序传到这里进行拼接就可以了
 */
public class Read2ContentImpl extends FrameLayout {

    /**
     * Pages of the shown chapter in page order; nCurPage indexes into this list, and the
     * chapterIndex of its first page is the current chapter id.
     */
    protected List<ReadBook> nCurChapter;//当前章节
    protected List<ReadBook> nLastChapter;//前一章缓冲
    protected List<ReadBook> nNextChapter;//后一章缓冲
    protected List<ReadBook> nKillChapter;//已经看完的页面，可以回收了

    protected ReadState nCurPageState;//当前页面状态
    protected ReadState nNextPageState;//当前章的下一张页面状态
    protected ReadState nLastPageState;//当前章的上一张页面状态
    /**
     * Chapter number the reader is on; skip compares requests against it, and each rotation moves
     * it by one.
     */
    protected int nCurSort;//第几章
    protected int nCurPage;//第几页
    protected boolean isDesc;//是否倒序
    private OnReadDataListener nEvent;

    public Read2ContentImpl(@NonNull Context context) {
        super(context);


        nCurChapter = new ArrayList<>();
        nLastChapter = new ArrayList<>();
        nNextChapter = new ArrayList<>();
        nKillChapter = new ArrayList<>();

        nCurPageState = ReadState.ing;
        nNextPageState = ReadState.ing;
        nLastPageState = ReadState.ing;

    }

    /**
     * The constructor does not call this, so the listener is null until it runs.
     */
    public void init(OnReadDataListener event){
        this.nEvent = event;
        init();
    }

    protected void init() {

    }

    /**
     * While the current chapter is empty, the first page added becomes it, whatever its chapter
     * index. Otherwise a page of the current chapter is appended only when its pageIndex is one
     * past the shown page (on page 2, pageIndex 3). Pages of the adjacent chapters go to their
     * buffers.
     */
    public void addBook(ReadBook book){

        if(nCurChapter.size() == 0){
            nCurChapter.add(book);
            setState(ReadState.complete);
            onSkip();
            return;
        }

        int curCid = getCurChapterId();

        if(curCid == book.chapterIndex && getCurPageId() == book.pageIndex-1){
            nCurChapter.add(book);
            onNextPageStateChange(ReadState.complete);
        }

        if(book.chapterIndex == curCid - 1){
            addChapterPage(nLastChapter,book);
            preLastPage();
        }else if(book.chapterIndex == curCid + 1){
            addChapterPage(nNextChapter,book);
            preNextPage();
        }

    }

    /**
     * The listener first hears the id of the chapter still shown. Adjacent targets rotate once and
     * retry. Any other target clears every buffer and retries: on chapter 5, skip(9) sets nCurSort
     * to 9, and the retry calls preChapter(9), giving loading or Null.
     */
    public void skip(int sort){

        nEvent.chapterChange(getCurChapterId());

        if(nCurSort == sort){

            if(nCurChapter.size() > 0)
                onSkip();
            else if(nCurPageState == ReadState.ing){
                boolean u = nEvent.preChapter(sort);
                if(u)
                    setState(ReadState.loading);
                else
                    setState(ReadState.Null);
            }else
                setState(nCurPageState);

        }else if(nCurSort + 1 == sort){
            getNextChapter();
            skip(sort);
        }else if(nCurSort - 1 == sort){
            getLastChapter();
            skip(sort);
        }else{
            nCurChapter = new ArrayList<>();
            nLastChapter = new ArrayList<>();
            nNextChapter = new ArrayList<>();
            nKillChapter = new ArrayList<>();
            setState(ReadState.ing);
            nCurSort = sort;
            nCurPage = 0;
            skip(nCurSort);
        }

    }

    //倒序时也要倒着加载来了
    public void desc(boolean isDesc,int sort){
        // Renumbers the current chapter's pages to sort and empties both neighbour buffers, so the
        // neighbours are prepared again.
        this.isDesc = isDesc;
        this.nCurSort = sort;

        for(ReadBook i : nCurChapter){
            i.chapterIndex = nCurSort;
        }

        nNextChapter = new ArrayList<>();
        nLastChapter = new ArrayList<>();
        nKillChapter = new ArrayList<>();
        preLastPage();
        preNextPage();
    }

    protected void onSkip() {
        nCurPage = 0;
        preLastPage();
        preNextPage();
    }

    public void setState(ReadState state){
        nCurPageState = state;
    }

    /**
     * Routes a load state reported for one page. With no chapter shown it becomes the current-page
     * state. For the page after the shown one, or for page 0 of the next chapter while the last
     * page is shown, it becomes the next-page state. Other reports are dropped.
     */
    public void setState(ReadBook book,ReadState state){

        int cid = getCurChapterId();
        if(cid == -1){
            setState(state);
        }else if(book.chapterIndex == cid){
            int pid = getCurPageId();
            if(book.pageIndex == pid + 1){
                onNextPageStateChange(state);
            }
        }else if(book.chapterIndex == cid + 1){
            if(nCurPage == nCurChapter.size() - 1 && book.pageIndex == 0){
                onNextPageStateChange(state);
            }
        }else if(book.chapterIndex == cid - 1){
            //上一章的状态不处理
        }

    }

    protected void onNextPageStateChange(ReadState state){
        nNextPageState = state;
    }

    protected void onLastPageStateChange(ReadState state){
        nLastPageState = state;
    }

    protected ReadBook getCurPage(){
        if(nCurChapter.size() == 0) return null;
        return nCurChapter.get(nCurPage);
    }

    protected int getCurChapterId(){
        if(nCurChapter.size() == 0) return -1;
        return nCurChapter.get(0).chapterIndex;
    }

    protected int getCurPageId(){
        // Returns -1 for an empty chapter or an index past its end.
        if(nCurChapter.size() > nCurPage && nCurPage != -1) {
            return nCurChapter.get(nCurPage).pageIndex;
        }
        return -1;
    }

    /**
     * Keeps a buffer contiguous: with pages 3 and 4 held, page 2 goes to the front, page 5 to the
     * end, and page 7 is ignored.
     */
    protected void addChapterPage(List<ReadBook> book, ReadBook ad){
        if(book.size() == 0){
            book.add(ad);
        }else{
            //插页
            if(book.get(0).pageIndex == ad.pageIndex + 1)
                book.add(0,ad);
            else if(book.get(book.size()-1).pageIndex == ad.pageIndex - 1){
                book.add(ad);
            }
        }
    }

    /**
     * In descending order the previous page on screen is the book's next page, so the two
     * directions swap.
     */
    protected ReadBook getLastPage(){
        if(isDesc)
            return getNextPage2();
        else
            return getLastPage2();
    }

    protected ReadBook getNextPage(){
        if(isDesc)
            return getLastPage2();
        else
            return getNextPage2();
    }

    /**
     * Steps back within the chapter, or enters the buffered previous chapter at its last page.
     * Otherwise it asks the listener for the page, unless a request is already loading, and
     * returns null.
     */
    protected ReadBook getLastPage2(){

        if(nCurPage > 0 ){
            nCurPage--;
            preLastPage();
            return getCurPage();//返回当前页
        }else{
            if(nLastChapter.size() > 0){
                getLastChapter();
                nCurPage = nCurChapter.size() - 1;
                preLastPage();
                return getCurPage();
            }else {
                //上一章
                if (nLastPageState == ReadState.loading)
                    return null;
                if(nEvent.preLastPage(getCurPage())){
                    onLastPageStateChange(ReadState.loading);
                    preLastPage();
                }else{
                    onLastPageStateChange(ReadState.Null);
                }
            }
        }

        return null;
    }

    /**
     * Steps forward within the chapter, or rotates into the buffered next chapter at its first
     * page. Otherwise it asks the listener for the page and returns null.
     */
    protected ReadBook getNextPage2(){

        if(nCurChapter.size() - 1 > nCurPage ){
            nCurPage++;
            preNextPage();
            return getCurPage();//返回当前页
        }else{

            if(nNextChapter.size() > 0){
                getNextChapter();
                return getCurPage();
            }else{
                if (nNextPageState == ReadState.loading)
                    return null;
                if(nEvent.preNextPage(getCurPage())){
                    onNextPageStateChange(ReadState.loading);
                    preNextPage();
                }else{
                    onNextPageStateChange(ReadState.Null);
                }
            }

        }
        return null;
    }

    //不接受触摸监听
    @Override
    public void setOnTouchListener(OnTouchListener l) {
    }

    protected void preLastPage() {

        if(getCurPage() == null) return;

        if(nCurPage > 0){
            onLastPageStateChange(ReadState.complete);
        }else if(nLastChapter.size() > 0){
            onLastPageStateChange(ReadState.complete);
        }else {
            //加载上一章
            if (nLastPageState == ReadState.loading)
                return;
            if(nEvent.preLastPage(getCurPage())){
                onLastPageStateChange(ReadState.loading);
                // The rerun stops at the loading check unless the listener has already filled the
                // previous buffer, in which case the state becomes complete.
                preLastPage();
            }else{
                onLastPageStateChange(ReadState.loadFail);
            }
        }
    }

    /**
     * Three tiers: a later page in the chapter means complete; a non-empty next link on the
     * current page is requested from the listener; otherwise a buffered next chapter means
     * complete, or the listener is asked and the state is Null when it declines.
     */
    protected void preNextPage() {

        if(getCurPage() == null) return;

        if(nCurPage < nCurChapter.size() - 1) {
            onNextPageStateChange(ReadState.complete);
            return;
        }

        if (!J.empty(getCurPage().next)) {
            if (nNextPageState == ReadState.loading)
                return;
            if(nEvent.preNextPage(getCurPage())){
                onNextPageStateChange(ReadState.loading);
                preNextPage();
                return;
            }
        }

        if(nNextChapter.size() > 0){
            onNextPageStateChange(ReadState.complete);
        }else {
            //加载下一章
            if (nNextPageState == ReadState.loading) {
                return;
            }
            if(nEvent.preNextPage(getCurPage())){
                onNextPageStateChange(ReadState.loading);
                preNextPage();
            }else{
                onNextPageStateChange(ReadState.Null);
            }
        }
    }

    /**
     * Previous moves to nKillChapter, current becomes previous, next becomes current, and a fresh
     * next buffer starts. The state is complete if the new chapter already has pages, and ing
     * otherwise.
     */
    protected void getNextChapter(){
        nCurSort++;
        nCurPage = 0;

        nEvent.chapterChange(nCurSort);

        //上上一章没用了，丢掉
        nKillChapter = nLastChapter;

        nLastChapter = nCurChapter;

        nCurChapter = nNextChapter;

        nNextChapter = new ArrayList<>();


        if(nCurChapter.size() > 0){
            setState(ReadState.complete);
        }else{
            setState(ReadState.ing);
        }

        preNextPage();
        preLastPage();

    }

    /**
     * Mirrors getNextChapter: the next buffer is dropped, current becomes next and previous
     * becomes current at page 0.
     */
    protected void getLastChapter(){
        nCurSort--;
        nCurPage = 0;

        nEvent.chapterChange(nCurSort);

        //下下一章没用了，丢掉
        nKillChapter = nNextChapter;

        nNextChapter = nCurChapter;

        nCurChapter = nLastChapter;

        nLastChapter = new ArrayList<>();

        if(nCurChapter.size() > 0){
            setState(ReadState.complete);
        }else {
            setState(ReadState.ing);
        }

        preNextPage();
        preLastPage();

    }

    /**
     * 获取状态文本
     * @param state 状态
     * @return 状态文本
     */
    protected String getStateText(ReadState state){
        switch (state){
            case loadFail:
                return "加载错误" ;
            case complete:
                return "加载完成" ;
            case loading:
                return "稍等片刻" ;
            case loadSorting:
                return "加载目录中" ;
            case reading:
                return "山里有座庙" ;
            case loadSortFail:
                return "加载目录失败了" ;
            case loadSortComplete:
                return "目录加载完毕，马上加载内容" ;
            case neterr:
                return "网络错误 点击重载" ;
            case ing:
                return "加载中了" ;
            case Null:
                return "-我是有底线的-";
            default:
                return "oOoOOoO";
        }
    }


    public void kill(){
        removeAllViews();
    }
}
