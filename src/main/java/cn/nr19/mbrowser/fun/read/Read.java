/*
 * Keeps the reading units loaded so far, each keyed by chapter and page index. It also tracks the
 * unit being waited for (nToBook), the one currently shown (nCutBook), and a state with its
 * message. addData inserts or replaces units, and it moves to a new unit when that unit is the
 * awaited one or when nothing is shown yet. Next then picks the unit that follows the shown one.
 */
package cn.nr19.mbrowser.fun.read;

import cn.nr19.mbrowser.MainActivity;
import cn.nr19.mbrowser.fun.read.listener.OnReadListener;
import cn.nr19.mbrowser.ui.page.core.ChildPage;

import java.util.ArrayList;
import java.util.List;

public abstract class Read extends ChildPage {

    public List<ReadBook> nBookList = new ArrayList<>();

    public ReadState nState;

    public ReadBook nToBook,nCutBook;

    public String nStateMsg;

    public OnReadListener nListener;

    public Read(MainActivity nAct, OnReadListener listener) {
        super(nAct);
        nListener = listener;
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(ReadState state){
        nStateMsg = "";
        this.nState = state;

        // The delegated call sets the message again, so it ends as null rather than the empty
        // string set above.
        setState(state,null);
    }

    /**
     * 设置状态
     * @param state
     */
    public void setState(ReadState state,String msg){
        nStateMsg = msg;
        this.nState = state;
    }

    /**
     * 加载失败
     * @param book
     * @param msg
     */
    public void loadFail(ReadBook book,String msg){
        // Failures for any unit other than the awaited one are ignored.
        if(nToBook == null || book.pageIndex != nToBook.pageIndex || book.chapterIndex != nToBook.chapterIndex){
            return;
        }
        setState(ReadState.loadFail);
        // Assigned after setState, which would otherwise leave the message null.
        nStateMsg = msg;
    }

    /**
     * 添加数据
     */
    public void addData(ReadBook book){

        // A unit with the same chapter and page replaces the old entry and returns early, so
        // replacing a unit never moves the reader.
        for (int i=0;i< nBookList.size();i++){
            if(nBookList.get(i).chapterIndex == book.chapterIndex && nBookList.get(i).pageIndex == book.pageIndex){
                nBookList.set(i,book);
                return;
            }
        }

        nBookList.add(book);


        // Moves only when the new unit is the awaited one or when nothing is shown yet, as on the
        // first arrival.
        if(nToBook != null && nToBook.chapterIndex == book.chapterIndex && nToBook.pageIndex == book.pageIndex){
            skip(book);
        } else if(nCutBook == null){
            skip(book);
        }

    }

    /**
     * 阅读器跳转
     */
    public void skip(ReadBook book){
        nToBook = null;
        nCutBook = book;
    }

    /**
     * 获取要阅读的章节
     * @return null,没有
     */
    public ReadBook Next(){
        if(nCutBook == null || nBookList.size()==0) return null;
        ReadBook b = null;
        for(ReadBook book:nBookList){
            if(book.chapterIndex < nCutBook.chapterIndex){

                continue;
            }
            if(book.chapterIndex == nCutBook.chapterIndex && book.pageIndex <= nCutBook.pageIndex){

                continue;
            }

            // Only the current and the next chapter count. Example: with (3,2) shown and units
            // (3,1),(3,3),(4,0),(5,0), the result is (3,3); with only (4,0) and (5,0), it is
            // (4,0).
            if(book.chapterIndex > nCutBook.chapterIndex + 1){

                continue;
            }

            if(b == null || book.chapterIndex < b.chapterIndex){
                b = book;
            } else if(book.chapterIndex == b.chapterIndex && book.pageIndex < b.pageIndex){
                b = book;
            }
        }
        return b;
    }

}
