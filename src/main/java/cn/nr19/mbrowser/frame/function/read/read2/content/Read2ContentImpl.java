/*
 * Keeps a window of three chapters (previous, current and next) and moves a page cursor through
 * it, asking the OnRead2DataListener for pages when the window runs out. Pages arrive through
 * addBook and are placed by their chapter and page indexes. skip jumps to a chapter: for a
 * neighbour it rotates the window, for any other chapter it clears the window. nCurPageState,
 * nNextPageState and nLastPageState record whether the current, following and preceding pages are
 * ready, loading or absent, and the pre methods recompute them after each move. init(listener)
 * must run before navigation, since these paths call the listener.
 */
package cn.nr19.mbrowser.frame.function.read.read2.content;

import android.content.Context;
import android.widget.FrameLayout;

import cn.nr19.mbrowser.frame.function.read.ReadState;
import cn.nr19.mbrowser.frame.function.read.read2.Read2Book;
import cn.nr19.mbrowser.frame.function.read.read2.event.OnRead2DataListener;
import cn.nr19.u.utils.J;

import java.util.ArrayList;
import java.util.List;

public class Read2ContentImpl extends FrameLayout {

    private OnRead2DataListener nEvent;


    /**
     * Pages of the chapter being read, in pageIndex order. The chapterIndex of its first item is
     * the current chapter id.
     */
    protected List<Read2Book> nCurChapter = new ArrayList<>();

    /**
     * Pages of the previous chapter, kept so that moving back needs no reload.
     */
    protected List<Read2Book> nLastChapter = new ArrayList<>();

    protected List<Read2Book> nNextChapter = new ArrayList<>();

    /**
     * Receives the chapter pushed out by the last window shift. It is emptied on a far skip and on
     * desc.
     */
    protected List<Read2Book> nKillChapter = new ArrayList<>();


    /**
     * Cursor into nCurChapter; it is a list position, not a pageIndex value.
     */
    protected int nCurPage;

    /**
     * Chapter number the window is centred on. It can run ahead of getCurChapterId while the
     * current list is still empty.
     */
    protected int nCurSort;


    /**
     * When true, getLastPage and getNextPage swap directions.
     */
    protected boolean isDesc;


    /**
     * All three states start at ing, which skip treats as "not yet requested" for the current
     * chapter.
     */
    protected ReadState nCurPageState = ReadState.ing;

    protected ReadState nNextPageState = ReadState.ing;

    protected ReadState nLastPageState = ReadState.ing;


    public Read2ContentImpl(Context context) {
        super(context);
    }

    public void init(OnRead2DataListener event) {
        nEvent = event;

        init();
    }

    protected void init() {

    }

    /**
     * The first book added to an empty window becomes the current chapter and resets the cursor.
     * After that, a book is appended only if it directly follows the cursor's page in the same
     * chapter. A book whose chapterIndex is one away is merged into the previous or next list, and
     * any other book is dropped. Example: with chapter 5 at page 2, book (5,3) is appended and the
     * next state becomes complete, while book (6,0) goes to nNextChapter.
     */
    public void addBook(Read2Book book) {
        if (nCurChapter.size() == 0) {
            nCurChapter.add(book);
            setState(ReadState.complete);
            onSkip();
            return;
        }
        int curSort = getCurChapterId();
        int curPage = getCurPageId();
        if (curSort == book.chapterIndex && curPage == book.pageIndex - 1) {
            nCurChapter.add(book);
            onNextPageStateChange(ReadState.complete);
        }
        if (book.chapterIndex == curSort - 1) {
            addChapterPage(nLastChapter, book);
            preLastPage();
        } else if (book.chapterIndex == curSort + 1) {
            addChapterPage(nNextChapter, book);
            preNextPage();
        }
    }

    /**
     * The chapter id before the move is reported to chapterChange, which gives -1 when nothing is
     * loaded. For the same chapter, loaded pages are shown or preChapter is asked to load it. A
     * neighbouring chapter rotates the window once and recurses into the same-chapter case.
     * Example: with nCurSort at 5, skip(6) runs getNextChapter, so nCurSort becomes 6, and then
     * skip(6) takes the first branch.
     */
    public void skip(int chapter) {
        nEvent.chapterChange(getCurChapterId());
        if (nCurSort == chapter) {

            if (nCurChapter.size() > 0) {
                onSkip();
            } else {
                // Only the ing state triggers a preChapter request; any other state is reapplied
                // as it is, so a pending or refused load is not asked again.
                if (nCurPageState == ReadState.ing) {
                    if (nEvent.preChapter(chapter)) {
                        setState(ReadState.loading);
                    } else {
                        setState(ReadState.Null);
                    }
                } else {
                    setState(nCurPageState);
                }
            }
        } else if (nCurSort + 1 == chapter) {
            getNextChapter();
            skip(chapter);
        } else if (nCurSort - 1 == chapter) {
            getLastChapter();
            skip(chapter);
        } else {
            nCurChapter = new ArrayList<>();
            nLastChapter = new ArrayList<>();
            nNextChapter = new ArrayList<>();
            nKillChapter = new ArrayList<>();

            // Setting ing before the recursion is what makes the recursive call request the
            // chapter through preChapter.
            setState(ReadState.ing);
            nCurSort = chapter;
            nCurPage = 0;

            skip(nCurSort);
        }
    }

    /**
     * Sets the reading direction and sets nCurSort to page. The loaded pages are relabelled with
     * that chapter index, both neighbour lists are dropped, and the neighbour states are
     * recomputed.
     */
    public void desc(boolean desc, int page) {
        isDesc = desc;
        nCurSort = page;
        for (Read2Book b : nCurChapter) {
            b.chapterIndex = nCurSort;
        }
        nNextChapter = new ArrayList<>();
        nLastChapter = new ArrayList<>();
        nKillChapter = new ArrayList<>();
        preLastPage();
        preNextPage();
    }

    /**
     * Overridable hook: it puts the cursor on the chapter's first page and refreshes both
     * neighbour states.
     */
    protected void onSkip() {
        nCurPage = 0;
        preLastPage();
        preNextPage();
    }


    public void setState(ReadState state) {
        nCurPageState = state;
    }

    /**
     * Only the current page's successor, or page 0 of the next chapter while nCurPage is the last
     * page, changes nNextPageState. With no current chapter, the current state is set instead.
     */
    public void setState(Read2Book book, ReadState state) {
        int curId = getCurChapterId();
        if (curId == -1) {
            setState(state);
            return;
        }
        if (book.chapterIndex == curId) {
            int curPageId = getCurPageId();
            if (book.pageIndex == curPageId + 1) {
                onNextPageStateChange(state);
            }
        } else if (book.chapterIndex == curId + 1) {
            if (nCurPage == nCurChapter.size() - 1 && book.pageIndex == 0) {
                onNextPageStateChange(state);
            }
        } else if (book.chapterIndex == curId - 1) {

        }
    }


    /**
     * Overridable hook; the base version only stores the state.
     */
    protected void onNextPageStateChange(ReadState state) {
        nNextPageState = state;

    }

    protected void onLastPageStateChange(ReadState state) {
        nLastPageState = state;

    }

    @Override
    public void setOnTouchListener(OnTouchListener listener) {
        // 全部都禁止下拉
    }


    /**
     * Returns null when no pages are loaded; the pre methods stop early on that.
     */
    protected Read2Book getCurPage() {
        return nCurChapter.size() == 0 ? null : nCurChapter.get(nCurPage);
    }

    /**
     * Returns -1 when no chapter is loaded; addBook and setState rely on this.
     */
    protected int getCurChapterId() {
        return nCurChapter.size() == 0 ? -1 : nCurChapter.get(0).chapterIndex;
    }

    /**
     * Gives the pageIndex stored on the cursor's book, which differs from nCurPage when the
     * chapter did not start at page 0. It returns -1 when the cursor is -1 or past the list.
     */
    protected int getCurPageId() {
        return nCurChapter.size() > nCurPage && nCurPage != -1 ? nCurChapter.get(nCurPage).pageIndex : -1;
    }

    /**
     * Keeps a chapter list contiguous. A book goes to the front if it is one page before the
     * first, or to the end if it is one after the last; any other book, including a duplicate, is
     * dropped. Example: with pages 3 to 5, page 2 is prepended, page 6 appended, and page 4 or 8
     * ignored.
     */
    protected void addChapterPage(List<Read2Book> list, Read2Book book) {
        if (list.size() == 0) {
            list.add(book);
            return;
        }
        if (list.get(0).pageIndex == book.pageIndex + 1) {
            list.add(0, book);
        } else if (list.get(list.size() - 1).pageIndex == book.pageIndex - 1) {
            list.add(book);
        }
    }

    /**
     * In descending order the previous page on screen is the next stored page, so the two methods
     * cross over.
     */
    protected Read2Book getLastPage() {
        if (isDesc) {
            return getNextPage2();
        } else {
            return getLastPage2();
        }
    }

    protected Read2Book getNextPage() {
        if (isDesc) {
            return getLastPage2();
        } else {
            return getNextPage2();
        }
    }

    /**
     * Steps the cursor back one page, or into the last page of the previous chapter. When neither
     * exists it asks the listener, records loading or Null, and returns null. While a load is
     * already pending it returns null without asking again.
     */
    protected Read2Book getLastPage2() {
        Read2Book book = null;
        if (nCurPage > 0) {
            nCurPage--;
            preLastPage();
            book = getCurPage();
        } else if (nLastChapter.size() > 0) {
            getLastChapter();
            // getLastChapter leaves the cursor at page 0, so the cursor is moved to the chapter's
            // end and both states are recomputed for that position.
            nCurPage = nCurChapter.size() - 1;
            preNextPage();
            preLastPage();
            book = getCurPage();
        } else {
            if (nLastPageState == ReadState.loading) return null;
            if (nEvent.preLastPage(getCurPage())) {
                onLastPageStateChange(ReadState.loading);
                preLastPage();
            } else {
                onLastPageStateChange(ReadState.Null);
            }
        }
        return book;
    }

    /**
     * Mirror of getLastPage2; crossing into the next chapter lands on its first page.
     */
    protected Read2Book getNextPage2() {
        Read2Book book = null;
        if (nCurChapter.size() - 1 > nCurPage) {
            nCurPage++;
            preNextPage();
            book = getCurPage();
        } else if (nNextChapter.size() > 0) {
            getNextChapter();
            book = getCurPage();
        } else {
            if (nNextPageState == ReadState.loading) return null;
            if (nEvent.preNextPage(getCurPage())) {
                onNextPageStateChange(ReadState.loading);
                preNextPage();
            } else {
                onNextPageStateChange(ReadState.Null);
            }
        }
        return book;
    }

    protected void preLastPage() {
        if (getCurPage() == null) return;

        if (nCurPage > 0) {
            onLastPageStateChange(ReadState.complete);
        } else if (nLastChapter.size() > 0) {
            onLastPageStateChange(ReadState.complete);
        } else {
            if (nLastPageState == ReadState.loading) return;
            if (nEvent.preLastPage(getCurPage())) {
                onLastPageStateChange(ReadState.loading);
                // This call ends at the loading check above, so the listener is asked once per
                // gap.
                preLastPage();
            } else {
                onLastPageStateChange(ReadState.loadFail);
            }
        }
    }

    /**
     * The next state is complete while later pages exist in the current chapter. On the last page
     * with a next link, the listener is asked first; if it declines, a loaded next chapter still
     * counts as complete. Otherwise the listener is asked once more, and a second refusal gives
     * Null. Without a next link, a loaded next chapter counts as complete, otherwise the listener
     * is asked.
     */
    protected void preNextPage() {
        if (getCurPage() == null) return;
        if (nCurPage < nCurChapter.size() - 1) {
            onNextPageStateChange(ReadState.complete);
        } else if (!J.empty(getCurPage().next)) {
            if (nNextPageState == ReadState.loading) return;
            if (nEvent.preNextPage(getCurPage())) {
                onNextPageStateChange(ReadState.loading);
                preNextPage();
            } else {
                if (nNextChapter.size() > 0) {
                    onNextPageStateChange(ReadState.complete);
                } else {
                    if (nNextPageState == ReadState.loading) return;
                    if (nEvent.preNextPage(getCurPage())) {
                        onNextPageStateChange(ReadState.loading);
                        preNextPage();
                    } else {
                        onNextPageStateChange(ReadState.Null);
                    }
                }
            }
        } else if (nNextChapter.size() > 0) {
            onNextPageStateChange(ReadState.complete);
        } else {
            if (nNextPageState == ReadState.loading) return;
            if (nEvent.preNextPage(getCurPage())) {
                onNextPageStateChange(ReadState.loading);
                preNextPage();
            } else {
                onNextPageStateChange(ReadState.Null);
            }
        }
    }

    /**
     * Shifts the window forward: previous goes to nKillChapter, current becomes previous, next
     * becomes current, and a new empty list waits for the following chapter. nCurSort moves before
     * chapterChange, so the new number is reported. An empty promoted chapter gets ing, which lets
     * a later skip request it.
     */
    protected void getNextChapter() {
        nCurSort++;
        nCurPage = 0;

        nEvent.chapterChange(nCurSort);

        nKillChapter = nLastChapter;
        nLastChapter = nCurChapter;
        nCurChapter = nNextChapter;
        nNextChapter = new ArrayList<>();
        if (nCurChapter.size() > 0) {
            setState(ReadState.complete);
        } else {
            setState(ReadState.ing);
        }
        preNextPage();
        preLastPage();
    }


    /**
     * Backward mirror of getNextChapter; the cursor is left at page 0 of the promoted chapter.
     */
    protected void getLastChapter() {
        nCurSort--;
        nCurPage = 0;

        nEvent.chapterChange(nCurSort);

        nKillChapter = nNextChapter;
        nNextChapter = nCurChapter;
        nCurChapter = nLastChapter;
        nLastChapter = new ArrayList<>();
        if (nCurChapter.size() > 0) {
            setState(ReadState.complete);
        } else {
            setState(ReadState.ing);
        }
        preNextPage();
        preLastPage();
    }


    /**
     * Maps each ReadState to its status message; any state without a case gets the default string.
     */
    protected String getStateText(ReadState state) {
        switch (state) {
            case loading:
                return "稍等片刻";
            case loadFail:
                return "加载错误";
            case complete:
                return "加载完成";
            case neterr:
                return "网络错误 点击重载";
            case reading:
                return "山里有座庙";
            case loadSorting:
                return "加载目录中";
            case loadSortFail:
                return "加载目录失败了";
            case loadSortComplete:
                return "目录加载完毕，马上加载内容";
            case ing:
                return "加载中了";
            case Null:
                return "-我是有底线的-";
            default:
                return "oOoOOoO";
        }
    }

    /**
     * Removes only the child views; the chapter lists, states and listener stay as they are.
     */
    public void kill() {
        removeAllViews();
    }
}
